package koal.common.config.store;

/**
 * A source of configuration values, looked up by item name.
 */
public interface IConfigStore {

	/**
	 * @param item
	 *            配置项名称
	 * @return 配置项的值，没有该项时为null
	 */
	String getValue(String item);
}

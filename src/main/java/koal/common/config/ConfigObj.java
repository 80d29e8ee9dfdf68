package koal.common.config;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import koal.common.config.store.IConfigStore;

/**
 * A configuration object: each public instance field is a configuration item of the same name.
 * {@link #init()} fills the fields from the store of {@link #getCfgStore()}; an item the store
 * lacks, or a missing (null) store, keeps the field's initial value. Then
 * {@link #verifyConfig()} checks the result.
 */
public abstract class ConfigObj implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * @return 配置读取对象，可为null
	 */
	protected abstract IConfigStore getCfgStore();

	/**
	 * @return 配置项的说明
	 */
	public abstract String getDescript(String item);

	/**
	 * 检查配置项的值
	 */
	public abstract void verifyConfig() throws Exception;

	/**
	 * 从配置读取对象加载各配置项，然后检查
	 * 
	 * @throws IllegalArgumentException
	 *             配置项的值与其类型不符，或检查未通过
	 */
	protected void init() {
		IConfigStore store = getCfgStore();
		if (store != null) {
			for (Field field : getClass().getFields()) {
				if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
					continue;
				}
				String value = store.getValue(field.getName());
				if (value != null) {
					setField(field, value);
				}
			}
		}
		try {
			verifyConfig();
		} catch (Exception e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	private void setField(Field field, String value) {
		Class<?> type = field.getType();
		try {
			if (type == String.class) {
				field.set(this, value);
			} else if (type == int.class || type == Integer.class) {
				field.set(this, Integer.valueOf(value));
			} else if (type == long.class || type == Long.class) {
				field.set(this, Long.valueOf(value));
			} else if (type == boolean.class || type == Boolean.class) {
				field.set(this, Boolean.valueOf(value));
			}
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("配置项[" + getDescript(field.getName()) + "]的值不正确: " + value, e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}

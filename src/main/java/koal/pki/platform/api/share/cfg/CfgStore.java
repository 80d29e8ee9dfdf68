/*
 * Lazily opens the INI configuration located by FindConfigFile and keeps it in a static field, so
 * later calls reuse the same store.
 */
package koal.pki.platform.api.share.cfg;

import koal.common.config.store.IConfigStore;
import koal.common.config.store.IniFileConfigStore;

/**
 * <p>
 * Title: 配置文件读取类
 * </p>
 */
public class CfgStore {
	private static IConfigStore cfgStore = null;

	/**
	 * 获取配置文件读取类
	 * 
	 * @return 配置读取对象，找不到配置文件时为null
	 */
	public static IConfigStore getCfgStore() {
		if (cfgStore == null) {
			String filePath = null;
			try {
				filePath = FindConfigFile.getConfigFilePath();
				cfgStore = new IniFileConfigStore(filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cfgStore;
	}
}

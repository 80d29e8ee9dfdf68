/*
 * Locates a configuration file by probing a fixed series of directories derived from a reference
 * class, and caches the first match with its parent directory.
 */
package koal.pki.platform.api.share.cfg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import koal.common.file.Path;

/**
 * 
 * <p>
 * Title: 判断配置文件位置
 * </p>
 * 
 */
public class FindConfigFile {

	/**
	 * Every Path lookup uses this class; setClaz only changes the result if called before the
	 * first successful getConfigFilePath, since the path is cached after that.
	 */
	private static Class<?> claz = FindConfigFile.class;
	private static final String CHECKFILENAME = "/testcfg.ini";
	private static final String CHECKFILEDIR = "/conf";

	/**
	 * 配置文件所在的目录
	 */
	private static String localtionDir = null;

	/**
	 * 正确的配置文件位置
	 */
	private static String ConfigFilePath;

	public static String getConfigFilePath() throws IOException, FileNotFoundException {

		if (ConfigFilePath == null) {
			File context;

			// Candidates in order: class-relative ".", the root path, root-relative "../", then
			// "../" plus the conf directory, then the root plus conf; the first existing file
			// wins.
			String path = Path.getFullPathRelateClass(".", claz);
			context = new File(path + CHECKFILENAME);

			if (!context.exists()) {

				path = Path.getRootPath(claz);
				context = new File(path + CHECKFILENAME);

				if (!context.exists()) {

					path = Path.getRootRelativePath("../", claz);
					context = new File(path + CHECKFILENAME);

					if (!context.exists()) {
						path = Path.getRootRelativePath("../", claz);
						context = new File(path + CHECKFILEDIR + CHECKFILENAME);

						if (!context.exists()) {
							path = Path.getRootPath(claz);
							context = new File(path + CHECKFILEDIR + CHECKFILENAME);

							// When all five are absent, the last candidate is printed and an
							// IOException thrown, leaving the cache null so a later call searches
							// again.
							if (!context.exists()) {
								System.out.println(context);
								throw new IOException("\u7a0b\u5e8f\u88ab\u7834\u574f\u6216\u4f4d\u7f6e\u4e0d\u6b63\u786e\uff0c\u4e0d\u80fd\u627e\u5230\u914d\u7f6e\u6587\u4ef6");
							}
						}
					}
				}
			}
			ConfigFilePath = context.getAbsolutePath();
			localtionDir = context.getParent();
		}

		return ConfigFilePath;
	}

	/**
	 * 设置运行环境
	 * 
	 * @param clazz
	 */
	public static void setClaz(Class<?> clazz) {
		FindConfigFile.claz = clazz;
	}

	public static String getLocaltionDir() {
		return localtionDir;
	}

}

package koal.common.file;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Finds directories relative to where a class was loaded from: its class file's directory, or
 * the root of its class path entry (the classes directory, or the directory holding its jar).
 * Paths come back absolute and without a trailing separator.
 */
public class Path {

	/**
	 * @return 类文件所在目录加上相对路径；类在jar中时，以根目录为准
	 */
	public static String getFullPathRelateClass(String relatedPath, Class<?> cls) {
		URL url = cls.getResource(cls.getSimpleName() + ".class");
		if (url == null || !"file".equals(url.getProtocol())) {
			return getRootRelativePath(relatedPath, cls);
		}
		return resolve(toFile(url).getParentFile(), relatedPath);
	}

	/**
	 * @return 类所在的类路径根目录，或其jar文件所在目录
	 */
	public static String getRootPath(Class<?> cls) {
		File root = toFile(cls.getProtectionDomain().getCodeSource().getLocation());
		if (root.isFile()) {
			root = root.getParentFile();
		}
		return resolve(root, ".");
	}

	/**
	 * @return 根目录加上相对路径
	 */
	public static String getRootRelativePath(String relatedPath, Class<?> cls) {
		return resolve(new File(getRootPath(cls)), relatedPath);
	}

	private static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			return new File(url.getPath());
		}
	}

	private static String resolve(File dir, String relatedPath) {
		return new File(dir, relatedPath).toPath().normalize().toString();
	}
}

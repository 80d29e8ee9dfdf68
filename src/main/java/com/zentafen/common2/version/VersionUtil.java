/*
 * Static helpers that pull version text from jar file names, manifests and pom.properties
 * contents, plus comparisons of ints and longs that return -1, 0 or 1.
 */
package com.zentafen.common2.version;

import java.io.ByteArrayInputStream;
import java.util.Properties;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

public class VersionUtil {

	static String VER_PATTERN_RULE = "(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|(\\d{1,3}\\.\\d{1,3}\\.\\d{1,3})|(\\d{1,3}\\.\\d{1,3})";
	static Pattern _PATTERN = Pattern.compile(VER_PATTERN_RULE);

	/**
	 * 解析版本
	 * @param fileName 文件名称
	 * @return index = 0 : 标准版本号 ； index = 1 :  全版本 
	 */
	public static String[] parseVersion(String fileName) {
		Matcher match = _PATTERN.matcher(fileName);
		if (match.find()) {
			String stdVer = match.group();
			int sepBeginIndex = fileName.indexOf(stdVer) + stdVer.length();
			// The full version runs from the standard version up to the last dot, so
			// "app-1.2.3-SNAPSHOT.jar" gives "1.2.3" and "1.2.3-SNAPSHOT". When the last dot lies
			// inside the version, as in "lib-1.2", the rest of the name is used.
			int sepEndIndex = fileName.lastIndexOf('.');
			if (sepEndIndex == -1 || sepEndIndex < sepBeginIndex) {
				sepEndIndex = fileName.length();
			}
			String fullVer = stdVer + fileName.substring(sepBeginIndex, sepEndIndex);
			return new String[] { stdVer, fullVer };
		}
		return null;
	}

	public static String getManifestAttr(Manifest manifest, String attrName) {
		return manifest.getMainAttributes().getValue(attrName);
	}

	public static String getManifestVer(Manifest manifest) {
		String version = getManifestAttr(manifest, "Implementation-Version");
		// Bundle-Version is used when Implementation-Version is null or empty.
		if (StringUtils.isEmpty(version)) {
			version = getManifestAttr(manifest, "Bundle-Version");
		}
		return version;
	}

	public static String getMavenVer(String pomProps) {
		try {
			Properties props = new Properties();
			// Any load failure, or a missing version key, gives null.
			props.load(new ByteArrayInputStream(pomProps.getBytes()));
			return props.getProperty("version");
		} catch (Exception e) {
			return null;
		}
	}

	public static int compareTo(int n1, int n2) {
		return n1 == n2 ? 0 : (n1 < n2 ? -1 : 1);
	}

	public static int compareTo(long n1, long n2) {
		return n1 == n2 ? 0 : (n1 < n2 ? -1 : 1);
	}

}

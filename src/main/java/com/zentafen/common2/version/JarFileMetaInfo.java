/*
 * Collects version data about one jar file. createObject opens the jar, takes a standard and a
 * full version from the file name through VersionUtil.parseVersion, and derives the package name
 * from the text before the version. It then reads the manifest version, scans entries through
 * JarEntriesDetail, takes the Maven version from pom.properties, and closes the jar in every case.
 * compareTo orders instances by these values, and toString and several getters read jarDetail,
 * which createObject sets.
 */
package com.zentafen.common2.version;

import java.io.File;
import java.sql.Timestamp;
import java.util.List;
import java.util.jar.JarFile;

/**
 * 获取统一版本信息
 */
public class JarFileMetaInfo implements Comparable<JarFileMetaInfo> {
	private String filePath;// 绝对路径
	private String fileName;// 文件名称
	private String packName;// 文件包名
	private StdVersion stdFileVer;// 标准版本
	private String fullFileVer;// 全版本
	private long lastModifiedTime;// 文件最后修改时间
	private String fullManifestVer;// 版本号MANIFEST中读到的全版本
	private String fullMavenVer;// 版本号从maven配置中读到的全版本

	private JarEntriesDetail jarDetail;// 所有的jar包详细

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[\r\n");
		sb.append(" JAR包名 :       " + this.packName + "\r\n");
		sb.append(" 文件名称:       " + this.fileName + "\r\n");
		sb.append(" 标准版本:       " + (this.stdFileVer == null ? null : this.stdFileVer.toFormatString()) + "\r\n");
		sb.append(" 文件版本:       " + this.fullFileVer + "\r\n");
		sb.append(" META版本:       " + this.fullManifestVer + "\r\n");
		sb.append(" MVN 版本:       " + this.fullMavenVer + "\r\n");
		sb.append(" java类总数:     " + this.jarDetail.allClassNames.size() + "\r\n");
		sb.append(" 包最后修改时间: " + new Timestamp(lastModifiedTime) + "\r\n");
		sb.append(" 类最后修改时间: " + new Timestamp(this.jarDetail.classLastModifiedTime) + "\r\n");
		sb.append(" 最后修改类名称: " + this.jarDetail.classLastModifiedName + "\r\n");
		sb.append(" JAR包文件路径 : " + this.filePath + "\r\n");
		sb.append("]");
		return sb.toString();
	}

	@Override
	public int compareTo(JarFileMetaInfo other) {
		// Standard versions decide first, when both exist and StdVersion.compare finds them
		// unequal.
		if (this.stdFileVer != null && other.stdFileVer != null) {
			int ret = this.stdFileVer.compare(other.stdFileVer);
			if (ret != 0)
				return ret;
		}

		if (this.fullFileVer != null && other.fullFileVer != null) {
			// If either full version contains SNAPSHOT in any case, the newest class times decide.
			// Otherwise the texts compare case-insensitively, character by character, so "1.10"
			// sorts before "1.9".
			if (this.fullFileVer.toUpperCase().contains("SNAPSHOT") || other.fullFileVer.toUpperCase().contains("SNAPSHOT")) {
				return VersionUtil.compareTo(jarDetail.classLastModifiedTime, other.jarDetail.classLastModifiedTime);
			} else {
				return this.fullFileVer.compareToIgnoreCase(other.fullFileVer);
			}
		} else if (this.fullFileVer == null && other.fullFileVer == null) {
			return VersionUtil.compareTo(jarDetail.classLastModifiedTime, other.jarDetail.classLastModifiedTime);
		} else {
			// When only one side lacks a full version, that side sorts first.
			return this.fullFileVer == null ? -1 : 1;
		}
	}

	public static JarFileMetaInfo createObject(String jarFilePath) {
		JarFile jarFile = null;
		try {
			jarFile = new JarFile(jarFilePath);
		} catch (Exception e) {
			// Open failures and later parse failures both surface as IllegalArgumentException,
			// keeping the cause.
			throw new IllegalArgumentException("打开文件失败: " + e.getMessage(), e);
		}
		JarFileMetaInfo meta = null;
		File flJarFile = new File(jarFilePath);
		try {
			String jarFileName = flJarFile.getName();
			String[] versionInfos = VersionUtil.parseVersion(jarFileName);
			meta = new JarFileMetaInfo();
			meta.filePath = flJarFile.getCanonicalPath();
			meta.fileName = jarFileName;
			meta.lastModifiedTime = flJarFile.lastModified();

			if (versionInfos != null) {
				meta.stdFileVer = StdVersion.valueOfEx(versionInfos[0]);
				meta.fullFileVer = versionInfos[1];
				
				//获取包名信息
				int sepIndex = jarFileName.indexOf(meta.fullFileVer);
				// Steps back over one '-', '.' or '_' before the version. For
				// "commons-lang-2.6.jar" the version starts at 13 and the separator sits at 12, so
				// the package name is "commons-lang". A name that starts with the version gives an
				// empty package name.
				if (sepIndex > 0 && (jarFileName.charAt(sepIndex-1) == '-' || jarFileName.charAt(sepIndex-1) == '.'|| jarFileName.charAt(sepIndex-1) == '_')) sepIndex--;
				meta.packName = jarFileName.substring(0,sepIndex);
			} else {
				meta.packName = jarFileName;
			}

			if (jarFile.getManifest() != null) {
				meta.fullManifestVer = VersionUtil.getManifestVer(jarFile.getManifest());
			}

			meta.jarDetail = new JarEntriesDetail(jarFile);
			if (meta.jarDetail.pomPropValue != null) {
				meta.fullMavenVer = VersionUtil.getMavenVer(meta.jarDetail.pomPropValue);
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("文件解析错误: " + e.getMessage(), e);
		} finally {
			try {
				// jarFile is non-null here, because a failed open has already thrown; close errors
				// are dropped.
				jarFile.close();
			} catch (Exception e) {
			}
		}
		return meta;
	}

	public String getFilePath() {
		return filePath;
	}

	public String getFileName() {
		return fileName;
	}
	
	
	public String getPackName() {
		return packName;
	}

	public StdVersion getStdFileVer() {
		return stdFileVer;
	}

	public String getFullFileVer() {
		return fullFileVer;
	}

	public long getLastModifiedTime() {
		return lastModifiedTime;
	}

	public int getClassesCount() {
		// Only this getter allows for an unset jarDetail.
		return jarDetail == null ? 0 : jarDetail.allClassNames.size();
	}

	public long getClassLastModifiedTime() {
		return jarDetail.classLastModifiedTime;
	}

	public String getFullManifestVer() {
		return fullManifestVer;
	}

	public String getFullMavenVer() {
		return fullMavenVer;
	}

	public String getClassLastModifiedName() {
		return jarDetail.classLastModifiedName;
	}

	public List<String> getAllClasses() {
		// Hands out the internal list itself, so changes made by the caller alter this object.
		return jarDetail.allClassNames;
	}
}

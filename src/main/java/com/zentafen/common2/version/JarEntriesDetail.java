/*
 * Scans every entry of an open jar once, from the constructor. It collects the names of .class
 * entries, the name and time of the newest one, and the text of pom.xml and pom.properties
 * entries. When several pom files exist, the last one enumerated wins.
 */
package com.zentafen.common2.version;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

// jar包详细信息
class JarEntriesDetail {
	long classLastModifiedTime = 0;
	String classLastModifiedName = null;
	String pomXmlValue;
	String pomPropValue;
	List<String> allClassNames = new ArrayList<String>();

	JarEntriesDetail(JarFile jarFile) {
		this.parse(jarFile);
	}

	void parse(JarFile jarFile) {
		Enumeration<JarEntry> ems = jarFile.entries();
		while (ems.hasMoreElements()) {
			JarEntry jarEntry = ems.nextElement();
			long modifiedTime = jarEntry.getTime();
			String entryName = jarEntry.getName();
			if (entryName.endsWith(".class")) {// 解析java类
				// Ties go to the later entry. Since the start value is 0, entries with an unknown
				// time (-1) are never picked, so the name stays null if no class has a time.
				if (modifiedTime >= classLastModifiedTime) {
					classLastModifiedTime = modifiedTime;
					classLastModifiedName = entryName;
				}
				allClassNames.add(entryName);
			} else if (entryName.endsWith("pom.xml")) {// 解析pom.xml
				byte[] value = readEntryData(jarFile, jarEntry);
				this.pomXmlValue = value == null ? null : new String(value);
			} else if (entryName.endsWith("pom.properties")) {// 解析pom.properties
				byte[] value = readEntryData(jarFile, jarEntry);
				this.pomPropValue = value == null ? null : new String(value);
			}
		}
	}

	static byte[] readEntryData(JarFile jarFile, JarEntry jarEntry) {
		try {
			// An unknown size (-1) or a short read throws, and the caught exception becomes null.
			byte[] value = new byte[(int) jarEntry.getSize()];
			new DataInputStream(jarFile.getInputStream(jarEntry)).readFully(value);
			return value;
		} catch (Exception e) {
			return null;
		}
	}
}

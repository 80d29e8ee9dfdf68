/*
 * Builds small jar files in a temporary folder and checks what JarFileMetaInfo reads from them:
 * the package name and version from the file name, the manifest and Maven versions, the class
 * count and the ordering between versions. VersionUtil's file-name parsing and the rejection of a
 * missing jar are covered too.
 */
package com.zentafen.common2.version;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JarFileMetaInfoTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each jar carries the version in three places, the file name, the manifest's
	 * Implementation-Version and a pom.properties file, so all three readers can be checked
	 * against one value.
	 */
	File jar(String name, String version) throws Exception {
		Manifest mf = new Manifest();
		mf.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		mf.getMainAttributes().put(Attributes.Name.IMPLEMENTATION_VERSION, version);
		File f = new File(tmp.getRoot(), name);
		JarOutputStream out = new JarOutputStream(new FileOutputStream(f), mf);
		out.putNextEntry(new JarEntry("demo/A.class"));
		out.write(new byte[] { (byte) 0xCA, (byte) 0xFE });
		out.putNextEntry(new JarEntry("demo/B.class"));
		out.write(new byte[] { (byte) 0xCA, (byte) 0xFE });
		byte[] props = ("groupId=demo\nversion=" + version + "\n").getBytes(StandardCharsets.ISO_8859_1);
		JarEntry pe = new JarEntry("META-INF/maven/demo/demo-lib/pom.properties");
		// The size is set before the entry is opened.
		pe.setSize(props.length);
		out.putNextEntry(pe);
		out.write(props);
		out.close();
		return f;
	}

	@Test
	public void readsVersionsOfJar() throws Exception {
		// The first element is the bare version and the second keeps the qualifier; a name with no
		// version gives null.
		assertArrayEquals(new String[] { "1.2.3", "1.2.3-SNAPSHOT" }, VersionUtil.parseVersion("foo-1.2.3-SNAPSHOT.jar"));
		assertNull(VersionUtil.parseVersion("plain.jar"));

		JarFileMetaInfo a = JarFileMetaInfo.createObject(jar("demo-lib-1.2.3.jar", "1.2.3").getPath());
		// The package name is the file name with the version and extension removed.
		assertEquals("demo-lib", a.getPackName());
		assertEquals("1.2.3", a.getStdFileVer().toFormatString());
		assertEquals("1.2.3", a.getFullManifestVer());
		assertEquals("1.2.3", a.getFullMavenVer());
		// Only the two .class entries are counted, not the manifest or pom.properties.
		assertEquals(2, a.getClassesCount());
		assertTrue(a.toString().contains("demo-lib-1.2.3.jar"));

		JarFileMetaInfo b = JarFileMetaInfo.createObject(jar("demo-lib-1.10.jar", "1.10").getPath());
		assertEquals("1.10", b.getStdFileVer().toFormatString());
		// 1.2.3 sorts before 1.10 because the second parts compare as the numbers 2 and 10,
		// whereas comparing the text would put 1.2.3 after.
		assertTrue(a.compareTo(b) < 0);
		assertEquals(0, a.compareTo(a));
	}

	@Test
	public void unreadableJarIsRejected() throws Exception {
		try {
			// A jar that does not exist is rejected with IllegalArgumentException.
			JarFileMetaInfo.createObject(new File(tmp.getRoot(), "missing-1.0.jar").getPath());
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}

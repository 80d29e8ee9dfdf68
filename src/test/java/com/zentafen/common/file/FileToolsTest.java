/*
 * Checks FileTools archive extraction and path normalising, using archives written on the fly into
 * a JUnit temporary folder. A zip whose second entry climbs out with "../" must make a full
 * extract fail without writing outside the target, while extracting only the harmless entry
 * succeeds. A tar with a "./" root entry must unpack normally.
 */
package com.zentafen.common.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entriesLeavingTheTargetAreRefused() throws Exception {
		File zip = new File(tmp.getRoot(), "evil.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("ok.txt"));
		out.write('a');
		out.putNextEntry(new ZipEntry("../escaped.txt"));
		out.write('b');
		out.close();
		File dir = new File(tmp.getRoot(), "out");

		// untar returns false rather than throwing, and the next check confirms that nothing was
		// written beside the target.
		assertFalse(FileTools.untar(zip.getPath(), dir.getPath()));
		assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
		assertTrue(FileTools.untar(zip.getPath(), dir.getPath(), "ok.txt"));
		// Naming an entry the archive lacks gives false from untar, while untarItem reports the
		// same case as IOException.
		assertFalse(FileTools.untar(zip.getPath(), dir.getPath(), "missing.txt"));
		try {
			FileTools.untarItem(zip.getPath(), new File(dir, "x").getPath(), "missing.txt");
			fail();
		} catch (IOException e) {
		}
	}

	@Test
	public void formatsPaths() {
		String s = File.separator;
		// Doubled separators collapse and either slash becomes the platform separator; a trailing
		// separator is kept, and a leading double backslash stays two separators.
		assertEquals("." + s + "tmp" + s + "a", FileTools.formatFilePath("./tmp//a"));
		assertEquals("." + s + "tmp" + s, FileTools.formatFilePath(".\\tmp\\"));
		assertEquals(s + s + "host" + s + "share", FileTools.formatFilePath("\\\\host\\share"));
	}

	@Test
	public void tarOfAWholeDirectoryUnpacks() throws Exception {
		File tar = new File(tmp.getRoot(), "dir.tar");
		TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar));
		// A bare "./" directory entry, as written when a whole directory is archived, must not
		// make extraction fail.
		out.putArchiveEntry(new TarArchiveEntry("./"));
		out.closeArchiveEntry();
		TarArchiveEntry e = new TarArchiveEntry("./a.txt");
		e.setSize(1);
		out.putArchiveEntry(e);
		out.write('a');
		out.closeArchiveEntry();
		out.close();
		File dir = new File(tmp.getRoot(), "out");

		assertTrue(FileTools.untar(tar.getPath(), dir.getPath()));
		assertTrue(new File(dir, "a.txt").isFile());
	}
}

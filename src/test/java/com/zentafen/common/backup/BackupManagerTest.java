/*
 * Covers BackupManager from a written XML config through a zip backup and a restore, the text log
 * kept by BackupLogWithTxtImpl, failures on a missing config or a non-archive file, and saveAs.
 * makeConfig writes a config whose HOME variable points at a temporary app folder and whose single
 * pattern takes xml and properties files under HOME/conf, subfolders included.
 */
package com.zentafen.common.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zentafen.common.backup.struct.LogItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BackupManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Creates missing parent folders first, so nested paths such as conf/sub/c.xml can be written
	 * directly.
	 */
	static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	File makeConfig(File home, File saveDir) throws Exception {
		// {HOME} is filled from the HOME var, the | joins two file masks, and recursion true takes
		// in conf/sub as well.
		File cfg = new File(home, "backup-config.xml");
		write(cfg, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xconf><version>1.0.0</version>"
				+ "<savedir>" + saveDir.getPath() + "</savedir><backupdesc>nightly</backupdesc>"
				+ "<backupvars><var><name>HOME</name><value>" + home.getPath() + "</value></var></backupvars>"
				+ "<backuppatterns><pattern><pattern>{HOME}/conf/*.xml|*.properties</pattern>"
				+ "<remark>config</remark><recursion>true</recursion></pattern></backuppatterns>"
				+ "<backupitems></backupitems></xconf>");
		return cfg;
	}

	@Test
	public void backupAndRestoreWithLog() throws Exception {
		File home = tmp.newFolder("app");
		File a = new File(home, "conf/a.xml");
		File b = new File(home, "conf/b.properties");
		File c = new File(home, "conf/sub/c.xml");
		// skip.txt matches neither mask, so it must stay out of the archive.
		File other = new File(home, "conf/skip.txt");
		write(a, "<a>1</a>");
		write(b, "k=v");
		write(c, "<c/>");
		write(other, "not backed up");
		File saveDir = new File(tmp.getRoot(), "saved");
		File cfg = makeConfig(home, saveDir);

		BackupManager bm = new BackupManager();
		assertTrue(bm.load(cfg.getPath()));
		assertEquals("nightly", bm.getDesc());
		bm.setOperator("tester");
		assertTrue(bm.save());
		String archive = bm.backup("conf.zip");
		assertNotNull(archive);

		List<String> entries = new ArrayList<String>();
		ZipFile zip = new ZipFile(archive);
		for (java.util.Enumeration<? extends java.util.zip.ZipEntry> e = zip.entries(); e.hasMoreElements();) {
			entries.add(e.nextElement().getName());
		}
		zip.close();
		Collections.sort(entries);
		// The three matched files are stored as file0 to file2, plus the config itself as
		// sysBackupConfigFile; sorting makes the check independent of zip order.
		assertEquals("[file0, file1, file2, sysBackupConfigFile]", entries.toString());

		// One file is changed and another deleted, so the restore has to both overwrite and
		// re-create.
		write(a, "<a>changed</a>");
		assertTrue(c.delete());

		BackupManager rm = new BackupManager();
		// The restoring manager unpacks into its own temp dir inside the temporary folder.
		rm.setBackupTmpDir(new File(tmp.getRoot(), "BackupTmp").getPath());
		// Loading the archive brings back the settings saved with it, including the operator the
		// first manager set.
		assertTrue(rm.loadTarFile(archive));
		assertEquals("tester", rm.getOperator());
		assertTrue(rm.restore(archive));
		assertEquals("<a>1</a>", read(a));
		assertEquals("<c/>", read(c));
		assertEquals("k=v", read(b));

		// The log file does not exist yet; load on it starts an empty log, as the later count of
		// one shows.
		File logFile = new File(tmp.getRoot(), "backup.log");
		BackupLogWithTxtImpl log = new BackupLogWithTxtImpl();
		log.load(logFile.getPath());
		LogItem item = new LogItem();
		item.setTime(Timestamp.valueOf("2024-05-06 07:08:09"));
		item.setLocation(archive);
		item.setDesc("nightly");
		item.setOperator("tester");
		log.add(item);
		log.save();

		BackupLogWithTxtImpl back = new BackupLogWithTxtImpl();
		back.load(logFile.getPath());
		assertEquals(1, back.listAll().size());
		// Log entries are numbered from 1.
		LogItem got = back.get(1);
		assertEquals(archive, got.getLocation());
		assertEquals("tester", got.getOperator());
		assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), got.getTime());
		// Deleting by log number also removes the archive file on disk.
		back.deleteTarFile(1);
		assertFalse(new File(archive).exists());
	}

	@Test
	public void aLogRecordKeepsQuotesAndLineBreaks() throws Exception {
		File logFile = new File(tmp.getRoot(), "backup.log");
		BackupLogWithTxtImpl log = new BackupLogWithTxtImpl();
		log.load(logFile.getPath());
		// A quoted word and a CRLF inside a field must survive the text format; plain needs no
		// escaping and serves as a control.
		String[] descs = { "the \"nightly\" run", "first line\r\nsecond line", "plain" };
		for (String desc : descs) {
			LogItem item = new LogItem();
			item.setTime(Timestamp.valueOf("2024-05-06 07:08:09"));
			item.setLocation("/backups/x.zip");
			item.setDesc(desc);
			item.setOperator("tester");
			log.add(item);
		}
		log.save();

		BackupLogWithTxtImpl back = new BackupLogWithTxtImpl();
		back.load(logFile.getPath());
		assertEquals(3, back.listAll().size());
		for (int i = 0; i < 3; i++) {
			assertEquals(descs[i], back.get(i + 1).getDesc());
			assertEquals("tester", back.get(i + 1).getOperator());
		}
	}

	@Test
	public void unreadableInputsFail() throws Exception {
		BackupManager bm = new BackupManager();
		// A missing config makes load return false rather than throw.
		assertFalse(bm.load(new File(tmp.getRoot(), "missing.xml").getPath()));
		File notArchive = tmp.newFile("plain.zip");
		write(notArchive, "just text");
		bm.setBackupTmpDir(new File(tmp.getRoot(), "BackupTmp").getPath());
		// A text file with a .zip name is not taken as an archive.
		assertFalse(bm.loadTarFile(notArchive.getPath()));

		// an archive without the items the config names cannot be restored
		File home = tmp.newFolder("app");
		write(new File(home, "conf/a.xml"), "<a/>");
		BackupManager full = new BackupManager();
		assertTrue(full.load(makeConfig(home, new File(tmp.getRoot(), "saved")).getPath()));
		assertTrue(full.save());
		assertFalse(full.restore(notArchive.getPath()));
	}

	@Test
	public void saveAsWritesTheNamedFile() throws Exception {
		File cfg = makeConfig(tmp.newFolder("app"), new File(tmp.getRoot(), "saved"));
		File copy = new File(tmp.getRoot(), "copy/backup-config.xml");
		BackupManager bm = new BackupManager();
		assertTrue(bm.load(cfg.getPath()));
		bm.setDesc("weekly");
		assertTrue(bm.saveAs(copy.getPath()));
		// The new description goes only into the copy; the loaded file keeps its old content.
		assertTrue(read(copy).contains("weekly"));
		assertFalse(read(cfg).contains("weekly"));
	}
}

/*
 * Builds upgrade packages as tar files holding a sysUpgradeConfigFile and one replacement jar,
 * then drives UpgradeManager through loading, checking against a Product read from a properties
 * file, and applying. The manager needs its temp dir set and the tar loaded before verify or
 * upgrade. The asserts show that upgradeExt replaces the jar and writes the new version into the
 * product file, while a refused package leaves both the target and the recorded version unchanged.
 */
package com.zentafen.common.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.common.Product;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpgradeManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	File pack(String itemSrc, File home) throws Exception {
		// {HOME} in dst is filled from the HOME var, so the item lands in the home folder's
		// lib/app.jar; allowedversion 1.x is the range the version tests probe.
		String cfg = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xconf><product>Demo</product>"
				+ "<allowedversion>1.x</allowedversion><version>1.2.0</version><upgradedesc>fix</upgradedesc>"
				+ "<upgradevars><var><name>HOME</name><value>" + home.getPath() + "</value></var></upgradevars>"
				+ "<upgradeitems><item><src>" + itemSrc + "</src><dst>{HOME}/lib/app.jar</dst><remark>app</remark></item>"
				+ "</upgradeitems></xconf>";
		File tar = new File(tmp.getRoot(), "upgrade.tar");
		TarArchiveOutputStream out = new TarArchiveOutputStream(new FileOutputStream(tar));
		// Entry names start with "./", and an item's src is looked up relative to that package
		// root.
		put(out, "./sysUpgradeConfigFile", cfg.getBytes(StandardCharsets.UTF_8));
		put(out, "./lib/app.jar", "new jar".getBytes(StandardCharsets.UTF_8));
		out.close();
		return tar;
	}

	/**
	 * The size goes into the tar header before the data, so it must equal the byte count written.
	 */
	static void put(TarArchiveOutputStream out, String name, byte[] data) throws Exception {
		TarArchiveEntry e = new TarArchiveEntry(name);
		e.setSize(data.length);
		out.putArchiveEntry(e);
		out.write(data);
		out.closeArchiveEntry();
	}

	Product product(String name, String version) throws Exception {
		// Each call rewrites the same file, so the latest call decides the product that later
		// checks read.
		File f = new File(tmp.getRoot(), "product.properties");
		Files.write(f.toPath(), ("name=" + name + "\nversion=" + version + "\n").getBytes(StandardCharsets.ISO_8859_1));
		return new Product(f.getPath());
	}

	UpgradeManager manager(File tar) {
		UpgradeManager um = new UpgradeManager();
		um.setUpgradeTmpDir(new File(tmp.getRoot(), "utmp").getPath());
		// Every test starts from a package that loaded successfully.
		assertTrue(um.loadTarFile(tar.getPath()));
		return um;
	}

	@Test
	public void verifiesAndApplies() throws Exception {
		File home = tmp.newFolder("app");
		File jar = new File(home, "lib/app.jar");
		jar.getParentFile().mkdirs();
		Files.write(jar.toPath(), "old jar".getBytes(StandardCharsets.UTF_8));
		UpgradeManager um = manager(pack("lib/app.jar", home));
		assertEquals("1.2.0", um.getVersion());

		Product p = product("Demo", "1.0.0");
		um.verify(p);
		assertTrue(um.upgradeExt(new File(tmp.getRoot(), "upgrade.tar").getPath(), p));
		assertEquals("new jar", new String(Files.readAllBytes(jar.toPath()), StandardCharsets.UTF_8));
		// Re-reading the product file shows that the version was rewritten to the package's 1.2.0.
		assertEquals("1.2.0", new Product(new File(tmp.getRoot(), "product.properties").getPath()).getVersion());
	}

	@Test
	public void refusesWrongProductOrVersion() throws Exception {
		UpgradeManager um = manager(pack("lib/app.jar", tmp.newFolder("app")));
		// Refused: a different product name, a version below the 1.x range, and one above it.
		String[][] bad = { { "Other", "1.0.0" }, { "Demo", "0.9.9" }, { "Demo", "2.0.0" } };
		for (String[] b : bad) {
			try {
				um.verify(product(b[0], b[1]));
				fail(b[0] + " " + b[1]);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void itemOutsidePackageIsRefused() throws Exception {
		File home = tmp.newFolder("app");
		File tar = pack("../outside.jar", home);
		UpgradeManager um = manager(tar);
		assertFalse(um.upgrade(tar.getPath()));
		// Nothing was written to the destination, so the refusal comes before any item is applied.
		assertFalse(new File(home, "lib/app.jar").exists());
		UpgradeManager none = new UpgradeManager();
		none.setUpgradeTmpDir(new File(tmp.getRoot(), "utmp2").getPath());
		// A tar file that does not exist gives false instead of an exception.
		assertFalse(none.loadTarFile(new File(tmp.getRoot(), "none.tar").getPath()));
	}

	@Test
	public void newerPatchBelowThePackageVersionIsAccepted() throws Exception {
		UpgradeManager um = manager(pack("lib/app.jar", tmp.newFolder("app")));
		// 1.1.5 is older than the package's 1.2.0 although its last field is higher
		um.verify(product("Demo", "1.1.5"));
	}

	@Test
	public void failedUpgradeKeepsTheProductVersion() throws Exception {
		File tar = pack("../outside.jar", tmp.newFolder("app"));
		Product p = product("Demo", "1.0.0");
		// The refused upgrade must leave the product file at 1.0.0.
		assertFalse(manager(tar).upgradeExt(tar.getPath(), p));
		assertEquals("1.0.0", new Product(new File(tmp.getRoot(), "product.properties").getPath()).getVersion());
	}
}

/*
 * Tests two XPath-based editors, SimpleXPath and EasyXPath, on one shared config document. Each
 * test loads the document from a file or from bytes, reads values, applies edits, saves, and
 * reloads the saved file to check the changes, along with rejection of root deletion, of missing
 * nodes and of encrypted input.
 */
package com.zentafen.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zentafen.common.config.ConfigException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XPathEditTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * This fixture has two item elements and an obsolete node, which are the targets of the
	 * indexed and delete-all edits.
	 */
	static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<conf><name>old</name><items><item id=\"1\">a</item><item id=\"2\">b</item></items>"
			+ "<obsolete>x</obsolete></conf>";

	/**
	 * The text is written as UTF-8 to match the encoding declared in the fixture.
	 */
	File write(String name, String text) throws Exception {
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void simpleXPathEditsAndSaves() throws Exception {
		File in = write("in.xml", XML);
		SimpleXPath sx = new SimpleXPath(in.getPath());
		assertEquals("old", sx.getValue("/conf/name"));
		// SimpleXPath accepts an unquoted attribute value in the predicate, whereas the EasyXPath
		// test quotes it.
		assertEquals("b", sx.getValue("/conf/items/item[@id=2]"));
		// The index is zero-based: 1 picks the second item's id, which is "2".
		assertEquals("2", sx.getValue("/conf/items/item/@id", 1));

		sx.setValue("/conf/name", "new");
		// Index 0 targets the first item, so its id goes from 1 to 10, as the reload checks.
		sx.setAttributeValue("/conf/items/item", 0, "id", "10");
		// Setting an attribute that does not exist yet adds it.
		sx.setAttributeValue("/conf/name", "lang", "zh");
		sx.addNode("/conf/added", "v");
		// Neither deep nor leaf exists, so setValue creates the missing path before setting the
		// text.
		sx.setValue("/conf/deep/leaf", "created");
		sx.delNode("/conf/obsolete");
		// Removing index 1 drops the second item and leaves one, as checked after reload.
		sx.delNode("/conf/items/item", 1);
		File out = new File(tmp.getRoot(), "out.xml");
		sx.save(out.getPath());

		SimpleXPath back = new SimpleXPath(out.getPath());
		assertEquals("new", back.getValue("/conf/name"));
		assertEquals("zh", back.getValue("/conf/name/@lang"));
		assertEquals("10", back.getAttributeValue("/conf/items/item", "id"));
		assertEquals(1, back.getNodeList("/conf/items/item").size());
		assertEquals("v", back.getValue("/conf/added"));
		assertEquals("created", back.getValue("/conf/deep/leaf"));
		assertNull(back.getNode("/conf/obsolete"));
	}

	@Test
	public void easyXPathEditsAndSaves() throws Exception {
		File in = write("in.xml", XML);
		EasyXPath ex = new EasyXPath(in.getPath());
		assertEquals("b", ex.getValue("/conf/items/item[@id='2']"));
		assertEquals(2, ex.getNodeValues("/conf/items/item").length);

		ex.setValue("/conf/name", "new");
		ex.setAttributeValueAll("/conf/items/item", "checked", "yes");
		ex.addNode("/conf/added", "v");
		ex.delNodeAll("/conf/obsolete");
		File out = new File(tmp.getRoot(), "out.xml");
		ex.save(out.getPath());

		// This reload uses the byte-array constructor, so both input forms are covered.
		EasyXPath back = new EasyXPath(Files.readAllBytes(out.toPath()));
		assertEquals("new", back.getValue("/conf/name"));
		// XPath positions are one-based, so item[2] is the second item, showing that
		// setAttributeValueAll reached more than the first match.
		assertEquals("yes", back.getValue("/conf/items/item[2]/@checked"));
		assertEquals("v", back.getValue("/conf/added"));
		assertNull(back.getNode("/conf/obsolete"));
	}

	@Test
	public void rootCannotBeDeleted() throws Exception {
		SimpleXPath sx = new SimpleXPath(XML.getBytes(StandardCharsets.UTF_8));
		try {
			// Deleting the root is refused with a message that mentions root.
			sx.delNode("/");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("root"));
		}
		try {
			// Deleting a path with no match fails instead of being silently ignored.
			sx.delNode("/conf/missing");
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage().contains("not exists"));
		}
	}

	@Test
	public void encryptedConfigIsRefused() throws Exception {
		File enc = tmp.newFile("enc.xml");
		// These bytes are not XML; both constructors are expected to report them as encrypted with
		// ConfigException.
		Files.write(enc.toPath(), new byte[] { 0x17, (byte) 0x9A, 0x42, 0x00, 0x3C });
		try {
			new SimpleXPath(enc.getPath());
			fail();
		} catch (ConfigException e) {
			assertTrue(e.getMessage().contains("encrypted"));
		}
		try {
			new EasyXPath(Files.readAllBytes(enc.toPath()));
			fail();
		} catch (ConfigException e) {
			assertTrue(e.getMessage().contains("encrypted"));
		}
	}
}

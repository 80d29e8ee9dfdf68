/*
 * Round-trips XML through XmlUtil: a file is read, queried by XPath, edited with DOM calls and
 * XmlUtil helpers, saved in another encoding, and read back to check each edit survived. A second
 * test covers parsing from a string, XPath syntax errors and malformed XML.
 */
package com.zentafen.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readChangeAddDeleteSave() throws Exception {
		File f = tmp.newFile("a.xml");
		Files.write(f.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><r><m k=\"1\">x</m><m k=\"2\">y</m></r>"
				.getBytes(StandardCharsets.UTF_8));
		Document doc = XmlUtil.getDoc(f.getPath());
		assertEquals(2, XmlUtil.getNodeList(doc, "/r/m").getLength());
		// The XPath predicate selects by attribute value, so this is the second m element, whose
		// text is y.
		Element m2 = (Element) XmlUtil.getNode(doc, "/r/m[@k='2']");
		assertEquals("y", m2.getTextContent());

		m2.setAttribute("k", "20");
		Element added = XmlUtil.addElement(doc.getDocumentElement(), "n");
		added.setAttribute("v", "new");
		// Copying the new n element under the root leaves two identical n elements, which the
		// count of 2 below confirms.
		XmlUtil.copyElement(doc.getDocumentElement(), added);
		Node first = XmlUtil.getNode(doc, "/r/m[@k='1']");
		// DOM removal goes through the parent, since a node cannot remove itself.
		first.getParentNode().removeChild(first);
		File out = new File(tmp.getRoot(), "b.xml");
		// The file is written as GB2312 and then parsed again, so the round trip also checks that
		// the declared encoding is honoured on reading.
		XmlUtil.saveDoc(out.getPath(), doc, "GB2312");

		Document back = XmlUtil.getDoc(out.getPath());
		assertNull(XmlUtil.getNode(back, "/r/m[@k='1']"));
		assertEquals("y", XmlUtil.getNode(back, "/r/m[@k='20']").getTextContent());
		assertEquals(2, XmlUtil.getNodeList(back, "/r/n[@v='new']").getLength());
		// An element with no content serialises in self-closing form.
		assertTrue(XmlUtil.docToString(back).contains("<n v=\"new\"/>"));
	}

	@Test
	public void stringRoundTripAndErrors() throws Exception {
		Document doc = XmlUtil.getDocFromString("<?xml version=\"1.0\" encoding=\"GB2312\"?><r a=\"系统\"/>");
		assertEquals("系统", doc.getDocumentElement().getAttribute("a"));
		// Malformed XPath expressions make both lookups return null rather than throw.
		assertNull(XmlUtil.getNode(doc, "/r[@"));
		assertNull(XmlUtil.getNodeList(doc, "]"));
		try {
			// An unclosed root element fails parsing with SAXException.
			XmlUtil.getDocFromString("<r>");
			fail();
		} catch (SAXException e) {
		}
	}
}

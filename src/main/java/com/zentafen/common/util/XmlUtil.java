/*
 * Static helpers that read XML into DOM Documents from a file path or a string, write them back
 * out, query them with XPath, build and copy elements, and print a tree as markup. Both parsers
 * create a new factory on each call, turn off external general and parameter entities, and on
 * failure log the error and rethrow the same exception. Conversion to a string or file goes
 * through SimpleXPath. printDOMTree instead writes the markup itself by walking the tree
 * recursively and uses escape for text and attribute values. The XPath lookups return null on an
 * expression error, so callers must check for null.
 */
package com.zentafen.common.util;

import com.zentafen.common.xml.SimpleXPath;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * xml处理工具类.
 */
public class XmlUtil {

	/**
	 * One logger shared by all the static methods, named after this class.
	 */
	private static Log log = LogFactory.getLog(XmlUtil.class.getName());

	/**
	 * 读取xml文件，转换为Document.
	 * 
	 * @param fileName
	 *            文件名(含路径)
	 * @return Document
	 */
	public static Document getDoc(String fileName) throws Exception {
		// The factory is local to this call, so the feature settings below affect only this parse.
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try {
			// 禁止解析外部实体
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The builder is created after both features are set, so it picks up those settings.
			DocumentBuilder dBuilder = dfactory.newDocumentBuilder();
			// fileName is treated as a java.io.File path, so a relative name resolves against the
			// process working directory.
			doc = dBuilder.parse(new File(fileName));
			return doc;
		} catch (ParserConfigurationException e) {
			log.error("获取DOM解析器出错", e);
			// Each catch logs, adding the file name where it applies, and rethrows the original
			// exception, so callers still get the specific type despite the broad throws
			// Exception.
			throw e;
		} catch (SAXException e) {
			log.error("解析出错,文件名:" + fileName, e);
			throw e;
		} catch (IOException e) {
			log.error("读取出错,文件名:" + fileName, e);
			throw e;
		}
	}

	/**
	 * 将String转换为Document.
	 * 
	 * @param docString
	 *            String类型的xml字符串
	 * @return Document
	 */
	public static Document getDocFromString(String docString) throws Exception {
		// The setup matches getDoc, so a change to parser settings there should also be made here.
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		Document doc = null;

		try {
			// 禁止解析外部实体
			dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			DocumentBuilder dBuilder = dfactory.newDocumentBuilder();
			// The string is parsed as characters, so any encoding named in the XML declaration
			// is ignored.
			// A null docString throws NullPointerException, which none of these catch blocks
			// handles.
			doc = dBuilder.parse(new InputSource(new StringReader(docString)));
			return doc;
		} catch (ParserConfigurationException e) {
			log.error("获取DOM解析器出错", e);
			throw e;
		} catch (SAXException e) {
			log.error("解析出错", e);
			throw e;
		} catch (IOException e) {
			log.error("解析出错", e);
			throw e;
		}
	}

	/**
	 * 把doc文档按指定编码保存.
	 * 
	 * @param fileName
	 *            文件名(含路径)
	 * @param doc
	 *            xml的文档对象
	 * @param encoding
	 *            文件编码
	 */
	public static void saveDoc(String fileName, Document doc, String encoding)
			throws IOException {
		// The wrapper is built around the caller's Document and is used for both steps below.
		SimpleXPath sx = new SimpleXPath(doc);
		// Conversion must run before save. Any failure in either step is rethrown to the caller
		// as an IOException.
		try {			
			sx.convert2String(encoding);
			sx.save(fileName);	
		} catch (Exception e) {
			// The message is copied to the new exception and the original is attached as its
			// cause. The cast is needed because initCause returns Throwable.
			throw (IOException) new IOException(e.getMessage()).initCause(e);
		}

	}

	/**
	 * Replaces each &, <, > and " with its entity reference and copies every other character
	 * unchanged. For example, a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. A null s throws
	 * NullPointerException at s.length().
	 */
	private static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 获取节点.
	 * 
	 * @param node
	 * @param xPath
	 * @return Node
	 */
	public static Node getNode(Node node, String xPath) {
		try {
			// The expression is evaluated with node as its context, and the method returns the
			// first matching node in document order, or null when nothing matches.
			return XPathAPI.selectSingleNode(node, xPath);
		} catch (TransformerException e) {
			// An invalid expression also gives null, so callers can't tell it apart from a lookup
			// that found nothing.
			return null;
		}
	}

	/**
	 * 获取子节点.
	 *
	 * @param node 父节点
	 * @param xPath
	 * @return NodeList
	 */
	public static NodeList getNodeList(Node node, String xPath) {
		try {
			// On success this returns a list that may be empty. null comes back only when the
			// expression fails.
			return XPathAPI.selectNodeList(node, xPath);
		} catch (TransformerException e) {
			return null;
		}
	}

	/**
	 * 添加element.
	 * 
	 * @param parent
	 * @param name
	 * @return Element
	 */
	public static Element addElement(Element parent, String name) {
		// The child is created by the parent's own document, so it can be appended without
		// importing. It is added after any existing children.
		Document doc = parent.getOwnerDocument();
		Element child = doc.createElement(name);
		parent.appendChild(child);
		return child;
	}

	/**
	 * copy element并把复制的element添加到父节点.
	 * 
	 * @param dist 目的节点
	 * @param src 源element
	 */
	public static void copyElement(Node dist, Element src) {
		// The copy is created in dist's document, so src may belong to another Document. dist must
		// be owned by a document: a Document node itself has no owner, and the next call would
		// throw NullPointerException.
		Document doc = dist.getOwnerDocument();
		Element copy = doc.createElement(src.getTagName());
		NamedNodeMap attributes = src.getAttributes();
		// Attributes are copied as plain name and value strings, so <a x="1"> gives a copy that
		// also has x="1".
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr attr = (Attr) attributes.item(i);
			copy.setAttribute(attr.getName(), attr.getValue());
		}
		// The copy is attached before recursing, so each nested copy is appended under a node that
		// is already in the tree.
		dist.appendChild(copy);

		NodeList childNodes = src.getChildNodes();
		// Only element children are copied. Text, CDATA and comments are dropped, so <a>hi<b/></a>
		// becomes <a><b/></a>.
		for (int i = 0; i < childNodes.getLength(); i++) {
			Node child = childNodes.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				copyElement(copy, (Element) child);
			}
		}
	}

	/**
	 * Recursively writes node and its descendants to out, switching on the node type. Types with
	 * no case, such as comments, produce no output.
	 */
	public static void printDOMTree(Node node, PrintWriter out) {

		int type = node.getNodeType();
		NodeList children = null;
		switch (type) {
		// Print the document element
		case Node.DOCUMENT_NODE: {
			// A fixed declaration without an encoding is written. After it, only the document
			// element is printed, so any nodes outside the root element are left out.
			out.println("<?xml version=\"1.0\" ?>");
			printDOMTree(((Document) node).getDocumentElement(), out);
			break;
		}

		// Print element with attributes
		case Node.ELEMENT_NODE: {
			out.print("<");
			out.print(node.getNodeName());
			NamedNodeMap attrs = node.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Node attr = attrs.item(i);
				out.print(" " + attr.getNodeName() + "=\"" + escape(attr.getNodeValue())
						+ "\"");
			}
			// Each opening tag ends with a line break, so the output contains whitespace that is
			// not in the DOM.
			out.println(">");

			children = node.getChildNodes();
			if (children != null) {
				int len = children.getLength();
				for (int i = 0; i < len; i++) {
					printDOMTree(children.item(i), out);
				}
			}

			break;
		}

		// Handle entity reference nodes
		case Node.ENTITY_REFERENCE_NODE: {
			out.print("&");
			out.print(node.getNodeName());
			out.print(";");
			break;
		}

		// Print cdata sections
		case Node.CDATA_SECTION_NODE: {
			out.print("<![CDATA[");
			// CDATA content is written raw, because markup characters are literal inside the
			// section.
			out.print(node.getNodeValue());
			out.print("]]>");
			break;
		}

		// Print text content
		case Node.TEXT_NODE: {
			// Text is escaped, so a value such as a<b is written as a&lt;b and doesn't break the
			// markup.
			out.print(escape(node.getNodeValue()));
			break;
		}

		// Print processing instruction
		case Node.PROCESSING_INSTRUCTION_NODE: {
			out.print("<?");
			out.print(node.getNodeName());
			String data = node.getNodeValue();
			// A space always separates the target from the data, even when the data is empty.
			out.print(" ");
			out.print(data);
			out.print("?>");
			break;
		}
		}

		// The element is closed after the switch, using the children value that only the element
		// case assigns. <a x="1"> with no children prints as the opening tag, a line break, then
		// </a> on its own line.
		if (type == Node.ELEMENT_NODE) {
			if (children == null) {
				out.print(" />");
			} else {
				out.println();
				out.print("</");
				out.print(node.getNodeName());
				out.print('>');
			}
		}
	}

	/**
	 * 将Document输出为String.
	 * 
	 * @param doc
	 * @return String
	 */
	public static String docToString(Document doc) {
		// Starts as an empty string, so a failed conversion returns "" rather than null. The error
		// is logged and its stack trace is also printed.
		String value = "";
		try {
			SimpleXPath sx = new SimpleXPath(doc);
			value = sx.convert2String();
		} catch (Exception e) {
			log.error("Failed to convert Document to string. reason: " + e.getMessage(), e);
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Manual check that parses an embedded sample response string and prints its serialized form.
	 * Any exception is printed to standard error.
	 */
	public static void main(String[] args) {
		try {
		     String docString = "<?xml version=\"1.0\" encoding=\"GB2312\"?><response><modules><admin desc=\"系统管理\"><authinfo caname=\"C=CN,CN=SampleTestCA\" entity_id=\"6\" certtype=\"单证书\" caurl=\"http://203.0.113.10:8080/CA/UserCertService\"><oid>2.5.29.19</oid><oid>2.5.29.15</oid><oid>2.16.840.1.113730.1.1</oid></authinfo></admin><ra desc=\"个人RA机构\"><authinfo caname=\"C=CN,CN=SampleTestCA\" entity_id=\"7\" certtype=\"双证书\" caurl=\"http://203.0.113.10:8080/CA/UserCertService\"><oid>2.5.29.19</oid><oid>2.5.29.15</oid><oid>2.16.840.1.113730.1.1</oid></authinfo></ra><sitecert desc=\"站点RA机构\"><authinfo caname=\"C=CN,CN=SampleTestCA\" entity_id=\"6\" certtype=\"单证书\" caurl=\"http://203.0.113.10:8080/CA/UserCertService\"><oid>2.5.29.19</oid><oid>2.5.29.15</oid><oid>2.16.840.1.113730.1.1</oid></authinfo></sitecert></modules><certChains><SampleTestRoot>MIICmTCCAgKgAwIBAgIMSZbAOlNWxMszKg8zMA0GCSqGSIb3DQEBBQUAMEExCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxFTATBgNVBAMTDEtvYWxUZXN0Um9vdDAeFw0wMzEwMjAxOTQ3MzdaFw0xMzEwMTcxOTQ3MzdaMEExCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxFTATBgNVBAMTDEtvYWxUZXN0Um9vdDCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEA2J1q0UUqbr0nLTqiGwvQw6nXSo5yzILYQXACdIOKEwvrpyzbFLtHwjaEudP3wYSx/korp1k416bxUvbdM21aTjO2iNRyHqbNV7t9GIRjOYJ80Y8J7O5aTqeT2B36/kGhtFLSUpfMvahrUlrUfKnr8sPz92OdV6muCFQO8EBW7tUCAwEAAaOBlTCBkjALBgNVHQ8EBAMCAIYwDAYDVR0TBAUwAwEB/zB1BgNVHR8EbjBsMGqgaKBmpGQwYjEPMA0GA1UEChMGa29hbGNhMRwwGgYDVQQLExNDUkxEaXN0cmlidXRlUG9pbnRzMRUwEwYDVQQLEwxLb2FsVGVzdFJvb3QxGjAYBgNVBAMTEWVudGl0eWlkNGdyb3VwaWQwMA0GCSqGSIb3DQEBBQUAA4GBALXqG4Lh+c3gT0o77oZIQq/2ggXZdaveExo1JdOqG/qkThFpHMBXEAn7bRx6Ulw1HfFiGVMns7bqlxiFxDrr3JWHpsyk/hInapWIPkDTlnvQ9u1IIsvGRAH9GsNnZex2SnYF70Ujy1fy4G6IDebLos9yfyGfYKcioiK8rqI+9huO</SampleTestRoot><SampleTestCA>MIICqDCCAhGgAwIBAgIMcBpCFmFQGPXDDIX2MA0GCSqGSIb3DQEBBQUAMEExCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxFTATBgNVBAMTDEtvYWxUZXN0Um9vdDAeFw0wMzEwMjAxOTUwMTJaFw0wODEwMTgxOTUwMTJaMD8xCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxEzARBgNVBAMTCktvYWxUZXN0Q0EwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBALZ3/FtRubyHPripIGfPLSf8cBXAVTZavToVw9rp1oVnrEtjROAiHGmlfON4/VEEFAaAlvNbkd9MZi8sGCor3pAuCbekesb2pDPfjDvg16tKjraQtbzgWlBf1uy8lhDZdh0K9ukkifVOhkomtpQjg+NPrIjmOVjUEYi0SN+s7Ep/AgMBAAGjgaYwgaMwCwYDVR0PBAQDAgCGMAwGA1UdEwQFMAMBAf8wcwYDVR0fBGwwajBooGagZKRiMGAxDzANBgNVBAoTBmtvYWxjYTEcMBoGA1UECxMTQ1JMRGlzdHJpYnV0ZVBvaW50czETMBEGA1UECxMKS29hbFRlc3RDQTEaMBgGA1UEAxMRZW50aXR5aWQ1Z3JvdXBpZDAwEQYJYIZIAYb4QgEBBAQDAgAEMA0GCSqGSIb3DQEBBQUAA4GBAE9V7f3naBMdu4T7YkjZZT2CPjEfi7qUQYF8pEhARU1R5L6lkVfdmPRd+qVjnDGyaZpQcWvZyzQ0gSLup7dw4wAgXQr4wcP42k01xjIYwryhIWi1YZ+8XQkjkG6ThdrwYfOPA/j5aTYQ3rUKsZAz42McpRgiOHpM2fBgsREUPJx+</SampleTestCA></certChains><siteCert>MIIDOzCCAqSgAwIBAgIMLc0/qT20xVfs7+xlMA0GCSqGSIb3DQEBBQUAMD8xCzAJBgNVBAYTAkNOMQwwCgYDVQQKEwNQS0kxDTALBgNVBAsTBEtPQUwxEzARBgNVBAMTCktvYWxUZXN0Q0EwHhcNMDMxMTIwMDg0MTAwWhcNMDQxMTE5MDg0MTAwWjCB0zENMAsGA1UEBh4EAEMATjEZMBcGA1UECB4QAFMAaABhAG4AZwBoAGEAaTEZMBcGA1UEBx4QAFMAaABhAG4AZwBIAGEAaTErMCkGA1UECh4iAFkAbwB1AHIAIABPAHIAZwBhAG4AaQB6AGEAdABpAG8AbjENMAsGA1UECx4EAEkAVDElMCMGA1UEAx4cAFkAbwB1AHIAIABTAGkAdABlACAATgBhAG0AZTEpMCcGCSqGSIb3DQEJAR4aAHUAcwBlAHIAQABtAGEAaQBsAC4AbgBlAHQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKWgoMe6EnEXlQHlxPWmXKHvD80+7VoqT4dN7cGR7w5vFdxYjIojHdABGG0ixL3dCePk7/c71qHaSBpWBRYzqrY/nssd7j28loDNp3JnoTwFMU/69T8m9aV6mZDnpeTalZ+N3V4SW+Ppoo+gxWcA2gApANTz2u/T48a7GY1n72D3AgMBAAGjgaYwgaMwDAYDVR0TBAUwAwEBADALBgNVHQ8EBAMCAPgwEQYJYIZIAYb4QgEBBAQDAgCAMHMGA1UdHwRsMGowaKBmoGSkYjBgMQ8wDQYDVQQKEwZrb2FsY2ExHDAaBgNVBAsTE0NSTERpc3RyaWJ1dGVQb2ludHMxEzARBgNVBAsTCktvYWxUZXN0Q0ExGjAYBgNVBAMTEWVudGl0eWlkNmdyb3VwaWQwMA0GCSqGSIb3DQEBBQUAA4GBABmQ+USt04b1oIOahdPDnfRYgEJIR6kBfCJKode87CQfHw3bwgio59+DHUvVgpzxQV1sLzzBmvRuI54I18L9A6JfnAmJxWwowBnsrJPore8c60JeXgrpaTUJ9Kwp0iyiB4nrkf677JHFH44WvU+hVyIX7PwiQug578gb8gQDuuxY</siteCert></response>";
			Document doc;
		
				doc = XmlUtil.getDocFromString(docString);
			// If conversion fails, docToString returns an empty string, so this prints nothing.
			System.out.print(XmlUtil.docToString(doc));
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}

}

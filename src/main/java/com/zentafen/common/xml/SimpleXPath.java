package com.zentafen.common.xml;

import com.zentafen.common.config.ConfigToolkit;
import com.zentafen.common.util.MiscUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * <p>
 * Title: SimpleXPath 模拟XPath实现
 * </p>
 * <p>
 * Description:
 * 此类模拟XPath实现，通过类似XPath的路径表达式，来获取某个节点的所有子节点、属性、值等。
 * </p>
 */
public class SimpleXPath {

    /**
     * 判断加密与否
     * @return
     */
    public boolean isEncrypted() {
		return encrypted;
	}

    /**
     * 设置加密与否
     * @param encrypted
     */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**是否加密*/
	private boolean encrypted = false;
	
	/**xml文档对象*/
    private Document m_doc = null;
    
    /**根节点对象*/
    private Node m_rootNode;
    
    /**当前节点对象*/
    private Node m_curNode; 
  
    /**
     * 构造函数
     * @param file String 文件名
     * @throws Exception 失败
     */
    public SimpleXPath(String file) throws Exception {
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        dfactory.setNamespaceAware(true);
        disableExternalEntities(dfactory);
        FileInputStream in = new FileInputStream(file);
        try {
            ConfigToolkit ctk = ConfigToolkit.getInstance("");
            // The encrypted state is remembered so that save writes the file back in the same form.
            encrypted = ctk.isEncrypted(in);
            InputStream newStream = in;
            if (encrypted) {
            	newStream = ctk.dencryptInputStream(in);
            }
            InputSource is = new InputSource(newStream);
            m_doc = dfactory.newDocumentBuilder().parse(is);
        } finally {
            in.close();
        }
        init(m_doc);
    }
    
    /**
     * 构造函数
     * @param xmlstr byte[] XML字节流
     * @throws Exception 失败
     */
    public SimpleXPath(byte[] xmlstr) throws Exception {    	
        DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
        dfactory.setNamespaceAware(true);
        disableExternalEntities(dfactory);
        ConfigToolkit ctk = ConfigToolkit.getInstance("");
        encrypted = ctk.isEncrypted(xmlstr);
        if (encrypted) {
        	// Decryption must happen before parsing, because the parser only sees the bytes
        	// returned here.
        	xmlstr = ctk.decryptByteArray(xmlstr);
        }
        ByteArrayInputStream is = new ByteArrayInputStream(xmlstr);
        m_doc = dfactory.newDocumentBuilder().parse(is);
        init(m_doc);
    }

    /**
     * 禁止解析时加载外部实体和外部DTD
     * @param dfactory DocumentBuilderFactory 解析器工厂
     * @throws ParserConfigurationException 失败
     */
    private static void disableExternalEntities(DocumentBuilderFactory dfactory) throws ParserConfigurationException {
        // These features make the parser skip external entities and external DTDs. The last one is
        // specific to Xerces, and a parser that does not recognize a feature makes the constructor
        // throw.
        dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    }
       
    /**
     * 构造函数，获取copy数据，默认为非只读
     * @param e Node 节点
     */
    public SimpleXPath(Node e) {
        init(e, false);
    }
        
    /**
    * 构造函数，通过传递对象，获取读取或copy数据
    * @param e Node 节点
    * @param readonly boolean 是否只读，true：只读，false：可写
    */
    public SimpleXPath(Node e, boolean readonly) {
        init(e, readonly);
    }
    
    /**
    * 构造函数，通过传递对象，获取读取或copy数据
    * @param doc Document
    */
    public SimpleXPath(Document doc) {
        init(doc);
    }
    
    /**
     * 获取copy数据
     * @param e Node 节点
     * @param readonly boolean 是否只读，true：只读，false：可写
     */
    private void init(Node e, boolean readonly) {
        // Read-only mode shares the caller's node, so edits change the caller's document.
        // Otherwise a deep copy becomes the root of a fresh document.
        if (readonly) {    // 直接赋予
            m_rootNode = e;
            m_curNode = e;
            m_doc = e.getOwnerDocument(); 
        } else {          // 建新的doc并且把e在doc中出现
            DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
            dfactory.setNamespaceAware(true);        
            try {
                m_doc = dfactory.newDocumentBuilder().newDocument();
        
                Node newNode = copyNode(m_doc, e); 
                m_rootNode = newNode;
                m_curNode = newNode;
                m_doc.appendChild(newNode);
            } catch (ParserConfigurationException e1) {
                // On failure the fields stay null and later calls will fail.
                e1.printStackTrace();
            }    
        }
    }
  
    /**
     * 获取根节点
     * @param doc Document  XML文档对象
     */
    private void init(Document doc) {
        m_doc = doc;    
        NodeList nl = m_doc.getChildNodes();
        // The root is the first element child; comments or processing instructions before it are
        // skipped. If there is no element child, root and current node are null.
        for (int j = 0; j < nl.getLength(); j++) {
            if (nl.item(j).getNodeType() == Node.ELEMENT_NODE) {
                m_rootNode = nl.item(j);
                break;
            }
        }
        m_curNode = m_rootNode;    
    }
    
    /**
     * 获取多个节点的对应值
     * @param pPath String 路径
     * @return String[] 节点数据内容
     */    
    public String[] getNodeValues(String pPath) {    
    	// Each value is looked up again by index, so the path is resolved once per match.
    	Node mCur = m_curNode;
    	List<Node> mNodes = getNodeList(pPath);
    	if (mNodes == null) {
    		return new String[0];
    	}
        ArrayList<String> mReturn = new ArrayList<String>();
        for (int i = 0; i < mNodes.size(); i++) {
        	m_curNode = mCur;
        	mReturn.add(getValue(pPath, i));
        }
        return mReturn.toArray(new String[0]);
    }  
    
    /**
     * 通过节点名称获取节点列表
     * @param path String 查找的路径，/作为每个分隔
     * @return List nodeList 节点列表
     */
    public List<Node> getNodeList(String path) {
        // "./x" is rewritten to an absolute path from the root. With root "cfg", "./a/b" becomes
        // "/cfg/a/b".
        if (path.indexOf("./") == 0) { // 转化"./"用法
            path = "/" + m_rootNode.getNodeName() + path.substring(1);
        }
        List<Node> list = new ArrayList<Node>();
        String[] paths = MiscUtil.split(path, "/");
        Node node = null;
        int i = 0;
        //取得当前节点或者根节点，从其开始向下遍历。
        if ("".equals(paths[0])) { // 以"/'开头
            if (!m_rootNode.getNodeName().equals(paths[1])) {
                return null;
            } else {
                if (paths.length <= 2) {
                    list.add(m_rootNode);
                    return list;
                } else {
                    i = 2;
                    node = m_rootNode;
                }
            }
        } else {
            node = m_curNode;
        }
        //遍历路径，获得最后一个元素的父节点。
        for (; i < paths.length - 1; i++) {
            node = getChild(node, paths[i]);
            if (null == node) {
                break;
            }
        }
        //当获得了元素的父节点后，开始从其子节点中获取满足条件的节点。
        if (null != node) {
            // The parent of the last segment becomes the current node. A later path without a
            // leading "/" or "./" is therefore resolved from here, not from the root.
            m_curNode = node;
            NodeList nl = node.getChildNodes();
            int index = 0;
            for (int j = 0; j < nl.getLength(); j++) {
                String nodename = nl.item(j).getNodeName();
                String name = paths[i]; // 最后一个节点的名称，可能带检索表达式
                if (name.indexOf("[") > 0) {
                    String attrname = "";
                    String attrvalue = "";
                    String realname = name.substring(0, name.indexOf("["));
                    String condition = name.substring(name.indexOf("[") + 1, name.indexOf("]"));
                    // A "[@name=value]" condition keeps children whose attribute equals value.
                    // Surrounding double quotes are removed first, so [@id="1"] and [@id=1] match
                    // the same.
                    if (condition.indexOf("@") > -1 && condition.indexOf("=") > 0) {
	                    attrname = condition.substring(condition.indexOf("@") + 1, condition.indexOf("="));
	                    attrvalue = condition.substring(condition.indexOf("=") + 1, condition.length());
	                    // 去掉属性值两端的引号
	                    if (attrvalue.indexOf("\"") == 0 && attrvalue.lastIndexOf("\"") == attrvalue.length() - 1) {
	                    	attrvalue = attrvalue.substring(1, attrvalue.length() - 1);
	                    }
	                    if (nl.item(j).getAttributes() != null && nl.item(j).getAttributes().getNamedItem(attrname) != null && attrvalue.equals(nl.item(j).getAttributes().getNamedItem(attrname).getNodeValue())) {
	                        list.add(nl.item(j));
	                    }
                    } else {
					    try {
					        if (j == 0)
					            index = Integer.valueOf(name.substring(name.indexOf("[") + 1, name.indexOf("]")));
					    } catch (Exception ex) {
					    }
			            if (nodename.equals(realname)) {
			                if (index == 0)
			                    list.add(nl.item(j));
			                index--;
			            }
                    }
                } else {
                    if (nodename.equals(paths[i]))
                        list.add(nl.item(j));
                }
            }
            
            // The list may be empty when the parent exists. Null is returned when the root name or
            // an intermediate segment does not match, so callers must handle both.
            return list;
        } else {
            return null;
        }    
    }
  
    /**
     * 获取子节点
     * @param fathernode Node 父节点
     * @param name String 子节点名称
     * @return Node 节点
     */
    private Node getChild(Node fathernode, String name) {
        // Positional conditions are zero-based and count only children with the matching name. For
        // "b[2]" the first two b children are skipped and the third is returned. A condition with
        // neither "@" nor "=" that is not a number leaves index 0, so the first b is returned.
        int index = 0; // 索引值
        String realname = name;
        String attrname = "";
        String attrvalue = "";
        if (name.indexOf("[") > 0) { // 含有条件检索
            realname = name.substring(0, name.indexOf("["));
            String condition = name.substring(name.indexOf("[") + 1, name.indexOf("]"));
            if (condition.indexOf("@") > -1 && condition.indexOf("=") > 0) {
                attrname = condition.substring(condition.indexOf("@") + 1, condition.indexOf("="));
                attrvalue = condition.substring(condition.indexOf("=") + 1, condition.length());                
                // 去掉属性值两端的引号
                if (attrvalue.indexOf("\"") == 0 && attrvalue.lastIndexOf("\"") == attrvalue.length() - 1) {
                	attrvalue = attrvalue.substring(1, attrvalue.length() - 1);
                }
            } else {
                try {
                    index = Integer.valueOf(name.substring(name.indexOf("[") + 1, name.indexOf("]")));
                } catch (Exception ex) {
                }
            }
        }       
      
        NodeList nl = fathernode.getChildNodes();
        for (int j = 0; j < nl.getLength(); j++) {
            String nodename = nl.item(j).getNodeName();
            if (nodename.equals(realname)) {
            	// A plain first match applies only when there is no attribute condition. With one,
            	// every same-named child is tested against the attribute until one matches.
            	if (index == 0 && "".equals(attrname)) { // 找到目标节点，首个
            		return nl.item(j);
                } else { // 匹配其他节点
                    if (nl.item(j).getAttributes() != null && nl.item(j).getAttributes().getNamedItem(attrname) != null &&
                            attrvalue.equals(nl.item(j).getAttributes().getNamedItem(attrname).getNodeValue())) {
                        return nl.item(j);
                    }
                    index--;
                }
            }
        }
        return null;
    }
    
    /**
     * 获取满足路径的节点，默认取首个
     * @param path String 节点路径
     * @return Node 节点
     * @throws Exception 失败
     */
    public Node getNode(String path) throws Exception {
    	return getNode(path, 0);
    }
      
    /**
     * 获取满足路径的节点
     * @param path String 节点路径
     * @param index int 索引
     * @return Node 节点
     */
    public Node getNode(String path, int index) {
    	// "/" and "." both mean the root; any other path goes through getNodeList.
    	if ("/".equals(path) || ".".equals(path)) {
    		return m_rootNode;
    	} else {
	    	Node node = null;
	    	// A null list and an index beyond the matches both end here and yield null instead of
	    	// an exception.
	    	try {
	    		node = getNodeList(path).get(index);
	    	} catch (Throwable e) {
	    	}
	    	return node;
    	}
    }
    
    /**
     * 删除节点
     * @param path String 路径
     * @throws Exception 失败
     */
    public void delNode(String path) throws Exception {
    	delNode(path, 0);
    }
    
    /**
     * 删除节点
     * @param path String 路径
     * @param index int 索引
     * @throws Exception 失败
     */
    public void delNode(String path, int index) throws Exception {
    	if ("/".equals(path)) {
    		throw new Exception("can't remove root node!");
        } else {
	    	Node node = null;
	    	// Any failure, including a path that does not resolve, is reported as the same "does
	    	// not exist" exception.
	    	try {
	    		node = getNodeList(path).get(index); 
	    	    Node fathernode = node.getParentNode();
	    	    fathernode.removeChild(node);
	    	} catch (Throwable e) {
	    		throw new Exception("the specified Node dose not exists!");
	    	}
    	}
    }
    
    /**
     * 在指定的节点下添加子节点
     * @param path String 父节点路径
     * @param childnode Node 要添加的子节点
     * @throws Exception 失败
     */
    public void addNode(String path, Node childnode) throws Exception {
    	addNode(path, 0, childnode);
    } 
   
    /**
     * 在指定的节点下添加子节点
     * @param path String 父节点路径
     * @param index int 索引
     * @param childnode Node 要添加的子节点
     * @throws Exception 失败
     */
    public void addNode(String path, int index, Node childnode) throws Exception {
    	Node node = null;
    	if ("/".equals(path)) {
    		node = m_rootNode;
    	}
    	try {
    		 if (node == null)
    		     node = getNodeList(path).get(index);
    		 // The child is deep-copied into this document, so a node from another document can be
    		 // passed. Later changes to the caller's node do not reach this tree.
    		 Node temp = copyNode(m_doc, childnode);
    		 node.appendChild(temp);
    	} catch (Throwable e) {
    		throw new Exception("the specified Node dose not exists!:" + e.getMessage());
        }
    }
    
    /**
     * 获取指定路径的值
     * @param path String 路径
     * @return String 值
     */
    public String getValue(String path) {
    	return getValue(path, 0);
    }
    
  	/**
   	* 获取指定路径的值
   	* @param path String 路径
   	* @param index int 索引
   	* @return String 值
   	*/
    public String getValue(String path, int index) {
    	// A path of the form "path/@attr" goes to the attribute lookup, where the part before "/@"
    	// selects the element.
    	String[] paths = MiscUtil.split(path, "/@");
    	if (paths.length < 2) {
    		Node node = getNode(path, index);
	    	if (node == null) {
	    		return null;
	    	}
	    	// Only the first child's value is returned. This is "" when the node has no children
	    	// and null when the first child is an element.
	    	try {
	    		return node.getFirstChild().getNodeValue();
	    	} catch (Throwable e) {	
	    		return "";
	    	}
    	} else {
    		return getAttributeValue(paths[0], index, paths[1]);
    	}
    }
    
    /**
     * 修改指定节点值
     * @param path String 路径
     * @param value boolean 值
     * @throws Exception 失败
     */
    public void setValue(String path, boolean value) throws Exception {
    	setValue(path, 0, String.valueOf(value));
    }
    
    /**
     * 修改指定节点值
     * @param path String 路径
     * @param value int 值
     * @throws Exception 失败
     */
    public void setValue(String path, int value) throws Exception {
    	setValue(path, 0, String.valueOf(value));
    }
   
    /**
     * 修改指定节点值
     * @param path String 路径
     * @param value String 值
     * @throws Exception 失败
     */
    public void setValue(String path, String value) throws Exception {
        // 将节点值为空时强行设置成一个空格
        if (value == null || value.trim().equals("")) {
        	// Only this overload and setValue2(path, value) apply the blank rule. The indexed
        	// overloads store the value as given.
        	value = " ";
        }
        setValue(path, 0, value);        
    }

	/**
    * 修改指定节点值
    * @param path String 路径
    * @param index int 索引
    * @param value int 值
    * @throws Exception 失败
    */
    public void setValue(String path, int index, int value) throws Exception {
    	// This int overload goes through setValue2, which adds no siblings for a missing index.
    	setValue2(path, index, String.valueOf(value));
    }
        
   /**
    * 修改指定节点值
    * @param path String 路径
    * @param index int 索引
    * @param value String 值
    * @throws Exception 失败
    */
    public void setValue(String path, int index, String value) throws Exception {
    	String[] paths = MiscUtil.split(path, "/@");
    	if (paths.length < 2) {
    		// A missing path is created first, and its index-0 node serves as the anchor for
    		// padding.
    		Node node = getNode(path, 0);
			if(node == null) {
			    createBaseNode(path);
			    node = getNode(path, 0);
			}
			List<?> list = getNodeList(path);
			// Empty siblings are appended under the parent of the first match until the requested
			// index exists. With one match and index 3, the loop runs three times and leaves four
			// elements. The count comes from the list taken once before the loop.
			for(int i = 0; i < index - list.size() + 1; i++) {
	      		String[] ps = MiscUtil.split(path, "/");
				Element e = m_doc.createElement(ps[ps.length-1]);
				node.getParentNode().appendChild(e);
			}  
	    	node = getNode(path, index);
	    	Element element = (Element) node;
	    	NodeList ns = element.getChildNodes();
	    	if(ns.getLength() == 0) {
	    	    Text text = m_doc.createTextNode(value);
	      	    element.appendChild(text);
	    	} else {
	    		// Only the first text child is replaced. An element with children but no text
	    		// child is left unchanged.
	    		for(int i = 0; i < ns.getLength(); i++) {
	    	    	if(ns.item(i).getNodeType() == Node.TEXT_NODE) {
	    	    		Text text = (Text) ns.item(i);
	    	    		text.setNodeValue(value);
	    	    		break;
	    	    	}
	    	    }
	    	}
    	} else {
    		setAttributeValue(paths[0], index, paths[1], value);
    	}
    } 	
    	
    /**
     * 修改指定节点值
     * @param path String 路径
     * @param value String 值
     * @throws Exception 失败
     */
    public void setValue2(String path, String value) throws Exception {
     	// 将节点值为空时强行设置成一个空格
        if (value == null || value.trim().equals("")) {
        	value = " ";
        }
    	setValue2(path, 0, value);
    }
   
   /**
    * 修改指定节点值
    * @param path String 路径
    * @param index int 索引
    * @param value String 值
    * @throws Exception 失败
    */
   public void setValue2(String path, int index, String value) throws Exception {
        String[] paths = MiscUtil.split(path, "/@");
    	if (paths.length < 2) {
		    // Only the index-0 chain is created here, so for index > 0 the node must already
		    // exist.
		    createBaseNode(path);
	    	Node node = getNode(path, index);
	    	Element element = (Element) node;
	    	NodeList ns = element.getChildNodes();
	    	if(ns.getLength() == 0) {
	    	    Text text = m_doc.createTextNode(value);
	      	    element.appendChild(text);
	    	} else {
	    		for(int i = 0; i < ns.getLength(); i++) {
	    	    	if(ns.item(i).getNodeType() == Node.TEXT_NODE) {
	    	    		Text text = (Text) ns.item(i);
	    	    		text.setNodeValue(value);
	    	    		break;
	    	    	}
	    	    }
	    	}
    	} else {
    		setAttributeValue(paths[0], index, paths[1], value);
    	}
   }
  
   /**
    * 创建基础节点，逐级取其第0号的节点，取不到就给加上去
    * @param path String 要创建的路径 /a/b/c/d/...
    * @throws Exception 失败
    */
   public void createBaseNode(String path) throws Exception {
       String[] paths = MiscUtil.split(path, "/");
	   int len = paths.length;
	   // The path must be absolute: paths[1] is taken as the root name and the loop starts below
	   // it. For example, "/cfg/a/b" ensures "/cfg/a" and then "/cfg/a/b", each new element
	   // getting an empty text child.
	   String parentTag = "/" + paths[1];
	   for(int n = 2; n < len; n++) {
  		  String nodeTag =  paths[n];
  		  // Empty segments, such as those from "//", are skipped.
  		  if (nodeTag != null && nodeTag.length() != 0) {
	          if (getNode(parentTag + "/" + nodeTag) == null) {
	          	 Element nodeElement = m_doc.createElement(nodeTag);
	          	 Node node = m_doc.createTextNode("");
	          	 nodeElement.appendChild(node);            	 
	          	 // addNode copies the new element into m_doc, so the element built here is never
	          	 // attached itself.
	          	 addNode(parentTag, nodeElement);
	          }
	          parentTag = parentTag + "/" + nodeTag;
  		  }
	   }
    }
            
    /**
     * 获取指定节点的属性值
     * @param path String 节点路径
     * @param attrName String 属性名称
     * @return String 属性值
     * @throws Exception 失败
     */
    public String getAttributeValue(String path, String attrName) throws Exception {
    	return getAttributeValue(path, 0, attrName);
    }
    
    /**
     * 获取指定节点的属性值
     * @param path String 节点路径
     * @param index int 索引
     * @param attrName String 属性名称
     * @return String 属性值
     */
    public String getAttributeValue(String path, int index, String attrName) {
    	Node node = getNode(path, index);
    	if (node == null) {
    		return null;
    	}
        // Null is returned both for a missing node and for a missing attribute.
        if (node.getAttributes().getNamedItem(attrName) != null) {
        	return node.getAttributes().getNamedItem(attrName).getNodeValue();
        }
        return null;
    }
   
   /**
    * 修改指定节点属性值
    * @param node Node 节点
    * @param attrName String 属性名称
    * @param value boolean 值
    * @throws Exception 失败
    */
    public void setAttributeValue(Node node, String attrName, boolean value) throws Exception {
    	setAttributeValue(node, attrName, String.valueOf(value));
    }
   
   /**
    * 修改指定节点属性值
    * @param node Node 节点
    * @param attrName String 属性名称
    * @param value int 值
    * @throws Exception 失败
    */
    public void setAttributeValue(Node node, String attrName, int value) throws Exception {
    	setAttributeValue(node, attrName, String.valueOf(value));
    }
   
   /**
    * 修改指定节点属性值
    * @param node Node 节点
    * @param attrName String 属性名称
    * @param value String 值
    * @throws Exception 失败
    */
    public void setAttributeValue(Node node, String attrName, String value) throws Exception {
	    // An existing attribute is updated in place. A new one is created in m_doc and added to
	    // the node's attribute map, so the node must be an element.
	    if (node.getAttributes().getNamedItem(attrName) != null) {
	    	Element element = (Element) node;
	    	element.setAttribute(attrName, value);
	    } else {
		    NamedNodeMap map = node.getAttributes();
		    Attr attr = m_doc.createAttribute(attrName);
		    attr.setValue(value);
		    map.setNamedItemNS(attr);
	    }
    }
	
	/**
    * 修改指定节点属性值
    * @param path String 路径
    * @param attrName String 属性名称
    * @param value String 值
    * @throws Exception 失败
    */
    public void setAttributeValue(String path, String attrName, String value) throws Exception {
    	setAttributeValue(path, 0, attrName, value);
    }
    		
   /**
    * 修改指定节点属性值
    * @param path String 路径
    * @param index int 索引
    * @param attrName String 属性名称
    * @param value String 值
    * @throws Exception 失败
    */
    public void setAttributeValue(String path, int index, String attrName, String value) throws Exception {
    	Node node = getNode(path, index);
		if (node == null) {
		    // A missing node is created along the index-0 chain before the attribute is set.
		    createBaseNode(path);
		    node = getNode(path, index);
		}
		setAttributeValue(node, attrName, value);
    }
                 
    /**
     * 获取指定路径的所有属性
     * @param path String 路径
     * @return List 属性对象集合Attr
     * @throws Exception 失败
     */	
    public List<Attr> getAttributes(String path) throws Exception {
    	return getAttributes(path, 0);
    } 
    
    /**
     * 获取指定路径的所有属性
     * @param path String 路径
     * @param index int 索引
     * @return List 属性对象集合Attr
     * @throws Exception 失败
     */	
    public List<Attr> getAttributes(String path, int index) throws Exception {
    	Node node = getNode(path, index);
    	List<Attr> list = new ArrayList<Attr>();
    	// The path must resolve, since a missing node fails here.
    	NamedNodeMap nm = node.getAttributes();
        for (int i = 0; i < nm.getLength(); i++) {
        	Attr a = (Attr) nm.item(i);
         	list.add(a);
        }
        return list;
    } 

    /**
     * 将XML数据转化成字符串
     * @return String
     * @throws Exception 失败
     */
    public String convert2String() throws Exception {
      	return convert2String("GB2312");
    }
   
    /**
     * 将XML数据转化成字符串
     * @param encodingtype String 字符集
     * @return String
     * @throws Exception 失败
     */
    public String convert2String(String encodingtype) throws Exception {
        javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(false);
        dbf.setValidating(false);
        dbf.setIgnoringElementContentWhitespace(false);
        dbf.setCoalescing(false);
        try {
            // This builder is created only as a configuration check and is never used; if creation
            // fails, "" is returned.
            dbf.newDocumentBuilder();
        } catch (javax.xml.parsers.ParserConfigurationException ex) {
            ex.printStackTrace();
            return "";
        }
        
        // Output is indented with CRLF line ends, and the bytes are decoded with the same charset
        // that wrote them.
        OutputFormat format = new OutputFormat(m_doc);
        
        format.setEncoding(encodingtype);
        format.setIndenting(true);
        format.setLineSeparator("\r\n");
        ByteArrayOutputStream os= new java.io.ByteArrayOutputStream();
        Writer writer = new java.io.OutputStreamWriter(os, encodingtype);
        XMLSerializer serializer = new XMLSerializer(writer, format);
        serializer.serialize(m_doc);
       
        return new String(os.toByteArray(), encodingtype);        
    }

    /**
     * 拷贝节点
     * @param d Document 文档
     * @param n Node 节点
     * @return Node 新的节点对象
     */
    public Node copyNode(Document d, Node n) {
        if (n == null)
            return null;
        
        Node copy = null;  
        switch (n.getNodeType()) {
        	case Node.ELEMENT_NODE:
        	{
        		// Elements are rebuilt from the tag name, and attributes from name and value only,
        		// so namespace URIs are not carried over. Node types not listed here, such as
        		// document type nodes, yield null and are dropped from the copy.
        		copy = d.createElement(((Element) n).getTagName());        	
				NamedNodeMap m = n.getAttributes();
		        for (int k = 0; k < m.getLength(); k++) {
		            Attr a = (Attr) m.item(k);                                      
	                ((Element) copy).setAttribute(a.getName(), a.getValue());
		        }     
			    break;
			  }
		      
		    case Node.TEXT_NODE:
			  {
				copy = d.createTextNode(((CharacterData)n).getData());          				   				
				break;
			  }
		        
		    case Node.CDATA_SECTION_NODE:
			  {
				copy = d.createCDATASection(((CharacterData)n).getData());
				break;
			  }
		        
		    case Node.ENTITY_REFERENCE_NODE:
				copy = d.createEntityReference(n.getNodeName());
				break;
		    
		    case Node.PROCESSING_INSTRUCTION_NODE:
			  {
				String target = ((ProcessingInstruction)n).getTarget();
				String data = ((ProcessingInstruction)n).getData();
				copy = d.createProcessingInstruction(target, data);            
				break;
			  }
		    case Node.COMMENT_NODE:
			  {				
				copy = d.createComment(((CharacterData)n).getData());
				break;
			  }        
	    }    
	    if (copy == null) {
	        return null;
	    }
	    // copy the kids
	    NodeList l = n.getChildNodes();
	    // Children are copied recursively in their original order, and any child that yields null
	    // is left out.
	    for (int x = 0; x < l.getLength(); x++) {
	        Node child = copyNode(d, l.item(x));
	        if (child != null) {
	          copy.appendChild(child);
	        }  
	    }
	    return copy;
    }

  
    /**
     * 删除多个节点
     * @param path String 节点路径
     * @throws Exception 失败
     */
    public void delNodeAll(String path) throws Exception {
    	if ("/".equals(path)) {
    		throw new Exception("can't remove root node!");
        }
    	// Every match of the last segment under the single resolved parent is removed.
    	List<?> mNodes = getNodeList(path);
        for(int i = 0; i < mNodes.size(); i++) {
		    Node fathernode = ((Node) mNodes.get(i)).getParentNode();
		    fathernode.removeChild((Node) mNodes.get(i));	
        }
    }
  
	/**
    * 添加节点
    * @param pPath String 节点路径
    * @param pValue String 节点值
	* @return Node
    * @throws Exception 失败
    */
	public Node addNode(String pPath, String pValue) throws Exception {
	  	if ("/".equals(pPath.trim())) {
	   		throw new Exception("can't remove root node!");
	    }
	  	// pPath must contain "/". The text before the last "/" is the parent path and the rest is
	  	// the new tag name, so "/cfg/a/new" adds <new> under "/cfg/a".
	  	int Sep = pPath.lastIndexOf("/");
	  	String mParentPath = pPath.substring(0, Sep);
	  	String mTag = pPath.substring(Sep + 1);
	  	Node parentNode = getNode(mParentPath);
		Element childNode = m_doc.createElement(mTag);
		Node mTextCode = m_doc.createTextNode(pValue);
		childNode.appendChild(mTextCode);
		parentNode.appendChild(childNode);
		
		return childNode;
  	}

  	/**
   	* 获取当前Document
   	* @return Document
   	*/
  	public Document getDocument() {
    	return m_doc;
  	}

  	/**
   	* 设置当前Document
   	* @param document Document
   	*/
  	public void setDocument(Document document) {
    	// Only the document reference changes. Root and current node are not re-read, so path
    	// lookups still use the previous tree.
    	m_doc = document;
  	}
  	
	/**
	 * 以GB2312编码保存到文件，加密状态下先加密再写入
	 * @param path String 文件路径
	 * @throws Exception 失败
	 */
	public void save(String path) throws Exception{
		FileOutputStream outfile = new FileOutputStream(path);
		try {
			byte[] content = convert2String().getBytes("GB2312");
			// Content is always written as GB2312. When encrypted is set, the bytes are encrypted
			// after encoding.
			if (encrypted) {
				ConfigToolkit ctk = ConfigToolkit.getInstance("");
				content = ctk.encryptByteArray(content);
			}
			outfile.write(content);
			outfile.flush();
		} finally {
			outfile.close();
		}
	}
}

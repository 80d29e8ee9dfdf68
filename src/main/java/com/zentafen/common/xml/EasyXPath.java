/*
 * Wraps a W3C DOM document and offers path-based reading, writing, adding and deleting of elements
 * and attributes, plus serialization to a string or a file. A document comes from a file or byte
 * array, from an existing Document, or from a node. When ConfigToolkit reports file or byte input
 * as encrypted, that input is passed through its decrypt call before parsing. A node is either
 * used in place or deep-copied by copyNode into a fresh document. Most lookups use
 * getNodeListByXPath, which evaluates standard XPath with m_rootElement as context. getNodeList
 * and getChild instead walk child lists with a simpler name[index] or name[@attr=value] syntax and
 * move m_curNode. Setters build missing levels through createBaseNode and addNode before writing,
 * and the encrypted flag read at load time decides whether save encrypts the output.
 */
package com.zentafen.common.xml;

import com.zentafen.common.config.ConfigToolkit;
import com.zentafen.common.util.MiscUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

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

public class EasyXPath {
	public boolean isEncrypted() {
		return encrypted;
	}
	/**
	 * Changing this flag after loading decides whether save passes the serialized bytes through
	 * encryptByteArray.
	 */
	public void setEncrypted(boolean encrypted) {
		this.encrypted = encrypted;
	}

	/**
	 * Every node the setters create comes from this document, and copyNode targets it so that
	 * appended copies belong to it.
	 */
	private Document m_doc = null;
	/**
	 * Root used by the "/" and "." shortcuts and by getNodeList: either the document's first
	 * element child or the node given to a node constructor.
	 */
	private Node m_rootNode;
	/**
	 * Context node for every XPath evaluation; in readonly node mode this is the owner document's
	 * root, not necessarily the node that was passed in.
	 */
	private Element m_rootElement =null;
	/**
	 * Starting point for relative getNodeList paths; getNodeList moves it to the parent of the
	 * last step it resolves.
	 */
	private Node m_curNode;
	private boolean encrypted=false;

	public EasyXPath(String file) throws Exception {
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		dfactory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		FileInputStream in = new FileInputStream(file);		
		ConfigToolkit ctk =ConfigToolkit.getInstance("");
		try {
		// The result is kept so that save later writes the file back in the same encrypted or
		// plain form.
		encrypted=ctk.isEncrypted(in);
		InputStream newStream =in;
		if(encrypted){
			newStream= ctk.dencryptInputStream(in);
		}
		InputSource is = new InputSource(newStream);		  
				 
		m_doc = dfactory.newDocumentBuilder().parse(is);
		} finally {
			// Closing happens in finally, so the file handle is released even when decryption or
			// parsing throws; init runs only after a successful parse.
			in.close();
		}
					 
		this.init(m_doc);
	}
	
	public EasyXPath(byte[] xmlstr) throws Exception {
		DocumentBuilderFactory dfactory = DocumentBuilderFactory.newInstance();
		dfactory.setNamespaceAware(true);
		// do not resolve external entities or DTDs
		dfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		
		ConfigToolkit ctk =ConfigToolkit.getInstance("");
		encrypted=ctk.isEncrypted(xmlstr);
	
		if(encrypted){
			// The local array is replaced, so the parser below only sees the content returned by
			// decryptByteArray.
			xmlstr= ctk.decryptByteArray(xmlstr);
		}
		ByteArrayInputStream is = new ByteArrayInputStream(xmlstr);
		m_doc = dfactory.newDocumentBuilder().parse(is);
		this.init(m_doc);
	}
	
	public EasyXPath(Node e) {		  
		// Not readonly, so the node is deep-copied and later edits never touch the caller's
		// document.
		this.init(e,false);
	}	  
	public EasyXPath(Node e,boolean readonly) {
		// With readonly true the node is wrapped in place, and every edit changes the document
		// that owns it.
		this.init(e,readonly);
	 }
	 public EasyXPath(Document doc) {		  
		this.init(doc);
	 }
	 
	 
	 // ---------------------------------
	 // Initialise from a node: readonly works on the node in place,
	 // otherwise the node is copied into a new document
	 // ---------------------------------
		private void init(Node e,boolean readonly) {
			if (readonly==true) {
				m_rootNode = e;
				m_curNode = e;
				m_doc = e.getOwnerDocument();
			}
			else {
				DocumentBuilderFactory dfactory = DocumentBuilderFactory
						.newInstance();
				dfactory.setNamespaceAware(true);
				try {
					DocumentBuilder db = dfactory.newDocumentBuilder();
					// The copy is made in a brand-new document and becomes its document element,
					// so m_rootElement below is the copy itself.
					m_doc = db.newDocument();
					Node newNode = this.copyNode(m_doc,e);
					m_rootNode = newNode;
					m_curNode = newNode;
					m_doc.appendChild(newNode);
				} catch (ParserConfigurationException e1) {
					e1.printStackTrace();
				}
			}
			// In readonly mode this is the owner document's root, which can be an ancestor of e,
			// so XPath runs over that whole document while "/" still returns e.
			m_rootElement =  m_doc.getDocumentElement();
		}
		
		private void init(Document doc) {
			m_doc = doc;				
				NodeList nl = m_doc.getChildNodes();
				// Nodes before the root, such as comments or processing instructions, are skipped;
				// with no element child m_rootNode stays null.
				for (int j = 0; j < nl.getLength(); j++) {
					if (nl.item(j).getNodeType() == Node.ELEMENT_NODE) {
						m_rootNode = nl.item(j);
						break;
					}
				}
				m_curNode = m_rootNode;
				m_rootElement =  m_doc.getDocumentElement();
		}
	 
	 // ---------------------------------
	 // Values of all nodes matching the XPath
	 // ---------------------------------		 
	 public String[] getNodeValues(String pPath)
	 {
		 NodeList nodeList =this.getNodeListByXPath(pPath);
		 ArrayList mReturn = new ArrayList();
		 for (int i=0;i<nodeList.getLength(); i++)
		 {
			// Each entry is read back through getValue with the same path and position i; an
			// element match with no children gives "".
			mReturn.add(this.getValue(pPath,i));
		 }		 
		 return (String[])mReturn.toArray(new String[0]);		 		 		 
	 }

	 // -------------------------------------
	 // Simple path lookup relative to the current node;
	 // supports name[index] and name[@attr=value] steps
	 // -------------------------------------	
	 public List<Node> getNodeList(String path) {
		 if(path.indexOf("./")==0){
			 // A leading "./" is made absolute from the root's name, e.g. root "config" turns
			 // "./db/url" into "/config/db/url".
			 path="/"+this.m_rootNode.getNodeName()+path.substring(1);
		 }
		 List<Node> list=new ArrayList<Node>();
		 String[] paths=MiscUtil.split(path,"/");
		 int i=0;		 
		 Node node;
		 // An empty first segment marks an absolute path, whose second segment must equal the
		 // root's name or null is returned; "/config" alone returns just the root.
		 if("".equals(paths[0])){
		 	if(!m_rootNode.getNodeName().equals(paths[1])) return null;
		 	else if(paths.length<=2) {
		 		list.add(m_rootNode);
		 		return list;
		 	}
		 	i=2;
		 	node=m_rootNode;
		 }
		 else{
		 	node=m_curNode;
		 }
		 // Every segment except the last is resolved with getChild, taking a single child per
		 // step; a failed step leaves node null and the method returns null.
		 for(;i<paths.length-1;i++){
			 node=getChild(node,paths[i]);
		 	 if(null==node) break;
		 }
		 if(null!=node){
		 	// The cursor moves to the parent of the last step, so a later relative call starts
		 	// from here.
		 	m_curNode=node;
		 	NodeList nl=node.getChildNodes();
		 	int index=0;		 	
		 	for(int j=0;j<nl.getLength();j++){
		 		String nodename=nl.item(j).getNodeName();
		 		String name=paths[i];
		 		if(name.indexOf("[")>0){
		 			String attrname="",attrvalue="";
		 			String realname=name.substring(0,name.indexOf("["));
		 			String condition=name.substring(name.indexOf("[")+1,name.indexOf("]"));
		 			if(condition.indexOf("@")>-1&&condition.indexOf("=")>0){
		 				attrname=condition.substring(condition.indexOf("@")+1,condition.indexOf("="));
		 				attrvalue=condition.substring(condition.indexOf("=")+1,condition.length());
		 				// Surrounding double quotes are removed only when the value both starts
		 				// and ends with one, e.g. @id="7" compares against 7.
		 				if(attrvalue.indexOf("\"")==0&&attrvalue.lastIndexOf("\"")==attrvalue.length()-1)
		 					attrvalue=attrvalue.substring(1,attrvalue.length()-1);
		 				if(nl.item(j).getAttributes()!=null&&nl.item(j).getAttributes().getNamedItem(attrname)!=null&&attrvalue.equals(nl.item(j).getAttributes().getNamedItem(attrname).getNodeValue())){
		 					list.add(nl.item(j));	 					
		 				}
		 			}
		 			else{
		 				try{
		 					// The zero-based index is parsed once, at the first child, then
		 					// counted down for each same-named child; "item[2]" adds the third
		 					// "item". An unparsable index stays 0 and picks the first.
		 					if(j==0) index=Integer.valueOf(name.substring(name.indexOf("[")+1,name.indexOf("]")));
		 				}
		 				catch(Exception e){}
		 				if(nodename.equals(realname)){
		 					if(index==0)
		 						list.add(nl.item(j));
		 					index--;
		 				}
		 			}
		 		}
		 		else if(nodename.equals(paths[i]))
		 					list.add(nl.item(j));
		 	}
		 	return list;
		 }
		 return null;
	 }

	 /**
	  * Returns one child of fathernode: the first with the bare name, the index-th with that name
	  * (zero-based, "item[1]" gives the second), or the first with that name whose attribute
	  * equals the value; null when none matches.
	  */
	 private Node getChild(Node fathernode,String name){
	 	int index=0;	 	
	 	String realname=name,attrname="",attrvalue="";
	 	if(name.indexOf("[")>0){
	 		realname=name.substring(0,name.indexOf("["));
	 		String condition=name.substring(name.indexOf("[")+1,name.indexOf("]"));
	 		if(condition.indexOf("@")>-1&&condition.indexOf("=")>0){
	 			attrname=condition.substring(condition.indexOf("@")+1,condition.indexOf("="));
	 			attrvalue=condition.substring(condition.indexOf("=")+1,condition.length());
	 			if(attrvalue.indexOf("\"")==0&&attrvalue.lastIndexOf("\"")==attrvalue.length()-1)
	 					attrvalue=attrvalue.substring(1,attrvalue.length()-1);
	 		}
	 		else{
	 			try{
	 				index=Integer.valueOf(name.substring(name.indexOf("[")+1,name.indexOf("]")));
	 			}
	 			catch(Exception e){}
	 		}		 		
	 	}
	 	NodeList nl=fathernode.getChildNodes();
	 	for(int j=0;j<nl.getLength();j++){
	 		String nodename=nl.item(j).getNodeName();
	 		if(nodename.equals(realname)){
	 			// Without a condition the first name match returns at once; otherwise the index
	 			// counts down on each name match until it reaches 0.
	 			if(index==0&&"".equals(attrname))
	 				return nl.item(j);
	 			else if(nl.item(j).getAttributes()!=null&&nl.item(j).getAttributes().getNamedItem(attrname)!=null&&attrvalue.equals(nl.item(j).getAttributes().getNamedItem(attrname).getNodeValue())){
	 				return nl.item(j);
	 			}
	 			index--;
	 		}
	 	}
	 	return null;
	 }
	 
	 // ----------------------------
	 // Node at the given path; null if not found
	 // ----------------------------	 	 
	 public Node getNode(String path) throws Exception{
	 		return this.getNode(path,0);
	 }
	 
	 public Node getNode(String path,int index) {
		 // "/" and "." bypass XPath; for other paths any failure, including a null list from an
		 // invalid expression, becomes null, and an index past the end also gives null.
		 if (("/".equals(path))||(".".equals(path))) {
				 return m_rootNode;
		 } else {
			 Node node=null;
			 try {
				 node = getNodeListByXPath(path).item(index);
				 return node;			
			 } catch (Throwable e) {
				 return null;
			 }						 
		 }
	 }

	 public void delNode(String path) throws Exception{		
	 	this.delNode(path,0);    
	 }
	 
	 /**
	  * Removes the index-th XPath match from its parent; a missing match or invalid expression is
	  * reported as a nonexistent node.
	  */
	 public  void delNode(String path,int index)throws Exception{		 
		 if (("/".equals(path))) {			 
			 throw new Exception ("can't remove root node!");
		 }
		 Node node=null;
		 try {
			 node = getNodeListByXPath(path).item(index);			 
			 Node fathernode=node.getParentNode();
			 fathernode.removeChild(node);
		 } catch (Throwable e) {
			 throw new Exception ("the specified Node dose not exists!");
		 }									
	 }
	 
	 public NodeList getNodeListByXPath(String path) {

		 NodeList result=null;
		 XPathFactory xpathFactory = XPathFactory.newInstance();
	     XPath xpath = xpathFactory.newXPath();
	     // A new XPath object is built on each call; "./" becomes absolute from the root element's
	     // name, and a trailing "/" is dropped, so "/config/db/" is evaluated as "/config/db".
	     if(path.indexOf("./")==0){	    	 
	    	 path="/"+this.m_rootElement.getNodeName()+path.substring(1);
	    	 
	     }
	     if (path.endsWith("/")) {
		    int end = path.length()-1;
		    path = path.substring(0,end);
	     }		        	        
	        try {
	        	// Relative expressions resolve from the root element and absolute ones from the
	        	// document; an invalid expression only prints a trace and returns null.
	        	result = (NodeList) xpath.evaluate(path, m_rootElement,
		          		   								XPathConstants.NODESET);	            
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		  return result;	          
	 }
	 
	 /**
	  * Unlike getNodeListByXPath, the path is evaluated as given with no "./" rewrite or slash
	  * trim, and the first match in document order or null is returned.
	  */
	 public Node getFirstNode(String path) {

		 Node result=null;
		 XPathFactory xpathFactory = XPathFactory.newInstance();
	     XPath xpath = xpathFactory.newXPath();
	     
	      try {
	        	result = (Node) xpath.evaluate(path, m_rootElement,
							          		XPathConstants.NODE);
	     			            
			} catch (XPathExpressionException e) {
				e.printStackTrace();
			}
		  return result;	          
	 }
	 
	 // -------------------------------------------	 
	 // Append a copy of the fragment below the node at the given path
	 // -------------------------------------------
	 public  void addNode(String path,Node childnode)throws Exception{		 		
		 this.addNode(path,0,childnode);
	 }
	 
	 				
	 /**
	  * "/" targets m_rootNode directly; otherwise the index-th XPath match receives a copy of
	  * childnode made in m_doc, so nodes from another document can be passed and the original
	  * stays untouched.
	  */
	 public  void addNode(String path,int index,Node childnode)throws Exception{		 		 
		 Node node=null;
		 if (("/".equals(path))) {
			 node = m_rootNode;
		 }
		 try {
		 if (node==null)
			 node= getNodeListByXPath(path).item(index);			 
		 Node temp = this.copyNode(m_doc,childnode);
		 node.appendChild(temp);		 
		 } catch (Throwable e) {
			 // A missing target shows up here as a failed appendChild on null, reported with the
			 // underlying message.
			 throw new Exception ("the specified Node dose not exists!:"+e.getMessage());
		 }
	  }
		

	 // -----------------------------------------------------	 
	 // Text value of the node (or attribute, for ".../@name") at the path
	 // -----------------------------------------------------	 
	 public  String getValue(String path) {
		  return this.getValue(path,0);		  		 
	 }
	 
	 public  String getValue(String path,int index) {
		  // A "/@" splits an attribute path, e.g. "/config/db/@type" reads attribute "type" of the
		  // index-th "/config/db".
		  String[] paths=MiscUtil.split(path,"/@");
		  if(paths.length<2){
			  Node node=this.getNode(path,index);
			  if(node==null)
				  return null;
			  try{
			  	// The first child's value is returned, so text must come first; a child element
			  	// yields null and a childless element yields "".
			  	return node.getFirstChild().getNodeValue();
			  } catch(Throwable e){
				  return "";
			  }
		  }
		  else
		  	return this.getAttributeValue(paths[0], index, paths[1]);
		  
	 }

	 // ------------------------------------------------	 
	 // Set the value at the path, creating nodes as needed
	 // ------------------------------------------------
	 public  void setValue(String path,boolean value) throws Exception{
		 this.setValue(path,0,String.valueOf(value));
	 }
	 
	 public  void setValue(String path,int value) throws Exception{
		 this.setValue(path,0,String.valueOf(value));
	 }
	 
	 /**
	  * Null or blank values are stored as a single space.
	  */
	 public  void setValue(String path,String value) throws Exception{
			 if ((value == null) || ((value.trim()).equals("")) ){
				value = " ";
			 }
	
		 this.setValue(path,0,value);
	 }

	 public  void setValue(String path,int index,int value) throws Exception{
		 // This overload goes through setValue2, which does not add sibling elements for a large
		 // index.
		 this.setValue2(path,index,String.valueOf(value));
	 }
	 
	 public  void setValue(String path, int index ,String value) throws Exception{

		 String[] paths=MiscUtil.split(path,"/@");
		 if(paths.length<2){
			 // Existence is checked at index 0: if there is no first match, the path's missing
			 // levels are created before counting matches.
			 Node node=this.getNode(path,0);
			 
			 if(node==null){
				 this.createBaseNode(path);
				 node=this.getNode(path,0);
			 }
			 NodeList nodeList =this.getNodeListByXPath(path);//get the count of path nodes
			 
			 // Adds siblings named after the last segment under the first match's parent until the
			 // index exists, e.g. 1 match and index 2 runs 2-1+1 = 2 times, giving 3 matches; an
			 // index within range runs zero times.
			 for(int i=0; i< index - nodeList.getLength() +1 ;i++){
				 String[] ps= MiscUtil.split(path,"/");
				 Element e=m_doc.createElement(ps[ps.length -1]);
				 node.getParentNode().appendChild(e);
			 }
							
			 node=this.getNode(path,index);
			 Element element=(Element)node;
			 NodeList ns=element.getChildNodes();
			 // An empty element gets a new text child; otherwise only the first text child is
			 // overwritten, and an element with children but no text child is left unchanged.
			 if (ns.getLength()==0){
				 Text text= m_doc.createTextNode(value);
				 element.appendChild(text);
			 }
			 else {
				 for(int i=0;i<ns.getLength();i++){
					 if(ns.item(i).getNodeType()==Node.TEXT_NODE){
						 Text text=(Text)ns.item(i);
						 text.setNodeValue(value);
						 break;
					 }
				 } 
			 }
		 }
		 else
			 this.setAttributeValue(paths[0],index,paths[1],value);
	 }
	 
	 public  void setValue2(String path,String value) throws Exception{
		 if ((value == null) || ((value.trim()).equals("")) ){
				value = " ";
		 }
		 this.setValue2(path,0,value);
	 }

	 public  void setValue2(String path,int index,String value) throws Exception{

		 String[] paths=MiscUtil.split(path,"/@");
		 if(paths.length<2){
			 // createBaseNode only adds missing levels, so the index-th match must already exist
			 // for the cast and child lookup below.
			 this.createBaseNode(path);
			 Node node=this.getNode(path,index);
			 Element element=(Element)node;
			 NodeList ns=element.getChildNodes();
			 if (ns.getLength()==0){
				 Text text= m_doc.createTextNode(value);
				 element.appendChild(text);
			 }
			 else {
				 for(int i=0;i<ns.getLength();i++){
					 if(ns.item(i).getNodeType()==Node.TEXT_NODE){
						 Text text=(Text)ns.item(i);
						 text.setNodeValue(value);
						 break;
					 }
				 } 
			 }
		 }
		 else
			 this.setAttributeValue(paths[0],index,paths[1],value);
	 }
	 
	 
	 // ------------------------------------------------	 
	 // Create any missing nodes along the path, level by level,
	 // each with an empty text child
	 // ------------------------------------------------
	 public void createBaseNode(String path) throws Exception {

			// The path is treated as absolute: segment 1 is the root's name and is never created,
			// and empty segments are skipped.
			String[] paths = MiscUtil.split(path, "/");
			int len = paths.length;
			String parentTag = "/" + paths[1];
			for (int n = 2; n < len; n++) {
				 String nodeTag = paths[n];
					if (nodeTag == null || nodeTag.length() == 0)
						continue;
					// Only the first match of each level is checked; for "/config/db/url" with no
					// db, db is added under /config and then url under /config/db.
					if (getNode(parentTag + "/" + nodeTag) == null) {
						 Element nodeElement = m_doc.createElement(nodeTag);
						 Node node = m_doc.createTextNode("");
						 nodeElement.appendChild(node);
						 // addNode appends a copy, which is the node that lands in the document,
						 // each with an empty text child.
						 this.addNode(parentTag, nodeElement);
					}
				 parentTag = parentTag + "/" + nodeTag;
			}
		}

	 // -------------------------------------------------	 
	 // Read an attribute value
	 // -------------------------------------------------
	 public  String getAttributeValue(String path,String attrName) throws Exception{
		  return this.getAttributeValue(path,0,attrName);
	 }
	 
	 /**
	  * Returns null when either the node or the attribute is missing.
	  */
	 public  String getAttributeValue(String path,int index,String attrName){
		  Node node=this.getNode(path,index);
	  	 if(node==null)
	  		 return null;
	  	 if(node.getAttributes().getNamedItem(attrName)!=null)
	  		 return node.getAttributes().getNamedItem(attrName).getNodeValue();
	  	 else{
	  		 return null;
	  	 }		  
	 }
	 // -------------------------------------------------	 
	 // Set an attribute value
	 // -------------------------------------------------	 	 

	 public  void setAttributeValue(Node node,String attrName,boolean value) throws Exception{
		  this.setAttributeValue(node,attrName,String.valueOf(value));
	 }
	 
	 public  void setAttributeValue(Node node,String attrName,int value) throws Exception{
		  this.setAttributeValue(node,attrName,String.valueOf(value));
	 }
	 
	 public  void setAttributeValue(Node node,String attrName,String value) throws Exception{
		 
		 // An existing attribute is overwritten in place; a new one is created from m_doc and
		 // added through the node's attribute map, so the node must belong to m_doc.
		 if(node.getAttributes().getNamedItem(attrName)!=null){
			 Element element=(Element)node;
		 	 element.setAttribute(attrName,value);
	  	 }
		 else{
			 NamedNodeMap map=node.getAttributes();
			 Attr attr=m_doc.createAttribute(attrName);
			 attr.setValue(value);
			 map.setNamedItemNS(attr);
		 }
		 
	 }
	 
	 public  void setAttributeValue(String path,String attrName,String value) throws Exception{
		 this.setAttributeValue(path,0,attrName,value);
	 }
	 
	 public  void setAttributeValueAll(String path,String attrName,String value) throws Exception{
		 NodeList nodeList = getNodeListByXPath(path);
		 if(nodeList != null){
			 // Every match receives the attribute and each must be an element for the cast; a null
			 // list from an invalid expression leaves the document unchanged.
			 for(int i=0;i<nodeList.getLength();i++){
				 Node node = nodeList.item(i);
				 Element element=(Element)node;
				 element.setAttribute(attrName,value);			 
			 }
		 }
			 
	 }

	 public  void setAttributeValue(String path,int index,String attrName,String value) throws Exception{
		 Node node=this.getNode(path,index);
		 // If the index-th match is missing, the path's levels are created and the lookup is
		 // repeated before setting the attribute.
		 if(node==null){
			 this.createBaseNode(path);
			 node = this.getNode(path,index);
		 }			 
		 this.setAttributeValue(node,attrName,value);			
	 }

	 // -------------------------------------
	 // Attributes of the node at the path
	 // -------------------------------------
	 public  List<Attr> getAttributes(String path) throws Exception{
		 return this.getAttributes(path,0);
	 }
	 
	 public  List<Attr> getAttributes(String path,int index) throws Exception{
		  Node node=this.getNode(path,index);
		  List list=new ArrayList();
		  NamedNodeMap nm=node.getAttributes();
		  for(int i=0;i<nm.getLength();i++){
			  // The attribute nodes themselves are returned, so changing one changes the document.
			  Attr a=(Attr)nm.item(i);
			  list.add(a);			  
		  }
		  return list;
	 }	 

	 public String convert2String() throws Exception{		 
		 // GB2312 is the charset name save also uses to encode the resulting string.
		 return convert2String("GB2312");
	 }
	 
	 public String convert2String(String encodingtype) throws Exception {		
		 DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			 dbf.setNamespaceAware(false);
			 dbf.setValidating(false);
			 dbf.setIgnoringElementContentWhitespace(false);
			 dbf.setCoalescing(false);
			 try {
				dbf.newDocumentBuilder();
		   	 } catch (ParserConfigurationException ex) {
		   	 	ex.printStackTrace();
		      	return "";
		     }
			
			// The Xerces serializer writes m_doc indented with CRLF line ends, using the same
			// charset for the declaration, the writer and the decoding below, so the text reads
			// back intact.
			OutputFormat format    = new OutputFormat( m_doc );   // Serialize DOM
			 format.setEncoding(encodingtype);
			//   This formatter with line breaks
			 format.setIndenting(true);
			 format.setLineSeparator("\r\n");
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Writer writer = new OutputStreamWriter(os,encodingtype);
			XMLSerializer serializer = new XMLSerializer(writer, format);
			serializer.serialize(m_doc);
			return new String(os.toByteArray(), encodingtype);
	 }
	 
	 
	/**
	 * Deep-copies the given node and all of its children, creating the copy
	 * with document d, which must be the owner document of the result.
	 */
	 public Node copyNode(Document d,Node n) {
		if (n == null)
			return null;

		Node copy = null;

		// Elements and attributes are rebuilt with the non-namespace DOM calls, so only their
		// qualified names and values carry over.
		switch (n.getNodeType()) {
		case Node.ELEMENT_NODE:
			copy = d.createElement(((Element)n).getTagName());
			
			NamedNodeMap m = n.getAttributes();
			for (int k = 0; k < m.getLength(); k++) {
				Attr a = (Attr) m.item(k);
				((Element)copy).setAttribute(a.getName(), a.getValue());
			}
			break;
		case Node.TEXT_NODE:
			copy = d.createTextNode(((CharacterData)n).getData());
			break;

		case Node.CDATA_SECTION_NODE:
			copy = d.createCDATASection(((CharacterData)n).getData());
			break;

		case Node.ENTITY_REFERENCE_NODE:
			copy = d.createEntityReference(n.getNodeName());
			break;

		// processing instructions carry a target and data
		case Node.PROCESSING_INSTRUCTION_NODE:
			String target = ((ProcessingInstruction)n).getTarget();
			String data = ((ProcessingInstruction)n).getData();
			copy = d.createProcessingInstruction(target, data);
			break;

		case Node.COMMENT_NODE:
			copy = d.createComment(((CharacterData)n).getData());
		}

		// Any node type not listed above, for example a document or document-type node, gives null
		// and is left out of its parent's copy.
		if (copy == null)
			return null;
		
		NodeList l = n.getChildNodes();
		// Children are copied recursively in order, and those that come back null are skipped.
		for (int x = 0; x < l.getLength(); x++) {
			Node child = copyNode(d, l.item(x));
			if (child != null)
				copy.appendChild(child);
		}
		return copy;
	}
	
	 public void delNodeAll(String path) throws Exception{	
		 if (("/".equals(path))) {			 
			 throw new Exception ("can't remove root node!");
		 }
		 NodeList nodeList = getNodeListByXPath(path);
			// Each match is detached from its own parent, so matches under different parents are
			// all removed.
			for (int i = 0; i <  nodeList.getLength(); i++) {
				Node curNode = nodeList.item(i);
				Node fathernode=curNode.getParentNode();
				 fathernode.removeChild(curNode);
			}
     }
	 
	 public Node addNode(String pPath, String pValue) throws Exception {
			  if (("/".equals(pPath.trim()))) {			 
					 throw new Exception ("can't remove root node!");
				}
				// The text after the last "/" is the new tag and the part before it is the parent,
				// e.g. "/config/db/url" appends "url" under the first "/config/db".
				int Sep = pPath.lastIndexOf("/");
				String mParentPath  = pPath.substring(0, Sep);
				String mTag = pPath.substring(Sep+1);
				Node parentNode = this.getNode(mParentPath);
				Element childNode = m_doc.createElement(mTag);
				Node mTextCode = m_doc.createTextNode(pValue);
				childNode.appendChild(mTextCode);			  			   
				parentNode.appendChild(childNode);
				return childNode;
			}
	 public Document getDocument(){
			return m_doc;
		}

		public void setDocument(Document document) {
			// Only m_doc is replaced; m_rootNode, m_rootElement and m_curNode keep their old
			// nodes, so lookups still run from them.
			this.m_doc = document;
		}
	 
	 public void  save(String path) throws Exception{
		 FileOutputStream outfile = new FileOutputStream(path);
		 try {
		 
		 // Serialized and encoded as GB2312, then encrypted when the flag is set; the file is
		 // overwritten and closed in finally even if a step fails.
		 byte[]   content = this.convert2String().getBytes("GB2312");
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

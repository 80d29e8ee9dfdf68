/*
 * Serializable set of device and connection settings passed to EngineFactory and on to an engine's
 * initEngine or reinitEngine. Most fields are plain get/set pairs. The library path and library
 * list have computed defaults, and the IV and SM3 UID are stored as copies.
 */
package koal.common.emengine;

import java.io.Serializable;

import koal.common.emengine.util.ArraysEx;

public class InitParams implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	/** 加载机类型。	 */
	private EngineType EMType = EngineType.FILE;
	
	/**加载机IP地址。	 */
	private String EMIp;
	
	/** 加载机端口。	 */
	private int EMPort;
	
	/** 用户名。	 */
	private String EMUser;
	
	/** 密码。 */
	private String EMPasswd;

	/** slot ID。 */
	private String EMSlot = "0";	

	/**加密卡配置文件。*/
	private String EMConfigFile = null;
	
	/**加密卡库文件路径。*/
	private String libraryPath = null;
	
	/**加密卡库文件列表。*/
	private String []libraryList = null;
	
	private byte[] extendParams;
	
	private String storePath = null;
	
	private byte[] cbcIV = null;
	private byte[] sm3_UID = null;
	
	/**
	 * Begin and end key index default to 0 and 9.
	 */
	private int beginKeyIndex = 0;
	
	private int endKeyIndex = 9;
	
	public String getEMIp() {
		return EMIp;
	}

	public void setEMIp (String ip) {
		this.EMIp = ip;
	}

	
	public String getEMPasswd() {
		return EMPasswd;
	}

	
	public void setEMPasswd (String passwd) {
		this.EMPasswd = passwd;
	}

	
	public int getEMPort() {
		return EMPort;
	}

	
	public void setEMPort (int port) {
		this.EMPort = port;
	}

	
	public String getEMSlot() {
		return this.EMSlot;
	}

	
	public void setEMSlot (String slot) {
		this.EMSlot = slot;
	}

	
	public EngineType getEMType() {
		return EMType;
	}
	
	/**
	 * For an unknown code, EngineType.valueOf throws EMException before the assignment, so the
	 * current type stays as it was.
	 */
	public void setEMType(int code) throws EMException {
		this.EMType = EngineType.valueOf(code);
	}
	
	public void setEMType(EngineType type) {
		this.EMType = type;
	}

	
	public String getEMUser() {
		return EMUser;
	}

	
	public void setEMUser (String user) {
		this.EMUser = user;
	}
	
	public String getEMConfigFile() {
		return this.EMConfigFile;
	}
	
	public void setEMConfigFile (String configFile) {
		this.EMConfigFile = configFile;
	}

	//设置加密库文件路径
	public void setLibraryPath(String libraryPath)
	{
		this.libraryPath = libraryPath;
	}
		
	/**
	 * If no path is set, derives a directory from where InitParams.class was loaded and stores it,
	 * so later calls reuse it. The class name becomes "/koal/common/emengine/InitParams.class".
	 * Inside a jar the resource path looks like "file:/x/lib/KoalEMEngine.jar!/...", and the text
	 * between "file:" and "KoalEMEngine" gives "/x/lib/". A path missing either marker, as for a
	 * plain class directory, falls back to the user.dir property.
	 */
	public String getLibraryPath()
	{
		if(this.libraryPath == null)
		{
			//默认取当前类的包所在路径
			String className = this.getClass().getName();
			if(!className.startsWith("/"))
			{
				className = "/"+className;
			}
			
			className = className.replace('.', '/');
			className += ".class";
			
			libraryPath = this.getClass().getResource(className).getPath();
			if(libraryPath != null)
			{
				int beginIndex = libraryPath.indexOf("file:");
				int endIndex = libraryPath.indexOf("KoalEMEngine");

				if(beginIndex != -1 && endIndex != -1)
				{
					libraryPath = libraryPath.substring(beginIndex+5, endIndex);
				}
				else
				{
					libraryPath = System.getProperty("user.dir");
				}
			}
			else
			{
				libraryPath = System.getProperty("user.dir");
			}
		}
		
		System.out.println("libraryPath="+libraryPath);
		
		return this.libraryPath;
	}
	
	public void setLibraryList(String[] libraryList)
	{
		this.libraryList = libraryList;
	}
	
	/**
	 * If no list is set, returns a new default array of two Solaris library names; a list that was
	 * set is returned as it is.
	 */
	public String[] getLibraryList()
	{
		if(this.libraryList == null)
		{
			return new String[]{"libjmj_solaris.so", "libSJY42Pkcs11_solaris.so"};
		}
		
		return this.libraryList;
	}

	public String getStorePath() {
		return storePath;
	}

	public void setStorePath(String storePath) {
		this.storePath = storePath;
	}

	
	public byte[] getExtendParams() {
		return extendParams;
	}

	
	public void setExtendParams(byte[] extendParams) {
		this.extendParams = extendParams;
	}

	
	/**
	 * Returns a copy, so callers cannot change the stored IV; null stays null.
	 */
	public byte[] getCbcIV() {
		return cbcIV==null? null:ArraysEx.copyOfRange(cbcIV, 0, cbcIV.length);
	}

	/**
	 * A null argument is ignored and keeps any earlier IV; any other array is copied before it is
	 * stored.
	 */
	public void setCbcIV(byte[] cbcIV) {
		if(cbcIV != null)
		{
			this.cbcIV = ArraysEx.copyOfRange(cbcIV, 0,cbcIV.length);
		}
	}

	
	public byte[] getSm3_UID() {
		return sm3_UID;
	}

	
	/**
	 * Follows the same null rule as setCbcIV and copies on set, while getSm3_UID returns the
	 * stored array itself.
	 */
	public void setSm3_UID(byte[] sm3_UID) {
		if(sm3_UID != null)
		{
			this.sm3_UID = ArraysEx.copyOfRange(sm3_UID, 0,sm3_UID.length);
		}
	}

	
	public int getBeginKeyIndex() {
		return beginKeyIndex;
	}

	
	public void setBeginKeyIndex(int beginKeyIndex) {
		this.beginKeyIndex = beginKeyIndex;
	}

	
	public int getEndKeyIndex() {
		return endKeyIndex;
	}

	
	public void setEndKeyIndex(int endKeyIndex) {
		this.endKeyIndex = endKeyIndex;
	}
}

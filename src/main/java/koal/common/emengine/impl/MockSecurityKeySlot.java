/*
 * Keeps up to MAX_HANDLE byte arrays in numbered slots and persists the whole slot map with Java
 * serialization to SecurityKey.Slot in the given directory, or in the current directory when the
 * path is null. The constructor loads the file, creating it with every slot empty if it is absent.
 * store takes the lowest empty slot and destory empties one, and each of them rewrites the entire
 * file. Callers receive and pass back the slot number in the byte form produced by
 * IntByteArrayTrans.
 */
package koal.common.emengine.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

import koal.common.emengine.util.IntByteArrayTrans;

/**
 * 安全密钥槽，以句柄方式保存用户私钥，内容持久化到文件
 *
 */
public class MockSecurityKeySlot {
	public static final int MAX_HANDLE = 50;
	public static final String SECURITY_KEY_SLOT_FILENAME = "SecurityKey.Slot";
	String path;
	File file;
	/**
	 * Maps slot number to content, with null marking a free slot; it is replaced wholesale by the
	 * deserialized map when the file exists.
	 */
	Map<Integer,byte[]> storeMap = new HashMap<Integer, byte[]>();
	public MockSecurityKeySlot(String path)
	{
		this.path=(path==null)?".":path;
		file =new File(this.path+File.separatorChar+SECURITY_KEY_SLOT_FILENAME);
		loadFromFile();
	}
	@SuppressWarnings("unchecked")
	private void loadFromFile()
	{
		if (!file.exists())
		{
			// Pre-creating keys 0 to 49 with null values makes a new file start with every slot
			// free.
			for(int i=0;i<MAX_HANDLE;i++){
				storeMap.put(i, null);
			}
			storeToFile();
		}else
			try {
				FileInputStream fs=new FileInputStream(file);
				try {
					ObjectInputStream is=new ObjectInputStream(fs);
					storeMap = (Map<Integer,byte[]>)is.readObject();
					is.close();
				} finally {
					fs.close();
				}
			} catch (Exception e) {
				// Any read or cast failure aborts construction with IllegalStateException.
				e.printStackTrace();
				throw new IllegalStateException(e);
			}		
	}
	private void storeToFile()
	{
		try {
			FileOutputStream fs=new FileOutputStream(file);
			try {
				ObjectOutputStream os=new ObjectOutputStream(fs);
				os.writeObject(storeMap);
				os.close();
			} finally {
				fs.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new IllegalStateException(e);
		}
	}
	public byte[] store(byte[] content) throws Exception
	{
		// First fit: with slots 0 and 1 filled and slot 2 freed, the next store fills slot 2 and
		// returns its handle.
		for(int i=0;i<MAX_HANDLE;i++){
			byte[] object = storeMap.get(i);
			if (object==null){
				storeMap.put(i, content);
				storeToFile();
				return IntByteArrayTrans.intToByteArray(i);
			}
		}				
		// Reached only when slots 0 to 49 all hold content.
		throw new Exception("SLot is Full,Can't store any more security Key");
	}
	
	
	public byte[] getContent(byte[] handle)
	{
		int index = IntByteArrayTrans.byteArrayToInt(handle);
		// Returns null for a free slot or for an index with no entry.
		return storeMap.get(index);
	}
		
	public void destory(byte[] handle)
	{
		int index = IntByteArrayTrans.byteArrayToInt(handle);
		// Writing null frees the slot for reuse by store; an index outside 0 to 49 still gets an
		// entry, but store never scans it.
		storeMap.put(index, null);
		storeToFile();
	}
}

/*
 * Manages one device connection through native calls. The singleton constructor loads the platform
 * library and opens the device, and openSession must then succeed before key queries, generation,
 * backup or restore, since each of these passes the session handle. Backup exports each RSA and
 * ECC key whose status is non-zero between backup-init and backup-final calls, then serializes
 * them to a file with a SHA-1 hash of the password. Restore reads that file, checks the password
 * hash, and imports each key back to its index between restore-init and restore-final. Any
 * non-zero native status is raised as SJK1014OperationErrorException.
 */
package koal.common.emengine.jni.sjk1014;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;

import koal.common.jni.utils.NativeUtils;
import koal.common.jni.utils.ReturnByteArray;
import koal.common.jni.utils.ReturnInt;

public class SJK1014Mgr extends Thread {
	/**
	 * Single shared instance, created lazily by getInstance.
	 */
	private static SJK1014Mgr mngr = null;
	private byte[] deviceHandle = null;
	private byte[] sessionHandle = null;
	
	private static final String Linux_x86 = "/koal/common/emengine/jni/sjk1014/libSJK1014JniNativeImpl.so";
	private static final String Windows_x64 = "/koal/common/emengine/jni/sjk1014/SJK1014JniNativeImpl.dll";
	
	/**
	 * Checks for null both outside and inside the class lock, so concurrent first callers create
	 * and register just one manager.
	 */
	public static SJK1014Mgr getInstance() throws Exception {
		if (mngr == null) {
			synchronized (SJK1014Mgr.class) {
				if (mngr == null) {
					mngr = new SJK1014Mgr();	
					// The manager object itself is registered with the runtime as a shutdown hook
					// thread.
					Runtime.getRuntime().addShutdownHook(mngr);
				}					
			}
		}
		return mngr;
	}
	/**
	 * A failed library load is only printed; the constructor still calls OpenDevice, and a
	 * non-zero result throws, so no instance is created.
	 */
	private SJK1014Mgr() throws Exception {
		try {  
			String os = System.getProperties().getProperty( "os.name" );
			// Any os.name containing "win" or "Win", such as "Windows 10", selects the DLL; every
			// other name selects the .so.
			if(os.contains("win")||os.contains("Win"))
				NativeUtils.loadLibraryFromJar(Windows_x64);
			else
				NativeUtils.loadLibraryFromJar(Linux_x86);
	    } catch (Exception e) {  
	        System.err.println(e);  
	    }  
		
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_OpenDevice(ret);
		System.err.println("Load Device:" +result);
		if(result == 0){
			this.deviceHandle = ret.valuesWithCopy();
		}
		else{
			throw new SJK1014OperationErrorException("can't open device");
		}		
	}
	/**
	 * Must come after construction and before every session-based method; until it succeeds,
	 * sessionHandle stays null and is passed to native code as null.
	 */
	public void openSession() throws Exception {
		ReturnByteArray ret = new ReturnByteArray(2048);
		int result = SJK1014JniNativeImpl._jni_OpenSession(this.deviceHandle, ret);
		if(result == 0){
			sessionHandle = ret.valuesWithCopy();
		}else{
			throw new SJK1014OperationErrorException("can't open session");
		}
	}
	/**
	 * The native status is ignored here and in closeDevice, so close failures are silent.
	 */
	public void closeSession(){
		SJK1014JniNativeImpl._jni_CloseSession(sessionHandle);
	}
	public void closeDevice(){
		SJK1014JniNativeImpl._jni_CloseDevice(deviceHandle);
	}
	/**
	 * Key type codes passed straight to the native key count and key status calls.
	 */
	final public static int keyType_Symm = 1;
	final public static int keyType_ECC = 3;
	final public static int keyType_RSA = 4;
	public int getMaxKeyNumber(int keyType) throws Exception {
		ReturnInt keyCount = new ReturnInt();
		int result = SJK1014JniNativeImpl._jni_SDFGetMaxKeyNumber(this.sessionHandle, keyType, keyCount);
		if (result != 0)	throw new SJK1014OperationErrorException("get max key number error");
		return keyCount.getValue();
	}
	// maps 1-based key index to its non-zero status flag
	public HashMap<Integer, Integer> getKeyStatus(int keyType) throws Exception {
		
		// Native code fills up to 2048 status entries; a reported count above 2048 makes st[i]
		// throw ArrayIndexOutOfBoundsException. Example: st starting {0, 5, 0, 2} with count 4
		// yields {2=5, 4=2}.
		ReturnIntArray status = new ReturnIntArray(2048);
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		ReturnInt keyCount = new ReturnInt();
		int result = SJK1014JniNativeImpl._jni_SDFGetKeyStatus(this.sessionHandle, keyType, status, keyCount);
		if (result != 0)	throw new SJK1014OperationErrorException("get key status error");
		int[] st = status.valuesWithCopy();
		for (int i = 0; i < keyCount.getValue(); i++) {
			if (st[i] != 0)	map.put(i + 1, st[i]);
		}
		return map;
	}
	/**
	 * SHA-1 digest of the password, stored by Backup and compared by Restore.
	 */
	public byte[] Hash(byte[] in) throws Exception{
		MessageDigest messageDigest; 
		messageDigest = MessageDigest.getInstance("SHA-1");
		messageDigest.update(in); 
		return messageDigest.digest();
	}
	public void Backup(String filename, byte[] passwd) throws Exception {
		int algID = 0x101;
		// Init, all exports, then the final call run in this order; Restore uses the same
		// algorithm ID.
		int result = SJK1014JniNativeImpl._jni_SWCSMBackupInit(sessionHandle, algID, passwd);
		if (result != 0) throw new SJK1014OperationErrorException("backup init error");

		// Only indices with non-zero status are exported, each keyed by its 1-based index.
		HashMap<Integer, Integer> mapRSA = getKeyStatus(SJK1014Mgr.keyType_RSA);
		HashMap<Integer, Integer> mapECC = getKeyStatus(SJK1014Mgr.keyType_ECC);
		
		HashMap<Integer, EncryptedKey> EncryptedRSAKeymap = new HashMap<Integer, EncryptedKey>();
		HashMap<Integer, EncryptedKey> EncryptedECCKeymap = new HashMap<Integer, EncryptedKey>();
		HashMap<String, Object> total = new HashMap<String, Object>();
		
		for (int i : mapRSA.keySet()) {
			ReturnInt keyLen = new ReturnInt();
			ReturnByteArray encryptedKey = new ReturnByteArray(2048);
			result = SJK1014JniNativeImpl._jni_SWCSMBackupExportRSAKey(sessionHandle, i, keyLen, encryptedKey);
			if (result != 0) throw new SJK1014OperationErrorException("backup export RSA key " + i + " error");
			EncryptedKey ek = new EncryptedKey(keyLen.getValue(), encryptedKey.valuesWithCopy());
			
			EncryptedRSAKeymap.put(i, ek);
		}
		total.put("RSA", EncryptedRSAKeymap);
		
		for (int i : mapECC.keySet()) {
			ReturnInt keyLen = new ReturnInt();
			ReturnByteArray encryptedKey = new ReturnByteArray(2048);
			result = SJK1014JniNativeImpl._jni_SWCSMBackupExportECCKey(sessionHandle, i, keyLen, encryptedKey);
			if (result != 0) throw new SJK1014OperationErrorException("backup export ECC key " + i + " error");
			EncryptedKey ek = new EncryptedKey(keyLen.getValue(), encryptedKey.valuesWithCopy());
			
			EncryptedECCKeymap.put(i, ek);
		}
		total.put("ECC", EncryptedECCKeymap);
		
		result = SJK1014JniNativeImpl._jni_SWCSMBackupFinal(sessionHandle);
		if (result != 0) throw new SJK1014OperationErrorException("backup final error");
		
		// Stored so that Restore can reject a wrong password before any device call.
		byte[] pwd = Hash(passwd);
		total.put("KeyWithHash", pwd);
		
		// The file is created only after every export and the final call have succeeded.
		ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(new File(filename)));
		oos.writeObject(total);
		oos.close();
	}
	
	public void Restore(String filePath, byte[] passwd) throws Exception {
		HashMap<String, Object> total = null;
		ObjectInputStream ois;
		
		ois = new ObjectInputStream(new FileInputStream(new File(filePath)));
		// 备份文件只含 Backup 写入的类型
		ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter("java.util.HashMap;java.util.Map$Entry;"
				+ "java.lang.Integer;java.lang.Number;java.lang.String;" + EncryptedKey.class.getName() + ";!*"));
		// The finally block closes the stream even when the filter rejects the data or readObject
		// fails.
		try {
			total = (HashMap<String, Object>) ois.readObject();
		} finally {
			ois.close();
		}
		HashMap<Integer, EncryptedKey> RSAKeyMap = (HashMap<Integer, EncryptedKey>) total.get("RSA");
		HashMap<Integer, EncryptedKey> ECCKeyMap = (HashMap<Integer, EncryptedKey>) total.get("ECC");
		byte[] pwd = (byte[]) total.get("KeyWithHash");
		
		// The password check happens before RestoreInit, so a mismatch throws without any native
		// restore call.
		byte[] pwdforcheck = Hash(passwd);
		if(!Arrays.equals(pwd, pwdforcheck)) throw new SJK1014OperationErrorException("wrong password");
		
		int algID = 0x101;
		int result = SJK1014JniNativeImpl._jni_SWCSMRestoreInit(sessionHandle, algID, passwd);
		if (result != 0)	throw new SJK1014OperationErrorException("restore init error");

		
		// Each key is imported at the index it was exported from, RSA first and then ECC, before
		// the final call.
		for(int i : RSAKeyMap.keySet()){
			EncryptedKey ek = RSAKeyMap.get(i);
			int keyLen = ek.keyLen;
			byte[] key = ek.key;
			
			result = SJK1014JniNativeImpl._jni_SWCSMRestoreImportRSAKey(sessionHandle, i, keyLen, key);
			if (result != 0)	throw new SJK1014OperationErrorException("restore import RSA key " + i + "error");
		}
		
		for(int i : ECCKeyMap.keySet()){
			EncryptedKey ek = ECCKeyMap.get(i);
			int keyLen = ek.keyLen;
			byte[] key = ek.key;
			
			result = SJK1014JniNativeImpl._jni_SWCSMRestoreImportECCKey(sessionHandle, i, keyLen, key);
			if (result != 0)	throw new SJK1014OperationErrorException("restore import ECC key " + i + " error");
		}
		
		result = SJK1014JniNativeImpl._jni_SWCSMRestoreFinal(sessionHandle);
		if (result != 0)	throw new SJK1014OperationErrorException("restore final error");
		
	}
	
	/**
	 * keyLen is passed through unchecked; the native status decides whether the size is accepted.
	 */
	public void genRSAKeyPair(int index, int keyLen) throws Exception {
		int result = SJK1014JniNativeImpl._jni_SWCSMGenerateRSAKeyPair(sessionHandle, index, keyLen);
		if(result != 0) throw new SJK1014OperationErrorException("generate RSA key pair " + index + " error");
	}
	
	public void genECCKeyPair(int index) throws Exception {
		int result = SJK1014JniNativeImpl._jni_SWCSMGenerateECCKeyPair(sessionHandle, index);
		if(result != 0) throw new SJK1014OperationErrorException("generate ECC key pair " + index + " error");
	}
	
}

/*
 * Adapts one hardware security module to the IEngineSocket contract. It reports fixed capabilities
 * (engine types, descriptions, key index ranges, supported key types and symmetric algorithms,
 * connection options) and, for each device operation, pairs a builder that returns request bytes
 * with a parser that decodes reply bytes. Each builder and parser forwards its arguments unchanged
 * to a method of one static Command, and the class declares only static fields. The bytes a
 * builder returns are the request, and the reply to it goes to the parser of the same operation,
 * which may throw HsmException.
 */
package koal.common.emengine.socket.impl;

import com.quatetix.crypto.hsm.cmd.Command;
import com.quatetix.crypto.hsm.cmd.ICommand;
import com.quatetix.grUtil.ByteUtil;
import com.quatetix.log.SWLogger;

import java.math.BigInteger;
import java.net.SocketException;
import java.util.List;

import koal.common.emengine.EngineType;
import koal.common.emengine.KeyType;
import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.socket.si.IEngineSocket;

//报文处理层实现。封装厂商api接口，生成对应的接口命令，并解析返回信息。
public class SWEngineSocket implements IEngineSocket {
	
	final static byte[] FILL = new byte[]{-1,-1,-1,-1};
	final static byte[] ZERO = new byte[4];
	/**
	 * Static, so every instance of this class uses the same Command; the forwarding methods add no
	 * locking of their own.
	 */
	static ICommand cmd = new Command();
	static SWLogger logger = SWLogger.getInstance();
	static int deviceHandleID = 1;
	
	//请参考 IEngineSocket.java 对各个接口进行独立注释
	@Override
	public EngineType getRsaEngineType() {
		return EngineType.SJJ1012RSA;
	}

	@Override
	public EngineType getEccEngineType() {
		return EngineType.SJJ1012ECC;
	}

	@Override
	public String getRsaEngineDesc() {
		return "三未信安SJJ1012加密机(RSA)国标接口";
	}

	@Override
	public String getEccEngineDesc() {
		return "三未信安SJJ1012加密机(ECC)国标接口";
	}
	
	@Override
	public int getRsaKeyIndexStart(){
		return 1;
	}
	
	@Override
	public int getRsaKeyIndexEnd(){
		return 10;
	}

	@Override
	public int getEccKeyIndexStart(){
		return 1;
	}
	
	@Override
	public int getEccKeyIndexEnd(){
		return 10;
	}
	
	@Override
	public KeyType[] enumAsymmetricKeyType() {
		// A new array is built on each call, so a caller may modify it without affecting later
		// calls; ECC_GB256 is the only ECC entry, the other three are RSA sizes.
		return new KeyType[]{KeyType.RSA_1024,KeyType.RSA_2048,KeyType.RSA_4096,KeyType.ECC_GB256};
	}

	@Override
	public SymmAlgo[] enumSymmAlgo() {
		// Also a fresh array per call; the SymmAlgo methods below forward whatever value they
		// receive without checking it against this list.
		return new SymmAlgo[]{SymmAlgo.SM1,SymmAlgo.AES,SymmAlgo.TRIPLEDES};
	}
	
	@Override
	public String getConnectPoolName() {
		// Derived from the RSA engine type even when the ECC side is in use, so both report one
		// pool name; changing getRsaEngineType's value renames the pool.
		return getRsaEngineType().toString();
	}
	
	@Override
	public boolean isEveryOpenDevice() {
		return true;
	}
	
	@Override
	public boolean validConnPattern(){
		return true; //true:验证通讯报文格式   false：不验证通讯
	};
	
	@Override
	public int getResponseLenBytesLength() {
		// Returns 4, the size in bytes of the Java int that getResponseLength yields.
		return 4;
	}
	
	@Override
	public int getResponseLength(byte[] response) throws SocketException {
		//响应包长度
		int len = ByteUtil.bytes2int(response);
		return len;
	}
	
	//打开设备
	@Override
	public byte[] getOpenDeviceRequestCmd() {
		// Takes no arguments; parseOpenDeviceResponse returns an int, and the close-device and
		// open-session builders each take an int deviceHandle.
		return cmd.getOpenDeviceRequestCmd();
	}

	@Override
	public int parseOpenDeviceResponse(byte[] bytesResponse)
			throws HsmException {
		return cmd.parseOpenDeviceResponse(bytesResponse);
	}
	
	//关闭设备
	@Override
	public byte[] getCloseDeviceRequestCmd(int deviceHandle) {
		return cmd.getCloseDeviceRequestCmd(deviceHandle);
	}

	@Override
	public void parseCloseDeviceResponse(byte[] bytesResponse)
			throws HsmException {
		cmd.parseCloseDeviceResponse(bytesResponse);
	}

	//获取会话
	@Override
	public byte[] getOpenSessionRequestCmd(int deviceHandle) {
		// parseOpenSessionResponse returns an int, the type the close-session builder takes as
		// sessionHandle alongside the same deviceHandle.
		return cmd.getOpenSessionRequestCmd(deviceHandle);
	}

	@Override
	public int parseOpenSessionResponse(byte[] bytesResponse)
			throws HsmException {
		return cmd.parseOpenSessionResponse(bytesResponse);
	}

	//释放会话
	@Override
	public byte[] getCloseSessionRequestCmd(int deviceHandle, int sessionHandle) {
		return cmd.getCloseSessionRequestCmd(deviceHandle,sessionHandle);
	}

	@Override
	public void parseCloseSessionResponse(byte[] bytesResponse)
			throws HsmException {
		cmd.parseCloseSessionResponse(bytesResponse);
	}

	//获取设备信息
	@Override
	public byte[] getDeviceInfoRequestCmd() {
		return cmd.getDeviceInfoRequestCmd();
	}

	@Override
	public String parseDeviceInfoResponsToJson(byte[] bytesResponse) throws HsmException {
		// The reply is turned into a JSON string by Command, not by this class.
		return cmd.parseDeviceInfoResponsToJson(bytesResponse);
	}
	
	//生成随机数
	@Override
	public byte[] getGenerateRandomRequestCmd(int length) {
		// length is forwarded as is; no bound is applied here.
		return cmd.getGenerateRandomRequestCmd(length);
	}

	@Override
	public byte[] parseGenerateRandomResponse(byte[] bytesResponse)
			throws HsmException {
		return cmd.parseGenerateRandomResponse(bytesResponse);
	}

	//获取/释放私钥访问权限
	@Override
	public byte[] getGetPrivateKeyAccessRightRequestCmd(int keyIndex,byte[] pwd,boolean isRsa) {
		// pwd and isRsa are forwarded unchanged; the release builder below takes the same isRsa
		// flag but no password.
		return cmd.getGetPrivateKeyAccessRightRequestCmd(keyIndex, pwd, isRsa);
	}

	@Override
	public void parseGetPrivateKeyAccessRightReponse(byte[] bytesResponse)
			throws HsmException {
		cmd.parseGetPrivateKeyAccessRightReponse(bytesResponse);
	}

	@Override
	public byte[] getReleasePrivateKeyAccessRightRequestCmd(int keyIndex,boolean isRsa) {
		return cmd.getReleasePrivateKeyAccessRightRequestCmd(keyIndex, isRsa);
	}

	@Override
	public void parseReleasePrivateKeyAccessRightReponse(byte[] bytesResponse)
			throws HsmException {
		cmd.parseReleasePrivateKeyAccessRightReponse(bytesResponse);
	}

	//导出签名公钥
	@Override
	public byte[] getExportSignPublicKeyRSARequestCmd(int keyIndex) {
		// The RSA export parser returns BigInteger[], while the ECC export parser returns
		// List<byte[]>, so callers handle the two key shapes differently.
		return cmd.getExportSignPublicKeyRSARequestCmd(keyIndex);
			
	}

	@Override
	public BigInteger[] parseExportSignPublicKeyRSAReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseExportSignPublicKeyRSAReponse(bytesResponse);
	}

	@Override
	public byte[] getExportSignPublicKeyECCRequestCmd(int keyIndex) {
		return cmd.getExportSignPublicKeyECCRequestCmd(keyIndex);
	}

	@Override
	public List<byte[]> parseExportSignPublicKeyECCReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseExportSignPublicKeyECCReponse(bytesResponse);
	}

	//生成密钥对
	@Override
	public byte[] getGenerateKeyPairRSARequestCmd(int bitLength) {
		// bitLength goes through unchanged; nothing here ties it to the sizes listed by
		// enumAsymmetricKeyType.
		return cmd.getGenerateKeyPairRSARequestCmd(bitLength);
	}

	@Override
	public BigInteger[] parseGenerateKeyPairRSAReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseGenerateKeyPairRSAReponse(bytesResponse);
	}

	@Override
	public byte[] getGenerateKeyPairECCRequestCmd(int bitLength) {
		return cmd.getGenerateKeyPairECCRequestCmd(bitLength);
	}

	@Override
	public List<byte[]> parseGenerateKeyPairECCReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseGenerateKeyPairECCReponse(bytesResponse);
	}

	//外部ecc运算
	@Override
	public byte[] getExternalEncryptECCRequestCmd(byte[] X, byte[] Y,byte[] dataToBeEncrypted) {
		// These external operations take X, Y or D from the caller instead of a keyIndex.
		return cmd.getExternalEncryptECCRequestCmd(X, Y, dataToBeEncrypted);
	}

	@Override
	public byte[] parseExternalEncryptECCReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseExternalEncryptECCReponse(bytesResponse);
	}

	@Override
	public byte[] getExternalDecryptECCRequestCmd(byte[] D,byte[] dataEncrypted) {
		return cmd.getExternalDecryptECCRequestCmd(D, dataEncrypted);
	}

	@Override
	public byte[] parseExternalDecryptECCReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseExternalDecryptECCReponse(bytesResponse);
	}

	//内部rsa运算
	@Override
	public byte[] getInternalPublicKeyOperationRSARequestCmd(int keyIndex, byte[] bytesData) {
		return cmd.getInternalPublicKeyOperationRSARequestCmd(keyIndex, bytesData);
	}

	@Override
	public byte[] parseInternalPublicKeyOperationRSAReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseInternalPrivateKeyOperationRSAReponse(bytesResponse);
	}

	@Override
	public byte[] getInternalPrivateKeyOperationRSARequestCmd(int keyIndex, byte[] bytesData) {
		return cmd.getInternalPrivateKeyOperationRSARequestCmd(keyIndex, bytesData);
	}

	@Override
	public byte[] parseInternalPrivateKeyOperationRSAReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseInternalPrivateKeyOperationRSAReponse(bytesResponse);
	}

	//内部ecc运算
	@Override
	public byte[] getInternalSignECCRequestCmd(int keyIndex, byte[] bytesHashWithId) {
		// bytesHashWithId is passed on as given; no hashing or ID handling happens in this class.
		return cmd.getInternalSignECCRequestCmd(keyIndex, bytesHashWithId);
	}

	@Override
	public byte[] parseInternalSignECCReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseInternalSignECCReponse(bytesResponse);
	}

	@Override
	public byte[] getExternalSignECCRequestCmd(byte[] D, byte[] bytesHashWithId) {
		return cmd.getExternalSignECCRequestCmd(D, bytesHashWithId);
	}

	@Override
	public byte[] parseExternalSignECCReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseExternalSignECCReponse(bytesResponse);
	}

	@Override
	public byte[] getExternalVerifyECCRequestCmd(byte[] X,byte[] Y, byte[] bytesHashWithId,byte[] bytesSig) {
		// The parser reduces the reply to a boolean, while the other ECC parsers return byte
		// arrays.
		return cmd.getExternalVerifyECCRequestCmd(X, Y, bytesHashWithId, bytesSig);
	}

	@Override
	public boolean parseExternalVerifyECCReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseExternalVerifyECCReponse(bytesResponse);
	}

	//导入密钥
	@Override
	public byte[] getImportKeyRequestCmd(byte[] byteKey) {
		// parseImportKeyReponse returns a byte array, and the destroy, encrypt and decrypt
		// builders take a byte[] handle.
		return cmd.getImportKeyRequestCmd(byteKey);
	}

	@Override
	public byte[] parseImportKeyReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseImportKeyReponse(bytesResponse);
	}

	//销毁对称算法密钥
	@Override
	public byte[] getDestoryKeyRequestCmd(byte[] handle) {
		// Takes the same byte[] handle the encrypt and decrypt builders use.
		return cmd.getDestoryKeyRequestCmd(handle);
	}

	@Override
	public void parseDestoryKeyReponse(byte[] bytesResponse)
			throws HsmException {
		cmd.parseDestoryKeyReponse(bytesResponse);
	}

	//对称算法
	@Override
	public byte[] getEncryptRequestCmd(SymmAlgo algo, byte[] handle, byte[] tobeEncryted, byte[] IV) {
		// Arguments reach Command in the order algo, handle, data, IV, unchanged.
		return cmd.getEncryptRequestCmd(algo, handle, tobeEncryted, IV);
	}

	@Override
	public byte[] parseEncryptReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseEncryptReponse(bytesResponse);
	}

	@Override
	public byte[] getDecryptRequestCmd(SymmAlgo algo, byte[] handle, byte[] dataEncryted, byte[] IV) {
		return cmd.getDecryptRequestCmd(algo, handle, dataEncryted, IV);
	}

	@Override
	public byte[] parseDecryptReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseDecryptReponse(bytesResponse);
	}

	//检验响应码
	@Override
	public boolean checkReturnData(byte[] bytesReceive) throws HsmException {
		// Returns a boolean and may also throw HsmException, so callers must handle both outcomes.
		return cmd.checkReturnData(bytesReceive);
	}

	//使用对称算法密钥加密生成导出密钥
	@Override
	public byte[] getGenKeyWithKEKRequestCmd(SymmAlgo algo, int bytesLength, int indexKEK) {
		// The parser returns a List of byte arrays; the matching import builder takes one
		// protected key array with the same algo and indexKEK.
		return cmd.getGenKeyWithKEKRequestCmd(algo, bytesLength, indexKEK);
	}

	@Override
	public List<byte[]> parseGenKeyWithKEKReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseGenKeyWithKEKReponse(bytesResponse);
	}

	//使用对称算法密钥加密的导入密钥
	@Override
	public byte[] getImportWithKEKRequestCmd(SymmAlgo algo, int indexKEK, byte[] proctectedKey) {
		return cmd.getImportWithKEKRequestCmd(algo,indexKEK,proctectedKey);
	}

	@Override
	public byte[] parseImportKeyWithKEKReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseImportKeyWithKEKReponse(bytesResponse);
	}

	//使用公钥加密生成导出会话密钥rsa
	@Override
	public byte[] getGenKeyWithIPKRSARequestCmd(int bytesLength, int indexRsaPubkey) {
		// Generation with a stored RSA public key returns a List from its parser, while the import
		// below takes a single protected key and a private key index.
		return cmd.getGenKeyWithIPKRSARequestCmd(bytesLength, indexRsaPubkey);
	}

	@Override
	public List<byte[]> parseGenKeyWithIPKRSAReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseGenKeyWithIPKRSAReponse(bytesResponse);
	}

	//使用私钥加密的导入会话密钥rsa
	@Override
	public byte[] getImportWithISKRSARequestCmd(int indexRsaPrvkey, byte[] proctectedKey) {
		return cmd.getImportWithISKRSARequestCmd(indexRsaPrvkey, proctectedKey);
	}

	@Override
	public byte[] parseImportKeyWithISKRSAReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseImportKeyWithISKRSAReponse(bytesResponse);
	}

	//使用公钥加密的导出会话密钥ecc
	@Override
	public byte[] getGenKeyWithIPKECCRequestCmd(int bytesLength, int indexEccPubkey) {
		// The ECC import below takes bytesLength in addition to the index and protected key,
		// unlike the RSA import.
		return cmd.getGenKeyWithIPKECCRequestCmd(bytesLength, indexEccPubkey);
	}

	@Override
	public List<byte[]> parseGenKeyWithIPKECCReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseGenKeyWithIPKECCReponse(bytesResponse);
	}

	//使用私钥加密的导入会话密钥ecc
	@Override
	public byte[] getImportWithISKECCRequestCmd(int indexEccPrvkey, byte[] proctectedKey,int bytesLength) {
		return cmd.getImportWithISKECCRequestCmd(indexEccPrvkey, proctectedKey, bytesLength);
	}

	@Override
	public byte[] parseImportKeyWithISKECCReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseImportKeyWithISKECCReponse(bytesResponse);
	}

	//使用rsa公钥加密，生成导出会话密钥(外部公钥)
	@Override
	public byte[] getGenKeyWithEPKRSARequestCmd(int bytesLength,BigInteger m,BigInteger e) {
		// The external RSA key is given as two BigIntegers, m and e, forwarded unchanged.
		return cmd.getGenKeyWithEPKRSARequestCmd(bytesLength,m,e);
	}

	@Override
	public List<byte[]> parseGenKeyWithEPKRSAReponse(byte[] bytesResponse) throws HsmException {
		return cmd.parseGenKeyWithEPKRSAReponse(bytesResponse);
	}

	@Override
	public byte[] getGenKeyWithEPKECCRequestCmd(int bytesLength,byte[] X,byte[] Y) {
		// The external ECC variant takes X and Y as byte arrays instead of BigIntegers.
		return cmd.getGenKeyWithEPKECCRequestCmd(bytesLength,X,Y);
	}

	@Override
	public List<byte[]> parseGenKeyWithEPKECCReponse(byte[] bytesResponse) throws HsmException{
		return cmd.parseGenKeyWithEPKECCReponse(bytesResponse);
	}
}

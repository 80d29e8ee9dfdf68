/*
 * Static helpers that unpack key material returned by the device. They cut length-prefixed fields
 * out of a response, decode RSA keys into their number parts, and split a 64-byte SM2 public key
 * into X and Y. They also supply a default IV when none is given.
 */
package koal.common.emengine.socket.helper.sjy42cv2;

import kl.security.asn1.DecodeException;
import kl.security.pki.x509.RSAPrivateKey;
import kl.security.pki.x509.RSAPublicKey;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import koal.common.emengine.SymmAlgo;
import koal.common.emengine.gb.HsmException;
import koal.common.emengine.util.IntByteArrayTrans;

public class ContentUtils {
	/**
	 * Reads a 4-byte length at postion, then copies that many bytes that follow it. For example,
	 * with postion 10 and length 5, bytes 14 to 18 are returned. A negative length fails at array
	 * creation, and a length running past the end of orgin fails in System.arraycopy.
	 */
	public static byte[] getKeyContent(byte[] orgin, int postion){
		int contentLen = IntByteArrayTrans.byteArrayToInt(orgin, postion);
		byte[] content = new byte[contentLen];
		System.arraycopy(orgin, postion+4, content, 0, contentLen);
		return content;
	}
	
	
	/**
	 * Decodes the encoded RSA public key with the kl library and returns it as [modulus,
	 * publicExponent]. Any DecodeException is rethrown wrapped in HsmException.
	 */
	public static BigInteger[] parseRsaPublicKey(byte[] octets) throws HsmException{
		RSAPublicKey publicKey = new RSAPublicKey("");
		try {
			publicKey.decode(octets);
			BigInteger m = (BigInteger)publicKey.getModulus().getValue();
			BigInteger e= (BigInteger)publicKey.getPublicExponent().getValue();
			return new BigInteger[]{m,e};
		} catch (DecodeException e1) {
			throw new HsmException(e1);
		}
	}
	/**
	 * Returns eight values in a fixed order: modulus, publicExponent, privateExponent, prime1,
	 * prime2, exponent1, exponent2, coefficient. Callers index into the array by that order.
	 */
	public static BigInteger[] parseRsaPrivateKey(byte[] octets) throws HsmException{
		RSAPrivateKey publicKey = new RSAPrivateKey("");
		try {
			publicKey.decode(octets);
			BigInteger modulus = (BigInteger)publicKey.getModulus().getValue();
			BigInteger publicExponent = (BigInteger)publicKey.getPublicExponent().getValue();
			BigInteger privateExponent = (BigInteger)publicKey.getPrivateExponent().getValue();
			BigInteger prime1 = (BigInteger)publicKey.getPrime1().getValue();
			BigInteger prime2 = (BigInteger)publicKey.getPrime2().getValue();
			BigInteger exponent1 = (BigInteger)publicKey.getExponent1().getValue();
			BigInteger exponent2 = (BigInteger)publicKey.getExponent2().getValue();
			BigInteger coefficient = (BigInteger)publicKey.getCoefficient().getValue();
			return new BigInteger[]{modulus,publicExponent,privateExponent,prime1,prime2,exponent1,exponent2,coefficient};
		} catch (DecodeException e1) {
			throw new HsmException(e1);
		}
	}
	
	/**
	 * Concatenates with a1's elements first, so joining a 2-element public key and an 8-element
	 * private key gives 10 elements, where index 2 is the first element of a2.
	 */
	public static BigInteger[] join(BigInteger[] a1,BigInteger[] a2){
		BigInteger[] result = new BigInteger[a1.length+a2.length];
		System.arraycopy(a1, 0, result, 0, a1.length);
		System.arraycopy(a2, 0, result, a1.length, a2.length);
		return result;
	}
	
	public static List<byte[]> parseEccPublicKey(byte[] octets) throws HsmException{
		// Exactly 64 bytes are accepted, and any other length is rejected, so each coordinate
		// below is 32 bytes.
		if(octets.length!=64) throw new HsmException("不能识别的SM2密钥");
		int length = octets.length/2;
		byte[] X = new byte[length];
		byte[] Y = new byte[length];
		System.arraycopy(octets, 0, X, 0, length);
		System.arraycopy(octets, length, Y, 0, length);
		List<byte[]> list = new ArrayList<byte[]>();
		list.add(X);
		list.add(Y);
		return list;
	}
	
	/**
	 * A non-empty IV is returned as the same array. A null or empty IV is replaced by a fixed
	 * pattern, 8 bytes for DES and 16 bytes for any other algorithm.
	 */
	public static byte[] getIV(SymmAlgo algo,byte[] IV){
		byte[] tmpIV = IV;
		if(tmpIV==null||tmpIV.length==0){
			switch (algo) {
			case DES:
				tmpIV = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
				break;
			default:
				tmpIV = new byte[]{0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08};
				break;
			}
		}
		return tmpIV;
	}
}

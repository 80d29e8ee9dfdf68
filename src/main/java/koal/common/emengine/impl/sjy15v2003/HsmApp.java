package koal.common.emengine.impl.sjy15v2003;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.Arrays;

/**
 * Command layer of the cryptographic machine over one HsmSession. Each command sends one request
 * and returns 0 or an error code, as HsmSession does; the reply data is copied into the caller's
 * buffer.
 * <p>
 * Both directions are framed as HsmSession.RecvData reads them: a 2-byte big-endian length, then
 * the message. A request is a 1-byte command code and its parameters in the order of the method's
 * arguments: every number as 2 bytes big-endian, every byte string as a 2-byte length and its
 * bytes (length 0 for a null key). A reply is a 1-byte status, 0 for success, then the data the
 * callers read: a 2-byte length and the value, two lengths and two values for a key pair, or the
 * bare bytes for GetRandom and HashInitialize.
 */
public class HsmApp
{
	public static final int CMD_GET_RANDOM = 0x01;
	public static final int CMD_GEN_WK_BY_MK = 0x02;
	public static final int CMD_ENCRYPT_BY_WK = 0x03;
	public static final int CMD_DECRYPT_BY_WK = 0x04;
	public static final int CMD_GEN_WK_BY_MK_AND_PK = 0x05;
	public static final int CMD_ENCRYPT_BY_WK_EXTEND = 0x06;
	public static final int CMD_DECRYPT_BY_WK_EXTEND = 0x07;
	public static final int CMD_TRANSFORM_WK_PROTECT_MODE = 0x08;
	public static final int CMD_GEN_RSAREF_KEYPAIR = 0x10;
	public static final int CMD_GEN_RSA_DER_KEYPAIR = 0x11;
	public static final int CMD_EXPORT_CERTIFICATE = 0x12;
	public static final int CMD_EXPORT_RSAREF_PUBKEY = 0x13;
	public static final int CMD_EXPORT_RSA_DER_PUBKEY = 0x14;
	public static final int CMD_PUBLIC_KEY_OPERATION = 0x15;
	public static final int CMD_PRIVATE_KEY_OPERATION = 0x16;
	public static final int CMD_SIGNATURE = 0x17;
	public static final int CMD_VERIFY_SIGNATURE = 0x18;
	public static final int CMD_HASH_INIT = 0x20;
	public static final int CMD_HASH_UPDATE = 0x21;
	public static final int CMD_HASH_FINAL = 0x22;

	/**
	 * The largest message a 2-byte length can announce.
	 */
	public static final int MAX_MESSAGE_LEN = 0xFFFF;

	public int GetRandom(HsmSession hSession, byte[] byteRnd, int nLength)
	{
		byte[] byteReq = Request(CMD_GET_RANDOM, new int[]{nLength});
		return Execute(hSession, byteReq, byteRnd, nLength);
	}

	public int GenWKeybyMk(HsmSession hSession, int nAlg, byte[] byteMK)
	{
		byte[] byteReq = Request(CMD_GEN_WK_BY_MK, new int[]{nAlg});
		return Execute(hSession, byteReq, byteMK, byteMK.length);
	}

	public int EncrytoDatabyWK(HsmSession hSession, int nAlg, int nKeyLen, int nDataLen,
			byte[] byteWK, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_ENCRYPT_BY_WK, new int[]{nAlg},
				byteWK, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int DecrytoDatabyWK(HsmSession hSession, int nAlg, int nKeyLen, int nDataLen,
			byte[] byteWK, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_DECRYPT_BY_WK, new int[]{nAlg},
				byteWK, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	/**
	 * The new work key comes back twice: protected by the public key (the one stored under
	 * nPkIndex, or bytePk) and by the main key.
	 */
	public int GenWKbyMkAndPk(HsmSession hSession, int nAlg, int nPkIndex, int nPkLen,
			byte[] bytePk, byte[] byteResp)
	{
		byte[] byteReq = Request(CMD_GEN_WK_BY_MK_AND_PK, new int[]{nAlg, nPkIndex},
				bytePk, nPkLen);
		return Execute(hSession, byteReq, byteResp, byteResp.length);
	}

	/**
	 * byteKey is a work key protected by a public key, as GenWKbyMkAndPk returns it.
	 */
	public int EncryptoDatabyWKExtend(HsmSession hSession, int nPkIndex, int nKeyLen, int nDataLen,
			byte[] bytePk, byte[] byteKey, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_ENCRYPT_BY_WK_EXTEND, new int[]{nPkIndex},
				bytePk, Length(bytePk), byteKey, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int DecryptoDatabyWKExtend(HsmSession hSession, int nPkIndex, int nKeyLen, int nDataLen,
			byte[] bytePk, byte[] byteKey, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_DECRYPT_BY_WK_EXTEND, new int[]{nPkIndex},
				bytePk, Length(bytePk), byteKey, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	/**
	 * Turns a work key protected by a public key into one protected by the main key.
	 */
	public int TransformWkProtectMode(HsmSession hSession, int nAlg, int nPkIndex, int nPkLen,
			byte[] bytePk, int nKeyLen, byte[] byteKey, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_TRANSFORM_WK_PROTECT_MODE, new int[]{nAlg, nPkIndex},
				bytePk, nPkLen, byteKey, nKeyLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int GenerateRSArefKeyPair(HsmSession hSession, int nBits, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_GEN_RSAREF_KEYPAIR, new int[]{nBits});
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int GenerateRSADerEncode(HsmSession hSession, int nBits, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_GEN_RSA_DER_KEYPAIR, new int[]{nBits});
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int ExportCertificate(HsmSession hSession, int nIndex, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_EXPORT_CERTIFICATE, new int[]{nIndex});
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int ExportRootRSArefPubKey(HsmSession hSession, int nIndex, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_EXPORT_RSAREF_PUBKEY, new int[]{nIndex});
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int ExportRootRSADerEncodePubKey(HsmSession hSession, int nIndex, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_EXPORT_RSA_DER_PUBKEY, new int[]{nIndex});
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	/**
	 * Raw RSA with the public key stored under nIndex, or with byteKey when one is given.
	 */
	public int PublicKeyOperation(HsmSession hSession, int nIndex, int nKeyLen, int nDataLen,
			byte[] byteKey, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_PUBLIC_KEY_OPERATION, new int[]{nIndex},
				byteKey, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	/**
	 * Raw RSA with the private key stored under nIndex, or with byteKey when one is given.
	 */
	public int PrivateKeyOperation(HsmSession hSession, int nIndex, int nKeyLen, int nDataLen,
			byte[] byteKey, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_PRIVATE_KEY_OPERATION, new int[]{nIndex},
				byteKey, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	public int Signature(HsmSession hSession, int nAlg, int nIndex, int nKeyLen, int nDataLen,
			byte[] byteKey, byte[] byteData, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_SIGNATURE, new int[]{nAlg, nIndex},
				byteKey, nKeyLen, byteData, nDataLen);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	/**
	 * 0 means the signature is valid; the reply carries no data.
	 */
	public int VerifySignature(HsmSession hSession, int nAlg, int nIndex, int nKeyLen, int nSigLen,
			int nDataLen, byte[] byteKey, byte[] byteSig, byte[] byteData)
	{
		byte[] byteReq = Request(CMD_VERIFY_SIGNATURE, new int[]{nAlg, nIndex},
				byteKey, nKeyLen, byteSig, nSigLen, byteData, nDataLen);
		return Execute(hSession, byteReq, null, 0);
	}

	/**
	 * byteID receives the 2-byte id of the hash context that HashUpdate and HashFinal name.
	 */
	public int HashInitialize(HsmSession hSession, int nAlg, byte[] byteID)
	{
		byte[] byteReq = Request(CMD_HASH_INIT, new int[]{nAlg});
		return Execute(hSession, byteReq, byteID, byteID.length);
	}

	public int HashUpdate(HsmSession hSession, int nDataLen, byte[] byteID, byte[] byteData)
	{
		byte[] byteReq = Request(CMD_HASH_UPDATE, new int[0],
				byteID, byteID.length, byteData, nDataLen);
		return Execute(hSession, byteReq, null, 0);
	}

	public int HashFinal(HsmSession hSession, byte[] byteID, byte[] byteOut)
	{
		byte[] byteReq = Request(CMD_HASH_FINAL, new int[0], byteID, byteID.length);
		return Execute(hSession, byteReq, byteOut, byteOut.length);
	}

	/**
	 * Lays an RSAref key pair out again to fill the output buffers, whose lengths set the field
	 * widths that RSARefPublicKey and RSArefPrivateKey read: the 4-byte bit length, then each
	 * number right-aligned in its field. Returns 0, or 1 if a key cannot be read or its numbers do
	 * not fit the output.
	 */
	public int ConversionRSArefKeyPair(byte[] bytePubKey, byte[] bytePubOut, int nPubLen,
			byte[] bytePrvKey, byte[] bytePrvOut, int nPrvLen)
	{
		try
		{
			byte[] byteValue = new byte[nPubLen];
			CopyMemory(bytePubKey, 0, byteValue, 0, nPubLen);
			RSARefPublicKey refPubKey = new RSARefPublicKey();
			refPubKey.decode(byteValue);

			byteValue = new byte[nPrvLen];
			CopyMemory(bytePrvKey, 0, byteValue, 0, nPrvLen);
			RSArefPrivateKey refPrvKey = new RSArefPrivateKey();
			refPrvKey.decode(byteValue);

			int nLen = (refPubKey.getBits() + 7) / 8;
			Arrays.fill(bytePubOut, (byte)0);
			PutBits(bytePubOut, refPubKey.getBits());
			int nField = (bytePubOut.length - 4) / 2;
			PutNumber(bytePubOut, 4, nField, nLen, refPubKey.getM());
			PutNumber(bytePubOut, 4 + nField, nField, nLen, refPubKey.getE());

			nLen = (refPrvKey.getBits() + 7) / 8;
			int nPLen = ((refPrvKey.getBits() + 1) / 2 + 7) / 8;
			Arrays.fill(bytePrvOut, (byte)0);
			PutBits(bytePrvOut, refPrvKey.getBits());
			nField = (int)((bytePrvOut.length - 4) / 5.5);
			int nOff = 4;
			BigInteger[] full = {refPrvKey.getM(), refPrvKey.getE(), refPrvKey.getD()};
			for (int i = 0; i < full.length; i++, nOff += nField)
				PutNumber(bytePrvOut, nOff, nField, nLen, full[i]);
			nField = nField / 2;
			BigInteger[] half = {refPrvKey.getPrimeP(), refPrvKey.getPrimeQ(),
					refPrvKey.getPexpDMP1(), refPrvKey.getPexpDMQ1(), refPrvKey.getCoefIQMP()};
			for (int i = 0; i < half.length; i++, nOff += nField)
				PutNumber(bytePrvOut, nOff, nField, nPLen, half[i]);
		}
		catch(Exception e)
		{
			return 1;
		}
		return 0;
	}

	public void CopyMemory(byte[] byteSrc, int nSrcOff, byte[] byteDest, int nDestOff, int nLength)
	{
		System.arraycopy(byteSrc, nSrcOff, byteDest, nDestOff, nLength);
	}

	/**
	 * Prints the title and the first nLength bytes in hex, 16 to a line.
	 */
	public void OutputDataHex(String sTitle, byte[] byteData, int nLength)
	{
		StringBuilder sb = new StringBuilder(sTitle).append(" [").append(nLength).append("]:");
		for (int i = 0; i < nLength; i++)
		{
			if (i % 16 == 0)
				sb.append(System.getProperty("line.separator"));
			sb.append(String.format("%02X ", byteData[i] & 0xff));
		}
		System.out.println(sb.toString());
	}

	/**
	 * Sends the framed request and copies nOutLen bytes of the reply data into byteOut. A status
	 * other than 0 is returned and kept as the session's last error.
	 */
	private int Execute(HsmSession hSession, byte[] byteReq, byte[] byteOut, int nOutLen)
	{
		if (byteReq.length > MAX_MESSAGE_LEN)
		{
			hSession.SetErrCode(hSession.ERR_SENDTO_HSM);
			return hSession.ERR_SENDTO_HSM;
		}
		byte[] byteMsg = new byte[byteReq.length + 2];
		byteMsg[0] = (byte)((byteReq.length >> 8) & 0xff);
		byteMsg[1] = (byte)(byteReq.length & 0xff);
		CopyMemory(byteReq, 0, byteMsg, 2, byteReq.length);

		int nRet = hSession.SendData(byteMsg, byteMsg.length);
		if (nRet != 0)
			return nRet;
		byte[] byteResp = new byte[MAX_MESSAGE_LEN];
		nRet = hSession.RecvData(byteResp);
		if (nRet != 0)
			return nRet;

		int nStatus = byteResp[0] & 0xff;
		if (nStatus != 0)
		{
			hSession.SetErrCode(nStatus);
			return nStatus;
		}
		if (byteOut != null)
			CopyMemory(byteResp, 1, byteOut, 0, Math.min(nOutLen, MAX_MESSAGE_LEN - 1));
		return 0;
	}

	/**
	 * Builds a request: the command code, the numbers, then each (bytes, length) pair.
	 */
	private static byte[] Request(int nCmd, int[] nNumbers, Object... fields)
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(nCmd);
		for (int n : nNumbers)
			PutShort(bos, n);
		for (int i = 0; i < fields.length; i += 2)
		{
			byte[] byteField = (byte[])fields[i];
			int nLen = (Integer)fields[i + 1];
			PutShort(bos, nLen);
			if (nLen > 0)
				bos.write(byteField, 0, nLen);
		}
		return bos.toByteArray();
	}

	private static int Length(byte[] byteField)
	{
		return (byteField == null) ? 0 : byteField.length;
	}

	private static void PutShort(ByteArrayOutputStream bos, int n)
	{
		bos.write((n >> 8) & 0xff);
		bos.write(n & 0xff);
	}

	/**
	 * The bit length in the byte order RSARefPublicKey reads: low byte first.
	 */
	private static void PutBits(byte[] byteOut, int nBits)
	{
		byteOut[0] = (byte)(nBits & 0xff);
		byteOut[1] = (byte)((nBits >> 8) & 0xff);
	}

	/**
	 * Writes value as nLen unsigned bytes at the end of the field [nOff, nOff+nField).
	 */
	private static void PutNumber(byte[] byteOut, int nOff, int nField, int nLen, BigInteger value)
	{
		byte[] byteValue = value.toByteArray();
		// toByteArray may lead with a sign byte of 0
		int nStart = (byteValue.length > 1 && byteValue[0] == 0) ? 1 : 0;
		int nCount = byteValue.length - nStart;
		if (nLen > nField || nCount > nLen)
			throw new IllegalArgumentException("RSAref field too short");
		System.arraycopy(byteValue, nStart, byteOut, nOff + nField - nCount, nCount);
	}
}

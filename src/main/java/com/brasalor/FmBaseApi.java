package com.brasalor;

/**
 * Client API of the cipher device: each FM_CPC_ call builds its request with FMPackage, sends it
 * over FmSocket and reads the reply with FMUnPackage. Calls return 0 on success, otherwise the
 * device's error code (or ERR_RESPONSE for a reply that cannot be read).
 */
public class FmBaseApi {
	/** Returned when the reply is not an error packet but its data cannot be taken out. */
	public static final int ERR_RESPONSE = -1;

	FmSocket fmsock = new FmSocket();
	FMPackage pkg = new FMPackage();
	FMUnPackage unpkg = new FMUnPackage();

	public FmBaseApi() {
	}

	public void SetConfigFile(String path) {
		fmsock.SetConfigFile(path);
	}

	public void SetServerIPList(String[] ipList, int connectCount) {
		fmsock.SetSockIP(ipList, connectCount);
	}

	/**
	 * Opens the connections to the device(s) and logs in with the 8-byte password.
	 */
	public int FM_CPC_OpenDevice(byte[] pass) throws FMException {
		fmsock.CreateSocketConnect();
		byte[] res = fmsock.FMInputData(pkg.PackageOpenDevice(pass));
		return unpkg.UnPackageType0(res);
	}

	public int FM_CPC_CloseDevice() throws FMException {
		fmsock.ClosetSocketConnect();
		return 0;
	}

	public int FM_CPC_GenRandom(int len, byte[] random) {
		byte[] res = fmsock.FMInputData(pkg.PackageGenRandom(len));
		return copyData(res, random, null);
	}

	/**
	 * The public exponent is taken from the e slot of pubkey (bytes 260-263, left-aligned) when
	 * the caller filled it in, otherwise 65537.
	 */
	public int FM_CPC_GenRSAKeypair(int bits, int[] keynum, byte[] pubkey, byte[] prikey) {
		int e = 65537;
		if (pubkey != null && pubkey.length >= 264) {
			int v = 0;
			int last = 263;
			while (last >= 260 && pubkey[last] == 0) {
				last--;
			}
			for (int i = 260; i <= last; i++) {
				v = (v << 8) | (pubkey[i] & 0xFF);
			}
			if (v != 0) {
				e = v;
			}
		}
		byte[] res = fmsock.FMInputData(pkg.PackageGenRSAKeypair(keynum[0], bits, e));
		return copyKeys(res, pubkey, prikey, false);
	}

	public int FM_CPC_ExportRSAKeypair(int keynum, byte[] pubkey, byte[] prikey) {
		byte[] req = pkg.PackageExportRSAKeypair(keynum, pubkey, prikey);
		if (req == null) {
			return ERR_RESPONSE;
		}
		byte[] res = fmsock.FMInputData(req);
		return copyKeys(res, pubkey, prikey, false);
	}

	public int FM_CPC_GenECCKeypair(int alg, int[] keynum, byte[] pubkey, byte[] prikey) {
		byte[] res = fmsock.FMInputData(pkg.PackageGenECCKeypair(keynum[0]));
		return copyKeys(res, pubkey, prikey, true);
	}

	public int FM_CPC_ExportECCKeypair(int keynum, byte[] pubkey, byte[] prikey) {
		int flag = 0;
		if (pubkey != null) flag++;
		if (prikey != null) flag += 2;
		byte[] res = fmsock.FMInputData(pkg.PackageExportECCKeypair(keynum, flag));
		return copyKeys(res, pubkey, prikey, true);
	}

	public int FM_CPC_RSAEncrypt(int keynum, byte[] indata, int inlen, byte[] outdata, int[] outlen, byte[] pubkey) {
		byte[] res = fmsock.FMInputData(pkg.PackageRSAEncrypt(keynum, indata, inlen, pubkey));
		return copyData(res, outdata, outlen);
	}

	public int FM_CPC_RSADecrypt(int keynum, byte[] indata, int inlen, byte[] outdata, int[] outlen, byte[] prikey) {
		byte[] res = fmsock.FMInputData(pkg.PackageRSADecrypt(keynum, indata, inlen, prikey));
		return copyData(res, outdata, outlen);
	}

	public int FM_CPC_ECCEncrypt(int alg, int keynum, byte[] indata, int inlen, byte[] pubkey, byte[] outdata) {
		byte[] res = fmsock.FMInputData(pkg.PackageECCEncrypt(alg, keynum, indata, inlen, pubkey));
		return copyData(res, outdata, null);
	}

	public int FM_CPC_ECCDecrypt(int alg, int keynum, byte[] indata, byte[] prikey, byte[] outdata, int[] outlen) {
		byte[] res = fmsock.FMInputData(pkg.PackageECCDecrypt(alg, keynum, indata, prikey));
		return copyData(res, outdata, outlen);
	}

	public int FM_CPC_ECCSign(int keynum, byte[] indata, int inlen, byte[] prikey, byte[] sign) {
		byte[] res = fmsock.FMInputData(pkg.PackageECCSign(keynum, indata, inlen, prikey));
		return copyData(res, sign, null);
	}

	public int FM_CPC_ECCVerify(int keynum, byte[] pubkey, byte[] indata, int inlen, byte[] sign) {
		byte[] res = fmsock.FMInputData(pkg.PackageECCVerify(GloabObject.FM_ALG_SM2_1, keynum, indata, inlen, pubkey, sign));
		return unpkg.UnPackageType0(res);
	}

	public int FM_CPC_Encrypt(int keynum, int alg, int mode, byte[] indata, int inlen, byte[] outdata, int[] outlen,
			byte[] key, int keylen, byte[] iv, int ivlen) {
		byte[] res = fmsock.FMInputData(pkg.PackageEncrypt(keynum, alg, mode, indata, inlen, key, keylen, iv, ivlen));
		return copyData(res, outdata, outlen);
	}

	public int FM_CPC_Decrypt(int keynum, int alg, int mode, byte[] indata, int inlen, byte[] outdata, int[] outlen,
			byte[] key, int keylen, byte[] iv, int ivlen) {
		byte[] res = fmsock.FMInputData(pkg.PackageDecrypt(keynum, alg, mode, indata, inlen, key, keylen, iv, ivlen));
		return copyData(res, outdata, outlen);
	}

	/**
	 * Copies the reply's data block into out (at most out.length bytes) and reports its length in
	 * outlen[0] when outlen is given.
	 */
	private int copyData(byte[] res, byte[] out, int[] outlen) {
		byte[] data = unpkg.UnPackageTypt1(res);
		if (data == null) {
			return errorOf(res);
		}
		int len = Math.min(data.length, out.length);
		System.arraycopy(data, 0, out, 0, len);
		if (outlen != null) {
			outlen[0] = len;
		}
		return 0;
	}

	/**
	 * Takes the public and/or private key blob out of a key-pair reply.
	 */
	private int copyKeys(byte[] res, byte[] pubkey, byte[] prikey, boolean ecc) {
		int rv = unpkg.UnPackageType0(res);
		if (rv != 0) {
			return rv;
		}
		if (pubkey != null) {
			byte[] pub = ecc ? unpkg.UnPackageGetECCPubkey(res) : unpkg.UnPackageGetPubkey(res);
			if (pub == null) {
				return ERR_RESPONSE;
			}
			System.arraycopy(pub, 0, pubkey, 0, Math.min(pub.length, pubkey.length));
		}
		if (prikey != null) {
			byte[] pri = ecc ? unpkg.UnPackageGetECCPrikey(res) : unpkg.UnPackageGetPrikey(res);
			if (pri == null) {
				return ERR_RESPONSE;
			}
			System.arraycopy(pri, 0, prikey, 0, Math.min(pri.length, prikey.length));
		}
		return 0;
	}

	private int errorOf(byte[] res) {
		int rv = unpkg.UnPackageType0(res);
		return rv != 0 ? rv : ERR_RESPONSE;
	}
}

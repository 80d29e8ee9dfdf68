/*
 * Encrypts and decrypts with SM2 over a prime field, using SM3 as the hash. encrypt picks k, forms
 * C1 = [k]G, derives a keystream t from [k]PB through KDF, and returns C1, C2 = M XOR t and C3 =
 * SM3(x2 ∥ M ∥ y2). decrypt rebuilds the same point as [d]C1, recovers M and checks it against C3.
 * KDF and both methods share the sm3 field, so every hash runs init, update and dofinal in that
 * order.
 */
package kl.crypto.gb;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.ECField;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.util.Arrays;

import kl.crypto.ec.math.ECConstants;
import kl.crypto.gb.math.Sm2FpMultiplier;
import kl.crypto.gb.sm3.Sm3DigestHS;
import kl.security.ec.KoalEcPrivateKey;
import kl.security.ec.KoalEcPublicKey;
import kl.security.ec.asn1.x962.X9Converter;
import kl.security.util.EasyBytes;

public class Sm2Cipher implements ECConstants{
	/**
	 * Static, so setTraceEnable switches hex-dump tracing for every instance; encrypt also skips
	 * formatting k when it is false.
	 */
	private static boolean traceEnable=false;
	//密钥派生函数使用的是哈希算法SM3
	Sm3DigestHS sm3=new Sm3DigestHS();
	/**
	 * SM3 output length in bits; KDF splits klen into blocks of this size, and bV is the same
	 * length in bytes.
	 */
	public static final int V=256;
	public static final int bV=V/8;//定义为32
	
	SecureRandom random = new SecureRandom();
	Sm2FpMultiplier fm = new Sm2FpMultiplier();
	
	/**
	 * 基于SM3的密钥派生函数
	 * @param Z 输入的比特串
	 * @param klen 要获得的密钥数据的比特长度
	 * @return 派生出的密钥数据
	 */
	public byte[] KDF(byte[] Z,int klen) {
		// The counter starts at 1 and is encoded big-endian in 4 bytes, so the first block hashes
		// Z ∥ 00 00 00 01.
		int iCt = 1;
		byte[] bct = intTo4Bytes(iCt);
		// Number of 256-bit blocks, rounded up: klen 320 gives 2 and klen 256 gives 1; klen 0
		// gives 0, and Ha[num - 1] then throws ArrayIndexOutOfBoundsException.
		int num = (int) Math.ceil(klen / (double) V);
		byte[][] Ha=new byte[num][bV];
		for(int i=1;i<=num;i++) {
			byte[] tobeDigest=join(Z,bct);
			sm3.init();
			sm3.update(tobeDigest);
			byte[] hai=sm3.dofinal();
			Ha[i-1]=hai;
			iCt = iCt + 1;
			bct = intTo4Bytes(iCt);
		}
		trace("Ha[num - 1]",Ha[num - 1]);
		byte[] HaLast = null;
		// When klen is a whole number of blocks, the last digest is kept whole; otherwise only its
		// leading bytes are kept. For klen 320, leftBitLength = 64, which is 8 bytes, so the
		// result is 32 + 8 = 40 bytes.
		if (klen / V == num) {
			HaLast = Ha[num - 1];
		} else {
			int leftBitLength = klen - V * (int) Math.floor(klen / V);
			int leftByteLength = (int) Math.ceil(leftBitLength / (double)8);
			HaLast = new byte[leftByteLength];
			System.arraycopy(Ha[num-1], 0, HaLast, 0, leftByteLength);
		}
		byte[][] Hb = new byte[num][bV];
		for (int i = 0; i < num - 1; i++) {
			Hb[i] = Ha[i];
		}
		Hb[num - 1] = HaLast;
		// The result has ceil(klen / 8) bytes, which the length checks in encrypt and decrypt rely
		// on.
		return join(Hb);
	}
	
	/**
	 * Big-endian: 1 gives {0, 0, 0, 1} and 258 gives {0, 0, 1, 2}.
	 */
	protected byte[] intTo4Bytes(int num) {
		byte[] b=new byte[4];
		for(int i=0;i<4;i++) {
			b[i]=(byte)(num>>(24-i*8));//按大端序依次取出int的4个字节
		}
		return b;
	}
	/**
	 * Concatenates the arrays in argument order and skips null ones; returns null instead of an
	 * empty array when the total length is 0.
	 */
	protected byte[] join(byte[]... bytes) {
		int len=0;
		for(byte[] b:bytes) {
			if(null!=b) {
				len+=b.length;
			}
		}
		if(len>0) {
			byte[] ret=new byte[len];
			int position=0;
			for(byte[] b:bytes) {
				if(null!=b) {
				System.arraycopy(b, 0, ret, position, b.length);
				position+=b.length;
				}
			}
			return ret;
		}else {
			return null;
		}		
	}
	/**
	 * SM2算法加密处理
	 * 输出C=C1∥C2∥C3，C1为椭圆曲线点，C2与原文长度相等，C3为SM3摘要（256bit，即32字节）
	 * @param key
	 * @param M 参与加密的原文数据 
	 * @return
	 * @throws Exception 
	 */
	public Sm2CipherResult encrypt(PublicKey key, byte[] M) throws Exception {
		return encrypt(key, M, null);
    }
	/**
	 * SM2算法加密处理,可直接提供随机数k1,供系统测试使用
	 * @param key
	 * @param M  参与加密的原文数据 
	 * @param k1 直接提供的随机数k，为null时随机生成
	 * @return
	 * @throws Exception
	 */
	public Sm2CipherResult encrypt(PublicKey key, byte[] M, BigInteger k1) throws Exception {
		// A key of another class is re-parsed from its encoding; a parse failure becomes an
		// Exception that carries the cause.
		KoalEcPublicKey koalPubKey=null;
		if(key instanceof KoalEcPublicKey)
		{
			koalPubKey=(KoalEcPublicKey)key;
		}
		else {
			try {
				koalPubKey=KoalEcPublicKey.createInstance(key.getEncoded());				
			}
			catch (Exception e1) {
				e1.printStackTrace();
				throw new Exception("传入的不是SM2公钥，无法进行SM2的公钥加密运算",e1);	
			}
		}
		//1.生成一个随机数
		ECParameterSpec params =koalPubKey.getParams();
		// Byte length of one field element; x2 and y2 are encoded to exactly this many bytes,
		// which fixes the layout of the KDF input and of the C3 hash input.
		int  bytesLength =X9Converter.getByteLength(params.getCurve().getField());
		BigInteger n = params.getOrder();
		trace("椭圆曲线基点的阶:params.getOrder()",n.toByteArray());
		boolean bReCaculate=true;
		byte[] bytesC1=null;
		byte[] bytesP2X=null;
		byte[] bytesP2Y=null;
		byte[] t=null;
		// Repeats while the derived t is all zero; a new k is drawn on each pass only when k1 is
		// null.
		do {		 
		BigInteger k = k1;
		if(null==k1) {
		int nBitLength = n.bitLength();
		// Rejection sampling: draw as many random bits as n has and retry on 0 or on any value ≥
		// n, so k lies in [1, n - 1].
		do {
			k = new BigInteger(nBitLength, random);
		} while (k.equals(ZERO) || (k.compareTo(params.getOrder()) > -1));
		}
		if(Sm2Cipher.traceEnable) {
			byte[] bytesK = X9Converter.integerToBytes(k,bytesLength);
			trace("随机数k",bytesK);
		}
		
		
		//2.计算椭圆曲线点C1=[k]G=(x1,y1)
		ECPoint C1 = fm.multiply(params.getGenerator(), k, params);
		BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
		// C1 is encoded uncompressed, and decrypt turns it back into a point with
		// X9Converter.decodePoint.
		bytesC1 = X9Converter.encodePoint(p, C1, false);//非压缩编码
		trace("椭圆曲线点C1=[k]G=(x1,y1)",bytesC1);
		//3.计算椭圆曲线点S=[h]PB,这里会使用到公钥参数，把该参数传入
		
		int h=params.getCofactor();
		// If [h]PB is the point at infinity, encryption stops with a RuntimeException before any
		// keystream is made.
		ECPoint S = fm.multiply(koalPubKey.getW(), BigInteger.valueOf(h), params);
		//4.检验S是否是无穷远点，如果是则不能继续计算
		if (ECPoint.POINT_INFINITY.equals(S)) {
			throw new RuntimeException("S是无穷远点，无法进行计算");
		}
		//5.计算椭圆曲线点[k]PB=(x2,y2):
		ECPoint P2 = fm.multiply(koalPubKey.getW(), k, params);
		//6.计算t=KDF(x2 || y2, klen),
		bytesP2X = X9Converter.integerToBytes(P2.getAffineX(), bytesLength);
		bytesP2Y = X9Converter.integerToBytes(P2.getAffineY(), bytesLength);
		trace("椭圆曲线点[k]PB=(x2,y2):bytesP2X",bytesP2X);
		trace("椭圆曲线点[k]PB=(x2,y2):bytesP2Y",bytesP2Y);
		
		
		byte[] bytesTmp=join(bytesP2X, bytesP2Y);
		byte[] oo = new byte[bytesTmp.length + 4];
		System.arraycopy(bytesTmp, 0, oo, 0, bytesTmp.length);
		oo[bytesTmp.length+3] = 1;
		sm3.init();
		sm3.update(oo);
		byte[] tt=sm3.dofinal();
		trace("Sm3",tt);
		
	    // The length is given in bits, so M.length * 8, and KDF returns M.length bytes.
	    t = KDF(bytesTmp,M.length*8);//参数以bit为单位
		boolean bAllZero=true;
		for(byte byteInT:t) {
			if(0!=byteInT) {
				bAllZero=false;
				break;
			}
		}
		// An all-zero keystream would make C2 equal to M, so the loop runs again.
		if(bAllZero) {
			//计算得出的t全为0（概率极低），需重新生成随机数并重新计算
		} else {
			bReCaculate=false;
		}
		}while(bReCaculate);
		if (t != null && t.length==M.length) {
			trace("t=KDF(x2 ∥ y2, klen)", t);
			// C2 = M XOR t (说明：∥表示拼接)
			byte[] bytesC2=new byte[M.length];
			// Byte-wise XOR; decrypt undoes it with the same t.
			for(int i=0;i<M.length;i++)
			{
				bytesC2[i]=(byte)(M[i]^t[i]);
			}
			trace("C2 = M XOR t:bytesC2", bytesC2);
			// 计算C3=Hash(x2 ∥ M ∥ y2):
			byte[] tobeDigest = join(bytesP2X, M, bytesP2Y);
			sm3.init();
			sm3.update(tobeDigest);
			byte[] bytesC3 =sm3.dofinal();
			trace("C3 = Hash(x2 ∥ M ∥ y2):bytesC3",bytesC3);
			
			//返回结果C=C1∥C2∥C3
			return new Sm2CipherResult(params.getCurve(),bytesC1,bytesC2,bytesC3);
		} else {
			throw new Exception("KDF计算出的值不正确");
		}
	}
	
	/**
	 * SM2算法解密处理
	 *  步骤:1.根据用户参数验证数据的可行性,2.获取承载数据信息，椭圆曲线参数信息,3.从C1中获取椭圆曲线点，通过计算曲线方程，验证C1是否位于SM2椭圆曲线上,
	 * @param prvKey 解密使用的私钥
	 * @param sr 加密后得到的密文
	 * @return
	 * @throws Exception
	 */
	public byte[] decrypt(PrivateKey prvKey, Sm2CipherResult sr) throws Exception {    
        // Both the key and the ciphertext are required; if either is null, an Exception is thrown.
        if(null!=prvKey&&null!=sr)
        {
        	
        }
        else {
        	throw new Exception("SM2的私钥解密运算参数为空");
        }
        KoalEcPrivateKey koalPrvKey=null;
		if(prvKey instanceof KoalEcPrivateKey)
		{
			koalPrvKey=(KoalEcPrivateKey)prvKey;
		}
		else {
			try {
				koalPrvKey=KoalEcPrivateKey.createInstance(prvKey.getEncoded());				
			}
			catch (Exception e1) {
				e1.printStackTrace();
				throw new Exception("传入的不是SM2私钥，无法进行SM2的私钥解密运算",e1);	
			}
		}
        
        ECParameterSpec params = koalPrvKey.getParams();
        ECField fe=params.getCurve().getField();
        
        int  bytesLength =X9Converter.getByteLength(fe);
        BigInteger p = ((ECFieldFp) params.getCurve().getField()).getP();
        
		byte[] bytesC1=sr.getC1();
		trace("bytesC1", bytesC1);
		ECPoint C1 = X9Converter.decodePoint(fe, bytesC1);
		//检验该点是否位于SM2椭圆曲线上
		BigInteger x = C1.getAffineX();
		BigInteger y = C1.getAffineY();
		//曲线方程 y^2 mod p = (x^3+ax+b) mod p
		
		BigInteger xTmp=x.multiply(x).multiply(x);
		xTmp=xTmp.add(x.multiply(params.getCurve().getA()));
		xTmp=xTmp.add(params.getCurve().getB());
	    BigInteger yTmp=y.multiply(y);
	    if(!yTmp.mod(p).equals(xTmp.mod(p))) {
			throw new Exception("C1中包含的值不在SM2曲线上");
	    }
		//计算椭圆曲线点S=[h]C1，检查该点是否为无穷远点
		int h=params.getCofactor();
		ECPoint S = fm.multiply(C1, BigInteger.valueOf(h), params);
		if (ECPoint.POINT_INFINITY.equals(S)) {
			throw new RuntimeException("S是无穷远点，无法进行计算");
		}
		//计算椭圆曲线点[dB]C1=(x2,y2),这步需要接收方使用私钥参与才可以计算。
		ECPoint P2 = fm.multiply(C1, koalPrvKey.getS(), params);
		
		byte[] bytesP2X = X9Converter.integerToBytes(P2.getAffineX(),bytesLength);
		byte[] bytesP2Y = X9Converter.integerToBytes(P2.getAffineY(),bytesLength);
		trace("bytesP2X", bytesP2X);
		trace("bytesP2Y", bytesP2Y);
		/**计算t=KDF(x2 ∥ y2,klen)，
		  　如果t为全0比特串,则报错并退出 
		  　计算M1'=C2 XOR t
		  　注意：运算后的字节数组与C2的长度相同。
		  输出明文M1
		*/
		
		byte[] bytesC2=sr.getC2();
		int iC2Length=bytesC2.length;
		boolean bAllZero=true;
		byte[] bytesTmp=join(bytesP2X, bytesP2Y);//x2 ∥ y2拼接
		// The keystream is as long as C2, so M1 has the same length as C2.
		byte[] t = KDF(bytesTmp,iC2Length*8);
		for(byte byteInT:t) {
			if(0!=byteInT) {
				bAllZero=false;
				break;
			}
		}
		// An all-zero t stops decryption here; encrypt never uses an all-zero t.
		if(bAllZero)
		{
			throw new Exception("KDF计算出的值全为0，无法运算");
		}
		if (t != null &&t.length==iC2Length) {
			//C2有效，进行M1的运算
			trace("t", t);
			byte[] M1=new byte[iC2Length];
			for(int i=0;i<iC2Length;i++)
			{
				M1[i]=(byte)(bytesC2[i]^t[i]);
			}
			//计算HASH值，比较该值是否与C3一致,不一致则密文不合法
			trace("M1", M1);
			byte[] tobeDigest=join(bytesP2X, M1, bytesP2Y);
			sm3.init();
			sm3.update(tobeDigest);
			byte[] bytesU=sm3.dofinal();
			trace("bytesU", bytesU);
			byte[] bytesC3=sr.getC3();
			// If the digests differ, no plaintext is returned.
			if(!Arrays.equals(bytesU, bytesC3)) {
				throw new Exception("摘要比较结果不正确");
			}
			return M1;
		}else {
			throw new Exception("KDF计算出的值不正确");
		}

	}
	private void trace(String desc,byte[] bytes) {
		if(traceEnable) {
			EasyBytes.hexDump(desc,bytes);	
		}
	}
	
	public static void setTraceEnable(boolean traceEnable) {
		Sm2Cipher.traceEnable = traceEnable;
	}
}

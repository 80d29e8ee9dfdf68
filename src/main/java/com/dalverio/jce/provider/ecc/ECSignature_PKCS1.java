/*
 * Implements a JCA signature engine for EC keys; CipherService does the signing and verification
 * math on raw key bytes from EcKeyToByte. The digest name a subclass passes picks one of two
 * paths. For SM3, update calls only buffer the message in data, and sign or verify later sends it
 * to DASocketService as an init, chunked update and final exchange that ECSM3Pakg builds and
 * parses. For any other name, updates go straight into a local MessageDigest. Either init method
 * records the key and its curve number and clears buffered input, and sign or verify use the key
 * stored by the latest init.
 */
package com.dalverio.jce.provider.ecc;

import com.dalverio.jce.provider.hsmcsp.CipherService;
import com.dalverio.jce.provider.hsmcsp.DASocketService;
import com.dalverio.jce.provider.util.Util;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.AlgorithmParameterSpec;

public abstract class ECSignature_PKCS1 extends SignatureSpi
{
    private static final BigInteger ZERO = BigInteger.valueOf(0L);
    private static final BigInteger ONE = BigInteger.valueOf(1L);
    private PublicKey pubkey;
    private PrivateKey prikey;
    private BigInteger d;
    /**
     * Created only in SM3 mode and null otherwise, so every call on it sits behind an alg check.
     */
    private DASocketService socketService;
    /**
     * Curve number taken from this package's Field during init; the SM3 init package carries it to
     * the remote side.
     */
    private int curveNum;

    /**
     * Null in SM3 mode; only the non-SM3 branches touch it.
     */
    private final MessageDigest md;
    private String alg;

    /**
     * SM3 message buffer. Each update replaces it with an array exactly dataLen long. Init or a
     * finished sign or verify sets dataLen back to 0, so the next update starts a new array.
     */
    private byte[] data = null;
    private int dataLen = 0;
    /**
     * Builds and parses the SM3 request and response packages; it is set only in SM3 mode.
     */
    private ECSM3Pakg pkg;

    /**
     * Any failure, including an unknown digest name, becomes an InternalError. The comparison is
     * case-sensitive, so only exactly "SM3" selects remote digesting.
     */
    ECSignature_PKCS1(String mdAlgorithm)
    {
        this.alg = mdAlgorithm;
        try {
            if(mdAlgorithm.compareTo("SM3")==0){
                // SM3 digests are computed remotely over the socket service
                this.socketService = new DASocketService();
                pkg = new ECSM3Pakg();
                this.md = null;
                dataLen = 0;
            }else{
            	this.md = MessageDigest.getInstance(mdAlgorithm);
            }
        } catch (Exception e) {
            throw new InternalError("Unable to instantiate messagedigest:" + mdAlgorithm);
        }
    }

    protected void engineInitVerify(PublicKey key) throws InvalidKeyException
    {
        this.pubkey = key;
        if (!(key instanceof ECPublicKey)) {
            throw new InvalidKeyException("Not an RSA public key");
        }
        ECPublicKey ecPub = (ECPublicKey) key;
        // The field must be this package's Field; any other ECField makes this cast throw
        // ClassCastException rather than InvalidKeyException. The key is stored before the type
        // check, so a rejected key still replaces pubkey.
        this.curveNum = ((Field)ecPub.getParams().getCurve().getField()).getCurveNum();
        initCommon();
    }

    protected void engineInitSign(PrivateKey key)
      throws InvalidKeyException
    {
        this.prikey = key;
        if (!(key instanceof ECPrivateKey))
          throw new InvalidKeyException("Not an RSA Crt private key");
   	 	ECPrivateKey crt = (ECPrivateKey)key;
        // Same Field requirement as in engineInitVerify; the curve number read here is what the
        // SM3 init package sends when signing.
        this.curveNum = ((Field)crt.getParams().getCurve().getField()).getCurveNum();
        initCommon();
    }

    private void initCommon()
    		throws InvalidKeyException
    {
        dataLen = 0;
        data = null;
        // reset discards any partly digested message, so a re-init starts fresh; the digest() call
        // that follows also leaves md reset.
        if(alg.compareTo("SM3")!=0){
            md.reset();
            int mdl = md.digest().length;
            int length = getAlgorithmEncoding().length;
        }
    }

    protected void engineInitSign(PrivateKey privateKey, SecureRandom random)
      throws InvalidKeyException
    {
        // The random source is dropped; signing follows the same path as the one-argument form.
        engineInitSign(privateKey);
    }

    protected void engineUpdate(byte b)
      throws SignatureException
    {
        // Grows the buffer by one byte per call, copying the old contents, so data.length always
        // equals dataLen; three single-byte updates end with a 3-byte array.
        if(alg.compareTo("SM3")==0){
            if(dataLen == 0){
                data = new byte[1];
                data[0] = b;
                dataLen = 1;
            }else{
                byte[] old = data;
                data = new byte[1+dataLen];
                System.arraycopy(old,0,data,0,dataLen);
                data[dataLen] = b;
                dataLen += 1;
            }
        }else{
            md.update(b);
        }
    }

    protected void engineUpdate(byte[] in, int offset, int length)
      throws SignatureException
    {
        int result = 0;

        // The first chunk after a reset copies just the slice, and later ones allocate dataLen +
        // length and append. Example: with 3 bytes buffered, update(in, 2, 5) yields an 8-byte
        // array with in[2..6] at positions 3 to 7.
        if(alg.compareTo("SM3")==0){
            if(dataLen == 0){
                data = new byte[length];
                System.arraycopy(in,offset,data,0,length);
                dataLen = length;
            }else{
                byte[] old = data;
                data = new byte[length+dataLen];
                System.arraycopy(old,0,data,0,dataLen);
                System.arraycopy(in,offset,data,dataLen,length);
                dataLen += length;
            }
        }else{
            md.update(in, offset, length);
        }
    }

    protected byte[] engineSign()
        throws SignatureException
    {
        byte[] privatekey;
        byte[] outdata = new byte[1024];
        int outdatalen = 0;
        byte[] forendata;
        byte[] sm3Data = (byte[])null;
        if(alg.compareTo("SM3")==0){
            try{
                // Selects the remote SM3 service; both the success path and the catch below call
                // DASS_Release_Select.
                socketService.SM3_Select();

                // The key sent to the remote init is the private-key encoding with its last 32
                // bytes removed. sm3Data from the init reply is the context passed to every update
                // and final package.
                byte[] priKey = EcKeyToByte.getBytePrivateKey((ECPrivateKey)prikey);
                byte[] pubKey = new byte[priKey.length-32];
                System.arraycopy(priKey,0,pubKey,0,priKey.length-32);

                byte[] getInitData = pkg.Sm3_Init_Pkg(pubKey,this.curveNum);
                byte[] initData = socketService.DASS_SM3_Transport(getInitData);
                sm3Data = pkg.Sm3_init_UnPkg(initData);

                // send the buffered data in blocks of blockLen bytes
                int blockLen = 8000;
                // Splits the buffer into 8000-byte chunks plus one shorter tail. Example: dataLen
                // 20000 gives loop 2, two full chunks and a 4000-byte tail at index 2, so three
                // update round trips. dataLen 16000 leaves slot 2 null, and dataLen 0 sends no
                // update, only init and final.
                int loop = this.dataLen/blockLen;
                int k =0;
                byte originalmessage[][] = new byte[loop+1][];
                for(int m = 0;m<loop;m++){
                    originalmessage[m] = new byte[blockLen];
                }
                if(this.dataLen - loop*blockLen > 0){
                    originalmessage[loop] = new byte[this.dataLen - loop*blockLen];
                }
                for( k =0;k<loop;k++){
                    System.arraycopy(data,k*blockLen,originalmessage[k],0,blockLen);
                }
                // After the loop k equals loop, so this fills the tail slot only when a remainder
                // exists.
                if(originalmessage[k] != null){
                    System.arraycopy(data,k*blockLen,originalmessage[k],0,this.dataLen - loop*blockLen);
                }

                // Stops at the first null slot, which can only be the last one, when dataLen is an
                // exact multiple of blockLen.
                for( k =0;k<loop+1 && originalmessage[k] != null;k++){
                    byte[] updata = pkg.Sm3_Updata_Pkg(originalmessage[k],sm3Data);
                    byte[] resultData = socketService.DASS_SM3_Transport(updata);
                }
                byte[] digPkgData = pkg.Sm3_Final_Pkg(sm3Data);
                byte[] digData  =socketService.DASS_SM3_Transport(digPkgData);

                byte[] digSm3Data = pkg.Sm3_Final_UnPkg(digData);
                forendata = digSm3Data;
                // Clearing dataLen here and in the catch makes the next update start a new message
                // whether or not the remote digest succeeded.
                dataLen = 0;
                socketService.DASS_Release_Select();
            }catch(Exception e){
                dataLen = 0;
                socketService.DASS_Release_Select();
                throw new SignatureException("SM3 Digiet error."+e.getMessage());
            }
        }else{
            byte[] aid = getAlgorithmEncoding();
            int aidl = aid.length;

            // digest() also resets md, so the next message starts from an empty state; forendata
            // is a copy of the hash.
            byte[] theMD = this.md.digest();
            int mdl = theMD.length;

            forendata = new byte[mdl];
            System.arraycopy(theMD, 0, forendata, 0, mdl);
        }

        try{
            // A null key conversion throws inside this try, so the catch rewraps it as a
            // SignatureException carrying the same message.
            privatekey = getEcPriData();
            if(privatekey == null)
                throw new SignatureException("getEcPriData Error.");
            // Whatever CipherService returns, including null, is handed back unchanged as the
            // signature.
            outdata = CipherService.EccSignData(privatekey,forendata);
        }catch(Exception e){
            if(alg.compareTo("SM3")==0){
                socketService.DASS_Release_Select();
            }
            throw new SignatureException(e.getMessage());
        }
        if(outdata == null)
            return null;
        return  outdata;
    }

    protected boolean engineVerify(byte[] signature)
        throws SignatureException
    {
        byte[] forendata = (byte[])null;
        byte[] publickey = (byte[])null;
        // If conversion fails, this gets null and throws.
        publickey = getEcPubData();
        if(publickey == null)
            throw new SignatureException("getEcPubData Error.");

        byte[] outdata = new byte[1024];
        int outdatalen = 0;

        if(outdata == null)
            return false;

        if(alg.compareTo("SM3")==0){
            try{
                socketService.SM3_Select();
                // Unlike signing, the whole public-key encoding goes into the init package; the
                // chunking and exchange that follow match engineSign.
                byte[] getInitData = pkg.Sm3_Init_Pkg(publickey,this.curveNum);
                byte[] initData = socketService.DASS_SM3_Transport(getInitData);
                byte[] sm3Data = pkg.Sm3_init_UnPkg(initData);
                int blockLen = 8000;
                int loop = this.dataLen/blockLen;
                int k =0;
                byte originalmessage[][] = new byte[loop+1][];
                for(int m = 0;m<loop;m++){
                    originalmessage[m] = new byte[blockLen];
                }
                if(this.dataLen - loop*blockLen > 0){
                    originalmessage[loop] = new byte[this.dataLen - loop*blockLen];
                }
                for( k =0;k<loop;k++){
                    System.arraycopy(data,k*blockLen,originalmessage[k],0,blockLen);
                }
                if(originalmessage[k] != null){
                    System.arraycopy(data,k*blockLen,originalmessage[k],0,this.dataLen - loop*blockLen);
                }

                for( k =0;k<loop+1 && originalmessage[k] != null;k++){
                    byte[] updata = pkg.Sm3_Updata_Pkg(originalmessage[k],sm3Data);
                    byte[] resultData = socketService.DASS_SM3_Transport(updata);

                }
                byte[] digPkgData = pkg.Sm3_Final_Pkg(sm3Data);
                byte[] digData  =socketService.DASS_SM3_Transport(digPkgData);

                byte[] digSm3Data = pkg.Sm3_Final_UnPkg(digData);
                forendata = digSm3Data;
                dataLen = 0;
                socketService.DASS_Release_Select();
            }catch(Exception e){
                dataLen = 0;
                socketService.DASS_Release_Select();
                throw new SignatureException("SM3 Digiet error."+e.getMessage());
            }
        }else{
            byte[] aid = getAlgorithmEncoding();
            int aidl = aid.length;

            byte[] theMD = this.md.digest();
            int mdl = theMD.length;

            forendata = new byte[mdl];
            System.arraycopy(theMD, 0, forendata, 0, mdl);
        }

        try{
            // The verifier result is bytes, not a boolean; BytetointCom reads them little-endian,
            // and only the value 1 counts as a match.
            outdata = CipherService.EccVerData(publickey,forendata,signature);
        }catch(Exception e){
            if(alg.compareTo("SM3")==0){
                socketService.DASS_Release_Select();
            }
            throw new SignatureException(e.getMessage());
        }
        // Example: {1, 0, 0, 0} decodes to 1 and returns true; {0, 1} decodes to 256 and returns
        // false.
        int se = this.BytetointCom(outdata);
        boolean rvb;
        if (se == 1){
            rvb = true;
        }else{
            rvb = false;
        }

        return rvb;
    }

    /**
     * None of the three parameter methods stores anything and each always throws, so the digest
     * and the key are the only configuration.
     */
    protected void engineSetParameter(String param, Object value)
      throws InvalidParameterException
    {
        throw new InvalidParameterException("This algorithm does not accept parameters.");
    }

    protected void engineSetParameter(AlgorithmParameterSpec params)
      throws InvalidAlgorithmParameterException
    {
        throw new InvalidAlgorithmParameterException("This algorithm does not accept AlgorithmParameterSpec.");
    }

    protected Object engineGetParameter(String param)
      throws InvalidParameterException
    {
        throw new InvalidParameterException("This algorithm does not have parameters.");
    }

    /**
     * Subclasses return a fixed byte array; it is fetched in initCommon and in the non-SM3
     * branches of sign and verify.
     */
    protected abstract byte[] getAlgorithmEncoding();

    /**
     * A cast or conversion failure is logged to the debug log and standard output and turns into
     * null, which engineVerify rejects; the preallocated array is always replaced.
     */
    private byte[] getEcPubData(){
        byte[] pubKey = new byte[0x104];
        try{
            pubKey = EcKeyToByte.getBytePublicKey((ECPublicKey)pubkey);
        }catch(Exception e){
            Util.Debug_Message("getEcPubData Error "+e.getMessage()+".");
            System.out.println("getEcPubData Error:"+e.getMessage());
            pubKey = null;
        }
        return pubKey;
    }

    /**
     * Logs any exception from the cast or the conversion to the debug log and standard output.
     */
    private byte[] getEcPriData(){
        byte[] priKey = (byte[])null;
        try{
            // If conversion fails, this returns null, which the caller rejects.
            priKey = EcKeyToByte.getBytePrivateKey((ECPrivateKey)prikey);
        }catch(Exception e){
            Util.Debug_Message("getEcPubData Error "+e.getMessage()+".");
            System.out.println("getEcPriData"+e.getMessage());
        }
        return priKey;
    }

    // little-endian unsigned bytes to int
    private static int BytetointCom(byte[] lenBytes)
    {
        int rv = 0;
        int i = 0;
        int len = lenBytes.length;
        for (i = len; i > 0; --i) {
            // (b + 256) % 256 maps each signed byte to 0 to 255, and walking from the last byte
            // makes the first byte least significant. Example: {0x01, 0x02} gives 2*256 + 1 = 513.
            // An empty array gives 0, and past four bytes the int wraps, keeping the low 32 bits
            // of the value.
            rv = rv * 256 + (lenBytes[(i - 1)] + 256) % 256;
        }

        return rv;
    }
}

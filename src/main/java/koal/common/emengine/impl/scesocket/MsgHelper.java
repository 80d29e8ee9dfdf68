/*
 * Builds SCEMessage requests for key application, key export, signing, verifying, asymmetric and
 * symmetric encryption and decryption, and hashing. Each builder copies the shared header into a
 * new message and fills a typed request whose request id is always 1. It then selects that request
 * as the body's active choice with setActual and passes it to copy on that body member. The header
 * is filled once, on first use, and then reused.
 */
package koal.common.emengine.impl.scesocket;

import kl.security.asn1.ObjectIdentifier;

import java.math.BigInteger;
import java.nio.ByteBuffer;

import kl.security.ec.asn1.x962.X9ObjectIdentifier;
import koal.security.scemock.ApplyKeyRequest;
import koal.security.scemock.DecyptDateRequest;
import koal.security.scemock.DigestHashRequest;
import koal.security.scemock.EncyptDateRequest;
import koal.security.scemock.ExportKeyRequest;
import koal.security.scemock.SCEHeader;
import koal.security.scemock.SCEMessage;
import koal.security.scemock.SignHashRequest;
import koal.security.scemock.VerifyHashRequest;

public class MsgHelper {
  /**
   * The key type is fixed to the X9 id_ecPublicKey identifier, and length is passed through as the
   * requested length.
   */
  public static SCEMessage createAppKeyReqSCEMsg(int length) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    ApplyKeyRequest akr = new ApplyKeyRequest("ApplyKeyReq");
    akr.getReqId().setValue(BigInteger.valueOf(1L));
    akr.getTypeId().copy(X9ObjectIdentifier.id_ecPublicKey);
    akr.getLength().setValue(BigInteger.valueOf(length));
    // setActual chooses which body alternative is active; the next line fills that same
    // alternative.
    request.getBody().setActual(request.getBody().getAkr());
    request.getBody().getAkr().copy(akr);
    return request;
  }

  public static SCEMessage createExportKeyReqSCEMsg(int keyindex) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    ExportKeyRequest ekr = new ExportKeyRequest("ExportKeyRequest");
    ekr.getReqId().setValue(BigInteger.valueOf(1L));
    ekr.getKeyIndex().setValue(BigInteger.valueOf(keyindex));
    request.getBody().setActual(request.getBody().getEkr());
    request.getBody().getEkr().copy(ekr);
    return request;
  }

  public static SCEMessage createSignDataReqSCEMsg(byte[] prvkeyvalue, byte[] hash) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    SignHashRequest shr = new SignHashRequest("SignHashRequest");
    shr.getReqId().setValue(BigInteger.valueOf(1L));
    // Key bytes of length 4 or less are read big-endian as a key index, e.g. {0,0,0,5} gives index
    // 5; anything longer is sent as the key value itself. Fewer than four bytes makes getInt throw
    // BufferUnderflowException, so an index must be exactly four bytes.
    if (prvkeyvalue.length <= 4) {
      int keyindex = ByteBuffer.wrap(prvkeyvalue).getInt();
      shr.getKey().setActual(shr.getKey().getKeyIndex());
      shr.getKey().getKeyIndex().setValue(BigInteger.valueOf(keyindex));
    } else {
      shr.getKey().setActual(shr.getKey().getKeyValue());
      shr.getKey().getKeyValue().setValue(prvkeyvalue);
    }
    shr.getHash().setValue(hash);
    request.getBody().setActual(request.getBody().getShr());
    request.getBody().getShr().copy(shr);
    return request;
  }

  public static SCEMessage createVerifyDataReqSCEMsg(byte[] pubkeyValue, byte[] hash, byte[] signature) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    VerifyHashRequest vhr = new VerifyHashRequest("SignHashRequest");
    vhr.getReqId().setValue(BigInteger.valueOf(1L));
    // Same four-byte index versus raw key value rule as in createSignDataReqSCEMsg.
    if (pubkeyValue.length <= 4) {
      int keyindex = ByteBuffer.wrap(pubkeyValue).getInt();
      vhr.getKey().setActual(vhr.getKey().getKeyIndex());
      vhr.getKey().getKeyIndex().setValue(BigInteger.valueOf(keyindex));
    } else {
      vhr.getKey().setActual(vhr.getKey().getKeyValue());
      vhr.getKey().getKeyValue().setValue(pubkeyValue);
    }
    vhr.getHash().setValue(hash);
    vhr.getSignature().setValue(signature);
    request.getBody().setActual(request.getBody().getVhr());
    request.getBody().getVhr().copy(vhr);
    return request;
  }

  public static SCEMessage createEncryptDataReqSCEMsg(byte[] pubkeyValue, byte[] mdata) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    EncyptDateRequest edr = new EncyptDateRequest("EncyptDateRequest");
    edr.getReqId().setValue(BigInteger.valueOf(1L));
    // Same index versus key value choice as for signing, applied to the encryption key.
    if (pubkeyValue.length <= 4) {
      int keyindex = ByteBuffer.wrap(pubkeyValue).getInt();
      edr.getKey().setActual(edr.getKey().getKeyIndex());
      edr.getKey().getKeyIndex().setValue(BigInteger.valueOf(keyindex));
    } else {
      edr.getKey().setActual(edr.getKey().getKeyValue());
      edr.getKey().getKeyValue().setValue(pubkeyValue);
    }
    edr.getData().setValue(mdata);
    request.getBody().setActual(request.getBody().getEdr());
    request.getBody().getEdr().copy(edr);
    return request;
  }

  public static SCEMessage createDecryptDataReqSCEMsg(byte[] prvkeyvalue, byte[] encryptedData) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    DecyptDateRequest ddr = new DecyptDateRequest("DecyptDateRequest");
    ddr.getReqId().setValue(BigInteger.valueOf(1L));
    // Same index versus key value choice as for signing, applied to the decryption key.
    if (prvkeyvalue.length <= 4) {
      int keyindex = ByteBuffer.wrap(prvkeyvalue).getInt();
      ddr.getKey().setActual(ddr.getKey().getKeyIndex());
      ddr.getKey().getKeyIndex().setValue(BigInteger.valueOf(keyindex));
    } else {
      ddr.getKey().setActual(ddr.getKey().getKeyValue());
      ddr.getKey().getKeyValue().setValue(prvkeyvalue);
    }
    ddr.getEncrypedData().setValue(encryptedData);
    request.getBody().setActual(request.getBody().getDdr());
    request.getBody().getDdr().copy(ddr);
    return request;
  }

  /**
   * The symmetric key is always sent as a raw value paired with its algorithm identifier; this
   * builder has no key-index form.
   */
  public static SCEMessage createSymmEncryptReq(byte[] symmKey, byte[] plainBytes, ObjectIdentifier symmAlgoId) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    EncyptDateRequest edr = new EncyptDateRequest("EncyptDateRequest");
    edr.getReqId().setValue(BigInteger.valueOf(1L));
    edr.getKey().setActual(edr.getKey().getSymKey());
    edr.getKey().getSymKey().getKeyValue().setValue(symmKey);
    edr.getKey().getSymKey().getTypeId().copy(symmAlgoId);
    edr.getData().setValue(plainBytes);
    request.getBody().setActual(request.getBody().getEdr());
    request.getBody().getEdr().copy(edr);
    return request;
  }


  /**
   * Mirrors createSymmEncryptReq, with the ciphertext placed in the encrypted-data field.
   */
  public static SCEMessage createSymmDecryptReq(byte[] symmKey, byte[] cipherBytes, ObjectIdentifier symmAlgoId) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    DecyptDateRequest ddr = new DecyptDateRequest("DecyptDateRequest");
    ddr.getReqId().setValue(BigInteger.valueOf(1L));
    ddr.getKey().setActual(ddr.getKey().getSymKey());
    ddr.getKey().getSymKey().getKeyValue().setValue(symmKey);
    ddr.getKey().getSymKey().getTypeId().copy(symmAlgoId);
    ddr.getEncrypedData().setValue(cipherBytes);
    request.getBody().setActual(request.getBody().getDdr());
    request.getBody().getDdr().copy(ddr);
    return request;
  }

  /**
   * The key choice is set to index -1, and the input bytes go in as the data to be hashed.
   */
  public static SCEMessage createDigestHashReqSCEMsg(byte[] hash) {
    SCEMessage request = new SCEMessage();
    request.getHeader().copy(getSCEHeader());
    DigestHashRequest dhr = new DigestHashRequest("DigestHashRequest");
    dhr.getReqId().setValue(BigInteger.valueOf(1L));
    dhr.getKey().setActual(dhr.getKey().getKeyIndex());
    dhr.getKey().getKeyIndex().setValue(BigInteger.valueOf(-1L));
    dhr.getBeHashData().setValue(hash);
    request.getBody().setActual(request.getBody().getDhr());
    request.getBody().getDhr().copy(dhr);
    return request;
  }

  /**
   * getSCEHeader returns this same instance, so a change made by any caller would carry into every
   * later request.
   */
  private static SCEHeader header = new SCEHeader("header");
  private static volatile boolean headerInit = false;

  /**
   * The volatile flag lets later calls skip the lock; the synchronized builder checks it again so
   * only one thread fills the header.
   */
  public static SCEHeader getSCEHeader() {
    if (!headerInit) {
      constructSCEHeader();
    }
    return header;
  }

  private static synchronized void constructSCEHeader() {
    if (!headerInit) {
      // Protocol version 1, with sender and recipient both set to the directory name CN=Example.
      header.getPvno().setValue(BigInteger.valueOf(1L));
      header.getRecipient().setActual(header.getRecipient().getDirectoryName());
      header.getRecipient().getDirectoryName().addRDNs("CN=Example");
      header.getSender().setActual(header.getSender().getDirectoryName());
      header.getSender().getDirectoryName().addRDNs("CN=Example");
      headerInit = true;
    }
  }
}

/*
 * Declares the JNA binding for four native SDF functions: opening and closing a device, exporting
 * an RSA signing public key, and generating an RSA key pair. Each returns an int status that
 * SDFError.valueOf can translate, and outputs come back through the ByRef parameters.
 */
package com.zentafen.common2.jna.sdf;

import com.zentafen.common2.jna.sdf.SDFDefines.RSArefPrivateKey;
import com.zentafen.common2.jna.sdf.SDFDefines.RSArefPublicKey;
import com.zentafen.common2.jna.sdf.SDFDefines.SGD_HANDLE;
import com.sun.jna.Library;

public interface SDFLibrary extends Library {
  public int SDF_OpenDevice(SGD_HANDLE.ByRef phDeviceHandle);
  public int SDF_ExportSignPublicKey_RSA(SGD_HANDLE hSessionHandle, int uiKeyIndex, RSArefPublicKey.ByRef pucPublicKey);
  public int SDF_GenerateKeyPair_RSA(SGD_HANDLE hSessionHandle, int uiKeyBits,
                                     RSArefPublicKey.ByRef pucPublicKey, RSArefPrivateKey.ByRef pucPrivateKey);
  public int SDF_CloseDevice(SGD_HANDLE hDeviceHandle);
}

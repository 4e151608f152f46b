/*
 * Loads a native library when the class is initialized and declares native methods that return int
 * results. verifyNative is the only Java logic here: it picks a hash type from the certificate's
 * signature algorithm before calling nativePkcs1Verify.
 */
package com.dalleria.mvaccine.crypto;

public final class KSNative
{
  static
  {
    // If the library cannot be loaded, class initialization fails and no method here can be
    // called.
    System.loadLibrary(StringTable.decodeText(""));
  }
  
  /**
   * The hash type is 8 or 9 for the two recognised signature algorithms and stays 0 otherwise. A
   * negative native result throws, while zero or positive results are returned unchanged.
   */
  public static int verifyNative(byte[] data, byte[] signature, byte[] certificate)
    throws Exception
  {
    ByteReader reader = new ByteReader(certificate);
    int hashType = 0;
    if (reader.signatureAlgorithm.equals(""))
    {
      hashType = 8;
    }
    else if (reader.signatureAlgorithm.equals(""))
    {
      hashType = 9;
    }
    int result = nativePkcs1Verify(data, data.length, certificate, certificate.length, signature, signature.length, hashType);
    LogStub.logInfo(ErrorStrings.decodeText("") + result);
    if (result < 0) {
      throw new Exception(StringTable.decodeText(""));
    }
    return result;
  }
  
  static native int nativeGetDHK(byte[] output, byte[] peerKey);
  
  static native int nativeGetDHPubKey(byte[] output);
  
  static native int nativePbeDecode(byte[] output, byte[] password, int passwordLength, byte[] data, int dataLength);
  
  static native int nativePkcs1Sign(byte[] output, byte[] key, int keyLength, byte[] data, int dataLength, int hashType);
  
  static native int nativePkcs1SignWithHash(byte[] output, byte[] key, int keyLength, byte[] data, int dataLength, int hashType);
  
  static native int nativePkcs1SignOther(byte[] output, byte[] key, int keyLength, byte[] data, int dataLength, int hashType);
  
  static native int nativePkcs1SignOtherWithHash(byte[] output, byte[] key, int keyLength, byte[] data, int dataLength, int hashType);
  
  static native int nativePkcs1Verify(byte[] data, int dataLength, byte[] certificate, int certificateLength, byte[] signature, int signatureLength, int hashType);
  
  static native int nativeEmeEncrypt(byte[] output, byte[] key, int keyLength, byte[] data, int dataLength);
}

/*
 * Talks to a remote server over a socket using length-prefixed frames, relying on the inherited
 * HsmBase members to build request payloads and to parse replies into shared fields such as mode,
 * flag, blocks, tail, payload and certificate. Most operations follow one path: build a request
 * with an inherited encoder, send it with writeFrame under a numeric frame type, read one reply
 * with readFrame and hand it to an inherited parser. initialize opens the socket lazily and runs
 * the key exchange until it succeeds; closeHsmSocket resets both, so the next initialize starts
 * over on a fresh connection. The int-returning methods that catch exceptions map IOException to
 * ERROR_101 and CryptoException or any other Exception to ERROR_GENERIC.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public final class KSHsmNet
  extends HsmBase
  implements Parcelable
{
  private static final String EMPTY_STRING = "";
  /**
   * Each constructor overwrites this, so it refers to the most recently created instance.
   */
  static KSHsmNet INSTANCE;
  public static final Parcelable.Creator CREATOR = new HsmNetCreator();
  /**
   * Set by putSignature in mode 1 once the stored password check passes, and read back through
   * getSignatureCertPath.
   */
  private String signatureCertPath;
  private CertificateInfo relayCertificate;
  public boolean relay;
  private String host = null;
  /**
   * Null until initialize or isPurpose opens it; closeHsmSocket sets it back to null after closing
   * it.
   */
  private SocketClient socket = null;
  private int port;
  /**
   * True once initialize has finished a successful key exchange; while it stays true, later
   * initialize calls skip the exchange.
   */
  private boolean initialized;
  
  public final String getSource()
    throws IOException, Exception, CryptoException
  {
    // mode selects the exchange: 1 sends frame type 103 and builds text from the parsed blocks
    // according to flag, 2 sends type 10 and returns payload as a string, and any other value
    // returns null without touching the socket.
    switch (mode)
    {
    case 1: 
      StringBuffer buffer = new StringBuffer();
      byte[] frame = buildSourceRequest();
      LogStub.logKeyed("", BerCodec.decodeText("") + frame);
      writeFrame(frame, 103);
      frame = readFrame();
      LogStub.logKeyed("", StringTable.decodeText("") + frame);
      parseSource(frame);
      LogStub.logKeyed("", BerCodec.decodeText("") + flag);
      // Flags -1, 1 and 2 use only the first block, 17 and 18 join count blocks with a newline
      // after each, and 3, 4, 19 and 20 use tail; any other flag leaves the buffer empty, so an
      // empty string is returned.
      switch (flag)
      {
      case -1: 
      case 1: 
      case 2: 
        // Decodes with the platform default charset, while the other branches pass a charset name
        // explicitly.
        buffer.append(new String(blocks[0]));
        LogStub.logKeyed("", StringTable.decodeText("") + blocks);
        LogStub.logKeyed("", BerCodec.decodeText("") + buffer);
        break;
      case 17: 
      case 18: 
        for (int i = 0; i < count; i++) {
          buffer.append(new String(blocks[i], BerCodec.decodeText("")) + '\n');
        }
        LogStub.logKeyed("", StringTable.decodeText("") + blocks);
        LogStub.logKeyed("", BerCodec.decodeText("") + buffer);
        break;
      case 3: 
      case 4: 
      case 19: 
      case 20: 
        buffer.append(new String(tail, StringTable.decodeText("")));
        LogStub.logKeyed("", BerCodec.decodeText("") + tail);
        LogStub.logKeyed("", StringTable.decodeText("") + buffer);
      }
      return buffer.toString();
    case 2: 
      byte[] plainRequest = encodePlainRequest();
      writeFrame(plainRequest, 10);
      byte[] plainResponse = readFrame();
      processPlainResponse(plainResponse);
      return new String(payload);
    }
    return null;
  }
  
  /**
   * Checks the password against the stored certificate at certPath, signs, and sends the signature
   * as frame type 105, returning 0 or the first nonzero code from the check, the signing or the
   * server. Outside mode 1 the certificate is first sent as type 12 and that reply handled before
   * signing. The password array is zeroed in place after signBytes returns, but an early return on
   * a failed check leaves it untouched.
   */
  public final int putSignature(String certPath, byte[] password)
  {
    SignCertKeyManager keyManager = new SignCertKeyManager();
    int result;
    if (mode == 1) {
      try
      {
        result = keyManager.checkStoredPassword(certPath, password);
        LogStub.logKeyed(BerCodec.decodeText(""), StringTable.decodeText("") + result);
        if (result != 0) {
          return result;
        }
        signatureCertPath = certPath;
        byte[] signed = signBytes(certPath, password);
        for (int j = 0; j < password.length; j++) {
          password[j] = 0;
        }
        // A null signature returns the inherited errorCode without sending anything.
        if (signed == null)
        {
          LogStub.logKeyed(BerCodec.decodeText(""), StringTable.decodeText("") + errorCode);
          return errorCode;
        }
        writeFrame(signed, 105);
        byte[] response = readFrame();
        result = parseSignatureResult(response);
        LogStub.logKeyed(BerCodec.decodeText(""), StringTable.decodeText("") + result);
      }
      catch (CryptoException e)
      {
        LogStub.logInfo(e.toString());
        return ErrorCodes.ERROR_GENERIC;
      }
      catch (IOException e)
      {
        LogStub.logInfo(e.toString());
        return ErrorCodes.ERROR_101;
      }
      catch (Exception e)
      {
        LogStub.logInfo(e.toString());
        return ErrorCodes.ERROR_GENERIC;
      }
    } else {
      try
      {
        result = keyManager.checkStoredPassword(certPath, password);
        LogStub.logKeyed(BerCodec.decodeText(""), StringTable.decodeText("") + result);
        if (result != 0) {
          return result;
        }
        byte[] frame = encodeCertificate(certPath);
        writeFrame(frame, 12);
        frame = readFrame();
        handleSignResponse(frame);
        frame = signBytes(certPath, password);
        for (int j = 0; j < password.length; j++) {
          password[j] = 0;
        }
        writeFrame(frame, 105);
        frame = readFrame();
        result = parseSignatureResult(frame);
      }
      catch (CryptoException e)
      {
        LogStub.logInfo(e.toString());
        return ErrorCodes.ERROR_GENERIC;
      }
      catch (IOException e)
      {
        LogStub.logInfo(e.toString());
        return ErrorCodes.ERROR_101;
      }
      catch (Exception e)
      {
        LogStub.logInfo(e.toString());
        return ErrorCodes.ERROR_GENERIC;
      }
    }
    if (result != 0)
    {
      LogStub.logKeyed(BerCodec.decodeText(""), StringTable.decodeText("") + result);
      return result;
    }
    return 0;
  }
  
  /**
   * Opens the socket if it is missing and, when no exchange has succeeded yet, runs exchangeKeys
   * twice; the second round's result decides success, and a nonzero value throws IOException
   * before initialized is set.
   */
  private void initialize()
    throws IOException, Exception, CryptoException
  {
    if (socket == null) {
      socket = new SocketClient(host, port);
    } else {
      LogStub.logInfo(StringTable.decodeText(""));
    }
    if (!initialized)
    {
      LogStub.logInfo(BerCodec.decodeText(""));
      int result = exchangeKeys();
      LogStub.logInfo(StringTable.decodeText("") + result);
      LogStub.logInfo(BerCodec.decodeText(""));
      result = exchangeKeys();
      LogStub.logInfo(StringTable.decodeText("") + result);
      if (result != 0) {
        throw new IOException("key exchange failed: " + result);
      }
    }
    else
    {
      LogStub.logInfo(StringTable.decodeText(""));
    }
    // Reached only after a successful or earlier exchange, so a failed exchange is attempted again
    // on the next call.
    initialized = true;
  }
  
  /**
   * Sends the inherited key block as frame type 102 and returns processEmResult's code; it does
   * not call initialize, so the socket must already be open.
   */
  public final int putEM()
  {
    try
    {
      byte[] frame = encodeKeyBlock();
      writeFrame(frame, 102);
      frame = readFrame();
      return processEmResult(frame);
    }
    catch (CryptoException e)
    {
      LogStub.logInfo(e.toString());
      return ErrorCodes.ERROR_GENERIC;
    }
    catch (IOException e)
    {
      LogStub.logInfo(e.toString());
      return ErrorCodes.ERROR_101;
    }
    catch (Exception e)
    {
      LogStub.logInfo(e.toString());
    }
    return ErrorCodes.ERROR_GENERIC;
  }
  
  /**
   * Runs initialize, sends the wrapped message as frame type 230 and returns the decoded reply;
   * unlike the int methods, exceptions reach the caller.
   */
  public final byte[] putMsgToBill(byte[] message)
    throws IOException, Exception, CryptoException
  {
    initialize();
    LogStub.logInfo(BerCodec.decodeText(""));
    byte[] request = wrapMessage(message);
    writeFrame(request, 230);
    LogStub.logInfo(StringTable.decodeText(""));
    byte[] response = readFrame();
    byte[] result = decodeResponse(response);
    LogStub.logInfo(BerCodec.decodeText(""));
    return result;
  }
  
  /**
   * Only stores the server address; no connection is made until initialize or isPurpose runs.
   */
  public KSHsmNet(String host, int port, Context context)
  {
    super(context);
    this.host = host;
    this.port = port;
    initialized = false;
    INSTANCE = this;
  }
  
  public KSHsmNet(String host, int port, String name, Context context)
  {
    super(name, context);
    this.host = host;
    this.port = port;
    initialized = false;
    INSTANCE = this;
  }
  
  /**
   * Rebuilds the text from the state left by the last parse, with no network traffic. Unlike
   * getSource, flags 1 and 17 return null, and a block whose charset is unsupported is printed and
   * left out rather than thrown.
   */
  public final String getPlainText()
  {
    StringBuffer buffer = new StringBuffer();
    LogStub.logKeyed("", BerCodec.decodeText("") + flag);
    if (mode == 1) {
      switch (flag)
      {
      case 1: 
        return null;
      case -1: 
      case 2: 
        try
        {
          buffer.append(new String(blocks[0], StringTable.decodeText("")));
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
        LogStub.logKeyed("", BerCodec.decodeText("") + buffer);
        break;
      case 17: 
        return null;
      case 18: 
        for (int i = 0; i < count; i++) {
          try
          {
            buffer.append(new String(blocks[i], StringTable.decodeText("")) + '\n');
          }
          catch (UnsupportedEncodingException e)
          {
            e.printStackTrace();
          }
        }
        break;
      case 3: 
      case 4: 
      case 19: 
      case 20: 
        try
        {
          buffer.append(new String(tail, StringTable.decodeText("")));
          LogStub.logKeyed("", BerCodec.decodeText("") + buffer);
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }
      }
      LogStub.logKeyed("", BerCodec.decodeText("") + buffer.toString());
      return buffer.toString();
    }
    if (mode == 2) {
      return new String(payload);
    }
    return null;
  }
  
  /**
   * Opens the socket if needed but skips the key exchange, sends a type 2 request and returns the
   * third byte of the reply; a reply shorter than three bytes throws
   * ArrayIndexOutOfBoundsException.
   */
  public final byte isPurpose()
    throws IOException, Exception, CryptoException
  {
    if (socket == null) {
      socket = new SocketClient(host, port);
    } else {
      LogStub.logInfo(StringTable.decodeText(""));
    }
    byte[] request = requestPurpose();
    LogStub.logTagged(BerCodec.decodeText(""), request);
    writeFrame(request, 2);
    byte[] response = readFrame();
    LogStub.logTagged(StringTable.decodeText(""), response);
    return response[2];
  }
  
  /**
   * Sends the sign request, then counts stored certificates whose isValid is false and returns
   * that count; a nonzero request result is returned instead. Example: three certificates with one
   * failing isValid give 1.
   */
  public final int getAcceptableList(String request)
  {
    try
    {
      int result = sendSignRequest(request);
      LogStub.logInfo(BerCodec.decodeText("") + result + StringTable.decodeText(""));
      if (result != 0)
      {
        LogStub.logInfo(BerCodec.decodeText("") + result + StringTable.decodeText(""));
        return result;
      }
      Vector certificates = CertificateStore.listAllCertificates(this);
      int invalidCount = 0;
      for (int k = 0; k < certificates.size(); k++) {
        if (!((CertificateInfo)certificates.elementAt(k)).isValid()) {
          invalidCount++;
        }
      }
      if (result != 0) {
        return result;
      }
      return invalidCount;
    }
    catch (CryptoException e)
    {
      LogStub.logInfo(e.toString());
      return ErrorCodes.ERROR_GENERIC;
    }
    catch (IOException e)
    {
      LogStub.logInfo(e.toString());
      return ErrorCodes.ERROR_101;
    }
    catch (Exception e)
    {
      LogStub.logInfo(e.toString());
    }
    return ErrorCodes.ERROR_GENERIC;
  }
  
  public final CertificateInfo getRelayCertificate()
  {
    return relayCertificate;
  }
  
  public final int getNumberOfPolicy()
  {
    return policyCount;
  }
  
  /**
   * Counts invalid certificates the same way as the String overload, but after the acceptable-list
   * query sent by sendAcceptableListRequest.
   */
  public final int getAcceptableList()
  {
    try
    {
      int result = sendAcceptableListRequest();
      if (result != 0) {
        return result;
      }
      Vector certificates = CertificateStore.listAllCertificates(this);
      int invalidCount = 0;
      for (int k = 0; k < certificates.size(); k++) {
        if (!((CertificateInfo)certificates.elementAt(k)).isValid()) {
          invalidCount++;
        }
      }
      if (result != 0) {
        return result;
      }
      return invalidCount;
    }
    catch (CryptoException e)
    {
      LogStub.logInfo(e.toString());
      return ErrorCodes.ERROR_GENERIC;
    }
    catch (IOException e)
    {
      LogStub.logInfo(e.toString());
      return ErrorCodes.ERROR_101;
    }
    catch (Exception e)
    {
      LogStub.logInfo(e.toString());
    }
    return ErrorCodes.ERROR_GENERIC;
  }
  
  /**
   * If close throws, including when socket is already null, the exception is only logged and
   * socket and initialized keep their values.
   */
  public final void closeHsmSocket()
  {
    try
    {
      socket.close();
      socket = null;
      initialized = false;
    }
    catch (Exception e)
    {
      LogStub.logInfo(BerCodec.decodeText(""));
    }
  }
  
  /**
   * Requests a certificate as frame type 102, parses it, then persists it with saveKeystore; a
   * failed save returns ERROR_100 in place of the parse result.
   */
  public final int getCertificate()
    throws IOException, Exception, CryptoException
  {
    byte[] frame = requestCertificate();
    writeFrame(frame, 102);
    frame = readFrame();
    LogStub.logTagged(StringTable.decodeText(""), frame);
    int result = parseCertificateResponse(frame);
    if (!saveKeystore()) {
      return ErrorCodes.ERROR_100;
    }
    return result;
  }
  
  public final boolean shouldDoRelay()
  {
    return relay;
  }
  
  public final String getAlternationSignsource()
  {
    return new String(tail);
  }
  
  /**
   * One key-exchange round sent as frame type 1; a null request returns ERROR_101 without writing
   * to the socket.
   */
  private int exchangeKeys()
    throws IOException, Exception, CryptoException
  {
    byte[] request = requestExchange();
    if (request == null) {
      return ErrorCodes.ERROR_101;
    }
    writeFrame(request, 1);
    byte[] response = readFrame();
    return parseExchangeResult(response);
  }
  
  public final String getSignatureCertPath()
  {
    return signatureCertPath;
  }
  
  public final int getShouldShowSource()
  {
    LogStub.logInfo(StringTable.decodeText("") + flag);
    return flag;
  }
  
  public final byte[][] getAcceptablelist()
  {
    return acceptablePolicies;
  }
  
  /**
   * Writes the certificate and keyFile bytes held from the last parse into a directory chosen by
   * issuer and named after the subject, then zeroes both arrays and drops them. Recognised issuers
   * map to a fixed base directory, while any other issuer gets its own directories created.
   * Returns false for a name that is not a single path component or on any exception.
   */
  private boolean saveKeystore()
    throws IOException
  {
    try
    {
      ByteReader reader = new ByteReader(certificate);
      String issuerName = reader.getIssuerOrganization();
      String baseDir;
      if (issuerName.equals("")) {
        baseDir = EMPTY_STRING;
      } else if (issuerName.equals("")) {
        baseDir = EMPTY_STRING;
      } else if (issuerName.equals("")) {
        baseDir = EMPTY_STRING;
      } else if (issuerName.equals("")) {
        baseDir = EMPTY_STRING;
      } else if (issuerName.equals("")) {
        baseDir = EMPTY_STRING;
      } else if (issuerName.equals("")) {
        baseDir = EMPTY_STRING;
      } else {
        // Rejecting separators and dot entries keeps the issuer name from placing directories
        // outside the base path.
        if (!isSinglePathComponent(issuerName)) {
          return false;
        }
        baseDir = BerCodec.decodeText("") + issuerName + "" + "";
        File dir = new File(StringTable.decodeText("") + issuerName);
        if (!dir.exists()) {
          // The parent is created before the child because mkdir makes only one level.
          dir.mkdir();
        }
        dir = new File(baseDir);
        if (!dir.exists()) {
          dir.mkdir();
        }
      }
      CertificateStore.refresh();
      String directoryName = reader.formatSubjectName();
      // The subject name gets the same single-component check before it becomes a directory name.
      if (!isSinglePathComponent(directoryName)) {
        return false;
      }
      String keyDir = baseDir + "" + directoryName;
      new File(keyDir).mkdir();
      LogStub.logTagged(BerCodec.decodeText(""), certificate);
      LogStub.logTagged(StringTable.decodeText(""), keyFile);
      IoUtils.writeFile(keyDir + BerCodec.decodeText(""), certificate, false);
      IoUtils.writeFile(keyDir + StringTable.decodeText(""), keyFile, false);
      // wipe the key material once it is written out
      int length = certificate.length;
      for (int j = 0; j < length; j++) {
        certificate[j] = 0;
      }
      LogStub.logTagged(BerCodec.decodeText(""), certificate);
      certificate = null;
      length = keyFile.length;
      for (int j = 0; j < length; j++) {
        keyFile[j] = 0;
      }
      LogStub.logTagged(StringTable.decodeText(""), keyFile);
      keyFile = null;
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Accepts a non-null name that contains neither '/' nor the platform separator, is not "." or
   * "..", and that File.getName returns unchanged. Example: "abc" passes, while "a/b" and ".."
   * fail.
   */
  private static boolean isSinglePathComponent(String name)
  {
    if ((name == null) || name.equals(".") || name.equals("..")) {
      return false;
    }
    return (name.indexOf('/') < 0) && (name.indexOf(File.separatorChar) < 0)
      && new File(name).getName().equals(name);
  }
  
  /**
   * Runs initialize and sends the encoded request as frame type 111. An empty reply returns
   * ERROR_200; a nonzero checkSignResult code is passed on only if it is one of the listed 50x
   * codes, and any other value results in 0.
   */
  private int sendSignRequest(String request)
    throws IOException, Exception, CryptoException
  {
    initialize();
    byte[] requestFrame = encodeSignRequest(request);
    LogStub.logTagged(BerCodec.decodeText(""), requestFrame);
    if (requestFrame == null) {
      return ErrorCodes.ERROR_GENERIC;
    }
    writeFrame(requestFrame, 111);
    byte[] response = readFrame();
    LogStub.logTagged(StringTable.decodeText(""), response);
    if (response.length == 0) {
      return ErrorCodes.ERROR_200;
    }
    int result = checkSignResult(response);
    if (result != 0)
    {
      switch (result)
      {
      case ErrorCodes.ERROR_507: 
        return ErrorCodes.ERROR_507;
      case ErrorCodes.ERROR_506: 
        return ErrorCodes.ERROR_506;
      case ErrorCodes.ERROR_505: 
        return ErrorCodes.ERROR_505;
      case ErrorCodes.ERROR_504: 
        return ErrorCodes.ERROR_504;
      case ErrorCodes.ERROR_502: 
        return ErrorCodes.ERROR_502;
      case ErrorCodes.ERROR_501: 
        return ErrorCodes.ERROR_501;
      }
    }
    return 0;
  }
  
  // Frame layout: one type byte, a big-endian 16-bit length, then the payload.
  private void writeFrame(byte[] data, int type)
    throws IOException, CryptoException
  {
    // Example: a 300-byte payload of type 105 gets header bytes 105, 1, 44, because 300 = 1 * 256
    // + 44.
    byte[] frame = new byte[data.length + 3];
    int length = data.length;
    frame[0] = ((byte)type);
    frame[1] = ((byte)(length >>> 8 & 0xFF));
    frame[2] = ((byte)(length & 0xFF));
    System.arraycopy(data, 0, frame, 3, data.length);
    socket.writeRaw(frame);
  }
  
  private byte[] readFrame()
    throws EOFException, IOException, Exception, CryptoException
  {
    byte[] frame = new byte[3];
    socket.readRaw(frame);
    // headers of type 15 are skipped for this server type
    if (PhoneInfo.carrierCode == 76) {
      while (frame[0] == 15) {
        socket.readRaw(frame);
      }
    }
    LogStub.logTagged(BerCodec.decodeText(""), frame);
    // Masking keeps each byte unsigned, so header bytes 0x01 0x2C give 300; any length above 8192
    // throws before the buffer is allocated. The type byte is read but not compared with the
    // request's type.
    int length = (frame[1] & 0xFF) * 256 + (frame[2] & 0xFF);
    if ((length < 0) || (length > 8192)) {
      throw new Exception(StringTable.decodeText("") + length);
    }
    frame = new byte[length];
    socket.readRaw(frame);
    LogStub.logTagged(BerCodec.decodeText(""), frame);
    LogStub.logKeyed("", StringTable.decodeText("") + frame);
    return frame;
  }
  
  /**
   * Runs initialize, sends the request as frame type 101, returns ERROR_200 on an empty reply, and
   * otherwise parses it into the inherited acceptable-list state and returns 0.
   */
  private int sendAcceptableListRequest()
    throws IOException, Exception, CryptoException
  {
    initialize();
    byte[] request = requestAcceptableList();
    LogStub.logTagged(StringTable.decodeText(""), request);
    if (request == null) {
      return ErrorCodes.ERROR_GENERIC;
    }
    writeFrame(request, 101);
    byte[] response = readFrame();
    LogStub.logTagged(BerCodec.decodeText(""), response);
    if (response.length == 0) {
      return ErrorCodes.ERROR_200;
    }
    parseAcceptableList(response);
    return 0;
  }
  
  @Override
  public final int describeContents()
  {
    return 0;
  }
  
  /**
   * Writes nothing, so a parceled instance carries none of its host, socket or key state.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags) {}
}

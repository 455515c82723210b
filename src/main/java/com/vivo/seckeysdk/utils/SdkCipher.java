/*
 * Wraps a native key library behind the Cipher interface, so AES and RSA encryption and
 * decryption, signing and signature checks all run in native code. getInstance builds one shared
 * instance: it starts the native side, asks it for a key version and public-key hash, reads a
 * device identifier and derives names from the package into a CipherConfig. Each crypto method
 * calls checkLoaded, builds a NativeRequest and executes it at most twice through shouldRetry.
 * Successful output is wrapped in a CipherPacket that carries a key name, a key version and a type
 * code. Decrypt and verify paths parse that packet back and reject key versions newer than the
 * config reports.
 */
package com.vivo.seckeysdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.seckeysdk.entry.CipherEntry;
import com.vivo.seckeysdk.entry.CipherEntryFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkCipher implements Cipher {
  /**
   * Shared instance. getInstance stores it before setup finishes and sets it back to null when
   * setup fails, so a later call starts over.
   */
  private static volatile SdkCipher instance;
  /**
   * Holds the context, name, key version, key hash, names and mode written by getInstance; every
   * other method reads from it.
   */
  public CipherConfig config = null;

  private SdkCipher() {
  }

  /**
   * Returns the cached instance when one exists. Otherwise it returns null if the context is null,
   * native init fails, the unique-id request fails or there is no package name. When the library
   * did not load, the instance is still returned, but its config holds only the context.
   */
  public static synchronized SdkCipher getInstance(Context paramContext) {
    // Success flag that decides at the end whether the new instance is kept.
    boolean bool;
    SdkCipher sdkCipher = instance;
    if (sdkCipher != null)
      return sdkCipher;
    instance = new SdkCipher();
    instance.config = new CipherConfig();
    instance.config.context = paramContext;
    sdkCipher = instance;
    // config was just created, so in practice this branch is taken when the caller passes a null
    // context.
    if (sdkCipher.config == null || sdkCipher.config.context == null) {
      bool = false;
      Logger.debug("SecurityKey", "Configure or context is null!");
    } else {
      // Set before the load check, so it is set even when the library failed to load.
      SDKCipherNative.initClass = true;
      if (!SDKCipherNative.isLoadSoOK) {
        // the instance is still returned; every operation then fails in checkLoaded()
        bool = true;
        Logger.debug("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
      } else if (!SDKCipherNative.init(sdkCipher.config.context.getApplicationContext())) {
        bool = false;
        Logger.debug("SecurityKey", "SDKCipherNative init fail!");
      } else {
        NativeRequest nativeRequest = new NativeRequest();
        // Sent once, with no retry loop. The response supplies the key version and public-key hash
        // stored below.
        nativeRequest.setOperateType(SDKCipherNative.OperateType.GET_UNIQUE_ID.ordinal());
        nativeRequest.setEncryptType(0);
        NativeResponse nativeResponse = SDKCipherNative.execute(nativeRequest);
        if (nativeResponse.getErr() != 0) {
          bool = false;
          Logger.debug("SecurityKey", "SDKCipherNative get fail:" + nativeResponse.getErr());
        } else {
          String str2 = readDeviceId();
          String str1 = str2;
          // Empty or null identifiers from every source become "Unknown".
          if (TextUtils.isEmpty(str2))
            str1 = "Unknown";
          instance.config.name = str1;
          instance.config.keyVersion = nativeResponse.getKeyVersion();
          // The public-key hash is kept as Base64 text.
          instance.config.keyHash = Base64Codec.encode(nativeResponse.getPubicKeyHash());
          String str = instance.config.context.getPackageName();
          if (str != null) {
            // The mode must be set before updateKeyName runs, because it selects the prefixed
            // key-name form.
            instance.config.mode = 4;
            instance.config.packageName = str;
            instance.config.shortName = str;
            // str is non-null here, so only an empty package name takes the "unknown" branch.
            if (str == null || TextUtils.isEmpty(str)) {
              instance.config.shortName = "unknown";
            } else {
              CipherConfig cipherConfig = instance.config;
              // Keeps the part after the last dot, so "com.example.app" gives "app". A name with
              // no dot is kept whole.
              int i = str.lastIndexOf('.');
              if (i != -1)
                cipherConfig.shortName = str.substring(i + 1);
            } 
            // Only names longer than 16 are cut, and then to their first 15 characters. A
            // 16-character name stays as it is, and a 20-character name becomes 15.
            if (instance.config.shortName.length() > 16) {
              CipherConfig cipherConfig = instance.config;
              cipherConfig.shortName = cipherConfig.shortName.substring(0, 15);
            } 
            // Runs last because it reads mode, packageName and the key version set above.
            instance.updateKeyName();
            bool = true;
          } else {
            bool = false;
            Logger.debug("SecurityKey", "sdk cipher packageName fail");
          } 
        } 
      } 
    } 
    if (bool)
      return instance; 
    // Dropping the half-built instance lets the next call retry the whole setup.
    instance = null;
    return null;
  }

  /**
   * Guard called at the start of each native-backed operation. It fails with code 182 when the
   * library is not loaded.
   */
  public static void checkLoaded() throws SecurityKeyException {
    if (!SDKCipherNative.isLoadSoOK) {
      Logger.debug("SecurityKey", "SDKCipherNative libvivoseckey.so is load failed, please check!");
      throw new SecurityKeyException("libvivoseckey.so is load failed,please check!", 182);
    } 
  }

  /**
   * Same flow as aesEncrypt, but the caller picks the action code and the packet type is fixed at
   * 17. verify passes 21322, which shouldRetry never reports, and encryptText passes 21321.
   */
  private byte[] encryptAes(byte[] paramArrayOfbyte, int paramInt1, int paramInt2) throws SecurityKeyException {
    checkLoaded();
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
    nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
    nativeRequest.setData(paramArrayOfbyte);
    nativeRequest.setKeyVersion(paramInt1);
    // i counts attempts. shouldRetry sees 1 after the first call and 2 after the second, and then
    // it stops.
    int i = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      i++;
    } while (shouldRetry(4, paramInt2, i, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "aesEncrypt response is null");
      throw new SecurityKeyException("unknown error!", -1000);
    }
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "aesEncrypt fail:" + nativeResponse.getErr());
      throw new SecurityKeyException(nativeResponse.getErr());
    } 
    if (nativeResponse.getOutput() == null) {
      Logger.debug("SecurityKey", "aesEncrypt output is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    // The packet takes the key version from the response rather than the requested one, and looks
    // up the key name for that version.
    return(new CipherPacket(this.config.getKeyName(nativeResponse.getKeyVersion()), nativeResponse.getKeyVersion(), 17, nativeResponse.getOutput())).encode();
  }

  /**
   * Sixteen bytes from SecureRandom, used as the key for generateKey type 16.
   */
  public static byte[] randomBytes() {
    SecureRandom secureRandom = new SecureRandom();
    byte[] arrayOfByte = new byte[16];
    secureRandom.nextBytes(arrayOfByte);
    return arrayOfByte;
  }

  private void updateKeyName() {
    boolean bool;
    CipherConfig cipherConfig;
    String str;
    if (this.config.mode == 4 || this.config.mode == 1 || this.config.mode == 3) {
      bool = true;
    } else {
      bool = false;
    } 
    if (bool) {
      if (getKeyVersion(1) == 1) {
        cipherConfig = this.config;
        StringBuilder stringBuilder = new StringBuilder("jnisgmain@");
        stringBuilder.append(this.config.packageName);
        str = stringBuilder.toString();
      } else {
        cipherConfig = this.config;
        StringBuilder stringBuilder = new StringBuilder("jnisgmain_v2@");
        stringBuilder.append(this.config.packageName);
        str = stringBuilder.toString();
      } 
    } else {
      cipherConfig = this.config;
      str = cipherConfig.packageName;
    } 
    cipherConfig.keyName = str;
  }

  /**
   * Tries three sources in order: an eMMC id file, a UFS id file, then two static methods on a
   * system class found by reflection. It returns the first usable value, or null when every source
   * fails.
   */
  private static String readDeviceId() {
    String str = null;
    BufferedReader bufferedReader = null;
    try {
      bufferedReader = new BufferedReader(new FileReader("/sys/block/mmcblk0/device/cid"));
      str = bufferedReader.readLine();
      // Only null counts as missing here, so an empty first line is returned as it is.
      if (str != null)
        return str;
    } catch (FileNotFoundException fileNotFoundException) {
      // no eMMC id on this device, try the UFS id next
    } catch (IOException iOException) {
      // Other read errors are logged, and the code then moves on to the next source.
      Logger.error("SecurityKey", "IOException when getDI_1", iOException);
    } finally {
      if (bufferedReader != null)
        try {
          bufferedReader.close();
        } catch (IOException iOException) {
          Logger.error("SecurityKey", "IOException when getDI_1", iOException);
        }  
    } 
    // str is cleared so nothing from the first attempt carries into the second.
    str = null;
    BufferedReader bufferedReader1 = null;
    try {
      bufferedReader1 = new BufferedReader(new FileReader("/sys/ufs/ufsid"));
      str = bufferedReader1.readLine();
      if (str != null)
        return str;
    } catch (FileNotFoundException fileNotFoundException) {
      // no UFS id either, fall back to the system API
    } catch (IOException iOException) {
      Logger.error("SecurityKey", "IOException when getDI_2", iOException);
    } finally {
      if (bufferedReader1 != null)
        try {
          bufferedReader1.close();
        } catch (IOException iOException) {
          Logger.error("SecurityKey", "IOException when getDI_2", iOException);
        }  
    } 
    try {
      // method names are assembled at runtime from characters
      Class<?> clazz = Class.forName("android.util.FtDeviceInfo");
      char[] arrayOfChar = new char[9];
      arrayOfChar[0] = 'g';
      arrayOfChar[1] = 'e';
      arrayOfChar[2] = 't';
      arrayOfChar[3] = 'E';
      arrayOfChar[4] = 'm';
      arrayOfChar[5] = 'm';
      arrayOfChar[6] = 'c';
      arrayOfChar[7] = 'I';
      arrayOfChar[8] = 'd';
      str = (String)clazz.getMethod(new String(arrayOfChar), new Class[0]).invoke(null, new Object[0]);
      // An empty or null result from the first method falls through to the second, whose result is
      // returned even if empty.
      if (!TextUtils.isEmpty(str))
        return str; 
      arrayOfChar = new char[8];
      arrayOfChar[0] = 'g';
      arrayOfChar[1] = 'e';
      arrayOfChar[2] = 't';
      arrayOfChar[3] = 'U';
      arrayOfChar[4] = 'F';
      arrayOfChar[5] = 'S';
      arrayOfChar[6] = 'I';
      arrayOfChar[7] = 'd';
      return (String)clazz.getMethod(new String(arrayOfChar), new Class[0]).invoke(null, new Object[0]);
    } catch (Throwable throwable) {
      // Any reflection failure returns whatever str holds, which may be the first method's empty
      // result.
      if (TextUtils.isEmpty(str))
        Logger.debug("SecurityKey", "getDI Failed. please check");
      return str;
    } 
  }

  /**
   * paramInt1 is a reporter code (always 4 here), paramInt2 the action code, paramInt3 the attempt
   * count, and the last argument the response. Every attempt is reported except for action 21322,
   * and a null response is reported with error 1000. It returns true only for a failed first
   * attempt: attempt 1 failing gives true, and attempt 2 gives false, so execute runs at most
   * twice.
   */
  public final boolean shouldRetry(int paramInt1, int paramInt2, int paramInt3, NativeResponse paramNativeResponse) {
    if (paramNativeResponse != null) {
      if (paramInt2 != 21322)
        ErrorReporter.report(this.config.context, paramInt1, paramInt3, paramInt2, paramNativeResponse.getErr()); 
      if (paramNativeResponse.getErr() == 0)
        return false; 
      Logger.debug("SecurityKey", "Actiontype " + ErrorReporter.describe(paramInt2) + "error: " + paramNativeResponse.getErr());
      if (paramInt3 < 2)
        return true; 
    } else {
      if (paramInt2 != 21322)
        ErrorReporter.report(this.config.context, paramInt1, paramInt3, paramInt2, 1000); 
      Logger.debug("SecurityKey", "Actiontype " + ErrorReporter.describe(paramInt2) + "return null");
      if (paramInt3 < 2)
        return true; 
    } 
    return false;
  }

  /**
   * Changes nothing and always reports false.
   */
  @Override
  public final boolean setEnabled(boolean paramBoolean) {
    return false;
  }

  /**
   * Converts the plaintext to text, encrypts it again with the packet's key version and compares
   * only the ciphertext bytes. The packet's type and key name play no part in the result.
   */
  @Override
  public final boolean verify(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2) throws SecurityKeyException {
    String str = DataHelper.toText(paramArrayOfbyte1);
    CipherPacket cipherPacket = CipherPacket.parse(paramArrayOfbyte2);
    int i = cipherPacket.keyVersion;
    paramArrayOfbyte1 = cipherPacket.data;
    // getBytes uses the platform default charset, so both sides must agree on it for a match.
    return Arrays.equals((CipherPacket.parse(encryptAes(str.getBytes(), i, 21322))).data, paramArrayOfbyte1);
  }

  @Override
  public final byte[] encrypt(byte[] paramArrayOfbyte) throws SecurityKeyException {
    // Uses packet type 5 and the type-1 key version from the config.
    return aesEncrypt(paramArrayOfbyte, 5, this.config.getKeyVersion(1));
  }

  /**
   * RSA encryption with an explicit key version. It reports under action 21314, and the packet
   * type is 7.
   */
  public final byte[] rsaEncrypt(byte[] paramArrayOfbyte, int paramInt) throws SecurityKeyException {
    checkLoaded();
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
    nativeRequest.setEncryptType(SDKCipherNative.EncryptType.RSA.ordinal());
    nativeRequest.setData(paramArrayOfbyte);
    nativeRequest.setKeyVersion(paramInt);
    int i = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      i++;
    } while (shouldRetry(4, 21314, i, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "rsaEncrypt response is null");
      throw new SecurityKeyException("unknown error!", -1000);
    }
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "rsaEncrypt fail:" + nativeResponse.getErr());
      throw new SecurityKeyException(nativeResponse.getErr());
    } 
    if (nativeResponse.getOutput() == null) {
      Logger.debug("SecurityKey", "rsaEncrypt output is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    return(new CipherPacket(this.config.getKeyName(nativeResponse.getKeyVersion()),
                            nativeResponse.getKeyVersion(), 7,
                            nativeResponse.getOutput())).encode();
  }

  /**
   * paramInt1 is written into the packet as its type, and paramInt2 is the key version requested
   * from native code. Retries are reported under action 21312.
   */
  public final byte[] aesEncrypt(byte[] paramArrayOfbyte, int paramInt1, int paramInt2) throws SecurityKeyException {
    checkLoaded();
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.ENCRYPT.ordinal());
    nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
    nativeRequest.setData(paramArrayOfbyte);
    nativeRequest.setKeyVersion(paramInt2);
    int i = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      i++;
    } while (shouldRetry(4, 21312, i, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "aesEncrypt response is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "aesEncrypt fail:" + nativeResponse.getErr());
      throw new SecurityKeyException(nativeResponse.getErr());
    } 
    if (nativeResponse.getOutput() == null) {
      Logger.debug("SecurityKey", "aesEncrypt output is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    return(new CipherPacket(this.config.getKeyName(nativeResponse.getKeyVersion()),
                            nativeResponse.getKeyVersion(), paramInt1,
                            nativeResponse.getOutput())).encode();
  }

  /**
   * Reads the packet type from the "encryptionType" key of the JSON options, defaulting to 5.
   * Malformed JSON is logged and the default is kept, so {"encryptionType":17} gives type 17 and
   * "{" gives 5.
   */
  @Override
  public final byte[] encrypt(byte[] paramArrayOfbyte, String paramString) throws SecurityKeyException {
    int i = 5;
    try {
      JSONObject jSONObject = new JSONObject(paramString);
      if (jSONObject.has("encryptionType"))
        i = jSONObject.getInt("encryptionType");
    } catch (JSONException jSONException) {
      Logger.error("SecurityKey", "Error: " + jSONException.getMessage(), jSONException);
    } 
    return aesEncrypt(paramArrayOfbyte, i, this.config.getKeyVersion(1));
  }

  @Override
  public final int getMode() {
    return this.config.mode;
  }

  @Override
  public final boolean importKey(String paramString) throws SecurityKeyException {
    // Always fails with code 601.
    throw new SecurityKeyException("Not Supported.", 601);
  }

  /**
   * The key-version limit comes from type 4. Native failure or a null response returns false
   * instead of throwing, but a missing library or a version that is too new still throws.
   */
  @Override
  public final boolean verifySignature(byte[] paramArrayOfbyte1, byte[] paramArrayOfbyte2) throws SecurityKeyException {
    checkLoaded();
    CipherPacket cipherPacket = CipherPacket.parse(paramArrayOfbyte2);
    int i = this.config.getKeyVersion(4);
    if (cipherPacket.keyVersion > i) {
      Logger.debug("SecurityKey", "signatureVerify  not supported for pkg.KeyVersion(" + cipherPacket.keyVersion + ") > sdk_currentKeyVersion(" + i + ")");
      throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
    } 
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.VERIFY.ordinal());
    nativeRequest.setEncryptType(0);
    nativeRequest.setKeyVersion(cipherPacket.keyVersion);
    // The native VERIFY call expects the message followed by the signature in one buffer. A
    // 10-byte message and a 64-byte signature give a 74-byte buffer with the signature starting at
    // offset 10.
    paramArrayOfbyte2 = new byte[(cipherPacket.data).length + paramArrayOfbyte1.length];
    System.arraycopy(paramArrayOfbyte1, 0, paramArrayOfbyte2, 0, paramArrayOfbyte1.length);
    System.arraycopy(cipherPacket.data, 0, paramArrayOfbyte2, paramArrayOfbyte1.length, (cipherPacket.data).length);
    nativeRequest.setData(paramArrayOfbyte2);
    int j = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      j++;
    } while (shouldRetry(4, 21317, j, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "sign response is null");
      return false;
    }
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "sign fail:" + nativeResponse.getErr());
      return false;
    } 
    return true;
  }

  /**
   * Accepts packet types 5, 3, 4, 17 and 15 only, and rejects others with code 154. It returns the
   * raw native output, not a packet.
   */
  @Override
  public final byte[] decrypt(byte[] paramArrayOfbyte) throws SecurityKeyException {
    checkLoaded();
    CipherPacket cipherPacket = CipherPacket.parse(paramArrayOfbyte);
    int j = cipherPacket.type;
    if (j != 5 && j != 3 && j != 4 && j != 17 && j != 15) {
      Logger.debug("SecurityKey", "aesDecrypt decrypt type " + j + " is not supported");
      throw new SecurityKeyException("encrypt type of data is not supported", 154);
    }
    int i = this.config.getKeyVersion(1);
    // Data sealed under a newer key version than the type-1 version in the config is refused with
    // code 183 before any native call.
    if (cipherPacket.keyVersion > i) {
      Logger.debug("SecurityKey", "aesDecrypt  not supported for pkg.KeyVersion(" + cipherPacket.keyVersion + ") > sdk_currentKeyVersion(" + i + ")");
      throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
    } 
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
    nativeRequest.setEncryptType(SDKCipherNative.EncryptType.AES.ordinal());
    nativeRequest.setKeyVersion(cipherPacket.keyVersion);
    nativeRequest.setData(cipherPacket.data);
    j = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      j++;
    } while (shouldRetry(4, 21313, j, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "aesDecrypt response is null");
      throw new SecurityKeyException("unknown error!", -1000);
    }
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "aesDecrypt fail:" + nativeResponse.getErr());
      throw new SecurityKeyException(nativeResponse.getErr());
    } 
    if (nativeResponse.getOutput() == null) {
      Logger.debug("SecurityKey", "aesDecrypt output is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    return nativeResponse.getOutput();
  }

  /**
   * Signing with an explicit key version, under action 21316. The result is wrapped as packet type
   * 9.
   */
  public final byte[] sign(byte[] paramArrayOfbyte, int paramInt) throws SecurityKeyException {
    checkLoaded();
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.SIGN.ordinal());
    nativeRequest.setEncryptType(0);
    nativeRequest.setData(paramArrayOfbyte);
    nativeRequest.setKeyVersion(paramInt);
    int i = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      i++;
    } while (shouldRetry(4, 21316, i, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "sign response is null");
      throw new SecurityKeyException("unknown error!", -1000);
    }
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "sign fail:" + nativeResponse.getErr());
      throw new SecurityKeyException(nativeResponse.getErr());
    } 
    if (nativeResponse.getOutput() == null) {
      Logger.debug("SecurityKey", "sign output is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    return(new CipherPacket(this.config.getKeyName(nativeResponse.getKeyVersion()),
                            nativeResponse.getKeyVersion(), 9,
                            nativeResponse.getOutput())).encode();
  }

  @Override
  public final byte[] rsaEncrypt(byte[] paramArrayOfbyte, String paramString) throws SecurityKeyException {
    // The options string is ignored.
    return rsaEncrypt(paramArrayOfbyte);
  }

  @Override
  public final String getName() {
    return this.config.name;
  }

  /**
   * Accepts only 3 or 4. config.mode is not assigned here, so updateKeyName recomputes from the
   * mode already stored.
   */
  @Override
  public final boolean setMode(int paramInt) {
    if (paramInt == 3 || paramInt == 4) {
      updateKeyName();
      return true;
    } 
    Logger.debug("SecurityKey", "setCipherMode not supported:" + paramInt);
    return false;
  }

  @Override
  public final byte[] rsaEncrypt(byte[] paramArrayOfbyte) throws SecurityKeyException {
    // The default RSA key version is the type-2 entry in the config.
    return rsaEncrypt(paramArrayOfbyte, this.config.getKeyVersion(2));
  }

  @Override
  public final byte[] sign(byte[] paramArrayOfbyte, String paramString) throws SecurityKeyException {
    // The options string is ignored.
    return sign(paramArrayOfbyte);
  }

  @Override
  public final int getKeyVersion(int paramInt) {
    return this.config.getKeyVersion(paramInt);
  }

  @Override
  public final boolean needsUpdate() throws SecurityKeyException {
    // Always false; nothing is checked.
    return false;
  }

  /**
   * Unlike decrypt, it does not check the packet type. Only the key version is limited, by the
   * type-2 version in the config.
   */
  @Override
  public final byte[] rsaDecrypt(byte[] paramArrayOfbyte) throws SecurityKeyException {
    checkLoaded();
    CipherPacket cipherPacket = CipherPacket.parse(paramArrayOfbyte);
    int i = this.config.getKeyVersion(2);
    if (cipherPacket.keyVersion > i) {
      Logger.debug("SecurityKey", "rsaDecrypt  not supported for pkg.KeyVersion(" + cipherPacket.keyVersion + ") > sdk_currentKeyVersion(" + i + ")");
      throw new SecurityKeyException("decrypt  keyversion  of the data is greater than the currently supported version", 183);
    } 
    NativeRequest nativeRequest = new NativeRequest();
    nativeRequest.setOperateType(SDKCipherNative.OperateType.DECRYPT.ordinal());
    nativeRequest.setEncryptType(SDKCipherNative.EncryptType.RSA.ordinal());
    nativeRequest.setKeyVersion(cipherPacket.keyVersion);
    nativeRequest.setData(cipherPacket.data);
    i = 0;
    NativeResponse nativeResponse;
    do {
      nativeResponse = SDKCipherNative.execute(nativeRequest);
      i++;
    } while (shouldRetry(4, 21315, i, nativeResponse));
    if (nativeResponse == null) {
      Logger.debug("SecurityKey", "rsaDecrypt response is null");
      throw new SecurityKeyException("unknown error!", -1000);
    }
    if (nativeResponse.getErr() != 0) {
      Logger.debug("SecurityKey", "rsaDecrypt fail:" + nativeResponse.getErr());
      throw new SecurityKeyException(nativeResponse.getErr());
    } 
    if (nativeResponse.getOutput() == null) {
      Logger.debug("SecurityKey", "rsaDecrypt output is null");
      throw new SecurityKeyException("unknown error!", -1000);
    } 
    return nativeResponse.getOutput();
  }

  @Override
  public final String getPublicKey() throws SecurityKeyException {
    throw new SecurityKeyException("Not Supported.", 601);
  }

  @Override
  public final byte[] exportKey(int paramInt) throws SecurityKeyException {
    Logger.debug("SecurityKey", "exportKey not supported");
    // Always fails with code 152.
    throw new SecurityKeyException("operate mode not match", 152);
  }

  @Override
  public final byte[] encryptText(byte[] paramArrayOfbyte) throws SecurityKeyException {
    // Encrypts the text form of the input as packet type 17, reported under action 21321.
    return encryptAes(DataHelper.toText(paramArrayOfbyte).getBytes(), this.config.getKeyVersion(1), 21321);
  }

  @Override
  public final boolean isOpen() {
    // Always false.
    return false;
  }

  /**
   * Chooses the key version by type: 5, 15 and 17 use the type-1 version; 6 and 10 use type 2; 16
   * uses 1; any other type uses 0. For example, type 6 with a type-2 version of 2 encodes a packet
   * with version 2, type 6 and no data.
   */
  @Override
  public final byte[] generateKey(int paramInt) throws SecurityKeyException {
    checkLoaded();
    int i;
    if (paramInt != 5) {
      if (paramInt == 6 || paramInt == 10) {
        i = this.config.getKeyVersion(2);
      } else if (paramInt == 15 || paramInt == 17) {
        i = this.config.getKeyVersion(1);
      } else if (paramInt == 16) {
        i = 1;
      } else {
        i = 0;
      } 
    } else {
      i = this.config.getKeyVersion(1);
    } 
    if (paramInt == 16) {
      // Type 16 creates its own key named "fixedKey@" plus the package, with version 1 and a fresh
      // random key.
      CipherData cipherData = new CipherData("fixedKey@" + this.config.packageName, 1, paramInt, null);
      cipherData.keyBytes = randomBytes();
      CipherEntry cipherEntry = (CipherEntry)CipherEntryFactory.createEntry(3);
      cipherEntry.keyName = cipherData.keyName;
      cipherEntry.keyVersion = cipherData.keyVersion;
      cipherEntry.data = cipherData.data;
      // Only non-null parts are copied onto the entry. Here the IV and extra bytes were never set,
      // so they stay at whatever the entry already holds.
      if (cipherData.keyBytes != null)
        cipherEntry.keyBytes = cipherData.keyBytes; 
      if (cipherData.ivBytes != null)
        cipherEntry.ivBytes = cipherData.ivBytes; 
      if (cipherData.extraBytes != null)
        cipherEntry.extraBytes = cipherData.extraBytes; 
      // pack must run before encoded is read.
      cipherEntry.pack();
      return cipherEntry.encoded;
    } 
    // Every type other than 16 returns only a key header with the config's key name and no key
    // material.
    return (new CipherPacket(this.config.keyName, i, paramInt, null)).encodeKey();
  }

  @Override
  public final byte[] sign(byte[] paramArrayOfbyte) throws SecurityKeyException {
    // The default signing key version is the type-2 entry in the config.
    return sign(paramArrayOfbyte, this.config.getKeyVersion(2));
  }

  @Override
  public final String getKeyName() {
    return this.config.keyName;
  }
}

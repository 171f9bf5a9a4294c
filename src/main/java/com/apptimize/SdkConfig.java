/*
 * Holds process-wide SDK state in public static fields, along with a routine that builds an
 * RSA-style public key through KeyFactory. The strings array is filled once at class load by
 * decode, and loadPublicKey reads it by position. Its first entry is a log message, its second the
 * algorithm name, and its third and fourth the messages logged for each kind of failure. Any code
 * in the package may read or write the flags directly, and nothing here synchronizes that access.
 */
package com.apptimize;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SdkConfig {
  /**
   * The order of these four entries matters, because loadPublicKey reads them by index 0 to 3.
   */
  private static final String[] strings = { decode(""), decode(""), decode(""), decode("") };

  public static final String tag = SdkConfig.class.getSimpleName();
  public static boolean isReady = false;
  public static boolean isRunning = false;
  public static boolean isPaused = false;
  public static boolean isEnabled = false;

  public static long lastTimestamp = 0;
  public static SamplingLevel state = SamplingLevel.DEFAULT;
  public static boolean hasLoaded = false;
  public static boolean isOffline = false;
  public static boolean isSynced = false;
  public static boolean isConfigured = false;
  public static boolean useDefaults = true;
  public static boolean isDirty = false;

  public static int retryCount = 0;
  public static boolean isCached = false;
  public static boolean hasError = false;
  public static boolean isSent = false;
  public static boolean isFlushed = false;
  public static boolean isFailed = false;
  public static boolean isLocked = false;
  public static boolean isTracking = false;

  public static String userId = null;
  public static String deviceToken = null;
  public static String sessionId = null;

  public static boolean isOptedOut = false;
  public static boolean isVerified = false;

  public static PublicKey publicKey = null;

  static {
    // This block runs once at class initialization, after the field initializers. It runs only
    // when Reflect.isAvailable() returns true, and it sets the listed flags and identifiers to
    // false or null.
    if (Reflect.isAvailable()) {
      isReady = false;
      isRunning = false;
      isOffline = false;
      isSynced = false;
      isConfigured = false;
      hasError = false;
      isSent = false;
      isFlushed = false;
      isFailed = false;
      isLocked = false;
      isTracking = false;
      SdkConfig.userId = null;
      SdkConfig.deviceToken = null;
      SdkConfig.sessionId = null;
      SdkConfig.isOptedOut = false;
      SdkConfig.isVerified = false;
    }
  }

  /**
   * If key creation fails, the exception is logged and publicKey keeps whatever value it held
   * before, which is null unless an earlier call succeeded.
   */
  public static void loadPublicKey() {
    try {
      SdkLog.info(tag, strings[0]);
      // KeyFactory.getInstance throws NoSuchAlgorithmException when the platform has no provider
      // for the named algorithm, and the second catch handles that case.
      KeyFactory keyFactory = KeyFactory.getInstance(strings[1]);
      X509EncodedKeySpec decodedKey = new X509EncodedKeySpec(new byte[]{});
      publicKey = keyFactory.generatePublic(decodedKey);
    } catch (InvalidKeySpecException e) {
      SdkLog.error(tag, strings[2], e);
    } catch (NoSuchAlgorithmException e) {
      SdkLog.error(tag, strings[3], e);
    }
  }

  // Reverses the XOR obfuscation of the string literals.
  private static String decode(String encoded) {
    // XOR is its own inverse, so this turns each character back by XOR-ing it with the same key
    // that was used to produce it.
    char[] chars = encoded.toCharArray();
    int index = 0;
    while (index < chars.length) {
      int key;
      // The key repeats every five characters, so index 7 uses the case 2 key, since 7 % 5 is 2.
      // An empty input returns an empty interned string.
      switch (index % 5) {
      case 0:
        key = 42;
        break;
      case 1:
        key = 69;
        break;
      case 2:
        key = 86;
        break;
      case 3:
        key = 58;
        break;
      default:
        key = 124;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    }
    return new String(chars).intern();
  }
}

/*
 * Holds the private preferences file with the sealed session and the AAD bytes, and supplies the
 * AES key from Android Keystore. The key is created once under a fixed alias and reused on later
 * calls. SessionBridge locks on this instance around every read and write.
 */
package app.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public final class SessionStore {
  private static final String KEY_ALIAS = "granite.session.v1";
  private static final String PREF_NAME = "sealed_session";
  private static final String SESSION_KEY = "session";

  public final byte[] aad;
  public final SharedPreferences prefs;

  public SessionStore(final Context context) {
    this.prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    // The AAD is bound to the package name, so a sealed value opens only with this exact string;
    // for example, package "x.y" gives "x.y.session.v1".
    this.aad = (context.getPackageName() + ".session.v1").getBytes(StandardCharsets.UTF_8);
  }

  /**
   * The method is synchronized on the instance, the same monitor SessionBridge holds, so a clear
   * from inside its blocks re-enters without waiting.
   */
  public final synchronized void clearStoredSession() {
    prefs.edit().remove(SESSION_KEY).commit();
  }

  public static SecretKey getSessionKey()
      throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
      NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException,
      CertificateException {
    final KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    // An existing key is returned as is; only the first call generates a 256-bit AES key limited
    // to GCM without padding.
    if (keyStore.containsAlias(KEY_ALIAS)) {
      return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
    }
    final KeyGenerator keyGenerator = KeyGenerator.getInstance(
        KeyProperties.KEY_ALGORITHM_AES,
        "AndroidKeyStore");
    keyGenerator.init(
        new KeyGenParameterSpec.Builder(
            KEY_ALIAS,
            KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
            .setKeySize(256)
            .build());
    return keyGenerator.generateKey();
  }
}

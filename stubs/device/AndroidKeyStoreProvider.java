/*
 * Stand-in for the device's Android Keystore, which Robolectric lacks: a JCA provider named
 * "AndroidKeyStore" with only what SessionStore calls. Its KeyGenerator makes a real random AES key
 * of the spec's size and keeps it in memory under the spec's alias; the KeyStore finds it there.
 * Nothing is hardware-backed and nothing outlives the process.
 */
package device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public final class AndroidKeyStoreProvider extends Provider {
  static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the device key store");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", Generator.class.getName());
  }

  public static final class Generator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override
    protected void engineInit(final AlgorithmParameterSpec params, final SecureRandom random) {
      // Only the spec's alias and key size are used. The Android Keystore rejects a spec that is
      // not a KeyGenParameterSpec with InvalidAlgorithmParameterException, where this cast throws
      // ClassCastException, and it enforces the spec's purposes, block modes and padding, which
      // are ignored here.
      spec = (KeyGenParameterSpec) params;
    }

    @Override
    protected SecretKey engineGenerateKey() {
      try {
        final KeyGenerator aes = KeyGenerator.getInstance("AES");
        aes.init(spec.getKeySize());
        final SecretKey key = aes.generateKey();
        KEYS.put(spec.getKeystoreAlias(), key);
        return key;
      } catch (final GeneralSecurityException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    protected void engineInit(final SecureRandom random) {
      throw new UnsupportedOperationException();
    }

    @Override
    protected void engineInit(final int keySize, final SecureRandom random) {
      throw new UnsupportedOperationException();
    }
  }

  // Only load, containsAlias and getKey are called; the rest of KeyStoreSpi is refused.
  public static final class Store extends KeyStoreSpi {
    @Override
    public void engineLoad(final InputStream stream, final char[] password) {
    }

    @Override
    public boolean engineContainsAlias(final String alias) {
      return KEYS.containsKey(alias);
    }

    @Override
    public Key engineGetKey(final String alias, final char[] password) {
      // Hands back the software key itself, with readable encoded bytes. The Android Keystore
      // returns a key whose getEncoded gives null.
      return KEYS.get(alias);
    }

    @Override
    public boolean engineIsKeyEntry(final String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Enumeration<String> engineAliases() {
      throw new UnsupportedOperationException();
    }

    @Override
    public int engineSize() {
      throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] engineGetCertificateChain(final String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Certificate engineGetCertificate(final String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Date engineGetCreationDate(final String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public boolean engineIsCertificateEntry(final String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public String engineGetCertificateAlias(final Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(
        final String alias, final Key key, final char[] password, final Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetKeyEntry(final String alias, final byte[] key, final Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(final String alias, final Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineDeleteEntry(final String alias) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineStore(final OutputStream stream, final char[] password) {
      throw new UnsupportedOperationException();
    }
  }
}

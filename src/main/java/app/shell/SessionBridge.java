/*
 * JavaScript bridge that keeps one session token sealed with AES-GCM in SessionStore. Every call
 * first requires activity.alive and not destroyed, then locks the store so reads, writes and
 * clears never interleave.
 */
package app.shell;

import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.granite.learning.MainActivity;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public final class SessionBridge {
  public final MainActivity activity;

  public SessionBridge(final MainActivity activity) {
    this.activity = activity;
  }

  @JavascriptInterface
  public boolean setSession(final String token) {
    if (!activity.alive || activity.destroyed) return false;
    final SessionStore store = activity.preferenceStore;
    synchronized (store) {
      // Accepts only 32 to 128 URL-safe Base64 characters; null or anything else returns false
      // without touching storage.
      if (token == null || !token.matches("[A-Za-z0-9_-]{32,128}")) return false;
      try {
        final Cipher encryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is supplied, so the cipher generates one; getIV reads it back so it can be stored
        // beside the ciphertext.
        encryptCipher.init(Cipher.ENCRYPT_MODE, SessionStore.getSessionKey());
        encryptCipher.updateAAD(store.aad);
        // The stored form is "v1:<IV>:<ciphertext with tag>", each part Base64 without line
        // breaks; a 128-character token seals to 144 bytes, which is 192 Base64 characters.
        final String sealed = "v1:"
            + Base64.encodeToString(encryptCipher.getIV(), Base64.NO_WRAP)
            + ":"
            + Base64.encodeToString(
                encryptCipher.doFinal(token.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
        return store.prefs.edit().putString("session", sealed).commit();
      } catch (final Exception ignored) {
        // Any failure wipes the stored value rather than leaving an older token in place.
        store.clearStoredSession();
        return false;
      }
    }
  }

  // A damaged or oversized stored value is erased instead of being returned.
  @JavascriptInterface
  public String getSession() {
    if (!activity.alive || activity.destroyed) return "";
    final SessionStore store = activity.preferenceStore;
    synchronized (store) {
      final String sealed = store.prefs.getString("session", "");
      if (sealed.isEmpty()) return "";
      try {
        if (sealed.length() > 1_024) throw new IllegalArgumentException();
        // A limit of -1 keeps empty trailing parts, so "v1:x:" still counts three parts and fails
        // later at decoding.
        final String[] parts = sealed.split(":", -1);
        if (parts.length != 3 || !parts[0].equals("v1")) {
          throw new IllegalArgumentException();
        }
        final Cipher decryptCipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Decryption must use the same 128-bit tag length and AAD as sealing; otherwise doFinal
        // throws and the entry is erased.
        decryptCipher.init(
            Cipher.DECRYPT_MODE,
            SessionStore.getSessionKey(),
            new GCMParameterSpec(128, Base64.decode(parts[1], Base64.NO_WRAP)));
        decryptCipher.updateAAD(store.aad);
        final String token = new String(
            decryptCipher.doFinal(Base64.decode(parts[2], Base64.NO_WRAP)),
            StandardCharsets.UTF_8);
        if (!token.matches("[A-Za-z0-9_-]{32,128}")) {
          throw new IllegalArgumentException();
        }
        return token;
      } catch (final Exception ignored) {
        store.clearStoredSession();
        return "";
      }
    }
  }

  @JavascriptInterface
  public void clearSession() {
    if (activity.alive && !activity.destroyed) activity.preferenceStore.clearStoredSession();
  }
}

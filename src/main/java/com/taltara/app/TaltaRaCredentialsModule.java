/*
 * Stores a single FatSecret session string for JavaScript, encrypted with AES-GCM under a key held
 * in the Android Keystore and saved Base64-encoded in a private SharedPreferences file. The get,
 * set and clear methods are exposed to React under the module name TaltaRaCredentials and report
 * back through promises. All three share the "fatsecret" preference entry, whose bytes are the IV
 * followed by the ciphertext and tag; reading assumes the IV occupies the first 12 bytes.
 */
package com.taltara.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class TaltaRaCredentialsModule extends ReactContextBaseJavaModule {
  private final ReactApplicationContext context;
  /**
   * Keystore alias of the AES key; changing it makes existing entries undecryptable, so they fail
   * and are cleared on the next read.
   */
  private final String alias = "TaltaRaFatSecretSession";
  private final Lazy<SharedPreferences> preferences;

  public TaltaRaCredentialsModule(ReactApplicationContext context) {
    super(context);
    Intrinsics.checkNotNullParameter(context, "context");
    this.context = context;
    // The preferences file is opened on first use rather than in the constructor.
    this.preferences = LazyKt.lazy(() -> this.context.getSharedPreferences("taltara_credentials", Context.MODE_PRIVATE));
  }

  private SharedPreferences getPreferences() {
    return preferences.getValue();
  }

  /**
   * Returns the key already stored under the alias, or generates one restricted to GCM without
   * padding; load(null) must run before the keystore can be queried.
   */
  private SecretKey key() throws GeneralSecurityException, IOException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    Key existing = keyStore.getKey(alias, null);
    if (existing instanceof SecretKey key) return key;
    KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
    KeyGenParameterSpec spec = new KeyGenParameterSpec.Builder(
      alias,
      KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT
    )
      .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
      .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
      .build();
    generator.init(spec);
    SecretKey generated = generator.generateKey();
    Intrinsics.checkNotNullExpressionValue(generated, "generateKey(...)");
    return generated;
  }

  @ReactMethod
  public void getFatSecretSession(Promise promise) {
    Intrinsics.checkNotNullParameter(promise, "promise");
    try {
      String encoded = getPreferences().getString("fatsecret", null);
      // An absent entry resolves null instead of rejecting.
      if (encoded == null) {
        promise.resolve(null);
        return;
      }
      // Layout example: a 10-byte UTF-8 value is stored as 12 IV bytes, then 10 ciphertext bytes
      // and a 16-byte tag, 38 bytes in all.
      byte[] bundle = Base64.decode(encoded, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      SecretKey key = key();
      Intrinsics.checkNotNull(bundle);
      byte[] iv = ArraysKt.copyOfRange(bundle, 0, 12);
      // The 128-bit tag length has to match the tag length used when the value was written, or
      // decryption fails.
      cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, iv));
      byte[] payload = cipher.doFinal(ArraysKt.copyOfRange(bundle, 12, bundle.length));
      Intrinsics.checkNotNullExpressionValue(payload, "doFinal(...)");
      promise.resolve(new String(payload, Charsets.UTF_8));
    } catch (Exception error) {
      // Any failure, such as a changed key or corrupt data, deletes the entry, so the next read
      // resolves null instead of failing again.
      getPreferences().edit().remove("fatsecret").apply();
      promise.reject("CREDENTIAL_READ", error);
    }
  }

  @Override
  public String getName() {
    return "TaltaRaCredentials";
  }

  @ReactMethod
  public void setFatSecretSession(String value, Promise promise) {
    Intrinsics.checkNotNullParameter(value, "value");
    Intrinsics.checkNotNullParameter(promise, "promise");
    try {
      Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
      // No IV is supplied, so the cipher generates a fresh one on each call, which getIV() then
      // reads back.
      cipher.init(Cipher.ENCRYPT_MODE, key());
      byte[] iv = cipher.getIV();
      Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
      byte[] encrypted = cipher.doFinal(value.getBytes(Charsets.UTF_8));
      Intrinsics.checkNotNullExpressionValue(encrypted, "doFinal(...)");
      // The IV is prepended to match the split done when reading, and NO_WRAP matches the decode
      // flag.
      String encoded = Base64.encodeToString(ArraysKt.plus(iv, encrypted), Base64.NO_WRAP);
      // apply() updates the in-memory preferences at once and writes to disk in the background, so
      // the promise can resolve before the write completes.
      getPreferences().edit().putString("fatsecret", encoded).apply();
      promise.resolve(null);
    } catch (Exception error) {
      promise.reject("CREDENTIAL_WRITE", error);
    }
  }

  @ReactMethod
  public void clearFatSecretSession(Promise promise) {
    Intrinsics.checkNotNullParameter(promise, "promise");
    // Only the stored value is removed; the keystore key stays and is reused by later writes.
    getPreferences().edit().remove("fatsecret").apply();
    promise.resolve(null);
  }
}

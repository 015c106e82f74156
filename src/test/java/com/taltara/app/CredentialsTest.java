/*
 * Checks the credentials module against a provider registered under the AndroidKeyStore name. A
 * saved session must be stored as Base64 of a 12-byte nonce followed by AES-GCM ciphertext under
 * the keystore alias, and get must read it back. Clear must remove it, and data that cannot be
 * decrypted must be rejected once and then be gone.
 */
package com.taltara.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import device.AndroidKeyStoreProvider;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyStore;
import java.security.Security;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The FatSecret session kept under the keystore key. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
  private TaltaRaCredentialsModule credentials;
  private SharedPreferences kept;

  @Before
  public void openAppOnADeviceWithAKeystore() {
    // Security.addProvider does nothing when a provider of that name is already installed, so any
    // existing AndroidKeyStore entry is removed first.
    Security.removeProvider("AndroidKeyStore");
    Security.addProvider(new AndroidKeyStoreProvider());
    App.open();
    credentials = App.module("TaltaRaCredentials");
    kept = App.application().getSharedPreferences("taltara_credentials", Context.MODE_PRIVATE);
  }

  private App.Answer get() {
    App.Answer answer = new App.Answer();
    credentials.getFatSecretSession(answer);
    return answer;
  }

  @Test
  public void setKeepsTheSessionEncryptedAndGetReadsItBack() throws Exception {
    // The Cyrillic text checks that the session goes through as UTF-8.
    String session = "{\"token\":\"сессия-42\"}";
    App.Answer set = new App.Answer();
    credentials.setFatSecretSession(session, set);
    assertTrue(set.resolved);

    byte[] bundle = Base64.getDecoder().decode(kept.getString("fatsecret", null));
    // ISO-8859-1 maps each byte to one char, so any plaintext run of the word would show up.
    assertFalse(new String(bundle, StandardCharsets.ISO_8859_1).contains("token"));
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    keyStore.load(null);
    Key key = keyStore.getKey("TaltaRaFatSecretSession", null);
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    // Decrypts by hand: bytes 0 to 11 are the GCM nonce and the rest is ciphertext with its
    // 128-bit tag.
    cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, Arrays.copyOfRange(bundle, 0, 12)));
    assertArrayEquals(session.getBytes(StandardCharsets.UTF_8), cipher.doFinal(bundle, 12, bundle.length - 12));

    assertEquals(session, get().value);
  }

  @Test
  public void getResolvesNullWhenNothingIsKeptOrAfterClear() {
    App.Answer empty = get();
    assertTrue(empty.resolved);
    assertNull(empty.value);

    credentials.setFatSecretSession("token", new App.Answer());
    App.Answer cleared = new App.Answer();
    credentials.clearFatSecretSession(cleared);
    assertTrue(cleared.resolved);
    assertFalse(kept.contains("fatsecret"));
    assertNull(get().value);
  }

  @Test
  public void unreadableDataIsRejectedAndDropped() {
    credentials.setFatSecretSession("token", new App.Answer());
    // Overwrites the entry with 40 zero bytes: 12 taken as the nonce and 28 that cannot pass the
    // GCM tag check.
    kept.edit().putString("fatsecret", Base64.getEncoder().encodeToString(new byte[40])).commit();
    assertEquals("CREDENTIAL_READ", get().code);
    // The rejected read must also delete the entry, so the following get resolves null instead of
    // failing again.
    App.Answer next = get();
    assertTrue(next.resolved);
    assertNull(next.value);
  }
}

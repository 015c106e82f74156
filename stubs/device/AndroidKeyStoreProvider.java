/*
 * Stand-in for the device keystore ("AndroidKeyStore"), which Robolectric does not have: a JCA
 * provider whose KeyStore holds keys by alias in memory, and whose AES KeyGenerator makes a real AES
 * key for a KeyGenParameterSpec and keeps it under the spec's alias. Encryption stays with the JDK.
 * A device has its keystore before the app runs; here the run or test that plays the device adds
 * this provider with Security.addProvider.
 */
package device;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

/**
 * Keys live in one static map shared by every instance of this provider, not in lasting storage as
 * on a device, and stay only as long as the JVM.
 */
public final class AndroidKeyStoreProvider extends Provider {
  private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();

  public AndroidKeyStoreProvider() {
    super("AndroidKeyStore", "1.0", "In-memory stand-in for the device keystore");
    put("KeyStore.AndroidKeyStore", Store.class.getName());
    put("KeyGenerator.AES", AesGenerator.class.getName());
  }

  public static final class AesGenerator extends KeyGeneratorSpi {
    private KeyGenParameterSpec spec;

    @Override
    protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
      spec = (KeyGenParameterSpec) params;
    }

    @Override
    protected void engineInit(SecureRandom random) {
      throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
    }

    @Override
    protected void engineInit(int keySize, SecureRandom random) {
      throw new UnsupportedOperationException("A KeyGenParameterSpec is required");
    }

    @Override
    protected SecretKey engineGenerateKey() {
      try {
        KeyGenerator generator = KeyGenerator.getInstance("AES", "SunJCE");
        // Only the spec's alias and key size are used, so the purposes, block modes, paddings and
        // auth rules it sets are not enforced as on a device, and the key is a plain SunJCE key
        // whose getEncoded gives its bytes, where the device keystore gives none.
        generator.init(spec.getKeySize() > 0 ? spec.getKeySize() : 128);
        SecretKey key = generator.generateKey();
        KEYS.put(spec.getKeystoreAlias(), key);
        return key;
      } catch (Exception error) {
        throw new IllegalStateException(error);
      }
    }
  }

  public static final class Store extends KeyStoreSpi {
    @Override
    public void engineLoad(InputStream stream, char[] password) {
    }

    @Override
    public Key engineGetKey(String alias, char[] password) {
      return KEYS.get(alias);
    }

    @Override
    public boolean engineContainsAlias(String alias) {
      return KEYS.containsKey(alias);
    }

    @Override
    public boolean engineIsKeyEntry(String alias) {
      return KEYS.containsKey(alias);
    }

    @Override
    public void engineDeleteEntry(String alias) {
      KEYS.remove(alias);
    }

    @Override
    public Enumeration<String> engineAliases() {
      return Collections.enumeration(KEYS.keySet());
    }

    @Override
    public int engineSize() {
      return KEYS.size();
    }

    @Override
    public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
      KEYS.put(alias, key);
    }

    @Override
    public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
      throw new UnsupportedOperationException();
    }

    @Override
    public void engineSetCertificateEntry(String alias, Certificate cert) {
      throw new UnsupportedOperationException();
    }

    @Override
    public Certificate[] engineGetCertificateChain(String alias) {
      return null;
    }

    @Override
    public Certificate engineGetCertificate(String alias) {
      return null;
    }

    @Override
    public String engineGetCertificateAlias(Certificate cert) {
      return null;
    }

    @Override
    public boolean engineIsCertificateEntry(String alias) {
      return false;
    }

    @Override
    public Date engineGetCreationDate(String alias) {
      return null;
    }

    @Override
    public void engineStore(OutputStream stream, char[] password) {
      throw new UnsupportedOperationException();
    }
  }
}

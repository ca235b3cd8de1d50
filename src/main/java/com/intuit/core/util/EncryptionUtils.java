/*
 * Encrypts and decrypts strings with a symmetric cipher. The key is built from a device id and the
 * Build device, manufacturer and model fields, and ciphertext is passed around as URL-safe Base64
 * text. Both ciphers are created on first use and kept in static fields. Each direction keeps its
 * own static map from input to output, so a repeated value skips the cipher. Failures are printed
 * and turn into a null result.
 */
package com.intuit.core.util;

import android.os.Build;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
    /**
     * The same algorithm name goes to Cipher.getInstance and to the SecretKeySpec, so both
     * directions and the key agree.
     */
    private static final String kEncryptionAlgorithm = "PBEWithSHA256And256BitAES-CBC-BC";
    private static final String kCharsetEncoding = "UTF-8";

    private static Cipher encryptionCipher;
    private static Cipher decryptionCipher;

    /**
     * Keyed by ciphertext in decrypt and by plaintext in encrypt. Both maps are created on demand,
     * and emptyCache sets them back to null.
     */
    private static Map<String, String> decryptedValuesForEncryptedKey;
    private static Map<String, String> encryptedValuesForDecryptedKey;

    /**
     * initialize cipher for symmetric encryption of values
     */
    private static Cipher prepareEncryptionCypher(String ANDROID_ID) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(kEncryptionAlgorithm);
            Key cipherKey = getCipherKey(ANDROID_ID);
            cipher.init(Cipher.ENCRYPT_MODE, cipherKey);
            return cipher;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }

        // Reached only after a caught exception was printed; encrypt and decrypt treat null as
        // failure and return null themselves.
        return null;
    }

    /**
     * initialize cipher for symmetric decryption of values
     */
    private static Cipher prepareDecryptionCypher(String ANDROID_ID) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance(kEncryptionAlgorithm);
            Key cipherKey = getCipherKey(ANDROID_ID);
            cipher.init(Cipher.DECRYPT_MODE,
                    cipherKey);
            return cipher;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static Key getCipherKey(String androidId) {
        // A null id falls back to a fixed 13-character text, so it also takes the split branches
        // below: "non-andr" first, then "oid".
        String idSource = (androidId == null? "non-androidid" : androidId);

        String firstPass;

        if (idSource.length() > 8) {
            firstPass = idSource.substring(0, 8);
        } else {
            firstPass = idSource;
        }

        String creds;

        if (idSource.length() > 8) {
            // For longer ids the first 8 characters go before Build.DEVICE and the rest comes
            // after it, joined directly to Build.MANUFACTURER. For example, the id
            // 0123456789abcdef splits into 01234567 and 89abcdef.
            creds = firstPass + "/" + Build.DEVICE + "/" + idSource.substring(8) + Build.MANUFACTURER + "/" + Build.MODEL + "KEY_SALT_PLACEHOLDER";
        } else {
            creds = firstPass + "/" + Build.DEVICE + "/" + Build.MANUFACTURER + "/" + Build.MODEL + "KEY_SALT_PLACEHOLDER";
        }

        // Uses the platform default charset, unlike the explicit UTF-8 used for the values
        // themselves.
        byte[] cred = creds.getBytes();

        byte[] keyBytes;

        // Picks the largest AES key size the text can fill and keeps only its leading bytes: 40
        // bytes of text give a 32-byte key, 30 give 24, and anything up to 24 gives 16.
        if (cred.length > 32) {
            keyBytes = new byte[32];
        } else if (cred.length > 24) {
            keyBytes = new byte[24];
        } else {
            keyBytes = new byte[16];
        }

        System.arraycopy(cred, 0, keyBytes, 0, keyBytes.length);

        return new SecretKeySpec(keyBytes, kEncryptionAlgorithm);
    }

    /**
     * perform encryption logic
     *
     * @param unencrypted unencrypted value
     * @return value encrypted with a key derived from the device id
     */
    public static String encrypt(String unencrypted, String ANDROID_ID) {
        String ret = null;
        try {
            // cache lookup for encrypted value
            if (encryptedValuesForDecryptedKey == null) {
                encryptedValuesForDecryptedKey = new HashMap<>();
            }
            // A cache hit returns the earlier ciphertext without using the cipher, so equal inputs
            // give equal outputs until emptyCache runs.
            String cachedWorkingValue =
                    encryptedValuesForDecryptedKey.get(unencrypted);
            if (cachedWorkingValue != null) {
                ret = cachedWorkingValue;
            } else {


                byte[] raw = unencrypted.getBytes(kCharsetEncoding);

                if (encryptionCipher == null) {
                    // The cipher is built from this call's id only when none exists yet; later
                    // calls keep using it whatever id they pass.
                    encryptionCipher = prepareEncryptionCypher(ANDROID_ID);
                    if (encryptionCipher == null) {
                        return null;
                    }
                }

                byte[] encrypted = encryptionCipher.doFinal(raw);
                // URL_SAFE with NO_WRAP gives one line that uses '-' and '_' instead of '+' and
                // '/'; decrypt decodes with the same flags.
                ret = new String(Base64.encode(encrypted, Base64.URL_SAFE | Base64.NO_WRAP), kCharsetEncoding);

                // Cached only after doFinal succeeds, so an input that failed is tried again on
                // the next call.
                encryptedValuesForDecryptedKey.put(unencrypted, ret);

            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * perform decryption logic
     *
     * @param encrypted encrypted value
     * @return value decrypted with a key derived from the device id
     */
    public static String decrypt(String encrypted, String ANDROID_ID) {
        String ret = null;
        try {
            // cache lookup for decrypted value
            if (decryptedValuesForEncryptedKey == null) {
                decryptedValuesForEncryptedKey = new HashMap<>();
            }
            String cachedWorkingValue =
                    decryptedValuesForEncryptedKey.get(encrypted);
            if (cachedWorkingValue != null) {
                ret = cachedWorkingValue;
            } else {


                byte[] raw = Base64.decode(encrypted.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);

                if (decryptionCipher == null) {
                    decryptionCipher = prepareDecryptionCypher(ANDROID_ID);
                    if (decryptionCipher == null) {
                        return null;
                    }
                }
                byte[] decrypted = decryptionCipher.doFinal(raw);
                ret = new String(decrypted, kCharsetEncoding);

                // Filled only on success. A BadPaddingException, for example for text encrypted
                // under another key, leaves ret null and caches nothing.
                decryptedValuesForEncryptedKey.put(encrypted, ret);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Nulling the maps makes the next call create fresh ones; the stored ciphers and their key are
     * kept.
     */
    public static void emptyCache() {
        if (encryptedValuesForDecryptedKey != null) {
            encryptedValuesForDecryptedKey.clear();
            encryptedValuesForDecryptedKey = null;
        }

        if (decryptedValuesForEncryptedKey != null) {
            decryptedValuesForEncryptedKey.clear();
            decryptedValuesForEncryptedKey = null;
        }
    }
}

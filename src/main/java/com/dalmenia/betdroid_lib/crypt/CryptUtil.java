package com.dalmenia.betdroid_lib.crypt;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.dalmenia.betdroid_lib.BetdroidApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * AES-GCM encryption of the fast-login credentials with a key the app generates once and keeps in its
 * private preferences. Encrypted values are Base64 of the 12-byte IV followed by the cipher text.
 */
public class CryptUtil {

    private static final String TAG = "CryptUtil";
    private static final String PREFS = "crypt_prefs";
    private static final String KEY = "aes_key";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;

    public static void generateKeyIfNeed() {
        if (hasKey()) {
            return;
        }
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            String key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
            prefs().edit().putString(KEY, key).apply();
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "cannot generate key", e);
        }
    }

    public static boolean hasKey() {
        return prefs().contains(KEY);
    }

    /**
     * Joins two strings (either may hold any character) into one; unpackStrings splits them again.
     */
    public static String packStrings(String first, String second) {
        return new JSONArray().put(first).put(second).toString();
    }

    public static String[] unpackStrings(String packed) throws JSONException {
        JSONArray array = new JSONArray(packed);
        return new String[]{array.getString(0), array.getString(1)};
    }

    /**
     * @return the encrypted text, or null without a key
     */
    public static String encrypt(String plain) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key());
            byte[] data = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[IV_LENGTH + data.length];
            System.arraycopy(cipher.getIV(), 0, out, 0, IV_LENGTH);
            System.arraycopy(data, 0, out, IV_LENGTH, data.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "cannot encrypt", e);
            return null;
        }
    }

    /**
     * @return the plain text, or null when the text was not encrypted with the app's key
     */
    public static String decrypt(String encrypted) {
        try {
            byte[] in = Base64.decode(encrypted, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            Log.e(TAG, "cannot decrypt", e);
            return null;
        }
    }

    private static SecretKey key() {
        return new SecretKeySpec(Base64.decode(prefs().getString(KEY, null), Base64.NO_WRAP), "AES");
    }

    private static SharedPreferences prefs() {
        return BetdroidApplication.instance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

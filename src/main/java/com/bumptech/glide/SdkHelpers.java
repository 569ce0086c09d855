package com.bumptech.glide;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's small helpers: keys, AES, JSON merging, stream reading, MD5.
 */
public final class SdkHelpers {
    private SdkHelpers() {
    }

    /** 16 random hex characters: an AES key or IV. */
    public static String randomKey() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    /** AES/CBC/PKCS5Padding encryption with the UTF-8 bytes of key and iv. */
    public static byte[] aesEncrypt(String key, String iv, byte[] plain) throws Exception {
        return aes(Cipher.ENCRYPT_MODE, key, iv, plain);
    }

    /** Decrypts what aesEncrypt encrypted. */
    public static byte[] aesDecrypt(String key, String iv, byte[] encrypted) throws Exception {
        return aes(Cipher.DECRYPT_MODE, key, iv, encrypted);
    }

    private static byte[] aes(int mode, String key, String iv, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    /** Copies every key of props (a JSONObject, or nothing when null) into out. */
    public static void copyProperties(Object props, JSONObject out) throws JSONException {
        if (!(props instanceof JSONObject)) return;
        JSONObject source = (JSONObject) props;
        for (Iterator<String> it = source.keys(); it.hasNext(); ) {
            String key = it.next();
            out.put(key, source.get(key));
        }
    }

    /** Copies the keys of src into dst where dst has none. */
    public static void copyMissingKeys(JSONObject src, JSONObject dst) throws JSONException {
        for (Iterator<String> it = src.keys(); it.hasNext(); ) {
            String key = it.next();
            if (!dst.has(key)) dst.put(key, src.get(key));
        }
    }

    /** Reads the stream as UTF-8; null gives "". */
    public static String readStream(InputStream in) throws IOException {
        if (in == null) return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }

    /** MD5 of the text, in lower-case hex. */
    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

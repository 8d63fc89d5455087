/*
 * Derives an AES key and a CBC initialisation vector from one text key, then encrypts strings into
 * Base64 text. The constructor computes both once, and encrypt builds a fresh AES/CBC/PKCS5Padding
 * cipher on every call, so one instance can encrypt many values.
 */
package com.zalrotro.korea.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCipher{

    private String iv;
    private Key keySpec;

    public AesCipher(String key) throws UnsupportedEncodingException {
        // The IV is the key's first 16 characters, so a key shorter than 16 characters makes
        // substring throw.
        this.iv = key.substring(0,16);
        // The AES key is the key's first 16 UTF-8 bytes, and a shorter byte array leaves the rest
        // as zero, so the key is always 128 bits.
        byte[] keyBytes = new byte[16];
        byte[] b = key.getBytes("UTF-8");
        int len = b.length;
        if (len > keyBytes.length) {
            len = keyBytes.length;
        }
        System.arraycopy(b, 0, keyBytes, 0, len);
        this.keySpec = new SecretKeySpec(keyBytes, "AES");
    }

    public String encrypt(String text) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
        byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
        byte[] encode = Base64.encodeBase64(encrypted);
        return new String(encode);
    }
}

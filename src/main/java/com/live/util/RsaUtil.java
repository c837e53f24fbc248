/*
 * Builds an RSA public key from X.509-encoded bytes and encrypts a byte array with it in one
 * PKCS#1 v1.5 block.
 */
package com.live.util;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 公钥加密
 */
public class RsaUtil {

    /**
     * 解析 X.509 编码的 RSA 公钥
     */
    public static PublicKey parsePublicKey(byte[] encoded) throws GeneralSecurityException {
        // Bad or non-RSA key bytes throw InvalidKeySpecException, a GeneralSecurityException.
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    public static byte[] encrypt(byte[] data, PublicKey key) throws GeneralSecurityException {
        // PKCS1Padding limits the data to the key size in bytes minus 11, for example 245 bytes
        // with a 2048-bit key; longer data makes doFinal throw.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return cipher.doFinal(data);
    }
}

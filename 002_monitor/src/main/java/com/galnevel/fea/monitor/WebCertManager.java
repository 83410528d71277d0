/*
 * Loads an RSA key pair from two resources through FileReadAndWriteUtil and uses it to encrypt
 * strings with the public key and decrypt them with the private key, passing ciphertext around as
 * Base64 text. The single instance is created lazily through a holder class. init must run once
 * before encryptStr or decryptStr, because both ciphers read the key fields it sets. The raw
 * public key bytes are also kept as Base64 and handed out through getPubkeyContentBase64.
 */
package com.galnevel.fea.monitor;

import com.galnevel.fea.monitor.utils.FileReadAndWriteUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 「描述」：后台管理网站证书管理类
 *
 */
public final class WebCertManager {

    private static final Logger LOGGER = LogManager.getLogger(WebCertManager.class);

    private static final String PUBKEY_FILE_NAME = "WebCert.pub";
    private static final String PRIVATE_FILE_NAME = "WebCert.p8";

    /**
     * Base64 of the raw public key file; null until init runs.
     */
    private String pubkeyContentBase64;

    private PublicKey pubkey;

    private PrivateKey privateKey;

    /**
     * The JVM initialises this holder on the first getInstance call, which gives thread-safe lazy
     * creation without locking.
     */
    private static class WebCertManagerHolder {
        private static final WebCertManager INSTANCE = new WebCertManager();
    }

    /**
     * 业务类获取本单例方法
     *
     * @return 单例
     */
    public static WebCertManager getInstance() {
        return WebCertManagerHolder.INSTANCE;
    }

    private WebCertManager() {
    }

    /**
     * The public key file must hold a DER X.509 SubjectPublicKeyInfo and the private key file a
     * DER PKCS#8 key; PEM text or any other format makes generatePublic or generatePrivate throw
     * InvalidKeySpecException.
     */
    public void init() throws NoSuchAlgorithmException, InvalidKeySpecException, IOException {
        byte[] pubkeyContent = FileReadAndWriteUtil.readResource(PUBKEY_FILE_NAME);
        pubkeyContentBase64 = Base64.getEncoder().encodeToString(pubkeyContent);
        final KeyFactory pubKf = KeyFactory.getInstance(AsymEncryptAlgEnum.RSA.getStandardAlgName());
        final X509EncodedKeySpec pubSpec = new X509EncodedKeySpec(pubkeyContent);
        this.pubkey = pubKf.generatePublic(pubSpec);

        byte[] privateKeyContent = FileReadAndWriteUtil.readResource(PRIVATE_FILE_NAME);
        final KeyFactory privateKf = KeyFactory.getInstance(AsymEncryptAlgEnum.RSA.getStandardAlgName());
        final PKCS8EncodedKeySpec privateSpec = new PKCS8EncodedKeySpec(privateKeyContent);
        this.privateKey = privateKf.generatePrivate(privateSpec);
    }

    public String encryptStr(String originalStr, Charset charset) {
        // Null, empty or whitespace-only input yields an empty string without touching the cipher,
        // so " " encrypts to "".
        if (null == originalStr || originalStr.trim().isEmpty()) {
            return "";
        }
        try {
            // The whole byte array goes through one doFinal call, so text longer than a single RSA
            // block allows for the key size throws and is caught below.
            byte[] encryptData = this.encrypt(originalStr.getBytes(charset));
            return Base64.getEncoder().encodeToString(encryptData);
        } catch (Exception cause) {
            LOGGER.warn("{} encrypt fail. ", originalStr, cause);
        }
        return originalStr;
    }

    public String decryptStr(String cipherStr, Charset charset) {
        if (null == cipherStr || cipherStr.trim().isEmpty()) {
            return "";
        }
        try {
            // Input that is not valid Base64 makes decode throw IllegalArgumentException, which
            // the catch below also takes.
            byte[] cipherBytes = Base64.getDecoder().decode(cipherStr);
            return new String(this.decrypt(cipherBytes), charset);
        } catch (Exception cause) {
            LOGGER.warn("{} decrypt fail. ", cipherStr, cause);
        }
        return cipherStr;
    }

    private byte[] encrypt(byte[] rawData) throws NoSuchAlgorithmException, NoSuchPaddingException
            , InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        // Creating a Cipher on each call avoids sharing one stateful Cipher object between callers
        // of the singleton.
        Cipher cipher = Cipher.getInstance(pubkey.getAlgorithm());
        cipher.init(Cipher.ENCRYPT_MODE, pubkey);
        return cipher.doFinal(rawData);
    }

    private byte[] decrypt(byte[] cipherData) throws NoSuchAlgorithmException, NoSuchPaddingException
            , InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance(privateKey.getAlgorithm());
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(cipherData);
    }

    public String getPubkeyContentBase64() {
        return pubkeyContentBase64;
    }
}

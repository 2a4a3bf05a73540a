package com.syvitia.libs.base.utils;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Helper for using RSA.
 */
public class RSAUtils {
    /**
     * Default public key
     */
    public static final String DEFAULT_PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJVtWaurIGYPwGWTP9j5g1tbkVwtZvVWPM/QK8Chr+IFlzdyG2rlcamfb1HAx9XUBPWyGd7T3CR73IG24XatKacCAwEAAQ==";
	
	/**
	 * The default length of the asymmetric encryption key.
	 */
	public static final int defaultLength = 1024;

    /**
     * Create a RSA key pair.
     * @return key pair
     * @throws Exception
     */
    public static KeyPair generateKeyPair() throws Exception {
        return generateKeyPair(defaultLength);
    }

    /**
     * Create a RSA key pair.
     * @param length key length
     * @return key pair
     * @throws Exception
     */
    public static KeyPair generateKeyPair(int length) throws Exception {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
        keyPairGen.initialize(length);
        return keyPairGen.generateKeyPair();
    }

    /**
     * Parse public key
     * @param publicKey public key
     * @return public key
     * @throws Exception
     */
    public static PublicKey parsePublicKey(String publicKey) throws Exception {
        byte[] bt = Base64Decoder.decodeToBytes(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bt);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey re = keyFactory.generatePublic(keySpec);
        return re;
    }

    /**
     * Parse private key
     * @param privateKey private key
     * @return private key
     * @throws Exception
     */
    public static PrivateKey parsePrivateKey(String privateKey) throws Exception {
        byte[] bt = Base64Decoder.decodeToBytes(privateKey);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(bt);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey re = keyFactory.generatePrivate(keySpec);
        return re;
    }

    /**
     * Encryption using public key
     * @param message Encrypted content
     * @param publicKey public key
     * @return Ciphertext
     * @throws Exception
     */
    public static byte[] encrypt(byte[] message, PublicKey publicKey) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(message);
    }

    /**
     * Encode encrypted information (Base64 encoding is required)
     * @param message Unencrypted information
     * @param publicKey public key
     * @return Encrypted information
     * @throws Exception
     */
    public static String encodeBase64(byte[] message, String publicKey) throws Exception {
        return Base64Encoder.encode(RSAUtils.encrypt(message, publicKey));
    }

    /**
     * Decoded encrypted information ( base64 decoding is required)，Then call decrypt (private key) decrypted plaintext.
     *
     * @param message The encrypted data to be decoded
     * @return byte[] Encrypted byte array, used to call decrypt (private key) decrypted plaintext.
     * @throws Exception
     */
    public static byte[] decodeBase64(String message) throws Exception {
        return Base64Decoder.decodeToBytes(message);
    }
	
	/**
	 * Encryption using public key
	 * @param message Encrypted content
     * @param publicKey public key
     * @return Ciphertext
	 * @throws Exception
	 */
	public static byte[] encrypt(byte[] message, String publicKey) throws Exception {
		PublicKey pk = parsePublicKey(publicKey);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, pk);
		return cipher.doFinal(message);
	}
	
    /**
     * Decryption using private key
     * @param message
     * @param privateKey
     * @return
     * @throws Exception
     */
	public static byte[] decrypt(byte[] message, PrivateKey privateKey) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return cipher.doFinal(message);
	}
	
    /**
     * Decryption using private key
     * @param message
     * @param privateKey
     * @return
     * @throws Exception
     */
	public static byte[] decrypt(byte[] message, String privateKey) throws Exception {
	    PrivateKey pk = parsePrivateKey(privateKey);
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, pk);
		return cipher.doFinal(message);
	}
	
}

/*
 * Encrypts byte data into Base64 text and decrypts Base64 text back into a string, using a JCE
 * transformation string and a key taken directly from text. Both encrypt and decrypt call
 * getCipher, which creates a Cipher, turns the key text into bytes with the given encoding and
 * initialises the Cipher in the requested mode. Decryption restores the data only when the same
 * algorithm, key and encoding are used in both directions. No state is shared between calls,
 * because each call builds a fresh Cipher.
 */
package io.aime.aimemisc.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.apache.log4j.Logger;

/**
 * A cryptography utility class which supports both DES and AES algorithms with
 * default settings. Below are the specifications:
 * <p>
 * AES: mode = ECB, padding scheme = PKCS5Padding
 * </p>
 * <p>
 * DES: mode = ECB, padding scheme = PKCS5Padding
 * </p>
 *
 */
public final class Encryption {

    private static final Logger LOG = Logger.getLogger(Encryption.class
            .getName());

    /**
     * These transformation strings are meant to be passed as the algorithm argument; getCipher
     * takes the part before the first slash as the key algorithm, and AES accepts only 16, 24 or
     * 32 key bytes.
     */
    public static final String AES_ALGORITHM = "AES/ECB/PKCS5Padding";
    public static final String DES_ALGORITHM = "DES/ECB/PKCS5Padding";


    /**
     * Utility method to create a preconfigured Cipher object to encrypt/decrypt
     * the given input.
     *
     * @param algorithm
     *            the algorithm used by the cipher (DES or AES with their
     *            associated options such as mode and padding)
     * @param encryptionKey
     *            the secret key used for encryption/decryption
     * @param encoding
     *            the character encoding used to turn the key into bytes
     * @param cipherMode
     *            the cipher mode (encrypt or decrypt)
     * @return the Cipher object
     */
    public static Cipher getCipher(final String algorithm,
                                   final String encryptionKey, final String encoding,
                                   final int cipherMode) throws InvalidKeyException,
            UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException {
        // An unknown transformation or padding makes getInstance throw before any key work is
        // done.
        final Cipher cipher = Cipher.getInstance(algorithm);
        // The key is the raw encoded text, not a hash of it, so a 16-character ASCII key in UTF-8
        // gives 16 bytes and selects AES-128; multi-byte characters change the length.
        final SecretKeySpec secretKey = new SecretKeySpec(
                encryptionKey.getBytes(encoding), algorithm.split("\\/")[0]);
        // If the key length does not fit the algorithm, init throws InvalidKeyException.
        cipher.init(cipherMode, secretKey);
        return cipher;
    }

    /**
     * Method to encrypt the given data with the given algorithm and key.
     *
     * @param data
     *            the data to encrypt.
     * @param algorithm
     *            the algorithm (DES or AES with their associated options such
     *            as mode and padding)
     * @param encryptionKey
     *            the secret key used for encryption/decryption
     * @param encoding
     *            the character encoding of the key
     * @return the encrypted data, in Base64 encoding
     */
    public static String encrypt(final byte[] data, final String algorithm,
                                 final String encryptionKey, final String encoding)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        final Cipher cipherObject = getCipher(algorithm, encryptionKey,
                encoding, Cipher.ENCRYPT_MODE);
        // PKCS5 padding rounds the output up to whole blocks: for example, 20 input bytes under
        // AES with 16-byte blocks give 32 cipher bytes, which become 44 Base64 characters.
        return Base64.encodeBase64String(cipherObject.doFinal(data));
    }

    /**
     * Method to decrypt the given Base64 data with the given algorithm and key.
     *
     * @param cipher
     *            the encrypted data, in Base64 encoding.
     * @param algorithm
     *            the algorithm (DES or AES with their associated options such
     *            as mode and padding)
     * @param encryptionKey
     *            the secret key used for encryption/decryption
     * @param encoding
     *            the character encoding of the key and of the decrypted text
     * @return the clear text data
     */
    public static String decrypt(final String cipher, final String algorithm,
                                 final String encryptionKey, final String encoding)
            throws NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException, UnsupportedEncodingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {
        final Cipher cipherObject = getCipher(algorithm, encryptionKey,
                encoding, Cipher.DECRYPT_MODE);
        // A wrong key usually fails with BadPaddingException, and decoded data that is not a whole
        // number of blocks fails with IllegalBlockSizeException; the clear bytes are read back
        // with the key's encoding.
        return new String(
                cipherObject.doFinal(Base64.decodeBase64(cipher)), encoding);
    }

    /**
     * utility method to pad a given byte array.
     *
     * @param data
     *            the original data, as a byte array.
     * @param blocSize
     *            the block size the padded length must be a multiple of
     * @param padValue
     *            the value used to pad the data
     * @return a padded byte array.
     */
    private static byte[] dataPadding(final byte[] data, final int blocSize,
                                      final byte padValue) {
        // Already aligned input, including an empty array, is returned as the same array rather
        // than a copy; a blocSize of zero throws ArithmeticException here.
        if (data.length % blocSize == 0) {
            return data;
        }

        // The length is rounded up to the next multiple of the block size; for example, 5 bytes
        // with blocSize 8 gives 5 + (8 - 5) = 8.
        final byte[] newData = new byte[data.length
                + (blocSize - (data.length % blocSize))];
        for (int k = 0; k < newData.length; k++) {
            // Original bytes are kept in place and only the added tail is filled with padValue.
            newData[k] = k < data.length ? data[k] : padValue;
        }

        return newData;
    }
}

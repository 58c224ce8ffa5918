/*
 * Encrypts non-ASCII text with AES and DES and decrypts it back, and checks that keys of the wrong
 * length are refused.
 */
package io.aime.aimemisc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.util.Base64;

import org.junit.Test;

public class EncryptionTest {

    /**
     * 23 bytes in UTF-8: è, û and é take two each and € takes three.
     */
    private static final String TEXT = "Crème brûlée, 12 €";

    @Test
    public void encryptsAndDecryptsWithAesAndDes() throws Exception {
        String aes = Encryption.encrypt(TEXT.getBytes(StandardCharsets.UTF_8), Encryption.AES_ALGORITHM, "0123456789abcdef", "UTF-8");
        // 23 bytes padded to two 16-byte AES blocks give 32, with nothing added beyond the blocks.
        assertEquals(32, Base64.getDecoder().decode(aes).length);
        assertEquals(TEXT, Encryption.decrypt(aes, Encryption.AES_ALGORITHM, "0123456789abcdef", "UTF-8"));

        String des = Encryption.encrypt(TEXT.getBytes(StandardCharsets.UTF_8), Encryption.DES_ALGORITHM, "8bytekey", "UTF-8");
        assertNotEquals(aes, des);
        assertEquals(TEXT, Encryption.decrypt(des, Encryption.DES_ALGORITHM, "8bytekey", "UTF-8"));
    }

    @Test
    public void refusesAKeyOfTheWrongLength() {
        assertThrows(InvalidKeyException.class,
                () -> Encryption.encrypt(new byte[1], Encryption.AES_ALGORITHM, "short key", "UTF-8"));
        // A 16-byte key is refused for DES, which the other test drives with an 8-byte key.
        assertThrows(InvalidKeyException.class,
                () -> Encryption.encrypt(new byte[1], Encryption.DES_ALGORITHM, "0123456789abcdef", "UTF-8"));
    }
}

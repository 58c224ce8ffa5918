/*
 * Writes objects through the instance from getInstance, both plain and sealed with a key, and
 * polls until the background writer has put them on disk. It also checks that a write with an
 * empty key does not stop later writes.
 */
package io.aime.aimemisc.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.crypto.SealedObject;

import org.junit.Test;

public class FileStoringTest {

    /**
     * Sixteen characters, the AES key length EncryptionTest also uses.
     */
    private static final String KEY = "0123456789abcdef";
    private final FileStoring store = FileStoring.getInstance();

    /**
     * The background writer takes at most one object a second, so this waits for the whole file.
     */
    private Serializable await(File file, boolean encrypted) throws Exception {
        // At most 100 tries of 100 ms each, about ten seconds in all.
        for (int k = 0; k < 100; k++) {
            try {
                // A partly written or absent file may throw or give null, and both mean try again.
                Serializable object = store.readFromFile(file, encrypted, KEY, "UTF-8");
                if (object != null) {
                    return object;
                }
            } catch (IOException notYetWritten) {
            }
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void storesObjectsPlainAndSealed() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        ArrayList<String> list = new ArrayList<>(Arrays.asList("honey", "comb"));
        store.writeToFile(new File(dir, "plain"), list, false, KEY, "UTF-8");
        store.writeToFile(new File(dir, "sealed"), list, true, KEY, "UTF-8");

        assertEquals(list, await(new File(dir, "plain"), false));
        assertEquals(list, await(new File(dir, "sealed"), true));
        // Read without decryption, the sealed file comes back as a SealedObject.
        assertTrue(store.readFromFile(new File(dir, "sealed"), false, KEY, "UTF-8") instanceof SealedObject);
        // A missing file gives null, not an exception.
        assertNull(store.readFromFile(new File(dir, "missing"), false, KEY, "UTF-8"));
    }

    @Test
    public void keepsWritingAfterAnEmptyKeyStoppedTheWriter() throws Exception {
        File dir = Files.createTempDirectory("store").toFile();
        store.writeToFile(new File(dir, "sealed"), "honey", true, "", "UTF-8");
        // Waits past the one-second cadence so the empty-key write is attempted before the next
        // one is queued.
        Thread.sleep(1_500);
        store.writeToFile(new File(dir, "plain"), "comb", false, KEY, "UTF-8");

        assertEquals("comb", await(new File(dir, "plain"), false));
    }
}

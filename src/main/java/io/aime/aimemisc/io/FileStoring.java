/*
 * Stores Serializable objects in files, optionally sealed with an AES cipher from Encryption, and
 * reads them back. Writes are asynchronous: writeToFile puts a request in a shared queue and makes
 * sure the background Updater thread is running, and that thread writes each queued object to its
 * file. Reads run on the caller's thread, so a read right after a write may still see the earlier
 * content or no file. A read must pass the same encryption flag, key and encoding that were used
 * for the write.
 */
package io.aime.aimemisc.io;

import io.aime.aimemisc.utils.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;

import org.apache.log4j.Logger;

public final class FileStoring {

  private static final Logger LOG = Logger.getLogger(FileStoring.class.getName());
  /**
   * Created eagerly; the private constructor leaves getInstance as the only way to obtain it.
   */
  private static final FileStoring _INSTANCE = new FileStoring();
  /**
   * Pending write requests, shared by callers of writeToFile and the Updater thread; the
   * concurrent queue lets both use it without the instance lock.
   */
  private final Queue<WritableData> QUEUE = new ConcurrentLinkedQueue<>();
  private Updater updater = new Updater();

  private static class WritableData {
    private File file;
    private Serializable object;
    private Boolean encrypt;
    String key = "";
    String encoding = "UTF-8";

    private static WritableData newBuild() {
      return new WritableData();
    }

    private WritableData setFile(File pFile) {
      file = pFile;
      return this;
    }

    private WritableData setObject(Serializable pObject) {
      object = pObject;
      return this;
    }

    private WritableData setEncrypt(Boolean b) {
      encrypt = b;
      return this;
    }

    private WritableData setKey(String pKey) {
      key = pKey;
      return this;
    }

    private WritableData setEncoding(String pEncoding) {
      encoding = pEncoding;
      return this;
    }
  }

  private class Updater extends Thread {

    @Override
    public void run() {
      // Loops forever, and an empty poll goes straight back to polling, so requests are written
      // one at a time in the order they were queued.
      while (true) {
        final WritableData wd = QUEUE.poll();
        if (wd == null) continue;
        if (wd.object == null)
          LOG.error("Can't serialize a NULL object!");

        FileOutputStream fos = null;
        try {
          fos = new FileOutputStream(wd.file);
        }
        catch (FileNotFoundException e) {
          LOG.error("Error obtaining output file. Error: " + e.toString(), e);
        }
        // Without an output stream there is nothing to write; keep the updater alive.
        if (fos == null) continue;
        ObjectOutputStream oos = null;
        try {
          oos = new ObjectOutputStream(fos);
          // When encrypting, the whole object is wrapped in a SealedObject under an AES cipher
          // built from the request's key and encoding; otherwise it is written as is.
          oos.writeObject(wd.encrypt
              ? new SealedObject(wd.object, Encryption.getCipher(Encryption.AES_ALGORITHM, wd.key,
              wd.encoding,
              Cipher.ENCRYPT_MODE)) : wd.object);
        }
        catch (IOException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException e) {
          LOG.error("Error writing object to file. Error: " + e.toString(), e);
        }
        finally {
          if (fos != null)
            try {
              // Closing the object stream first flushes its buffered data to the file before the
              // file stream is closed.
              if (oos != null) oos.close();
              fos.close();
            }
            catch (IOException e) {
              LOG.fatal("Error trying to close stream to file. Error: " + e.toString(), e);
            }
        }
        try {
          // A thread joining itself cannot finish the join, so this only pauses about one second
          // after each write.
          this.join(1_000L);
        }
        catch (InterruptedException e) {
          LOG.error("Error in Updater. Error: " + e.toString(), e);
        }
      }

    }
  }

  public static FileStoring getInstance() {
    return _INSTANCE;
  }

  private FileStoring() {
  }

  public synchronized void writeToFile(final File pFile, final Serializable pObject, final boolean pEncrypt, final String pKey, final String pEncoding) {
    // Starts a fresh Updater if none is running; the method is synchronized so two callers cannot
    // both start one.
    if (!updater.isAlive()) (updater = new Updater()).start();
    QUEUE.offer(WritableData.newBuild().setFile(pFile).setObject(pObject).setEncrypt(pEncrypt).
        setKey(pKey).setEncoding(pEncoding));
  }

  public Serializable readFromFile(final File pFile, final boolean pEncrypted, final String pKey,
                                   final String pEncoding) throws FileNotFoundException, IOException,
      ClassNotFoundException, IllegalBlockSizeException, BadPaddingException,
      InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException {
    // A missing file yields null rather than an exception.
    if (!pFile.exists()) return null;
    try (
        final FileInputStream fis = new FileInputStream(pFile);
        final ObjectInputStream ois = new ObjectInputStream(fis)) {
      return pEncrypted
          ? (Serializable) ((SealedObject) ois.readObject()).getObject(Encryption.getCipher(
          Encryption.AES_ALGORITHM,
          pKey,
          pEncoding,
          Cipher.DECRYPT_MODE))
          : (Serializable) ois.readObject();
    }
  }

}

package net.apkc.esxp.exceptions;

/**
 * Stand-in, written from its callers: thrown when a node holds no text.
 */
public class TextNotFoundException extends Exception {

    public TextNotFoundException(String message) {
        super(message);
    }
}

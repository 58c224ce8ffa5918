package net.apkc.esxp.walker;

/**
 * Stand-in, written from its callers: hands out a DOM walker.
 */
public class DOMWalkerFactory {

    public static DOMWalker getParser(byte type) {
        return new DOMWalker();
    }
}

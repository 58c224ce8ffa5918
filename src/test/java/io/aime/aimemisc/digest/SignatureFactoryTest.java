/*
 * Checks that signatures are cached per Configuration object, depend only on the text's content
 * and match a Block's digest. It also checks that near-duplicate texts stay close in bits and
 * unrelated texts fall far apart.
 */
package io.aime.aimemisc.digest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import io.aime.aimemisc.datamining.Block;

import org.apache.hadoop.conf.Configuration;
import org.junit.Test;

public class SignatureFactoryTest {

    private static final String TEXT = "Every August the beekeepers of the valley climb to the high meadows to bring down"
            + " the mountain honey. The harvest starts at dawn, when the bees are calm and the combs are cool enough to"
            + " cut cleanly. A good year gives each hive about twelve kilograms of dark, thick honey with a taste of thyme.";
    private static final String OTHER = "Our shop is open from Monday to Saturday, nine in the morning until six in the"
            + " evening. Orders placed before noon leave the same day and usually arrive within two or three days, and"
            + " parcels abroad take a week or a little more, depending on the customs of the country they go to.";

    @Test
    public void fingerprintsTextPerConfiguration() {
        Configuration conf = new Configuration();
        Signature signature = SignatureFactory.getSignature(conf);
        // Same Configuration, same instance; a fresh Configuration gets its own.
        assertSame(signature, SignatureFactory.getSignature(conf));
        assertNotSame(signature, SignatureFactory.getSignature(new Configuration()));

        long text = signature.calculate(TEXT);
        // A distinct String with equal content gives the same value.
        assertEquals(text, signature.calculate(new String(TEXT)));
        assertEquals(text, signature.calculateExtractedText(TEXT));
        // A Block built without any Configuration digests its content to the same value.
        assertEquals(text, Block.newBuild().setBlockContent(TEXT).getBlockContentDigest());

        // Swapping one word must change between one and eight of the 64 bits.
        int nearDuplicate = Long.bitCount(text ^ signature.calculate(TEXT.replace("calm", "quiet")));
        // Differing bits are counted with bitCount of the XOR; unrelated text must differ in at
        // least 20.
        int unrelated = Long.bitCount(text ^ signature.calculateRawText(OTHER, null));
        assertTrue("near duplicate " + nearDuplicate, nearDuplicate > 0 && nearDuplicate <= 8);
        assertTrue("unrelated " + unrelated, unrelated >= 20);
        // Empty text fingerprints to 0.
        assertEquals(0L, signature.calculate(""));
    }
}

/*
 * Checks that a Block unescapes its content for reading and for toString, keeps it escaped in HTML
 * output, digests the raw escaped string, compares by tag and content, and survives a write and
 * read through data streams, including a hand-made record with no content chunks.
 */
package io.aime.aimemisc.datamining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import io.aime.aimemisc.digest.SignatureFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.junit.Test;

public class BlockTest {

    /**
     * Fixed metric values, so blocks built here differ only by tag and content.
     */
    private static Block block(String tagName, String content) {
        return Block.newBuild().setBlockTagName(tagName).setBlockContent(content)
                .setKeywordRedundancy(0.1F).setLinkPercentage(0.2F).setTitlewordRelevancy(0.0F).necessaryLastStep();
    }

    private static Block roundTrip(Block block) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        block.write(new DataOutputStream(bytes));
        return Block.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    @Test
    public void buildsAndRendersABlock() {
        Block block = block("div", "Tom &amp; Jerry &lt;b&gt;");

        assertEquals("Tom & Jerry <b>", block.getBlockContent());
        // The digest is taken over the escaped text as given, not over the unescaped content.
        assertEquals(SignatureFactory.getSignature(new Configuration()).calculate("Tom &amp; Jerry &lt;b&gt;"),
                block.getBlockContentDigest());
        assertEquals(4, block.getBlockContentsWordsCount());
        // Block derives importance from the three metrics set in the helper; this pins its value
        // for 0.1, 0.2 and 0.0.
        assertEquals(0.89F, block.getBlockImportance(), 1e-6F);
        assertTrue(block.toString().contains("Block Content: Tom & Jerry <b>\n"));
        assertTrue(block.toHtml().contains("Block Content: Tom &amp; Jerry &lt;b&gt;<br/>"));
        assertTrue(block.toHtml().contains("Block Importance: 0.89<br/>"));

        assertEquals(block, block("div", "Tom &amp; Jerry &lt;b&gt;"));
        assertEquals(block.hashCode(), block("div", "Tom &amp; Jerry &lt;b&gt;").hashCode());
        assertNotEquals(block, block("td", "Tom &amp; Jerry &lt;b&gt;"));
    }

    @Test
    public void writesAndReadsBackShortAndChunkedContent() throws IOException {
        Block small = block("td", "A short block.");
        assertEquals(small, roundTrip(small));

        // well over 16 KiB, with two-, three- and four-byte characters lying across chunk borders
        Block large = block("div", "Cr\u00e8me br\u00fbl\u00e9e \u20ac \uD83C\uDF6F ".repeat(3000));
        assertEquals(large, roundTrip(large));
    }

    @Test
    public void readsAZeroChunkRecordAsEmptyContent() throws IOException {
        // Builds the byte layout the reader expects: the tag name by writeUTF, two ints that are
        // zero here, the digest long, an int, and four floats.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("dd");
        out.writeInt(0);
        out.writeInt(0);
        out.writeLong(7L);
        out.writeInt(1);
        // Every float is 0.5, so whichever of them holds importance reads back as 0.5.
        for (int k = 0; k < 4; k++) {
            out.writeFloat(0.5F);
        }
        Block block = Block.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals("", block.getBlockContent());
        // The digest comes from the record and is not recomputed from the empty content, which
        // would give 0.
        assertEquals(7L, block.getBlockContentDigest());
        assertEquals(0.5F, block.getBlockImportance(), 0.0F);
    }
}

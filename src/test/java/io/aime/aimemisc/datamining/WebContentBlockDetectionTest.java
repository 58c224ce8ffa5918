/*
 * Runs block detection on a small page and checks which div survives. Then checks text extraction,
 * the 25-word block threshold and the keyword, link and title-word metrics on small worked inputs.
 */
package io.aime.aimemisc.datamining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.hadoop.conf.Configuration;
import org.junit.Test;
import org.w3c.dom.Node;

public class WebContentBlockDetectionTest {

    /**
     * The story div's text with its paragraphs joined by single spaces, which the detected block's
     * content must equal.
     */
    private static final String STORY = "Every August the beekeepers of the valley climb to the high meadows for the mountain honey."
            + " The harvest starts at dawn, when the bees are calm and the combs are cool."
            + " A good year gives each hive twelve kilograms of dark honey.";
    private final WebContentBlockDetection detection = new WebContentBlockDetection();

    /**
     * Returns the root element, so the string's outer tag is the node handed to detection.
     */
    private static Node parse(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    @Test
    public void detectsTheContentBlocksOfAPage() throws Exception {
        // Four words, one short of the five a paragraph needs, so eight of them still yield no
        // text.
        String shortParagraph = "<p>Mountain honey is sweet.</p>";
        Node body = parse("<body>"
                // a wrapper holding only a nested block is judged through that block
                + "<div id='wrap'><div id='story'><p>Every August the beekeepers of the valley climb to the high meadows"
                + " for the mountain honey.</p><p>The harvest starts at dawn, when the bees are calm and the combs are cool."
                + "</p><p>A good year gives each hive twelve kilograms of dark honey.</p></div></div>"
                // short paragraphs give no block
                + "<div>" + shortParagraph.repeat(8) + "</div>"
                // mostly links, dropped for its importance
                + "<div><p>Mountain honey from <a>one</a> <a>two</a> <a>three</a> <a>four</a> <a>five</a> <a>six</a>"
                + " <a>seven</a> <a>eight</a> <a>nine</a> <a>ten</a> and more places you can visit in the valley this year.</p></div>"
                // no title words, dropped for its importance
                + "<div><p>Our shop is open from Monday to Saturday, nine in the morning until six in the evening.</p>"
                + "<p>Orders placed before noon leave the same day and arrive within two days.</p></div>"
                + "</body>");

        List<Block> blocks = detection.detectBlocks("Mountain honey harvest", body, new Configuration());

        // Of the four top-level divs, only the story's yields a block.
        assertEquals(1, blocks.size());
        Block block = blocks.get(0);
        assertEquals("div", block.getBlockTagName());
        assertEquals(STORY, block.getBlockContent());
        assertEquals(0.0F, block.getLinkPercentage(), 0.0F);
        // Expected relevancy for the title against the story, written as 3 over 3 plus 2, which is
        // 0.6.
        assertEquals(3.0F / (3.0F + 2.0F), block.getTitlewordRelevancy(), 1e-6F);
        assertTrue(block.getBlockImportance() >= 0.8F);
        // A null body gives an empty list rather than an error.
        assertTrue(detection.detectBlocks("t", null, new Configuration()).isEmpty());
    }

    @Test
    public void keepsOnlyParagraphsOfFiveWordsAndBlocksOfTwentyFiveWords() throws Exception {
        Node div = parse("<div><p>one two three four</p><span>one two three <b>four</b> five</span>"
                + "<div><p>nested block words are not this block's words</p></div></div>");
        // The p has four words and is dropped, the span keeps five words including those inside
        // its b, and the nested div's text is left out.
        assertEquals("one two three four five", new String(detection.extractText(div, new Configuration())));

        // Twenty-four words are one short of a block; twenty-five make one.
        assertTrue(!detection.isBlock("word ".repeat(24).trim()));
        assertTrue(detection.isBlock("word ".repeat(25).trim()));
    }

    @Test
    public void computesTheMetricsOfTheirWorkedExamples() throws Exception {
        // Repeated words raise redundancy: "a b a b" gives one third, and four distinct words give
        // zero.
        assertEquals(1.0F / 3.0F, detection.computeKeywordRedundancy("a b a b".getBytes()), 1e-6F);
        assertEquals(0.0F, detection.computeKeywordRedundancy("a b c d".getBytes()), 0.0F);

        Node links = parse("<div><p><a>x</a><a>y</a></p><a>z</a></div>");
        // Three a elements, one outside the p, against 30 words give 0.1, so nested anchors count
        // too.
        assertEquals(0.1F, detection.computeLinkPercentage("word ".repeat(30).trim(), links), 1e-6F);

        assertEquals(0.4F, detection.computeTitlewordRelevancy("Big Cat", "a cat saw the Cat and cat".getBytes()), 1e-6F);
        // With no title word in the text the result is 1.0, while a text repeating cat in mixed
        // case gives 0.4.
        assertEquals(1.0F, detection.computeTitlewordRelevancy("Big Cat", "no match here".getBytes()), 0.0F);
    }
}

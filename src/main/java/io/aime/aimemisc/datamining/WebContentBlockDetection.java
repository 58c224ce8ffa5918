package io.aime.aimemisc.datamining;

import com.google.common.base.Strings;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import net.apkc.esxp.exceptions.TextNotFoundException;
import net.apkc.esxp.processor.Processor;
import net.apkc.esxp.walker.DOMWalker;
import net.apkc.esxp.walker.DOMWalkerFactory;

import org.apache.commons.lang.ArrayUtils;
import org.apache.hadoop.conf.Configuration;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Splits a web page into blocks of text content and keeps the ones whose
 * computed importance is high enough.
 *
 */
public class WebContentBlockDetection {

    private final static Logger LOG = Logger.getLogger(WebContentBlockDetection.class.getName());
    /**
     * These are the tags that can become blocks. Text tags only supply the text inside a block.
     */
    private static final String[] CONTENT_BLOCK_TAGS = new String[]{"div", "td", "dd"};
    private static final String[] TEXT_BLOCK_TAGS = new String[]{"p", "span", "blockquote", "pre", "ul", "ol"};
    /**
     * A block needs 25 words in total, and each paragraph needs 5 words to contribute.
     */
    private static final short MINIMUM_WORDS_THRESHOLD = 25;
    private static final short MINIMUM_PARAGRAPH_WORDS = 5;
    /**
     * Blocks scoring below this importance are dropped after the walk.
     */
    private static final float MINIMUM_BLOCK_IMPORTANCE_SCORE = 0.8F;
    private final byte WALKER = 1;
    private final boolean STRICT_MODE = false;
    private Processor processor = Processor.newBuild();

    /**
     * Walks the rootNode and its childNodes and produces a list of distinct content blocks.
     * Each block holds its computed importance; blocks below the minimum importance are dropped.
     *
     * @param title
     * @param rootNode
     * @param conf
     * @return A list of blocks with measured importance and relevancy value.
     */
    public List<Block> detectBlocks(String title, Node rootNode, Configuration conf) {
        // A LinkedList allows cheap removal through the iterator further down. If any step throws,
        // the blocks collected so far are returned without the importance filter.
        List<Block> contentBlocks = new LinkedList<Block>();

        try {

            // initialize the DOM walker from the root node
            DOMWalker walker = DOMWalkerFactory.getParser(WALKER).configure(rootNode, (byte) 0);

            // traverse the DOM tree contained in root node
            nextNode:
            while (walker.hasNext()) {

                // This is reset for every node. It is only set when a direct child of a
                // content-block tag is a text tag.
                boolean hasText = false;

                Node currentNode = walker.nextNode();

                if (currentNode.getNodeType() == Node.ELEMENT_NODE) {

                    if (ArrayUtils.contains(CONTENT_BLOCK_TAGS, currentNode.getNodeName())) {
                        NodeList currentNodeList = currentNode.getChildNodes();

                        for (int k = 0; k < currentNodeList.getLength(); k++) {
                            if ((ArrayUtils.contains(TEXT_BLOCK_TAGS, currentNodeList.item(k).getNodeName()))) {
                                hasText = true;
                            }
                        }
                    }
                    // skip nodes containing nested content blocks unless they hold text directly
                    DOMWalker subWalker = DOMWalkerFactory.getParser(WALKER).configure(currentNode, (byte) 0);
                    // An element whose subtree holds another content-block tag is abandoned unless
                    // it has a direct text child. The continue moves the outer walk on to its next
                    // node, so the nested block is judged on its own.
                    while (subWalker.hasNext()) {
                        Node subCurrentNode = subWalker.nextNode();

                        if (ArrayUtils.contains(CONTENT_BLOCK_TAGS, subCurrentNode.getNodeName())
                                && !(subCurrentNode.isSameNode(currentNode))
                                && !hasText) {
                            continue nextNode;
                        }
                    }
                    // build a block from the content block's text
                    if (ArrayUtils.contains(CONTENT_BLOCK_TAGS, currentNode.getNodeName())) {

                        // Whitespace-only text becomes empty. An empty string counts as one word,
                        // so isBlock rejects it.
                        String nodeText = new String(cleanBlockContent(extractText(currentNode, conf)));
                        if (isBlock(nodeText)) {
                            contentBlocks.add(Block
                                    .newBuild()
                                    .setBlockTagName(currentNode.getNodeName())
                                    .setBlockContent(nodeText)
                                    .setKeywordRedundancy(computeKeywordRedundancy(nodeText.getBytes()))
                                    .setLinkPercentage(computeLinkPercentage(nodeText, currentNode))
                                    .setTitlewordRelevancy(computeTitlewordRelevancy(title, nodeText.getBytes()))
                                    .necessaryLastStep());
                        }
                    }
                }
            }

            // Filtering happens only after the whole tree is walked, so every block is scored
            // before any is dropped.
            Iterator<Block> i = contentBlocks.listIterator();
            while (i.hasNext()) {
                Block b = i.next();
                if (b.getBlockImportance() < MINIMUM_BLOCK_IMPORTANCE_SCORE) {
                    i.remove();
                }
            }
        } catch (Exception e) {
            LOG.error("Error parsing DOM tree. Error: " + e.toString(), e);
        }

        return contentBlocks;
    }

    /**
     * Collects the text of the text tags within a content block subtree, leaving out
     * paragraphs with too few words.
     *
     * @param contentBlock
     * @param conf
     * @return the concatenated text of the useful strings found within.
     */
    byte[] extractText(Node contentBlock, Configuration conf) {

        // Only text tags directly under the content block or nested in text tags are collected.
        // Any other node except the root has its children skipped, so text inside nested blocks is
        // left out here.
        StringBuffer buffer = new StringBuffer();

        // open a new walker for the content block subtree of nodes
        try {
            DOMWalker walker = DOMWalkerFactory.getParser(WALKER).configure(contentBlock, (byte) 0);

            while (walker.hasNext()) {

                Node currentNode = walker.nextNode();

                // skip the branch if the tag is not a text tag
                if (ArrayUtils.contains(TEXT_BLOCK_TAGS, currentNode.getNodeName())) {
                    // introduce new walker to scan the nested subtree
                    DOMWalker subWalker = DOMWalkerFactory.getParser(WALKER).configure(currentNode, (byte) 0);

                    // When a text tag contains another text tag, its children are skipped and its
                    // whole text is taken once through processText. This keeps nested paragraphs
                    // from being added twice.
                    while (subWalker.hasNext()) {
                        Node subCurrentNode = subWalker.nextNode();

                        if (ArrayUtils.contains(TEXT_BLOCK_TAGS, subCurrentNode.getNodeName())) {
                            if (!(subCurrentNode.isSameNode(currentNode))) {
                                walker.skipChildren();
                                break;
                            }
                        }
                    }

                    processText(buffer, conf, currentNode);

                } else {
                    if (!currentNode.isSameNode(contentBlock)) {
                        walker.skipChildren();
                    }
                }
            }
        } catch (Exception e) {
            LOG.error("Error parsing DOM tree. Error: " + e.toString(), e);
        }
        // Trimming removes the separator space left after the last paragraph.
        return buffer.toString().trim().getBytes();
    }

    /**
     * Appends the node's text to the buffer if it has enough words.
     *
     * @param buffer
     * @param conf
     * @param currentNode
     */
    void processText(StringBuffer buffer, Configuration conf, Node currentNode) {
        String paragraph;
        try {
            // If the processor finds no text, the node contributes nothing and the walk continues.
            paragraph = processor.getNodeValue(currentNode, STRICT_MODE);
        } catch (TextNotFoundException ex) {
            LOG.error("Error finding tag!", ex);
            return;
        }
        // filter out paragraphs with 4 or less words
        if (paragraph.split("\\s+").length < MINIMUM_PARAGRAPH_WORDS) {
            return;
        }
        // Paragraphs reaching this point are non-empty, so a space always follows each one.
        buffer.append(paragraph);
        if (buffer.length() > 0) {
            buffer.append(' ');
        }
    }

    /**
     * Checks to see whether the passed content has enough words to form a block.
     *
     * @param blockContent
     * @return
     */
    boolean isBlock(String blockContent) {
        // Leading whitespace yields an empty first token that is counted as a word.
        return blockContent.split("\\s+").length >= MINIMUM_WORDS_THRESHOLD;
    }

    /**
     * Reduces a block's content to empty if it holds only whitespace.
     *
     * @param blockContent
     * @return
     */
    byte[] cleanBlockContent(byte[] blockContent) {
        String content = new String(blockContent);

        if (Strings.isNullOrEmpty(content.trim())) {
            return new byte[0];
        } else {
            return content.getBytes();
        }
    }

    /**
     * Computes the keyword redundancy of the current block which is defined as follows:
     * <p>
     * k = (N/d - 1) / (N - 1)
     * <p>
     * N  : The total number of keywords that are found in the current block's content
     * d  : The distinct keywords found in the content
     * k  : Keyword Redundancy
     * </p>
     *
     * @param blockContent
     * @return The keyword redundancy factor of the block content
     */
    float computeKeywordRedundancy(byte[] blockContent) {

        // Callers pass text that has passed isBlock, so N is at least 25 and N - 1 is never zero
        // here.
        String text = new String(blockContent);

        float N = text.split("\\s+").length;

        // Distinct words are matched case-sensitively on raw tokens, punctuation included. For
        // example, 4 words with 2 distinct give (4/2 - 1) / 3 ≈ 0.33, and all-distinct text gives
        // 0.
        Set<String> set = new TreeSet<String>();

        StringTokenizer tokens = new StringTokenizer(text);

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            set.add(token);
        }

        float d = set.size();
        if (LOG.isDebugEnabled()) {
            LOG.debug("Keywords: " + N);
            LOG.debug("Distinct Keywords: " + d);
            LOG.debug("Score: " + ((N / d) - 1) / (N - 1));
        }
        return ((N / d) - 1) / (N - 1);
    }

    /**
     * Computes the link percentage which is defined as follows:
     * <p>
     * l = L/N
     * <p>
     * L: The number of "a" elements in the node's subtree
     * N: The number of words in the text
     *
     * @param text
     * @param node
     * @return The link percentage
     */
    float computeLinkPercentage(String text, Node node) {
        // Every "a" element in the subtree counts, including those in nested blocks and short
        // paragraphs whose words were left out of the text, so the result can exceed 1. For
        // example, 3 links over 30 words give 0.1.
        float l = 0.0F;
        float N = text.split("\\s+").length;

        // open a new walker for the node's subtree
        try {
            DOMWalker walker = DOMWalkerFactory.getParser(WALKER).configure(node, (byte) 0);

            while (walker.hasNext()) {

                Node currentNode = walker.nextNode();

                if (currentNode.getNodeName().equalsIgnoreCase("a")) {
                    l++;
                }
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("Keywords: " + N);
                LOG.debug("Keyword Links: " + l);
                LOG.debug("Score: " + l / N);
            }
        } catch (Exception e) {
            LOG.error("Error parsing DOM tree. Error: " + e.toString(), e);
        }
        // If the walk throws, the links counted so far are still used.
        return l / N;
    }

    /**
     * Computes the titleword relevancy of the current block which is defined as follows:
     * <p>
     * r = k/(k + F)
     * <p>
     * k: The number of keywords in the title
     * F: The frequency of title keywords in block's content
     * r: titleword relevancy [0,1]
     *
     * @param title
     * @param blockContent
     * @return The titleword relevancy of this block in regard to the title
     */
    float computeTitlewordRelevancy(String title, byte[] blockContent) {

        String text = new String(blockContent);
        float k = title.split("\\s+").length;
        float F = 0.0F;

        // Each title word is counted separately and case-insensitively against every block token.
        // For example, title "Big Cat" with "cat" appearing 3 times gives 2 / (2 + 3) = 0.4, and
        // no matches give 1.
        for (String key : title.split("\\s+")) {
            StringTokenizer tokens = new StringTokenizer(text);
            while (tokens.hasMoreTokens()) {
                String token = tokens.nextToken();
                if (token.trim().equalsIgnoreCase(key.trim())) {
                    F++;
                }
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Title Keywords: " + k);
            LOG.debug("Title Keywords in Block Frequency: " + F);
            LOG.debug("Score: " + (k / (k + F)));
        }
        return (k / (k + F));
    }
}

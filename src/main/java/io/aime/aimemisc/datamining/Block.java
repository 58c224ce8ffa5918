/*
 * Holds one page block's text with its SimHash digest, word count and three ratio metrics, and
 * derives an importance score from them. The setters return this so they can be chained, and
 * necessaryLastStep must come after the three metric setters because it reads them to fill
 * blockImportance. As a Hadoop Writable, write and readFields share one fixed field order. Content
 * is sent as counted chunks, each with an MD5 hex digest and byte length, which readFields
 * rechecks. toString and toHtml render the same fields as plain text or escaped HTML.
 */
package io.aime.aimemisc.datamining;

import io.aime.aimemisc.digest.SimHash;
import io.aime.aimemisc.utils.StringTools;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.hadoop.io.MD5Hash;
import org.apache.hadoop.io.Writable;
import org.apache.log4j.Logger;

/**
 * A block of web page content together with its importance metrics.
 *
 */
public class Block implements Writable {

    private static final Logger LOG = Logger.getLogger(Block.class.getName());
    /**
     * Upper bound in bytes for each content chunk passed to StringTools.splitStringByBytes, which
     * keeps each string written by writeUTF small.
     */
    private static final int CHUNK_MAX = 16 * 1024;

    /**
     * Placeholder defaults stay in place when a setter is never called, so equals and hashCode
     * never see a null tag or content from a fresh instance.
     */
    private String blockTagName = "No_Name";
    private String blockContent = "No_Content";
    private long blockContentDigest = 0;
    private int blockContentsWordsCount = 0;
    private float keywordRedundancy = 0.0F;
    private float linkPercentage = 0.0F;
    private float titlewordRelevancy = 0.0F;
    /**
     * Stays 0 until necessaryLastStep runs.
     */
    private float blockImportance = 0.0F;

    public static Block newBuild() {
        return new Block();
    }

    public Block setBlockTagName(String blockTagName) {
        this.blockTagName = blockTagName;
        return this;
    }

    public Block setBlockContent(String blockContent) {
        // The stored content is unescaped, but the digest and word count below are computed from
        // the argument as passed, before unescaping.
        this.blockContent = StringEscapeUtils.unescapeHtml(blockContent);
        this.blockContentDigest = SimHash.computeOptimizedSimHashForString(blockContent);
        // Splits on whitespace runs, so "a b  c" counts 3. An empty string still counts 1, and
        // leading whitespace adds one empty token.
        this.blockContentsWordsCount = blockContent.split("\\s+").length;
        return this;
    }

    public Block setKeywordRedundancy(float keywordRedundancy) {
        this.keywordRedundancy = keywordRedundancy;
        return this;
    }

    public Block setLinkPercentage(float linkPercentage) {
        this.linkPercentage = linkPercentage;
        return this;
    }

    public Block setTitlewordRelevancy(float titlewordRelevancy) {
        this.titlewordRelevancy = titlewordRelevancy;
        return this;
    }

    /**
     * Importance is computed once from whatever metrics are set at call time. A later metric
     * setter does not update it.
     */
    public Block necessaryLastStep() {
        this.blockImportance = computeBlockImportance(keywordRedundancy, linkPercentage, titlewordRelevancy);
        return this;
    }

    public String getBlockTagName() {
        return blockTagName;
    }

    public String getBlockContent() {
        return blockContent;
    }

    public long getBlockContentDigest() {
        return blockContentDigest;
    }

    public int getBlockContentsWordsCount() {
        return blockContentsWordsCount;
    }

    public float getKeywordRedundancy() {
        return keywordRedundancy;
    }

    public float getLinkPercentage() {
        return linkPercentage;
    }

    public float getTitlewordRelevancy() {
        return titlewordRelevancy;
    }

    public float getBlockImportance() {
        return blockImportance;
    }

    /**
     * Weighted sum of the three metrics, with weights 40, 35 and 25 out of 100, subtracted from 1.
     * For example, redundancy 0.1, link 0.2 and title 0.5 give (4 + 7 + 12.5) / 100 = 0.235, so
     * importance is 0.765.
     */
    float computeBlockImportance(float keywordRedundancy, float linkPercentage, float titlewordRelevancy) {
        return 1.0F - (40.0F * keywordRedundancy + 35.0F * linkPercentage + 25.0F * titlewordRelevancy) / 100.0F;
    }

    @Override
    public void write(DataOutput out) throws IOException {

        out.writeUTF(blockTagName);

        //split bytes and write them iteratively
        String[] chunks = StringTools.splitStringByBytes(blockContent, CHUNK_MAX);

        // Both branches emit the same layout: chunk count, total byte length, then for each chunk
        // its text, its MD5 hex and its byte length. The single-chunk case writes the whole
        // content as its one chunk.
        if (chunks.length <= 1) {
            out.writeInt(1);
            // Byte lengths use the platform default charset, which readFields also uses when it
            // compares them.
            out.writeInt(blockContent.getBytes().length);
            out.writeUTF(blockContent);
            out.writeUTF(MD5Hash.digest(blockContent).toString());
            out.writeInt(blockContent.getBytes().length);
        } else {
            out.writeInt(chunks.length);
            out.writeInt(blockContent.getBytes().length);
            for (String chunk : chunks) {
                out.writeUTF(chunk);
                out.writeUTF(MD5Hash.digest(chunk).toString());
                out.writeInt(chunk.getBytes().length);
            }
        }

        // Scalar fields follow the content in this exact order, and readFields depends on it.
        out.writeLong(blockContentDigest);
        out.writeInt(blockContentsWordsCount);
        out.writeFloat(keywordRedundancy);
        out.writeFloat(linkPercentage);
        out.writeFloat(titlewordRelevancy);
        out.writeFloat(blockImportance);
    }

    @Override
    public void readFields(DataInput in) throws IOException {

        blockTagName = in.readUTF();

        String buffer = "";
        // The header written by write gives the chunk count and the total byte length of the whole
        // content.
        int chunks = in.readInt();
        int totalSize = in.readInt();

        for (int k = 0; k < chunks; k++) {
            String chunk = in.readUTF();
            String hash = in.readUTF();
            int chunkSize = in.readInt();

            // A digest, chunk size or total size mismatch is only logged. The chunk is still
            // appended, and reading continues.
            if (!MD5Hash.digest(chunk).toString().equals(hash)) {
                LOG.info("MD5 hash of chunk don't match!");
            }

            if (chunk.getBytes().length != chunkSize) {
                LOG.info("Chunk size don't match!");
            }

            // Chunks are joined in the order read, which rebuilds the content as it was split.
            buffer = buffer.concat(chunk);
        }

        if (buffer.getBytes().length != totalSize) {
            LOG.info("Data size don't match!");
        }

        blockContent = buffer;

        blockContentDigest = in.readLong();
        blockContentsWordsCount = in.readInt();
        keywordRedundancy = in.readFloat();
        linkPercentage = in.readFloat();
        titlewordRelevancy = in.readFloat();
        blockImportance = in.readFloat();
    }

    /**
     * Static counterpart to readFields that builds a default instance and fills it from the
     * stream.
     */
    public static Block read(DataInput in) throws IOException {
        Block block = new Block();
        block.readFields(in);
        return block;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("###\n");
        buffer.append("Block Tag Name: ").append(blockTagName).append("\n");
        buffer.append("Block Content: ").append(blockContent).append("\n");
        buffer.append("Block Digest: ").append(blockContentDigest).append("\n");
        buffer.append("Block Word Count: ").append(blockContentsWordsCount).append("\n");
        buffer.append("Keyword Redundancy: ").append(keywordRedundancy).append("\n");
        buffer.append("Link Percentage: ").append(linkPercentage).append("\n");
        buffer.append("Titleword Relevancy: ").append(titlewordRelevancy).append("\n");
        buffer.append("Block Importance: ").append(blockImportance).append("\n");
        buffer.append("###\n");
        return buffer.toString();
    }

    public String toHtml() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("<br/>");
        buffer.append("###<br/>");
        buffer.append("Block Tag Name: ").append(StringEscapeUtils.escapeHtml(blockTagName)).append("<br/>");
        // Tag and content are escaped for HTML output, while the numeric fields are appended as
        // they are.
        buffer.append("Block Content: ").append(StringEscapeUtils.escapeHtml(blockContent)).append("<br/>");
        buffer.append("Block Digest: ").append(blockContentDigest).append("<br/>");
        buffer.append("Block Word Count: ").append(blockContentsWordsCount).append("<br/>");
        buffer.append("Keyword Redundancy: ").append(keywordRedundancy).append("<br/>");
        buffer.append("Link Percentage: ").append(linkPercentage).append("<br/>");
        buffer.append("Titleword Relevancy: ").append(titlewordRelevancy).append("<br/>");
        buffer.append("Block Importance: ").append(blockImportance).append("<br/>");
        buffer.append("###<br/>");
        return buffer.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Block)) {
            return false;
        }

        Block other = (Block) o;

        // Compares every field, including the derived digest, word count and importance, so two
        // blocks with equal content but different metrics are unequal.
        return blockTagName.equals(other.blockTagName)
                && blockContent.equals(other.blockContent)
                && blockContentDigest == other.blockContentDigest
                && blockContentsWordsCount == other.blockContentsWordsCount
                && keywordRedundancy == other.keywordRedundancy
                && linkPercentage == other.linkPercentage
                && titlewordRelevancy == other.titlewordRelevancy
                && blockImportance == other.blockImportance;
    }

    @Override
    public int hashCode() {
        int res = 0;

        res ^= blockTagName.hashCode();
        res ^= blockContent.hashCode();
        res ^= (int) blockContentDigest;
        res ^= blockContentsWordsCount;
        // Casting a float to int truncates it, so any metric in the range 0 to below 1 adds 0 to
        // the hash. Equal blocks still hash alike.
        res ^= (int) keywordRedundancy;
        res ^= (int) linkPercentage;
        res ^= (int) titlewordRelevancy;
        res ^= (int) blockImportance;

        return res;
    }
}

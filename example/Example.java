/*
 * Parses an XHTML file as XML, runs block detection on its body with the page title, prints each
 * block, then prints one 64-bit signature of the whole document's text, handing the same
 * Configuration to both steps.
 */
import io.aime.aimemisc.datamining.Block;
import io.aime.aimemisc.datamining.WebContentBlockDetection;
import io.aime.aimemisc.digest.SignatureFactory;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.hadoop.conf.Configuration;
import org.w3c.dom.Document;

/**
 * Detects the content blocks of the XHTML page named on the command line and prints them, then
 * the SimHash signature of the page's text.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        // The parser reads plain XML, so the page must be well-formed, and args[0] must name it.
        Document page = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
        String title = page.getElementsByTagName("title").item(0).getTextContent();
        Configuration conf = new Configuration();

        for (Block block : new WebContentBlockDetection().detectBlocks(title, page.getElementsByTagName("body").item(0), conf)) {
            System.out.print(block);
        }
        String text = page.getDocumentElement().getTextContent();
        System.out.println("Page signature: " + SignatureFactory.getSignature(conf).calculate(text));
    }
}

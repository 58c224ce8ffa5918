package net.apkc.esxp.processor;

import net.apkc.esxp.exceptions.TextNotFoundException;

import org.w3c.dom.Node;

/**
 * Stand-in, written from its callers: reads the text of a DOM node.
 */
public class Processor {

    public static Processor newBuild() {
        return new Processor();
    }

    /**
     * The node's text, whitespace runs collapsed and trimmed: all text within it, or when strict
     * only its own text children.
     */
    public String getNodeValue(Node node, boolean strict) throws TextNotFoundException {
        StringBuilder text = new StringBuilder();
        if (strict) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE) {
                    text.append(child.getNodeValue());
                }
            }
        } else {
            text.append(node.getTextContent());
        }
        String value = text.toString().replaceAll("\\s+", " ").trim();
        if (value.isEmpty()) {
            throw new TextNotFoundException("No text in node " + node.getNodeName());
        }
        return value;
    }
}

package net.apkc.esxp.walker;

import org.w3c.dom.Node;

/**
 * Stand-in, written from its callers: walks a DOM subtree in document order, its root first.
 */
public class DOMWalker {

    private Node root;
    private Node last;
    private Node next;

    public DOMWalker configure(Node root, byte option) {
        this.root = root;
        this.last = null;
        this.next = root;
        return this;
    }

    public boolean hasNext() {
        return next != null;
    }

    public Node nextNode() {
        last = next;
        next = following(last, true);
        return last;
    }

    /**
     * The walk does not enter the children of the node last returned.
     */
    public void skipChildren() {
        next = following(last, false);
    }

    private Node following(Node node, boolean enter) {
        if (enter && node.hasChildNodes()) {
            return node.getFirstChild();
        }
        for (Node n = node; n != null && n != root; n = n.getParentNode()) {
            if (n.getNextSibling() != null) {
                return n.getNextSibling();
            }
        }
        return null;
    }
}

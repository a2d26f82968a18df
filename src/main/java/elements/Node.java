/*
 * Link holding next and previous references for a doubly linked chain.
 */
package elements;

public class Node {
 public Node next = null;

 public Node previous = null;
}

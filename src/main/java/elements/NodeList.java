/*
 * Keeps a doubly linked list of Node objects through their next and previous fields, with head and
 * tail pointers. append adds at the tail, remove unlinks any member and returns the new head, and
 * clear drops both ends.
 */
package elements;

public final class NodeList {
    public Node head = null;
    public Node tail = null;
    /**
     * Starts at -1, so after n appends and no removals it holds n - 1.
     */
    public int size = -1;

    public final void append(Node node) {
        if (head == null) {
            head = node;
            tail = node;
        } else {
            tail.next = node;
            tail.next.previous = tail;
            tail = tail.next;
        }
        size++;
    }

    public final void clear() {
        if (head != null) {
            head.next = null;
            if (head != tail) {
                tail.previous = null;
            }
            tail = null;
            head = null;
        }
        size = -1;
    }

    /**
     * The node must belong to this list, because its neighbours are rewired without any membership
     * check.
     */
    public final Node remove(Node node) {
        if (node == head && node == tail) {
            head = null;
            tail = null;
        } else {
            if (node == head) {
                head = node.next;
                head.previous = null;
                node.next = null;
            } else {
                if (node == tail) {
                    tail = node.previous;
                    tail.next = null;
                } else {
                    node.next.previous = node.previous;
                    node.previous.next = node.next;
                    node.next = null;
                }
                node.previous = null;
            }
        }
        size--;
        return head;
    }
}

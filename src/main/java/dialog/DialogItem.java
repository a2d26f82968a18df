/*
 * Mutable record holding a kind code, a label and a start and end value, all zero or null until
 * set.
 */
package dialog;

final class DialogItem {
    public int kind;
    public String label;
    public int start;
    public int end;

    public DialogItem() {
        this.kind = 0;
        this.label = null;
        this.start = 0;
        this.end = 0;
    }
}

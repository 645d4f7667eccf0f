package core;

/** A list item with its check box state, kept as the box's tag. */
public final class CheckableItem {
    public final Object item;
    public boolean checked;

    public CheckableItem(Object item, boolean checked) {
        this.item = item;
        this.checked = checked;
    }
}

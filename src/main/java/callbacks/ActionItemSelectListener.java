package callbacks;

/** A screen whose left navigation (action items) reports the item picked. */
public interface ActionItemSelectListener {
    void onActionItemSelected(int itemId);
}

/*
 * Reports the row position bound at construction to the menu fragment's callback when the row is
 * tapped, reached through the adapter's outer fragment.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.SystemMenuFrag;

public final class SystemMenuActionListener implements View.OnClickListener
{
    public final SystemMenuFrag.MenuAdapter owner;
    public final int position;

    public SystemMenuActionListener(SystemMenuFrag.MenuAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        this.owner.outer.fragmentsCallback.onActionItemSelected(this.position);
    }
}

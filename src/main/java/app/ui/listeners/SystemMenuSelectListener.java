/*
 * Reports the bound row position to the menu fragment's callback on a tap. It makes the same
 * onActionItemSelected call as SystemMenuActionListener.
 */
package app.ui.listeners;

import android.view.View;

import com.milafen.kmb.fragments.SystemMenuFrag;

public final class SystemMenuSelectListener implements View.OnClickListener
{
    public final SystemMenuFrag.MenuAdapter owner;
    public final int position;

    public SystemMenuSelectListener(SystemMenuFrag.MenuAdapter owner, int position)
    {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View v)
    {
        owner.outer.fragmentsCallback.onActionItemSelected(position);
    }
}

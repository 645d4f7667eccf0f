/*
 * Dialog click listener for RodsEntryBase screens. It runs the base click handling first, then
 * forwards the same dialog and button index to a wrapped listener.
 */
package com.milafen.kmb;

import android.content.DialogInterface;

import com.milafen.kmb.share.BaseActivity;

public final class DelegatingClickListener extends BaseActivity.BaseDialogClickListener {
    public final DialogInterface.OnClickListener delegate;
    public DelegatingClickListener(RodsEntryBase activity, DialogInterface.OnClickListener delegate) {
        activity.super();
        this.delegate = delegate;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
        // There is no null check here, so delegate must be set when the listener is built.
        delegate.onClick(dialog, which);
    }
}

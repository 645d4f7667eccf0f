/*
 * View click listener whose onClick only reads BaseActivity.TAG into a local.
 */
package com.milafen.kmb.share;

import android.view.View;

public final class ViewClickListener implements View.OnClickListener {
    public final void onClick(View view) {
        String tag = BaseActivity.TAG;
    }
}

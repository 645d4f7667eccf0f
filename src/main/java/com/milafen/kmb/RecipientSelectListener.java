/*
 * Returns the tapped recipient to the activity that opened the recipient picker. It reads the user
 * at the clicked position from the list adapter, puts its id, first name and last name into a
 * result intent, and finishes the screen.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.milafen.kmbapi.proxydata.MobileMessageEncompassUser;

public final class RecipientSelectListener implements AdapterView.OnItemClickListener {
    public final MobileMessageSelectRecipient QUERY_STOP_IF_NOTHING;

    @Override // android.widget.AdapterView.OnItemClickListener
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        MobileMessageSelectRecipient mobileMessageSelectRecipient = this.QUERY_STOP_IF_NOTHING;
        // The position comes straight from the click, so it indexes the same adapter that drew the
        // row.
        MobileMessageEncompassUser mobileMessageEncompassUser = (MobileMessageEncompassUser) mobileMessageSelectRecipient.listView.getAdapter().getItem(i);
        Intent intent = new Intent();
        intent.putExtra("mobileMessageEncompassUserId", mobileMessageEncompassUser.getUserId());
        intent.putExtra("mobileMessageEncompassUserFirstName", mobileMessageEncompassUser.getFirstName());
        intent.putExtra("mobileMessageEncompassUserLastName", mobileMessageEncompassUser.getLastName());
        // -1 is Activity.RESULT_OK, so the calling activity receives this intent with its three
        // extras in onActivityResult.
        mobileMessageSelectRecipient.setResult(-1, intent);
        mobileMessageSelectRecipient.finish();
    }

    public RecipientSelectListener(MobileMessageSelectRecipient mobileMessageSelectRecipient) {
        this.QUERY_STOP_IF_NOTHING = mobileMessageSelectRecipient;
    }
}

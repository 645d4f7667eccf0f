/*
 * Shows support website, email and phone text from the layout. Except on a compliance tablet, it
 * turns them into clickable links. Its single handled action finishes the screen and returns to
 * RodsEntry.
 */
package com.milafen.kmb;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.widget.TextView;

import com.milafen.kmb.share.BaseActivity;
import com.milafen.kmb.share.LoadDataTask;
import com.milafen.kmbapi.controller.utility.DeviceIdHelper;
import com.milafen.kmbui.R;

public class SupportContact extends BaseActivity
{
    /**
     * Left empty, so this screen sets up no controller.
     */
    @Override
    public final void initController()
    {

    }

    @Override
    public final void setupOffDutyScreen()
    {
        prepareContentView();
    }

    @Override
    public final String getActionItems()
    {
        return getString(R.string.btndone);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.supportcontact);

        // get the views
        TextView webView = (TextView) findViewById(R.id.support_contact_website);
        TextView emailView = (TextView) findViewById(R.id.support_contact_email);
        TextView phoneView = (TextView) findViewById(R.id.support_contact_phone);

        // On a compliance tablet no autolink mask is set, so the three values stay plain text.
        if (!DeviceIdHelper.isComplianceTablet())
        {
            // set the autolink mask so that activity gets started properly when a link is clicked.
            webView.setAutoLinkMask(Linkify.WEB_URLS);
            emailView.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
            phoneView.setAutoLinkMask(Linkify.PHONE_NUMBERS);

            // reset the text to get linkify to work
            webView.setText(webView.getText());
            emailView.setText(emailView.getText());
            phoneView.setText(phoneView.getText());
        }

        LoadDataTask dataTask = new LoadDataTask(this);
        taskHolder.loadDataTask = dataTask;
        dataTask.execute(new Void[0]);

        prepareContentView();
    }

    @Override
    public final void onActionItemSelected(int itemId)
    {
        switch(itemId)
        {
            // Only item 0 is handled; any other id does nothing. FLAG_ACTIVITY_CLEAR_TOP clears
            // the activities above an existing RodsEntry.
            case 0:
                finish();
                launchActivity(RodsEntry.class, Intent.FLAG_ACTIVITY_CLEAR_TOP);

                break;
        }
    }
}

package app.ui.listeners;

import android.app.Activity;
import android.content.Intent;

import com.milafen.kmb.share.HttpAuthDialog;

public final class ActivityIntentConsumer implements HttpAuthDialog.OkListener, sdk.pendo.io.j5.e_2 {
    public final Object intent;

    public ActivityIntentConsumer(Object intent) {
        this.intent = intent;
    }

    @Override
    public void accept(Object o) {
        // intent must be an Intent and o an Activity; otherwise the casts throw
        // ClassCastException.
        Intent thisIntent = (Intent) intent;
        sdk.pendo.io.x8.c_2.c((Activity) o, thisIntent);
    }
}

package com.milafen.kmb.share;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.milafen.kmb.DialogClickDispatcher;
import com.milafen.kmb.FragmentDialogClickListener;
import com.milafen.kmbui.R;

/**
 * Asks for the user name and password a web page's HTTP authentication wants. OK answers the
 * request with what was typed; Cancel, or backing out, cancels it. The caller sets okListener
 * and cancelListener before showing alertDialog.
 */
public final class HttpAuthDialog {

    /** What OK answers: it carries the page's authentication handler. */
    public interface OkListener {
    }

    /** What Cancel answers. */
    public interface Cancelable {
        void onCancel();
    }

    public OkListener okListener;
    public Cancelable cancelListener;

    /** The OK and Cancel buttons' view of the two listeners, taken from them when the dialog shows. */
    public Object host;
    public Cancelable cancelable;

    public final EditText usernameField;
    public final EditText usernameEdit;
    public final EditText passwordEdit;
    public final AlertDialog alertDialog;

    public HttpAuthDialog(Context context, String host, String realm) {
        View view = LayoutInflater.from(context).inflate(R.layout.http_authentication, null);
        usernameEdit = view.findViewById(R.id.username_edit);
        usernameField = usernameEdit;
        passwordEdit = view.findViewById(R.id.password_edit);
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(host + (realm != null && realm.length() > 0 ? " (" + realm + ")" : ""))
                .setView(view)
                .setPositiveButton(R.string.ok, new DialogClickDispatcher(this, 1))
                .setNegativeButton(R.string.lblcancel, new FragmentDialogClickListener(this, 3))
                .setOnCancelListener(dialog -> {
                    if (cancelListener != null) {
                        cancelListener.onCancel();
                    }
                })
                .create();
        alertDialog.setOnShowListener(dialog -> {
            this.host = okListener;
            this.cancelable = cancelListener;
        });
    }
}

/*
 * Builds, but does not show, the sign-in alert dialog: a user name and password layout titled with
 * the host and realm, whose sign-in button, cancel button and back-press cancel each go to a
 * listener holding this object.
 */
package com.milafen.kmb.share;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.milafen.kmb.DialogClickDispatcher;
import com.milafen.kmb.FragmentDialogClickListener;
import com.milafen.kmbui.R;

/**
 * Dialog asking for a user name and password to sign in.
 */
public final class HttpSignInDialog {
    public interface Cancelable {
    }
    public interface DialogHost {}

    /**
     * CancelHandler reads this when the dialog is cancelled; if it is non-null it must be an
     * HttpAuthDialog.Cancelable, or the cast there throws.
     */
    public Cancelable cancelable;
    public DialogHost host;
    public EditText usernameEdit;
    public EditText passwordEdit;
    /**
     * EditorActionHandler clicks this dialog's positive button, which works because create()
     * assigns it before any typing can happen.
     */
    public AlertDialog dialog;

    public HttpSignInDialog(FragmentActivity activity, String hostName, String realm) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.http_authentication, null);
        this.usernameEdit = (EditText) view.findViewById(R.id.username_edit);
        this.passwordEdit = (EditText) view.findViewById(R.id.password_edit);
        passwordEdit.setOnEditorActionListener(new EditorActionHandler(this));
        String line = activity.getString(R.string.sign_in_to, hostName, realm);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(line);
        builder.setView(view);
        builder.setPositiveButton(R.string.sign_in, new DialogClickDispatcher(this, 1));
        builder.setNegativeButton(R.string.cancellabel, new FragmentDialogClickListener(this, 3));
        builder.setOnCancelListener(new CancelHandler(this));
        this.dialog = builder.create();
        this.dialog.getWindow().setSoftInputMode(4);
    }
}

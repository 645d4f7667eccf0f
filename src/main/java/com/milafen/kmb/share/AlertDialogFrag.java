package com.milafen.kmb.share;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.milafen.kmb.CaptureDialogClickListener;
import com.milafen.kmb.MultiActionDialogListener;

/**
 * An options dialog with an effect of letting the user choose an option.
 */
public class AlertDialogFrag extends DialogFragment {
    public static final int DEFAULT_VALUE = 0;

    /**
     * Public no-argument constructor is kept because the framework recreates fragments through it;
     * all content must travel in the arguments Bundle, never through constructor parameters.
     */
    public AlertDialogFrag() {
    }

    /**
     * @param title               (Optional) Title for the dialog box.
     * @param message             (Optional) Main description area for the dialog box.
     * @param positiveButtonTitle (Optional) Text for the positive button.
     * @param negativeButtonTitle (Optional) Text for the negative button.
     * @param dataId              (Optional) Text kept with the dialog for identification
     *                            purposes only.
     */
    public static AlertDialogFrag newInstance(String title, String message,
                                              String positiveButtonTitle, String negativeButtonTitle, String dataId) {
        // Only non-null values are stored, so a key that is absent later means "omit this part"
        // rather than an empty string.
        Bundle args = new Bundle();
        if (title != null) {
            args.putString("title", title);
        }
        if (message != null) {
            args.putString("message", message);
        }
        if (positiveButtonTitle != null) {
            args.putString("positiveButtonTitle", positiveButtonTitle);
        }
        if (negativeButtonTitle != null) {
            args.putString("negativeButtonTitle", negativeButtonTitle);
        }
        if (dataId != null) {
            args.putString("dataId", dataId);
        }
        
        AlertDialogFrag alertDialogFrag = new AlertDialogFrag();
        alertDialogFrag.setArguments(args);
        
        return alertDialogFrag;
    }

    public String title;
    public String message;
    public String positiveButtonTitle;
    public String negativeButtonTitle;
    public String dataId;
    public AlertDialogCallback callback;

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        // For notes on the content of these strings see the "newInstance"
        // method comments
        
        if (message != null) {
            builder.setMessage(message);
        }
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveButtonTitle != null) {
            builder.setPositiveButton(positiveButtonTitle, new MultiActionDialogListener(this, 3));
        }
        if (negativeButtonTitle != null) {
            builder.setNegativeButton(negativeButtonTitle, new CaptureDialogClickListener(this, 2));
        }
        return builder.create();
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fields stay null when there are no arguments or a key was never stored, which leaves the
		// matching dialog part out.
		Bundle arguments = getArguments();
		if (arguments != null) {
			if (arguments.containsKey("title")) {
				title = arguments.getString("title");
			}
			if (arguments.containsKey("message")) {
				message = arguments.getString("message");
			}
			if (arguments.containsKey("positiveButtonTitle")) {
				positiveButtonTitle = arguments.getString("positiveButtonTitle");
			}
			if (arguments.containsKey("negativeButtonTitle")) {
				negativeButtonTitle = arguments.getString("negativeButtonTitle");
			}
			if (arguments.containsKey("dataId")) {
				dataId = arguments.getString("dataId");
			}
		}
	}

    public interface AlertDialogCallback {
        default void onAlertDialogPositiveClick(DialogFragment dialog) {
        }

        default void onAlertDialogSimpleNeutralClick() {
        }

        default void onAlertDialogNeutralClick(DialogFragment dialog) {
        }

        default void onAlertDialogNegativeClick(DialogFragment dialog) {
        }
    }
}

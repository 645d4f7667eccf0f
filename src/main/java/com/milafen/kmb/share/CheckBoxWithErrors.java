/*
 * An image view that acts as a checkable box with two extra drawable states, checked and
 * has-errors, so a state-list drawable can show either. Both flags start from XML attributes, and
 * each setter refreshes the drawable state only when the value changes. Both flags survive
 * configuration changes through SavedState. Checked changes, from taps or code, go to one
 * listener, guarded against re-entry.
 */
package com.milafen.kmb.share;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

import com.milafen.kmbui.R;

public class CheckBoxWithErrors extends AppCompatImageView implements Checkable {
    private static final int[] CHECKED_STATE_SET = {
        R.attr.state_checked
    };

    private  static final int[] HAS_ERRORS_STATE_SET = {
        R.attr.state_has_errors
    };

    private boolean _checked;

    /**
     * True while the listener is being notified; setChecked uses it to stop nested notifications.
     */
    private boolean _broadcasting;


    private boolean _hasErrors;

    private OnCheckedChangeListener _onCheckedChangeListener;

    public CheckBoxWithErrors(Context context) {
        this(context, null);
    }

    public CheckBoxWithErrors(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.checkBoxWithErrorsStyle);
    }

    public CheckBoxWithErrors(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Values come from the layout attributes, then the theme's checkBoxWithErrorsStyle, and
        // both default to false; the array is recycled once read.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CheckBoxWithErrors, defStyleAttr, 0);

        setChecked(a.getBoolean(R.styleable.CheckBoxWithErrors_checked, false));
        setHasErrors(a.getBoolean(R.styleable.CheckBoxWithErrors_has_errors, false));

        a.recycle();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are reserved for the two custom states merged below, because
        // mergeDrawableStates needs room in the array.
        final int[] res_drawableState = super.onCreateDrawableState(extraSpace + 2);
        if (isChecked()) {
            View.mergeDrawableStates(res_drawableState, CHECKED_STATE_SET);
        }
        if (getHasErrors()) {
            View.mergeDrawableStates(res_drawableState, HAS_ERRORS_STATE_SET);
        }
        return res_drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState built by onSaveInstanceState; any other Parcelable type
        // throws ClassCastException here.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setChecked(ss.checked);
        setHasErrors(ss.hasErrors);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);

        ss.checked = isChecked();
        ss.hasErrors = getHasErrors();
        return ss;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means click listeners already see the new checked
        // value.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean p_checked) {
        // Example: the box is unchecked and setChecked(true) sets the flag and notifies the
        // listener with true; if that listener calls setChecked(false), the nested call updates
        // the flag and drawable but returns before notifying, so the box ends unchecked and the
        // listener heard only true.
        if (_checked != p_checked) {
            _checked = p_checked;
            refreshDrawableState();

            // Avoid infinite recursions if setChecked() is called from a listener
            if (_broadcasting) {
                return;
            }

            _broadcasting = true;
            if (_onCheckedChangeListener != null) {
                _onCheckedChangeListener.onCheckedChanged(_checked);
            }
            _broadcasting = false;
        }
    }

    public void setHasErrors(boolean p_hasErrors) {
        if (_hasErrors != p_hasErrors) {
            _hasErrors = p_hasErrors;
            refreshDrawableState();
        }
    }

    public boolean getHasErrors() {
        return _hasErrors;
    }

    @Override
    public boolean isChecked() {
        return _checked;
    }

    @Override
    public void toggle() {
        setChecked(!_checked);
    }

    /**
     * One listener is kept; a new one replaces the previous, and null stops notifications.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener p_listener) {
        _onCheckedChangeListener = p_listener;
    }

    // interfaces --------

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean p_checked);
    }

    // classes --------

    public static class SavedState extends View.BaseSavedState {
        public boolean checked;

        public boolean hasErrors;

        public SavedState(Parcelable p_superState) {
            super(p_superState);
        }

        @Override
        public final void writeToParcel(Parcel p_out, int p_flags) {
            super.writeToParcel(p_out, p_flags);
            // Bytes go checked first, then hasErrors; the Parcel constructor below reads them in
            // this same order.
            p_out.writeByte((byte) (checked ? 1 : 0));
            p_out.writeByte((byte) (hasErrors ? 1 : 0));
        }

        public static final Parcelable.Creator<CheckBoxWithErrors.SavedState> CREATOR
            = new Parcelable.Creator<CheckBoxWithErrors.SavedState>() {
            @Override
            public CheckBoxWithErrors.SavedState createFromParcel(Parcel p_in) {
                return new CheckBoxWithErrors.SavedState(p_in);
            }

            @Override
            public CheckBoxWithErrors.SavedState[] newArray(int p_size) {
                return new CheckBoxWithErrors.SavedState[p_size];
            }
        };

        public SavedState(Parcel p_in) {
            super(p_in);
            // Any non-zero byte reads as true.
            checked = p_in.readByte() != 0;
            hasErrors = p_in.readByte() != 0;
        }

        @Override
        public final String toString() {
            return "CheckBoxWithErrors.SavedState{"
                + Integer.toHexString(System.identityHashCode(this))
                + " checked=" + checked + " hasErrors=" + hasErrors + "}";
        }
    }

    /** Lets the user check the box again (a tap toggles it). */
    public void allowChecking() {
        setEnabled(true);
        setClickable(true);
    }
}

package com.milafen.kmb.share;

/** Posted on the event bus when a button of an AlertDialogFrag is clicked. */
public enum AlertDialogEvent {
    PositiveButtonClicked,
    NegativeButtonClicked
}

package com.milafen.kmb;

/** Resolves a "continue in driving" prompt: holds the prompt whose driving date is to be kept. */
public final class ContinueDrivingHandler {
    public final ContinueDrivingDialog dialog;

    public ContinueDrivingHandler(ContinueDrivingDialog dialog) {
        this.dialog = dialog;
    }
}

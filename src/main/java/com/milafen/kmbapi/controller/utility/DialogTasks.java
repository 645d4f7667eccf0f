package com.milafen.kmbapi.controller.utility;

import android.os.AsyncTask;

/** Background work shown with a progress dialog whose cancel stops it. */
public final class DialogTasks {
    private DialogTasks() {
    }

    public abstract static class CancellableTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    }
}

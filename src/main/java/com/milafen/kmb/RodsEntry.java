package com.milafen.kmb;

import android.os.Bundle;

import app.playcore.ipc.ClassLoaderPatchCore;

public class RodsEntry extends RodsEntryBase {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The patch is applied before super.onCreate, so the base class setup runs with it in
        // place.
        ClassLoaderPatchCore.patch(this);
        super.onCreate(savedInstanceState);
    }
}

package com.milafen.kmb;

import android.os.Bundle;

import com.google.android.play.core.splitcompat.SplitCompat;

public class RodsEntry extends RodsEntryBase {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // SplitCompat is installed before super.onCreate, so the base class setup runs with it in
        // place.
        SplitCompat.installActivity(this);
        super.onCreate(savedInstanceState);
    }
}

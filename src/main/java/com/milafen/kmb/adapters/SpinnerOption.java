package com.milafen.kmb.adapters;

/** One option of a SpinnerItemAdapter: the value it stands for (e.g. an employee id) and its text. */
public final class SpinnerOption {
    public final String id;
    public final String text;

    public SpinnerOption(String id, String text) {
        this.id = id;
        this.text = text;
    }
}

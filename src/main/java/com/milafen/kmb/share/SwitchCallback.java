package com.milafen.kmb.share;

import org.apache.commons.lang3.function.FailableIntToDoubleFunction;
import org.json.JSONException;

import sdk.pendo.io.actions.VisualInsertBase;

import util.NumberConversions;

/**
 * Serves several single-method interfaces. In accept, kind 3 expects a Boolean and every other
 * kind a Throwable, or the cast throws.
 */
public final class SwitchCallback implements TimeWithSecondsPicker.OnTimeChangedListener, FailableIntToDoubleFunction, sdk.pendo.io.j5.e_2 {
    public final int kind;


    public SwitchCallback(int kind) {
        this.kind = kind;
    }


    /**
     * Does not depend on kind.
     */
    public double applyAsDouble(int i) {
        return NumberConversions.toDouble(i);
    }

    public void accept(Object o) throws JSONException {
        switch (this.kind) {
            case 3:
                VisualInsertBase.n((Boolean)o);
                break;
            default:
                sdk.pendo.io.h8.c_2.b((Throwable)o);
                break;
        }
    }
}

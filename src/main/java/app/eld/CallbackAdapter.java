package app.eld;

import app.state.FirmwareUpdate;

import functions.FailableDoubleFunctions;
import functions.FailableObjLongConsumers;

import org.apache.commons.lang3.function.FailableDoubleFunction;
import org.apache.commons.lang3.function.FailableObjLongConsumer;

import sdk.pendo.io.a_2;
import sdk.pendo.io.actions.VisualInsertBase;
import sdk.pendo.io.j5.e_2;
import sdk.pendo.io.j5.i_2;

public final class CallbackAdapter implements FailableDoubleFunction, FailableObjLongConsumer, e_2, i_2 {
    public final int mode;

    public CallbackAdapter(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj) {
        // Requires a Boolean argument; any other type throws ClassCastException.
        a_2.c0((Boolean)obj);
    }

    @Override
    public final void accept(Object obj, long l) {
        FailableObjLongConsumers.accept(obj, l);
    }

    @Override
    public final Object apply(double d) {
        return FailableDoubleFunctions.apply(d);
    }

    @Override
    public final boolean test(Object obj) {
        // Mode 0 expects a FirmwareUpdate and reports whether it is the default version. Every
        // other mode expects a Boolean. A mismatched argument throws ClassCastException.
        switch (this.mode) {
            case 0:
                return ((FirmwareUpdate) obj).isDefaultVersion();
            default:
                return VisualInsertBase.k((Boolean) obj);
        }
    }
}

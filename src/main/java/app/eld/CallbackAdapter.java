package app.eld;

import app.state.FirmwareUpdate;

import functions.FailableDoubleFunctions;

import org.apache.commons.lang3.function.FailableDoubleFunction;
import org.apache.commons.lang3.function.FailableObjLongConsumer;

public final class CallbackAdapter implements FailableDoubleFunction, FailableObjLongConsumer {
    public final int mode;

    public CallbackAdapter(int mode) {
        super();
        this.mode = mode;
    }

    @Override
    public final void accept(Object obj, long l) throws Throwable {
        FailableObjLongConsumer.NOP.accept(obj, l);
    }

    @Override
    public final Object apply(double d) {
        return FailableDoubleFunctions.nullResult(d);
    }

    public final boolean test(Object obj) {
        // Mode 0 expects a FirmwareUpdate and reports whether it is the default version; the Pendo
        // SDK's modes of this merged lambda are gone. A mismatched argument throws
        // ClassCastException.
        switch (this.mode) {
            default:
                return ((FirmwareUpdate) obj).isDefaultVersion();
        }
    }
}

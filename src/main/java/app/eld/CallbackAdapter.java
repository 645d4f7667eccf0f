/*
 * Lets one object stand in for several Commons Lang functional interfaces. The object-long
 * consumer delegates to the library's no-op consumer, the double function returns whatever
 * FailableDoubleFunctions.nullResult gives, and test checks a firmware update.
 */
package app.eld;

import app.state.FirmwareUpdate;

import functions.FailableDoubleFunctions;

import org.apache.commons.lang3.function.FailableDoubleFunction;
import org.apache.commons.lang3.function.FailableObjLongConsumer;

public final class CallbackAdapter implements FailableDoubleFunction, FailableObjLongConsumer {
    /**
     * Only test reads mode, and every value there reaches the same default branch.
     */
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
        // Every mode expects a FirmwareUpdate and reports whether it is the default version.
        // A mismatched argument throws ClassCastException.
        switch (this.mode) {
            default:
                return ((FirmwareUpdate) obj).isDefaultVersion();
        }
    }
}

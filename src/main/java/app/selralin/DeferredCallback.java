/*
 * Adapter that fills two callback interfaces from one stored receiver and argument. Each callback
 * method casts both to the types it expects and passes them to a static call. A wrong pairing
 * fails with ClassCastException.
 */
package app.selralin;

public final class DeferredCallback implements sdk.pendo.io.j5.a_2, sdk.pendo.io.j5.e_2 {
    public final Object receiver;
    public final Object argument;

    public DeferredCallback(Object receiver, Object argument) {
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void accept(Object obj) {
        // The incoming value must be a Boolean, and the argument must be the type cast here, or
        // this call throws.
        sdk.pendo.io.q8.a_2.p((sdk.pendo.io.q8.a_2) this.receiver, (sdk.pendo.io.d7.i_2) this.argument, (Boolean) obj);
    }

    @Override
    public final void run() {
        // Here the argument must be a String. So each instance should be built for only one of the
        // two callbacks.
        sdk.pendo.io.j8.a_2.b((sdk.pendo.io.j8.a_2) this.receiver, (String) this.argument);
    }
}

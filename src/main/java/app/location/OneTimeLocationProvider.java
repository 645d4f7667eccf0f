package app.location;

import a2.s0_2;

import e2.k_2;
import e2.n_2;
import e2.o_2;

import client.api.internal.m_2;

/**
 * One Time Location Provider
 */
public final class OneTimeLocationProvider extends AbstractLocationProvider {

    public OneTimeLocationProvider(LocationSupport.LocationListener listener) {
        super(listener);
    }

    @Override
    public final void start() {

        // The client built in the constructor is used with no null check, and each call sends a
        // new request.
        a2.a_2 locationClient = this.client;
        m_2.a_2 builder = new m_2.a_2<>();
        builder.a = new s0_2(locationClient);
        builder.d = 2414;
        o_2 task = locationClient.b(0, builder.a());
        // Kind 0 sends the task result to the default branch of CommandDispatcher.
        CommandDispatcher dispatcher = new CommandDispatcher(this, 0);
        n_2 executor = e2.e_2.a;
        k_2 successListener = new k_2<>(executor, dispatcher);
        task.b.a(successListener);
        task.g();
    }
}

/*
 * A connection-callbacks type that the client builder expects as its callbacks argument and uses
 * as its key type.
 */
package app.client;

import api.ServiceApi.ConnectionCallbacks;

public final class ClientKey implements ConnectionCallbacks {

    @Override
    public final boolean equals(Object object) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}

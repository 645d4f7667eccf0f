/*
 * A client factory, typed by session options and ClientKey, whose build method reads the
 * connection callbacks it is given as a ClientKey.
 */
package app.client;

import android.content.Context;
import android.os.Looper;

import api.ApiClient.ConnectionListener;
import api.ApiClient.FailureListener;
import api.ServiceApi.ClientFactory;
import api.ServiceApi.ClientInstance;
import api.ServiceApi.ConnectionCallbacks;
import common.ServiceOptions;
import session.ClientOptions;

public final class ClientBuilder extends ClientFactory<ClientOptions,
        ClientKey> {
    @Override
    public final ClientInstance buildClient(Context context,
                                  Looper looper,
                                  ServiceOptions serviceOptions,
                                  ConnectionCallbacks connectionCallbacks,
                                  ConnectionListener connectionListener,
                                  FailureListener failureListener) {
        // The connectionCallbacks argument must be a ClientKey. Any other type fails this cast
        // with a ClassCastException.
        ClientKey clientKey = (ClientKey) connectionCallbacks;
        throw null;
    }
}

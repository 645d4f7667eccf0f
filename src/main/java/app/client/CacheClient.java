/*
 * A client instance that also accepts cache listeners and can be reset.
 */
package app.client;

import api.ServiceApi.ClientInstance;
import session.CacheListener;

public interface CacheClient extends ClientInstance {
    void addListener(CacheListener listen);
    void reset();
}

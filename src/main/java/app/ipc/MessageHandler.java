/*
 * An Android Handler bound to a given Looper, with an optional callback for its messages.
 */
package app.ipc;

import android.os.Handler;
import android.os.Looper;


public class MessageHandler extends Handler {

    public MessageHandler(Looper looper) {
        super(looper);
    }

    public MessageHandler(Looper looper, Handler.Callback callback) {
        super(looper, callback);
    }
}

package com.seldevo.remote;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

/**
 * A Service implementation that receives messages from
 * a {@link RemoteServiceClient}.
 * Subclasses implement {@link #onRemoteCall(int, Object, Messenger)}.
 *
 */
abstract public class RemoteService extends Service {

    private Message pendingMessage = null;
    /**
     * Built with the no-argument Handler constructor, so client messages run on the thread that
     * constructs the service. Each message triggers one onRemoteCall.
     */
    private Handler handler = new ServiceMessageHandler(this);
    /** The messenger that receives client messages */
    private Messenger messenger = new Messenger(this.handler);

    /**
     * Invoked whenever a message from a client is received; an answer goes to replyTo.
     */
    abstract public void onRemoteCall(int what, Object obj, Messenger replyTo);

    /** Clients bind to the messenger. */
    @Override
    public IBinder onBind(Intent intent) {
        return this.messenger.getBinder();
    }

}

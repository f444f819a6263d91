/*
 * Receives the service's replies on the looper of the thread that built the RemoteServiceClient,
 * and forwards each message's obj, cast to a Bundle, to the client's result listener.
 */
package com.seldevo.remote;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

final class ClientMessageHandler extends Handler {
    final RemoteServiceClient client;

    ClientMessageHandler(RemoteServiceClient remoteserviceclient)
    {
        super();
        client = remoteserviceclient;
    }

    @Override
    public final void handleMessage(Message message)
    {
        ResultListener listener = client.resultListener;
        int what = message.what;
        Bundle result;
        if(message.obj == null)
            result = null;
        else
            result = (Bundle)message.obj;
        // resultListener is read at delivery time without a null check, so it must be set before
        // any reply arrives.
        listener.onResult(result);
    }
}

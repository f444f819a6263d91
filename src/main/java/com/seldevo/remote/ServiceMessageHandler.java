/*
 * Handler behind the service's messenger. Each incoming message's what, obj and replyTo pass
 * unchanged to the service's onRemoteCall, on the looper of the thread that constructed the
 * handler.
 */
package com.seldevo.remote;

import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

final class ServiceMessageHandler
    extends Handler
{

    final RemoteService service;

    ServiceMessageHandler(RemoteService remoteservice)
    {
        service = remoteservice;
    }

    public final void handleMessage(Message message)
    {
        RemoteService remoteservice = service;
        int what = message.what;
        Object obj;
        Messenger messenger;
        if(message.obj == null)
            obj = null;
        else
            obj = message.obj;
        messenger = message.replyTo;
        remoteservice.onRemoteCall(what, obj, messenger);
    }
}

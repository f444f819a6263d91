/*
 * Binding callback that stores the service's messenger on the client and notifies its connect
 * listener. On disconnect it clears the messenger, so later sends skip sending.
 */
package com.seldevo.remote;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

final class RemoteConnection
    implements ServiceConnection
{

    final RemoteServiceClient client;

    RemoteConnection(RemoteServiceClient remoteserviceclient)
    {
        client = remoteserviceclient;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        client.serviceMessenger = new Messenger(ibinder);
        // connectListener is called without a null check, so it must be set before the binding
        // completes.
        client.connectListener.onConnected();
    }

    public final void onServiceDisconnected(ComponentName componentname)
    {
        client.serviceMessenger = null;
    }
}

package com.seldevo.remote;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;

/**
 * A client that binds to a {@link RemoteService} and exchanges messages with it.
 *
 */
public final class RemoteServiceClient {

    private Context context;
    private String action;
    private Intent serviceIntent;
    Messenger serviceMessenger;
    /**
     * The no-argument Handler binds to the constructing thread's Looper. The client must be built
     * on a thread that has one, and replies are delivered there.
     */
    private Handler replyHandler = new ClientMessageHandler(this);
    private Messenger replyMessenger = new Messenger(this.replyHandler);
    private ServiceConnection connection = new RemoteConnection(this);
    ConnectListener connectListener;
    ResultListener resultListener;


    /**
     * A public constructor that takes a context and the service intent-action name.
     * @param context the context where the client binds and later sends messages.
     * @param action the name of the service action. This can be declared in the service manifest.<br>
     * E.g. <code><pre>
     * {@code
<service android:name="<a service name>">
       <intent-filter>
          <action android:name="<action>"/>
       </intent-filter>
</service>
  }
     </pre></code>
     *
     */
    public RemoteServiceClient(final Context context, final String action) {
        this.context = context;
        this.action = action;

    }

    /**
     * Binds to the remote service. Once the connection is set up, the client is
     * notified via the interface listener {@link ConnectListener}.
     *
     */
    public final void connect() {

        // The service is found through its intent filter, within the app store's package: an
        // action-only service intent is refused. BIND_AUTO_CREATE starts the service if it is not
        // running.
        this.serviceIntent = new Intent(this.action);
        this.serviceIntent.setPackage("com.seldevo.appstore");
        this.context.bindService(this.serviceIntent, this.connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Sends the data to the service on a new thread, so the caller is not blocked.
     * Nothing is sent while the service is not connected.
     *
     * @param data the data to send.
     */
    public final void send(final Bundle data) {
        // serviceMessenger is read here on the caller's thread, so a send made before
        // onServiceConnected is dropped. Each call starts its own thread, so the order between
        // sends is not guaranteed.
        new Thread(new MessageSender(this, this.serviceMessenger, this.replyMessenger, data)).start();
    }


    /**
     * A setter for the {@link ConnectListener}
     */
    public final void setConnectListener(ConnectListener listener) {
        this.connectListener = listener;
    }

    /**
     * A setter for the {@link ResultListener}
     */
    public final void setResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * Tells the client to disconnect from the remote service.
     */
    public final void disconnect() {
        // Must follow connect(). Unbinding a connection that was never bound throws
        // IllegalArgumentException.
        this.context.unbindService(this.connection);
    }



}

/*
 * Runnable that builds one message and sends it to the service's messenger on whichever thread
 * runs it. The message has what set to 1, the Bundle as obj and the reply messenger as replyTo.
 */
package com.seldevo.remote;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

final class MessageSender implements Runnable {

    private Messenger target;
    private Messenger replyTo;
    private Message message;
    private Bundle data;
    private int what;
    final RemoteServiceClient client;

    public MessageSender(final RemoteServiceClient client, final Messenger target, final Messenger replyTo,
                         final Bundle data) {
        this.client = client;
        this.target = target;
        this.replyTo = replyTo;
        this.what = 1;
        this.data = data;
    }


    @Override
    public final void run() {
        // target is the service messenger captured when this sender was built; if the client was
        // not connected then, nothing is sent and no error is reported.
        if (this.target != null) {
            this.message = new Message();
            this.message.what = this.what;
            this.message.obj = this.data;
            this.message.replyTo = this.replyTo;
            try {
                this.target.send(this.message);
            } catch (RemoteException e) {
                // A failed send is only logged, so no reply reaches the result listener for this
                // message.
                e.printStackTrace();
            }
        }

    }
}

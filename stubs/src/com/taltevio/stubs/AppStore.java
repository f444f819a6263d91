/*
 * Stand-in for the app store, another app (package com.seldevo.appstore): its "rely" service, which
 * MainActivity binds by action com.seldevo.appstore.service.rely through com.seldevo.remote. It is
 * the tree's own RemoteService. Asked with a Bundle {packageName, versionCode}, it answers
 * {isSuccess: true, data: the rely apps the caller lacks, as RelyAppEntity}. By default that list is
 * empty: nothing to install. Only a test's own call to listRelyApp makes it list one.
 * The tests and the launcher register it with Robolectric as the installed store would be.
 */
package com.taltevio.stubs;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

import com.seldevo.remote.RemoteService;
import com.seldevo.remote.entity.RelyAppEntity;

import java.util.ArrayList;

public class AppStore extends RemoteService {

    /** The request last received, or null. */
    public volatile Bundle lastRequest;

    private final ArrayList<RelyAppEntity> missing = new ArrayList<RelyAppEntity>();

    /** From now on the store answers that the caller relies on this app, which is not installed. */
    public void listRelyApp(String packageName, String appName, int versionCode) {
        // Built as the app reads it from the store's answer: through its own CREATOR.
        Parcel p = Parcel.obtain();
        p.writeString(packageName);
        p.writeString(appName);
        p.writeInt(versionCode);
        p.setDataPosition(0);
        missing.add((RelyAppEntity) RelyAppEntity.CREATOR.createFromParcel(p));
        p.recycle();
    }

    @Override
    public void onRemoteCall(int what, Object obj, Messenger replyTo) {
        lastRequest = (Bundle) obj;
        Bundle answer = new Bundle();
        answer.putBoolean("isSuccess", true);
        answer.putParcelableArrayList("data", new ArrayList<RelyAppEntity>(missing));
        Message reply = Message.obtain();
        reply.what = what;
        reply.obj = answer;
        try {
            replyTo.send(reply);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}

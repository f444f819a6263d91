/*
 * Once the remote connection is up, sends the activity's package name and version code together in
 * one Bundle through the activity's rsClient.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Bundle;

import com.seldevo.remote.ConnectListener;

final class AppInfoCallback implements ConnectListener {
    final MainActivity activity;

    AppInfoCallback(MainActivity act) {
        activity = act;
    }

    @Override
    public final void onConnected() {

        Bundle bundle = new Bundle();
        bundle.putString("packageName", activity.packageName);
        bundle.putInt("versionCode", activity.versionCode);
        activity.rsClient.send(bundle);
    }
}

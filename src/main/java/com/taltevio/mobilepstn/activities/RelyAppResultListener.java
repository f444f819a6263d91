/*
 * Receives the result of a remote query for required apps and shows the update dialog when the
 * call succeeded with a non-empty data list.
 */
package com.taltevio.mobilepstn.activities;

import android.os.Bundle;

import com.seldevo.remote.ResultListener;
import com.seldevo.remote.entity.RelyAppEntity;
import com.taltevio.mobilepstn.utils.Logger;

import java.util.ArrayList;

final class RelyAppResultListener implements ResultListener {
    final MainActivity activity;

    RelyAppResultListener(MainActivity act) {
        activity = act;
    }

    @Override
    public final void onResult(Bundle bundle) {
        // The class loader must be set before reading parcelables so RelyAppEntity items can be
        // unmarshalled.
        bundle.setClassLoader(RelyAppEntity.class.getClassLoader());
        Logger.info("zjg", "bundle.getBoolean = = " + bundle.getBoolean("isSuccess"));
        if(bundle.getBoolean("isSuccess")) {

            ArrayList<RelyAppEntity> dataList = bundle.getParcelableArrayList("data");
            Logger.info("zjg", "dataList.size() = " + dataList.size());
            if(dataList.size() > 0) {
                MainActivity.showUpdateDialog(activity);
            }
        }
    }
}

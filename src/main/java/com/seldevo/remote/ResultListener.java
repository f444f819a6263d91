/*
 * Callback that receives each reply Bundle, or null, from the service.
 */
package com.seldevo.remote;

import android.os.Bundle;

public interface ResultListener {
    public void onResult(Bundle data);

}

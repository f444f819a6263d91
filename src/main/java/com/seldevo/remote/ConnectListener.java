/*
 * Callback through which a RemoteServiceClient user learns that binding has completed.
 */
package com.seldevo.remote;

public interface ConnectListener {
	    public void onConnected();

}

/*
 * Shows the nullcontent layout, sleeps ten milliseconds on the UI thread, then finishes, so the
 * screen closes as soon as it opens.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;

import com.taltevio.padmobilepstn.R;

public class NullContentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nullcontent);
		SystemClock.sleep(10L);
		finish();
	}
}

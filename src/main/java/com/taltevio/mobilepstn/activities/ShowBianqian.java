/*
 * Shows an image file, whose path arrives in the "address" extra, as the background of a single
 * image view. Creating the screen clears AppConfig.isTracking and calls MiscUtils.stopPlayback
 * first. On stop it sends message 5, carrying the position extra, to the application's dialHandler
 * and finishes.
 */
package com.taltevio.mobilepstn.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.utils.AppConfig;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

public class ShowBianqian extends Activity {
	private ImageView imageView;
	Drawable background;
	private int position;
	/**
	 * Cast from getApplication in onCreate; onStop uses its dialHandler.
	 */
	private MyApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConfig.isTracking = false;
		app = (MyApplication) this.getApplication();
		MiscUtils.stopPlayback();
		setContentView(R.layout.activity_show_bianqian);
		imageView = (ImageView) findViewById(R.id.iv_show);
		Intent intent = getIntent();
		String image = intent.getStringExtra("address");
		// A missing "position" extra gives 1.
		position = intent.getIntExtra("position", 1);
		// If the path is missing or cannot be decoded, createFromPath gives null and the view
		// shows no background.
		background = Drawable.createFromPath(image);
		imageView.setBackgroundDrawable(background);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageView.setImageBitmap(null);
		this.finish();
		this.setContentView(R.layout.null_view);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// The int position is boxed into an Integer as the message object.
		Message msg = Message.obtain();
		msg.what = 5;
		msg.obj = position;
		app.dialHandler.sendMessage(msg);
		// The screen closes on stop; the system then destroys it.
		finish();
		super.onStop();
	}
}

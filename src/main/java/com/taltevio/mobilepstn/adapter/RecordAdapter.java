package com.taltevio.mobilepstn.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.SegmentStore;
import com.taltevio.mobilepstn.utils.AppConfig;
import com.taltevio.mobilepstn.utils.ImageLoader;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.ProgressTracker;
import com.taltevio.mobilepstn.utils.ToastHelper;
import com.taltevio.padmobilepstn.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter for call recordings list.
 */
public final class RecordAdapter extends BaseAdapter {
	Context context;

	String phoneNumber;

	private int currentPosition;

	/**
	 * The delete confirmation dialog.
	 */
	public Dialog deleteDialog;

	/**
	 * The path of the item being bound.
	 */
	private String currentPath = "";

	/**
	 * The thumbnail of the current note image.
	 */
	private BitmapDrawable currentDrawable;
	public int noSelection = 1024;

	/**
	 * File paths of recordings (.wav) and notes (.png). getView gives rows with any other suffix
	 * neither layout.
	 */
	List<String> paths = new ArrayList<String>();

	GridView gridView;

	public ImageLoader thumbnailLoader;

	public SegmentStore recordStore;

	/**
	 * One player shared by all adapters. It is null until play and again after stopPlayback.
	 */
	public static MediaPlayer player;

	public ProgressTracker progressUpdater;

	/**
	 * The latest holder bound to each position. Listeners find the active row here by the index in
	 * AppConfig.playingPosition.
	 */
	List<RecordHolder> holders;

	MyApplication app;

	/**
	 * Instantiates a new records list adapter.
	 * 
	 * @param context Activity context
	 * @param memos The list of record file paths
	 * @param number The phone number of the records
	 * @param memoGrid GridView of current ListView
	 * @param app MyApplication
	 */

	public RecordAdapter(Context context, List<String> memos, String number, GridView memoGrid,
			MyApplication app) {
		paths = memos;
		this.context = context;
		recordStore = SegmentStore.getInstance(context);
		phoneNumber = number;
		noSelection = 1024;
		this.app = app;
		// a missing file drops the record and clears the whole list
		if (paths != null && paths.size() > 0) {
			for (int i = 0; i < paths.size(); i++) {
				if (!new File(paths.get(i)).exists()) {
					recordStore.deleteSegment(paths.get(i));
					paths.clear();
					notifyIfEmpty();
					// This early return leaves thumbnailLoader, gridView, progressUpdater and
					// holders null. paths is empty by then, so getCount is 0 and no row is bound.
					return;
				}
			}
		}
		thumbnailLoader = new ImageLoader(context);
		gridView = memoGrid;
		progressUpdater = new ProgressTracker();
		// AppConfig.playingPosition holds the position being played, and 1024 marks that no item is
		// active.
		AppConfig.playingPosition = 1024;
		holders = new ArrayList<RecordHolder>();

	}

	/**
	 * Stop playing the wave file.
	 */
	public static void stopPlayback() {
		// The active position is cleared together with releasing the player.
		AppConfig.playingPosition = 1024;
		AppConfig.isTracking = false;
		// After release the player cannot be reused, so the field is nulled and play builds a new
		// MediaPlayer.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public static void pausePlayback(RecordHolder holder) {
		// Acts only while audio is playing. The active position stays set, so a later play click
		// on the same row resumes.
		if (player != null && player.isPlaying()) {
			player.pause();
			holder.dateText.setVisibility(View.GONE);
			holder.playContainer.setVisibility(RelativeLayout.VISIBLE);
			holder.progressBar.setVisibility(SeekBar.VISIBLE);
			holder.pauseContainer.setVisibility(RelativeLayout.GONE);
		}
	}

	/**
	 * Reset the ProgressBar holder.
	 * 
	 * @param holder The ProgressBar holder
	 */
	public static void resetHolder(RecordHolder holder) {
		// Puts a row back to idle, with the date shown and the seek bar hidden, and stops playback
		// if a player exists. A null holder only stops playback.
		AppConfig.isTracking = false;
		AppConfig.isPlaying = false;
		if (player != null) {
			if (holder != null) {

				holder.dateText.setVisibility(View.VISIBLE);
				holder.playContainer.setVisibility(RelativeLayout.VISIBLE);
				holder.progressBar.setVisibility(SeekBar.GONE);
				holder.pauseContainer.setVisibility(RelativeLayout.GONE);
			}
			stopPlayback();
		} else {
			if (holder != null) {
				holder.dateText.setVisibility(View.VISIBLE);
				holder.playContainer.setVisibility(RelativeLayout.VISIBLE);
				holder.progressBar.setVisibility(SeekBar.GONE);
				holder.pauseContainer.setVisibility(RelativeLayout.GONE);
			}

		}
	}

	/**
	 * Play.
	 * 
	 * @param holder The holder
	 * @param position The position to play
	 * @return false when the file could not be played; the row is then back to idle
	 */
	public final boolean play(RecordHolder holder, int position) {

		SystemClock.sleep(30);
		try {
			String msPath = paths.get(position);
			player = new MediaPlayer();
			player.reset();
			player.setLooping(false);
			// Audio goes through the voice call stream, not the music stream.
			player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			player.setDataSource(msPath);
			player.prepare();
			player.start();
			int duration = player.getDuration();
			// The seek bar range is the track length in milliseconds, the same unit as
			// getCurrentPosition.
			holder.progressBar.setMax(duration);
			// Listeners are attached after start and keep the holder this row had when playback
			// began.
			player.setOnCompletionListener(new CompletionListener(this, holder));
			player.setOnErrorListener(new PlaybackErrorListener(this, holder));
		} catch (Exception e) {
			// Any failure, such as a missing file or a bad data source, shows the playback error
			// and puts the row back to idle, which also releases the player.
			e.printStackTrace();
			ToastHelper.show(context, "录音状态异常，请刷新录音列表！");
			resetHolder(holder);
			return false;
		}
		return true;
	}

	/**
	 * Notify the handler if the ListView is empty.
	 */
	public final void notifyIfEmpty() {
		// Called after every removal. The handler is told only once the list is empty.
		if (paths == null || paths.size() == 0) {
			Message message = Message.obtain();
			message.what = 1;
			app.callHandler.sendMessage(message);
			app.callHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Gets the count.
	 * 
	 * @return count
	 */
	@Override
	public final int getCount() {
		return paths.size();
	}

	/**
	 * Gets the item.
	 * 
	 * @param position The item position
	 * 
	 * @return the record with the specified position
	 */
	@Override
	public final Object getItem(int position) {
		return paths.get(position);
	}

	/**
	 * Gets the item id.
	 * 
	 * @param position The position
	 * 
	 * @return the item id
	 */
	@Override
	public final long getItemId(int position) {
		return position;
	}

	/**
	 * Gets the view. This method will be called multiple times.
	 * 
	 * @param position The position
	 * @param convertView The view
	 * @param parent The view group
	 * 
	 * @return the view
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// currentPosition and currentPath are scratch values that every bind overwrites.
		this.currentPosition = position;
		RecordHolder holder;
		this.currentPath = paths.get(this.currentPosition);

		if (convertView != null) {
			holder = (RecordHolder) convertView.getTag();
		} else {
			convertView = View.inflate(context, R.layout.memo_detail_gridview_item, null);
			holder = new RecordHolder(this);
			holder.frame = (FrameLayout) convertView.findViewById(R.id.frame_content);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.progressBar = (SeekBar) convertView.findViewById(R.id.seekBar_sound);
			holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_delete);
			holder.playContainer = (RelativeLayout) convertView.findViewById(R.id.rl_audio_start);
			holder.pauseContainer = (RelativeLayout) convertView.findViewById(R.id.rl_audio_pause);
			holder.startIcon = (ImageView) convertView.findViewById(R.id.audio_start);
			holder.pauseIcon = (ImageView) convertView.findViewById(R.id.audio_pause);

			holder.noteContainer = (RelativeLayout) convertView.findViewById(R.id.rl_bianqian);
			holder.noteImage = (ImageView) convertView.findViewById(R.id.iv_bianqian);

			convertView.setTag(holder);
		}
		// The holder is stored for this position so play, completion and reset code can find the
		// row by index. Positions not bound yet hold null until their row is bound.
		while (holders.size() < position) {
			holders.add(null);
		}
		if (position < holders.size()) {
			holders.set(position, holder);
		} else {
			holders.add(holder);
		}
		// File names are expected as YYYY.MM.DD.hh.mm.<ext>, which gives YY-MM-DD hh:mm. Fewer
		// than five dot-separated fields, or a first field shorter than four characters, throws.
		String[] pathParts = currentPath.split("/");

		Logger.logInfo("111", currentPath);
		String fileName = pathParts[pathParts.length - 1].toString();
		String[] fields = fileName.split("\\.");
		Logger.logInfo("111", fileName);
		String date = fields[0].substring(2, 4) + "-" + fields[1] + "-" + fields[2] + " " + fields[3] + ":"
				+ fields[4];
		holder.dateText.setText(date);
		holder.deleteButton.setTag(currentPosition);
		holder.deleteButton.setClickable(true);
		// The position tag set last is read by DeleteClickListener at click time, so a recycled
		// row deletes the item it currently shows.
		holder.deleteButton.setTag(position);
		holder.deleteButton.setOnClickListener(new DeleteClickListener(this, holder));
		// A .png row shows only the note image and date, and all audio controls are hidden.
		if (currentPath.endsWith(".png")) {

			// Tagging the image with its path lets ThumbnailCallback find this view later and pass
			// over rows rebound to another path.
			holder.noteImage.setTag(currentPath);

			// A drawable ready now is set at once. Otherwise the image is cleared and the callback
			// fills it in later.
			currentDrawable = (BitmapDrawable) thumbnailLoader.load(currentPath,
					new ThumbnailCallback(this));

			if (currentDrawable != null) {
				holder.noteImage.setImageDrawable(currentDrawable);
			} else {
				holder.noteImage.setImageDrawable(null);
			}
			holder.noteImage.setOnClickListener(new NoteClickListener(this, holder, position));
			holder.pauseIcon.setVisibility(View.GONE);
			holder.startIcon.setVisibility(View.GONE);
			holder.dateText.setVisibility(View.VISIBLE);
			holder.pauseContainer.setVisibility(View.GONE);
			holder.playContainer.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.noteContainer.setVisibility(View.VISIBLE);
			holder.noteImage.setVisibility(View.VISIBLE);

		} else if (currentPath.endsWith(".wav")) {

			holder.dateText.setVisibility(View.VISIBLE);
			holder.noteImage.setVisibility(View.INVISIBLE);
			holder.playContainer.setVisibility(RelativeLayout.VISIBLE);
			holder.pauseContainer.setVisibility(RelativeLayout.GONE);
			holder.progressBar.setVisibility(SeekBar.GONE);
			holder.progressBar.setTag(currentPath);
			holder.deleteButton.setTag(position);
			holder.pauseIcon.setVisibility(View.VISIBLE);
			holder.startIcon.setVisibility(View.VISIBLE);
			// restore the state of the item that is currently playing
			if (position == AppConfig.playingPosition && player != null) {
				AppConfig.isTracking = false;
				holder.dateText.setVisibility(View.GONE);
				holder.progressBar.setVisibility(SeekBar.VISIBLE);
				holder.progressBar.setMax(player.getDuration());
				holder.progressBar.setProgress(player.getCurrentPosition());
				if (player.isPlaying()) {
					holder.playContainer.setVisibility(RelativeLayout.GONE);
					holder.pauseContainer.setVisibility(RelativeLayout.VISIBLE);
				}
				// Progress updates are restarted for the rebound row, because the player keeps
				// running while rows scroll.
				progressUpdater.startTracking(holder, player, position, app);
			}
			holder.progressBar.setOnSeekBarChangeListener(new SeekListener(this, holder, position));

			holder.playContainer.setOnClickListener(new PlayClickListener(this, position, holder));
			holder.pauseContainer.setOnClickListener(new PauseClickListener(this, holder));
		}
		return convertView;
	}
}

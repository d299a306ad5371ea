/*
 * Drives MediaPlayerActivity through Robolectric against a real MediaPlayerService. setUp writes
 * three songs and one video to external storage and registers the service's binder for the service
 * intent, so the activity's bindService gets it. It then builds the activity and pumps the main
 * looper until the background scan and list load end. Tests act through views, list clicks, key
 * events and broadcasts, and read play state through that same binder. Timed checks use idleFor to
 * move the looper's clock instead of waiting in real time.
 */
package com.elranex.carnet.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elranex.carnet.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MediaPlayerActivityTest {

	private Application app;
	private MediaPlayerActivity activity;
	/**
	 * The same object the activity receives from bindService, so its isPlaying, position and mode
	 * match what the activity drives.
	 */
	private MediaPlayerService.MediaPlayerBinder binder;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Set to null so the wait below, which checks getVideoList() for null, measures this
		// test's own load.
		MediaPlayerActivity.setAudioList(null);
		MediaPlayerActivity.setVideoList(null);
		MediaFiles.audio("Music/a.mp3", MediaFiles.BIG, "中国", "甲", 3000);
		MediaFiles.audio("Music/b.mp3", MediaFiles.BIG, "Apple", "乙", 2000);
		// Titles are chosen so their pinyin order (Apple, 北京, 中国) differs from the file order a,
		// b, c.
		MediaFiles.audio("Music/c.mp3", MediaFiles.BIG, "北京", "丙", 4000);
		MediaFiles.video("Movies/m.mp4", "电影", 5000);
		// the system's part of bindService: the real service's binder goes to the activity
		MediaPlayerService service = Robolectric.buildService(MediaPlayerService.class).create().get();
		Intent bind = new Intent(app, MediaPlayerService.class);
		// onBind is called directly, and the binder is handed to the shadow application for this
		// intent. This stands in for the system's part of bindService.
		binder = (MediaPlayerService.MediaPlayerBinder) service.onBind(bind);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app, MediaPlayerService.class), binder);
		// setup() runs create, start and resume, so binding and the first scan begin here.
		ActivityController<MediaPlayerActivity> c = Robolectric.buildActivity(MediaPlayerActivity.class).setup();
		activity = c.get();
		// first open: the scan and list load run in the background
		for (int i = 0; i < 500 && (activity.isScanning() || MediaPlayerActivity.getVideoList() == null); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.lvMedia);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * idleFor advances the main looper's clock by ms and runs what falls due, so playback progress
	 * moves without sleeping.
	 */
	private void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/**
	 * The idle after each click lets posted UI updates land before the assertions read the views.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** First open scans storage; the list shows the songs by pinyin; a tap plays one with progress. */
	@Test
	public void listIsSortedAndTapPlaysWithProgress() {
		ListView lv = list();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("Apple", ((Media.Info) lv.getAdapter().getItem(0)).mName);
		assertEquals("北京", ((Media.Info) lv.getAdapter().getItem(1)).mName);
		assertEquals("中国", ((Media.Info) lv.getAdapter().getItem(2)).mName);

		// Position 1 in the sorted list is the 4000 ms song. After 2000 ms of looper time, the
		// bar's max is 4000, its progress is 2000 within 100, and the time reads 00:02 / 00:04.
		shadowOf(lv).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binder.isPlaying());
		assertEquals("北京", text(R.id.tvPlayTitle));
		assertEquals("丙", text(R.id.tvPlayArtist));
		idle(2000);
		SeekBar bar = (SeekBar) activity.findViewById(R.id.sbPlayProgress);
		assertEquals(4000, bar.getMax());
		assertEquals(2000, bar.getProgress(), 100);
		assertEquals("00:02 / 00:04", text(R.id.tvPlayTime));

		// at its end the next song (loop mode) starts
		idle(2100);
		assertEquals("中国", text(R.id.tvPlayTitle));
	}

	/** Next and previous follow the play mode: loop wraps around the list, repeat stays on the song. */
	@Test
	public void nextAndPreviousFollowPlayMode() {
		// Position 2 is the last of three songs, so in loop mode next wraps to position 0 (Apple)
		// and previous wraps back to position 2.
		shadowOf(list()).performItemClick(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Media.PlayMode.Loop, binder.getPlayMode());
		click(R.id.btnPlayNext);
		assertEquals("Apple", text(R.id.tvPlayTitle));
		click(R.id.btnPlayPrev);
		assertEquals("中国", text(R.id.tvPlayTitle));
		// Each press moves the mode from Loop to Repeat to Random. In Random, the pick is not
		// fixed, so only the range 0 to 2 of the index is checked.
		click(R.id.btnPlayMode);
		assertEquals(Media.PlayMode.Repeat, binder.getPlayMode());
		click(R.id.btnPlayNext);
		assertEquals("中国", text(R.id.tvPlayTitle));
		click(R.id.btnPlayMode);
		assertEquals(Media.PlayMode.Random, binder.getPlayMode());
		click(R.id.btnPlayNext);
		assertTrue(binder.isPlaying());
		assertTrue(binder.getMediaIndex() >= 0 && binder.getMediaIndex() < 3);
	}

	/** An answered call pauses the music and it goes on after; a media key skips to the next song. */
	@Test
	public void callPausesAndMediaKeySkips() {
		shadowOf(list()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		idle(1000);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses playback; the position read here must stay unchanged after 1000 ms more
		// of looper time.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binder.isPaused());
		int at = binder.getCurPosition();
		idle(1000);
		assertEquals(at, binder.getCurPosition());
		// Off-hook then idle must resume the same song (index 0), within 50 ms of the paused
		// position.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(binder.isPlaying());
		assertEquals(0, binder.getMediaIndex());
		assertEquals(at, binder.getCurPosition(), 50);

		// An ACTION_UP next-track key sent as a broadcast moves play from position 0 to position
		// 1.
		Intent key = new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
		app.sendBroadcast(key);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京", text(R.id.tvPlayTitle));
	}

	/** Back leaves the player page; the video tab hands a video to the system's viewer; leave closes. */
	@Test
	public void backVideoTabAndLeave() {
		shadowOf(list()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		// After Back, the player page's title view is gone while the song list still shows all
		// three rows.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.findViewById(R.id.tvPlayTitle));
		assertEquals(3, list().getAdapter().getCount());

		// the video tab from the player page leaves the player page too
		shadowOf(list()).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		click(R.id.btnVideoList);
		assertNull(activity.findViewById(R.id.tvPlayTitle));
		ListView lv = list();
		assertEquals(1, lv.getAdapter().getCount());
		shadowOf(lv).performItemClick(0);
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/*", view.getType());
		assertTrue(view.getData().getPath().endsWith("Movies/m.mp4"));
		assertFalse(binder.isPlaying());

		// The leave button must finish the activity.
		click(R.id.btnLeaveMedia);
		assertTrue(activity.isFinishing());
	}

	/** Batch mode: a long press selects, delete removes the rows from media.db; Back leaves batch mode. */
	@Test
	public void batchDeleteAndBack() {
		ListView lv = list();
		// populateItems lays out the rows so getChildAt(0) returns a real view for the long press.
		shadowOf(lv).populateItems();
		View row = lv.getChildAt(0);
		// The listener is called directly for position 0. Batch mode hides titleSwitch, and delete
		// shows it again, removing one of three rows from both the adapter and media.db.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, activity.findViewById(R.id.titleSwitch).getVisibility());
		click(R.id.btnMediaDelete);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titleSwitch).getVisibility());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals(2, Media.File.getAudioFileList(app).size());

		// A second long press re-enters batch mode. Back must return true and show titleSwitch
		// again while deleting nothing, so the count stays 2.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row, 0, 0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titleSwitch).getVisibility());
		assertEquals(2, Media.File.getAudioFileList(app).size());
	}
}

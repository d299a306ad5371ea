/*
 * Player around one lazily created MediaPlayer, with separate audio and video lists chosen by the
 * current media type. play(index) stores the index, notifies the UI handler, prepares
 * serverDirector plus the item's path synchronously and starts playback. When a track completes,
 * playNext applies the play mode to choose the next one. pause, resume, stop, seek and the
 * position queries check mState before touching the MediaPlayer. While playing, a main-looper
 * runnable re-posts itself every second to send progress messages; exit cancels it and releases
 * the player.
 */
package com.elranex.carnet.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.Random;

/**
 * 音乐播放器: 包装 android.media.MediaPlayer, 播放 serverDirector + Info.mPath.
 * 播放中每秒向 handler 发送 Media.REFRESH_PROGRESS_EVENT(256), 换曲时发送 Media.REFRESH_UI(257).
 */
public class AudioPlayer {
	private static final String TAG = "AudioPlayer";
	private static final int PROGRESS_INTERVAL = 1000;

	/** 最近创建的播放器, 供耳机按键(MediaButtonReceiver)使用 */
	public static AudioPlayer instance;

	private MediaPlayer mMediaPlayer;
	private Media.FileState mState = Media.FileState.NOFILE;
	private Media.PlayMode mPlayMode = Media.PlayMode.Loop;
	private Media.Type mMediaType = Media.Type.Audio;
	private List<Media.Info> mAudioList;
	private List<Media.Info> mVideoList;
	private int mIndex = -1;
	private String mServerDirector = "";
	private Handler mHandler;
	/**
	 * Progress ticks run on the main thread whatever thread calls play.
	 */
	private final Handler mProgressHandler = new Handler(Looper.getMainLooper());
	private final Random mRandom = new Random();

	private final Runnable mProgressTask = new Runnable() {
		@Override
		public void run() {
			// The task stops re-posting once the state leaves PLAYING, so pause, stop or
			// completion ends the ticking on its next run.
			if (mState == Media.FileState.PLAYING) {
				sendMessage(Media.REFRESH_PROGRESS_EVENT);
				mProgressHandler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	public AudioPlayer() {
		// Each new instance overwrites the static reference, so only the newest player is
		// reachable through it.
		instance = this;
	}

	public void setServerDirector(String director) {
		mServerDirector = director == null ? "" : director;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public Media.PlayMode getPlayMode() {
		return mPlayMode;
	}

	public void setPlayMode(Media.PlayMode pm) {
		mPlayMode = pm;
	}

	public void setMediaType(Media.Type type) {
		mMediaType = type;
	}

	public void setAudioList(List<Media.Info> list) {
		mAudioList = list;
	}

	public List<Media.Info> getAudioList() {
		return mAudioList;
	}

	public List<Media.Info> getVideoList() {
		return mVideoList;
	}

	private List<Media.Info> getPlayList() {
		return mMediaType == Media.Type.Video ? mVideoList : mAudioList;
	}

	private void sendMessage(int what) {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(what);
		}
	}

	public boolean prepare(String path) {
		try {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
				mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// 一首播完按播放模式接下一首
						mState = Media.FileState.STOPPED;
						playNext();
					}
				});
			} else {
				// A used player must be reset before a new data source; setDataSource on a player
				// that already has one throws an illegal-state error.
				mMediaPlayer.reset();
			}
			mMediaPlayer.setDataSource(path);
			// Synchronous prepare blocks the calling thread until the source is ready, which for a
			// network path can take noticeable time.
			mMediaPlayer.prepare();
			mState = Media.FileState.PREPARE;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "prepare " + path + ": " + e);
			mState = Media.FileState.INVALID;
			return false;
		}
	}

	/** 暂停时继续播放, 否则播放当前曲目(没有当前曲目时从第一首开始) */
	public boolean play() {
		if (mState == Media.FileState.PAUSED) {
			return resume();
		}
		if (mState == Media.FileState.PLAYING) {
			return true;
		}
		return play(mIndex < 0 ? 0 : mIndex);
	}

	public boolean play(int index) {
		List<Media.Info> list = getPlayList();
		if (list == null || index < 0 || index >= list.size()) {
			return false;
		}
		mIndex = index;
		// REFRESH_UI goes out before preparing, so the UI moves to the new track even when
		// preparing then fails.
		sendMessage(Media.REFRESH_UI);
		if (!prepare(mServerDirector + list.get(index).mPath)) {
			return false;
		}
		mMediaPlayer.start();
		mState = Media.FileState.PLAYING;
		// Removing first keeps a single tick chain; without it each play would start another
		// one-second loop.
		mProgressHandler.removeCallbacks(mProgressTask);
		mProgressHandler.post(mProgressTask);
		return true;
	}

	public boolean pause() {
		if (mState != Media.FileState.PLAYING) {
			return false;
		}
		mMediaPlayer.pause();
		mState = Media.FileState.PAUSED;
		return true;
	}

	public boolean resume() {
		if (mState != Media.FileState.PAUSED) {
			return false;
		}
		mMediaPlayer.start();
		mState = Media.FileState.PLAYING;
		mProgressHandler.post(mProgressTask);
		return true;
	}

	public boolean stop() {
		if (mState != Media.FileState.PLAYING && mState != Media.FileState.PAUSED) {
			return false;
		}
		mMediaPlayer.stop();
		mState = Media.FileState.STOPPED;
		return true;
	}

	/** 下一首: Random 随机, Loop 列表循环, Repeat 单曲重复 */
	public boolean playNext() {
		return play(nextIndex(1));
	}

	public boolean playPrev() {
		return play(nextIndex(-1));
	}

	private int nextIndex(int step) {
		List<Media.Info> list = getPlayList();
		if (list == null || list.isEmpty()) {
			return -1;
		}
		int size = list.size();
		switch (mPlayMode) {
		case Random:
			// Random can pick the current track again.
			return mRandom.nextInt(size);
		case Repeat:
			// Repeat returns the same index, so both next and previous replay the current track.
			return mIndex < 0 ? 0 : mIndex;
		default:
			// Loop wraps both ways: with 5 items, 4 + 1 gives 0 and 0 - 1 gives (-1 % 5 + 5) % 5 =
			// 4. With no current track the result is 0 in either direction.
			return ((mIndex < 0 ? 0 : mIndex + step) % size + size) % size;
		}
	}

	public boolean seekTo(int msec) {
		if (mState != Media.FileState.PLAYING && mState != Media.FileState.PAUSED) {
			return false;
		}
		mMediaPlayer.seekTo(msec);
		return true;
	}

	public int getCurPosition() {
		if (mState != Media.FileState.PLAYING && mState != Media.FileState.PAUSED) {
			return 0;
		}
		return mMediaPlayer.getCurrentPosition();
	}

	public int getDuration() {
		if (mState != Media.FileState.PLAYING && mState != Media.FileState.PAUSED) {
			return 0;
		}
		return mMediaPlayer.getDuration();
	}

	public boolean isPlaying() {
		return mState == Media.FileState.PLAYING;
	}

	public boolean isPaused() {
		return mState == Media.FileState.PAUSED;
	}

	public boolean isStopped() {
		return mState != Media.FileState.PLAYING && mState != Media.FileState.PAUSED;
	}

	public int getMediaIndex() {
		return mIndex;
	}

	/** 列表变化后按曲目 id 找回正在播放的位置, 不在列表中时为 -1 */
	public void updateMediaIndex(int id) {
		List<Media.Info> list = getPlayList();
		// Reset first, so a track that is no longer in the list leaves no stale index.
		mIndex = -1;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).mId == id) {
					mIndex = i;
					break;
				}
			}
		}
	}

	public void resetMediaIndex() {
		mIndex = -1;
	}

	public boolean exit() {
		mProgressHandler.removeCallbacks(mProgressTask);
		if (mMediaPlayer != null) {
			// A released MediaPlayer cannot be reused; nulling it makes the next prepare create a
			// fresh one.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mState = Media.FileState.NOFILE;
		return true;
	}
}

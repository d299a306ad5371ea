/*
 * Now-playing screen that drives a MediaPlayerService binder. Buttons toggle play/pause, skip
 * tracks and cycle the play mode, and releasing the seek bar seeks to its position. Through
 * Media.OnUpdate the owner can push a new list, a new playing index or a progress tick, which
 * update text, artwork, seek bar and button labels. Views exist only after onCreateView, so the
 * refresh methods return early before that.
 */
package com.elranex.carnet.player;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elranex.carnet.R;

import java.util.List;

/**
 * 音乐播放页: 曲名, 歌手, 封面, 进度条, 播放/暂停, 上一首, 下一首, 播放模式.
 */
public class AudioPlayFragment extends android.app.Fragment implements Media.OnUpdate, View.OnClickListener {

	private MediaPlayerActivity mActivity;
	private MediaPlayerService.MediaPlayerBinder mBinder;
	private List<Media.Info> mList;
	private ImageView mArtwork;
	private TextView mTitle;
	private TextView mArtist;
	private TextView mTime;
	private SeekBar mProgress;
	private Button mBtnPause;
	private Button mBtnMode;

	public AudioPlayFragment(MediaPlayerActivity activity, MediaPlayerService.MediaPlayerBinder binder,
			List<Media.Info> list) {
		mActivity = activity;
		mBinder = binder;
		mList = list;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.local_media_audio_play, container, false);
		mArtwork = (ImageView) root.findViewById(R.id.ivPlayArtwork);
		mTitle = (TextView) root.findViewById(R.id.tvPlayTitle);
		mArtist = (TextView) root.findViewById(R.id.tvPlayArtist);
		mTime = (TextView) root.findViewById(R.id.tvPlayTime);
		mProgress = (SeekBar) root.findViewById(R.id.sbPlayProgress);
		mBtnPause = (Button) root.findViewById(R.id.btnPlayPause);
		mBtnMode = (Button) root.findViewById(R.id.btnPlayMode);
		mBtnPause.setOnClickListener(this);
		mBtnMode.setOnClickListener(this);
		root.findViewById(R.id.btnPlayPrev).setOnClickListener(this);
		root.findViewById(R.id.btnPlayNext).setOnClickListener(this);
		mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Seeking only when the drag ends avoids a seek for every intermediate change; the
				// bar's max is the duration, so progress is a millisecond position.
				mBinder.seekTo(seekBar.getProgress());
			}
		});
		refreshPlayIndex(mBinder.getMediaIndex());
		refreshPlayProgress();
		return root;
	}

	/** 播放列表中的第 index 首 (从0开始) */
	public void play(int index) {
		// The fragment's list is handed to the binder first, so index refers to this list rather
		// than whatever list the player held before.
		mBinder.setAudioList(mList);
		mBinder.play(index);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPlayPause:
			if (mBinder.isPlaying()) {
				mBinder.pause();
			} else {
				mBinder.play();
			}
			break;
		case R.id.btnPlayPrev:
			mBinder.playPrev();
			break;
		case R.id.btnPlayNext:
			mBinder.playNext();
			break;
		case R.id.btnPlayMode:
			Media.PlayMode[] modes = Media.PlayMode.values();
			// Cycles through the PlayMode values in declaration order, wrapping from the last back
			// to the first.
			mBinder.setPlayMode(modes[(mBinder.getPlayMode().ordinal() + 1) % modes.length]);
			break;
		}
		// Refreshing at once makes the labels show the new state without waiting for the next
		// progress tick.
		refreshPlayProgress();
	}

	@Override
	public void refreshPlayList(List<Media.Info> playList) {
		mList = playList;
	}

	@Override
	public void refreshPlayIndex(int index) {
		// mTitle is null before onCreateView, and an index of -1 (nothing playing) or past the end
		// leaves the labels unchanged.
		if (mTitle == null || mList == null || index < 0 || index >= mList.size()) {
			return;
		}
		Media.Info info = mList.get(index);
		mTitle.setText(info.mName);
		mArtist.setText(info.mAritst);
		mArtwork.setImageBitmap(Media.Utils.getArtwork(mActivity, info.mPath, true));
	}

	@Override
	public void refreshPlayProgress() {
		if (mProgress == null) {
			return;
		}
		int duration = mBinder.getDuration();
		int position = mBinder.getCurPosition();
		mProgress.setMax(duration);
		mProgress.setProgress(position);
		mTime.setText(MediaListFragment.formatTime(position) + " / " + MediaListFragment.formatTime(duration));
		mBtnPause.setText(mBinder.isPlaying() ? R.string.player_pause : R.string.player_play);
		// Any mode other than Random or Repeat falls to the loop label.
		switch (mBinder.getPlayMode()) {
		case Random:
			mBtnMode.setText(R.string.player_mode_random);
			break;
		case Repeat:
			mBtnMode.setText(R.string.player_mode_repeat);
			break;
		default:
			mBtnMode.setText(R.string.player_mode_loop);
			break;
		}
	}
}

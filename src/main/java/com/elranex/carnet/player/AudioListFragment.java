/*
 * Audio variant of MediaListFragment. Each row loads its cover asynchronously and shows artist and
 * formatted duration, and a click opens the player view. Deletes remove entries from the media
 * database, and afterwards the new list is installed in MediaPlayerActivity while the current
 * track is kept.
 */
package com.elranex.carnet.player;

import android.widget.ImageView;

import java.util.List;

/**
 * 音乐列表: 按拼音排序, 点击进入播放页.
 */
public class AudioListFragment extends MediaListFragment {

	public AudioListFragment(MediaPlayerActivity activity, List<Media.Info> list) {
		super(activity, list);
	}

	@Override
	protected void loadIcon(ImageView icon, int position) {
		new AsyncTaskAudioImageLoad(mActivity, icon, position, mActivity.getIsFromNet())
				.start(mList.get(position).mPath);
	}

	@Override
	protected String getInfoText(Media.Info info) {
		return info.mAritst + "  " + formatTime(info.mTime);
	}

	@Override
	protected void onItemClick(int position) {
		mActivity.showMusicPlayerView(position + 1);
	}

	@Override
	protected void deleteItem(Media.Info info) {
		CarNetMediaDBHelper.deleteAudio(mActivity, info.mId);
	}

	@Override
	protected void onItemsDeleted(List<Media.Info> list) {
		MediaPlayerService.MediaPlayerBinder binder = mActivity.getMusicPlayer();
		List<Media.Info> old = MediaPlayerActivity.getAudioList();
		// The playing index and the old list are read before setAudioList replaces the list,
		// because the index only means something against the old list; the track id taken from it
		// is then looked up again in the new one.
		int playing = getPlayingIndex();
		MediaPlayerActivity.setAudioList(list);
		// 列表变了, 按曲目 id 找回正在播放的位置
		if (binder != null && old != null && playing >= 0 && playing < old.size()) {
			binder.updateMediaIndex(old.get(playing).mId);
		}
	}

	@Override
	protected int getPlayingIndex() {
		return mActivity.getPlayingIndex(Media.Type.Audio);
	}
}

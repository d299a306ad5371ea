/*
 * Video list built on MediaListFragment. Each row's icon is loaded asynchronously from the item's
 * path, and its info text is mTime passed through formatTime. A tap opens the video player view
 * through the activity, and deletes go to the media database and MediaPlayerActivity's video list.
 */
package com.elranex.carnet.player;

import android.widget.ImageView;

import java.util.List;

/**
 * 视频列表: 点击交给系统的播放器.
 */
public class VideoListFragment extends MediaListFragment {

	public VideoListFragment(MediaPlayerActivity activity, List<Media.Info> list) {
		super(activity, list);
	}

	@Override
	protected void loadIcon(ImageView icon, int position) {
		new AsyncTaskVideoImageLoad(mActivity, icon, position, mActivity.getIsFromNet())
				.start(mList.get(position).mPath);
	}

	@Override
	protected String getInfoText(Media.Info info) {
		return formatTime(info.mTime);
	}

	@Override
	protected void onItemClick(int position) {
		// Passes the position plus one, so the first row sends 1.
		mActivity.showVideoPlayerView(position + 1);
	}

	@Override
	protected void deleteItem(Media.Info info) {
		CarNetMediaDBHelper.deleteVideo(mActivity, info.mId);
	}

	@Override
	protected void onItemsDeleted(List<Media.Info> list) {
		MediaPlayerActivity.setVideoList(list);
	}

	@Override
	protected int getPlayingIndex() {
		return mActivity.getPlayingIndex(Media.Type.Video);
	}
}

package com.elranex.carnet.player;

/**
 * 视频交给系统的播放器播放(见 MediaPlayerActivity.showVideoPlayerView), 这里没有界面.
 */
public class VideoPlayFragment extends android.app.Fragment {
}

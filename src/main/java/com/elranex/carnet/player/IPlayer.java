/*
 * Defines the player contract. It covers preparing a path, starting in a mode, moving to the next
 * or previous item, pause, resume, stop and exit, seeking in milliseconds, and reading position,
 * duration, state and the current index.
 */
package com.elranex.carnet.player;

public interface IPlayer
{
	public boolean prepare(String path);

	public boolean play(int mode);
	
	public boolean playNext();

	public boolean playPrev();

	public boolean resume();

	public boolean pause();

	public boolean stop();

	public boolean exit();

	public int getCurPosition();

	public boolean seekTo(int msec);

	public int getDuration();

	public boolean isPlaying();

	public boolean isPaused();

	public boolean isStopped();

	public int getRate(int speed);

	public int getMediaIndex();

	public void updateMediaIndex(int operator);

	public void resetMediaIndex();		
}

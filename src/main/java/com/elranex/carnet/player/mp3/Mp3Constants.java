/*
 * Byte widths of the fixed fields in the 128-byte tag at the end of an MP3 file; the seven field
 * widths 3+30+30+30+4+30+1 add up to ENDTAG.
 */
package com.elranex.carnet.player.mp3;

/**
 * <p>
 * MP3文件末尾包括128个字节的tag
 * 
 *
 */
public interface Mp3Constants {

	public static final int TAG = 3;
	public static final int NAME = 30;
	public static final int AUTHOR = 30;
	public static final int SPECIAL = 30;
	public static final int ENDTAG = 128;
	public static final int YEAR = 4;
	public static final int MARK = 30;
	public static final int STYLE = 1;
}

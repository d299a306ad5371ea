package com.elranex.carnet.player;

import android.media.MediaMetadataRetriever;
import android.os.Environment;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;

/** Media files made for a run under Robolectric's external storage (a temp folder). */
final class MediaFiles {
	static final int BIG = 1100 * 1024;

	/** An mp3 of the given size that starts with an ID3v2.3 tag; the host's retriever and player get its title, artist and duration. */
	static File audio(String path, int size, String title, String artist, int duration) throws Exception {
		File f = file(path, size, id3Tag());
		meta(f, title, artist, duration);
		return f;
	}

	static File video(String path, String title, int duration) throws Exception {
		File f = file(path, BIG, new byte[0]);
		meta(f, title, null, duration);
		return f;
	}

	private static void meta(File f, String title, String artist, int duration) {
		String p = f.getPath();
		if (title != null) ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_TITLE, title);
		if (artist != null) ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
		ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p), new ShadowMediaPlayer.MediaInfo(duration, 0));
	}

	private static File file(String path, int size, byte[] head) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.write(head);
		raf.setLength(size); // sparse: the rest reads as zeros
		raf.close();
		return f;
	}

	/** ID3v2.3 header plus one APIC frame holding a tiny "image". */
	private static byte[] id3Tag() {
		byte[] pic = {'P', 'I', 'C'};
		byte[] body = new byte[1 + 10 + 1 + 1 + 1 + pic.length]; // enc, "image/jpeg\0", type, "\0", data
		byte[] mime = "image/jpeg".getBytes();
		System.arraycopy(mime, 0, body, 1, mime.length);
		body[12] = 3;
		System.arraycopy(pic, 0, body, 14, pic.length);
		byte[] tag = new byte[10 + 10 + body.length];
		tag[0] = 'I'; tag[1] = 'D'; tag[2] = '3'; tag[3] = 3;
		tag[9] = (byte) (10 + body.length);
		tag[10] = 'A'; tag[11] = 'P'; tag[12] = 'I'; tag[13] = 'C';
		tag[17] = (byte) body.length;
		System.arraycopy(body, 0, tag, 20, body.length);
		return tag;
	}
}

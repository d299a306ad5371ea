package com.elranex.carnet.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaScanTest {

	private static List<String> names(List<Media.Info> list) {
		List<String> out = new ArrayList<String>();
		for (Media.Info i : list) out.add(i.mName);
		return out;
	}

	/** Boot drops the tables; a mount makes them again, scans storage off the main thread and the audio list comes back sorted by pinyin. */
	@Test
	public void mountScansStorageAndSortsByPinyin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaFiles.audio("Music/a.mp3", MediaFiles.BIG, "中国", "歌手", 1000);
		MediaFiles.audio("Music/b.mp3", MediaFiles.BIG, "Apple", null, 1000);
		MediaFiles.audio("Music/sub/c.mp3", MediaFiles.BIG, "北京", "x", 1000);
		MediaFiles.audio("Music/d.mp3", MediaFiles.BIG, "1999", "x", 1000);
		MediaFiles.audio("Music/small.mp3", 4096, "小", "x", 1000);
		MediaFiles.audio(".hidden/e.mp3", MediaFiles.BIG, "Hidden", "x", 1000);
		MediaFiles.video("Movies/m.mp4", "电影", 5000);
		CarNetMediaDBHelper.createMediaTable(app);

		// delivered through the manifest's receiver, as the system does; Robolectric registers it
		// by action alone, so the mount goes without its file: data
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CarNetMediaDBHelper.tabIsExist(app, "audio"));
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		shadowOf(Looper.getMainLooper()).idle();

		List<Media.Info> audio = Media.File.getAudioFileList(app);
		for (int i = 0; i < 100 && (audio.size() < 4 || Media.File.getVideoFileList(app).isEmpty()); i++) {
			Thread.sleep(50);
			audio = Media.File.getAudioFileList(app);
		}
		assertEquals("[Apple, 北京, 中国, 1999]", names(audio).toString());
		assertEquals("未知", audio.get(0).mAritst);
		assertEquals(1000, audio.get(0).mTime);
		assertEquals("[电影]", names(Media.File.getVideoFileList(app)).toString());
	}

	/** Tags read as Latin-1 from GBK bytes are decoded as GBK; a title or artist that only UTF-8 holds is kept as it is. */
	@Test
	public void tagsAreDecodedByTheirCharset() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaFiles.audio("Music/a.mp3", MediaFiles.BIG, new String("中国".getBytes("GBK"), "ISO-8859-1"), "x", 1000);
		MediaFiles.audio("Music/b.mp3", MediaFiles.BIG, "愛的故事", "張學友", 1000);
		CarNetMediaDBHelper.createMediaTable(app);
		new CarNetMediaScanner().scan(new CarNetMediaDBHelper(app));

		List<Media.Info> audio = Media.File.getAudioFileList(app);
		assertEquals(2, audio.size());
		for (Media.Info info : audio) {
			if (info.mPath.endsWith("a.mp3")) {
				assertEquals("中国", info.mName);
			} else {
				assertEquals("愛的故事", info.mName);
				assertEquals("張學友", info.mAritst);
			}
		}
	}

	/** The artwork is the picture frame of the file's ID3v2 tag; a file without one gets the default picture. */
	@Test
	public void artworkComesFromId3Tag() throws Exception {
		java.io.File mp3 = MediaFiles.audio("Music/a.mp3", 4096, "a", "x", 1000);
		com.elranex.carnet.player.mp3.Mp3ReadId3v2 id3 =
				new com.elranex.carnet.player.mp3.Mp3ReadId3v2(new java.io.FileInputStream(mp3));
		id3.readId3v2(1024 * 100);
		assertArrayEquals(new byte[] {'P', 'I', 'C'}, id3.getImg());
		java.io.File video = MediaFiles.video("Movies/m.mp4", "m", 1000);
		assertNull(Media.Utils.getArtwork(RuntimeEnvironment.getApplication(), video.getPath(), false));
		assertNotNull(Media.Utils.getArtwork(RuntimeEnvironment.getApplication(), video.getPath(), true));
	}
}

package com.elranex.carnet.player;

import static com.elranex.carnet.service.HeadUnitServerTest.body;
import static org.junit.Assert.*;

import android.app.Application;

import com.elranex.carnet.wifisdk.service.ServerSocketThread;
import com.elranex.carnet.wifisdk.service.manager.TimaProxyFactory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The media answers for the head unit on the phone's 7100 server, over a real socket. */
@RunWith(RobolectricTestRunner.class)
public class MediaHttpTest {
	private ServerSocketThread server;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MediaPlayerActivity.setAudioList(null);
		MediaPlayerActivity.setVideoList(null);
		TimaProxyFactory.mInstance = null;
		MediaFiles.audio("Music/a.mp3", MediaFiles.BIG, "中国", "甲", 3000);
		MediaFiles.audio("Music/b.mp3", MediaFiles.BIG, "Apple", "乙", 2000);
		MediaFiles.video("Movies/m.mp4", "电影", 5000);
		new HttpHandler(app); // as ActivityMain.initProxy does
		// the thread ends at once when 7100 cannot be bound (another run on this machine holds it)
		long end = System.nanoTime() + 60_000_000_000L;
		while (true) {
			server = new ServerSocketThread(app);
			server.start();
			Thread.sleep(200);
			if (server.isAlive()) return;
			assertTrue("port 7100 stays busy", System.nanoTime() < end);
			Thread.sleep(300);
		}
	}

	@After
	public void tearDown() throws Exception {
		server.close();
		server.join(5000);
	}

	/** list: scans on first call and answers the songs (sorted) and videos as JSON; check: uses the song's id. */
	@Test
	public void listCheckAndIcon() throws Exception {
		JSONArray audio = new JSONArray(body("/MediaPlayer?list:idx=audio"));
		assertEquals(2, audio.length());
		assertEquals("Apple", audio.getJSONObject(0).getString("mName"));
		assertEquals("乙", audio.getJSONObject(0).getString("mAritst"));
		assertEquals(2000, audio.getJSONObject(0).getInt("mTime"));
		assertEquals("中国", audio.getJSONObject(1).getString("mName"));
		JSONArray video = new JSONArray(body("/MediaPlayer?list:idx=video"));
		assertEquals("电影", video.getJSONObject(0).getString("mName"));

		int id = audio.getJSONObject(1).getInt("mId");
		assertEquals("ok", body("/MediaPlayer?check:audio=" + id));
		assertEquals("fail", body("/MediaPlayer?check:audio=" + (id + 100)));
		assertTrue(body("/MediaPlayer?audioIcon:id=1").length() > 0);
	}
}

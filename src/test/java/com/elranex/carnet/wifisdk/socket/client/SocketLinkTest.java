/*
 * Starts the line server and the file server in process, after waiting for each port to be free,
 * and connects their clients to 127.0.0.1. Both servers report to one main-looper Handler, which
 * records each message as "what:obj". The tests poll that list while idling the looper. Clients
 * and servers are closed in finally blocks even when an assertion fails.
 */
package com.elranex.carnet.wifisdk.socket.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elranex.carnet.service.HeadUnitServerTest;
import com.elranex.carnet.wifisdk.socket.server.FileServerManager;
import com.elranex.carnet.wifisdk.socket.server.ServerManager;
import com.quarero.carnet.common.config.ConfigBase;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The line link on 7100 and the file transfer on 7101, over loopback. */
@RunWith(RobolectricTestRunner.class)
public class SocketLinkTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Appended by handleMessage and read by has and the polling lambdas.
	 */
	private final List<String> received = new CopyOnWriteArrayList<String>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			received.add(msg.what + ":" + msg.obj);
		}
	};

	/**
	 * Runs up to 100 rounds of 50 ms, idling the main looper each round. It returns silently on
	 * timeout, so every caller asserts afterwards.
	 */
	private static void idleUntil(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private boolean has(String prefix) {
		for (String s : received) {
			if (s.startsWith(prefix)) return true;
		}
		return false;
	}

	@Test
	public void linesGoBothWays() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		HeadUnitServerTest.waitForFreePort(ServerManager.PORT);
		ServerManager server = new ServerManager(app);
		server.setHandler(handler);
		server.startServer();
		ClientManager client = new ClientManager(app);
		client.setHandler(handler);
		try {
			client.connectServer("127.0.0.1");
			// the client greets, the server delivers the line (what 1) and answers (what 0 at the client)
			idleUntil(() -> has("1:客户端发来信息===") && has("0:"));
			assertTrue(received.toString(), has("1:客户端发来信息===") && has("0:"));
		} finally {
			client.close();
			server.close();
		}
	}

	@Test
	public void aSentFileIsStoredWithItsBytes() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new File(ConfigBase.CARNET_SD_FOLDER).mkdirs();
		byte[] bytes = new byte[50000];
		// Fills 50000 bytes with a repeating pattern, so a truncated or reordered transfer would
		// not compare equal. For example, i = 9 gives 279, stored as the byte 23.
		for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
		File f = tmp.newFile("route.bin");
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(bytes);
		}
		// The server writes the received file under CARNET_SD_FOLDER with the sent file's name. It
		// is deleted in finally.
		final File stored = new File(ConfigBase.CARNET_SD_FOLDER, "route.bin");
		HeadUnitServerTest.waitForFreePort(FileServerManager.PORT);
		FileServerManager server = new FileServerManager(app);
		server.setHandler(handler);
		server.createServer();
		FileClientManager client = new FileClientManager(app);
		try {
			client.connectServer("127.0.0.1");
			// Waits until the client's out field is set before sending.
			idleUntil(() -> client.out != null);
			client.sendFile(f.getAbsolutePath());
			// The bytes are compared only after the server reports that receiving has finished.
			idleUntil(() -> received.contains("1:接收完成"));
			assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
		} finally {
			client.close();
			server.close();
			stored.delete();
		}
	}
}

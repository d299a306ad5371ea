/*
 * Sends broadcasts with the push action as the push service would, then checks what the app does
 * with them. Action 10001 carries a JSON payload as UTF-8 bytes. After it, the test expects an
 * AdManager row keyed by the payload's moduleKey, with its title and content, and a notification
 * posted under that row's id that opens NotifyDetailActivity. It also expects both NotifyManager
 * click statuses to be 1. Action 10002 carries a client id that NotifyManager.getCID must return
 * afterwards.
 */
package com.elranex.carnet.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.elranex.carnet.adCenter.NotifyDetailActivity;
import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.SystemNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job: push notices, delivered as the push service's broadcast. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

	/**
	 * Both tests send intents with this action, so the receiver registered for it gets them.
	 */
	private static final String PUSH_ACTION = "com.igexin.sdk.action.carnet";

	@Test
	public void pushedNoticeBecomesSystemNotice() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the app's SD folder, which CarNetApp's start makes
		new File(Environment.getExternalStorageDirectory(), "carnet").mkdirs();
		String payload = "{\"date\":\"2016-05-20 10:00\",\"moduleName\":\"SYSTEM\",\"noticeTitle\":\"服务升级通知\","
				+ "\"noticeContent\":\"今晚系统维护\",\"moduleKey\":\"k-42\"}";
		Intent push = new Intent(PUSH_ACTION);
		// The int extra picks the kind of push: 10001 is the payload case here, and 10002 is the
		// client-id case in the next test.
		push.putExtra("action", 10001);
		push.putExtra("payload", payload.getBytes("UTF-8"));
		push.putExtra("taskid", "t1");
		push.putExtra("messageid", "m1");
		app.sendBroadcast(push);

		SystemNotification kept = null;
		// Polls up to 200 times at 50 ms, reading every stored notice each round and keeping the
		// one whose key matches the payload's moduleKey.
		for (int i = 0; i < 200 && kept == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (SystemNotification n : new AdManager(app).getAllNotification()) {
				if ("k-42".equals(n.key)) {
					kept = n;
				}
			}
			Thread.sleep(50);
		}
		assertNotNull("system notice row", kept);
		assertEquals("服务升级通知", kept.title);
		assertEquals("今晚系统维护", kept.content);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = null;
		for (int i = 0; i < 100 && shown == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The notification is looked up by the stored row's id, so the id given to
			// NotificationManager must equal SystemNotification.id.
			shown = shadowOf(nm).getNotification(kept.id);
			Thread.sleep(50);
		}
		assertNotNull("notification shown", shown);
		assertEquals(NotifyDetailActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, NotifyManager.getHomeClickStatus(app));
		assertEquals(1, NotifyManager.getMessageClickStatus(app));
	}

	@Test
	public void clientIdIsKept() {
		Application app = RuntimeEnvironment.getApplication();
		Intent cid = new Intent(PUSH_ACTION);
		cid.putExtra("action", 10002);
		cid.putExtra("clientid", "cid-7f3a");
		app.sendBroadcast(cid);
		// A single idle is enough here: the client id must be stored once the queued broadcast has
		// been handled on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cid-7f3a", NotifyManager.getCID(app));
	}
}

/*
 * Checks that the handler installed by setCustomCrashHanler writes the throwable into the logs
 * folder and then passes it on to the handler that was the default before it.
 */
package com.elranex.carnet;

import static org.junit.Assert.*;

import android.os.Environment;

import com.quarero.carnet.common.config.ConfigBase;
import com.quarero.carnet.common.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CarNetCrashHandlerTest {
    /**
     * Captured when each test instance is created and restored after every test, so installed
     * handlers do not carry over into other tests.
     */
    private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void crashIsWrittenUnderLogsAndHandedOn() {
        final AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));

        // External storage is reported as mounted so that the handler can write under
        // ConfigBase.CARNET_SD_FOLDER.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CarNetCrashHandler.getInstance().setCustomCrashHanler(RuntimeEnvironment.getApplication());
        RuntimeException crash = new IllegalStateException("boom-in-test");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn.get());
        File[] logs = new File(ConfigBase.CARNET_SD_FOLDER + "/logs").listFiles();
        assertNotNull(logs);
        // The log file names are not known in advance, so the text of every file is joined before
        // searching it.
        String all = "";
        for (File f : logs) {
            all += FileUtils.readStringFromFile(f.getPath());
        }
        assertTrue(all.contains("IllegalStateException: boom-in-test"));
    }
}

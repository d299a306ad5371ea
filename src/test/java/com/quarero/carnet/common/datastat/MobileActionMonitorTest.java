/*
 * Checks how MobileActionMonitor, reached through getInstance, fills its stats folder. Two
 * APP_LAUNCH records must land as two CRLF-separated lines in one file, each starting with
 * "MobileAction|60|" and holding the event name. Once that file is padded past MaxLength bytes,
 * the next record must go to a second file.
 */
package com.quarero.carnet.common.datastat;

import static org.junit.Assert.*;

import android.app.Application;

import com.quarero.carnet.common.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MobileActionMonitorTest {

    /** Each action is one "|"-separated line in the stats folder; a full file (1 MB) starts a new one. */
    @Test
    public void actionsAreAppendedAndAFullFileStartsANewOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(StatUtil.STAT_PATH + "logs/" + MobileActionMonitor.FOLDER);
        // Deleting the folder first means the file count below covers only these records.
        FileUtils.delFolder(dir.getPath());

        MobileActionMonitor.getInstance(app).recordActionMonitor(MobileActionEvent.APP_LAUNCH);
        MobileActionMonitor.getInstance(app).recordActionMonitor(MobileActionEvent.APP_LAUNCH);
        File[] files = dir.listFiles();
        assertEquals(1, files.length);
        String[] lines = FileUtils.readStringFromFile(files[0].getPath()).trim().split("\r\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].startsWith("MobileAction|60|"));
        assertTrue(lines[0].contains("|APP_LAUNCH|"));

        // Appending MaxLength zero bytes puts the file over the limit without adding any CRLF, so
        // the next record has to open a new file.
        FileOutputStream out = new FileOutputStream(files[0], true);
        out.write(new byte[MobileActionMonitor.MaxLength]);
        out.close();
        Thread.sleep(5);
        MobileActionMonitor.getInstance(app).recordActionMonitor(MobileActionEvent.APP_LAUNCH);
        assertEquals(2, dir.listFiles().length);
    }
}

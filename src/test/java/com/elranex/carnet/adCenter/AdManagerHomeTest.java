/*
 * Stores five policies and ten ads in a private database file, then asks getCurrentShowAdvertise
 * for the Home carousel. Each policy's date range, time window or weekday mask is built around the
 * current date, so every policy except one is ruled out by exactly one rule. The ads mix showPlace
 * and status values to check the other filters, and the last package supplies more ads than the
 * cap of three allows.
 */
package com.elranex.carnet.adCenter;

import static org.junit.Assert.*;

import android.app.Application;

import com.elranex.carnet.adCenter.data.AdManager;
import com.elranex.carnet.adCenter.data.AdPolicy;
import com.elranex.carnet.adCenter.data.Advertise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Job 2's rules: the Home carousel shows PROMOTE ads whose policy covers today, now and this weekday, at most three. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerHomeTest {

    @Test
    public void currentShowAdvertiseFollowsPolicy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdsTestApp.init(app);
        File db = new File(app.getCacheDir(), "ad_home.db");
        // Uses its own database path, so ads stored by other tests do not enter the result.
        AdManager am = new AdManager(app, db.getAbsolutePath());

        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 through Saturday as 7. Monday (2) maps to index 0, Saturday
        // (7) to 5, and Sunday to 6.
        int index = day == Calendar.SUNDAY ? 6 : day - 2; // Monday first
        // on allows only today's weekday, and off allows every day except today.
        char[] on = "0000000".toCharArray();
        on[index] = '1';
        char[] off = "1111111".toCharArray();
        off[index] = '0';

        // The policies are: 1 passes, 2 fails on the weekday, 3 on its past dates, and 4 on a
        // window starting one second before midnight. 5 covers any current date.
        am.putAdPolicyBatch(Arrays.asList(
                new AdPolicy(1, 1, today, today, "00:00:00", "24:00:00", "t", new String(on)),
                new AdPolicy(2, 2, today, today, "00:00:00", "24:00:00", "t", new String(off)),
                new AdPolicy(3, 3, "2016-01-01", "2016-01-31", "00:00:00", "24:00:00", "t", "1111111"),
                new AdPolicy(4, 4, today, today, "23:59:59", "24:00:00", "t", "1111111"),
                new AdPolicy(5, 5, "2016-01-01", "2099-12-31", "00:00:00", "24:00:00", "t", "1111111")));
        List<Advertise> ads = new ArrayList<Advertise>();
        // In package 1, ad 10 is not PROMOTE and ad 11 is INACTIVE. Ads 12 and 13 pass, so a
        // PREVIEW status counts as shown.
        ads.add(ad(10, 1, "[\"MESSAGE_CENTER\"]", "ACTIVE"));
        ads.add(ad(11, 1, "[\"PROMOTE\"]", "INACTIVE"));
        ads.add(ad(12, 1, "[\"PROMOTE\",\"MESSAGE_CENTER\"]", "ACTIVE"));
        ads.add(ad(13, 1, "[\"PROMOTE\"]", "PREVIEW"));
        ads.add(ad(20, 2, "[\"PROMOTE\"]", "ACTIVE"));
        ads.add(ad(30, 3, "[\"PROMOTE\"]", "ACTIVE"));
        ads.add(ad(40, 4, "[\"PROMOTE\"]", "ACTIVE"));
        for (int id = 50; id <= 52; id++) {
            ads.add(ad(id, 5, "[\"PROMOTE\"]", "ACTIVE"));
        }
        am.putAdvertiseBatch(ads);

        List<Advertise> shown = am.getCurrentShowAdvertise();
        // Five ads qualify: 12, 13, 50, 51 and 52. The cap keeps the first three, in the order
        // they were stored.
        assertEquals(3, shown.size());
        assertEquals(12, shown.get(0).id);
        assertEquals(13, shown.get(1).id);
        assertEquals(50, shown.get(2).id);
    }

    private static Advertise ad(int id, int pkg, String place, String status) {
        Advertise ad = new Advertise(id, "", "", "", "");
        ad.packageId = pkg;
        ad.showPlace = place;
        ad.activited = status;
        return ad;
    }
}

package com.elranex.carnet;

import static org.junit.Assert.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SmokeTest {
    @Test
    public void resources() throws Exception {
        assertEquals("CarNet", RuntimeEnvironment.getApplication().getString(R.string.app_name));
        assertEquals("127.0.0.1", java.net.InetAddress.getByName("mg.vehicle-cloud.example").getHostAddress());
    }
}

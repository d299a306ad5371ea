package com.elranex.carnet;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start command (mvn -B -q test-compile exec:exec@start): runs the app on Robolectric, its host,
 * through StartApp, and prints what the screen shows. Not a test.
 */
public class Launcher {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) {
            System.out.println("start failed: " + f.getMessage());
            System.out.println(f.getTrace());
        }
        // the stand-in server and the app's own threads would keep the JVM alive
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}

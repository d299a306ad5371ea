package com.elranex.carnet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.elranex.carnet.help.HelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's start on Robolectric, run by Launcher (the name keeps surefire away from it): the
 * stand-in servers, the application, SplashActivity, the help page on a first run and the activity
 * that follows, then a second run that goes straight on. Prints each screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final long WAIT_MS = 15000;
    private final Set<Dialog> mPrinted = new HashSet<Dialog>();
    private final Set<String> mServices = new HashSet<String>();

    @Test
    public void start() throws Exception {
        try {
            standin.StandIn.start();
            System.out.println("stand-in servers: up on 127.0.0.1:" + Integer.getInteger("standin.port", 80));
        } catch (Exception e) {
            System.out.println("stand-in servers: not started (" + e + ")");
        }
        // a phone's storage is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // and its own id (MobileSyncInfo, StatUtil), which Robolectric leaves unset
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1c0ffee5eed0001");
        System.out.println("application: " + app.getClass().getName());
        startServices(app);

        System.out.println();
        System.out.println("##### first run");
        run(app);
        System.out.println();
        System.out.println("##### second run (MobileHelpShowed is set now)");
        run(app);
    }

    private void run(Application app) throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        printScreen(activity);
        while (activity != null) {
            Intent next = waitForNext(app, activity);
            if (next == null) {
                break;
            }
            activity = follow(next);
        }
    }

    /** Idles the main looper until the activity starts another; shows and closes the help page on the way. */
    private Intent waitForNext(Application app, Activity activity) throws Exception {
        boolean helpClosed = false;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            startServices(app);
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                if (activity.isFinishing()) {
                    System.out.println("(" + activity.getClass().getSimpleName() + " finished)");
                }
                return next;
            }
            printNewDialogs(activity);
            if (!helpClosed && activity instanceof FragmentActivity) {
                DialogFragment help = (DialogFragment) ((FragmentActivity) activity)
                        .getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG);
                if (help != null && help.getDialog() != null && help.getDialog().isShowing()) {
                    Button start = (Button) help.getDialog().findViewById(R.id.btnHelpStart);
                    System.out.println("-> press [" + start.getText() + "]");
                    start.performClick();
                    helpClosed = true;
                    continue;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Starts the activity that an intent names, if it is in the build. */
    @SuppressWarnings("unchecked")
    private Activity follow(Intent intent) throws Exception {
        String name = intent.getComponent() == null ? String.valueOf(intent) : intent.getComponent().getClassName();
        Class<? extends Activity> cls;
        try {
            cls = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println();
            System.out.println("== next activity: " + name + " (not in the build yet)");
            return null;
        }
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        printScreen(activity);
        if (activity instanceof TabActivity) {
            printCurrentTab((TabActivity) activity);
        }
        startServices(RuntimeEnvironment.getApplication());
        return activity;
    }

    /**
     * Robolectric's TabHost keeps a tab's intent but starts no activity for it (a phone's
     * LocalActivityManager would): start the current tab's screen inside the main window and show it.
     */
    @SuppressWarnings("unchecked")
    private void printCurrentTab(TabActivity main) throws Exception {
        TabHost.TabSpec spec = shadowOf(main.getTabHost()).getCurrentTabSpec();
        Intent intent = shadowOf(spec).getContentAsIntent();
        ActivityController<? extends Activity> tab = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent);
        shadowOf(tab.get()).setParent(main);
        tab.setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.print("  -- tab \"" + main.getTabHost().getCurrentTabTag() + "\"");
        printScreen(tab.get());
    }

    /** Creates and starts each service the app asked for (once a class; Robolectric only records the intent). */
    @SuppressWarnings("unchecked")
    private void startServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            if (!mServices.add(name)) {
                continue;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
                System.out.println("(service started: " + name + ")");
            } catch (ClassNotFoundException e) {
                System.out.println("(service " + name + ": not in the build yet)");
            } catch (Throwable e) {
                System.out.println("(service " + name + " failed: " + e + ")");
            }
        }
    }

    private void printScreen(Activity activity) {
        System.out.println();
        System.out.println("== screen: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView(), "   ");
        printNewDialogs(activity);
    }

    /** Prints each dialog shown since the last call. */
    private void printNewDialogs(Activity activity) {
        Dialog help = null;
        if (activity instanceof FragmentActivity) {
            DialogFragment f = (DialogFragment) ((FragmentActivity) activity)
                    .getSupportFragmentManager().findFragmentByTag(HelpDialog.TAG);
            help = f == null ? null : f.getDialog();
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && mPrinted.add(d)) {
                System.out.println("  -- " + (d == help ? "help page (HelpDialog)" : "dialog " + d.getClass().getSimpleName()));
                printTexts(d.getWindow().getDecorView(), "     ");
            }
        }
    }

    /** Prints the visible texts of a view tree; buttons in brackets. */
    private void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                String s = text.toString().replace("\n", "\n" + indent);
                System.out.println(indent + (view instanceof Button ? "[" + s + "]" : s));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

/*
 * Parses each call, invokes it by reflection as a static method taking one String, and prints its
 * return value. It then waits for any threads that call started before going on to the next one.
 * Afterwards it prints the clipboard, started intents, FLAG_SECURE, resolver inserts and
 * broadcasts gathered over the whole run.
 */
package org.cocos2dx.javascript_test;

import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

// The start, doing the host's part: launches AppActivity, then makes the calls given as
// -Dcalls="Class.method=argument;..." (Class is AppActivity or Ping) on the main thread, as the
// game's scripts do through the engine's bridge, and at the end shows what Android shows a person.
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Sends all log output, including the bridge stub's scripts, to standard output as it
        // happens.
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        // An unset property gives "", which splits into one empty entry that is skipped below, as
        // is any entry between two adjacent ";".
        for (String call : System.getProperty("calls", "").split(";")) {
            if (call.isEmpty()) continue;
            // The first '.' and first '=' split "AppActivity.flagSecure=1" into class
            // "AppActivity", method "flagSecure" and argument "1". A call lacking either
            // character, or with its first '.' after the '=', throws.
            int dot = call.indexOf('.'), eq = call.indexOf('=');
            // getMethod finds only public methods with one String parameter, and invoke(null, ...)
            // then needs that method to be static.
            Method method = Class.forName("org.cocos2dx.javascript_test." + call.substring(0, dot))
                    .getMethod(call.substring(dot + 1, eq), String.class);
            // Threads alive before the call, so settle can tell which ones the call started.
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            System.out.println(call + " returned \"" + method.invoke(null, call.substring(eq + 1)) + "\"");
            settle(before);
        }
        ClipData clip = activity.getSystemService(ClipboardManager.class).getPrimaryClip();
        System.out.println("clipboard: " + (clip == null ? "(empty)" : clip.getItemAt(0).getText()));
        // getNextStartedActivity removes each intent it returns, so every started intent prints
        // once, in start order.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + i.getAction() + " " + i.toUri(0));
        }
        System.out.println("FLAG_SECURE: "
                + ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0));
        for (ShadowContentResolver.InsertStatement s
                : shadowOf(activity.getApplication().getContentResolver()).getInsertStatements()) {
            System.out.println("inserted: " + s.getUri() + " " + s.getContentValues());
        }
        for (Intent i : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            System.out.println("broadcast: " + i.toUri(0));
        }
    }

    // Lets the main looper run until the threads the call started have ended, for 5 s at most.
    private static void settle(Set<Thread> before) throws InterruptedException {
        // Each round first checks for non-daemon threads absent from before, then runs queued
        // main-looper tasks. A finished worker's posts are therefore still handled in the round
        // that finds it gone, and at least one idle always runs.
        long end = System.currentTimeMillis() + 5000;
        boolean busy = true;
        while (busy && System.currentTimeMillis() < end) {
            busy = Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> !t.isDaemon() && !before.contains(t));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

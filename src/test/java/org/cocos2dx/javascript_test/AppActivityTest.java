/*
 * Robolectric tests that launch AppActivity over the engine stubs and check its static entry
 * points by their visible effects. Those effects are the clipboard, started intents, the window's
 * FLAG_SECURE, content-resolver inserts, broadcasts, and the scripts sent back through the bridge
 * stub, read back from the log. A fresh activity is set up before each test, so ActivityHolder and
 * Cocos2dxActivity.getContext point at it. Ping's methods act like AppActivity's but address
 * "ChannelAndroid" instead of "EntryController".
 */
package org.cocos2dx.javascript_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppActivity activity;

    @Before
    public void launch() {
        // Runs the activity through create, start and resume, so onCreate has stored it in
        // ActivityHolder before a test calls any static method.
        activity = Robolectric.setupActivity(AppActivity.class);
    }

    private static List<String> scripts() {
        // The bridge stub logs each script under its TAG instead of running it, so this lists the
        // scripts the activity sent, in the order sent.
        return ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG).stream()
                .map(l -> l.msg).collect(Collectors.toList());
    }

    private String clipboard() {
        // Throws if nothing was copied, as getPrimaryClip then returns null.
        return activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString();
    }

    private boolean secure() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void appStarts() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(activity, ActivityHolder.getActivity());
        assertSame(activity, Cocos2dxActivity.getContext());
    }

    @Test
    public void copyText() {
        // Copying returns "" and tells the script side "1"; sharing below uses "2" for the same
        // callback.
        assertEquals("", AppActivity.CopyStringToClipbroad("code 42"));
        assertEquals("code 42", clipboard());
        assertEquals(List.of("cc[\"EntryController\"].revCopyBoard(\"1\")"), scripts());
    }

    @Test
    public void shareInfo() {
        AppActivity.ShareLoadInfomation("join me");
        assertEquals("join me", clipboard());
        assertEquals(List.of("cc[\"EntryController\"].revCopyBoard(\"2\")"), scripts());
    }

    @Test
    public void pingAnswersChannelAndroid() {
        // Only the later text stays on the clipboard, while both calls leave a script, in call
        // order.
        Ping.CopyStringToClipbroad("a");
        Ping.ShareLoadInfomation("b");
        assertEquals("b", clipboard());
        assertEquals(List.of("cc[\"ChannelAndroid\"].revCopyBoard(\"1\")",
                "cc[\"ChannelAndroid\"].revCopyBoard(\"2\")"), scripts());
    }

    @Test
    public void loadApk() {
        // The link is not fetched here; an ACTION_VIEW intent for it is started, carrying
        // FLAG_ACTIVITY_NEW_TASK.
        AppActivity.LoadApk("https://example.com/game.apk");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/game.apk"), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void finishingActivityStartsNothing() {
        // Once the activity is finishing, LoadApk starts nothing, flagSecure leaves the flag clear
        // and no script is sent.
        activity.finish();
        Ping.LoadApk("https://example.com/game.apk");
        Ping.flagSecure("1");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(!secure() && scripts().isEmpty());
    }

    @Test
    public void flagSecure() {
        // "1" sets FLAG_SECURE and answers recScreecScure("1"); "0" clears the flag again.
        AppActivity.flagSecure("1");
        assertTrue(secure());
        assertEquals(List.of("cc[\"EntryController\"].recScreecScure(\"1\")"), scripts());
        Ping.flagSecure("0");
        assertTrue(!secure());
    }

    @Test
    public void flagSecureOtherValueChangesNothing() {
        Ping.flagSecure("1");
        // Any argument other than "1" or "0" leaves the flag as it was and sends no script, so
        // only the "1" answer is logged.
        AppActivity.flagSecure("2");
        assertTrue(secure());
        assertEquals(1, scripts().size());
    }

    @Test
    public void saveImageToGallery() throws Exception {
        File file = tmp.newFile("shot.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4x4 JPEG, so the file decodes as an image.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AppActivity.saveImageToGallery(file.getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the header, which is enough for outMimeType.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        // The file was written as JPEG, so a PNG type here shows saveImageToGallery rewrote it in
        // place.
        assertEquals("image/png", options.outMimeType);
        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(activity.getApplication().getContentResolver()).getInsertStatements();
        // The image goes into external images under the display name "textureName", and a media
        // scan is broadcast for the file's own path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        assertEquals("textureName", inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(file), scan.getData());
    }

    @Test
    public void saveImageToGalleryKeepsFileThatIsNoImage() throws Exception {
        File file = tmp.newFile("notes.txt");
        Files.writeString(file.toPath(), "not an image");
        // A file that doesn't decode gives "", stays unchanged and triggers no scan broadcast.
        assertEquals("", AppActivity.saveImageToGallery(file.getPath()));
        assertEquals("not an image", Files.readString(file.toPath()));
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().isEmpty());
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        Ping.AlipayResult("order=1");
        // The answer may not be there yet when AlipayResult returns, so this idles the main looper
        // every 10 ms, at most 500 times (about 5 s), until a script appears.
        for (int i = 0; i < 500 && scripts().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The PayTask stub never pays, so the callback carries "0".
        assertEquals(List.of("cc[\"ChannelAndroid\"].alipayCallback(\"0\")"), scripts());
    }

    @Test
    public void alipayPaidResult() {
        Message msg = new Message();
        // Handing mHandler a map with resultStatus "9000" directly skips PayTask and shows that
        // this status answers "1".
        msg.obj = Map.of("resultStatus", "9000", "result", "signed");
        activity.mHandler.handleMessage(msg);
        assertEquals(List.of("cc[\"ChannelAndroid\"].alipayCallback(\"1\")"), scripts());
    }
}

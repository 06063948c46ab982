/*
 * Hosts the Cocos2d-x game view and exposes static methods that the JavaScript side calls through
 * the bridge, each returning an empty string. Every lifecycle callback is forwarded to the
 * SDKWrapper singleton. onCreate registers this activity with ActivityHolder, and the static
 * methods read it back from there to reach the live activity, so they can only work after
 * onCreate. Window changes and activity starts are posted to the UI thread, payment runs on a new
 * thread and reports back through mHandler, and every reply to script is evaluated on the GL
 * thread as a call on a cc object.
 */
package org.cocos2dx.javascript_test;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.alipay.sdk.app.PayTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AppActivity extends Cocos2dxActivity{

    /**
     * Value put in Message.what for payment results; handleMessage never reads what, so any
     * message sent to mHandler is treated as a payment result map.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created while the activity is constructed, so handleMessage runs on that thread. It turns
     * the result map from AlipayResult into "1" or "0" and passes that to
     * ChannelAndroid.alipayCallback.
     */
    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            // The cast is unchecked because msg.obj is typed Object; AlipayResult always stores
            // the Map<String, String> returned by payV2 there.
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);
            String resultInfo = payResult.getResult();// 支付宝返回此次支付结果及加签
            String resultStatus = payResult.getResultStatus();
            // 判断resultStatus 为“9000”则代表支付成功
            Log.d("Tag","我已经成功收到支付宝重置反馈" + resultStatus);

            // Only the exact status string "9000" counts as success and sends "1"; any other
            // value, including null, sends "0".
            if (TextUtils.equals(resultStatus, "9000")){
                // Script may only be evaluated on the GL thread, so the callback is posted there
                // rather than run on this handler's thread.
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc[\"ChannelAndroid\"].alipayCallback(\""+"1"+"\")");
                    }
                });
                // 判断resultStatus 为9000则代表支付成功
            } else {
                Cocos2dxHelper.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {

                        Cocos2dxJavascriptJavaBridge.evalString("cc[\"ChannelAndroid\"].alipayCallback(\""+"0"+"\")");
                    }
                });
                // 判断resultStatus 为非"9000"则代表可能支付失败
            }
        }
    };
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SDKWrapper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The wrapper sees the event before super, which may finish the activity.
        SDKWrapper.getInstance().onBackPressed();
        super.onBackPressed();
    }
    /**
     * payV2 blocks until the payment flow ends, so it runs on a new thread and this method returns
     * "" at once. The outcome reaches script later through mHandler and alipayCallback.
     */
    public static String AlipayResult (
            String info
    ){
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                AppActivity activity = ActivityHolder.getActivity();
                // 构造PayTask 对象
                PayTask alipay = new PayTask(activity);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(info, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                // sendMessage carries the result from this worker thread back to the handler's
                // thread.
                activity.mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

        return "";
    }
    /**
     * Calls EntryController.recScreecScure with "1" on the GL thread; flagSecure calls it after
     * secure mode is on.
     */
    public static void RebackReulst (){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {

                Cocos2dxJavascriptJavaBridge.evalString("cc[\"EntryController\"].recScreecScure(\""+"1"+"\")");
            }
        });
    }
    /**
     * proFlag "1" sets FLAG_SECURE and then notifies script, "0" clears it with no callback, and
     * any other value does nothing; a null proFlag throws. Both branches post to the UI thread,
     * which owns the window, and skip the work if the activity is closing.
     */
    public static String flagSecure (
            String proFlag
    ){
        ActivityHolder.getWindow();
        AppActivity activity = ActivityHolder.getActivity();

        if (proFlag.equals("1")){
            activity.runOnUiThread(()->{
                if (!activity.isDestroyed() && !activity.isFinishing()){
                    // The flag is only added when its bit is clear, but the callback below fires
                    // even when it was already set.
                    if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0){
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    RebackReulst();
                }
            });
        } else if (proFlag.equals("0")) {
            activity.runOnUiThread(()->{
                if (!activity.isDestroyed() && !activity.isFinishing()){
                    if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0){
                        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                }
            });
        }


        return "";
    }
    /**
     * Hands url to whichever app handles ACTION_VIEW for it, for example a browser for an http
     * link. NEW_TASK opens it in its own task, and "" is returned before it starts.
     */
    public static String LoadApk (
            String url
    ){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppActivity activity = ActivityHolder.getActivity();
        activity.runOnUiThread(()->{
            if (!activity.isDestroyed() && !activity.isFinishing()){
                activity.startActivity(intent);
            }

        });

        return "";
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        SDKWrapper.getInstance().onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of the framework's own setup.
        a.a_2.l(this);
        super.onCreate(savedInstanceState);

        SDKWrapper.getInstance().init(this);

        //把此句放到 SDKWrapper.getInstance().init(this); 之下
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Until this runs, the static bridge methods have no activity to use.
        ActivityHolder.setActivity(this);

        c.a_2.b(this, "");
    }
    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB 5-6-5 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        SDKWrapper.getInstance().setGLSurfaceView(glSurfaceView, this);

        return glSurfaceView;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If other activities sit below this one in the task, the SDKs are not shut down; only the
        // root instance does that.
        if (!this.isTaskRoot()) {
            return;
        }
        SDKWrapper.getInstance().onDestroy();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SDKWrapper.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SDKWrapper.getInstance().onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SDKWrapper.getInstance().onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        SDKWrapper.getInstance().onRestoreInstanceState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SDKWrapper.getInstance().onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        SDKWrapper.getInstance().onSaveInstanceState(outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        SDKWrapper.getInstance().onStart();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        SDKWrapper.getInstance().onStop();
    }

    /**
     * Replaces the system clipboard with proStr as plain text labelled "Copied Text" and tells
     * script with type "1". ShareLoadInfomation does the same with "2", so
     * EntryController.revCopyBoard can tell the two apart.
     */
    public static String CopyStringToClipbroad(String proStr){
        Context context = Cocos2dxActivity.getContext();
        Log.d("AppActivity", proStr);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Copied Text",proStr));
        toCopyToboard("1");
        return "";
    }
    public static String ShareLoadInfomation(String shInfo){
        Context context = Cocos2dxActivity.getContext();
        Log.d("AppActivity", shInfo);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Copied Text",shInfo));
        toCopyToboard("2");
        return "";
    }
    /**
     * type is placed between double quotes in the script text as is, so callers pass plain tokens
     * such as "1" or "2".
     */
    public static void toCopyToboard(String type){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc[\"EntryController\"].revCopyBoard(\""+type+"\")");
            }
        });
    }

    public void startScreenCapture(){
    }

    /**
     * Decodes the image at path and writes it back to the same file as PNG; the quality value 100
     * has no effect on lossless PNG. It then inserts a copy into the media store titled
     * "textureName" and broadcasts a scan for the file. An undecodable or missing file returns ""
     * before anything is written, and any later failure is only logged.
     */
    public static String saveImageToGallery(String path) {
        String tag = "";
        Bitmap bm = BitmapFactory.decodeFile(path);
        if (bm == null) {
            return "";
        }
        File file = new File(path);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.PNG, 100, fos);   //通过io流的方式来压缩保存图片(保存的格式).

            fos.flush();
            fos.close();
            Log.d(tag, path);
        } catch (FileNotFoundException e) {
            Log.d(tag, e.toString());
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(tag, e.toString());
            e.printStackTrace();
        }
        try {
            // The finally recycles the bitmap whether or not the insert succeeds; bm is not used
            // after this.
            MediaStore.Images.Media.insertImage(Cocos2dxActivity.getContext().getApplicationContext().getContentResolver(), file.getAbsolutePath(), "textureName", null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            bm.recycle();
        }
        Context context = Cocos2dxActivity.getContext();
        // The broadcast asks the media scanner to index the rewritten file at its own path.
        context.getApplicationContext()
                .sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));

        return "";
    }

}

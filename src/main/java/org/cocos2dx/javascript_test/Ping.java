/*
 * Static copies of AppActivity's bridge helpers, callable from script under this class name, that
 * share its state. They read the activity from ActivityHolder and send payment results through
 * AppActivity's mHandler, so the same alipayCallback fires whichever class started the payment.
 * The clipboard notice differs: it goes to ChannelAndroid.revCopyBoard rather than
 * EntryController. The secure-flag callback still goes through AppActivity.RebackReulst to
 * EntryController.
 */
package org.cocos2dx.javascript_test;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class Ping {
    /**
     * Same value as AppActivity's flag; the receiving handler does not read it.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Copies with type "1", while ShareLoadInfomation uses "2"; both log the copied text under the
     * tag AppActivity.
     */
    public static String CopyStringToClipbroad(String proStr){
        Context context = Cocos2dxActivity.getContext();
        Log.d("AppActivity", proStr);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Copied Text",proStr));
        toCopyToboard("1");
        return "";
    }
    public static String ShareLoadInfomation(String shInfo){
        Context context = Cocos2dxActivity.getContext();
        Log.d("AppActivity", shInfo);
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText("Copied Text",shInfo));
        toCopyToboard("2");
        return "";
    }
    public static void toCopyToboard(String type){
        Cocos2dxHelper.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Unlike AppActivity.toCopyToboard, this notifies ChannelAndroid, so script must
                // define revCopyBoard on that object.
                Cocos2dxJavascriptJavaBridge.evalString("cc[\"ChannelAndroid\"].revCopyBoard(\""+type+"\")");
            }
        });
    }
    /**
     * Runs payV2 on a new thread and returns "" at once. The result map goes to
     * AppActivity.mHandler, which sends "1" for status "9000" and "0" otherwise.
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
                // Uses the activity's handler, so the result is handled on the thread that created
                // that activity.
                activity.mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

        return "";
    }
    /**
     * Opens url with ACTION_VIEW as a new task on the UI thread, unless the activity is finishing
     * or destroyed.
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
    /**
     * "1" sets FLAG_SECURE and notifies EntryController through AppActivity.RebackReulst, "0"
     * clears it with no callback, and other values are ignored.
     */
    public static String flagSecure (
            String proFlag
    ){
        ActivityHolder.getWindow();
        AppActivity activity = ActivityHolder.getActivity();

        if (proFlag.equals("1")){
            activity.runOnUiThread(()->{
                if (!activity.isDestroyed() && !activity.isFinishing()){
                    if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0){
                        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
                    }
                    AppActivity.RebackReulst();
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

}

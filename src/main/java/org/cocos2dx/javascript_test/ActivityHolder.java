/*
 * Keeps the running AppActivity in a static field for static callers; getWindow needs setActivity
 * called first, or it dereferences null.
 */
package org.cocos2dx.javascript_test;

import android.content.Context;
import android.view.Window;

public class ActivityHolder {
    private static AppActivity _activity;
    public static void callToBoardMethod(Context context, String s) {
    }
    public static Window getWindow () {
        return _activity.getWindow();
    }

    public static void setActivity(AppActivity activity) {
        _activity = activity;
    }
    public static AppActivity getActivity(){
        return _activity;
    }
}

package org.cocos2dx.javascript_test;

import android.content.Context;
import android.view.Window;

public class AnotherClass {
    private static AppActivity _activity;
    public static void callToBoardMethod(Context context, String s) {
    }
    public static Window getWindow () {
        return _activity.getWindow();
    }

    public static void setWindow (AppActivity _window) {
        _activity = _window;
    }
    public static AppActivity getactivity (){
        return _activity;
    }
}

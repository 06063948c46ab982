// Stand-in for an obfuscated third-party class whose code cannot be had: does nothing.
package a;

import android.app.Activity;

public class a_2 {
    public static void l(Activity activity) {}
}

/*
 * Small UI helpers. Short toasts are posted to the main thread, either with the xUtils application
 * object or with a given context. A dp value is converted to pixels.
 */
package brivario.project.rentalhouse.app.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.xutils.x;

public class Tools {
    /** Shows a short toast; callable from any thread. */
    public static void Toast_S(String msg) {
        Toast_S(x.app(), msg);
    }

    public static void Toast_S(Context context, String msg) {
        // Posting to the main looper lets worker threads call this, and the application context
        // keeps the toast from holding on to an activity.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show());
    }

    public static void Toast_S(Context context, int resId) {
        Toast_S(context, context.getString(resId));
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 4 dp at density 2.625 is 10.5, plus
        // 0.5 is 11.0, cast to 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}

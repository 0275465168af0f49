package android.support.v4.content;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the support library's ContextCompat, which no registry here serves: getColor only.
 */
public class ContextCompat {
    public static int getColor(Context context, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColor(id);
        }
        return context.getResources().getColor(id);
    }
}

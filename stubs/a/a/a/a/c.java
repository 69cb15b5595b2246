// Stand-in for the crash-reporting SDK's starter (Fabric), which no registry serves under this
// name. It only logs that the kit was started.
package a.a.a.a;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class c {
    public static void a(Context context, Crashlytics kit) {
        Log.i("CrashReporting", "started for " + context.getPackageName());
    }
}

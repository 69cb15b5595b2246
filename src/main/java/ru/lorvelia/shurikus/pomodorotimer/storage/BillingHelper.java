/*
 * Opens BillingActivity only after two checks pass in order: network access, then billing
 * availability. A failed check shows a long toast instead.
 */
package ru.lorvelia.shurikus.pomodorotimer.storage;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.anjlab.android.iab.v3.c;

import ru.lorvelia.shurikus.pomodorotimer.R;
import ru.lorvelia.shurikus.pomodorotimer.ui.activity.BillingActivity;

public class BillingHelper {

    public static boolean isBillingAvailable(Context context) {
        // Delegates to c.a with the given context on every call.
        return c.a(context);
    }

    public static void openBilling(Context context) {
        // Network is checked first, so offline users see the connection message even when billing
        // is also unavailable.
        if (!NetworkHelper.isInternetAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.msg_check_internet_connection), Toast.LENGTH_LONG).show();
        } else if (!isBillingAvailable(context)) {
            Toast.makeText(context, "Play Market service not availability", Toast.LENGTH_LONG).show();
        } else {
            context.startActivity(new Intent(context, BillingActivity.class));
        }
    }

}

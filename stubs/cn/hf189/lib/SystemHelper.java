// Small working replacement for the helper library cn.hf189.lib (no registry serves it):
// only the members MainActivity uses, each doing the real work from the context it is given.
package cn.hf189.lib;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.Arrays;

public class SystemHelper {
    public static Context context;

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static boolean isChinaMobile() {
        return simOperatorIn("46000", "46002", "46004", "46007", "46008");
    }

    public static boolean isChinaUnicom() {
        return simOperatorIn("46001", "46006", "46009");
    }

    private static boolean simOperatorIn(String... operators) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return Arrays.asList(operators).contains(manager.getSimOperator());
    }

    public static void install(String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}

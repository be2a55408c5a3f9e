// Stand-in for the channel SDK (a sign-in and billing service, not rebuilt): a guest sign-in on this device,
// server entry and role report checks, an exit confirm, and billing that answers unpaid. It logs (tag "SuperSDK")
// each activity call it is handed.
package com.supersdk.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.supersdk.common.bean.GameInfor;
import com.supersdk.common.bean.SupersdkPay;
import com.supersdk.common.listen.CanEnterListen;
import com.supersdk.common.listen.GameInforListen;
import com.supersdk.common.listen.LoginListen;
import com.supersdk.common.listen.LogoutGameListen;
import com.supersdk.common.listen.LogoutListen;
import com.supersdk.common.listen.PayListen;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperHelper {
    /** Billing answers unpaid; only a test's own call sets this to answer paid. */
    public static boolean paidForTest;

    private static final SuperHelper api = new SuperHelper();
    private Activity activity;
    private LogoutListen logoutListen;
    private String userId;

    public static SuperHelper geApi() {
        return api;
    }

    private static void log(String call) {
        Log.i("SuperSDK", call);
    }

    public void activity_creat(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        log("activity_creat");
    }

    public void register_logoutListen(LogoutListen listen) {
        logoutListen = listen;
    }

    public void activity_start() { log("activity_start"); }
    public void activity_pause() { log("activity_pause"); }
    public void activity_resume() { log("activity_resume"); }
    public void activity_restart() { log("activity_restart"); }
    public void activity_stop() { log("activity_stop"); }
    public void activity_destroy() { log("activity_destroy"); }
    public void activity_save_instance_state(Bundle outState) { log("activity_save_instance_state"); }
    public void activity_restore_instance_state(Bundle savedInstanceState) { log("activity_restore_instance_state"); }

    public void activity_RequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("activity_RequestPermissionsResult " + requestCode + " " + TextUtils.join(",", permissions));
    }

    public void login(LoginListen listen) {
        NetworkInfo network = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            listen.login_defeat("network unavailable");
            return;
        }
        if (userId != null) {
            // switching account: the user signed in before is signed out first
            userId = null;
            if (logoutListen != null)
                logoutListen.logout_success("switch account");
        }
        userId = UUID.randomUUID().toString();
        try {
            listen.login_success(new JSONObject().put("super_user_id", userId)
                    .put("token", UUID.randomUUID().toString()).toString());
        } catch (JSONException e) {
            listen.defeat(e.toString());
        }
    }

    public void logout(LogoutListen listen) {
        if (userId == null) {
            listen.logout_defeat("nobody signed in");
        } else {
            userId = null;
            listen.logout_success("signed out");
        }
    }

    public void canEnter(GameInfor info, CanEnterListen listen) {
        listen.canEnterListen(!TextUtils.isEmpty(info.getService_id()));
    }

    public void setData(GameInfor info, GameInforListen listen) {
        if (TextUtils.isEmpty(info.getRole_id()))
            listen.game_info_defeat("no role id");
        else
            listen.game_info_success("role " + info.getRole_name() + " reported");
    }

    public void pay(SupersdkPay order, PayListen listen) {
        if (paidForTest)
            listen.pay_success("paid");
        else
            listen.pay_defeat("unpaid");
    }

    public void EndGame(final LogoutGameListen listen) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listen.confirm())
                .setNegativeButton("Cancel", (dialog, which) -> listen.cancel())
                .show();
    }
}

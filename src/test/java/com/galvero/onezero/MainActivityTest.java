/*
 * Drives MainActivity under Robolectric and judges each of its duties by what it leaves behind.
 * That includes the lines SuperHelper, HookerWrap and UnityPlayer log under their own tags,
 * toasts, dialogs, started intents, the view tree and files in the app's directories. Most tests
 * build a fresh activity with start(), make the calls the game would make, and read the answers
 * back through received() or lastReceived(). Those two idle the main looper first, so work posted
 * there is counted. The static SuperHelper.paidForTest flag is set by one test and put back in a
 * finally block.
 */
package com.galvero.onezero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.supersdk.presenter.SuperHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The application of the test's environment; its internal and external files directories are
     * where the script tests put their files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a new activity on each call, so tests that need several starts, such as the script
     * tests, run the start-up work again each time.
     */
    private static MainActivity start() {
        // setup() takes the activity through create, start and resume, so everything the tests
        // expect at start has already happened when this returns.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // received() strips everything up to the first dot, so the tests compare only
        // method(message) and do not depend on this name.
        activity.setCallbackClass("Game");
        return activity;
    }

    private static void offline(Context context) {
        // With no active network info, getActiveNetworkInfo returns null, which both
        // SystemHelper.isNetworkConnected and SuperHelper.login treat as offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The messages the game received, as method(message), once the main looper has run. */
    private static List<String> received() {
        // Runs everything queued on the main looper first, so messages sent from posted tasks are
        // logged before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // UnityPlayer logs each message as object.method(message); cutting after the first dot
        // turns Game.checkNetWork(1) into checkNetWork(1), and a dot inside the message is kept
        // since only the first one counts.
        return logs("Unity").stream().map(message -> message.substring(message.indexOf('.') + 1))
                .collect(Collectors.toList());
    }

    private static String lastReceived() {
        List<String> messages = received();
        // Throws an index error when nothing has been received, so a missing message fails the
        // test.
        return messages.get(messages.size() - 1);
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each log item with this tag, in logged order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static ViewGroup player(MainActivity activity) {
        // The first child of the content frame is taken as the player view; the splash tests read
        // its children to see whether the splash image is there.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    // job 1
    @Test
    public void startShowsTheSplashOverThePlayerAndWarnsWhenOffline() {
        MainActivity activity = start();
        // Child 0 of the player must be an ImageView with a drawable set, the splash drawn over
        // the player.
        assertNotNull(((ImageView) player(activity).getChildAt(0)).getDrawable());
        assertTrue(logs("SuperSDK").contains("activity_creat"));
        // Robolectric's default network counts as connected, so no offline toast is expected here.
        assertEquals(0, ShadowToast.shownToastCount());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        // The network is cut through the context of the not yet created activity, before setup(),
        // because the warning is expected during start-up.
        offline(controller.get());
        controller.setup();
        assertEquals("网络链接失败,请检查网络", ShadowToast.getTextOfLatestToast());
    }

    // job 2
    private File script(File dir, Object... config) throws Exception {
        // Writes a three-byte script; its content is never checked, only whether the file survives
        // a start.
        File script = new File(dir, "ScriptsData.dat");
        Files.write(script.toPath(), new byte[] {1, 2, 3});
        // An empty config writes no config file at all; otherwise each value becomes one line.
        if (config.length > 0) {
            String[] lines = Arrays.stream(config).map(String::valueOf).toArray(String[]::new);
            // The first value is an offset in milliseconds added to the script's modification
            // time, so 0L writes the exact time and 1000L a time one second off. It must be a Long
            // or the cast fails. For {0L, 3, 0, "1.0"} the lines are the time, 3, 0 and 1.0.
            lines[0] = String.valueOf(script.lastModified() + (Long) config[0]);
            Files.write(new File(dir, "config").toPath(), String.join("\n", lines).getBytes());
        }
        return script;
    }

    @Test
    public void scriptWithItsConfigIsKeptAndCountedUntilTheCountPassesFour() throws Exception {
        // A matching config whose count starts at 0.
        File script = script(app.getFilesDir(), 0L, 3, 0, "1.0");
        // Each start must keep the script and rewrite the config with the same time, 3 and 1.0 but
        // a count one higher. After the first start the third line reads 1, and after the fourth
        // it reads 4.
        for (int count = 1; count <= 4; count++) {
            start();
            assertTrue(script.exists());
            assertEquals(Arrays.asList(String.valueOf(script.lastModified()), "3", String.valueOf(count), "1.0"),
                    Files.readAllLines(new File(app.getFilesDir(), "config").toPath()));
        }
        // The fifth start finds a count of 4 and must delete the script.
        start();
        assertFalse(script.exists());
    }

    @Test
    public void scriptIsDeletedWhenItsConfigDoesNotMatch() throws Exception {
        // Each config breaks one rule: a time 1000 ms off, 4 in place of 3, 0.9 in place of 1.0, a
        // missing last line, and no config file at all.
        Object[][] configs = {{1000L, 3, 0, "1.0"}, {0L, 4, 0, "1.0"}, {0L, 3, 0, "0.9"}, {0L, 3, 0}, {}};
        for (Object[] config : configs) {
            File script = script(app.getFilesDir(), config);
            start();
            // The config goes in the assertion message, so a failure names the case.
            assertFalse(Arrays.toString(config), script.exists());
        }
    }

    @Test
    public void hookGetsTheExternalScriptWhenItIsThereElseTheInternalPath() throws Exception {
        // Script and config go in the external files directory, not the internal one.
        File external = script(app.getExternalFilesDir(null), 0L, 3, 0, "1.0");
        start();
        assertTrue(external.exists());
        // HookerWrap logs the path it is given, so the log shows which script the start chose.
        assertTrue(logs("HookerWrap").contains("SetAssemblyPath " + external.getPath()));
        // delete() returns true only if the file was there, so this also proves the start kept it.
        assertTrue(external.delete());
        start();
        // With no external script the internal path is expected, even though no file was written
        // there.
        assertTrue(logs("HookerWrap").contains("SetAssemblyPath " + app.getFilesDir() + "/ScriptsData.dat"));
    }

    // job 3
    @Test
    public void lifecycleAndPermissionResultsReachTheSdk() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the create, start and resume lines from setup(), so the expected list begins at
        // the first pause.
        ShadowLog.clear();
        // After restart() Android calls onStart before onResume, which is why activity_start sits
        // between activity_restart and activity_resume below.
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        // Grant result 0 is PERMISSION_GRANTED; SuperHelper logs only the request code and the
        // permissions joined by commas, not the grant results.
        controller.get().onRequestPermissionsResult(7, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {0});
        controller.pause().stop().destroy();
        // The whole list is compared, so an extra, missing or reordered SDK call fails the test.
        assertEquals(Arrays.asList("activity_pause", "activity_save_instance_state", "activity_stop",
                "activity_restart", "activity_start", "activity_resume",
                "activity_RequestPermissionsResult 7 " + Manifest.permission.READ_PHONE_STATE,
                "activity_pause", "activity_stop", "activity_destroy"), logs("SuperSDK"));
    }

    // job 5
    @Test
    public void deviceIdReachesTheCallbackClassOnlyWithThePhoneStatePermission() {
        MainActivity activity = start();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("8600");
        activity.GetPhoneDevice();
        // Idles the looper so the first answer is logged before the permission is taken away.
        received();
        // Setting requestedPermissions to null leaves the package declaring no permissions, and
        // the second call is then expected to send an empty id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions = null;
        activity.GetPhoneDevice();
        assertEquals(Arrays.asList("getDeviceID(8600)", "getDeviceID()"), received());
    }

    // job 6
    @Test
    public void networkCheckAnswersOneWhenConnectedElseZero() {
        MainActivity activity = start();
        activity.CheckNetWorkConnnect("official");
        assertEquals("checkNetWork(1)", lastReceived());
        // Cutting the network after start makes the next check answer 0.
        offline(activity);
        activity.CheckNetWorkConnnect("official");
        assertEquals("checkNetWork(0)", lastReceived());
    }

    // job 7
    @Test
    public void splashIsHiddenAndShownAgain() {
        MainActivity activity = start();
        activity.onHideSplash();
        // The looper is idled so the hide has taken effect, whether it ran at once or was posted,
        // before the child count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player(activity).getChildCount());
        activity.onShowSplash();
        // A second show while the splash is up must not add a second image, so the count stays at
        // 1.
        activity.onShowSplash();
        assertEquals(1, player(activity).getChildCount());
    }

    // job 8
    @Test
    public void aliasTypeFollowsTheSimOperator() {
        MainActivity activity = start();
        String[] operators = {"46000", "46001", "31026"};
        int[] types = {1, 2, 0};
        for (int i = 0; i < operators.length; i++) {
            // 46000 and 46001 appear in SystemHelper's two operator lists and 31026 in neither;
            // the expected types are 1, 2 and 0.
            shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operators[i]);
            // The operator code is the assertion message, so a failure names it.
            assertEquals(operators[i], types[i], MainActivity.getAliasType());
        }
    }

    // job 10 (confirm ends the process, so only cancel is clicked)
    @Test
    public void exitAsksTheSdkToConfirmAndCancelKeepsTheGame() {
        MainActivity activity = start();
        activity.exit();
        // SuperHelper answers exit with an AlertDialog, and the idle makes sure any posted show
        // has run before the dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Cancel calls the listener's cancel(); afterwards the dialog must be closed and the
        // activity still running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    // job 11
    @Test
    public void restartFinishesAndStartsTheLaunchActivity() throws Exception {
        MainActivity activity = start();
        activity.RestartApplication();
        // The activity must finish at once, while the new start is looked for over time below.
        assertTrue(activity.isFinishing());
        Intent intent = null;
        // Polls up to 200 times with a 10 ms sleep after each poll, about two seconds, because the
        // launch intent may be started later from another thread.
        for (int i = 0; i < 200 && intent == null; i++, Thread.sleep(10))
            intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The intent must open MainActivity the way the launcher does, with the launcher category.
        assertTrue(intent.hasCategory(Intent.CATEGORY_LAUNCHER));
    }

    // jobs 12 and 13
    @Test
    public void storageSizeAndExternalPathReachTheGame() {
        MainActivity activity = start();
        // Registers 100 blocks in all, 60 free and 50 available to apps, for the external storage
        // root.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 60, 50);
        activity.getSdAvailableSize();
        activity.GetExternalFilePath();
        // The expected size is 50 times BLOCK_SIZE, the available blocks rather than the free
        // ones; the path is the app's external files directory.
        assertEquals(Arrays.asList("GetSdAvailableSize(" + 50L * ShadowStatFs.BLOCK_SIZE + ")",
                "GetExternalFilePath(" + app.getExternalFilesDir(null).getPath() + ")"), received());
    }

    // jobs 14, 15 and 16
    @Test
    public void clipboardTextIsCopiedAndPastedWithToasts() throws Exception {
        MainActivity activity = start();
        // Nothing is on the clipboard yet, so the game gets an empty message and the player a
        // toast asking to copy a code first.
        activity.pastTextFromClipboard();
        assertEquals("GetPastText()", lastReceived());
        assertEquals("请先前往复制兑换码", ShadowToast.getTextOfLatestToast());
        activity.copyTextToClipboard("CODE-1", "copied");
        // The looper is idled before the copy's toast is read, in case it is shown from a posted
        // task.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        activity.pastTextFromClipboard();
        assertEquals("GetPastText(CODE-1)", lastReceived());
        activity.ToastString("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    // job 17
    @Test
    public void installApkStartsTheSystemInstallerOnTheFile() {
        MainActivity activity = start();
        // The path need not exist; only the intent built for it is checked.
        activity.InstallApk("/sdcard/update.apk");
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Uri.fromFile turns the absolute path into a file URI with three slashes after the
        // scheme.
        assertEquals("file:///sdcard/update.apk", intent.getDataString());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // Tested bit by bit, since other flags may be set as well.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    // job 18
    @Test
    public void apkFilesUnderThePathAreDeletedAndOthersKept() throws Exception {
        MainActivity activity = start();
        File dir = new File(app.getExternalFilesDir(null), "update");
        // An apk at the top, an apk one folder down, and a text file.
        File[] files = {new File(dir, "a.apk"), new File(dir, "sub/b.apk"), new File(dir, "notes.txt")};
        for (File file : files) {
            file.getParentFile().mkdirs();
            // createNewFile returns false if the file already exists, so each one starts out new.
            assertTrue(file.createNewFile());
        }
        // Every .apk under the path must go, including in subfolders, while other files stay.
        activity.CheckDelteFile(dir.getPath());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(files[0].exists());
        assertFalse(files[1].exists());
        assertTrue(files[2].exists());
    }

    // jobs 19 and 20
    @Test
    public void loginHandsTheUserToTheGameAndASecondLoginSignsTheFirstOut() throws Exception {
        MainActivity activity = start();
        activity.ChannelLogin();
        String login = lastReceived();
        assertTrue(login, login.startsWith("ChannelAccountLogin("));
        // Character 20 is just past ChannelAccountLogin( and the last one is the closing bracket.
        // The cut leaves the JSON from SuperHelper.login, which must hold super_user_id.
        assertNotNull(new JSONObject(login.substring(20, login.length() - 1)).getString("super_user_id"));
        // The message count after the first login marks where the second login's messages begin.
        int before = received().size();
        activity.ChannelLogin();
        List<String> messages = received();
        // SuperHelper signs the first user out before signing the second in, so LogoutOfGame(1)
        // must come right before the new login.
        assertEquals("LogoutOfGame(1)", messages.get(before));
        assertTrue(messages.get(before + 1).startsWith("ChannelAccountLogin("));
        // With a user signed in, SuperHelper.logout succeeds, which is again expected as
        // LogoutOfGame(1).
        activity.ChannelLogOut();
        assertEquals("LogoutOfGame(1)", lastReceived());
    }

    @Test
    public void loginWhenOfflineTellsTheGameWhy() {
        MainActivity activity = start();
        offline(activity);
        activity.ChannelLogin();
        // SuperHelper.login reports login_defeat with network unavailable, and that text must
        // reach the game unchanged.
        assertEquals("CheckLogin(network unavailable)", lastReceived());
    }

    // jobs 21 and 22
    @Test
    public void roleIsReportedOnlyAfterTheServerAllowedEntry() {
        MainActivity activity = start();
        activity.setDebuggable(true);
        String role = "{\"zoneName\":\"S1\",\"zoneId\":\"1\",\"roleId\":\"r1\",\"roleName\":\"Hero\","
                + "\"roleLevel\":\"3\",\"roleCTime\":\"1700000000\"}";
        // Reported before any server check, this role must not be reported.
        activity.savePlayerInfo(role, "create");
        // SuperHelper.canEnter allows entry only when the info has a non-empty service id; here
        // the test expects 0.
        activity.CheckIsCanEnterServer("S1", "");
        assertEquals("GetCanEnterServer(0)", lastReceived());
        // Still after a refused check, so still no report.
        activity.savePlayerInfo(role, "create");
        activity.CheckIsCanEnterServer("S1", "1");
        assertEquals("GetCanEnterServer(1)", lastReceived());
        // Only this call follows an allowed entry.
        activity.savePlayerInfo(role, "create");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one Qipa log line with the success prefix is expected, from the last
        // savePlayerInfo.
        assertEquals(1, logs("Qipa").stream().filter(log -> log.startsWith("角色上报成功")).count());
    }

    // job 23
    @Test
    public void payAnswersFailedWhenUnpaidAndSuccessWhenPaid() {
        MainActivity activity = start();
        String order = "{\"productId\":\"g1\",\"productName\":\"Gems\",\"price\":\"6\",\"time\":\"1\",\"role_id\":\"r1\","
                + "\"role_name\":\"Hero\",\"role_level\":\"3\",\"server_id\":\"1\",\"server_name\":\"S1\"}";
        activity.pay("P1", "C1", 600, "Gems", "", order, "G1");
        // SuperHelper bills unpaid by default, so the game must get payFailed with the first
        // argument.
        assertEquals("payFailed(P1)", lastReceived());
        // The flag is static, so finally puts it back even when an assertion fails, keeping later
        // tests on unpaid billing.
        SuperHelper.paidForTest = true;
        try {
            activity.pay("P2", "C2", 600, "Gems", "", order, "G2");
            assertEquals("paySuccess(P2)", lastReceived());
        } finally {
            SuperHelper.paidForTest = false;
        }
    }
}

/*
 * Sets up a phone with a device id, an SD card sized like the host disk and leftover update files,
 * starts MainActivity, and then replays the calls file on it by reflection. After start-up, after
 * each call and after teardown, report() prints only what changed since its last run. That covers
 * new log lines under four tags, a new toast, a new alert dialog, started intents, the player's
 * child views and deleted files. The fields keep what report() last saw, so the first report, run
 * right after setup, separates start-up output from the first call's.
 */
package com.galvero.onezero;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The game's part: Robolectric starts MainActivity as Android does, then the Unity game's scripts are played from a
 * calls file (system property "calls", default examples/calls.txt), one call a line, method|arg|arg…, made on the
 * activity by its public name as AndroidJavaObject.Call does; # lines are comments, and $FILES stands for the
 * activity's external files path. After each call it prints what the game and the player would see.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityGameExample {
    /**
     * Log tags that are printed; lines under any other tag, Robolectric's own included, are
     * skipped.
     */
    private static final List<String> TAGS = Arrays.asList("Unity", "SuperSDK", "HookerWrap", "Qipa");
    /**
     * Index into ShadowLog's list up to which lines were already printed.
     */
    private int logsSeen;
    private int toastsSeen;
    /**
     * Compared by identity, so the same dialog is printed only once.
     */
    private Dialog dialogSeen;
    private String playerSeen = "";
    /**
     * Regular files under the external files directory, as paths relative to it.
     */
    private Set<Path> filesSeen;

    @Test
    public void play() throws Exception {
        // the phone: an IMEI that the game may read, an SD card as large as this machine's disk,
        // and a download folder that an earlier update left
        Application phone = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) phone.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        File sd = Environment.getExternalStorageDirectory();
        // Total, free and available block counts of the host disk, so the free-space query answers
        // with real-sized numbers.
        ShadowStatFs.registerStats(sd, (int) (sd.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                (int) (sd.getFreeSpace() / ShadowStatFs.BLOCK_SIZE), (int) (sd.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        File files = phone.getExternalFilesDir(null);
        for (String name : new String[] {"update/old.apk", "update/patch/older.apk", "update/readme.txt"}) {
            new File(files, name).getParentFile().mkdirs();
            // Each file holds its own name; two apks and a text file let a delete call show what
            // it removes and what it keeps.
            Files.write(new File(files, name).toPath(), name.getBytes());
        }
        // Baseline taken before start, so later reports list only deletions made by the activity.
        filesSeen = list(files);
        System.out.println("files: " + filesSeen);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        report(activity, files);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "examples/calls.txt")))) {
            // A line counts as a comment only when # is its first character; an indented # line is
            // run as a call.
            if (line.trim().isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            // $FILES is replaced before splitting. The -1 limit keeps trailing empty fields, so
            // CheckIsCanEnterServer|S1| gives the arguments S1 and an empty string.
            String[] parts = line.replace("$FILES", files.getPath()).split("\\|", -1);
            // The first public method, inherited ones included, with this name and argument count
            // is used; getMethods has no fixed order, so overloads with the same count are not
            // told apart.
            Method method = Arrays.stream(MainActivity.class.getMethods())
                    .filter(m -> m.getName().equals(parts[0]) && m.getParameterCount() == parts.length - 1)
                    .findFirst().orElseThrow(() -> new NoSuchMethodException(line));
            Object[] args = new Object[parts.length - 1];
            for (int i = 0; i < args.length; i++) {
                Class<?> type = method.getParameterTypes()[i];
                String arg = parts[i + 1];
                // Only int and boolean parameters are converted; any other parameter gets the
                // string, and invoke fails if its type cannot take one.
                args[i] = type == int.class ? Integer.valueOf(arg) : type == boolean.class ? Boolean.valueOf(arg) : arg;
            }
            // Threads alive before the call. Any thread found afterwards that is not among them is
            // joined for up to 2 s, so background work the call started is done before the report.
            // A thread that ends before the second snapshot is not waited for.
            Set<Thread> running = Thread.getAllStackTraces().keySet();
            Object result = method.invoke(activity, args);
            for (Thread thread : Thread.getAllStackTraces().keySet())
                if (!running.contains(thread))
                    thread.join(2000);
            // Then the tasks posted to the main looper run, including any the joined threads
            // posted.
            shadowOf(Looper.getMainLooper()).idle();
            if (method.getReturnType() != void.class)
                System.out.println("  returns " + result);
            report(activity, files);
        }
        // The last report prints the SDK lines from teardown.
        controller.pause().stop().destroy();
        report(activity, files);
    }

    private void report(MainActivity activity, File files) throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Relies on the log list only growing; lines before logsSeen were printed already.
        for (ShadowLog.LogItem item : logs.subList(logsSeen, logs.size()))
            if (TAGS.contains(item.tag))
                System.out.println("  " + item.tag + ": " + item.msg);
        logsSeen = logs.size();
        // Only the latest toast text is printed, even if the call showed several.
        if (ShadowToast.shownToastCount() > toastsSeen)
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        toastsSeen = ShadowToast.shownToastCount();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Dialogs that are not AlertDialogs still update dialogSeen but are not printed.
        if (dialog != dialogSeen && dialog instanceof AlertDialog)
            System.out.println("  dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        dialogSeen = dialog;
        // getNextStartedActivity removes each intent it returns, so every started activity is
        // printed once.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("  started: " + intent.getAction() + " " + intent.toUri(0));
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        StringBuilder views = new StringBuilder(player.getClass().getSimpleName());
        for (int i = 0; i < player.getChildCount(); i++)
            views.append(" > ").append(player.getChildAt(i).getClass().getSimpleName());
        // Printed only when the chain differs, so a hidden splash shows as one fewer " > " entry.
        if (!views.toString().equals(playerSeen))
            System.out.println("  screen: " + views);
        playerSeen = views.toString();
        Set<Path> now = list(files);
        // Only files gone since the last report are printed; new files are not.
        for (Path gone : filesSeen)
            if (!now.contains(gone))
                System.out.println("  deleted: " + gone);
        filesSeen = now;
    }

    private static Set<Path> list(File dir) throws Exception {
        try (Stream<Path> walk = Files.walk(dir.toPath())) {
            // Walks all depths, keeps regular files only, and sorts them in a TreeSet so the
            // printed list has a stable order; try-with-resources closes the walk's directory
            // handles.
            return walk.filter(Files::isRegularFile).map(dir.toPath()::relativize).collect(Collectors.toCollection(TreeSet::new));
        }
    }
}

/*
 * Plays through a whole first launch under Robolectric. It launches the activity that the app's
 * launcher intent names and presses OK on the permission dialog. It then answers the permission
 * request as granted and follows the intent the splash started on to the game's activity. Each
 * step prints what happened, and ShadowLog sends Android log lines to standard output as well, so
 * the run reads as one log.
 */
package com.fennolor.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * Runs the example under Robolectric, Android's stand-in here: the launcher, the user's taps, and
 * the game's activity that the splash opens.
 */
@RunWith(RobolectricTestRunner.class)
public class RunExample {
    /**
     * Loads the activity class named by the intent's component and runs it through create, start
     * and resume, so the intent must be explicit; a class that is not an Activity makes asSubclass
     * throw ClassCastException.
     */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launching " + activity.getName());
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    @Test
    public void run() throws ClassNotFoundException {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, before the permission request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        System.out.println("permission request " + request.requestCode + ": " + Arrays.toString(request.requestedPermissions) + ", the user taps Allow");
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so each
        // permission is reported as granted, matching the grant on the line before.
        int[] granted = new int[request.requestedPermissions.length];
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        Intent game = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash started " + game.getAction() + (splash.isFinishing() ? " and finished" : ""));
        // The splash's intent carries only an action, so resolving it against the manifest
        // supplies the class name that launch needs.
        game.setClassName(app, app.getPackageManager().resolveActivity(game, 0).activityInfo.name);
        launch(game);
    }
}

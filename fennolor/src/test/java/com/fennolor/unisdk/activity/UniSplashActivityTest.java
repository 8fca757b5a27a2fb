/*
 * Tests UniSplashActivity, the launcher activity, through each way its storage-permission check
 * can end. Every test ends with the splash starting the lyb.intent.action.MAIN intent and
 * finishing. With READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE granted, it starts the game at
 * once. On a first launch, a dialog leads to request code 102 whether OK or back is pressed, and a
 * refusal brings a notice that still starts the game. When the "is" preferences hold isfirst as
 * false, the splash offers the settings page instead and checks again on resume.
 */
package com.fennolor.unisdk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UniSplashActivityTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the newest dialog after checking that it is on screen and that its message starts
     * with the given text, which is how each step tells which of the splash's dialogs is up.
     */
    private static AlertDialog dialogShowing(String messageStart) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(messageStart));
        return dialog;
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a back key-down to the dialog instead of pressing a button, to cover what the splash
     * does when a dialog is dismissed that way; the looper is then idled so any resulting work
     * runs.
     */
    private static void pressBack(AlertDialog dialog) {
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The game is reached by action alone, and the splash must also be finishing.
     */
    private static void assertGameStarted(UniSplashActivity splash) {
        assertEquals("lyb.intent.action.MAIN", shadowOf(splash).getNextStartedActivity().getAction());
        assertTrue(splash.isFinishing());
    }

    private static void assertPermissionsRequested(UniSplashActivity splash) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(102, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
    }

    @Test
    public void launcherWithPermissionsGrantedStartsTheGame() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must name the splash, and RunExample relies on this when
        // it launches the launch intent.
        assertEquals(UniSplashActivity.class.getName(), launch.getComponent().getClassName());
        assertGameStarted(Robolectric.buildActivity(UniSplashActivity.class, launch).setup().get());
    }

    @Test
    public void firstLaunchAsksThenStartsTheGameWhenGranted() {
        UniSplashActivity splash = Robolectric.setupActivity(UniSplashActivity.class);
        press(dialogShowing("許可權要求"), DialogInterface.BUTTON_POSITIVE);
        assertPermissionsRequested(splash);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // Zeros in the results mean granted; the shadow grant just before makes the app's own
        // permission check agree.
        splash.onRequestPermissionsResult(102, PERMISSIONS, new int[]{0, 0});
        assertGameStarted(splash);
    }

    @Test
    public void firstLaunchRefusedShowsTheRefuseNoticeThenStartsTheGame() {
        UniSplashActivity splash = Robolectric.setupActivity(UniSplashActivity.class);
        pressBack(dialogShowing("許可權要求"));
        assertPermissionsRequested(splash);

        // -1 is PackageManager.PERMISSION_DENIED, for both permissions.
        splash.onRequestPermissionsResult(102, PERMISSIONS, new int[]{-1, -1});
        press(dialogShowing("因您拒絕"), DialogInterface.BUTTON_POSITIVE);
        assertGameStarted(splash);

        splash = Robolectric.setupActivity(UniSplashActivity.class);
        shadowOf(splash).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // A fresh splash handed null arrays with only READ granted must cope with the nulls, and
        // it is expected to treat one missing permission as a refusal.
        splash.onRequestPermissionsResult(102, null, null);
        pressBack(dialogShowing("因您拒絕"));
        assertGameStarted(splash);
    }

    @Test
    public void dontAskAgainOffersSettingsAndChecksAgainOnReturn() {
        // commit writes synchronously, so isfirst is already false before the splash is built,
        // which sends it down the path where it offers the settings page.
        app.getSharedPreferences("is", 0).edit().putBoolean("isfirst", false).commit();
        ActivityController<UniSplashActivity> controller = Robolectric.buildActivity(UniSplashActivity.class).setup();
        UniSplashActivity splash = controller.get();
        press(dialogShowing("請您至設定頁面"), DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(splash).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.fennolor", settings.getDataString());

        // Pausing and resuming acts out the return from the settings page; the permissions are
        // still missing, so the refusal notice follows.
        controller.pause().resume();
        press(dialogShowing("因您拒絕"), DialogInterface.BUTTON_POSITIVE);
        assertGameStarted(splash);
    }

    @Test
    public void settingsGrantedOnReturnStartsTheGameAndCancelOrBackStartsItWithout() {
        app.getSharedPreferences("is", 0).edit().putBoolean("isfirst", false).commit();
        ActivityController<UniSplashActivity> controller = Robolectric.buildActivity(UniSplashActivity.class).setup();
        press(dialogShowing("請您至設定頁面"), DialogInterface.BUTTON_POSITIVE);
        // Granting while the user is on the settings page lets the check on resume pass, and the
        // game starts with no further dialog.
        shadowOf(app).grantPermissions(PERMISSIONS);
        controller.pause().resume();
        assertGameStarted(controller.get());

        // Denying again makes each fresh splash show the settings dialog, where cancel and back
        // both start the game without opening settings.
        shadowOf(app).denyPermissions(PERMISSIONS);
        UniSplashActivity splash = Robolectric.setupActivity(UniSplashActivity.class);
        press(dialogShowing("請您至設定頁面"), DialogInterface.BUTTON_NEGATIVE);
        assertGameStarted(splash);

        splash = Robolectric.setupActivity(UniSplashActivity.class);
        pressBack(dialogShowing("請您至設定頁面"));
        assertGameStarted(splash);
    }
}

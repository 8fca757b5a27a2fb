/*
 * Tests ZLPermission's dialogs and requests on a plain Robolectric activity. A permission that is
 * already granted checks true with no dialog, while a missing one brings up an explaining dialog
 * whose OK requests it under code 410. After a refusal, the next step depends on whether Android
 * says a rationale should be shown: if it does, a dialog asks again; if not, a dialog offers the
 * app's settings page. getPermissionName maps known permissions to display names.
 */
package com.fennolor.ZLUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ZLPermissionTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private Activity activity;
    private ZLPermission permission;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        permission = new ZLPermission(activity);
    }

    /**
     * Checks the newest dialog's title, presses its positive button, then idles the main looper so
     * the click's posted work runs before the caller asserts.
     */
    private static void pressOk(String title) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each request in these tests is for CAMERA alone under code 410, so only the first requested
     * permission is compared.
     */
    private void assertRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(410, request.requestCode);
        assertEquals(CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void checkSelfPermissionAsksWithItsDialog() {
        shadowOf(activity).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertTrue(permission.checkSelfPermission(Manifest.permission.RECORD_AUDIO, true));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        assertFalse(permission.checkSelfPermission(CAMERA, true));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("相機"));
        pressOk("許可權要求");
        assertRequested();
    }

    @Test
    public void refusalWithRationaleAsksAgain() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        permission.requestPermissons(CAMERA);
        permission.onRequestPermissionsResult(true);
        assertRequested();
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());

        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // A false result while a rationale is due must not request at once: the last request stays
        // the same object until the dialog's OK is pressed, and only then does a new one appear.
        permission.onRequestPermissionsResult(false);
        assertSame(first, shadowOf(activity).getLastRequestedPermission());
        pressOk("再次要求許可權");
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
        assertRequested();
    }

    @Test
    public void refusalWithoutRationaleOffersTheSettingsPage() {
        permission.requestPermissons(CAMERA);
        permission.onRequestPermissionsResult(false);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("相機"));
        pressOk("前往設定");
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        // The settings intent opens this app's own details page, addressed by a package: URI built
        // from the app's package name.
        assertEquals("package:com.fennolor", settings.getDataString());
    }

    @Test
    public void permissionNames() {
        assertEquals("寫入檔案庫", permission.getPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        // A permission with no known name comes back as its raw string.
        assertEquals("android.permission.SEND_SMS", permission.getPermissionName("android.permission.SEND_SMS"));
    }
}

/*
 * A splash screen that holds back the game until the user has answered for storage read and write
 * access. On devices and target SDKs above API 22 it checks the grants. If any is missing, it
 * shows either an explanation dialog, which leads to the system permission prompt with code 102,
 * or a dialog that sends the user to the app's settings page. The prompt result and the return
 * from settings both end in onRequestPermissionsResult, which re-checks the grants. The dialogs
 * lead to enterGame whether or not access is granted, and enterGame starts the game and closes
 * this screen.
 */
package com.fennolor.unisdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

public class UniSplashActivity extends Activity {

    /**
     * Action of the implicit intent built in enterGame; some activity must declare an intent
     * filter for it, otherwise startActivity throws ActivityNotFoundException.
     */
    private final String INTENT_MAIN = "lyb.intent.action.MAIN";


    /**
     * Checked and requested as one group: isPermissionAllGranted needs every entry granted, while
     * shouldOnePermissionShowRational needs only one entry to ask for a rationale.
     */
    private final String[] permissions = new String[]{
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Dialog texts: the explanation shown before the system prompt, the notice shown after a
     * refusal, and the prompt to open the settings page.
     */
    private final String permissionNotice = "許可權要求：\n\n為了更好的遊戲體驗，請您開啟以下許可權：\n存取資料：遊戲需要將遊戲資料存放在您的檔案庫中，方便讓您順利進行遊戲。";
    private final String permissionRefuseNotice = "因您拒絕存取您的檔案庫，因此有些功能(如存取遊戲進度)將無法運作，敬請見諒。";
    private final String gotoSystemSettingNotice = "請您至設定頁面管理應用程式權限，開啟存取資料權限以便更好的體驗遊戲。";

    private final String permissionTitle = "提醒";
    private final String permissionBtnNext = "確認";
    private final String gotoSystemSettingBtnNext = "設置";
    private final String gotoSystemSettingBtnCancel = "取消";

    private final String TAG = "google permission";


    /**
     * Set by enterSystemSetting just before leaving for the settings page and cleared in onResume,
     * because coming back from settings produces no permission callback of its own.
     */
    private boolean isEnteredSystemSetting = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runtime permissions apply only on API 23 and up, and only to apps targeting 23 or
        // higher; otherwise the grants come at install time. For example, a device on API 29 with
        // an app targeting 22 goes straight to enterGame.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (getTargetSdkVersion() > Build.VERSION_CODES.LOLLIPOP_MR1) {
                Log.d(TAG, "enter googlePlayPermissionRoutine");
                googlePlayPermissionRoutine();
            } else {
                enterGame();
            }
        } else {
            enterGame();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        // The flag keeps ordinary resumes, such as after the system permission prompt closes, from
        // running the result handling a second time.
        if (isEnteredSystemSetting) {
            isEnteredSystemSetting = false;
            // Returning from the system settings page: re-check the permissions
            onRequestPermissionsResult(102, null, null);
        }
    }

    private void googlePlayPermissionRoutine() {
        if (!isPermissionAllGranted()) {
            Log.d(TAG, "permission check failed.");
            checkShowPermissionNotice(permissionNotice, permissionTitle, 1000, permissionBtnNext);
        } else {
            enterGame();
        }
    }


    /**
     * Returns 0 if the package lookup throws; 0 is not above 22, so onCreate then enters the game
     * directly.
     */
    private int getTargetSdkVersion() {
        int targetVersion = 0;
        try {
            final PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            targetVersion = info.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return targetVersion;
    }

    /**
     * Fails as soon as one entry is not granted.
     */
    private boolean isPermissionAllGranted() {
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Following the platform's rationale rules, this is false before the first request and after
     * "don't ask again", and true once a request has been denied but can still be asked.
     */
    private boolean shouldOnePermissionShowRational() {
        for (int i = 0; i < permissions.length; i++) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Request code 102 must match the check in onRequestPermissionsResult, or the result is
     * ignored.
     */
    private void requestAllPermission() {
        runOnUiThread(new Runnable() {
            public void run() {
                ActivityCompat.requestPermissions(UniSplashActivity.this,
                        permissions,
                        102);
            }
        });
    }

    private void checkShowPermissionNotice(String message, String title, int request, String btn) {
        //如果為第一次安裝，則shared.getBoolean會返回true
        SharedPreferences shared = getSharedPreferences("is", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        //通過內部存放一個boolean值判斷用戶是不是第一次安裝了
        //第一次安裝 進行權限請求 已安裝且拒絕過一次權限後詢問是否還需再詢問
        if (shared.getBoolean("isfirst", true) || shouldOnePermissionShowRational()) {
            Log.d(TAG, "show permission rational");
            editor.putBoolean("isfirst", false);
            editor.commit();
            showPermissionNotice(message, title, request, btn);
        } else {
            Log.d(TAG, "user has choose dont ask again.");
            showGotoSettingsNotice(gotoSystemSettingNotice, permissionTitle, 1002, gotoSystemSettingBtnNext, gotoSystemSettingBtnCancel);
        }
    }

    private void showPermissionNotice(final String message, final String title, final int request, final String btn) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UniSplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message)
                        .setTitle(title);
                // Touching outside the dialog can't dismiss it. The back key is handled in the
                // listener below so that it still moves the flow on to the permission request.
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean isConsume = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            requestAllPermission();
                            dialog.dismiss();
                            isConsume = true;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            isConsume = true;
                        }
                        return isConsume;
                    }
                });
                builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        requestAllPermission();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * The button and the back key both call enterGame, so the game starts without the refused
     * access.
     */
    private void showPermissionRefuseNotice(final String message, final String title, final int request, final String btn) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UniSplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message)
                        .setTitle(title);
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean isConsume = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            enterGame();
                            dialog.dismiss();
                            isConsume = true;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            isConsume = true;
                        }
                        return isConsume;
                    }
                });
                builder.setPositiveButton(btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enterGame();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * Positive button opens the app's settings page. Negative button and back key enter the game
     * instead.
     */
    public void showGotoSettingsNotice(final String message, final String title, final int request, final String btn_next, final String btn_cancel) {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(UniSplashActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
                builder.setMessage(message)
                        .setTitle(title);
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        boolean isConsume = false;
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            enterGame();
                            dialog.dismiss();
                            isConsume = true;
                        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            isConsume = true;
                        }
                        return isConsume;
                    }
                });
                builder.setPositiveButton(btn_next, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enterSystemSetting();
                    }
                });
                builder.setNegativeButton(btn_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        enterGame();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
    }

    /**
     * finish removes the splash screen, so pressing back in the game does not return here.
     */
    private void enterGame() {
        Intent intent = new Intent(INTENT_MAIN);
        startActivity(intent);
        this.finish();
    }

    /**
     * The flag is set before the settings activity starts, so the onResume that follows the return
     * sees it.
     */
    private void enterSystemSetting() {
        isEnteredSystemSetting = true;
        runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Starts the settings activity in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package: URI makes the settings page open on this app's own details.
                intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult");
        // Re-reads the live grants instead of grantResults, which lets onResume call this with
        // null arrays. Still missing leads to the refusal notice, and all granted leads to the
        // game.
        if (requestCode == 102) {
            if (!isPermissionAllGranted()) {
                showPermissionRefuseNotice(permissionRefuseNotice, permissionTitle, 1001, permissionBtnNext);
            } else {
                enterGame();
            }
        }
    }

}

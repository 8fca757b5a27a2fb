/*
 * Asks the user for one dangerous runtime permission at a time, with dialogs built from string
 * resources looked up by name. checkSelfPermission(p, true) reports a missing permission and calls
 * requestPermissons, which records p in currRequestPermissionStr and shows an explanation whose
 * button starts the system request. When the activity receives the system result it must call
 * onRequestPermissionsResult, which takes and clears the recorded permission and checks it again.
 * If it is still denied, the user is sent toward the app settings page or asked again, depending
 * on the rationale flag and on _first. Each new instance replaces the static mInstance.
 */
package com.fennolor.ZLUtility;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;

import java.util.ArrayList;
import java.util.LinkedHashMap;

class ZLPermission {
    /**
     * Request code given to ActivityCompat.requestPermissions; the activity's result callback
     * receives it back.
     */
    private static final int MY_PERMISSIONS_REQUEST = 410;
    private Activity activity = null;
    /**
     * Maps permission constants to readable labels for the dialog text; permissions not listed
     * here are shown by their raw constant.
     */
    private final LinkedHashMap<String, String> PERMISSION_NAME = new LinkedHashMap<String, String>();
    /**
     * Permission whose request is pending; null means nothing is waiting for a result.
     */
    private String currRequestPermissionStr = null;

    /**
     * Most recently constructed instance, overwritten by every constructor call.
     */
    public static ZLPermission mInstance = null;

    /**
     * 构造
     **/
    public ZLPermission(Activity act) {
        activity = act;

        // A missing resource name makes getIdentifier return 0, and getString then throws, so
        // construction fails.
        PERMISSION_NAME.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, getResString(act, "write_external_storage"));
        PERMISSION_NAME.put(Manifest.permission.READ_EXTERNAL_STORAGE, getResString(act, "read_external_storage"));
        PERMISSION_NAME.put(Manifest.permission.RECORD_AUDIO, getResString(act, "record_audio"));
        PERMISSION_NAME.put(Manifest.permission.CAMERA, getResString(act, "camera"));
        mInstance = this;
    }

    public static String getResString(Activity act, String _resName)
    {
        Context appContext = act.getApplicationContext();
        int _resId = appContext.getResources().getIdentifier(_resName, "string", appContext.getPackageName());
        return appContext.getResources().getString( _resId);
    }

    public void onRequestPermissionsResult(final boolean _first) {
        // With nothing recorded, for example on a second call for the same result, the method does
        // nothing.
        if (currRequestPermissionStr == null || currRequestPermissionStr == "") {
            return;
        }
        final String _permissionStr = currRequestPermissionStr;
        // Cleared before the recheck, and the recheck passes false, so checking again opens no new
        // dialog of its own.
        currRequestPermissionStr = null;
        boolean permissionGranted = checkSelfPermission(_permissionStr, false);
        if (!permissionGranted) {
            ArrayList<String> shouldNotPermissions = new ArrayList<>();

//          获取权限失败
            boolean result = ActivityCompat.shouldShowRequestPermissionRationale(activity, _permissionStr);
            if (!result) {
                // 用户拒绝授权，并且不再提示
                shouldNotPermissions.add(_permissionStr);
            }
            // The list holds at most this one permission, so this branch is taken exactly when the
            // rationale flag was false.
            if (shouldNotPermissions.size() > 0) { // 提示对话框再次跳转系统页面设置权限
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // Offers to leave the app for its settings page, since the system will not show
                // its own prompt again.
                builder.setTitle(getResString(activity, "permission_title2"))
                        .setMessage(String.format(getResString(activity, "permission_tip2") , getPermissionName(_permissionStr)))
                        .setPositiveButton(getResString(activity, "permission_ok2"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAppDetailSetting(activity.getApplicationContext());
                            }
                        })
                        .setNegativeButton(getResString(activity, "permission_cancel2"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            } else {
                // _first true asks the system again straight away; false first shows an
                // explanation whose OK button asks again and whose cancel does nothing.
                if (_first) {
                    ArrayList<String> _requestPermissions = new ArrayList<>();
                    _requestPermissions.add(_permissionStr);
                    realRequestPermissons(_requestPermissions);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(getResString(activity, "permission_title3"))
                            .setMessage(String.format(getResString(activity, "permission_tip3") , getPermissionName(_permissionStr)))
                            .setPositiveButton(getResString(activity, "permission_ok3"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ArrayList<String> _requestPermissions = new ArrayList<>();
                                    _requestPermissions.add(_permissionStr);
                                    realRequestPermissons(_requestPermissions);
                                }
                            })
                            .setNegativeButton(getResString(activity, "permission_cancel3"), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .show();
                }
            }
        }
    }


    /**
     * @return 某些危险权限是否已经具备
     */
    public boolean checkSelfPermission(String _permission, boolean _request) {
        Context appContext = activity.getApplicationContext();

        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            int targetSdkVersion = info.applicationInfo.targetSdkVersion;

            // Below Android M permissions are granted at install time, so the method falls through
            // and returns true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (targetSdkVersion >= Build.VERSION_CODES.M) {
                    // Apps targeting M or later use the normal runtime check; older targets use
                    // PermissionChecker, which also reflects the app-op state the user can switch
                    // off.
                    if (ContextCompat.checkSelfPermission(appContext, _permission) != PackageManager.PERMISSION_GRANTED) {
                        if (_request) {
                            requestPermissons(_permission);
                        }
                        return false;
                    }
                } else {
                    if (PermissionChecker.checkSelfPermission(appContext, _permission) != PackageManager.PERMISSION_GRANTED) {
                        if (_request) {
                            requestPermissons(_permission);
                        }
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 打开应用详情设置页面
     */
    public static void openAppDetailSetting(Context context) {
        Intent localIntent = new Intent();
        // Required because the context may be the application context rather than an activity.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Gingerbread and later open the standard app details screen for this package; Froyo and
        // earlier open the settings app's details class with the package name as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(localIntent);
    }

    /**
     * 请求权限
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissons(final String permissionStr) {
        // Recorded before the dialog so that the result handler knows which permission to check
        // again; the dialog has no negative button, so closing it another way leaves this value
        // set.
        currRequestPermissionStr = permissionStr;
            final ArrayList<String> _requestPermissions = new ArrayList<String>();
            _requestPermissions.add(permissionStr);
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(getResString(activity, "permission_title1"))
                    .setMessage(String.format(getResString(activity, "permission_tip1") , getPermissionName(permissionStr)))
                    .setPositiveButton(getResString(activity, "permission_ok1"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            realRequestPermissons(_requestPermissions);
                        }
                    })
                    .show();
    }
    private void realRequestPermissons(ArrayList<String> needPermissions) {
        // Only the first entry is recorded; every caller here passes a one-element list, which
        // also fills the one-slot array passed to toArray.
        currRequestPermissionStr = needPermissions.get(0);
        ActivityCompat.requestPermissions(activity, needPermissions.toArray(new String[1]), MY_PERMISSIONS_REQUEST);
    }


    public String getPermissionName(String permission) {
        String nameString = PERMISSION_NAME.get(permission);
        // Unmapped permissions fall back to the permission string itself, so the formatted message
        // always has a value.
        return nameString != null ? nameString : permission;
    }
}

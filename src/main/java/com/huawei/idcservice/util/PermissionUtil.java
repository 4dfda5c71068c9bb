/*
 * Drives runtime permission requests for one activity. It reads the permissions declared in the
 * app manifest, drops some of them by rule, asks the system only when any are still missing, and
 * sorts the results into granted, denied and permanently denied. Results reach the caller through
 * PermissionRequestCallback. Permanently denied permissions are also listed in a non-cancelable
 * dialog that can open the app's system settings page. The activity must forward its permission
 * results to onRequestPermissionsResult, and dialogShowing keeps requestAllPermissions quiet while
 * that dialog is open.
 */
package com.huawei.idcservice.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.huawei.idcservice.R;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtil {
    /**
     * 标识权限申请回调接口
     * 
     */
    public interface PermissionRequestCallback {
        /**
         * 申请权限成功回调
         */
        void permissionGranted();
        
        /**
         * 申请权限被拒绝回调
         * 
         * @param perms 被拒绝的权限
         */
        void permissionDenied(String... perms);
        
        /**
         * 取消手动设置权限弹窗回调
         * 
         * @param perms 被拒绝的权限
         */
        void permissionCancel(String... perms);
    }
    
    /**
     * Receives every outcome of a request. It is set once in the constructor and shared by both
     * dialog buttons.
     */
    private PermissionUtil.PermissionRequestCallback callback;
    
    /**
     * True from the moment the settings dialog is shown until one of its two buttons is pressed.
     * The dialog is built non-cancelable, so those buttons are the only place it goes back to
     * false.
     */
    private boolean dialogShowing;
    
    /**
     * Held weakly so this helper does not keep the activity alive. Each use calls get() again, and
     * most entry points return early when it is null.
     */
    private WeakReference<Activity> activityRef;
    
    SystemInfoService systemInfoService;
    
    public PermissionUtil(@NonNull PermissionUtil.PermissionRequestCallback callback, @NonNull WeakReference<Activity> activityRef) {
        this.callback = callback;
        this.activityRef = activityRef;
        // The service is taken from whatever activity is alive at construction.
        // getRequestedPermissions later asks it for the manufacturer.
        this.systemInfoService = SystemInfoService.getInstance(this.activityRef.get());
    }
    
    /**
     * Returns null, so no dialog appears, when there is nothing to list or the activity is gone.
     * Otherwise it returns an unshown dialog with one description line per permission, and the
     * caller shows it.
     */
    private AlertDialog buildPermissionDialog(String... perms) {
        if (perms == null || perms.length == 0 || activityRef.get() == null) {
            return null;
        }
        
        // Held in a final local so the cancel listener can hand the same array back through
        // permissionCancel.
        final String[] permissions = perms;
        StringBuilder sb = new StringBuilder();
        for (String per : permissions) {
            // Each line is a name plus its description from getPermissionDescription, for example
            // a CAMERA line followed by its localized text.
            sb.append(getPermissionDescription(per)).append("\n");
        }
        
        return new AlertDialog.Builder(activityRef.get(), R.style.AlertDialogCustom).setTitle(R.string.permission_request)
            .setMessage(activityRef.get().getString(R.string.please_manually_set_the_following_permissions) + sb.toString())
            .setCancelable(false)
            .setPositiveButton(R.string.set_up, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's system details page so the user can grant the permissions
                    // by hand. No callback fires on this path.
                    Intent intent = createAppSettingsIntent(activityRef.get());
                    activityRef.get().startActivity(intent);
                    dialogShowing = false;
                }
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reports only the permanently denied permissions that the dialog listed, not
                    // every permission that was denied.
                    callback.permissionCancel(permissions);
                    dialogShowing = false;
                }
            })
            .create();
    }
    
    /**
     * 请求全部权限
     */
    public void requestAllPermissions() {
        // Skipped while the settings dialog is open, so a repeated call does not put a system
        // prompt over it.
        if (!dialogShowing) {
            requestPermissions(getRequestedPermissions());
        }
    }
    
    /**
     * 获取manifest文件中申请的全部权限(去除安装未知应用权限)
     * 
     * @return manifest文件中申请的全部权限
     */
    public String[] getRequestedPermissions() {
        // Stays null when the activity is gone or the package lookup fails, and that leads to an
        // empty array below.
        String[] perms = null;
        if (activityRef.get() != null) {
            PackageManager pm = activityRef.get().getPackageManager();
            try {
                PackageInfo pi = pm.getPackageInfo(activityRef.get().getPackageName(), PackageManager.GET_PERMISSIONS);
                perms = pi.requestedPermissions;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("", e.getMessage());
            }
        }
        
        if (perms == null) {
            return new String[0];
        }
        
        // Keeps manifest order. Any permission whose upper-cased name contains
        // REQUEST_INSTALL_PACKAGES is left out.
        List<String> notInstallUnknownPermissions = new ArrayList<>(16);
        for (String perm : perms) {
            if (perm.toUpperCase().contains("REQUEST_INSTALL_PACKAGES")) {
                continue;
            }
            notInstallUnknownPermissions.add(perm);
        }
        
        // Lower-casing uses Locale.US so the comparison below does not depend on the device
        // language.
        String agent = systemInfoService.getManufacturer().trim().toLowerCase(Locale.US);
        
        // The two vendor Wi-Fi and Bluetooth permissions are kept only when the manufacturer is
        // one of the four names listed. For any other manufacturer they are removed, and
        // remove(Object) drops only the first occurrence of each.
        if (!"infinix".equals(agent) && !"tecno".equals(agent) && !"itel".equals(agent)
            && !"oraimo".equals(agent)) {
            notInstallUnknownPermissions.remove("com.mediatek.permission.CTA_ENABLE_WIFI");
            notInstallUnknownPermissions.remove("com.mediatek.permission.CTA_ENABLE_BT");
        }
        
        return (String[])notInstallUnknownPermissions.toArray(new String[notInstallUnknownPermissions.size()]);
    }
    
    /**
     * 判断是否已授予所有权限
     * 
     * @param requestPermissions 所有需要的权限
     * @return true-所有权限都授予了,false-有一个及以上的权限还未授予或拒绝授予权限
     */
    private boolean checkSelfPermissions(@NonNull String... requestPermissions) {
        // With no activity there is nothing to check against, so this reports true.
        if (activityRef.get() == null) {
            return true;
        }
        
        // Stops at the first permission that is not granted. An empty array passes straight
        // through and returns true.
        for (String perm : requestPermissions) {
            if (ContextCompat.checkSelfPermission(activityRef.get(), perm) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 判断是否已授予所有权限
     * 
     * @return true-所有权限都授予了,false-有一个及以上的权限还未授予或拒绝授予权限
     */
    public boolean hasAllPermissions() {
        // An empty list, as when the package lookup fails, counts as all granted.
        return checkGranted(getRequestedPermissions());
    }

    /**
     * 请求权限
     * 
     * @param requestPermissions 所需要申请的权限
     */
    public void requestPermissions(@NonNull String... requestPermissions) {
        // Does nothing without an activity. If any permission is missing, the whole array is
        // requested under request code 16, and the answer arrives later in
        // onRequestPermissionsResult. An empty array counts as granted at once.
        if (activityRef.get() == null) {
            return;
        }
        
        // 已经获取了直接回调授予权限
        if (checkGranted(requestPermissions)) {
            callback.permissionGranted();
            return;
        }
        
        // 申请权限
        ActivityCompat.requestPermissions(activityRef.get(), requestPermissions, 16);
    }
    
    /**
     * 申请权限授予结果回调
     * 
     * @param requestCode 请求码
     * @param permissions 申请权限
     * @param grantResults 授予结果
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
        @NonNull int[] grantResults) {
        // The request code is not examined, so every forwarded result is handled the same way.
        if (activityRef.get() == null) {
            return;
        }
        
        List<String> deniedPermissions = new ArrayList<>(16);
        List<String> permanentlyDeniedPermissions = new ArrayList<>(16);
        
        // permissions and grantResults are parallel arrays. A denied permission for which the
        // system no longer wants a rationale counts as permanently denied, meaning the user chose
        // not to be asked again, and it goes into both lists.
        for (int index = 0; index < grantResults.length; ++index) {
            String permission = permissions[index];
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activityRef.get(), permission)) {
                    permanentlyDeniedPermissions.add(permission);
                }
                deniedPermissions.add(permission);
            }
        }
        
        // Example: CAMERA denied once and RECORD_AUDIO denied permanently gives
        // permissionDenied(CAMERA, RECORD_AUDIO) and a dialog that lists only RECORD_AUDIO. If
        // nothing is permanently denied, the builder returns null and only the callback fires.
        boolean granted = deniedPermissions.isEmpty();
        if (granted) {
            // 权限全部授予回调
            callback.permissionGranted();
        } else {
            // 权限授予失败回调
            callback.permissionDenied(
                (String[])deniedPermissions.toArray(new String[deniedPermissions.size()]));
            // 弹出权限申请在对话框
            AlertDialog dialog = buildPermissionDialog((String[])permanentlyDeniedPermissions
                .toArray(new String[permanentlyDeniedPermissions.size()]));
            
            // dialogShowing is set only when a dialog really appears, so a null dialog never
            // blocks requestAllPermissions.
            if (dialog != null) {
                dialog.show();
                dialogShowing = true;
            }
        }
    }
    
    /**
     * 判断权限是否已全部授予
     * 
     * @param all 需要判断的权限
     * @return true-权限已全部授予或系统版本低于6.0,false-有权限未授予
     */
    private boolean checkGranted(@NonNull String... all) {
        // Runtime permission checks exist from Android 6.0 (API 23). Below that version everything
        // counts as granted.
        boolean isGrantReady = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (isGrantReady && !checkSelfPermissions(all)) {
            return false;
        }
        
        return true;
    }
    
    private String getPermissionDescription(String permission) {
        // Falls back to the name with the android.permission. prefix removed, for example "CAMERA:
        // ". That happens when the activity is gone, when the asset can't be read or parsed, or
        // when it has no entry for this permission. The asset is read and parsed again on every
        // call.
        String desc = permission.replace("android.permission.", "") + ": ";
        //从json总获取权限描述
        if (activityRef.get() != null) {
            String json = readAssetFile("permissions_descriptions.json", activityRef.get());
            try {
                JSONObject jo = new JSONObject(json);
                JSONObject j = jo.optJSONObject(permission);
                if (j != null) {
                    // Entries are keyed by the full permission name and hold zh and en strings.
                    // Language index 1 picks zh and any other index picks en, and a missing key
                    // appends an empty string.
                    desc = (LanguageUtils.getLanguageIndex() == 1) ? desc + j.optString("zh") : desc + j.optString("en");
                }
            } catch (JSONException e) {
                Log.d("", e.getMessage());
            }
        }
        return desc;
    }
    
    /**
     * The package: URI built from the context's own package name points the details screen at this
     * app.
     */
    private Intent createAppSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        return intent;
    }
    
    /**
     * 读每个权限描述信息
     * @param name 资源文件名
     * @param context 上下文
     * @return 描述信息
     */
    private String readAssetFile(String name, Context context) {
        // Lines are joined without separators, which leaves JSON content intact. After an
        // IOException, whatever was read up to that point is returned.
        StringBuilder builder = new StringBuilder();
        BufferedReader bufferReader = null;
        try {
            AssetManager assetMgr = context.getAssets();
            bufferReader = new BufferedReader(new InputStreamReader(assetMgr.open(name), "UTF-8"));
            String line;
            
            while ((line = bufferReader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            Log.d("", e.getMessage());
        } finally {
            // Closing in finally releases the asset stream whether or not reading failed.
            if (bufferReader != null) {
                try {
                    bufferReader.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
        return builder.toString();
    }
}

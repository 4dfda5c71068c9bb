/*
 * Acts as the app's entry screen. onCreate either finishes at once when another live, non-launcher
 * activity is registered as current, or shows a layout and sets up permission handling. onResume
 * then asks for missing permissions or calls initAndRoute, which is also reached from the
 * main-thread handler after a grant. initAndRoute prepares storage, preferences, cipher keys and
 * domain settings, moves old files, then finishes and opens the privacy statement, server
 * selection, splash or index screen. State shared with other screens lives in
 * SharedPreferencesUtil and GlobalStore.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.NonNull;

import com.huawei.idcservice.R;
import com.huawei.idcservice.global.AppConfig;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.AppConfigUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.DeviceRootCheckUtil;
import com.huawei.idcservice.util.FileUtils;
import com.huawei.idcservice.util.PermissionUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;
import com.huawei.networkenergy.appplatform.common.utils.Platform;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * Started activity in application
 */
public class LauncherActivity extends Activity implements PermissionUtil.PermissionRequestCallback
{

    /**
     * Guards initAndRoute so that onResume and the grant handler, which can both reach it, run the
     * setup only once per instance.
     */
    private boolean initialized = false;
    private PermissionUtil permissionUtil;

    /**
     * Removed by deleteProjectsConfig whenever the stored version code is below the built-in one.
     */
    private static final String projectsConfigPath = GlobalConstant.appRootDir + File.separator + "projects_config";

    /**
     * Clears the stored server address and name, then deletes the licence directory, when the
     * address contains "idc-ia". The address is lowercased first, so a value containing "IDC-IA"
     * also matches.
     */
    private void clearLegacyServer()
    {
        String tmp = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "").toLowerCase();
        if (tmp.contains("idc-ia"))
        {
            SharedPreferencesUtil.getInstance();
            boolean result = SharedPreferencesUtil.editor.putString("sdtrpServeraddress", "").commit();
            SharedPreferencesUtil.getInstance();
            boolean sdtrpServerName = SharedPreferencesUtil.editor.putString("sdtrpServerName", "").commit();
            Log.e("", "sdtrpServeraddress " + result + " " + sdtrpServerName);
            try
            {
                // A FileNotFoundException from the checked lookup only skips the deletion, because
                // the two preferences were already committed.
                File f = CheckFileUtils.getCheckedFile(GlobalConstant.sdtrpLicenceDir);
                deleteDirectory(f);
            }
            catch (FileNotFoundException e)
            {
                Log.e("", "idc-ia not find");
            }
        }
    }

    /**
     * After a certificate change (the iCloudCertChanged flag), the ciphertext file in the
     * certificate directory is tried first, falling back to the bundled resource; otherwise the
     * bundled resource is used directly.
     */
    private void loadCipherProperties()
    {
        InputStream is;
        if (SharedPreferencesUtil.getInstance().getBoolean("iCloudCertChanged", false))
        {
            String cerPath = GlobalConstant.cerDir + File.separator + "cyphertext.properties";
            //读复证书时候的密文
            try
            {
                File cer = CheckFileUtils.getCheckedFile(cerPath);
                is = new FileInputStream(cer);
            }
            catch (FileNotFoundException e)
            {
                Log.d("", e.getMessage());
                is = CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/cyphertext.properties");
            }
        }
        else
        {
            //读默认安装版本的密文
            is = CryptUtils.class.getResourceAsStream("/com/huawei/idcservice/util/cyphertext.properties");
        }
        // Without the ciphertext resource no key is loaded; the start goes on and the jobs that
        // need the keys meet their absence.
        if (is == null)
        {
            Log.e("", "cyphertext.properties not found");
            return;
        }
        CryptUtils.loadCypherText(is);
    }

    /**
     * The order matters: permissions, one-time guard, log setup, legacy server cleanup, root
     * check, folders and device ID, upgrade reset, cipher and domain loading, file migration, then
     * routing.
     */
    private void initAndRoute()
    {
        //判断是否有权限
        if (!permissionUtil.hasAllPermissions())
        {
            // Catches a call from the grant handler while some permission is still missing, ending
            // the launcher before any setup.
            ToastUtil.show(getString(R.string.permissions_denied));
            finish();
            return;
        }
        //如果已经初始化过，直接退出
        if (initialized)
        {
            return;
        }
        // Set before any step runs, so a failure partway through still blocks a rerun on this
        // instance.
        initialized = true;
        Log.init(MyApplication.getInstance().getLogPath(), 60);
        Log.i("", "Acme SmartDC 1.1.00.118 B005,Build Time:2020-04-14 15:17:49,VersionCode:118");
        Platform.printVersion();
        //清除旧的idc-ia服务器配置
        clearLegacyServer();
        //如果不是可以免safe root检查的，就检查safe root，若有root权限，则退出程序
        if (Boolean.parseBoolean(getString(R.string.CONFIG_NEED_CHECK_ROOT)) && DeviceRootCheckUtil.isDeviceRooted())
        {
            ToastUtil.show(getString(R.string.LOGIN_ROOT_MSG));
            Log.i("", getString(R.string.LOGIN_ROOT_MSG));
            finish();
            return;
        }
        GlobalStore.createFolders(this);
        GlobalStore.backupDatabase(this);
        // the phone's device ID, which every cloud request carries
        GlobalStore.initDeviceId(this);
        //清除之前隐私声明状态
        SharedPreferencesUtil b = SharedPreferencesUtil.getInstance();
        String versionCodeKey = "oldVersionCode";
        // A fresh install reads -1 and an install from code 117 reads 117; both are below 118, so
        // the privacy flag resets, 118 is stored and the projects config is deleted. On later
        // starts 118 > 118 is false and nothing resets.
        if (118 > b.getInt(versionCodeKey, -1))
        {
            b.putBoolean("isShowPrivacyStatement", false);
            b.putInt(versionCodeKey, 118);
            //升级后，删除项目配置
            deleteProjectsConfig();
        }

        //reload cipher properties
        loadCipherProperties();
        applyDomainConfig();

        // Read after clearLegacyServer, so a legacy address emptied there routes to server
        // selection below.
        String serverAddr = b.getString("sdtrpServerName", "");
        Log.d("", "Init Curr Ser:" + serverAddr);
        //文件迁移
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            String newLastSdPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "iDCService" + File.separator;
            if (FileUtils.copyFolder(newLastSdPath, MyApplication.getInstance().getStoragePath()))
            {
                Log.d("", "copyFolder success");
                deleteDirectory(new File(newLastSdPath));
            }
        }
        else
        {
            migrateDatabase("idcservice.db");
            migrateDatabase("idcservice.db-shm");
            migrateDatabase("idcservice.db-wal");
        }
        //启动activity
        Intent intent;
        // An unaccepted privacy statement, including one just reset by the upgrade block above, is
        // shown before any other screen.
        if (!b.getBoolean("isShowPrivacyStatement", false))
        {
            finish();
            intent = new Intent();
            intent.setClass(this, PrivacyStatementActivity.class);
            startActivity(intent);
        }
        else
        {
            //没有连接过服务器
            if (TextUtils.isEmpty(serverAddr))
            {
                finish();
                intent = new Intent();
                intent.putExtra("fromLaunch", true);
                intent.setClass(LauncherActivity.this, SeleteIdcServerActivity.class);
                startActivity(intent);
            }
            else
            {
                String isFirstStartKey = "isFirstStart";
                // A missing key counts as true, so the splash screen shows until the loginStatus
                // preferences hold false for it.
                boolean isFirstStart = getSharedPreferences("loginStatus", MODE_PRIVATE).getBoolean(isFirstStartKey, true);
                if(isFirstStart){
                    intent = new Intent();
                    intent.setClass(LauncherActivity.this, SplashActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent();
                    intent.setClass(LauncherActivity.this, IndexActivity.class);
                    startActivity(intent);
                }

                GlobalStore.setCurrentActivity(this);
                GlobalStore.setFromBackupRestore(false);
                finish();
            }
        }
    }

    /* 加载域名配置, 写入 GlobalStore */
    private void applyDomainConfig(){
        AppConfig.DomainBean d = new AppConfigUtil().getAppConfig().getDomain();
        GlobalStore.Domain.setCn(d.getCn());
        GlobalStore.Domain.setDe(d.getDe());
        GlobalStore.Domain.setEuropa(d.getEuropa());
        GlobalStore.Domain.setHuawei(d.getHuawei());
        GlobalStore.Domain.setTest(d.getTest());
        GlobalStore.Domain.setSupport(d.getSupport());
        GlobalStore.Domain.setXmlNameSpace(d.getXmlNameSpace());
        GlobalStore.Domain.setApaNameSpace(d.getApaNameSpace());
        GlobalStore.Domain.setFbMail(d.getFbMail());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActivitysPool.addActivity(this);
        //已有其他未结束的activity时，直接结束启动页
        int currentSize;
        // With no current activity, a finishing one, or another launcher, currentSize becomes 1
        // and startup goes on. With any other live activity it becomes 0 and this instance
        // finishes.
        if (GlobalStore.getCurrentActivity() == null || GlobalStore.getCurrentActivity().isFinishing()
            || GlobalStore.getCurrentActivity() instanceof LauncherActivity)
        {
            currentSize = 1;
        }
        else
        {
            currentSize = 0;
        }

        if (currentSize == 0)
        {
            finish();
            return;
        }

        GlobalStore.setCurrentActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // the app's name shows while the permissions are asked for
        setContentView(R.layout.idc_index);
        // This activity is passed both as context and, through a weak reference, as the receiver
        // of permission callbacks.
        permissionUtil = new PermissionUtil(this, new WeakReference<>(this));
        GlobalStore.setContext(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Pairs with addActivity in onCreate, which runs even when onCreate finishes at once.
        ActivitysPool.removeActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Forwards the result to PermissionUtil, which holds this activity as its callback.
        permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // onResume runs again after the permission dialog closes, so initAndRoute can be reached
        // from here and from the handler; the initialized flag stops the second run.
        if (permissionUtil.hasAllPermissions())
        {
            initAndRoute();
        }
        else
        {
            //弹出权限申请
            permissionUtil.requestAllPermissions();
        }
    }

    @Override
    public void permissionCancel(String... permissions)
    {
        // Cancelling the request closes the launcher without any setup.
        finish();
    }

    @Override
    public void permissionDenied(String... permissions)
    {
        // The handler acts only on code 17, so this message starts no routing.
        mainHandler.obtainMessage(18).sendToTarget();
    }

    @Override
    public void permissionGranted()
    {
        mainHandler.obtainMessage(17).sendToTarget();
    }

    /**
     * 授权回调后跳转
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 17)
            {
                initAndRoute();
            }

        }
    };

    /**
     * 递归删除文件夹和文件
     */
    private void deleteDirectory(File _path)
    {
        if (_path == null)
        {
            return;
        }
        if (_path.exists() && _path.isDirectory())
        {
            if (_path.listFiles() == null)
            {
                return;
            }
            for (File file : Objects.requireNonNull(_path.listFiles()))
            {
                if (file.isFile())
                {
                    file.delete();
                }
                else if (file.isDirectory())
                {
                    deleteDirectory(file);
                }
            }
            _path.delete();
        }
    }

    /**
     * A missing folder is only logged; the upgrade in initAndRoute goes on.
     */
    private void deleteProjectsConfig(){
        File tmp = null;
        try
        {
            tmp = CheckFileUtils.getCheckedFile(projectsConfigPath);
            deleteDirectory(tmp);
        } catch (FileNotFoundException ex) {
            Log.e("", "config not find");
        }
    }

    /**
     * Copies one file from the default database location into GlobalConstant.dbDir unless the
     * target exists and is at least as new. An old file modified at 1000 against a target at 2000
     * skips the copy; an old file at 3000 triggers it.
     */
    private void migrateDatabase(String tag)
    {
        File oldDBFile = getDatabasePath(tag);
        if(oldDBFile!=null && oldDBFile.exists()){
            String newDBFilePath= GlobalConstant.dbDir+File.separator+tag;
            File newDBFile=new File(newDBFilePath);
            boolean isNeedCopy=true;
            if(newDBFile.exists() && oldDBFile.lastModified()<=newDBFile.lastModified()){
                isNeedCopy=false;
            }
            Log.d("",tag+" db cp:"+isNeedCopy+"|"+oldDBFile.lastModified()+"|"+newDBFile.lastModified());
            if(isNeedCopy){
                boolean result=FileUtils.copyFile(oldDBFile, newDBFile);
                Log.d("",tag+" db cp:"+result);
            }

        }else{
            Log.d("",tag+":old db not exist");
        }
    }
}

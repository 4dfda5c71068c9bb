/*
 * Splash screen that checks project licenses on a background thread, starts an upload of stored
 * boot files, and after a fixed 3-second delay routes the user. checkLicenseFiles fills
 * licenseState and expiredProjectIds, and splashTask later reads them on the main thread. A
 * licenseState of 1, meaning some license is still valid, leads to the main screen; 0 resets the
 * registration flags and leads to SplashActivity. Routing goes through HandlerUtil with message
 * codes 1001 to 1003, each paired in initHandler with a public method name. If any project has
 * expired, a dialog that cannot be dismissed first offers to delete that project's license and key
 * files.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Window;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.LicenseService;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.service.UploadBootInfofileToYunService;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 闪屏界面
 */
public class IndexActivity extends Activity
{
    /**
     * 授权过期的项目列表
     */
    private List<String> expiredProjectIds = new ArrayList<String>();

    /**
     * license文件状态值
     */
    private int licenseState = 0;

    private Handler handler;

    private HandlerUtil handlerUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in the shared activity pool here and removed again in onDestroy.
        ActivitysPool.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.idc_index);
        initHandler();
        // The server name stored in preferences is loaded into GlobalStore, and an unset value
        // becomes an empty string.
        GlobalStore.setServerName(SharedPreferencesUtil.getInstance().getString("sdtrpServerName", ""));

        //中英文启动页字号不同
        TextView desc = (TextView) this.findViewById(R.id.app_desc);
        if (LanguageUtils.isChinese())
        {
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
        }
        else
        {
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        }

        // License parsing and decryption run off the main thread; splashTask reads the results
        // later.
        Executors.newSingleThreadExecutor().submit(checkLicenseTask);
        checkBootInfo();
        // splashTask runs on the main thread after a fixed 3000 ms.
        new Handler().postDelayed(splashTask, 3000);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ActivitysPool.removeActivity(this);
    }

    private void checkLicenseFiles()
    {
        File licDir;
        try
        {
            // A missing license directory and an empty one are both only logged, which leaves
            // licenseState at 0.
            licDir = CheckFileUtils.validateFile(GlobalConstant.sdtrpLicenseDir);
        }
        catch (FileNotFoundException e1)
        {
            handlerNoFile();
            return;
        }

        File[] files = licDir.listFiles();
        // 如果没有license文件
        if (files == null || files.length == 0)
        {
            handlerNoFile();
            return;
        }
        // license 文件的有效期
        Date expDate;
        // 用于更新过期状态
        SiteDao siteDao = new SiteDao(this);
        // 当前日期
        Date curDate = new Date();

        for (int i = 0; i < files.length; i++)
        {
            // 如果不是.lic结尾则跳过
            if (!files[i].getName().endsWith(".lic"))
            {
                continue;
            }

            LicenseService service = new LicenseService(this, files[i]);
            // The project id is the part after the first underscore, minus the 4-character
            // extension. For example, "LICENSE_P01.lic" splits to "P01.lic" and becomes "P01".
            String projectId = files[i].getName().split("_")[1];
            projectId = projectId.substring(0, projectId.length() - 4);

            File keyFile = null;
            try
            {
                // A license is considered only when a matching "<projectId>.key" file exists in
                // the same directory. The expiry date is read from that file's decrypted text.
                keyFile = CheckFileUtils.validateFile(GlobalConstant.sdtrpLicenseDir + File.separator + projectId + ".key");
            }
            catch (FileNotFoundException e)
            {
            }
            if (keyFile == null || !keyFile.exists())
            {
                // 如果key文件不存在， 那么跳过此次循环
                continue;
            }
            // 更新project表
            List<Site> list = siteDao.queryByField("projectId", projectId);
            // The project must match exactly one Site; zero or several matches skip the file.
            if (list == null || list.size() != 1)
            {
                continue;
            }
            Site site = list.get(0);
            // 解析lic文件
            expDate = service.getExpiryDate(FileUtils.decryptText(FileUtils.readTextFromFile(keyFile)));
            if (expDate != null)
            {
                // The expiry date is stored as a yyyy-MM-dd string under the project id.
                GlobalStore.putSetting(site.getProjectId(), new SimpleDateFormat("yyyy-MM-dd").format(expDate));
                // A license stays valid for one day past its expiry timestamp: 24*3600*1000 =
                // 86,400,000 ms is added before the comparison with now.
                if (expDate.getTime() + (long) 24 * 3600 * 1000 < curDate.getTime())
                {
                    ToastUtil.showShortToastCentered(site.getProjectName() + getString(R.string.project_expired));
                    // An expired project gets its status changed and saved, and its id is queued
                    // for the delete dialog.
                    site.setRegisterStatus("register_status_success");
                    siteDao.saveOrUpdate(site);
                    expiredProjectIds.add(site.getProjectId());
                }
                else
                {
                    // A single license that is still valid is enough to route to the main screen.
                    // Expired licenses never set this back to 0.
                    licenseState = 1;
                }
            }

        }
    }

    private void handlerNoFile()
    {
        Log.d("", "handerNoFile" + getString(R.string.no_license_file));
    }

    private Runnable checkLicenseTask = new Runnable()
    {
        @Override
        public void run()
        {
            checkLicenseFiles();

        }
    };

    private Runnable splashTask = new Runnable()
    {
        @Override
        public void run()
        {
            // 1 routes to the main screen. 0 clears the first-start, register, activation and
            // current-site flags and routes to re-registration. Any other value re-posts this
            // check after another 3 seconds.
            if (licenseState == 1)
            {
                handler.sendEmptyMessage(1001);
            }
            else if (licenseState == 0)
            {
                SharedPreferencesUtil.getInstance().putBoolean("isFirstStart", false);
                SharedPreferencesUtil.getInstance().putBoolean("isRegister", false);
                SharedPreferencesUtil.getInstance().putBoolean("isActivated", false);
                SharedPreferencesUtil.getInstance().putBoolean("isSetCurrentSite", false);
                handler.sendEmptyMessage(1002);
            } else
            {
                new Handler().postDelayed(splashTask, 3000);
            }
        }
    };

    private void initHandler()
    {
        // Each message code is paired with the name of the public method below that handles it.
        Map<Integer, String> methodMap = new HashMap<Integer, String>();
        methodMap.put(1001, "jumpToMainFragment");
        methodMap.put(1002, "jumpToRegisterActivaty");
        methodMap.put(1003, "coyDbFile");
        handlerUtil = new HandlerUtil(this, methodMap);
        handler = handlerUtil.getHandler();
    }

    public void jumpToMainFragment(Message msg)
    {
        // Some licenses remain valid, so the destination is the main screen; the dialog appears
        // only if other licenses expired.
        showExpiredDialog(getString(R.string.tips_some_expired), "MainFragmentActivity");
    }

    public void jumpToRegisterActivaty(Message msg)
    {
        // No valid license was found, so the destination is SplashActivity.
        showExpiredDialog(getString(R.string.tips_all_expired), "SplashActivity");
    }

    public void coyDbFile(Message msg)
    {
        // 跳转到首页
        Intent intent = new Intent();
        // Reached through message 1003, which jumpTo posts.
        intent.setClass(this, MainFragmentActivity.class);
        startActivity(intent);
        finish();
    }

    private void showExpiredDialog(String message, final String tartget)
    {
        // With no expired projects, the dialog is skipped and routing happens at once.
        if (!expiredProjectIds.isEmpty())
        {
            ConfirmDialog dialog = new ConfirmDialog(this,
                                                    message,
                                                    true,
                                                    getString(R.string.cancel),
                                                    getString(R.string.sure))
            {
                @Override
                public void cancelClick()
                {
                    // Cancel keeps the expired files and routes anyway.
                    ToastUtil.showShortToastCentered(getString(R.string.tips_cancel_registed));
                    jumpTo(tartget);
                    super.cancelClick();
                }

                @Override
                public void okClick()
                {

                    // For each expired project, both "LICENSE_<id>.lic" and "<id>.key" are
                    // deleted. A missing file or a failed delete shows a toast, and the loop goes
                    // on with the next file.
                    for (String projectId : expiredProjectIds)
                    {
                        String licFile = GlobalConstant.sdtrpLicenseDir + File.separator + "LICENSE_" + projectId
                                        + ".lic";

                        File file = null;
                        try
                        {
                            file = CheckFileUtils.validateFile(licFile);
                        }
                        catch (FileNotFoundException e)
                        {
                        }

                        if (file == null || !file.delete())
                        {
                            ToastUtil.showShortToast(projectId + getString(R.string.expired_file_delete_failed));
                        }

                        licFile = GlobalConstant.sdtrpLicenseDir + File.separator + projectId + ".key";
                        file = null;
                        try
                        {
                            file = CheckFileUtils.validateFile(licFile);
                        }
                        catch (FileNotFoundException e)
                        {
                        }
                        if (file == null || !file.delete())
                        {
                            ToastUtil.showShortToast(projectId + getString(R.string.expired_file_delete_failed));
                        }
                    }
                    jumpTo(tartget);
                    super.okClick();
                }

            };
            // Outside taps and the back key cannot dismiss the dialog, so the user must press one
            // of the two buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        }
        else
        {
            jumpTo(tartget);
        }
    }

    private void jumpTo(final String tartget)
    {
        // The main-screen route posts message 1003 from a worker thread, which lands in coyDbFile,
        // while SplashActivity is started directly. Any other target string does nothing.
        if ("MainFragmentActivity".equals(tartget))
        {
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    handler.sendEmptyMessage(1003);
                }

            };
            Executors.newSingleThreadExecutor().submit(runnable);
        }
        else if ("SplashActivity".equals(tartget))
        {
            Intent intent = new Intent();
            intent.setClass(this, SplashActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 暂存的日志文件上传到云端
     */
    private void checkBootInfo()
    {
        String bootDir;
        // Takes the files directory from GlobalStore's current activity. The GlobalConstant
        // directory is used instead when that directory is null or its canonical path cannot be
        // read.
        File filesDir = GlobalStore.getCurrentActivity().getFilesDir();
        if (filesDir == null)
        {
            bootDir = GlobalConstant.bootDir;
        }
        else
        {
            try
            {
                bootDir = filesDir.getCanonicalPath() + File.separator + "boot";
            }
            catch (IOException e)
            {
                bootDir = GlobalConstant.bootDir;
            }
        }
        File bootFile = null;
        try
        {
            bootFile = CheckFileUtils.validateFile(bootDir);
        }
        catch (FileNotFoundException e)
        {
        }
        // The upload service starts only when the boot directory validates, exists and holds at
        // least one entry.
        if (bootFile != null)
        {
            if (bootFile.exists())
            {
                String[] fileList = bootFile.list();
                if (fileList != null && fileList.length > 0)
                {
                    // 暂存文件，上传Log
                    startService(new Intent(this, UploadBootInfofileToYunService.class));
                }
            }
        }

    }

}

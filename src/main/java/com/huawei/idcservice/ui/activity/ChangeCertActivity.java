/*
 * Lists certificate and keystore files from an external-storage folder named after a stored device
 * type, checks a keystore password, and copies the accepted files into the app's private files
 * directory. initEvents lists the folder on a worker thread and posts message 290 or 563, which
 * initHandler maps to refreshListData or listEmptypeMsg. Tapping a row toggles its selection and
 * remembers that row's path. The verify button loads that file as a KeyStore and sets
 * passwordVerified. The head button leads through a confirm dialog to certChangeSuccess, which
 * sorts each selected file by its name and copies it on its own thread.
 */
package com.huawei.idcservice.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.CerChangeBean;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.adapter.CerChangeAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.FilePath;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 主要功能是证书替换：选择证书-->验证证书密码-->系统添加证书到目录下
 */
public class ChangeCertActivity extends BaseActivity {
    private static final String TAG = ChangeCertActivity.class.getName();
    /**
     * Built together with handler in initHandler. handlerUtil also supplies the cancel listener
     * for the loading dialog, and handler carries the message codes mapped there from worker
     * threads and from the confirm dialog.
     */
    private HandlerUtil handlerUtil;
    private Handler handler;
    private TextView titleView;
    private Button headBtn;
    private CerChangeAdapter certAdapter;
    private ListView certListView;
    /**
     * Written by the background task in initEvents and read by refreshListData after message 290.
     * A null or empty result leads to message 563 instead.
     */
    private List<String> certFilePaths;
    /**
     * Holds one bean per listed file, in the same order as certFilePaths and the list rows, so the
     * row index in onItemClick picks the matching bean. Null until refreshListData runs, which is
     * why the head button checks for null.
     */
    private List<CerChangeBean> certBeans;
    /**
     * 选择的证书路径列表
     */
    private List<String> selectedPaths = new ArrayList<>();
    private RelativeLayout noCertLayout;
    private RelativeLayout certDataLayout;
    private EditText passwordEdit;
    private View verifyPassBtn;
    /**
     * One flag for the whole screen that records no path. Only a completed verifyCertPassword sets
     * it, and certChangeSuccess resets it. checkKeyStoreName refuses every keystore file while it
     * is false.
     */
    private boolean passwordVerified;
    /**
     * Path of the most recently tapped row, set whether the tap selected or deselected it.
     * verifyCertPassword opens this file, not the checked set in selectedPaths.
     */
    private String selectedPath;
    /**
     * Collects the paths of all selected rows and asks for confirmation. "Yes" posts message 850,
     * which initHandler maps to certChangeSuccess. When the list is null or empty, the
     * tap does nothing, not even the toast.
     */
    View.OnClickListener headBtnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rebuilt on every tap, so rows deselected since the last tap drop out.
            selectedPaths.clear();
            if (null != certBeans && !certBeans.isEmpty()) {
                for (int i = 0; i < certBeans.size(); i++) {
                    if (certBeans.get(i).isSelect()) {
                        selectedPaths.add(certBeans.get(i).getPath());
                    }
                }
                // 无选择证书，则提示选择证书
                if (selectedPaths.size() < 1) {
                    ToastUtil.showShortToastCentered(getString(R.string.me_cer_change_toast));
                    return;
                }
                final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.sendEmptyMessage(850);
                    }
                };
                final DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                };
                new AlertDialog.Builder(ChangeCertActivity.this).setTitle(getResources().getString(R.string.fm800_tips))
                        .setMessage(getResources().getString(R.string.cert_change_commit))
                        .setPositiveButton(getResources().getString(R.string.yes), listener)
                        .setNegativeButton(getResources().getString(R.string.no), cancelListener)
                        .show();
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.change_cert;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.main_cert_change;
    }

    private void initHandler() {
        // Keys are message codes and values are the names of the public Message-taking methods of
        // this class. Renaming one of those methods means changing its entry here too. Code 2 goes
        // to cancelMsg.
        Map<Integer, String> method = new HashMap<Integer, String>();
        method.put(290, "refreshListData");
        method.put(563, "listEmptypeMsg");
        method.put(850, "certChangeSuccess");
        method.put(1093, "certChangeFailed");
        method.put(2, "cancelMsg");
        handlerUtil = new HandlerUtil(this, method);
        handler = handlerUtil.getHandler();
    }

    public void cancelMsg(Message msg) {
        ToastUtil.showShortToastCentered(getString(R.string.cert_operation_cancle_msg));
    }

    /**
     * 证书替换  存储在系统目录下
     * @param msg
     */
    public void certChangeSuccess(Message msg) {
        // Reads the same preference key that initEvents used to choose the folder, so the device
        // type here matches the one the files were listed from.
        String devicesType = SharedPreferencesUtil.getInstance().getString("CERT_CHANGE_DEVICE_TYPE", "");
        for (String path : selectedPaths) {
            // Keeps the text after the last separator, so '/x/y/server.cer' gives 'server.cer'. A
            // path with no separator gives -1 + 1 = 0, and the whole string is kept.
            String filename = path.substring(path.lastIndexOf(File.separator) + 1);
            Log.d("", TAG + "name|" + filename);
            Log.d("", TAG + "path|" + path);
            // The order of the tests matters. A name containing 'cer' anywhere goes to
            // checkCertName even if it also contains 'p12'. For example, 'cert.p12' is treated as
            // a certificate and then rejected there by name.
            if (filename.toLowerCase().contains("cer") || filename.toLowerCase().endsWith(".crt")) {
                checkCertName(filename, path, devicesType);
            } else if (filename.toLowerCase().contains("p12") || filename.toLowerCase().contains("bks")) {
                checkKeyStoreName(filename, path, devicesType);
            } else {
                ToastUtil.showShortToastCentered(filename + getString(R.string.cert_style_wrong));
            }
        }
        // Clearing the paths and the verified flag means the next batch needs a fresh verify. The
        // row beans keep their isSelect state, so the next head-button tap collects the same rows
        // again.
        selectedPaths.clear();
        passwordVerified = false;
        passwordEdit.setText("");
    }

    @Override
    protected void initEvents() {
        if (FileUtils.isExternalStorageMounted()) {
            // Listing runs on a new single-thread executor so the file I/O stays off the UI
            // thread. Its results reach the views only through handler messages.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                    String deviceType = SharedPreferencesUtil.getInstance().getString("CERT_CHANGE_DEVICE_TYPE", "");
                    // Files are looked up in a subfolder of the import folder (CERT_FILE_PATH)
                    // named after the stored device type.
                    certFilePaths = FileUtils.listAllFiles(GlobalConstant.CERT_FILE_PATH + File.separator + deviceType);
                    // A null list and an empty list are treated alike and both show the empty
                    // layout.
                    if (certFilePaths == null || certFilePaths.isEmpty()) {
                        handler.sendEmptyMessage(563);
                    } else {
                        handler.sendEmptyMessage(290);
                    }
                }
            };
            Executors.newSingleThreadExecutor().submit(runnable);
        } else {
            ToastUtil.showShortToastCentered(getString(R.string.nosdcard));
        }
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.cert_head_layout).findViewById(R.id.title_view);
        headBtn = (Button) findViewById(R.id.cert_head_layout).findViewById(R.id.head_btn);
        titleView.setText(getString(R.string.function_cert_change));
        noCertLayout = (RelativeLayout) findViewById(R.id.cert_none_text);
        certDataLayout = (RelativeLayout) findViewById(R.id.cer_data);
        certListView = (ListView) findViewById(R.id.cert_item_list);
        headBtn.setText(getString(R.string.me_cer_change));
        headBtn.setVisibility(View.VISIBLE);
        headBtn.setOnClickListener(headBtnClickListener);

        passwordEdit = (EditText)findViewById(R.id.input_new_cert_pass);
        GlobalStore.applyNoActionMenu(passwordEdit);
        verifyPassBtn = findViewById(R.id.verfiy_pass_btn);

        // The handler is created here. Both the background task in initEvents and the confirm
        // dialog post to it.
        initHandler();
    }

    @Override
    protected void loadScreenData() {
        // The activity itself handles the back button, row taps and the verify button through
        // onClick and onItemClick below. The head button has its own listener, set in initViews.
        findViewById(R.id.cert_head_layout).findViewById(R.id.back_bt).setOnClickListener(this);
        certListView.setOnItemClickListener(this);
        verifyPassBtn.setOnClickListener(this);
    }

    public void listEmptypeMsg(Message msg) {
        certDataLayout.setVisibility(View.GONE);
        noCertLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.verfiy_pass_btn:
                String strPW = passwordEdit.getText().toString();
                // Nothing can be verified until a row has been tapped at least once, because
                // selectedPath starts out null.
                if (null == strPW || "".equals(strPW) || null == this.selectedPath || "".equals(this.selectedPath)) {
                    ToastUtil.showShortToast(getString(R.string.verify_pass_not_null));
                } else if (strPW.length() < 6 || strPW.length() > 20) {
                    ToastUtil.showShortToast(getString(R.string.cert_pass_length_error));
                } else if (!checkPasswordComplexity(strPW)) {
                    ToastUtil.showShortToast(getString(R.string.cert_pass_format_error));
                } else {
                    verifyCertPassword(strPW);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        super.onItemClick(parent, v, index, id);
        // index is the row position. It matches certBeans because the adapter was built from that
        // same list.
        CerChangeBean certInfo = certBeans.get(index);
        this.selectedPath = certInfo.getPath();
        certInfo.setSelect(!certInfo.isSelect());
        certAdapter.notifyDataSetChanged();

    }

    public void refreshListData(Message msg) {
        certDataLayout.setVisibility(View.VISIBLE);
        noCertLayout.setVisibility(View.GONE);
        // The beans are rebuilt from scratch, so any earlier selection is lost on refresh. The
        // display name comes from the raw path, while the stored path is passed through
        // FilePath.normalizePath.
        certBeans = new ArrayList<>();
        CerChangeBean cerBean;
        for (String path : certFilePaths) {
            cerBean = new CerChangeBean();
            File f = new File(path);
            cerBean.setName(f.getName());
            cerBean.setPath(FilePath.normalizePath(path));
            certBeans.add(cerBean);
        }
        certAdapter = new CerChangeAdapter(this, certBeans);
        certListView.setAdapter(certAdapter);
    }

    /**
     * 导入keyStore
     *
     * @param filename  证书名
     * @param srcPath   证书目录
     * @param shortName 证书所属设备名
     */
    private void checkKeyStoreName(String filename, String srcPath, String shortName) {
        // Keystore files need a prior successful verify. The password handed to CryptUtils is read
        // from the edit box at this point.
        if (!passwordVerified) {
            ToastUtil.showShortToastCentered(getString(R.string.cert_change_pass_wrong));
            return;
        }
        String strPW = passwordEdit.getText().toString();
        // 证书名为icloud的idc.p12
        if ((filename.equals("idc.p12") || filename.equals("trustServerStore.bks")) && shortName.equals("iCloud")) {
            // The boolean from CryptUtils decides whether onIcloudCertImported copies the file at
            // all.
            boolean b = (CryptUtils.saveCipherProperties(strPW, this));
            onIcloudCertImported(srcPath, filename, shortName, b);
            //是否为Netcol8000的证书
        } else if ((filename.equals("netcol_clientKeyStore.p12") || filename.equals("netcol_clientTrustStore.bks"))
               && shortName.equals("NetCol8000")) {
            // As in the branch above, a false result means nothing is copied and only a toast is
            // shown.
            boolean b = CryptUtils.saveNetcolCipherProperties(strPW, this);
            onKeyStoreImported(srcPath, filename, shortName, b);
        } else {
            ToastUtil.showShortToastCentered(filename + getString(R.string.cert_name_wrong));
        }
    }


    /**
     * 检验证书密码复杂度
     */
    private boolean checkPasswordComplexity(String pw) {
        if (null == pw) {
            return false;
        } else if (pw.length() < 8 || pw.length() > 32) {
            return false;
        } else {
            // Counts four character classes (the listed symbols, lower case, upper case and
            // digits) and needs at least three. 'Abcdefg1' scores 3 and passes, while 'abcdefgh12'
            // scores 2 and fails. A character outside the symbol set, such as '%' or a space, adds
            // nothing.
            int complexity = 0;
            if (pw.matches(".*[-`=,\\./~!@#\\$\\^\\*_\\{\\}:\\?].*")) {
                complexity++;
            }
            if (pw.matches(".*[a-z].*")) {
                complexity++;
            }
            if (pw.matches(".*[A-Z].*")) {
                complexity++;
            }
            if (pw.matches(".*[0-9].*")) {
                complexity++;
            }

            return complexity >= 3;
        }
    }

    /**
     * 验证证书密码
     */
    private void verifyCertPassword(String pw) {
        // A path ending in p12 loads as PKCS12. Every other name, including .bks, uses the
        // platform's default keystore type.
        String type = this.selectedPath.endsWith("p12") ? "PKCS12" : KeyStore.getDefaultType();
        InputStream is = null;
        try {
            KeyStore keyStore = KeyStore.getInstance(type);
            is = org.apache.commons.io.FileUtils.openInputStream(org.apache.commons.io.FileUtils.getFile(this.selectedPath));
            // KeyStore.load reports a wrong password with an IOException, which gets the same
            // failure toast as the other exceptions. Only a load that completes sets
            // passwordVerified.
            keyStore.load(is, pw.toCharArray());
            this.passwordVerified = true;
            ToastUtil.showShortToast(getString(R.string.verify_pass_ok));
        } catch (IOException e) {
            ToastUtil.showShortToast(getString(R.string.verify_pass_failed));
        } catch (KeyStoreException e) {
            ToastUtil.showShortToast(getString(R.string.verify_pass_failed));
        } catch (NoSuchAlgorithmException e) {
            ToastUtil.showShortToast(getString(R.string.verify_pass_failed));
        } catch (CertificateException e) {
            ToastUtil.showShortToast(getString(R.string.verify_pass_failed));
        }finally {
            if(null != is){
                try {
                    is.close();
                } catch (IOException e) {
                    // ignored.
                }
            }
        }
    }

    /**
     * 导入证书，并替换名字
     * @param filename  证书名
     * @param srcPath   证书目录
     * @param shortName 证书所属设备名
     */
    private void checkCertName(String filename, String srcPath, String shortName) {
        // certName为icloud的server.cer
        if (shortName.equals("iCloud") && filename.equals("server.cer")) {
            // For this device type the file is placed under a 'ca' subfolder, for example <files
            // dir>/cer/<device type>/ca/server.cer.
            copyCertInBackground(srcPath, "ca" + File.separator + filename, shortName);
            // The success toast appears as soon as the copy is queued. The copy itself runs later
            // on its own thread.
            ToastUtil.showShortToastCentered(filename + getString(R.string.cert_change_success));
            // certName为ups5000的upsclient.cer
        } else if ((shortName.equals("UPS5000") && filename.equals("upsclient.cer"))
                    || filename.equals("Huawei Equipment CA.cer")
                    || filename.equals("NEPL PKI.cer")
                    || filename.equals("server.crt")
                    || filename.equals("Huawei_Equipment_CA.cer")
                    || filename.equals("Huawei_Network_Energy_Product_CA.cer")) {
            // The fixed CA file names in this condition are accepted for any device type, not only
            // the one tested first. They keep their own names at the top of the device's folder.
            copyCertInBackground(srcPath, filename, shortName);
            ToastUtil.showShortToastCentered(filename + getString(R.string.cert_change_success));
            // certName为ids的eccclient.cer
        } else if (shortName.equals("IDS") && (filename.equals("eccclient.cer") || filename.equals("Huawei Equipment CA.cer")
                    || filename.equals("NEPL sPKI.cer"))) {
            copyCertInBackground(srcPath, filename, shortName);
            ToastUtil.showShortToastCentered(filename + getString(R.string.cert_change_success));
        } else {
            ToastUtil.showShortToastCentered(filename + getString(R.string.cert_name_wrong));
        }
    }

    /**
     * 共用各种证书导入，后台开启线程操作
     *
     * @param srcPath    证书文件路径
     * @param targetName 目标证书名称
     * @param shortName  证书所属设备名
     */
    private void copyCertInBackground(final String srcPath, final String targetName, final String shortName) {
        // Each call gets its own single-thread executor, so several selected files are copied
        // concurrently.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                copyCertToAppDir(srcPath, targetName, shortName);
                // Runs after the copy returns, whether or not a file was written, because
                // copyCertToAppDir catches its own IOExceptions.
                ProgressUtil.dismissLoading();
            }
        };
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * 内网8000证书导入 存储
     * @param srcPath    证书文件路径
     * @param targetName 目标证书名称
     * @param shortName  路径下文件名称
     * @param b  密码配置是否保存成功
     */
    private void onKeyStoreImported(String srcPath, String targetName, String shortName, boolean b) {
        // The preference flag is set only when CryptUtils saved the password settings. The failure
        // branch leaves the flag as it was.
        if (b) {
            copyCertInBackground(srcPath, targetName, shortName);
            ToastUtil.showShortToastCentered(targetName + getString(R.string.cert_change_success));
            SharedPreferencesUtil.getInstance().putBoolean("NetCol8000CertChanged", true);
        } else {
            ToastUtil.showShortToastCentered(targetName + getString(R.string.cert_name_wrong));
        }
    }

    /**
     * 拷贝证书文件到系统目录
     *
     * @param srcPath    证书文件路径
     * @param targetName 目标证书名称
     * @param shortName  证书所属设备名
     */
    private void copyCertToAppDir(String srcPath, String targetName, String shortName) {
        BufferedOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStream in = null;
        try {
            in = org.apache.commons.io.FileUtils.openInputStream(org.apache.commons.io.FileUtils.getFile(srcPath));
            // The destination is <files dir>/cer/<device type>/<targetName>, and targetName may
            // carry a subfolder such as 'ssl' or 'ca'. If the safe-path check or directory
            // creation fails, nothing is written and no error is reported.
            String destPath = getFilesDir() + File.separator + "cer" + File.separator + shortName;
            if (CheckFileUtils.isSafePath(destPath)) {
                File dirFile = CheckFileUtils.validateFile(destPath);
                if (dirFile.exists() || dirFile.mkdirs()) {
                    // The directory is resolved to its canonical form before the name is appended,
                    // and normalizeSafe is then applied to the joined path.
                    String fileName = dirFile.getCanonicalPath() + File.separator + targetName;
                    fileOutputStream = org.apache.commons.io.FileUtils.openOutputStream(org.apache.commons.io.FileUtils.getFile(CheckFileUtils.normalizeSafe(fileName)));
                    outputStream = new BufferedOutputStream(fileOutputStream);
                    // Copies in 1 KB chunks. A 2500-byte file takes three reads of 1024, 1024 and
                    // 452 bytes.
                    byte[] b = new byte[1024];
                    int r = 0;
                    while ((r = in.read(b)) != -1) {
                        outputStream.write(b, 0, r);
                    }
                    outputStream.flush();
                }
            }
        } catch (IOException e) {
            // ignored.
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(outputStream);
            FileUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * 证书导入icloud相关配置
     *
     * @param srcPath    证书文件路径
     * @param targetName 目标证书名称
     * @param shortName  证书所属设备名
     */
    private void onIcloudCertImported(String srcPath, String targetName, String shortName, boolean b) {
        if (b) {
            // The file is placed under an 'ssl' subfolder, so idc.p12 lands at <files
            // dir>/cer/<device type>/ssl/idc.p12. The failure toast here omits the file name,
            // unlike the one in onKeyStoreImported.
            copyCertInBackground(srcPath, "ssl" + File.separator + targetName, shortName);
            ToastUtil.showShortToastCentered(targetName + getString(R.string.cert_change_success));
            SharedPreferencesUtil.getInstance().putBoolean("iCloudCertChanged", true);
        } else {
            ToastUtil.showShortToastCentered(getString(R.string.cert_name_wrong));
        }
    }
}

/*
 * Drives the site registration screen. It loads projects from a local SiteDao, or takes a single
 * site passed in the intent, and lets the user tick projects and fill in applicant fields. It then
 * registers a terminal for each ticked project. Each applicant field is a CustomSettingButton
 * whose subtitle holds both the entered value and, while it still shows the hint, the "not filled"
 * state; editors are opened with startActivityForResult and write back in onActivityResult.
 * Submission runs onClick validation, startRegister (face recognition first on the China server),
 * showRegisterConfirm, saveRegisterInfo and RegisterProjectTask, ending in showDialogConfirm,
 * while RefreshProjectTask rewrites the stored list and returns through handler message 1111 to
 * dialogDismiss. The server type from ServerUtil decides which certificate rows are shown and
 * which are required.
 */
package com.huawei.idcservice.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.huawei.idcservice.R;
import com.huawei.idcservice.common.face_recognize.RecognizeActivity;
import com.huawei.idcservice.dao.SiteDao;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.AppContext;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.adapter.RegisterAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.IOSDialog;
import com.huawei.idcservice.ui.dialog.IOSDialogUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewH;
import com.huawei.idcservice.ui.view.setting.CustomSettingButton;
import com.huawei.idcservice.ui.view.setting.CustomSettingData;
import com.huawei.idcservice.ui.view.setting.CustomSettingViewItemData;
import com.huawei.idcservice.util.ActivitysPool;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.CommitmentUtil;
import com.huawei.idcservice.util.FileUtils;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * <h3>站点注册列表</h3>
 */
@SuppressLint({"ResourceAsColor"})
public class RegisterSiteActivity extends BaseActivity{

    private LinearLayout headLayout;
    private ImageView backButton;
    private TextView titleView;
    private TextView rightText;
    private ListView siteListView;
    // Created in initEvents; every read and write of stored sites goes through it, including the
    // whole-table replace in RefreshProjectTask.
    private SiteDao siteDao;
    private RegisterAdapter siteAdapter;
    // The list the adapter currently shows. Item clicks index into it by position, so every place
    // that swaps the adapter's data also reassigns this field.
    private List<Site> siteList;
    // Ticked sites, kept in step with each Site's selected flag by updateSiteSelection. Submission
    // needs at least one, and RegisterProjectTask registers them in list order.
    private List<Site> selectedSites;
    // Fetched lazily inside whichever background task runs first, then reused by both tasks.
    private Server server = null;

    // Comes from handlerUtil; message codes posted to it are dispatched to the methods named in
    // initHandler.
    private Handler handler;

    private CheckBox agreementCheckBox;
    private CustomSettingButton companyStyleButton;
    private CustomSettingButton companyNameButton;
    private CustomSettingButton personNumButton;
    private CustomSettingButton usernameButton;
    private CustomSettingButton telButton;
    private CustomSettingButton certNoButton;
    private CustomSettingButton electricianCertNoButton;
    private TextView noDataText;
    private TextView refreshButtonText;
    private ImageView refreshImageButton;
    private EditText commitmentNameEdit;
    private HandlerUtil handlerUtil;
    // Filled in initEvents with two entries: position 0 selects the staff layout and position 1
    // the enterprise layout.
    private List<String> companyStyleOptions;
    private View dividerLine;
    // Copied from the commitment dialog's checkbox and name field each time its submit action
    // runs.
    private boolean agreementChecked;
    private String commitmentName;
    // Captured when the commitment dialog is built, so its submit action and finish() can dismiss
    // it.
    private CommonDialog commitmentDialog;
    /**
     * 注册类型（0为企业，1为员工，默认为企业）
     */
    private int registerType = 0;

    // Certificate photos followed by electrician certificate photos, merged in onClick just before
    // startRegister; RegisterProjectTask uploads every entry for every registered project.
    private ArrayList<String> allPhotoPaths = new ArrayList<>(4);
    // Photo paths returned by the certificate editor (request code 5); replaced, not appended, on
    // each return.
    private ArrayList<String> certPhotoPaths = new ArrayList<>(2);
    // Photo paths returned by the electrician certificate editor (request code 6); replaced on
    // each return.
    private ArrayList<String> electricianPhotoPaths = new ArrayList<>(2);

    // Expiry dates returned by the two certificate editors. They are restored from
    // SharedPreferences at the end of initEvents and sent back to the editors when those are
    // reopened.
    private String certExpiration = "";
    private String electricianCertExpiration = "";

    // Set by RegisterProjectTask when any upload is attempted and when any single upload succeeds;
    // onPostExecute reads them to choose between the success dialog and the failure toast.
    private boolean photoUploadStarted = false;
    private boolean photoUploadSucceeded = false;
    // Underscore-joined summary built by saveRegisterInfo and sent as the registration payload for
    // every selected project.
    private String registerInfo = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_site;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.activity_register_site_id;
    }

    /**
     * 消息处理,读取站点数据
     */
    public void dialogDismiss(Message msg) {

        // 获取注册站点列表
        siteList = siteDao.listAll();

        // Reached through handler message 1111 after RefreshProjectTask has rewritten the table,
        // so the list is reloaded from the database rather than taken from the task. Only the
        // empty-state views are hidden here; an empty reload leaves them as they were.
        if (siteList != null && !siteList.isEmpty()) {
                noDataText.setVisibility(View.GONE);
                refreshButtonText.setVisibility(View.GONE);
                refreshImageButton.setVisibility(View.GONE);
        }

        // 更新站点列表的适配器
        if (siteAdapter == null) {
            // The adapter may not exist yet, because initEvents skips creating it when the first
            // load is empty. Otherwise the existing adapter gets the new list, and siteList stays
            // the list it shows.
            siteAdapter = new RegisterAdapter(this, siteList);
            siteListView.setAdapter(siteAdapter);
        } else {
            siteAdapter.setSites(siteList);
        }
        // 关闭Loading弹窗
        ProgressUtil.dismissLoading();
    }

    @Override
    public void finish() {
        // super.finish runs first; the commitment dialog is then dismissed if it is still showing,
        // so leaving the screen by any path also closes that dialog.
        super.finish();
        if (commitmentDialog != null && commitmentDialog.isShowing()) {
            commitmentDialog.dismiss();
        }
    }

    /*
     * 处理人脸识别及信息填写页面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is handled as the recognition result. Result code 300 counts as success
        // and continues to showRegisterConfirm; any other result clears ActivitysPool instead of
        // registering.
        if (requestCode == 200) {
            if (resultCode == 300) {
                ToastUtil.showShortToast(getResourceString(R.string.add_face_success));
                showRegisterConfirm();
            } else {
                Log.d("", "exitApp");
                ActivitysPool.clear();
            }
        } else if (resultCode == RESULT_OK) {
            // Request codes 1 to 6 match the editors opened in loadScreenData: 1 company name, 2
            // person number, 3 user name, 4 phone, 5 certificate, 6 electrician certificate. Each
            // writes the returned registerInfo extra into its button's subtitle, where onClick and
            // saveRegisterInfo later read it. An editor that does not return RESULT_OK changes
            // nothing.
            switch (requestCode) {
                case 1:
                    companyNameButton.modifySubTitle(data.getStringExtra("registerInfo"));
                    break;
                case 2:
                    personNumButton.modifySubTitle(data.getStringExtra("registerInfo"));
                    break;
                case 3:
                    usernameButton.modifySubTitle(data.getStringExtra("registerInfo"));
                    break;
                case 4:
                    telButton.modifySubTitle(data.getStringExtra("registerInfo"));
                    break;
                case 5:
                    // Cleared before copying so a re-edit replaces the earlier photo list. A
                    // missing photoFile extra leaves the list empty, which blocks enterprise
                    // submission on the China and test servers.
                    certPhotoPaths.clear();
                    certNoButton.modifySubTitle(data.getStringExtra("registerInfo"));
                    ArrayList<String> imgList = data.getStringArrayListExtra("photoFile");
                    if (imgList != null) {
                        certPhotoPaths.addAll(imgList);
                    }
                    // Overwritten even when the extra is absent, in which case getStringExtra
                    // gives null.
                    certExpiration = data.getStringExtra("expiration");
                    break;
                case 6:
                    electricianPhotoPaths.clear();
                    electricianCertNoButton.modifySubTitle(data.getStringExtra("registerInfo"));
                    ArrayList<String> imgList2 = data.getStringArrayListExtra("photoFile");
                    if (imgList2 != null) {
                        electricianPhotoPaths.addAll(imgList2);
                    }
                    electricianCertExpiration = data.getStringExtra("expiration");
                    break;
            }
            // Hides the soft keyboard after any editor returns; the company name button only
            // supplies this window's token.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(companyNameButton.getWindowToken(), 0);
        }
    }

    /**
     * 提交注册信息、刷新项目列表或切换服务器
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
            // Submit checks run in a fixed order, and the first failing one shows its toast and
            // returns, so nothing is registered until all pass. Unfilled fields are found by
            // comparing each subtitle with that field's hint string, because the hint is what the
            // button shows until a value is entered.
            if (v.getId() == R.id.right_tv) {
                if (!NetUtil.hasActiveNetwork(this)) {
                    ToastUtil.showShortToast(getString(R.string.update_network_error));
                    return;
                }
                String companyName = companyNameButton.getSubTitle();
                String personNum = personNumButton.getSubTitle();
                String username = usernameButton.getSubTitle();
                String tel = telButton.getSubTitle();
                String certNo = certNoButton.getSubTitle();

                // Company name is required only for enterprise registration (registerType 0) and
                // person number only for staff (registerType 1); user name and phone are required
                // for both.
                if (registerType == 0 && companyName.equals(getString(R.string.register_company_name_fill))) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_company_name));
                    return;
                }
                if (registerType == 1 && personNum.equals(getString(R.string.register_person_num_fill))) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_person_num));
                    return;
                }
                if (username.equals(getString(R.string.register_username_fill))) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_user_name));
                    return;
                }
                if (tel.equals(getString(R.string.register_tel_fill))) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_tel));
                    return;
                }

                // On every server type except GERMANY, enterprise registration also needs both
                // certificate numbers; staff registration skips these checks.
                if (!ServerUtil.getServerType(this).equals(ServerUtil.ServerType.GERMANY)) {
                    if (registerType == 0 && certNo.equals(getString(R.string.certificate_no_fill))) {
                        ToastUtil.showShortToastCentered(getString(R.string.tips_cer_no));
                        return;
                    }
                    String electricianCertNo = electricianCertNoButton.getSubTitle();
                    if (registerType == 0 && electricianCertNo.equals(getString(R.string.electrician_certificate_no_fill))) {
                        ToastUtil.showShortToastCentered(getString(R.string.tips_electrician_certificated_no));
                        return;
                    }
                }

                // 没有选中项目就点击注册。
                if (selectedSites.size() == 0) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_select_project_first));
                    return;
                }

                // Only CHINA and TEST set this flag for the photo rules below; UNKNOWN and GERMANY
                // leave it false.
                boolean isChinaServer = false;
                ServerUtil.ServerType serverType = ServerUtil.getServerType(this);
                switch (serverType) {
                    case UNKNOWN:
                        break;
                    case CHINA:
                        isChinaServer = true;
                        break;
                    case TEST:
                        isChinaServer = true;
                        break;
                    case GERMANY:
                        break;
                    default:
                        break;
                }

                boolean isEnterpriseWorker = false;
                if (registerType == 1) {
                    isEnterpriseWorker = true;
                }

                // China or test enterprise registrations need at least one certificate photo and
                // at least two electrician photos. For example, one certificate photo and one
                // electrician photo passes this check and stops at the next.
                if (isChinaServer && !isEnterpriseWorker && certPhotoPaths.size() < 1) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_certificate_img));
                    return;
                }

                if (isChinaServer && !isEnterpriseWorker && electricianPhotoPaths.size() < 2) {
                    ToastUtil.showShortToastCentered(getString(R.string.tips_electrician_certificate_img));
                    return;
                }

                // Staff registrations blank the certificate numbers and expiry dates before
                // saveRegisterInfo reads them, so no certificate data left over from an enterprise
                // entry is sent.
                if (isEnterpriseWorker) {
                    certNoButton.modifySubTitle("");
                    electricianCertNoButton.modifySubTitle("");
                    certExpiration = "";
                    electricianCertExpiration = "";
                }
                // Certificate photos go first, then electrician photos; this combined list is what
                // RegisterProjectTask uploads.
                allPhotoPaths.addAll(certPhotoPaths);
                allPhotoPaths.addAll(electricianPhotoPaths);

                startRegister();
            }
            // The refresh icon and both empty-state texts all start RefreshProjectTask behind a
            // cancellable loading dialog. dialogDismiss closes that dialog on success, and the
            // task's failure branch closes it otherwise.
            if (v.getId() == R.id.register_refresh_project || v.getId() == R.id.no_data_textview || v.getId() == R.id.refresh_button_textview) {
                ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                new RefreshProjectTask().execute("");
            }
            if (v.getId() == R.id.title_view) {
                // Tapping the title opens the server picker with switchFlag set, then closes this
                // screen.
                Intent intent = new Intent(this, SeleteIdcServerActivity.class);
                intent.putExtra("switchFlag", true);
                startActivity(intent);
                finish();
            }
    }

    /**
     * 弹出注册成功的提示框
     */
    public void showDialogConfirm(Message msg) {
        // 弹出消息提示框
        ConfirmDialog confrontDialog;
        // Called from RegisterProjectTask.onPostExecute and also mapped to handler code 1001. Back
        // and outside taps are disabled below, so the user can only leave through the dialog's
        // button.
        confrontDialog = new ConfirmDialog(this, getString(R.string.register_tips), false, null, getResourceString(R.string.next_activate)) {
            public void okClick() {
                Intent intent = new Intent();
                intent.setClass(RegisterSiteActivity.this, ActivateSiteActivity.class);
                // The selected sites go to the activation screen as a Serializable extra;
                // selectedSites is created as an ArrayList, which makes this cast hold.
                intent.putExtra("projectList",(java.io.Serializable) selectedSites);
                // launchTag from this screen's own intent is forwarded only when it is present and
                // non-empty.
                Bundle bundle = RegisterSiteActivity.this.getIntent().getExtras();
                if (bundle != null) {
                    String launchTag = bundle.getString("launchTag");
                    if (!TextUtils.isEmpty(launchTag)) {
                        intent.putExtra("launchTag", launchTag);
                    }
                }
                startActivity(intent);
                // isRegister is recorded only after the activation screen has been started.
                SharedPreferencesUtil.getInstance().putBoolean("isRegister", true);
                super.okClick();
            }
        };
        confrontDialog.setCanceledOnTouchOutside(false); // 点击Dialog外面不消失
        confrontDialog.setCancelable(false);// 点击返回键不消失
        confrontDialog.show();
    }

    // Network-use prompt that initEvents shows until it has been accepted once. Cancel closes this
    // screen. OK stores netWorking true, which stops initEvents from showing the prompt again, and
    // starts a project refresh when no sites are loaded yet.
    public void showReportDialog(String info){
        ConfirmCommDialog confirmCommDialog;
        // 弹出消息提示框
        confirmCommDialog = new ConfirmCommDialog(this,info,true){
            @Override
            public void cancelClick() {
                RegisterSiteActivity.this.finish();

            }
            @Override
            public void okClick() {
                super.okClick();
                SharedPreferencesUtil.getInstance().putBoolean("netWorking",true);
                /*获取项目列表*/
                if (siteList.isEmpty()){
                    ProgressUtil.showLoading(getResources().getString(R.string.loading_msg), true, handlerUtil.createCancelListener());
                    new RefreshProjectTask().execute("");
                }
            }
        };
        confirmCommDialog.setCanceledOnTouchOutside(false); // 点击Dialog外面不消失
        confirmCommDialog.setCancelable(false);// 点击返回键不消失
        confirmCommDialog.show();
    }

    /**
     * 弹出图片上传失败提示
     */
    public void showToast() {
        // Shown by RegisterProjectTask.onPostExecute when uploads were attempted and none of them
        // succeeded.
        ToastUtil.showShortToastCentered(getString(R.string.stock_fail_to_upload));
    }

    /**
     * 初始化消息处理器
     */
    private void initHandler() {
        // 定义本地消息管理器,主要用于关闭Loading窗口
        Map<Integer, String> handlerMap = new HashMap<Integer, String>();

        // Maps message codes to names of methods in this class for handlerUtil to dispatch: 1111
        // reaches dialogDismiss, which RefreshProjectTask triggers, and 1001 reaches
        // showDialogConfirm. Both targets take a Message.
        handlerMap.put(1111, "dialogDismiss");
        handlerMap.put(1001, "showDialogConfirm");
        handlerUtil = new HandlerUtil(this, handlerMap);
        handler = handlerUtil.getHandler();
    }

    private boolean isCommitmentEnabled() {
        // Read once in initEvents to decide whether the commitment dialog is shown.
        return GlobalStore.isCommitmentRequired();
    }

    private boolean isChineseLanguage() {
        // getSettingOrDefault uses this to decide which language's hint to fall back to.
        return LanguageUtils.getLanguageIndex() == 1;
    }

    private void startRegister() {
        // On the China server, registration waits for face recognition and resumes from
        // onActivityResult; otherwise the confirm dialog shows at once.
        if (ServerUtil.isChinaServer()) {
            RecognizeActivity.startRecognize(this, true);
        } else {
            showRegisterConfirm();
        }
    }

    private void saveRegisterInfo() {
        // Must run before RegisterProjectTask starts, because the task reads the applicant values
        // back from SharedPreferences and sends the registerInfo built here. The time is stored
        // with the pattern yyyy-MM-dd HH:mm:ss in the default locale.
        String registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        SharedPreferencesUtil.getInstance().putString("registerTime", registerTime);
        String companyStyle = companyStyleButton.getSubTitle();
        String companyName = companyNameButton.getSubTitle();
        String personNum = personNumButton.getSubTitle();
        String username = usernameButton.getSubTitle();
        String tel = telButton.getSubTitle();
        String certNo = certNoButton.getSubTitle();
        String electricianCertificateNo = electricianCertNoButton.getSubTitle();
        SharedPreferencesUtil.getInstance().putString("username", username);
        SharedPreferencesUtil.getInstance().putString("Tel", tel);
        SharedPreferencesUtil.getInstance().putInt("tag", registerType);
        // certNo is stored exactly as the button shows it, before the substitutions below. The
        // task later reads this raw value, while registerInfo carries the substituted one.
        SharedPreferencesUtil.getInstance().putString("certNo", certNo);
        SharedPreferencesUtil.getInstance().putString("electricianCertificateNo", electricianCertificateNo);

        // An unfilled certificate number is sent as the "not filled" string rather than as the
        // hint text.
        if (certNo.equals(getString(R.string.certificate_no_fill))) {
            certNo = getString(R.string.certificate_no_not_fill);
        }
        // The enterprise style keeps the typed company name. Any other style replaces the company
        // name with a fixed resource string and puts the person number into the certificate slot
        // of registerInfo. The replaced company name is also what gets stored under companyName
        // below.
        if (companyStyleButton.getSubTitle().equals(getString(R.string.register_company_style_fill))) {
            companyName = companyNameButton.getSubTitle();
        } else {
            companyName = getString(R.string.huawei_name);
            certNo = personNumButton.getSubTitle();
        }
        // 存入手机本地
        SharedPreferencesUtil.getInstance().putString("companyStyle", companyStyle);
        SharedPreferencesUtil.getInstance().putString("personNum", personNum);
        SharedPreferencesUtil.getInstance().putString("companyName", companyName);
        SharedPreferencesUtil.getInstance().putString("certificationExpiration", certExpiration);
        SharedPreferencesUtil.getInstance().putString("electricianCertificationExpiration", electricianCertExpiration);

        // Fields are joined with underscores in a fixed order: user name, phone, company style,
        // company name, certificate or person number. Labelled segments follow for the electrician
        // certificate number and the two expiry dates.
        registerInfo = usernameButton.getSubTitle() + "_" + telButton.getSubTitle() + "_" + companyStyleButton.getSubTitle() + "_" + companyName + "_" + certNo + "_电工证证书编号: " + electricianCertificateNo +
                "_华为证书有效截止日期: " + certExpiration + "_电工证有效截止日期: " + electricianCertExpiration;
        // User name and phone joined by an underscore; the task writes this into every registered
        // Site.
        String terminalName = usernameButton.getSubTitle() + "_" + telButton.getSubTitle();
        SharedPreferencesUtil.getInstance().putString("terminalName", terminalName);
    }


    /**
     * 弹出确认注册的提示框
     */
    private void showRegisterConfirm() {
        // 弹出消息提示框
        String str = " ";
        // For exactly one site the count is left out; otherwise it is wrapped in spaces. For
        // example, three sites give the confirm text, then " 3 ", then the project text.
        // selectedSites is never empty here, because onClick returns earlier when nothing is
        // ticked.
        if (selectedSites.size() != 1) {
            str = " " + selectedSites.size() + " ";
        }

        String text = getResourceString(R.string.confirm_register) + str + getResourceString(R.string.this_project);

        ConfirmDialog confrontDialog;
        confrontDialog = new ConfirmDialog(this, text,  true, getResourceString(R.string.cancel), getResourceString(R.string.sure)) {
            @Override
            public void okClick() {
                // Confirming saves the applicant data first and then starts the task, which reads
                // back what saveRegisterInfo stored.
                saveRegisterInfo();
                new RegisterProjectTask().execute("");
                super.okClick();
            }

            @Override
            public void cancelClick() {
                // Cancelling only shows a toast; the entered data stays in place for another
                // submit.
                ToastUtil.showShortToastCentered(getResourceString(R.string.tips_cancel_registed));
                super.cancelClick();
            }
        };
        confrontDialog.setCanceledOnTouchOutside(false); // 点击Dialog外面不消失
        confrontDialog.setCancelable(false);// 点击返回键不消失
        confrontDialog.show();
    }

    @Override
    protected void initEvents() {
        // Depends on initViews having run, since it configures the views and fills the
        // companyStyleOptions list created there. It also creates siteDao and selectedSites, which
        // the click handlers and both tasks use.
        AppContext.init(this);
        SystemInfoService.useHttps(this);
        if (isCommitmentEnabled()) {
            // A missing extra gives 0 as the expired code passed to CommitmentUtil.
            int commitmentExpired = getIntent().getIntExtra("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_EXPIRE", 0);
            showCommitmentDialog(commitmentExpired);
        }

        /*未确认过联网提示时弹出提示窗口*/
        if (!SharedPreferencesUtil.getInstance().getBoolean("netWorking",false)){
            showReportDialog(getResourceString(R.string.internet_info));
        }

        // Each row's subtitle starts from the saved value or the field's hint, via
        // getSettingOrDefault. A returning user therefore sees the previous entries, while an
        // unfilled field shows the hint that onClick checks for.
        CustomSettingData data = new CustomSettingData();
        data.setTitle(getString(R.string.register_company_style));
        String value = getSettingOrDefault("companyStyle", R.string.register_company_style_fill);
        data.setSubTitle(value);
        CustomSettingViewItemData itemData = new CustomSettingViewItemData();
        itemData.setData(data);
        itemData.setItemView(new CustomBasicItemViewH(this));
        companyStyleButton.setAdapter(itemData);

        CustomSettingViewItemData itemData2 = new CustomSettingViewItemData();
        CustomSettingData data2 = new CustomSettingData();
        data2.setChecked(true);
        data2.setTitle(getString(R.string.register_company_name));
        data2.setSubTitle(getSettingOrDefault("companyName", R.string.register_company_name_fill));
        itemData2.setData(data2);
        itemData2.setItemView(new CustomBasicItemViewH(this));
        companyNameButton.setAdapter(itemData2);

        CustomSettingViewItemData itemData3 = new CustomSettingViewItemData();
        CustomSettingData data3 = new CustomSettingData();
        data3.setChecked(true);
        data3.setTitle(getString(R.string.register_person_num));
        data3.setSubTitle(getSettingOrDefault("personNum", R.string.register_person_num_fill));
        itemData3.setData(data3);
        itemData3.setItemView(new CustomBasicItemViewH(this));
        personNumButton.setAdapter(itemData3);

        CustomSettingViewItemData itemData4 = new CustomSettingViewItemData();
        CustomSettingData data4 = new CustomSettingData();
        data4.setChecked(true);
        data4.setTitle(getString(R.string.register_username));
        data4.setSubTitle(getSettingOrDefault("username", R.string.register_username_fill));
        itemData4.setData(data4);
        itemData4.setItemView(new CustomBasicItemViewH(this));
        usernameButton.setAdapter(itemData4);

        CustomSettingViewItemData itemData5 = new CustomSettingViewItemData();
        CustomSettingData data5 = new CustomSettingData();
        data5.setChecked(true);
        data5.setTitle(getString(R.string.register_tel));
        data5.setSubTitle(getSettingOrDefault("Tel", R.string.register_tel_fill));
        itemData5.setData(data5);
        itemData5.setItemView(new CustomBasicItemViewH(this));
        telButton.setAdapter(itemData5);

        CustomSettingViewItemData itemData6 = new CustomSettingViewItemData();
        CustomSettingData data6 = new CustomSettingData();
        data6.setChecked(true);
        data6.setTitle(getString(R.string.certificate_no));
        data6.setSubTitle(getSettingOrDefault("certNo", R.string.certificate_no_fill));
        itemData6.setData(data6);
        itemData6.setItemView(new CustomBasicItemViewH(this));
        certNoButton.setAdapter(itemData6);

        CustomSettingViewItemData itemData7 = new CustomSettingViewItemData();
        CustomSettingData data7 = new CustomSettingData();
        data7.setTitle(getString(R.string.electrician_certificate_no));
        data7.setSubTitle(getSettingOrDefault("electricianCertificateNo", R.string.electrician_certificate_no_fill));
        data7.setChecked(true);
        data7.setLastDivider(true);
        itemData7.setData(data7);
        itemData7.setItemView(new CustomBasicItemViewH(this));
        electricianCertNoButton.setAdapter(itemData7);

        // Option order matters: position 0 is the staff style and position 1 the enterprise style,
        // matching the switch in showCompanyStyleDialog and the enterprise comparison in
        // saveRegisterInfo.
        companyStyleOptions.add(getString(R.string.register_company_style_fill_2));
        companyStyleOptions.add(getString(R.string.register_company_style_fill));
        // The saved style is compared with two literal strings to restore the staff layout; any
        // other value, the hint included, restores the enterprise layout.
        if ("Huawei".equals(value) || "华为员工".equals((value))) {
            personNumButton.setVisibility(View.VISIBLE);
            registerType = 1;
            companyNameButton.setVisibility(View.GONE);
            certNoButton.setVisibility(View.GONE);
            dividerLine.setVisibility(View.VISIBLE);
        } else {
            personNumButton.setVisibility(View.GONE);
            companyNameButton.setVisibility(View.VISIBLE);
            certNoButton.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.GONE);
            registerType = 0;
        }

        // Server type then overrides row visibility: UNKNOWN and GERMANY hide both certificate
        // rows, while CHINA and TEST show the electrician row only for enterprise registration.
        ServerUtil.ServerType serverType = ServerUtil.getServerType(this);
        switch (serverType) {
            case UNKNOWN:
            case GERMANY:
                electricianCertNoButton.setVisibility(View.GONE);
                certNoButton.setVisibility(View.GONE);
                dividerLine.setVisibility(View.VISIBLE);
                break;
            case CHINA:
            case TEST:
                if (registerType == 0) {
                    electricianCertNoButton.setVisibility(View.VISIBLE);
                } else {
                    electricianCertNoButton.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // 获取数据库对象
        siteDao = new SiteDao(this);
        selectedSites = new ArrayList<>();
        siteList = new ArrayList<>();

        // A Site passed as siteInfo limits the list to that one site and shows the back button;
        // otherwise all stored sites are listed.
        Site site = (Site) getIntent().getSerializableExtra("siteInfo");
        if (site == null) {
            siteList = new SiteDao(this).listAll();
        } else {
            siteList.add(site);
            backButton.setVisibility(View.VISIBLE);
        }

        // With no sites, the empty-state views appear and act as the refresh entry points handled
        // in onClick.
        if (siteList == null || siteList.isEmpty()) {
            noDataText.setVisibility(View.VISIBLE);
            refreshButtonText.setVisibility(View.VISIBLE);
            refreshImageButton.setVisibility(View.VISIBLE);
        } else {
            siteAdapter = new RegisterAdapter(this, siteList);
            siteListView.setAdapter(siteAdapter);
        }
        if (siteList != null && !siteList.isEmpty()) {
            // Even a single passed-in site goes through filterSitesAsync. The loading state
            // started here is ended by showDefaultLoading inside the callback.
            showLoadingMessage(getString(R.string.loading_msg));
            showLoadingDialog();
            // Filtering runs off the UI thread. The callback replaces the adapter and the
            // siteList field with the filtered sites on the UI thread.
            ProjectUtil.Callback callback = new ProjectUtil.Callback() {
                @Override
                public void onCompleted(final List<Site> sites) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            siteList = sites;
                            siteAdapter = new RegisterAdapter(RegisterSiteActivity.this, sites);
                            siteListView.setAdapter(siteAdapter);
                            showDefaultLoading();
                        }
                    });
                }
            };
            ProjectUtil projectUtil = new ProjectUtil();
            projectUtil.filterSitesAsync(siteList, callback);
        }
        // Expiry dates are restored so the certificate editors reopen with the last saved values.
        certExpiration = SharedPreferencesUtil.getInstance().getString("certificationExpiration", "");
        electricianCertExpiration = SharedPreferencesUtil.getInstance().getString("electricianCertificationExpiration", "");
    }

    @Override
    protected void initViews() {
        headLayout = findViewById(R.id.head_layout);
        dividerLine = findViewById(R.id.divider_line);
        backButton = headLayout.findViewById(R.id.back_bt);
        titleView = headLayout.findViewById(R.id.title_view);
        String name = SharedPreferencesUtil.getInstance().getString("sdtrpServerName", "");
        // The server name in the title is cut to its first five characters, so a saved
        // eight-letter name keeps only its first five before the register_site text.
        if (!StringUtils.isEmpty(name) && name.length() > 5) {
            name = name.substring(0, 5);
        }
        titleView.setText(name + getResources().getString(R.string.register_site));
        rightText = headLayout.findViewById(R.id.right_tv);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(getResources().getString(R.string.submit));
        siteListView = findViewById(R.id.site_info_listview);
        noDataText = findViewById(R.id.no_data_textview);
        refreshButtonText = findViewById(R.id.refresh_button_textview);
        refreshImageButton = findViewById(R.id.register_refresh_project);
        companyStyleButton = findViewById(R.id.register_company_style);
        companyNameButton = findViewById(R.id.register_company_name);
        personNumButton = findViewById(R.id.register_person_number);
        usernameButton = findViewById(R.id.register_person_username);
        telButton = findViewById(R.id.register_person_tel);
        certNoButton = findViewById(R.id.cer_no);
        electricianCertNoButton = findViewById(R.id.electrician_certificate_no);
        // Created empty here and filled in initEvents.
        companyStyleOptions = new ArrayList<>();

        // RefreshProjectTask posts to the handler created here when it finishes.
        initHandler();
    }

    @Override
    protected void loadScreenData() {
        // Submit, title and back all route to onClick; this class's onClick has no branch for
        // back, so only BaseActivity.onClick handles it.
        rightText.setOnClickListener(this);
        titleView.setOnClickListener(this);
        backButton.setOnClickListener(this);

        siteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressLint({"ResourceAsColor"})
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position indexes siteList directly, which holds because siteList is
                // always the list the adapter was built or updated with. The flag is flipped
                // first, and updateSiteSelection then adds or removes the site to match.
                Site site = siteList.get(position);
                site.fillSeleted(!site.pullSeleted());
                updateSiteSelection(view, site);
                siteAdapter.notifyDataSetChanged();
            }
        });

        refreshImageButton.setOnClickListener(this);
        noDataText.setOnClickListener(this);
        refreshButtonText.setOnClickListener(this);

        companyStyleButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                // The company style row opens a two-option picker instead of a text editor.
                showCompanyStyleDialog(companyStyleOptions);
            }
        });

        companyNameButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                // Each text row opens SetInfoActivity with a help text, a title and the current
                // value under data. The hint is sent as an empty value so the editor starts blank,
                // and the request code tells onActivityResult which row to update.
                Intent intent = new Intent(RegisterSiteActivity.this, SetInfoActivity.class);
                intent.putExtra("i", getString(R.string.register_company_name_explain));
                intent.putExtra("name", getString(R.string.register_company_name));
                String value = companyNameButton.getSubTitle();
                intent.putExtra("data", (StringUtils.isEmpty(value) || value.equals(getString(R.string.register_company_name_fill)) ? "" : value));
                startActivityForResult(intent, 1);
            }
        });
        personNumButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                Intent intent = new Intent(RegisterSiteActivity.this, SetInfoActivity.class);
                intent.putExtra("i", getString(R.string.register_person_num_explain));
                intent.putExtra("name", getString(R.string.register_person_num));
                String value = personNumButton.getSubTitle();
                intent.putExtra("data", (StringUtils.isEmpty(value) || value.equals(getString(R.string.register_person_num_fill)) ? "" : value));
                startActivityForResult(intent, 2);
            }
        });
        usernameButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                Intent intent = new Intent(RegisterSiteActivity.this, SetInfoActivity.class);
                intent.putExtra("i", getString(R.string.register_username_explain));
                intent.putExtra("name", getString(R.string.register_username));
                String value = usernameButton.getSubTitle();
                intent.putExtra("data", (StringUtils.isEmpty(value) || value.equals(getString(R.string.register_username_fill)) ? "" : value));
                startActivityForResult(intent, 3);
            }
        });
        certNoButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                // The certificate editors also receive a type tag, the current photo list and the
                // expiry date, and return new ones under photoFile and expiration. The help text
                // depends on the server: CHINA and TEST get one explanation, UNKNOWN and GERMANY
                // the other.
                Intent intent = new Intent(RegisterSiteActivity.this, SetInfoActivity.class);
                intent.putExtra("type", "SettingCerNo");
                intent.putExtra("expiration", certExpiration);
                ServerUtil.ServerType serverType = ServerUtil.getServerType(RegisterSiteActivity.this);
                switch (serverType) {
                    case UNKNOWN:
                        intent.putExtra("i", getString(R.string.cer_no_explain_2));
                        break;
                    case CHINA:
                        intent.putExtra("i", getString(R.string.cer_no_explain));
                        break;
                    case TEST:
                        intent.putExtra("i", getString(R.string.cer_no_explain));
                        break;
                    case GERMANY:
                        intent.putExtra("i", getString(R.string.cer_no_explain_2));
                        break;
                    default:
                        break;
                }
                intent.putExtra("name", getString(R.string.certificate_no));
                intent.putStringArrayListExtra("imgList", certPhotoPaths);
                String value = certNoButton.getSubTitle();
                intent.putExtra("data", (StringUtils.isEmpty(value) || value.equals(getString(R.string.certificate_no_fill)) ? "" : value));
                startActivityForResult(intent, 5);
            }
        });
        telButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                Intent intent = new Intent(RegisterSiteActivity.this, SetInfoActivity.class);
                intent.putExtra("i", getString(R.string.register_tel_explain));
                intent.putExtra("name", getString(R.string.register_tel));
                String value = telButton.getSubTitle();
                intent.putExtra("data", (StringUtils.isEmpty(value) || value.equals(getString(R.string.register_tel_fill)) ? "" : value));
                startActivityForResult(intent, 4);
            }
        });
        electricianCertNoButton.setOnSettingButtonClickListener(new CustomSettingButton.OnSettingButtonClickListener() {
            @Override
            public void onSettingButtonClick() {
                Intent intent = new Intent(RegisterSiteActivity.this, SetInfoActivity.class);
                intent.putExtra("type", "SettingElectricianCerNo");
                intent.putExtra("i", getString(R.string.electrician_cer_no_explain));
                intent.putExtra("name", getString(R.string.electrician_certificate_no));
                intent.putStringArrayListExtra("imgList", electricianPhotoPaths);
                intent.putExtra("expiration", electricianCertExpiration);
                String value = electricianCertNoButton.getSubTitle();
                intent.putExtra("data", (StringUtils.isEmpty(value) || value.equals(getString(R.string.electrician_certificate_no_fill)) ? "" : value));
                startActivityForResult(intent, 6);
            }
        });
    }

    // Returns true only when the server answers this photo with code 0. The path is resolved from
    // the stored URI string, falling back to a name search in GlobalConstant.PHOTO_PATH. If both
    // fail, or any step throws, the result is false; an exception is logged.
    private boolean uploadPhoto(String imagePath, String projectId) {
        String filePath;
        boolean isSuccess = false;
        try {
            filePath = FileUtils.getPathFromUri(this, Uri.parse(imagePath));
            if (filePath == null) {
                filePath = findMatchingFile(imagePath, GlobalConstant.PHOTO_PATH);
            }
            if (filePath == null) {
                return false;
            }
            File file = CheckFileUtils.validateFile(filePath);
            UploadFileInfo upfi = new UploadFileInfo();
            upfi.setFileName("--");
            upfi.setFileRemark("--");
            upfi.setFileId("RegisterTerminal");
            upfi.setFile(file);
            // The file's CRC32 hex is stored in the filePath field and its name in fileType.
            upfi.setFilePath(CRCUtils.computeCrc32Hex(file));
            upfi.setFileType(file.getName());
            // An empty projectId skips the post and yields false.
            if (!"".equals(projectId)) {
                Result postFileInfo = com.huawei.idcservice.icloudutil.FileUtils.postFileInfo(upfi, projectId, RegisterSiteActivity.this);
                if (postFileInfo != null && postFileInfo.getCode() == 0) {
                    isSuccess = true;
                }
            }
        } catch (Exception e) {
            Log.d("", e.getMessage());
        }
        return isSuccess;
    }

    private void updateSiteSelection(View view, Site site) {
        // Called after the site's flag has been toggled, so add or remove follows that flag, and a
        // site tapped twice ends up out of the list again.
        if (site.pullSeleted()) {
            selectedSites.add(site);
        } else {
            selectedSites.remove(site);
        }
    }

    /**
     * 在目录中查找路径包含该文件名的第一个文件
     */
    @Deprecated
    private String findMatchingFile(String url, final String pathName) {
        // Returns null for an empty url or path, or when pathName is not an existing directory.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pathName)) {
            return null;
        }
        File file = new File(pathName);
        if (!file.exists() || !file.isDirectory()) {
            return null;
        }
        // The suffix keeps the leading separator: a url ending in /images/IMG_1.jpg gives
        // /IMG_1.jpg, which matches any file whose absolute path contains it. A url with no
        // separator makes lastIndexOf return -1 and substring throw; uploadPhoto's catch turns
        // that into false.
        final String suffix = url.substring(url.lastIndexOf(File.separator));
        File[] files = file.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                final String absolutePath = pathname.getAbsolutePath();
                return absolutePath.contains(suffix);
            }
        });
        // listFiles returns null on an I/O error and makes no ordering promise, so "first" is
        // whichever match the file system lists first.
        if (files == null || files.length <= 0) {
            return null;
        }
        try {
            return files[0].getCanonicalPath();
        } catch (IOException e) {
            Log.d("", e.getMessage());
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    class RegisterProjectTask extends AsyncTask<String, Integer, Result> {
        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.useHttps(RegisterSiteActivity.this);
            if (server == null) {
                server = Server.getInstance(RegisterSiteActivity.this);
            }
            Result result = null;
            String username = SharedPreferencesUtil.getInstance().getString("username", "");
            String tel = SharedPreferencesUtil.getInstance().getString("Tel", "");
            String certNo = SharedPreferencesUtil.getInstance().getString("certNo", "");
            String electricianCertificateNo = SharedPreferencesUtil.getInstance().getString("electricianCertificateNo", "");
            String companyStyle = SharedPreferencesUtil.getInstance().getString("companyStyle", "");
            String terminalName = SharedPreferencesUtil.getInstance().getString("terminalName", "");
            String companyName = SharedPreferencesUtil.getInstance().getString("companyName", "");
            for (Site site : selectedSites) {
                // A loading dialog with no cancel listener is shown for each site and dismissed at
                // the end of that iteration.
                ProgressUtil.setDialogActive(false);
                ProgressUtil.showLoading(getResources().getString(R.string.submiting_comments), false, null);
                result = server.registerTerminal(registerInfo, site.getProjectId());
                // Result codes 0 and 17 both count as registered; only then are photos uploaded
                // and the site saved locally.
                if (result != null && (result.getCode() == 0 || result.getCode() == 17)) {
                    // Every photo is uploaded to every registered project, so two sites and three
                    // photos mean six uploads. photoUploadSucceeded is an OR, so one success among
                    // them is enough.
                    if (allPhotoPaths != null && allPhotoPaths.size() > 0) {
                        photoUploadStarted = true;
                        for (String imagePath : allPhotoPaths) {
                            boolean uploadSuccess = uploadPhoto(imagePath, site.getProjectId());
                            Log.d("", UtilTools.maskFirstHalf(site.getProjectName()) + "|" + UtilTools.maskFirstHalf(imagePath) + "|" + uploadSuccess);
                            photoUploadSucceeded = photoUploadSucceeded || uploadSuccess;
                        }
                    }

                    // The registered site takes the applicant data; certNo goes into userAccount
                    // and the electrician certificate number into remark.
                    site.setRegisterStatus("register_status_success");
                    site.setTerminalName(terminalName);
                    site.setPhoneno(tel);
                    site.setSubContractor(companyStyle);
                    site.setSubContractorCompany(companyName);
                    site.setUserAccount(certNo);
                    site.setUserName(username);
                    site.setRemark(electricianCertificateNo);
                    // An existing row with the same projectId is updated in place; otherwise the
                    // site is inserted, so registering a project again does not add a second row.
                    List<Site> itemList = siteDao.queryByField("projectId", site.getProjectId());
                    if (itemList != null && itemList.size() > 0) {
                        siteDao.saveOrUpdate(site);
                    } else {
                        siteDao.add(site);
                    }
                } else {
                    // A failed site is only marked in memory and announced by a toast; it is not
                    // written to the database.
                    site.setRegisterStatus("register_status_failed");
                    ToastUtil.showShortToastCentered(site.getProjectName() + getString(R.string.register_project_failed));
                }
                ProgressUtil.dismissLoading();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            // When uploads were attempted, the success dialog needs at least one of them to have
            // succeeded. When none were attempted, because there were no photos or no site
            // registered, the success dialog is shown anyway.
            if (photoUploadStarted) {
                if (photoUploadSucceeded) {
                    showDialogConfirm(null);

                } else {
                    showToast();
                }
            } else {
                showDialogConfirm(null);

            }
        }
    }

    // Downloads the project list in the background and replaces the local site table with it.
    public class RefreshProjectTask extends AsyncTask<String, Integer, Result> {
        @Override
        protected Result doInBackground(String... params) {
            SystemInfoService.useHttps(RegisterSiteActivity.this);
            if (server == null) {
                server = Server.getInstance(RegisterSiteActivity.this);
            }
            return server.getProjectList();
        }

        @Override
        protected void onPostExecute(Result result) {
            // A null result or an empty list counts as failure. The stored sites are kept, and the
            // loading dialog is closed here because dialogDismiss is not reached.
            if (result == null || result.getSiteList() == null || result.getSiteList().isEmpty()) {
                ToastUtil.showShortToastCentered(getString(R.string.get_project_failed));
                ProgressUtil.dismissLoading();
                return;
            }

            siteList = result.getSiteList();
            // Every downloaded site starts as not registered before it is stored.
            for (Site site : siteList) {
                site.setRegisterStatus("no_register_status");
            }
            // The table is cleared and refilled, so registration statuses saved by earlier runs
            // are replaced by the downloaded list.
            siteDao.deleteAll();
            siteDao.addAll(siteList);
            // isFirstStart is cleared only after a successful refresh.
            SharedPreferencesUtil.getInstance().putBoolean("isFirstStart", false);
            // Code 1111 is mapped in initHandler, and dialogDismiss reloads the list from
            // the database and closes the loading dialog.
            handler.sendEmptyMessage(1111);
        }
    }


    private void showCommitmentDialog(int commitmentExpiredCode) {
        // The first callback runs when the dialog is built and keeps its checkbox, name field and
        // dialog. The second runs on submit and reads them, so it depends on the first having run.
        // The dialog closes and the submit flag is stored only when the box is ticked and a name
        // is entered; otherwise a toast names the missing part and the dialog stays open.
        CommitmentUtil.showCommitmentDialog(this, commitmentExpiredCode, (dialog, commitmentView) -> {
            agreementCheckBox = commitmentView.findViewById(R.id.cb_agreement);
            commitmentNameEdit = commitmentView.findViewById(R.id.et_name);
            commitmentDialog = dialog;
        }, commitmentView -> {
            agreementChecked = agreementCheckBox.isChecked();
            commitmentName = commitmentNameEdit.getText().toString();
            if (!agreementChecked) {
                ToastUtil.showShortToast(getString(R.string.please_confirm_commitment));
            } else if (TextUtils.isEmpty(commitmentName)) {
                ToastUtil.showShortToast(getString(R.string.please_input_commitment_name));
            } else {
                commitmentDialog.dismiss();
                SharedPreferencesUtil.getInstance().putBoolean("com.huawei.idcservice.global.GlobalConstant.COMMITMENT_FLAG_KEY_SUBMIT", true);
            }
        });
    }

    /**
     * 读取本地保存的值；其语言与当前语言不一致时返回对应语言的默认文本
     */
    private String getSettingOrDefault(String key, @StringRes int defaultValue) {
        // The pattern matches only strings made wholly of CJK ideographs and digits. When that
        // result disagrees with the current language, the saved value is swapped for the hint in
        // the current language. For example, a saved "abc" under a Chinese UI and a saved "12345"
        // under an English UI both come back as the hint. A missing key yields the current hint,
        // which is then checked the same way.
        String value = SharedPreferencesUtil.getInstance().getString(key, getString(defaultValue));
        Pattern pattern = Pattern.compile("([\\u4E00-\\u9FA5]|[0-9])+");
        boolean isChineseContent = Pattern.matches(pattern.pattern(), value);
        if (isChineseLanguage() != isChineseContent) {
            value = isChineseLanguage() ? getLocalizedString(defaultValue, Locale.CHINA) : getLocalizedString(defaultValue, Locale.ENGLISH);
        }
        return value;
    }

    private String getLocalizedString(@StringRes int resId, Locale locale) {
        // Looks up the resource for the given locale's language and country through LanguageUtils
        // rather than through getString.
        String country = locale.getCountry();
        return LanguageUtils.getStringForLocale(this, resId, locale.getLanguage(), country);
    }

    /**
     * 显示公司性质选择Dialog
     * @param options 选项
     */
    private void showCompanyStyleDialog(final List<String> options) {
        IOSDialogUtil.show(this, options, new IOSDialog.OnSheetItemClickListener() {
            @Override
            public void onClick(int position) {
                // The picked label becomes the row's subtitle, which saveRegisterInfo later
                // compares with the enterprise hint.
                String selectedOption = options.get(position);
                companyStyleButton.modifySubTitle(selectedOption);

                // Of the server types, only GERMANY changes the enterprise layout below.
                boolean isGermanyServer = false;
                ServerUtil.ServerType serverType = ServerUtil.getServerType(RegisterSiteActivity.this);
                switch (serverType) {
                    case UNKNOWN:
                        break;
                    case CHINA:
                        break;
                    case TEST:
                        break;
                    case GERMANY:
                        isGermanyServer = true;
                        break;
                    default:
                        break;
                }
                // Position 0 switches to staff: the person number row is shown, and the company
                // row and both certificate rows are hidden. Position 1 switches to enterprise. On
                // GERMANY both certificate rows stay hidden; otherwise the electrician row is
                // shown as well. The sheet is closed in both cases.
                switch (position) {
                    case 0:
                        personNumButton.setVisibility(View.VISIBLE);
                        registerType = 1;
                        companyNameButton.setVisibility(View.GONE);
                        certNoButton.setVisibility(View.GONE);
                        electricianCertNoButton.setVisibility(View.GONE);
                        dividerLine.setVisibility(View.VISIBLE);
                        IOSDialogUtil.dismissAll();
                        break;
                    case 1:
                        personNumButton.setVisibility(View.GONE);
                        companyNameButton.setVisibility(View.VISIBLE);
                        certNoButton.setVisibility(View.VISIBLE);
                        dividerLine.setVisibility(View.GONE);
                        if (isGermanyServer) {
                            electricianCertNoButton.setVisibility(View.GONE);
                            certNoButton.setVisibility(View.GONE);
                        } else {
                            electricianCertNoButton.setVisibility(View.VISIBLE);
                        }
                        registerType = 0;
                        IOSDialogUtil.dismissAll();
                        break;
                }
            }
        });
    }
}

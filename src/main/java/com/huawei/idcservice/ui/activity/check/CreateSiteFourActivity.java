/*
 * Collects a site's startup report and hands it to CreatePdfActivity, either as a preview or as
 * the final report. On load, the site arrives in the "site" Intent extra, and any CreateSitePdf
 * row with the same serial code is restored into the views and fields. saveCheckRecord writes
 * those same fields back, so restoreCheckRecord must run before any save. Four data sections
 * (system, battery, operational, device function test) are filled by a background fetch from the
 * UPS that ends with a message to messageHandler, or by InformationCollectionActivity returning
 * JSON through onActivityResult. Eleven yes/no checks, two encrypted signature images, contact
 * fields, a conclusion and version inputs complete the report; most clicks pass through onClick,
 * then toggleSection and onCheckOptionClick.
 */
package com.huawei.idcservice.ui.activity.check;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSitePdfDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.entity.UpsSystemDeBug;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.protocol.https.NetUtil;
import com.huawei.idcservice.protocol.https.StringParse;
import com.huawei.idcservice.protocol.https2.UPSDataRequest2;
import com.huawei.idcservice.ui.activity.signature.SignatureActivity;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.MyDefineProgressUtil;
import com.huawei.idcservice.util.CryptUtils;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现场检查完成-开机报告
 */
public class CreateSiteFourActivity  extends BaseActivity implements View.OnClickListener {
    /**
     * Paired views for the eleven startup checks. Within a pair only one is drawn as selected, and
     * the choice is mirrored into checkOne..checkEleven, by onCheckOptionClick on a click and by
     * setOptionState on restore.
     */
    private TextView contentOneYesView;
    private TextView contentOneNoView;
    private TextView contentTwoYesView;
    private TextView contentTwoNoView;
    private TextView contentThreeYesView;
    private TextView contentThreeNoView;
    private TextView contentFourYesView;
    private TextView contentFourNoView;
    private TextView contentFiveYesView;
    private TextView contentFiveNoView;
    private TextView contentSixYesView;
    private TextView contentSixNoView;
    private TextView contentSevenYesView;
    private TextView contentSevenNoView;
    private TextView contentEightYesView;
    private TextView contentEightNoView;
    private TextView contentNineYesView;
    private TextView contentNineNoView;
    private TextView contentTenYesView;
    private TextView contentTenNoView;
    private TextView contentElevenYesView;
    private TextView contentElevenNoView;
    /**
     * Buttons that start a device fetch for each data section. restoreCheckRecord disables all
     * four for offline sites, and restoreRecord disables each one whose section already holds data
     * when the screen is opened with "history" true.
     */
    private TextView batteryDebuggingView;
    private TextView operationalDataView;
    private TextView deviceFunctionTestView;
    private TextView sysCheckDebuggingView;
    private TextView titleView;
    private TextView siteNameView;
    private TextView siteAreaView;
    private TextView representativeOfficeView;
    private TextView representativeClientView;
    private TextView cellOwnerView;
    private TextView addressView;
    private TextView maintainView;
    private TextView snView;
    private TextView softVersionView;
    private Button saveButton;
    /**
     * Site being reported on, read from the "site" extra. Its serial code keys the stored record
     * and is sent to the manual input screen, and its isNewUps flag picks the fetch protocol.
     */
    private CreateSiteInfo siteInfo;
    private CreateSiteDao siteDao;
    private ImageView userSignatureView; // 用户签名图片
    private ImageView engineerSignatureView;   // 工程师签字
    private String engineerSignaturePath; // 工程师签名
    private String userSignaturePath; // 用户签名
    /**
     * Each data string holds its section as the JSON array written by arrayToString and read by
     * parseDebugJson. saveCheckRecord persists these strings, while the matching lists below are
     * what the validations test and what CreatePdfActivity receives.
     */
    private String systemDebugData; // 系统调测数据
    private String batteryDebugData; // 电池调测数据
    private String operationalData; // 关键运行数据
    private String deviceFunctionTestData; // 设备功能测试数据
    private EditText conclusionEdit; // 调测结论
    private EditText contractTelEdit;
    private EditText contractNumberEdit;
    private EditText contractNameEdit;
    /**
     * Loaded from or created in restoreCheckRecord and then reused, so every later save writes
     * into the same object before the DAO stores it.
     */
    private CreateSitePdf checkRecord; // 保存数据表对应的实体类
    /**
     * Keys returned with each signature image. CryptUtils.loadEncryptedImage is called only when a
     * key is longer than 32 characters, and validateAndOpenPdf refuses a key shorter than 32.
     */
    private String engineerSignaturePsw;
    private String userSignaturePsw;
    /**
     * Created in restoreCheckRecord rather than with the activity; saveCheckRecord depends on it
     * being set.
     */
    private CreateSitePdfDao pdfDao;
    /**
     * Parsed forms of the four sections. They start empty, so both validations treat a section as
     * missing until a fetch, a manual input result or a restore replaces the list; the fetch
     * workers assign a new list rather than adding to this one.
     */
    List<UpsSystemDeBug> systemDebugList = new ArrayList<>();
    List<UpsSystemDeBug> batteryDebugList = new ArrayList<>();
    List<UpsSystemDeBug> operationalDebugList = new ArrayList<>();
    List<UpsSystemDeBug> deviceFunctionTestList = new ArrayList<>();
    /**
     * Eleven "true"/"false" strings rebuilt by buildCheckDataList before each hand-off to
     * CreatePdfActivity.
     */
    private ArrayList<String> checkDataList = new ArrayList<>();
    /**
     * Answer for each startup check: 0 until answered, 1 for yes, 2 for no. Both the preview
     * branch and validateAndOpenPdf refuse to continue while any of the eleven is still 0.
     */
    private int checkOne;
    private int checkTwo;
    private int checkThree;
    private int checkFour;
    private int checkFive;
    private int checkSix;
    private int checkSeven;
    private int checkEight;
    private int checkNine;
    private int checkTen;
    private int checkEleven;

    /**
     * 处理子线程取数完成的消息：保存记录并取消进度条
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        // The handler is created with the activity on the main thread, so this runs there; the
        // fetch workers use it to get back to the UI. The message number only says which section
        // finished (0 system, 1 battery, 2 operational, 3 device function test). Each case saves
        // the whole record, including what the worker has just written into the data fields, and
        // then closes the progress dialog opened before the fetch.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) { // 系统调测
                case 0:
                    saveCheckRecord();
                    MyDefineProgressUtil.dismissProgress(); // 取消进度条
                    ToastUtil.showShortToast(getResourceString(R.string.get_success));
                    break;
                case 1:// 电池调测
                    saveCheckRecord();
                    MyDefineProgressUtil.dismissProgress(); // 取消进度条
                    ToastUtil.showShortToast(getResourceString(R.string.get_success));
                    break;
                case 2:// 关键运行数据
                    saveCheckRecord();
                    MyDefineProgressUtil.dismissProgress(); // 取消进度条
                    ToastUtil.showShortToast(getResourceString(R.string.get_success));
                    break;
                case 3:// 设备功能测试
                    saveCheckRecord();
                    MyDefineProgressUtil.dismissProgress(); // 取消进度条
                    ToastUtil.showShortToast(getResourceString(R.string.get_success));
                    break;
            }
        }
    };

    /**
     * Binds every view the screen uses. The four input views are looked up into locals only; their
     * click handling is attached by id in initEvents.
     */
    @Override
    protected void initViews() {
        // 开机检查报告checkbox
        contentOneYesView = (TextView) findViewById(R.id.tv_content_one_yes);
        contentOneNoView = (TextView) findViewById(R.id.tv_content_one_no);
        contentTwoYesView = (TextView) findViewById(R.id.tv_content_two_yes);
        contentTwoNoView = (TextView) findViewById(R.id.tv_content_two_no);
        contentThreeYesView = (TextView) findViewById(R.id.tv_content_three_yes);
        contentThreeNoView = (TextView) findViewById(R.id.tv_content_three_no);
        contentFourYesView = (TextView) findViewById(R.id.tv_content_four_yes);
        contentFourNoView = (TextView) findViewById(R.id.tv_content_four_no);
        contentFiveYesView = (TextView) findViewById(R.id.tv_content_five_yes);
        contentFiveNoView = (TextView) findViewById(R.id.tv_content_five_no);
        contentSixYesView = (TextView) findViewById(R.id.tv_content_six_yes);
        contentSixNoView = (TextView) findViewById(R.id.tv_content_six_no);
        contentSevenYesView = (TextView) findViewById(R.id.tv_content_seven_yes);
        contentSevenNoView = (TextView) findViewById(R.id.tv_content_seven_no);
        contentEightYesView = (TextView) findViewById(R.id.tv_content_eight_yes);
        contentEightNoView = (TextView) findViewById(R.id.tv_content_eight_no);
        contentNineYesView = (TextView) findViewById(R.id.tv_content_nine_yes);
        contentNineNoView = (TextView) findViewById(R.id.tv_content_nine_no);
        contentTenYesView = (TextView) findViewById(R.id.tv_content_ten_yes);
        contentTenNoView = (TextView) findViewById(R.id.tv_content_ten_no);
        contentElevenYesView = (TextView) findViewById(R.id.tv_content_eleven_yes);
        contentElevenNoView = (TextView) findViewById(R.id.tv_content_eleven_no);
        titleView = (TextView) findViewById(R.id.title_view);
        contractNumberEdit = (EditText) findViewById(R.id.et_contract_number); // 合同编号
        contractNameEdit = (EditText) findViewById(R.id.et_information_contact);
        contractTelEdit = (EditText) findViewById(R.id.et_information_contact_tel);
        siteNameView = (TextView) findViewById(R.id.tv_site_name);
        siteAreaView = (TextView) findViewById(R.id.tv_site_area);

        representativeOfficeView = (TextView) findViewById(R.id.tv_representative_office);
        representativeClientView = (TextView) findViewById(R.id.tv_representative_client);

        cellOwnerView = (TextView) findViewById(R.id.tv_representative_cell_owner);
        softVersionView = (TextView) findViewById(R.id.tv_soft_version);
        addressView = (TextView) findViewById(R.id.tv_address);
        maintainView = (TextView) findViewById(R.id.tv_maintain);
        saveButton = (Button) findViewById(R.id.head_btn); // 保存
        snView = (TextView) findViewById(R.id.tv_sn);
        userSignatureView = (ImageView) findViewById(R.id.iv_signature_user);
        engineerSignatureView = (ImageView) findViewById(R.id.iv_signature_commissioning_engineer);
        conclusionEdit = (EditText) findViewById(R.id.et_conclusion);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setText(getResourceString(R.string.save));
        sysCheckDebuggingView = (TextView) findViewById(R.id.tv_sys_check_debugging);
        batteryDebuggingView = (TextView) findViewById(R.id.tv_sys_battery_debugging);
        operationalDataView = (TextView) findViewById(R.id.tv_operational_data);
        deviceFunctionTestView = (TextView) findViewById(R.id.tv_device_function_test);

        TextView sysCheckInputView = (TextView) findViewById(R.id.tv_input_sys_check_debugging); // 输入
        TextView batteryInputView = (TextView) findViewById(R.id.tv_input_sys_battery_debugging);
        TextView operationalInputView = (TextView) findViewById(R.id.tv_input_operational_data);
        TextView deviceFunctionTestInputView = (TextView) findViewById(R.id.tv_input_device_function_test);


    }

    /**
     * Layout inflated for this screen and the id of its root container, returned to BaseActivity.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_site_four;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_create_site;
    }

    @Override
    protected void loadScreenData() {
        // The site must arrive as a serializable CreateSiteInfo under "site". Without it the
        // method stops before restoreCheckRecord, so the site rows stay empty and pdfDao and
        // checkRecord are not set.
        siteInfo = (CreateSiteInfo) this.getIntent().getSerializableExtra("site");
        siteDao = new CreateSiteDao(this);
        if (siteInfo == null) {
            return;
        }
        siteNameView.setText(siteInfo.getSiteName());//站点名称
        siteAreaView.setText(siteInfo.getAreaName());
        representativeOfficeView.setText(siteInfo.getRepresentativeOffice());
        representativeClientView.setText(siteInfo.getClient());
        cellOwnerView.setText(siteInfo.getSiteOwner());
        addressView.setText(siteInfo.getAddress());
        maintainView.setText(siteInfo.getMaintain());
        snView.setText(siteInfo.getSncode());
        // The software-version row is filled from the site's customer number.
        softVersionView.setText((siteInfo.getCustomerNumber()));
        titleView.setText(getResources().getString(R.string.boot_report));
        // Called last, so the views it fills and disables are already bound and the site text is
        // in place before stored values are applied.
        restoreCheckRecord();

    }

    /**
     * Registers this activity as click listener for the section headers, the fetch and input
     * buttons, the signature rows, both report buttons and all 22 check views; onClick then routes
     * each id to the switch that handles it.
     */
    @Override
    protected void initEvents() {
        this.findViewById(R.id.ll_signature).setOnClickListener(this); // 签字钩选展开
        this.findViewById(R.id.back_layout).setOnClickListener(this); // 返回
        this.findViewById(R.id.ll_site_msg).setOnClickListener(this); // 站点信息
        this.findViewById(R.id.ll_contract_information).setOnClickListener(this); // 验收和客户信息
        this.findViewById(R.id.ll_sys_check_mgs).setOnClickListener(this); // 系统检查数据检查钩选
        this.findViewById(R.id.ll_debugging_conclusion).setOnClickListener(this); // 调测结论
        this.findViewById(R.id.ll_preview_boot_report).setOnClickListener(this);// 预览按钮
        this.findViewById(R.id.tv_sys_check_debugging).setOnClickListener(this); // 获取系统调测数据
        this.findViewById(R.id.tv_sys_battery_debugging).setOnClickListener(this); // 获取电池调测数据
        this.findViewById(R.id.tv_input_operational_data).setOnClickListener(this); // 输入关键运行数据
        this.findViewById(R.id.tv_operational_data).setOnClickListener(this); // 获取关键运行数据
        this.findViewById(R.id.tv_device_function_test).setOnClickListener(this);
        this.findViewById(R.id.tv_input_sys_check_debugging).setOnClickListener(this);
        this.findViewById(R.id.tv_input_sys_battery_debugging).setOnClickListener(this);
        this.findViewById(R.id.tv_input_operational_data).setOnClickListener(this);
        this.findViewById(R.id.tv_input_device_function_test).setOnClickListener(this);
        this.findViewById(R.id.ll_debugging_ups_version).setOnClickListener(this);  // 调测后ups版本号

        this.findViewById(R.id.bt_create).setOnClickListener(this);
        saveButton.setOnClickListener(this);// 设置点击事件
        contentOneYesView.setOnClickListener(this);
        contentOneNoView.setOnClickListener(this);
        contentTwoYesView.setOnClickListener(this);
        contentTwoNoView.setOnClickListener(this);
        contentThreeYesView.setOnClickListener(this);
        contentThreeNoView.setOnClickListener(this);

        contentFourYesView.setOnClickListener(this);
        contentFourNoView.setOnClickListener(this);
        contentFiveYesView.setOnClickListener(this);
        contentFiveNoView.setOnClickListener(this);
        contentSixYesView.setOnClickListener(this);
        contentSixNoView.setOnClickListener(this);
        contentSevenYesView.setOnClickListener(this);
        contentSevenNoView.setOnClickListener(this);
        contentEightYesView.setOnClickListener(this);
        contentEightNoView.setOnClickListener(this);
        contentNineYesView.setOnClickListener(this);
        contentNineNoView.setOnClickListener(this);
        contentTenYesView.setOnClickListener(this);
        contentTenNoView.setOnClickListener(this);
        contentElevenYesView.setOnClickListener(this);
        contentElevenNoView.setOnClickListener(this);

        this.findViewById(R.id.ll_signature_engineer).setOnClickListener(this);
        this.findViewById(R.id.ll_signature_user).setOnClickListener(this);

        // Setting a listener again replaces the earlier one, so the back header ends up calling
        // finish directly instead of going through onClick.
        findViewById(R.id.back_layout).setOnClickListener((v) -> finish()); // 表头返回

    }

    /**
     * Handles two kinds of results. Signatures from SignatureActivity come back with result code
     * 100 and request code 100 (engineer) or 101 (user). Manual section data from
     * InformationCollectionActivity comes back with RESULT_OK and request codes 1 to 4, as set by
     * startInputActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 100) { // 签名图片的resultCode = 100
            if (requestCode == 100) {
                // 获取签名文件路径
                engineerSignaturePath = data.getStringExtra("path");
                // Path and key are stored in the fields whether or not the file exists; only the
                // image, the record fields and the site update below wait for the existence check.
                engineerSignaturePsw = data.getStringExtra("psw");
                if (!TextUtils.isEmpty(engineerSignaturePath) && new File(engineerSignaturePath).exists()) {
                    // The image is decrypted into the view only for a key longer than 32
                    // characters. With a shorter key the signature is still recorded, but nothing
                    // is drawn.
                    if (!TextUtils.isEmpty(engineerSignaturePsw) && engineerSignaturePsw.length() > 32) {
                        CryptUtils.loadEncryptedImage(engineerSignaturePath, engineerSignatureView, engineerSignaturePsw, true);
                    }
                    // The signing date is formatted with the year-month-day pattern above and
                    // stored on the site, which is saved right away. The changes to checkRecord
                    // are only written on the next saveCheckRecord.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    String time = dateFormat.format(new Date(System.currentTimeMillis()));
                    checkRecord.setUserSignaturePsw(engineerSignaturePsw);
                    checkRecord.setEngineerSignature((engineerSignaturePath));
                    siteInfo.setEngineSignatureTime(time);
                    siteDao.saveOrUpdateSiteInfo(siteInfo);
                }
            } else if (requestCode == 101) { // 用户签名
                // Same flow for the user signature, except that its key is read only after the
                // file check passes.
                userSignaturePath = data.getStringExtra("path");
                if (!TextUtils.isEmpty(userSignaturePath) && new File(userSignaturePath).exists()) {
                    userSignaturePsw = data.getStringExtra("psw");
                    if (!TextUtils.isEmpty(userSignaturePsw) && userSignaturePsw.length() > 32) {
                        CryptUtils.loadEncryptedImage(userSignaturePath, userSignatureView, userSignaturePsw, true);
                    }
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                    String time = dateFormat.format(new Date(System.currentTimeMillis()));
                    checkRecord.setUserSignature(userSignaturePath);
                    checkRecord.setUserSignaturePsw(userSignaturePsw);
                    siteInfo.setUserSignatureTime(time);
                    siteDao.saveOrUpdateSiteInfo(siteInfo);
                }
            }
        }
        if (RESULT_OK == resultCode) {
            // Each manual section returns JSON under "extraData", and an empty value leaves the
            // section as it was. The text is kept for storage and also parsed into the list used
            // by validation and by the PDF screen.
            String extraData = data.getStringExtra("extraData");
            if (!TextUtils.isEmpty(extraData)) {
                // Request codes match startInputActivity: 1 system, 2 battery, 3 operational, 4
                // device function test.
                if (requestCode == 1) {
                    systemDebugData = extraData;
                    systemDebugList = parseDebugJson(systemDebugData);
                }
                if (requestCode == 2) {
                    batteryDebugData = extraData;
                    batteryDebugList = parseDebugJson(batteryDebugData);
                }

                if (requestCode == 3) {
                    operationalData = extraData;
                    operationalDebugList = parseDebugJson(operationalData);
                }
                if (requestCode == 4) {
                    deviceFunctionTestData = extraData;
                    deviceFunctionTestList = parseDebugJson(deviceFunctionTestData);
                }
            }
        }
    }

    /**
     * Runs the base class handling, then this switch for back, preview and create, then
     * toggleSection and onCheckOptionClick for any click that reaches the end. A failed validation
     * returns early and skips both. The ids in the three switches do not overlap, so each click
     * takes effect in only one of them.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_layout://返回
                finish();
                break;
            case R.id.ll_preview_boot_report: // 现场检查报告，预览按钮
                // Preview checks run in this order: contract number, contact name, contact phone,
                // all eleven checks answered, then all four data lists non-empty. The first
                // failure shows its toast and stops. Unlike bt_create, preview does not require
                // the conclusion, the signatures, the debugger name or the version.
                Intent intentTemplate = new Intent(this, CreatePdfActivity.class);
                if (TextUtils.isEmpty(contractNumberEdit.getText().toString().trim())) {
                    ToastUtil.showShortToast(getResourceString(R.string.improve_contract_number));
                    return;
                }
                if (TextUtils.isEmpty(contractNameEdit.getText().toString().trim())) {
                    ToastUtil.showShortToast(getResourceString(R.string.please_enter_the_name_of_the_contact));
                    return;
                }
                if (TextUtils.isEmpty(contractTelEdit.getText().toString().trim())) {
                    ToastUtil.showShortToast(getResourceString(R.string.please_enter_the_tel_of_the_contact));
                    return;
                }

                // Same eleven-answer rule as validateAndOpenPdf: any check still at 0 stops the
                // preview.
                if (checkOne == 0 || checkTwo == 0 || checkThree == 0 || checkFour == 0
                        || checkFive == 0 || checkSix == 0 || checkSeven == 0 || checkEight == 0
                        || checkNine == 0 || checkTen == 0 || checkEleven == 0) {

                    ToastUtil.showShortToast(getResourceString(R.string.improve_system_installation_hardware_check_information));
                    return;
                }
                // Rebuilt here so the preview gets the current answers. For example, checkOne 1
                // and checkTwo 2 give "true" and "false" as the first two entries.
                buildCheckDataList(); // 系统开机检查信息
                if (checkDataList != null && checkDataList.size() <= 0) {
                    return;
                }

                // Checked in section order; only the first missing section is reported.
                if (systemDebugList == null || systemDebugList.isEmpty()) {
                    ToastUtil.showShortToast(getResourceString(R.string.please_get_system_debug_data_record));
                    return;
                } else if (batteryDebugList == null || batteryDebugList.isEmpty()) {
                    ToastUtil.showShortToast(getResourceString(R.string.please_get_the_battery_debug_data_record));
                    return;
                } else if (operationalDebugList == null || operationalDebugList.isEmpty()) {
                    ToastUtil.showShortToast(getResourceString(R.string.please_get_the_operating_parameter_measurement));
                    return;
                } else if (deviceFunctionTestList == null || deviceFunctionTestList.isEmpty()) {
                    ToastUtil.showShortToast(getResourceString(R.string.please_fill_in_the_device_function_test_data));
                    return;
                }

                // Extras read by CreatePdfActivity. "type" true marks a preview.
                // validateAndOpenPdf sends false instead, plus "debugUser" and "upsversion", which
                // the preview leaves out. The signature paths and keys may still be null at this
                // point.
                intentTemplate.putExtra("operationalDeBugList", (Serializable) operationalDebugList);
                intentTemplate.putExtra("batteryDeBugList", (Serializable) batteryDebugList);
                intentTemplate.putExtra("systemDeBugList", (Serializable) systemDebugList);
                intentTemplate.putExtra("type", true);
                intentTemplate.putExtra("oneStep", siteInfo);
                intentTemplate.putExtra("contractNo", contractNumberEdit.getText().toString());
                intentTemplate.putExtra("contractName", contractNameEdit.getText().toString());
                intentTemplate.putExtra("contractTel", contractTelEdit.getText().toString());
                intentTemplate.putStringArrayListExtra("checkdata", checkDataList);
                intentTemplate.putExtra("systemFunctionTestList", (Serializable) deviceFunctionTestList);
                intentTemplate.putExtra("userSignatuer", userSignaturePath);
                intentTemplate.putExtra("engineSignature", engineerSignaturePath);
                intentTemplate.putExtra("conclusion", conclusionEdit.getText().toString().trim());
                intentTemplate.putExtra("engineSignaturePsw", engineerSignaturePsw);
                intentTemplate.putExtra("userPsw",userSignaturePsw);
                // Saved before leaving, so the stored record matches what the PDF screen is given.
                saveCheckRecord();
                startActivity(intentTemplate);
                break;
            case R.id.bt_create: // 生成现场调测报告
                // validateAndOpenPdf returns true when a check failed and its toast was shown, so
                // onClick returns. False means the PDF screen was started, and the code falls
                // through to the other switches.
                if (validateAndOpenPdf()) return;
                break;
            default:
                break;
        }
        toggleSection(v);
        onCheckOptionClick(v);
    }
    /**
     * Full check before generating the final report. It returns true on the first problem, after
     * showing its toast, and false only after saving the record and starting CreatePdfActivity.
     * The order is: contact fields, the eleven checks, the four data lists, conclusion, engineer
     * signature, user signature, debugger name, then all four version parts.
     */
    private boolean validateAndOpenPdf() {
        Intent intentTemplate = new Intent(this, CreatePdfActivity.class);
        // 合同编号不为空
        if (TextUtils.isEmpty(contractNumberEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(getResourceString(R.string.improve_contract_number));
            return true;
        }
        // 联系人姓名不为空
        if (TextUtils.isEmpty(contractNameEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(getResourceString(R.string.please_enter_the_name_of_the_contact));
            return true;
        }
        // 联系人电话不为空
        if (TextUtils.isEmpty(contractTelEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(getResourceString(R.string.please_enter_the_tel_of_the_contact));
            return true;
        }

        // True when any of the eleven answers is still 0, meaning unanswered.
        boolean emptyCheckOnes = checkOne == 0 || checkTwo == 0 || checkThree == 0 || checkFour == 0
                || checkFive == 0 || checkSix == 0 || checkSeven == 0 || checkEight == 0
                || checkNine == 0 || checkTen == 0 || checkEleven == 0;

        if (emptyCheckOnes) {
            ToastUtil.showShortToast(getResourceString(R.string.improve_system_installation_hardware_check_information));
            return true;
        }

        // Built before the data checks, but the list is only sent if every later check passes.
        buildCheckDataList(); // 构造数据
        if (isDebugDataMissing(systemDebugList)) {
            ToastUtil.showShortToast(getResourceString(R.string.please_get_system_debug_data_record));
            return true;
        } else if (isDebugDataMissing(batteryDebugList)) {
            ToastUtil.showShortToast(getResourceString(R.string.please_get_the_battery_debug_data_record));
            return true;
        } else if (isDebugDataMissing(operationalDebugList)) {
            ToastUtil.showShortToast(getResourceString(R.string.please_get_the_operating_parameter_measurement));
            return true;
        } else if (isDebugDataMissing(deviceFunctionTestList)) {
            ToastUtil.showShortToast(getResourceString(R.string.please_fill_in_the_device_function_test_data));
            return true;
        }
        if (TextUtils.isEmpty(conclusionEdit.getText().toString().trim())) {
            ToastUtil.showShortToast(getResourceString(R.string.please_input_conclusion));
            return true;
        }

        // A signature counts only if its path is set, the file exists and its key is at least 32
        // characters long.
        if (TextUtils.isEmpty(engineerSignaturePath) || !new File(engineerSignaturePath).exists()
                || TextUtils.isEmpty(engineerSignaturePsw) || engineerSignaturePsw.length() < 32) {

            ToastUtil.showShortToast(getResourceString(R.string.please_sign_the_engineer));
            return true;
        }

        // Same rule for the user signature and its key.
        if (TextUtils.isEmpty(userSignaturePath) || !new File(userSignaturePath).exists()
                || TextUtils.isEmpty(userSignaturePsw) || userSignaturePsw.length() < 32) {

            ToastUtil.showShortToast(getResourceString(R.string.please_sign_the_user));
            return true;
        }

        if (TextUtils.isEmpty(((EditText) findViewById(R.id.et_debug_user)).getText().toString())) {
            ToastUtil.showShortToast(getResourceString(R.string.please_fill_in_the_debugger));
            return true;
        }

        // All four version parts are required, because they are joined into one string below.
        boolean emptyVersionInputs = TextUtils.isEmpty(((EditText) findViewById(R.id.et_version_one)).getText().toString())
                || TextUtils.isEmpty(((EditText) findViewById(R.id.et_version_two)).getText().toString())
                || TextUtils.isEmpty(((EditText) findViewById(R.id.et_version_three)).getText().toString())
                || TextUtils.isEmpty(((EditText) findViewById(R.id.et_version_four)).getText().toString());

        if (emptyVersionInputs) {
            ToastUtil.showShortToast(getResourceString(R.string.please_fill_in_the_full_version_number));
            return true;
        }

        intentTemplate.putStringArrayListExtra("checkdata", checkDataList);
        intentTemplate.putExtra("systemDeBugList", (Serializable) systemDebugList);
        intentTemplate.putExtra("batteryDeBugList", (Serializable) batteryDebugList);
        intentTemplate.putExtra("operationalDeBugList", (Serializable) operationalDebugList);
        intentTemplate.putExtra("systemFunctionTestList", (Serializable) deviceFunctionTestList);
        intentTemplate.putExtra("debugUser", ((EditText) findViewById(R.id.et_debug_user)).getText().toString());
        // false marks the final report, as opposed to true for a preview.
        intentTemplate.putExtra("type", false);
        intentTemplate.putExtra("oneStep", siteInfo); // 将站点信息带到pdf页面
        intentTemplate.putExtra("contractNo", contractNumberEdit.getText().toString());
        intentTemplate.putExtra("contractName", contractNameEdit.getText().toString());
        intentTemplate.putExtra("contractTel", contractTelEdit.getText().toString());
        intentTemplate.putExtra("engineSignaturePsw", engineerSignaturePsw); // 工程师签名密码
        intentTemplate.putExtra("userPsw", userSignaturePsw);   // 用户签名密码
        // Built as "V" + first + "R" + second + "C" + third + fourth, so the inputs 1, 2, 3 and
        // SPC100 give V1R2C3SPC100.
        intentTemplate.putExtra("upsversion", "V" + ((EditText) findViewById(R.id.et_version_one)).getText().toString()
                + "R" + ((EditText) findViewById(R.id.et_version_two)).getText().toString()
                + "C" + ((EditText) findViewById(R.id.et_version_three)).getText().toString()
                + ((EditText) findViewById(R.id.et_version_four)).getText().toString());
        intentTemplate.putExtra("conclusion", conclusionEdit.getText().toString().trim());
        intentTemplate.putExtra("userSignatuer", userSignaturePath);
        intentTemplate.putExtra("engineSignature", engineerSignaturePath);

        // Stored before the hand-off, as in the preview branch.
        saveCheckRecord();
        startActivity(intentTemplate);
        return false;
    }
    /** 系统开机检查-构造数据 */
    private void buildCheckDataList() {
        // Cleared first, so every build leaves exactly eleven entries, in check order one to
        // eleven. Only 1 maps to "true"; both 2 and an unanswered 0 map to "false", though both
        // callers reject 0 before building.
        checkDataList.clear();
        if (checkOne == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkTwo == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkThree == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkFour == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkFive == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkSix == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkSeven == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkEight == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkNine == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }

        if (checkTen == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }
        if (checkEleven == 1) {
            checkDataList.add("true");
        } else {
            checkDataList.add("false");
        }
    }

    // 编写通用转换方法
    public static String arrayToString(List<UpsSystemDeBug> list) throws JSONException {
        // Serializes each entry, in list order, as an object with "infoID" and "value"; one entry
        // with id a and value 5 gives [{"infoID":"a","value":"5"}]. In org.json, putting a null
        // value removes the key, so an entry without a value is written without a "value" field.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            UpsSystemDeBug det = list.get(i);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("infoID", det.getInfoID());
            jsonObj.put("value", det.getValue());
            jsonArray.put(jsonObj);
        }
        return jsonArray.toString();
    }
    public static String arrayToStringDevice(List<UpsSystemDeBug> list) throws JSONException {
        // This drops the value read from the device. An entry whose value is exactly "3" is
        // written as "是" and every other entry, including one without a value, as "否", so the
        // stored string holds yes/no text only.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            UpsSystemDeBug det = list.get(i);
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("infoID", det.getInfoID());
            if("3".equals(det.getValue())){
                jsonObj.put("value", "是");

            }else{
                jsonObj.put("value", "否");

            }
            jsonArray.put(jsonObj);
        }
        return jsonArray.toString();
    }

    /**
     * requestId is both the extra read by the input screen and the request code matched in
     * onActivityResult. The site's serial code goes along under "siteSn", so siteInfo must be set.
     */
    private void startInputActivity(int requestId) {
        Intent intentPath = new Intent(this, InformationCollectionActivity.class);
        intentPath.putExtra("requestCode", requestId);
        intentPath.putExtra("siteSn", siteInfo.getSncode());
        startActivityForResult(intentPath, requestId);
    }

    /**
     * Reverses arrayToString. Null or empty text gives an empty list. A JSONException, from
     * malformed text or from an entry missing "infoID" or "value", is logged and ends the loop, so
     * the entries parsed before the bad one are still returned. The result is never null.
     */
    private List<UpsSystemDeBug> parseDebugJson(String json) {
        List<UpsSystemDeBug> results = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    UpsSystemDeBug inputDebug = new UpsSystemDeBug();
                    inputDebug.setInfoID(jsonObject.getString("infoID"));
                    inputDebug.setValue(jsonObject.getString("value"));
                    results.add(inputDebug);
                }
            } catch (JSONException e) {
                Log.d("", e.getMessage());
            }
        }
        return results;
    }

    /**
     * Used by validateAndOpenPdf; the preview branch runs the same test inline.
     */
    private boolean isDebugDataMissing(List<UpsSystemDeBug> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Restores the first stored row for this site, or starts an empty record when none exists.
     * pdfDao is created here, so this must run before any saveCheckRecord.
     */
    private void restoreCheckRecord() {
        pdfDao = new CreateSitePdfDao(this); // 保存到数据库表
        // Rows are matched on the "sncode" column against the site's serial code.
        List<CreateSitePdf> listRecord = pdfDao.queryByField("sncode", siteInfo.getSncode());
        if (listRecord != null && listRecord.size() > 0) {
            restoreRecord(listRecord);
        } else {
            checkRecord = new CreateSitePdf();
        }
        // For offline sites all four fetch buttons are greyed and disabled, which leaves manual
        // input as the only way to fill the sections. The input buttons stay active.
        if (siteInfo.isOffline()) {
            operationalDataView.setBackgroundResource(R.drawable.check_gray_ups);
            operationalDataView.setEnabled(false);
            sysCheckDebuggingView.setBackgroundResource(R.drawable.check_gray_ups);
            sysCheckDebuggingView.setEnabled(false);
            batteryDebuggingView.setBackgroundResource(R.drawable.check_gray_ups);
            batteryDebuggingView.setEnabled(false);
            deviceFunctionTestView.setBackgroundResource(R.drawable.check_gray_ups);
            deviceFunctionTestView.setEnabled(false);
        }
    }

    private void restoreRecord(List<CreateSitePdf> listRecord) {
        // 检查过程记录
        checkRecord = listRecord.get(0);
        // Only the first matching row is used. Each stored section string that is not empty is
        // parsed back into its list; when the screen was opened with "history" true, that
        // section's fetch button is also disabled so stored data is not fetched again.
        operationalData = checkRecord.getOperationalData();
        systemDebugData = checkRecord.getDebugData();
        batteryDebugData = checkRecord.getBatteryData();
        deviceFunctionTestData = checkRecord.getDeviceFuctionTest();

        if (!TextUtils.isEmpty(operationalData)) {
            operationalDebugList = parseDebugJson(operationalData);
            if (getIntent().getBooleanExtra("history", false)) {
                operationalDataView.setBackgroundResource(R.drawable.check_gray_ups);
                operationalDataView.setEnabled(false);
            }
        }

        if (!TextUtils.isEmpty(systemDebugData)) {
            systemDebugList = parseDebugJson(systemDebugData);
            if (getIntent().getBooleanExtra("history", false)) {
                sysCheckDebuggingView.setBackgroundResource(R.drawable.check_gray_ups);
                sysCheckDebuggingView.setEnabled(false);
            }
        }

        if (!TextUtils.isEmpty(batteryDebugData)) {
            batteryDebugList = parseDebugJson(batteryDebugData);
            if (getIntent().getBooleanExtra("history", false)) {
                batteryDebuggingView.setBackgroundResource(R.drawable.check_gray_ups);
                batteryDebuggingView.setEnabled(false);
            }
        }

        if (!TextUtils.isEmpty(deviceFunctionTestData)) {
            deviceFunctionTestList = parseDebugJson(deviceFunctionTestData);
            if (getIntent().getBooleanExtra("history", false)) {
                deviceFunctionTestView.setBackgroundResource(R.drawable.check_gray_ups);
                deviceFunctionTestView.setEnabled(false);
            }
        }

        // Each stored answer both styles its pair and refills its field. A stored 0 leaves the
        // pair in its layout style and the check unanswered.
        int score1 = checkRecord.getCheckOne();
        setOptionState(score1, contentOneYesView, contentOneNoView);
        checkOne = checkRecord.getCheckOne();

        int score2 = checkRecord.getCheckTwo();
        setOptionState(score2, contentTwoYesView, contentTwoNoView);
        checkTwo = checkRecord.getCheckTwo();

        int score3 = checkRecord.getCheckThree();
        setOptionState(score3, contentThreeYesView, contentThreeNoView);
        checkThree = checkRecord.getCheckThree();

        int score4 = checkRecord.getCheckFour();
        setOptionState(score4, contentFourYesView, contentFourNoView);
        checkFour = checkRecord.getCheckFour();

        int score5 = checkRecord.getCheckFive();
        setOptionState(score5, contentFiveYesView, contentFiveNoView);
        checkFive = checkRecord.getCheckFive();

        int score6 = checkRecord.getCheckSix();
        setOptionState(score6, contentSixYesView, contentSixNoView);
        checkSix = checkRecord.getCheckSix();

        int score7 = checkRecord.getCheckSeven();
        setOptionState(score7, contentSevenYesView, contentSevenNoView);
        checkSeven = checkRecord.getCheckSeven();

        int score8 = checkRecord.getCheckEight();
        setOptionState(score8, contentEightYesView, contentEightNoView);
        checkEight = checkRecord.getCheckEight();

        int score9 = checkRecord.getCheckNine();
        setOptionState(score9, contentNineYesView, contentNineNoView);
        checkNine = checkRecord.getCheckNine();

        int score10 = checkRecord.getCheckTen();
        setOptionState(score10, contentTenYesView, contentTenNoView);
        checkTen = checkRecord.getCheckTen();

        int score11 = checkRecord.getCheckEleven();
        setOptionState(score11, contentElevenYesView, contentElevenNoView);
        checkEleven = checkRecord.getCheckEleven();

        // Stored texts replace the inputs only when they are non-empty, so an empty stored value
        // leaves whatever the layout holds.
        if (!TextUtils.isEmpty(checkRecord.getContractNo())) {
            contractNumberEdit.setText(checkRecord.getContractNo());
        }
        if (!TextUtils.isEmpty(checkRecord.getContractName())) {
            contractNameEdit.setText(checkRecord.getContractName());
        }
        if (!TextUtils.isEmpty(checkRecord.getGetContractTel())) {
            contractTelEdit.setText(checkRecord.getGetContractTel());
        }
        if (!TextUtils.isEmpty(checkRecord.getCheckConclusion())) {
            conclusionEdit.setText(checkRecord.getCheckConclusion());
        }

        if (!TextUtils.isEmpty(checkRecord.getDebugUser())) {
            ((EditText) findViewById(R.id.et_debug_user)).setText(checkRecord.getDebugUser());
        }
        if (!TextUtils.isEmpty(checkRecord.getVersionV())) {
            ((EditText) findViewById(R.id.et_version_one)).setText(checkRecord.getVersionV());
        }
        if (!TextUtils.isEmpty(checkRecord.getVersionR())) {
            ((EditText) findViewById(R.id.et_version_two)).setText(checkRecord.getVersionR());
        }
        if (!TextUtils.isEmpty(checkRecord.getVersionC())) {
            ((EditText) findViewById(R.id.et_version_three)).setText(checkRecord.getVersionC());
        }
        if (!TextUtils.isEmpty(checkRecord.getVersionOther())) {
            ((EditText) findViewById(R.id.et_version_four)).setText(checkRecord.getVersionOther());
        }

        // The signature path and key are restored into the fields even when the file is gone; only
        // drawing the image waits for the file to exist.
        engineerSignaturePath = checkRecord.getEngineerSignature();
        engineerSignaturePsw = checkRecord.getEngineerSignaturePsw();
        boolean isSignatureAvailable = !TextUtils.isEmpty(engineerSignaturePath)
                && new File(engineerSignaturePath).exists();

        if (isSignatureAvailable) {
            loadEngineerSignature();
        }

        userSignaturePath = checkRecord.getUserSignature();
        userSignaturePsw = checkRecord.getUserSignaturePsw();
        boolean isUserSignatureAvailable = !TextUtils.isEmpty(userSignaturePath)
                && new File(userSignaturePath).exists();

        if (isUserSignatureAvailable) {
            loadUserSignature();
        }
    }
    /**
     * Shows a stored choice: 1 selects yes, 2 selects no, and any other value changes nothing.
     */
    private void setOptionState(int selectedOption, TextView yesView, TextView noView) {
        if (selectedOption == 1) {
            setOptionStyle(yesView, true);
            setOptionStyle(noView, false);
        }
        if (selectedOption == 2) {
            setOptionStyle(yesView, false);
            setOptionStyle(noView, true);
        }
    }

    /**
     * Takes the name of the path's parent directory; a path ending in /signature/eng.png gives
     * "signature". For a file in a directory of that name, GlobalConstant.signatureDir is deleted
     * instead of the image being shown. In any other location, the decrypted image is drawn when
     * the key is longer than 32 characters. The path must contain at least one "/".
     */
    private void loadEngineerSignature() {
        final String engineerfilePath = engineerSignaturePath.substring(0, engineerSignaturePath.lastIndexOf("/"));
        String engineerdir = engineerfilePath.substring(engineerfilePath.lastIndexOf("/") + 1);
        if (engineerdir.equals("signature")) { // 签名文件位于signature目录时删除该目录
            FileUtils.deleteFileOrDirectory(this, GlobalConstant.signatureDir);
        } else {
            if (!TextUtils.isEmpty(engineerSignaturePsw) && engineerSignaturePsw.length() > 32) {
                CryptUtils.loadEncryptedImage(engineerSignaturePath, engineerSignatureView, engineerSignaturePsw, true);
            }
        }
    }

    /**
     * Same steps as loadEngineerSignature, applied to the user signature and its view.
     */
    private void loadUserSignature() {
        final String path = userSignaturePath.substring(0, userSignaturePath.lastIndexOf("/"));
        String dir = path.substring(path.lastIndexOf("/") + 1);
        if (dir.equals("signature")) { // 签名文件位于signature目录时删除该目录
            FileUtils.deleteFileOrDirectory(this, GlobalConstant.signatureDir);
        } else {
            if (!TextUtils.isEmpty(userSignaturePsw) && userSignaturePsw.length() > 32) {
                CryptUtils.loadEncryptedImage(userSignaturePath, userSignatureView, userSignaturePsw, true);
            }
        }
    }
    /**
     * Handles the 22 check views, making each pair exclusive and recording 1 for yes and 2 for no.
     * It also starts three of the four fetches; the system fetch is started from toggleSection.
     */
    private void onCheckOptionClick(View v) {
        switch (v.getId()) {
            case R.id.tv_content_one_yes:
                setOptionStyle(contentOneYesView, true);
                setOptionStyle(contentOneNoView, false);
                checkOne = 1;
                break;
            case R.id.tv_content_one_no:
                setOptionStyle(contentOneYesView, false);
                setOptionStyle(contentOneNoView, true);
                checkOne = 2;
                break;
            case R.id.tv_content_two_yes:
                setOptionStyle(contentTwoYesView, true);
                setOptionStyle(contentTwoNoView, false);
                checkTwo = 1;
                break;
            case R.id.tv_content_two_no:
                setOptionStyle(contentTwoYesView, false);
                setOptionStyle(contentTwoNoView, true);
                checkTwo = 2;
                break;
            case R.id.tv_content_three_yes:
                setOptionStyle(contentThreeYesView, true);
                setOptionStyle(contentThreeNoView, false);
                checkThree = 1;
                break;
            case R.id.tv_content_three_no:
                setOptionStyle(contentThreeYesView, false);
                setOptionStyle(contentThreeNoView, true);
                checkThree = 2;
                break;
            case R.id.tv_content_four_yes:
                setOptionStyle(contentFourYesView, true);
                setOptionStyle(contentFourNoView, false);
                checkFour = 1;
                break;
            case R.id.tv_content_four_no:
                setOptionStyle(contentFourYesView, false);
                setOptionStyle(contentFourNoView, true);
                checkFour = 2;
                break;
            case R.id.tv_content_five_yes:
                setOptionStyle(contentFiveYesView, true);
                setOptionStyle(contentFiveNoView, false);
                checkFive = 1;
                break;
            case R.id.tv_content_five_no:
                setOptionStyle(contentFiveYesView, false);
                setOptionStyle(contentFiveNoView, true);
                checkFive = 2;
                break;
            case R.id.tv_content_six_yes:
                setOptionStyle(contentSixYesView, true);
                setOptionStyle(contentSixNoView, false);
                checkSix = 1;
                break;
            case R.id.tv_content_six_no:
                setOptionStyle(contentSixYesView, false);
                setOptionStyle(contentSixNoView, true);
                checkSix = 2;
                break;
            case R.id.tv_content_seven_yes:
                setOptionStyle(contentSevenNoView, false);
                setOptionStyle(contentSevenYesView, true);
                checkSeven = 1;
                break;
            case R.id.tv_content_seven_no:
                setOptionStyle(contentSevenYesView, false);
                setOptionStyle(contentSevenNoView, true);
                checkSeven = 2;
                break;
            case R.id.tv_content_eight_yes:
                setOptionStyle(contentEightYesView, true);
                setOptionStyle(contentEightNoView, false);
                checkEight = 1;
                break;
            case R.id.tv_content_eight_no:
                setOptionStyle(contentEightYesView, false);
                setOptionStyle(contentEightNoView, true);
                checkEight = 2;
                break;
            case R.id.tv_content_nine_yes:
                setOptionStyle(contentNineYesView, true);
                setOptionStyle(contentNineNoView, false);
                checkNine = 1;
                break;
            case R.id.tv_content_nine_no:
                setOptionStyle(contentNineYesView, false);
                setOptionStyle(contentNineNoView, true);
                checkNine = 2;
                break;
            case R.id.tv_content_ten_yes:
                setOptionStyle(contentTenYesView, true);
                setOptionStyle(contentTenNoView, false);
                checkTen = 1;
                break;
            case R.id.tv_content_ten_no:
                setOptionStyle(contentTenYesView, false);
                setOptionStyle(contentTenNoView, true);
                checkTen = 2;
                break;
            case R.id.tv_content_eleven_yes:
                setOptionStyle(contentElevenYesView, true);
                setOptionStyle(contentElevenNoView, false);
                checkEleven = 1;
                break;
            case R.id.tv_content_eleven_no:
                setOptionStyle(contentElevenYesView, false);
                setOptionStyle(contentElevenNoView, true);
                checkEleven = 2;
                break;
            case R.id.tv_sys_battery_debugging: // 电池调测
                fetchBatteryDebugData();
                break;
            case R.id.tv_operational_data: // 关键运行数据
                fetchOperationalData();
                break;
            case R.id.tv_device_function_test: // 设备功能测试
                fetchDeviceFunctionTest();
                break;
        }
    }

    /**
     * Shows a progress dialog before starting the worker, and messageHandler closes it when the
     * worker posts message 1. isNewUps picks the sigInfo request form over the older DevId/SigId
     * form.
     */
    private void fetchBatteryDebugData() {
        MyDefineProgressUtil.setInProgress(false); // 显示获取数据的进度
        MyDefineProgressUtil.showProgress(getResources().getString(R.string.get_ups_data), false, null);
        if (siteInfo.isNewUps()) {
            fetchBatteryDebugDataNew();
        } else {
            getBatteryDeBugData();
        }
    }

    /**
     * Same flow as fetchBatteryDebugData for the operational section, finished by message 2.
     */
    private void fetchOperationalData() {
        MyDefineProgressUtil.setInProgress(false);
        MyDefineProgressUtil.showProgress(getResources().getString(R.string.get_ups_data), false, null);
        if (siteInfo.isNewUps()) {
            fetchOperationalDataNew();
        } else {
            fetchOperationalDataLegacy();
        }
    }

    /**
     * Same flow for the device function test, finished by message 3.
     */
    private void fetchDeviceFunctionTest() {
        MyDefineProgressUtil.setInProgress(false);
        MyDefineProgressUtil.showProgress(getResources().getString(R.string.get_ups_data), false, null);
        if (siteInfo.isNewUps()) {
            fetchDeviceFunctionTestNew();
        } else {
            fetchDeviceFunctionTestLegacy();
        }
    }

    /**
     * isLoad true draws the selected background and green text; false draws the unselected
     * background and grey text.
     */
    private void setOptionStyle(TextView txt, boolean isLoad) {
        if (isLoad) {
            txt.setBackgroundResource(R.drawable.check_selected);
            txt.setTextColor(getResources().getColor(R.color.color_16cd13));
        } else {
            txt.setBackgroundResource(R.drawable.check_unselected);
            txt.setTextColor(getResources().getColor(R.color.color_666666));
        }
    }

    /**
     * Handles the save button, the expandable sections, opening the signature and input screens,
     * and the system fetch. Each section header flips its content, and its divider where one
     * exists, between VISIBLE and GONE, and swaps the arrow icon to match.
     */
    private void toggleSection(View v) {
        switch (v.getId()) {
            case R.id.head_btn:// 保存
                // Manual save; it writes the same record as the save that follows a fetch.
                saveCheckRecord();
                ToastUtil.showShortToast(getResourceString(R.string.me_picture_save));
                break;
            case R.id.ll_contract_information: // 用户信息内容展开
                if (findViewById(R.id.ll_contract_information_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_contract_information_content).setVisibility(View.GONE);
                    findViewById(R.id.v_second).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_contract_arrow_up_down)).setImageResource(R.drawable.next_bottom_xxxhdpi);
                } else {
                    findViewById(R.id.ll_contract_information_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_second).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_contract_arrow_up_down)).setImageResource(R.drawable.up_bottom_xxxhdpi);
                }
                break;
            case R.id.ll_debugging_conclusion: // 调测结论
                if (findViewById(R.id.ll_debugging_user).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_debugging_user).setVisibility(View.GONE);
                    findViewById(R.id.v_eight).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_conclusion_arrow_up_down)).setImageResource(R.drawable.next_bottom_xxxhdpi);
                } else {
                    findViewById(R.id.ll_debugging_user).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_eight).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_conclusion_arrow_up_down)).setImageResource(R.drawable.up_bottom_xxxhdpi);
                }
                break;
            case R.id.ll_debugging_ups_version: // 调测后ups版本号内容展开
                if (findViewById(R.id.ll_ups_version).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_ups_version).setVisibility(View.GONE);
                    findViewById(R.id.v_line_ups_version).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_ups_version_debug_up_down)).setImageResource(R.drawable.next_bottom_xxxhdpi);
                } else {
                    findViewById(R.id.ll_ups_version).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_line_ups_version).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_ups_version_debug_up_down)).setImageResource(R.drawable.up_bottom_xxxhdpi);
                }
                break;
            case R.id.ll_signature: // 签字钩选
                if (findViewById(R.id.ll_signature_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_signature_content).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_sign_arrow_up_down)).setImageResource(R.drawable.next_bottom_xxxhdpi);
                } else {
                    findViewById(R.id.ll_signature_content).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_sign_arrow_up_down)).setImageResource(R.drawable.up_bottom_xxxhdpi);
                }
                break;
            case R.id.ll_signature_engineer:// 打开签名
                // Request code 100 for the engineer and 101 for the user; onActivityResult matches
                // these together with result code 100.
                startActivityForResult(new Intent(this, SignatureActivity.class), 100);
                break;
            case R.id.ll_signature_user:// 打开签名
                startActivityForResult(new Intent(this, SignatureActivity.class), 101);
                break;
            case R.id.ll_site_msg: // 站点信息展开
                if (findViewById(R.id.ll_site_msg_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_site_msg_content).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_site_arrow_up_down)).setImageResource(R.drawable.next_bottom_xxxhdpi);
                } else {
                    findViewById(R.id.ll_site_msg_content).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_site_arrow_up_down)).setImageResource(R.drawable.up_bottom_xxxhdpi);
                }
                break;
            case R.id.ll_sys_check_mgs: // 系统检查状况钩选展开
                if (findViewById(R.id.ll_sys_check_content).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.ll_sys_check_content).setVisibility(View.GONE);
                    findViewById(R.id.v_three).setVisibility(View.GONE);
                    ((ImageView) findViewById(R.id.iv_hardware_arrow_up_down)).setImageResource(R.drawable.next_bottom_xxxhdpi);
                } else {
                    findViewById(R.id.ll_sys_check_content).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_three).setVisibility(View.VISIBLE);
                    ((ImageView) findViewById(R.id.iv_hardware_arrow_up_down)).setImageResource(R.drawable.up_bottom_xxxhdpi);
                }
                break;
            case R.id.tv_input_device_function_test: // 输入设备功能测试
                // Request codes 4, 3, 2 and 1 come back to onActivityResult and pick which section
                // the returned JSON fills.
                startInputActivity(4);
                break;
            case R.id.tv_input_operational_data: // 输入关键运行数据
                startInputActivity(3);
                break;
            case R.id.tv_input_sys_battery_debugging: // 输入电池调测数据
                startInputActivity(2);
                break;
            case R.id.tv_input_sys_check_debugging: // 输入系统检查调测数据
                startInputActivity(1);
                break;
            case R.id.tv_sys_check_debugging: // 系统检查调测数据
                // System fetch, same pattern as the other three, finished by message 0.
                MyDefineProgressUtil.setInProgress(false); // 显示获取数据的进度
                MyDefineProgressUtil.showProgress(getResources().getString(R.string.get_ups_data), false, null);
                if (siteInfo.isNewUps()) {
                    fetchSysDebugDataNew();
                } else {
                    getSysDeBugData();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Copies every field and input into checkRecord, then updates the row when one with this
     * serial code exists and inserts one otherwise. It is called from messageHandler after each
     * fetch, from the save button and before each hand-off to CreatePdfActivity, and it needs
     * pdfDao and checkRecord from restoreCheckRecord.
     */
    private void saveCheckRecord() {

        List<CreateSitePdf> listRecord = pdfDao.queryByField("sncode",String.valueOf(siteInfo.getSncode()));
        // Set on every save so a newly created record gets its key; the query above uses the same
        // value.
        checkRecord.setSncode(String.valueOf(siteInfo.getSncode()));
        checkRecord.setBatteryData(batteryDebugData);
        checkRecord.setOperationalData(operationalData);
        checkRecord.setDebugData(systemDebugData);
        // Section strings are stored in the JSON form that restoreRecord parses back into lists.
        checkRecord.setDeviceFuctionTest(deviceFunctionTestData);
        checkRecord.setCheckOne(checkOne);
        checkRecord.setCheckTwo(checkTwo);
        checkRecord.setCheckThree(checkThree);
        checkRecord.setCheckFour(checkFour);
        checkRecord.setCheckFive(checkFive);
        checkRecord.setCheckSix(checkSix);
        checkRecord.setCheckSeven(checkSeven);
        checkRecord.setCheckEight(checkEight);
        checkRecord.setCheckNine(checkNine);
        checkRecord.setCheckTen(checkTen);
        checkRecord.setCheckEleven(checkEleven);
        checkRecord.setVersionV(((EditText) findViewById(R.id.et_version_one)).getText().toString());
        checkRecord.setVersionR(((EditText) findViewById(R.id.et_version_two)).getText().toString());
        checkRecord.setVersionC(((EditText) findViewById(R.id.et_version_three)).getText().toString());
        checkRecord.setVersionOther(((EditText) findViewById(R.id.et_version_four)).getText().toString());
        checkRecord.setDebugUser(((EditText) findViewById(R.id.et_debug_user)).getText().toString());
        checkRecord.setGetContractTel(contractTelEdit.getText().toString());
        checkRecord.setContractName(contractNameEdit.getText().toString().trim());
        checkRecord.setContractNo(contractNumberEdit.getText().toString().trim());
        checkRecord.setUserSignature(userSignaturePath);
        checkRecord.setEngineerSignature(engineerSignaturePath);
        checkRecord.setUserSignaturePsw(userSignaturePsw);
        checkRecord.setEngineerSignaturePsw(engineerSignaturePsw);
        checkRecord.setCheckConclusion(conclusionEdit.getText().toString());
        // The lookup above decides between updating the existing row and inserting a new one.
        if (listRecord !=null && listRecord.size()>0 ){
            pdfDao.saveOrUpdate(checkRecord);
        }else {
            pdfDao.insert(checkRecord);
        }
    }

    /**
     * Legacy fetch of the operational section on a new single-thread executor. The request gives
     * the signal count under "SigNum" and each signal as a "DevId_n"/"SigId_n" pair counted from
     * 0, here 21 pairs numbered 0 to 20. The reply is parsed by StringParse.parseSystemDebugs and
     * kept both as a list and as JSON text.
     */
    private void fetchOperationalDataLegacy() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            // Sets up the HTTPS target before the request is posted from this worker thread.
            initServerConnection();
            // 关键运行参数
            Map<String, String> params_operational = new HashMap<>();
            params_operational.put("SigNum", "21");
            params_operational.put("DevId_0", "1");
            params_operational.put("SigId_0", "1201");
            params_operational.put("DevId_1", "1");
            params_operational.put("SigId_1", "1202");
            params_operational.put("DevId_2", "1");
            params_operational.put("SigId_2", "1203");
            params_operational.put("DevId_3", "1");
            params_operational.put("SigId_3", "1210");
            params_operational.put("DevId_4", "1");
            params_operational.put("SigId_4", "1222");
            params_operational.put("DevId_5", "1");
            params_operational.put("SigId_5", "1223");
            params_operational.put("DevId_6", "1");
            params_operational.put("SigId_6", "1224");
            params_operational.put("DevId_7", "1");
            params_operational.put("SigId_7", "1231");
            params_operational.put("DevId_8", "1");
            params_operational.put("SigId_8", "1235");
            params_operational.put("DevId_9", "1");
            params_operational.put("SigId_9", "1236");
            params_operational.put("DevId_10", "1");
            params_operational.put("SigId_10", "1237");
            params_operational.put("DevId_11", "1");
            params_operational.put("SigId_11", "1244");
            params_operational.put("DevId_12", "1");
            params_operational.put("SigId_12", "1211");
            params_operational.put("DevId_13", "1");
            params_operational.put("SigId_13", "1212");
            params_operational.put("DevId_14", "1");
            params_operational.put("SigId_14", "1213");
            params_operational.put("DevId_15", "1");
            params_operational.put("SigId_15", "1254");
            params_operational.put("DevId_16", "1");
            params_operational.put("SigId_16", "1255");
            params_operational.put("DevId_17", "1");
            params_operational.put("SigId_17", "1256");
            params_operational.put("DevId_18", "1");
            params_operational.put("SigId_18", "1241");
            params_operational.put("DevId_19", "1");
            params_operational.put("SigId_19", "1242");
            params_operational.put("DevId_20", "1");
            params_operational.put("SigId_20", "1243");


            String respString = NetUtil.postRequest(this, "goform/AppSigValueQuery", params_operational);
            // Both section fields change only when the reply is not empty; otherwise they keep
            // their earlier values.
            if (!TextUtils.isEmpty(respString)) {
                String json = NetUtil.postRequest(this, "goform/AppSigValueQuery", params_operational);
                List<UpsSystemDeBug> results = StringParse.parseSystemDebugs(json);
                operationalDebugList = results;

                try {
                    operationalData = arrayToString(operationalDebugList);
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
            }
            // Posted whether or not the request succeeded, so the progress dialog is always closed
            // and the record saved.
            messageHandler.sendEmptyMessage(2);
        });
    }

    /**
     * New-protocol fetch of the operational section. The count goes under "sigNum" and each signal
     * is a "device-signal" string under "sigInfo1" upward. The reply is parsed by
     * StringParse.parseDebugItems.
     */
    private void fetchOperationalDataNew() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            String resp = null;
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            Map<String, String> paramsOperationalNew = new HashMap<>();
            paramsOperationalNew.put("sigNum", "21");
            paramsOperationalNew.put("sigInfo1", "1-4609");
            paramsOperationalNew.put("sigInfo2", "1-4610");
            paramsOperationalNew.put("sigInfo3", "1-4611");
            paramsOperationalNew.put("sigInfo4", "1-4624");
            paramsOperationalNew.put("sigInfo5", "1-4642");
            paramsOperationalNew.put("sigInfo6", "1-4643");
            paramsOperationalNew.put("sigInfo7", "1-4644");
            paramsOperationalNew.put("sigInfo8", "1-4657");
            paramsOperationalNew.put("sigInfo9", "1-4661");
            paramsOperationalNew.put("sigInfo10", "1-4662");
            paramsOperationalNew.put("sigInfo11", "1-4663");
            paramsOperationalNew.put("sigInfo12", "1-4676");
            paramsOperationalNew.put("sigInfo13", "1-4625");
            paramsOperationalNew.put("sigInfo14", "1-4626");
            paramsOperationalNew.put("sigInfo15", "1-4627");
            paramsOperationalNew.put("sigInfo16", "1-4692");
            paramsOperationalNew.put("sigInfo17", "1-4693");
            paramsOperationalNew.put("sigInfo18", "1-4694");
            paramsOperationalNew.put("sigInfo19", "1-4673");
            paramsOperationalNew.put("sigInfo20", "1-4674");
            paramsOperationalNew.put("sigInfo21", "1-4675");

            // 其余信号位留空
            for (int i = 22; i < 51; i++) {
                paramsOperationalNew.put("sigInfo" + i, "");
            }

            // The request always carries sigInfo1 to sigInfo50: here 21 filled keys plus the 29
            // empty ones (22 to 50) from the loop above.
            resp = upsDataRequest2.getMultiSigValue(paramsOperationalNew);
            if (!TextUtils.isEmpty(resp)) {
                operationalDebugList = StringParse.parseDebugItems(resp);

                try {
                    operationalData = arrayToString(operationalDebugList);
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
            }
            // Posted whatever the reply, so the dialog closes and the record is saved even when
            // nothing was read.
            messageHandler.sendEmptyMessage(2);
        });
    }

    /**
     * Device function test over the new protocol: 6 signals plus 44 empty keys, 7 to 50, making 50
     * in all. The list keeps the parsed values, while the stored text goes through
     * arrayToStringDevice, so the two hold different values until the record is reloaded.
     */
    private void fetchDeviceFunctionTestNew() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            // 设备功能测试
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            Map<String, String> paramsDevice2 = new HashMap<>();
            String resp = null;
            paramsDevice2.put("sigNum", "6");
            paramsDevice2.put("sigInfo1", "1-9057");
            paramsDevice2.put("sigInfo2", "1-9058");
            paramsDevice2.put("sigInfo3", "1-9059");
            paramsDevice2.put("sigInfo4", "1-9060");
            paramsDevice2.put("sigInfo5", "1-9061");
            paramsDevice2.put("sigInfo6", "1-9062");

            for (int i = 7; i < 51; i++) {
                paramsDevice2.put("sigInfo" + i, "");
            }

            resp = upsDataRequest2.getMultiSigValue(paramsDevice2);
            if (!TextUtils.isEmpty(resp)) {
                deviceFunctionTestList = StringParse.parseDebugItems(resp);
                if (deviceFunctionTestList != null) {
                    try {
                        deviceFunctionTestData = arrayToStringDevice(deviceFunctionTestList);
                    } catch (JSONException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }
            messageHandler.sendEmptyMessage(3);
        });
    }

    /**
     * Legacy device function test with 6 DevId/SigId pairs numbered 0 to 5, finished by message 3.
     */
    private void fetchDeviceFunctionTestLegacy() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            initServerConnection();
            // 设备功能测试
            Map<String, String> params_device = new HashMap<String, String>();
            params_device.put("SigNum", "6");
            params_device.put("DevId_0", "1");
            params_device.put("SigId_0", "2361");
            params_device.put("DevId_1", "1");
            params_device.put("SigId_1", "2362");
            params_device.put("DevId_2", "1");
            params_device.put("SigId_2", "2363");
            params_device.put("DevId_3", "1");
            params_device.put("SigId_3", "2364");
            params_device.put("DevId_4", "1");
            params_device.put("SigId_4", "2365");
            params_device.put("DevId_5", "1");
            params_device.put("SigId_5", "2366");
            if (!TextUtils.isEmpty(NetUtil.postRequest(this, "goform/AppSigValueQuery", params_device))) {
                String json = NetUtil.postRequest(this, "goform/AppSigValueQuery", params_device);
                try {
                    List<UpsSystemDeBug> results = StringParse.parseSystemDebugs(json);

                    if (results != null) {
                        deviceFunctionTestData = arrayToStringDevice(results);
                        // Parsing the converted text back gives the list the same yes/no values as
                        // the stored string.
                        deviceFunctionTestList = parseDebugJson(deviceFunctionTestData);
                    }
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }

            }
            messageHandler.sendEmptyMessage(3);
        });
    }

    /**
     * Battery section over the new protocol: 16 signals plus 34 empty keys, 17 to 50, finished by
     * message 1.
     */
    private void fetchBatteryDebugDataNew() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            // 电池调测
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            Map<String, String> paramsBattery = new HashMap<String, String>();
            paramsBattery.put("sigNum", "16");
            String resp = null;
            paramsBattery.put("sigInfo1", "110-8971");
            paramsBattery.put("sigInfo2", "110-8972");
            paramsBattery.put("sigInfo3", "110-8970");
            paramsBattery.put("sigInfo4", "110-8194");
            paramsBattery.put("sigInfo5", "110-8478");
            paramsBattery.put("sigInfo6", "110-8451");
            paramsBattery.put("sigInfo7", "110-8196");
            paramsBattery.put("sigInfo8", "110-8455");
            paramsBattery.put("sigInfo9", "110-8452");
            paramsBattery.put("sigInfo10", "110-8462");
            paramsBattery.put("sigInfo11", "110-8463");
            paramsBattery.put("sigInfo12", "110-8466");
            paramsBattery.put("sigInfo13", "110-8465");
            paramsBattery.put("sigInfo14", "110-8459");
            paramsBattery.put("sigInfo15", "110-8468");
            paramsBattery.put("sigInfo16", "110-8467");

            for (int i = 17; i < 51; i++) {
                paramsBattery.put("sigInfo" + i, "");
            }

            resp = upsDataRequest2.getMultiSigValue(paramsBattery);
            if (!TextUtils.isEmpty(resp)) {
                batteryDebugList = StringParse.parseDebugItems(resp);

                try {
                    batteryDebugData = arrayToString(batteryDebugList);
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
            }
            messageHandler.sendEmptyMessage(1);
        });
    }



    /**
     * System section over the new protocol: 47 signals plus 3 empty keys, 48 to 50, finished by
     * message 0. A null parse result leaves the stored text unchanged.
     */
    private void fetchSysDebugDataNew() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            UPSDataRequest2 upsDataRequest2 = new UPSDataRequest2();
            Map<String, String> paramsHardWare2 = new HashMap<String, String>();
            paramsHardWare2.put("sigNum", "47");
            String resp = null;
            paramsHardWare2.put("sigInfo1", "1-8196");
            paramsHardWare2.put("sigInfo2", "1-8481");
            paramsHardWare2.put("sigInfo3", "1-8201");
            paramsHardWare2.put("sigInfo4", "1-8208");
            paramsHardWare2.put("sigInfo5", "1-8211");
            paramsHardWare2.put("sigInfo6", "1-8214");
            paramsHardWare2.put("sigInfo7", "110-8970");
            paramsHardWare2.put("sigInfo8", "110-8972");
            paramsHardWare2.put("sigInfo9", "1-8198");
            paramsHardWare2.put("sigInfo10", "1-8199");
            paramsHardWare2.put("sigInfo11", "1-8209");
            paramsHardWare2.put("sigInfo12", "1-8210");
            paramsHardWare2.put("sigInfo13", "1-8533");
            paramsHardWare2.put("sigInfo14", "1-8744");
            paramsHardWare2.put("sigInfo15", "1-8258");
            paramsHardWare2.put("sigInfo16", "1-8259");
            paramsHardWare2.put("sigInfo17", "1-8295");
            paramsHardWare2.put("sigInfo18", "1-8296");
            paramsHardWare2.put("sigInfo19", "1-8304");
            paramsHardWare2.put("sigInfo20", "1-8305");
            paramsHardWare2.put("sigInfo21", "1-8231");
            paramsHardWare2.put("sigInfo22", "1-8232");
            paramsHardWare2.put("sigInfo23", "1-8342");
            paramsHardWare2.put("sigInfo24", "1-8242");
            paramsHardWare2.put("sigInfo25", "1-8233");
            paramsHardWare2.put("sigInfo26", "1-8240");
            paramsHardWare2.put("sigInfo27", "1-8243");
            paramsHardWare2.put("sigInfo28", "1-8307");
            paramsHardWare2.put("sigInfo29", "1-8297");
            paramsHardWare2.put("sigInfo30", "1-8249");
            paramsHardWare2.put("sigInfo31", "1-8256");
            paramsHardWare2.put("sigInfo32", "1-8244");
            paramsHardWare2.put("sigInfo33", "1-8245");
            paramsHardWare2.put("sigInfo34", "1-8246");
            paramsHardWare2.put("sigInfo35", "1-8293");
            paramsHardWare2.put("sigInfo36", "1-8279");
            paramsHardWare2.put("sigInfo37", "1-8280");
            paramsHardWare2.put("sigInfo38", "1-8281");
            paramsHardWare2.put("sigInfo39", "1-8288");
            paramsHardWare2.put("sigInfo40", "1-8289");
            paramsHardWare2.put("sigInfo41", "1-8290");
            paramsHardWare2.put("sigInfo42", "1-8291");
            paramsHardWare2.put("sigInfo43", "1-8292");
            paramsHardWare2.put("sigInfo44", "1-8278");
            paramsHardWare2.put("sigInfo45", "1-8529");
            paramsHardWare2.put("sigInfo46", "1-8530");
            paramsHardWare2.put("sigInfo47", "1-8532");

            for (int i = 48; i < 51; i++) {
                paramsHardWare2.put("sigInfo" + i, "");
            }

            resp = upsDataRequest2.getMultiSigValue(paramsHardWare2);
            if (!TextUtils.isEmpty(resp)) {
                systemDebugList = StringParse.parseDebugItems(resp);

                try {
                    if (systemDebugList != null) {
                        systemDebugData = arrayToString(systemDebugList);
                    }
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
            }
            messageHandler.sendEmptyMessage(0);
        });
    }

    /**
     * Legacy battery fetch with 15 DevId/SigId pairs numbered 0 to 14; the list and JSON text
     * change only on a non-empty reply, and message 1 is posted in every case.
     */
    public void getBatteryDeBugData() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            initServerConnection();
            // 电池检测
            Map<String, String> params = new HashMap<String, String>();
            params.put("SigNum", "15");
            params.put("DevId_0", "110");
            params.put("SigId_0", "2314");
            params.put("DevId_1", "110");
            params.put("SigId_1", "2315");
            params.put("DevId_2", "110");
            params.put("SigId_2", "2313");
            params.put("DevId_3", "110");
            params.put("SigId_3", "2002");
            params.put("DevId_4", "110");
            params.put("SigId_4", "2177");
            params.put("DevId_5", "110");
            params.put("SigId_5", "2105");
            params.put("DevId_6", "110");
            params.put("SigId_6", "2108");
            params.put("DevId_7", "110");
            params.put("SigId_7", "2111");
            params.put("DevId_8", "110");
            params.put("SigId_8", "2107");
            params.put("DevId_9", "110");
            params.put("SigId_9", "2121");
            params.put("DevId_10", "110");
            params.put("SigId_10", "2122");
            params.put("DevId_11", "110");
            params.put("SigId_11", "2126");
            params.put("DevId_12", "110");
            params.put("SigId_12", "2125");
            params.put("DevId_13", "110");
            params.put("SigId_13", "2131");
            params.put("DevId_14", "110");
            params.put("SigId_14", "2129");

            if (!TextUtils.isEmpty(NetUtil.postRequest(this, "goform/AppSigValueQuery", params))) {
                String json = NetUtil.postRequest(this, "goform/AppSigValueQuery", params);
                List<UpsSystemDeBug> results = StringParse.parseSystemDebugs(json);
                batteryDebugList = results;

                try {
                    batteryDebugData = arrayToString(batteryDebugList);
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
            }
            messageHandler.sendEmptyMessage(1);
        });
    }

    /**
     * Legacy system fetch in the DevId/SigId form with "SigNum" sent as 47; it updates the list
     * and, when the parse is non-null, the JSON text, then posts message 0 in every case.
     */
    public void getSysDeBugData() {
        ExecutorService fixedExecutor = Executors.newSingleThreadExecutor();
        fixedExecutor.submit(() -> {
            initServerConnection();
            // 系统调测
            Map<String, String> params1 = new HashMap<String, String>();
            params1.put("SigNum", "47");
            params1.put("DevId_0", "1");
            params1.put("SigId_0", "2004");
            params1.put("DevId_1", "1");
            params1.put("SigId_1", "2121");
            params1.put("DevId_2", "1");
            params1.put("SigId_2", "2009");
            params1.put("DevId_3", "1");
            params1.put("SigId_3", "2010");
            params1.put("DevId_4", "1");
            params1.put("SigId_4", "2013");
            params1.put("DevId_5", "1");
            params1.put("SigId_5", "2016");
            params1.put("DevId_6", "110");
            params1.put("SigId_6", "2313");
            params1.put("DevId_7", "110");
            params1.put("SigId_7", "2315");
            params1.put("DevId_8", "1");
            params1.put("SigId_8", "2006");
            params1.put("DevId_9", "1");
            params1.put("SigId_9", "2007");
            params1.put("DevId_10", "1");
            params1.put("SigId_10", "2011");
            params1.put("DevId_11", "1");
            params1.put("SigId_11", "2012");
            params1.put("DevId_12", "1");
            params1.put("SigId_12", "2155");
            params1.put("DevId_13", "1");
            params1.put("SigId_13", "2228");
            params1.put("DevId_14", "1");
            params1.put("SigId_14", "2042");
            params1.put("DevId_15", "1");
            params1.put("SigId_15", "2043");
            params1.put("DevId_16", "1");
            params1.put("SigId_16", "2067");
            params1.put("DevId_17", "1");
            params1.put("SigId_17", "2068");
            params1.put("DevId_18", "1");
            params1.put("SigId_18", "2070");
            params1.put("DevId_19", "1");
            params1.put("SigId_19", "2071");
            params1.put("DevId_20", "1");
            params1.put("SigId_20", "2027");
            params1.put("DevId_21", "1");
            params1.put("SigId_21", "2028");
            params1.put("DevId_22", "1");
            params1.put("SigId_22", "2096");
            params1.put("DevId_23", "1");
            params1.put("SigId_23", "2032");
            params1.put("DevId_24", "1");
            params1.put("SigId_24", "2029");
            params1.put("DevId_25", "1");
            params1.put("SigId_25", "2030");
            params1.put("DevId_26", "1");
            params1.put("SigId_26", "2033");
            params1.put("DevId_27", "1");
            params1.put("SigId_27", "2073");
            params1.put("DevId_28", "1");
            params1.put("SigId_28", "2069");
            params1.put("DevId_29", "1");
            params1.put("SigId_29", "2039");
            params1.put("DevId_30", "1");
            params1.put("SigId_30", "2040");
            params1.put("DevId_31", "1");
            params1.put("SigId_31", "2034");
            params1.put("DevId_32", "1");
            params1.put("SigId_32", "2035");
            params1.put("DevId_33", "1");
            params1.put("SigId_33", "2036");
            params1.put("DevId_34", "1");
            params1.put("SigId_34", "2065");
            params1.put("DevId_35", "1");
            params1.put("SigId_35", "2057");
            params1.put("DevId_36", "1");
            params1.put("SigId_36", "2058");
            params1.put("DevId_37", "1");
            params1.put("SigId_37", "2059");
            params1.put("DevId_38", "1");
            params1.put("SigId_38", "2060");
            params1.put("DevId_39", "1");
            params1.put("SigId_39", "2061");
            params1.put("DevId_40", "1");
            params1.put("SigId_40", "2062");
            params1.put("DevId_41", "1");
            params1.put("SigId_41", "2063");
            params1.put("DevId_42", "1");
            params1.put("SigId_42", "2064");
            params1.put("DevId_43", "1");
            params1.put("SigId_43", "2056");
            params1.put("DevId_44", "1");
            params1.put("SigId_44", "2151");
            params1.put("DevId_45", "1");
            params1.put("SigId_45", "2152");
            params1.put("DevId_46", "1");
            params1.put("SigId_46", "2154");
            params1.put("DevId_47", "1");
            params1.put("SigId_47", "1257");
            params1.put("DevId_47", "1");
            params1.put("SigId_47", "1258");
            params1.put("DevId_48", "1");
            params1.put("SigId_48", "1259");

            if (!TextUtils.isEmpty(NetUtil.postRequest(this, "goform/AppSigValueQuery", params1))) {
                String json = NetUtil.postRequest(this, "goform/AppSigValueQuery", params1);
                List<UpsSystemDeBug> results = StringParse.parseSystemDebugs(json);
                systemDebugList = results;

                try {
                    if (systemDebugList != null) {
                        systemDebugData = arrayToString(systemDebugList);
                    }
                } catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
            }
            messageHandler.sendEmptyMessage(0);
        });
    }


    /**
     * Called at the start of each legacy worker, before its request; it sets GlobalStore's HTTPS
     * target to 0.
     */
    private void initServerConnection() {
        String url = "https://" + DeviceConnectStore.getUpsAddress();
        GlobalStore.setHttpsTarget(0);

    }

}

/*
 * Drives a form that requests a scheduled equipment startup. It fills in an application number, a
 * product type and a creation time, fetches the area/office and owner choice lists in the
 * background, and lets the user pick values in list dialogs. Background AreaRepresentRunnable
 * tasks parse server replies, or built-in replies, into shared lists. They then post what-codes to
 * the static LocalHandler, which rebuilds the Device lists the dialogs show on the main thread. On
 * submit, the form is validated, written to a one-sheet Excel file, uploaded, sent as a check
 * record and saved locally through CreateSiteDao, and then the screen closes.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import com.google.gson.Gson;
import com.google.json.JsonSanitizer;
import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.domain.FeedbackHtmlEntry;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.Device;
import com.huawei.idcservice.domain.ups5000.AreaRepresentInfo;
import com.huawei.idcservice.domain.ups5000.OfficePointInfo;
import com.huawei.idcservice.entity.SubmitCheck;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.MySelectDialog;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.DateUtil;
import com.huawei.idcservice.util.ExcelUtil;
import com.huawei.idcservice.util.ExcelUtil.Cell;
import com.huawei.idcservice.util.ExcelUtil.Row;
import com.huawei.idcservice.util.ExcelUtil.Sheet;
import com.huawei.idcservice.util.ExcelUtil.Title;
import com.huawei.idcservice.util.ExcelUtil.Workbook;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * Form values are copied from the views into the String fields only at submit time. areaCode and
 * representativeOfficeCode are different: the dialogs set them as the user picks.
 */
public class ReservationActivity extends BaseActivity {
    /** 时间偏移 86400000 */
    public static final int DATE_OFFSET = 86400000;

    private ImageView backButton;

    private TextView titleView;

    private TextView applicationNoView;

    private TextView productModuleView;

    private EditText siteNameInput;

    private TextView areaView;

    private TextView representativeOfficeView;

    private TextView ownerView;

    private EditText startupOperatorInput;

    private EditText startupCompanyInput;

    private EditText startupQuantityInput;

    private TextView createTimeView;

    private TextView reservationTimeView;

    private Button submitButton;

    /**
     * The date callback sets these and the time callback reads them, so the date must be picked
     * before the time for the shown text to be right. pickedMonth is stored 1-based.
     */
    private int pickedYear;

    private int pickedMonth;

    private int pickedDay;

    private int pickedHour;

    private int pickedMinute;

    /**
     * Starts empty and is filled from the product view at submit. It is used as the upload remark,
     * as the check result, and as both the standard and the product type of the local record.
     */
    private String productType = "";

    private String applicationNo;

    private String projectId;

    private String projectName;

    private String areaName;

    private String representativeOffice;

    private String siteName;

    private String siteOwner;

    private String startupClient;

    private String customerNumber;

    private String maintainQuantity;

    /**
     * Filled at submit from the creation-time view. saveSiteInfo parses it back into a date.
     */
    private String ownerAccount;

    /**
     * Filled at submit from the reservation-time view. It is the last field validateInput checks.
     */
    private String siteAddress;

    /**
     * Built by refreshAreaDevices in the same order as areaRepresents, so one dialog position
     * indexes both lists.
     */
    private ArrayList<Device> areaDevices = new ArrayList<Device>();

    /**
     * Rebuilt on every area pick from the chosen area's model list, in step with dataRepModels.
     */
    private ArrayList<Device> representativeOfficeDevices = new ArrayList<Device>();

    /**
     * Filled by refreshOwnerDevices from the auditors of the first OfficePointInfo.
     */
    private ArrayList<Device> ownerDevices = new ArrayList<Device>();

    /**
     * Organization code of the picked area. It stays empty until an area is chosen, and it is sent
     * with the check and saved locally.
     */
    private String areaCode = "";

    /**
     * Reset to empty on each area pick and set when an office is picked, looked up by the same
     * position in dataRepModels.
     */
    private String representativeOfficeCode = "";

    /**
     * Written on the worker thread by the getRegionOffice handling, then turned into areaDevices
     * on the main thread after what-code 0.
     */
    private ArrayList<AreaRepresentInfo.AreaRepresent> areaRepresents = new ArrayList<>();

    /**
     * Cleared and refilled with the one parsed project reply. Only element 0 is read.
     */
    private List<OfficePointInfo> officePointInfos = new ArrayList<>();

    /**
     * Office models of the current area, index-aligned with representativeOfficeDevices and used
     * to look up the office code.
     */
    private List<AreaRepresentInfo.AreaRepresent.IDataRepModelListBean> dataRepModels = new ArrayList<>();

    /**
     * Maps an owner's user name to a province label. When a name has no entry, the owner list
     * shows the select text instead.
     */
    private HashMap<String, String> ownerProvinceMap = new HashMap<>();

    private Server server;

    /**
     * Static and shared by all instances. loadScreenData rebinds it to the newest activity through
     * a weak reference, so messages arriving after that activity is collected are dropped.
     */
    private static LocalHandler sharedHandler = new LocalHandler();

    private CreateSiteDao createSiteDao;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_reservation;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.root_layout;
    }

    @Override
    protected void initViews() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_title);
        applicationNoView = findViewById(R.id.tv_application_no);
        productModuleView = findViewById(R.id.tv_product_module);
        siteNameInput = findViewById(R.id.et_site_name);
        areaView = findViewById(R.id.tv_area);
        representativeOfficeView = findViewById(R.id.tv_representative_office);
        ownerView = findViewById(R.id.tv_owner);
        startupOperatorInput = findViewById(R.id.et_startup_operator);
        startupCompanyInput = findViewById(R.id.et_startup_company);
        startupQuantityInput = findViewById(R.id.et_startup_quantity);
        createTimeView = findViewById(R.id.tv_reservation_create_time);
        reservationTimeView = findViewById(R.id.tv_reservation_time);
        submitButton = findViewById(R.id.bt_submit);
    }

    @Override
    protected void loadScreenData() {
        // Points the shared handler at this instance. Without this, posted results would reach
        // whatever activity was bound earlier.
        sharedHandler.bindActivity(this);
        backButton.setOnClickListener(view -> finish());
        areaView.setOnClickListener(this::onAreaClick);
        representativeOfficeView.setOnClickListener(this::onRepresentativeOfficeClick);
        ownerView.setOnClickListener(this::onOwnerClick);
        // The submit handler reads the view texts, so whatever the picker writes into this view is
        // what gets submitted.
        reservationTimeView.setOnClickListener(this::showReservationTimePicker);
        submitButton.setOnClickListener(this::onSubmitClick);
    }


    @Override
    protected void initEvents() {
        // The server and the DAO must exist before any submit can run. The site returned by
        // GlobalStore is dereferenced without a null check.
        server = Server.getInstance(getApplicationContext());
        this.createSiteDao = new CreateSiteDao(this);
        Site site = GlobalStore.getSite();
        projectId = site.getProjectId();
        projectName = site.getProjectName();
        titleView.setText(R.string.reservation_startup);
        // A random UUID string becomes the application number. It later also appears in the Excel
        // file name and in the local sncode.
        applicationNoView.setText(generateApplicationNo());
        // Product type comes from the launching intent. A missing extra leaves the view empty.
        productModuleView.setText(getDeviceType());
        createTimeView.setText(formatCurrentTime());
        // Province labels are loaded before the two fetch threads are started, so
        // refreshOwnerDevices can look names up when the owner reply is handled.
        ProjectUtil.loadOwnerProvinces(ownerProvinceMap);
        // Two independent background fetches. Each posts its own what-code, and they can finish in
        // either order.
        ThreadUtil.execute(new AreaRepresentRunnable(sharedHandler, "getRegionOffice"));
        ThreadUtil.execute(new AreaRepresentRunnable(sharedHandler, "GetProjectAndAppInfoCommand"));
    }

    private void onAreaClick(View view) {
        // Area choices come from areaDevices, which stays empty until the region reply has been
        // handled.
        showDeviceSelectDialog(R.string.setting_start_debuging_cell_area, (TextView) view, areaDevices);
    }

    private void onRepresentativeOfficeClick(View view) {
        // The office list is only built when an area is picked, so a toast asks for the area
        // first.
        if (TextUtils.isEmpty(areaView.getText())) {
            ToastUtil.showShortToast(getString(R.string.ups_aera_select));
            return;
        }
        showDeviceSelectDialog(R.string.setting_start_debuging_cell_representative_office, (TextView) view, representativeOfficeDevices);
    }

    private void onOwnerClick(View view) {
        // The owner list is empty until the project-info reply has been handled.
        showOwnerDialog(getResourceString(R.string.setting_start_debuging_cell_owner), (TextView) view, ownerDevices);
    }

    private void showReservationTimePicker(View view) {
        // The date listener only stores the date. The time listener then formats all five picked
        // values into the view.
        DateUtil.showDateTimePicker(this,
                (datePicker, year, monthOfYear, dayOfMonth) -> {
                    pickedYear = year;
                    // The picker's month is 0-based, so a picker value of 2 is stored as 3 and
                    // shown as 03.
                    pickedMonth = monthOfYear + 1;
                    pickedDay = dayOfMonth;
                },
                (timePicker, hourOfDay, minute) -> {
                    pickedHour = hourOfDay;
                    pickedMinute = minute;
                    // For month 3, day 5, hour 9 and minute 30 this gives the year followed by
                    // 03月05日 09:30.
                    String dateTime = formatDateTime(pickedYear, pickedMonth, pickedDay, pickedHour, pickedMinute);
                    reservationTimeView.setText(dateTime);
                },
                DATE_OFFSET);
    }

    private void onSubmitClick(View view) {
        // Disabled so that a second tap cannot start a second submission. It is enabled again on a
        // validation failure, or on the UI thread once the background work ends.
        view.setEnabled(false);
        // 读取页面数据
        productType = getTextValue(productModuleView);
        applicationNo = getTextValue(applicationNoView);
        areaName = getTextValue(areaView);
        representativeOffice = getTextValue(representativeOfficeView);
        siteName = getTextValue(siteNameInput);
        siteOwner = getTextValue(ownerView);
        startupClient = getTextValue(startupOperatorInput);
        customerNumber = getTextValue(startupCompanyInput);
        maintainQuantity = getTextValue(startupQuantityInput);
        // The creation time goes into ownerAccount and the reservation time into siteAddress.
        // Every later step reads these fields under those names.
        ownerAccount = getTextValue(createTimeView);
        siteAddress = getTextValue(reservationTimeView);

        // 检查输入的有效性
        if (!validateInput()) {
            view.setEnabled(true);
            return;
        }

        // 生成并保存EXCEL到本地
        submitReservation(view);
    }

    /**
     * Checks fields in form order and stops at the first empty one, so only one toast is shown.
     * The creation time is not checked because initEvents sets it.
     */
    private boolean validateInput() {
        if (TextUtils.isEmpty(siteName)) {
            showToast(getString(R.string.please_input_site_name));
            return false;
        }

        if (TextUtils.isEmpty(areaName)) {
            showToastRes(R.string.aera_dep);
            return false;
        }

        if (TextUtils.isEmpty(representativeOffice)) {
            showToastRes(R.string.setting_start_debuging_cell_representative_office);
            return false;
        }

        if (TextUtils.isEmpty(siteOwner)) {
            showToastRes(R.string.setting_start_debuging_cell_owner);
            return false;
        }

        if (TextUtils.isEmpty(startupClient)) {
            showToast(getString(R.string.please_input_startup_operator));
            return false;
        }

        if (TextUtils.isEmpty(customerNumber)) {
            showToast(getString(R.string.please_input_startup_company));
            return false;
        }

        if (TextUtils.isEmpty(maintainQuantity)) {
            showToast(getString(R.string.please_input_startup_quantity));
            return false;
        }

        if (TextUtils.isEmpty(siteAddress)) {
            showToastRes(R.string.setting_start_debuging_cell_owner);
            return false;
        }
        return true;
    }

    private void submitReservation(final View view) {
        // All file and network work runs on a worker thread, strictly in sequence. The file is
        // exported before it is hashed and uploaded, and the screen closes only after the local
        // save.
        ThreadUtil.execute(() -> {
            showLoadingById(R.string.upload_file);
            setLoadingCancelable(false);
            showLoadingDialog();
            Workbook workbook = buildWorkbook(applicationNo,
                    areaName,
                    representativeOffice,
                    siteName,
                    siteOwner,
                    startupClient,
                    customerNumber,
                    maintainQuantity,
                    ownerAccount,
                    siteAddress);
            // The file name is the current milliseconds, then the UUID application number, then
            // .xls, for example <millis><uuid>.xls.
            String fileName = System.currentTimeMillis() + applicationNo + ".xls";
            String excelPath = GlobalConstant.excelDir + File.separator + fileName;
            ExcelUtil.export(workbook, excelPath);
            uploadExcel(excelPath, fileName, applicationNo, productType);
            submitToServer();
            saveSiteInfo();
            showDefaultLoading();
            // Re-enabling the button and finishing must run on the UI thread. The results of the
            // network calls do not change this path.
            runOnUiThread(() -> {
                view.setEnabled(true);
                finish();
            });
        });
    }

    /**
     * Builds one sheet whose title uses the same text as the sheet name, followed by ten
     * label/value rows. Values are placed exactly as passed, including empty strings.
     */
    private static Workbook buildWorkbook(String applicationNo, String areaName,
                                          String representativeOffice, String siteName, String siteOwner,
                                          String startupClient, String customerNumber, String maintainQuantity,
                                          String ownerAccount, String siteAddress) {
        Workbook book = new Workbook();
        Sheet sheet = new Sheet("中国区服务专家App预约开机申请");

        sheet.setTitle(new Title(0, 0, 0, 1, "中国区服务专家App预约开机申请"));

        List<Row> rows = new ArrayList<Row>(10);

        Row applicationNoRow = new Row();
        List<Cell> rowCells = new ArrayList<Cell>(2);
        Cell applicationNoTitleCell = new Cell("申请号");
        Cell applicationNoValueCell = new Cell(applicationNo);
        rowCells.add(applicationNoTitleCell);
        rowCells.add(applicationNoValueCell);
        applicationNoRow.setCells(rowCells);


        Row areaRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell areaTitleCell = new Cell("区域");
        Cell areaValueCell = new Cell(areaName);
        rowCells.add(areaTitleCell);
        rowCells.add(areaValueCell);
        areaRow.setCells(rowCells);

        Row representativeOfficeRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell officeTitleCell = new Cell("代表处");
        Cell offValueCell = new Cell(representativeOffice);
        rowCells.add(officeTitleCell);
        rowCells.add(offValueCell);
        representativeOfficeRow.setCells(rowCells);

        Row cellNameRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell soiteNameTitleCell = new Cell("局点名称");
        Cell cellName = new Cell(siteName);
        rowCells.add(soiteNameTitleCell);
        rowCells.add(cellName);
        cellNameRow.setCells(rowCells);

        Row ownertRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell ownertTitleCell = new Cell("局点Owner");
        Cell ownertCell = new Cell(siteOwner);
        rowCells.add(ownertTitleCell);
        rowCells.add(ownertCell);
        ownertRow.setCells(rowCells);

        Row startupManRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell startupManTitleCell = new Cell("开机人");
        Cell startupmanCell = new Cell(startupClient);
        rowCells.add(startupManTitleCell);
        rowCells.add(startupmanCell);
        startupManRow.setCells(rowCells);


        Row startupUnitRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell startupUnitTitleCell = new Cell("开机单位");
        Cell startupUnitCell = new Cell(customerNumber);
        rowCells.add(startupUnitTitleCell);
        rowCells.add(startupUnitCell);
        startupUnitRow.setCells(rowCells);

        Row startupNumberRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell startupNumberTitleCell = new Cell("开机数量(台)");
        Cell startupnumberCell = new Cell(maintainQuantity);
        rowCells.add(startupNumberTitleCell);
        rowCells.add(startupnumberCell);
        startupNumberRow.setCells(rowCells);

        Row appCreatTimeRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell appCreateTimeTitleCell = new Cell("申请创建时间");
        Cell appCreatetimeCell = new Cell(ownerAccount);
        rowCells.add(appCreateTimeTitleCell);
        rowCells.add(appCreatetimeCell);
        appCreatTimeRow.setCells(rowCells);

        Row reservationStartupTmeRow = new Row();
        rowCells = new ArrayList<Cell>(2);
        Cell reservationStartupTimeTitleCell = new Cell("预约开机时间");
        Cell reservationStartupTimeCell = new Cell(siteAddress);
        rowCells.add(reservationStartupTimeTitleCell);
        rowCells.add(reservationStartupTimeCell);
        reservationStartupTmeRow.setCells(rowCells);

        // This add order is the row order in the exported sheet: application number, area, office,
        // site name, owner, operator, company, quantity, creation time, reservation time.
        rows.add(applicationNoRow);
        rows.add(areaRow);
        rows.add(representativeOfficeRow);
        rows.add(cellNameRow);
        rows.add(ownertRow);
        rows.add(startupManRow);
        rows.add(startupUnitRow);
        rows.add(startupNumberRow);
        rows.add(appCreatTimeRow);
        rows.add(reservationStartupTmeRow);

        sheet.setRows(rows);

        List<Sheet> sheets = new ArrayList<>(1);
        sheets.add(sheet);
        book.setSheets(sheets);

        return book;
    }

    /**
     * Describes the exported file to the upload call. File type and reserved1 name the operation,
     * and upsPath carries the CRC32 hex of the file. The remark, reserved2 and description slots
     * hold the product type, device id and project id.
     */
    private void uploadExcel(String excelPath, String fileName, String applicationNo, String productType) {
        Result result;
        UploadUpsFile upload = new UploadUpsFile();
        File excelFile = new File(excelPath);
        upload.setFileType("SetupCheckingReport");
        upload.setFileName(fileName);
        upload.setUpsFile(excelFile);
        upload.setUpsName(applicationNo);
        // The CRC is read from the file on disk, so ExcelUtil.export must have completed before
        // this call.
        upload.setUpsPath(CRCUtils.computeCrc32Hex(excelFile));
        upload.setReserved1(("UploadSitePermitFile"));
        upload.setUpsRemark(productType);
        upload.setReserved2(GlobalStore.getStoredDeviceId());
        upload.setUpsDescription(projectId);
        result = server.uploadFile(upload, projectId);
        if (result != null && result.getCode() == 0) {
            showToast(getString(R.string.stock_success_to_upload));
        } else {
            showToast(getString(R.string.stock_success_to_upload));
        }
        // The result is logged at both error and debug level whether or not the upload succeeded.
        Log.e("ReservationTask", "uploadExcel: " + (result == null ? "the result is null" : result.toString()));
        Log.d("ReservationTask", result == null ? "the result is null" : result.toString());
    }

    /**
     * Packs the form into the generic SubmitCheck slots, whose names do not match their contents.
     * For example, checkDate holds the office name and checkSource holds the reservation time.
     * Changing a pairing changes what the server receives in that slot.
     */
    private void submitToServer() {
        Result result;
        SubmitCheck check = new SubmitCheck();
        check.setReserved1("commitSitePermitFile");
        check.setReserved2(GlobalStore.getStoredDeviceId());
        check.setReserved3(projectId);
        check.setCheckId(applicationNo);
        check.setCheckResult(productType);
        check.setCheckName(siteName);
        // The comment slot joins the localized title and the startup company with an underscore.
        check.setCheckComment(getString(R.string.reservation_startup) + "_" + customerNumber);
        check.setCheckSubmitter(maintainQuantity);
        check.setCheckOwner(areaName);
        check.setCheckDate(representativeOffice);
        check.setCheckSource(siteAddress);
        check.setCheckStatus(siteOwner);
        check.setCheckPath(startupClient);
        check.setCheckType(ownerAccount);
        // These two codes are the only values here that come from the dialogs rather than from the
        // views at submit.
        check.setCheckScope(areaCode);
        check.setCheckRemark(representativeOfficeCode);
        result = server.submitCheck(check, projectId);
        Log.e("ReservationTask", "saveToServer: " + (result == null ? "result is null" : result.toString()));
        Log.d("ReservationTask", result == null ? "result is null" : result.toString());
    }

    private void saveSiteInfo() {
        CreateSiteInfo info = new CreateSiteInfo();

        // The serial-number key is the application number prefixed with reservation_.
        info.setSncode("reservation_" + applicationNo);
        info.setStandard(productType);
        info.setProjectId(projectId);
        info.setAreaCode(areaCode);
        info.setAreaName(areaName);
        info.setSiteName(siteName);
        info.setSiteOwner(siteOwner);
        info.setClient(startupClient);
        info.setCustomerNumber(customerNumber);
        info.setMaintain(maintainQuantity);
        info.setAddress(siteAddress);
        info.setRepresentativeOffice(representativeOffice);
        info.setOwnerAccount(ownerAccount);
        info.setServiceName(GlobalStore.getSavedServerAddress());
        info.setProductType(productType);
        info.setProjectName(projectName);
        // This pattern matches the text formatCurrentTime produces, so the creation time shown on
        // the form parses back to the same second.
        info.setCreateTime(DateUtil.parseDate(ownerAccount, "yyyy年MM月dd日 HH:mm:ss"));
        createSiteDao.saveSiteInfo(info);
    }

    /**
     * Serves both the area and the office pickers, told apart by stringId. Before showing the
     * list, it marks every device whose name equals the view's current text as selected.
     */
    private void showDeviceSelectDialog(@StringRes int stringId, final TextView textView, final ArrayList<Device> devices) {
        MySelectDialog dialog = createSelectDialog(R.layout.get_device_list, devices.size());
        ListView listView = (ListView) dialog.findViewById(R.id.lv_deviceList);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        String tempstr = getString(R.string.register_select);
        tempstr += getString(stringId);
        title.setText(tempstr);
        MyBaseAdapter adapter = new MyBaseAdapter(this, devices);
        listView.setAdapter(adapter);
        CharSequence deviceType = textView.getText();
        if (!TextUtils.isEmpty(deviceType)) {
            String value = deviceType.toString();
            for (Device device : devices) {
                if (value.equals(device.getDeviceName())) {
                    device.setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (Device device : devices) {
                device.setSelect(false);
            }
            devices.get(position).setSelect(true);
            adapter.notifyDataSetChanged();
            textView.setText(devices.get(position).getDeviceName());
            // Picking an area rebuilds the office list from the area at the same position in
            // areaRepresents. This relies on areaDevices having been built in that same order.
            if (R.string.setting_start_debuging_cell_area == stringId) {
                representativeOfficeDevices.clear();
                dataRepModels.clear();
                List<AreaRepresentInfo.AreaRepresent.IDataRepModelListBean> representModels = areaRepresents.get(position).getiDataRepModelList();
                if (representModels != null) {
                    dataRepModels.addAll(representModels);
                    for (AreaRepresentInfo.AreaRepresent.IDataRepModelListBean datarepBean : representModels) {
                        Device device1 = new Device();
                        // Office names use the Chinese name when GlobalStore reports a matched
                        // server address, and the English name otherwise.
                        device1.setDeviceName(GlobalStore.isServerAddressMatched() ? datarepBean.getOrganizationnamecn() : datarepBean.getOrganizationnameen());
                        device1.setSelect(false);
                        representativeOfficeDevices.add(device1);
                    }
                }

                areaCode = areaRepresents.get(position).getOrganizationcode();
                // The old office code is cleared and the office dialog opens at once, so the
                // office text and code follow the newly chosen area.
                representativeOfficeCode = "";
                showRepresentativeOfficeDialog(representativeOfficeView, representativeOfficeDevices);
            }
            if (R.string.setting_start_debuging_cell_representative_office == stringId) {
                // The position indexes dataRepModels, which was filled in the same loop as
                // representativeOfficeDevices.
                representativeOfficeCode = dataRepModels.get(position).getOrganizationcode();
            }

            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Opened right after an area pick. Neither back nor an outside touch closes it, so an office
     * must be picked before returning to the form.
     */
    private void showRepresentativeOfficeDialog(final TextView textView, final ArrayList<Device> devices) {
        MySelectDialog dialog = createSelectDialog(R.layout.get_device_list, devices.size());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_deviceList);
        TextView title = (TextView) dialog.findViewById(R.id.tv_title);
        String tempstr = getString(R.string.register_select);
        tempstr += getString(R.string.setting_start_debuging_cell_representative_office);
        title.setText(tempstr);
        MyBaseAdapter adapter = new MyBaseAdapter(this, devices);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (Device device : devices) {
                device.setSelect(false);
            }
            devices.get(position).setSelect(true);
            adapter.notifyDataSetChanged();
            textView.setText(devices.get(position).getDeviceName());
            // The office code is looked up at the clicked position, which lines up because both
            // lists were built from the same model list.
            representativeOfficeCode = dataRepModels.get(position).getOrganizationcode();
            dialog.dismiss();
        });
        dialog.show();
    }

    private void showOwnerDialog(String title, final TextView textView, final List<Device> devices) {
        // Uses the owner layout and adapter, which show a province label next to each name.
        MySelectDialog dialog = createSelectDialog(R.layout.layout_owner, devices.size());
        TextView title_tv = (TextView) dialog.findViewById(R.id.tv_title);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_owner);
        title_tv.setText(title);
        SelectOwnerAdapter adapter = new SelectOwnerAdapter(this, devices);
        listView.setAdapter(adapter);
        // The view text is trimmed before comparing, so surrounding spaces do not prevent
        // preselection.
        if (!TextUtils.isEmpty(textView.getText().toString().trim())) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDeviceName().equals(textView.getText().toString().trim())) {
                    devices.get(i).setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setSelect(false);
            }
            devices.get(position).setSelect(true);
            adapter.notifyDataSetChanged();
            textView.setText(devices.get(position).getDeviceName());
            devices.get(position).getOwnerAccount();
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Runs on the main thread and reads only the first OfficePointInfo. A missing or empty auditor
     * list leaves the owner list empty.
     */
    private void refreshOwnerDevices() {
        ownerDevices.clear();
        if (officePointInfos.size() > 0 && officePointInfos.get(0).getHuaWeiAuditors() != null && officePointInfos.get(0).getHuaWeiAuditors().size() > 0) {
            for (final OfficePointInfo.HuaWeiAuditorsBean bean : officePointInfos.get(0).getHuaWeiAuditors()) {
                Device device = new Device();
                device.setDeviceName(bean.getUserName());
                if (!TextUtils.isEmpty(ownerProvinceMap.get(bean.getUserName()))) {
                    // A known province P gives the label :(P). Otherwise the label is a colon
                    // followed by the select-text string.
                    device.setOwnerValue(":(" + ownerProvinceMap.get(bean.getUserName()) + ")");
                } else {
                    device.setOwnerValue(":" + getString(R.string.ups_admin_select));
                }
                device.setOwnerAccount(bean.getUserAccount());
                device.setSelect(false);
                ownerDevices.add(device);
            }
        }
    }

    /**
     * Language index 1 selects the Chinese organization names and any other index the English
     * ones. The order follows areaRepresents, which the area pick depends on.
     */
    private void refreshAreaDevices() {
        areaDevices.clear();
        boolean isZhLanguage = LanguageUtils.getLanguageIndex() == 1 ? true : false;
        for (AreaRepresentInfo.AreaRepresent areaRepresent : areaRepresents) {
            Device device = new Device();
            String areaName = areaRepresent.getOrganizationnamecn();
            if (!isZhLanguage) {
                areaName = areaRepresent.getOrganizationnameen();
            }
            device.setDeviceName(areaName);
            device.setSelect(false);
            areaDevices.add(device);
        }
    }


    /**
     * Shows the field name inserted into the please-select pattern.
     */
    private void showToastRes(@StringRes int hintTextId) {
        showToast(buildSelectHint(hintTextId));
    }

    private void showToast(String text) {
        // Empty text produces no toast.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ToastUtil.showShortToast(text);
    }

    private String generateApplicationNo() {
        return UUID.randomUUID().toString();
    }

    private String formatCurrentTime() {
        // %td takes the same single argument as the indexed conversions, so every part comes from
        // one timestamp. The result fits the yyyy年MM月dd日 HH:mm:ss pattern that saveSiteInfo
        // parses.
        return DateUtil.formatWithFormat("%1$tY年%1$tm月%td日 %1$tH:%1$tM:%1$tS", System.currentTimeMillis());
    }

    private String buildSelectHint(@StringRes int hintTextId) {
        String text = getString(hintTextId);
        // Locale.ENGLISH keeps number formatting independent of the device locale. The field name
        // fills the pattern's first argument.
        return String.format(Locale.ENGLISH, getString(R.string.please_select_text), text);
    }

    private String getTextValue(TextView view) {
        String value = "";
        // A null view or null text yields an empty string, which validateInput treats as missing.
        if (view != null && view.getText() != null) {
            value = view.getText().toString();
        }

        return value;
    }

    private String formatDateTime(int year, int month, int day, int hour, int minute) {
        // Only hours and minutes are kept. The reservation time has no seconds, unlike the
        // creation time.
        return String.format(Locale.ENGLISH, "%1$d年%2$s月%3$s日 %4$s:%5$s",
                year,
                padTwoDigits(month),
                padTwoDigits(day),
                padTwoDigits(hour),
                padTwoDigits(minute));
    }

    private String padTwoDigits(int number) {
        String prefix = "";
        // Values below 10 get a leading zero: 7 becomes 07, while 12 stays 12.
        if (number < 10) {
            prefix = "0";
        }
        return String.format(Locale.ENGLISH, "%1$s%2$d", prefix, number);
    }

    private MySelectDialog createSelectDialog(@LayoutRes int layoutId, final int devicesSize) {
        // With density 2, five items give (5*40+53)*2 = 506 px, which is 253 dp and is kept. Ten
        // items give 453 dp, so the height is capped at 800 px.
        float density = getResources().getDisplayMetrics().density;
        //确定弹出框的高度，数量*对应的view高度+标题高度+四边边距
        int height = (int) (((devicesSize) * 40 + 53) * density);
        //如果高度大于400dp,限制为400dp
        if (height / density > 400) {
            height = (int) (400 * density);
        }
        return new MySelectDialog(ReservationActivity.this, 0.75f, height, layoutId, R.style.self_dialog);
    }

    private String getDeviceType() {
        // A missing extra returns null, and the product view then shows nothing.
        return getIntent().getStringExtra("com.huawei.idcservice.global.GlobalConstant.RESERVATION_FLAG_KEY_DEVICE_TYPE");
    }

    /**
     * Bound to the main looper, so the refresh methods it calls change the Device lists on the UI
     * thread.
     */
    private static class LocalHandler extends Handler {
        private WeakReference<ReservationActivity> activityRef;

        private LocalHandler() {
            super(Looper.getMainLooper());
        }

        private void bindActivity(ReservationActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cleared weak reference means the bound activity is gone, so the message is
            // dropped.
            ReservationActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            // Only code 0 (regions parsed) and code 2 (project info parsed) act. The failure codes
            // 1 and 3 fall through with no action.
            switch (msg.what) {
                case 0:
                    activity.refreshAreaDevices();
                    break;
                case 1:
                    break;
                case 2:
                    activity.refreshOwnerDevices();
                    break;
                case 3:
                default:
                    break;
            }
        }
    }

    /**
     * A non-static inner runnable. It calls the activity's server, writes the activity's lists
     * directly and posts its outcome through the given handler.
     */
    private class AreaRepresentRunnable implements Runnable {
        private Handler handler;
        private String commandName;

        private AreaRepresentRunnable(Handler handler, String commandName) {
            this.handler = handler;
            this.commandName = commandName;
        }

        @Override
        public void run() {
            Result result;
            if (handler == null) {
                return;
            }

            if (commandName == null) {
                return;
            }

            // A blocking network call on the worker thread. The project id is read from
            // GlobalStore again, not from the field.
            result = server.sendCommand(commandName, GlobalStore.getSite().getProjectId());

            // A bad result is only logged here. A null result is passed on as an empty string,
            // which the checks below then replace.
            if (result == null || result.getCode() != 0 || TextUtils.isEmpty(result.getData())) {
                Log.e("", "result null");
            }

            handleResult(commandName, result == null ? "" : result.getData());
        }

        private void handleResult(String commandName, String tempResult) {
            //服务端不支持该命令时使用内置数据
            if (commandName.equalsIgnoreCase("getRegionOffice")) {
                // The reply is kept only if its lower-cased text contains the expected key.
                // Otherwise GlobalConstant.regionOfficeResponse takes its place.
                if (tempResult == null || !tempResult.toLowerCase().contains("organization_code")) {
                    tempResult = GlobalConstant.regionOfficeResponse;
                    Log.d("", "iCloud not support REGION");
                }
            }
            if (commandName.equalsIgnoreCase("GetProjectAndAppInfoCommand")) {
                if (tempResult == null || !tempResult.toLowerCase().contains("huaweiauditors")) {
                    // Two built-in project replies are kept, chosen by
                    // GlobalStore.isSpecialProject. They differ only in their auditor lists.
                    if (GlobalStore.isSpecialProject()) {
                        tempResult = "<p>CMD: GetProjectAndAppInfoCommand</p>" +
                                "<p>CODE: 0</p>" +
                                "<p>DESCRIPTION: SUCCESS</p>" +
                                "<p>Task: {\"ProjectInfo\":[{\"office\":\"\",\"projectAreaNameCN\":\"test\",\"projectAreaNameEN\":\"test\",\"projectOfficeEN\":\"\",\"projectId\":\"test\",\"customer\":\"\",\"country\":\"\",\"category\":\"0\",\"projectOfficeCN\":\"\",\"projectAreaCode\":\"999\",\"subList\":[],\"projectName\":\"test\",\"projectNumber\":\"20190221\"}],\"AppSettingInfo\":[],\"fileList\":[{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"f9a8e99a\"},{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"c162f47b\"}],\"huaWeiAuditors\":[{\"userName\":\"Demo User 1\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 2\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 3\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 4\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 5\",\"userAccount\":\"test\"}]}</p>";

                    } else {
                        tempResult = "<p>CMD: GetProjectAndAppInfoCommand</p>" +
                                "<p>CODE: 0</p>" +
                                "<p>DESCRIPTION: SUCCESS</p>" +
                                "<p>Task: {\"ProjectInfo\":[{\"office\":\"\",\"projectAreaNameCN\":\"test\",\"projectAreaNameEN\":\"test\",\"projectOfficeEN\":\"\",\"projectId\":\"test\",\"customer\":\"\",\"country\":\"\",\"category\":\"0\",\"projectOfficeCN\":\"\",\"projectAreaCode\":\"999\",\"subList\":[],\"projectName\":\"test\",\"projectNumber\":\"20190221\"}],\"AppSettingInfo\":[],\"fileList\":[{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"f9a8e99a\"},{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"c162f47b\"}],\"huaWeiAuditors\":[{\"userName\":\"Demo User 6\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 7\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 8\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 9\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 10\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 11\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 12\",\"userAccount\":\"test\"},{\"userName\":\"Demo User 13\",\"userAccount\":\"test\"}]}</p>";
                    }
                    Log.d("", "iCloud not support OWNER");
                }
            }

            // The reply is split into command, code and task parts. A reply whose command differs
            // from the one sent is ignored.
            FeedbackHtmlEntry entry = new FeedbackHtmlEntry(tempResult).parse();
            String codeString = entry.getCode();
            String realCmd = entry.getCmd();

            if (!commandName.equals(realCmd)) {
                return;
            }

            if (TextUtils.isEmpty(codeString)) {
                return;
            }

            // A code that is not numeric leaves -1, which takes the failure branch.
            int code = -1;
            try {
                code = Integer.parseInt(codeString);
            } catch (NumberFormatException e) {
                Log.e("", e.getMessage());
            }

            if (code == 0) {
                Gson gson = new Gson();
                if (commandName.equalsIgnoreCase("getRegionOffice")) {
                    areaRepresents.clear();
                    // Every underscore is removed from the task, so organization_code becomes
                    // organizationcode, and the model-list key is renamed to begin in lower case.
                    // The array is then wrapped under areaRepresent so that Gson can map it.
                    String s = "{\"areaRepresent\":" + entry.getTask().replace("_", "").replace("IDataRepModelList", "iDataRepModelList") + "}";
                    AreaRepresentInfo info = gson.fromJson(JsonSanitizer.sanitize(s), AreaRepresentInfo.class);
                    if (info != null && info.getAreaRepresent() != null) {
                        for (int i = 0; i < info.getAreaRepresent().length; i++) {
                            AreaRepresentInfo.AreaRepresent osi = info.getAreaRepresent()[i];
                            // Entries with this organization code are inserted at the front and
                            // the rest keep reply order. If several match, the last one read ends
                            // up first.
                            if(osi.getOrganizationcode().equals("027425")){
                                areaRepresents.add(0,osi);
                            }else{
                                areaRepresents.add(osi);
                            }
                        }
                        // Posted only when parsing produced a non-null area array.
                        postSuccessMessage(0);
                    }
                }
                if (commandName.equalsIgnoreCase("GetProjectAndAppInfoCommand")) {
                    officePointInfos.clear();
                    String s = entry.getTask();
                    // The two top-level keys are renamed to begin in lower case before Gson maps
                    // them onto OfficePointInfo.
                    s = s.replace("ProjectInfo", "projectInfo").replace("AppSettingInfo", "appSettingInfo");
                    OfficePointInfo info = gson.fromJson(JsonSanitizer.sanitize(s), OfficePointInfo.class);
                    officePointInfos.add(info);
                    postSuccessMessage(2);
                }
            } else {
                // Failure codes are posted per command, but LocalHandler does nothing with them.
                if (commandName.equalsIgnoreCase("getRegionOffice")) {
                    postFailureMessage(1);
                }
                if (commandName.equalsIgnoreCase("GetProjectAndAppInfoCommand")) {
                    postFailureMessage(3);
                }
            }
        }

        private void postSuccessMessage(int what) {
            // obtainMessage ties the message to the given handler, so sendToTarget below delivers
            // it there.
            sendMessage(handler.obtainMessage(what));
        }

        private void postFailureMessage(int what) {
            sendMessage(handler.obtainMessage(what));
        }

        private void sendMessage(Message msg) {
            msg.sendToTarget();
        }
    }

    // 选择Owner适配器
    private class SelectOwnerAdapter extends BaseAdapter {

        /**
         * Keeps the list it is given, so selection flags changed by the dialogs show after the
         * next notifyDataSetChanged.
         */
        private Context context;
        private List<Device> list;


        private SelectOwnerAdapter(Context context, List<Device> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Device getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the ViewHolder tag. Both texts are recolored on every bind
            // so a recycled row does not keep an old selection color.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.owner_list_item, parent, false);
                viewHolder.nameView = convertView.findViewById(R.id.tv_device_name);
                viewHolder.valueView = convertView.findViewById(R.id.tv_value);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(list.get(position).getDeviceName());
            viewHolder.valueView.setText(list.get(position).getOwnerValue());
            if (list.get(position).isSelect()) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_16cd13));
                viewHolder.valueView.setTextColor(getResources().getColor(R.color.color_16cd13));
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_666666));
                viewHolder.valueView.setTextColor(getResources().getColor(R.color.color_666666));
            }
            return convertView;
        }

        final class ViewHolder {
            private TextView nameView;
            private TextView valueView;
        }
    }

    private class MyBaseAdapter extends BaseAdapter {

        /**
         * Holds the dialog's own list in the same way as the owner adapter, but shows only the
         * device name.
         */
        private Context context;
        private List<Device> list;


        private MyBaseAdapter(Context context, List<Device> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Device getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A single-text row. Its color is reset on every bind so recycled rows show the
            // current selection.
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, parent, false);
                viewHolder.nameView = convertView.findViewById(R.id.tv_device_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.nameView.setText(list.get(position).getDeviceName());
            if (list.get(position).isSelect()) {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_16cd13));
            } else {
                viewHolder.nameView.setTextColor(getResources().getColor(R.color.color_666666));
            }
            return convertView;
        }

        final class ViewHolder {
            private TextView nameView;
        }
    }

}

/*
 * Runs the start-up debug screen: the user picks a site, a device type and, for UPS types, a unit
 * count, then either logs into the device or opens a start-up, offline or reservation flow.
 * Choosing a device type from the popup stores it in the deviceType field and in GlobalStore, then
 * calls showLoginView. showLoginView decides which login view and buttons are visible from that
 * type and from GlobalStore's reservation and parallel flags. onClick routes the start button by
 * device type and UPS count. The listeners set in initListener use the views bound in initView,
 * and GlobalStore holds the popup-showing flag, the device type name and the current site shared
 * with other screens.
 */
package com.huawei.idcservice.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.domain.BootInfo;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.intf.PopuWindowListViewItemClickListener;
import com.huawei.idcservice.intf.PopuWindowSiteAllAndItemClickListener;
import com.huawei.idcservice.ui.activity.check.CreateSiteActivity;
import com.huawei.idcservice.ui.activity.check.ParallelTaskActivity;
import com.huawei.idcservice.ui.activity.check.ReservationActivity;
import com.huawei.idcservice.ui.adapter.PopupWindowInnerAdapterCompat;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.MyPopupWindow;
import com.huawei.idcservice.ui.view.IDSloginView;
import com.huawei.idcservice.ui.view.NetColLoginView;
import com.huawei.idcservice.ui.view.UPSloginView;
import com.huawei.idcservice.util.DeviceUtil;
import com.huawei.idcservice.util.PopupWindowUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.List;
import java.util.UUID;

/**
 * <br>
 * Startup debug activity. <br>
 * 
 */
public class StartupDebugActivity extends BaseActivity {
    private TextView titleText;
    
    private ImageView backButton;
    
    private RelativeLayout offlineLayout;
    
    private ImageView connectionIcon;
    
    private ImageView deviceSelectorArrow;
    
    private ToggleButton linkToggle;
    
    private RelativeLayout siteSettingLayout;
    
    /**
     * Package-private so the nested static site listeners can write the site name through their
     * activity reference.
     */
    TextView siteNameText;
    
    /**
     * Package-private for the same reason: SitePopupCancelListener resets this arrow when the site
     * popup is cancelled.
     */
    ImageView siteSelectorImage;
    
    private RelativeLayout deviceTypeSettingLayout;
    
    private TextView deviceTypeText;
    
    private RelativeLayout linkDevicesLayout;
    
    /**
     * Built on the first call to showDeviceTypePopup and reused on later calls, so the list of
     * device types is read only once per activity.
     */
    private MyPopupWindow deviceTypePopup;
    
    // IDS
    private IDSloginView idsLoginView;
    
    // UPS
    private UPSloginView upsLoginView;
    
    // Netcol
    private NetColLoginView netColLoginView;
    
    /**
     * Enum constant name of the chosen device type. initData sets it to null, and it stays null
     * until an item is picked in the device type popup.
     */
    private String deviceType;
    
    private LinearLayout headIncludeBelowLayout;
    
    private View offlineLine;
    
    private TextView startUpButton;
    
    private TextView reservationButton;
    
    private ImageView upsSelectorArrow;
    
    private TextView upsTypeText;
    
    /**
     * -1 means no unit count has been chosen yet. The UPS popup sets it to 1, 2, 3 or 4, and the
     * start button compares it against 1.
     */
    private int upsNumber = -1;
    
    /**
     * Filled by the NetCol version callback and sent as the "mDeviceType" extra. It stays empty if
     * no version arrives before login succeeds.
     */
    private String deviceVersion = "";
    
    /**
     * Inflates and wires a new popup on every call, so choices live in upsNumber and upsTypeText,
     * not in the window. Each of the four entries stores its number, shows it in the row label and
     * dismisses the window.
     */
    private void showUpsNumberPopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.ups_popup, null);
        mst.adjustView(contentView);
        mst.adjustView(contentView.findViewById(R.id.tv_number_one));
        mst.adjustView(contentView.findViewById(R.id.tv_number_two));
        mst.adjustView(contentView.findViewById(R.id.tv_number_three));
        mst.adjustView(contentView.findViewById(R.id.tv_number_four));
        final PopupWindow window =
            new PopupWindow(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setContentView(contentView);
        window.setOutsideTouchable(true);
        window.setClippingEnabled(true);
        
        contentView.findViewById(R.id.tv_number_one).setOnClickListener(v -> {
            upsNumber = 1;
            upsTypeText.setText(String.valueOf(1));
            window.dismiss();
        });
        
        contentView.findViewById(R.id.tv_number_two).setOnClickListener(v -> {
            upsNumber = 2;
            upsTypeText.setText(String.valueOf(2));
            window.dismiss();
        });
        
        contentView.findViewById(R.id.tv_number_three).setOnClickListener(v -> {
            upsNumber = 3;
            upsTypeText.setText(String.valueOf(3));
            window.dismiss();
        });
        
        contentView.findViewById(R.id.tv_number_four).setOnClickListener(v -> {
            upsNumber = 4;
            upsTypeText.setText(String.valueOf(4));
            window.dismiss();
        });
        
        // Runs on every dismissal, whether an entry was chosen or not. It turns the arrow back
        // down after onClick turned it up.
        window.setOnDismissListener(() -> upsSelectorArrow.setImageDrawable(getResources()
            .getDrawable(R.drawable.share_arrow_down)));
        // The popup spans the full width (MATCH_PARENT) and drops down beneath the UPS number row.
        window.showAsDropDown(findViewById(R.id.rl_ups_number));
    }
    
    /**
     * Passes the current deviceType, which is null if no type has been chosen. The activity then
     * finishes, so Back does not return to this screen.
     */
    private void startReservation() {
        Intent intent = new Intent(this, ReservationActivity.class);
        intent.putExtra("com.huawei.idcservice.global.GlobalConstant.RESERVATION_FLAG_KEY_DEVICE_TYPE", deviceType);
        startActivity(intent);
        finish();
    }
    
    private void showDeviceTypePopup() {
        // The shared flag stops a second popup from opening while one is showing. cancleClick in
        // createDeviceTypePopup clears it.
        if (GlobalStore.isPopupShowing()) {
            return;
        }
        // The first call builds the popup from the start-up-debug device list, which
        // PopupWindowUtil shows at once. Later calls reuse it and mark it as showing.
        if (deviceTypePopup == null) {
            List<GlobalEnum.DeviceType> deviceTypes = DeviceUtil.getDeviceTypes("STARTUPDEBUG");
            createDeviceTypePopup(deviceTypes);
        }
        else {
            deviceTypePopup.showAsDropDown(deviceTypeSettingLayout);
            GlobalStore.setPopupShowing(true);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Clears the global device type name before the base class sets up the screen. Until the
        // user picks a type here, the link toggle refuses to switch and the offline path asks for
        // a type.
        GlobalStore.setDeviceTypeName("");
        super.onCreate(savedInstanceState);
    }
    
    /**
     * Hides the device login area.
     * 
     */
    public void hideLoginView() {
        // Also clears the logged-in device type, so switching the link off drops the record set by
        // a successful IDS or UPS login.
        linkDevicesLayout.setVisibility(View.GONE);
        GlobalStore.setLoggedInDeviceType("");
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_startup_layout;
    }
    
    /**
     * Creates the device type popup window.
     * 
     * @param deviceTypes device types
     */
    private void createDeviceTypePopup(final List<GlobalEnum.DeviceType> deviceTypes) {
        // The item callback maps the clicked position back into the same deviceTypes list that
        // filled the popup, so position 0 selects deviceTypes.get(0).
        deviceTypePopup =
            PopupWindowUtil.createPopupWindow(this,
                deviceTypeSettingLayout,
                deviceTypes,
                mst,
                new PopuWindowListViewItemClickListener() {
                    @Override
                    public void onItemClick(int itemposition) {
                        deviceType = deviceTypes.get(itemposition).name();
                        // Written both to the field and to GlobalStore: the link toggle checks the
                        // GlobalStore copy, while showLoginView branches on the field.
                        GlobalStore.setDeviceTypeName(deviceType);
                        deviceTypeText.setText(PopupWindowInnerAdapterCompat.formatDeviceName(deviceType));
                        deviceTypePopup.dismiss();
                        // Refreshes the login area at once, so changing the type while the link
                        // toggle is on switches to the matching login view.
                        showLoginView();
                    }
                    
                    @Override
                    public void cancleClick() {
                        // Cancelling resets the shared popup flag so showDeviceTypePopup can open
                        // the popup again, and turns the arrow back down.
                        GlobalStore.setPopupShowing(false);
                        deviceSelectorArrow.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_down));
                    }
                });
        
    }
    
    @Override
    protected int getLayoutRootId() {
        return R.id.startup_activity_layout_id;
    }
    
    @Override
    protected void initView() {
        // FLAG_SECURE stops screenshots of this window and keeps it off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        titleText = (TextView)findViewById(R.id.head_tital_tv);
        titleText.setText(getResources().getString(R.string.set_startup_debug));
        backButton = (ImageView)findViewById(R.id.back_bt);
        offlineLayout = (RelativeLayout)findViewById(R.id.rl_offline);
        siteSettingLayout = (RelativeLayout)findViewById(R.id.site_setting_rl);
        siteNameText = (TextView)findViewById(R.id.site_name_tv);
        siteSelectorImage = (ImageView)findViewById(R.id.site_show_selector_img);
        connectionIcon = (ImageView)findViewById(R.id.icon_connection_startup);
        linkToggle = (ToggleButton)findViewById(R.id.link_toggle);
        deviceTypeSettingLayout = (RelativeLayout)findViewById(R.id.device_type_setting_rl);
        linkDevicesLayout = (RelativeLayout)findViewById(R.id.start_link_devices);
        deviceTypeText = (TextView)findViewById(R.id.device_type_setting_tv);
        deviceSelectorArrow = (ImageView)findViewById(R.id.device_show_selector_img);
        idsLoginView = (IDSloginView)findViewById(R.id.idsloginview);
        upsLoginView = (UPSloginView)findViewById(R.id.upsloginview);
        netColLoginView = (NetColLoginView)findViewById(R.id.alarm_netcol_includes);
        headIncludeBelowLayout = (LinearLayout)findViewById(R.id.head_include_below_ll2);
        offlineLine = findViewById(R.id.offline_line);
        startUpButton = (TextView)findViewById(R.id.tv_start_up);
        reservationButton = (TextView)findViewById(R.id.tv_reservation);
        upsSelectorArrow = (ImageView)findViewById(R.id.ups_show_selector_img);
        upsTypeText = (TextView)findViewById(R.id.ups_type_setting_tv);
    }
    
    @Override
    protected void initListener() {
        // Every one of these views routes its clicks to onClick, which dispatches on the view id.
        backButton.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
        siteSettingLayout.setOnClickListener(this);
        deviceTypeSettingLayout.setOnClickListener(this);
        startUpButton.setOnClickListener(this);
        reservationButton.setOnClickListener(this);
        findViewById(R.id.rl_ups_number).setOnClickListener(this);
        linkToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // With no device type chosen, the toggle shows a hint and flips itself back.
                // CompoundButton does not notify again while it is already notifying, so the
                // nested setChecked reverts the state without re-entering this method.
                if (StringUtils.isEmpty(GlobalStore.getDeviceTypeName())) {
                    ToastUtil.showToast(getResourceString(R.string.device_type_selector));
                    linkToggle.setChecked(!isChecked);
                    return;
                }
                linkToggle.setChecked(isChecked);
                // Turning the link on lets showLoginView show the link area. Turning it off hides
                // that area, clears the logged-in type and shows the disconnected icon.
                if (isChecked) {
                    showLoginView();
                }
                else {
                    hideLoginView();
                    connectionIcon.setBackgroundResource(R.drawable.icon_disconnect);
                }
            }
        });
        idsLoginView.setOnLoginSuccessListener(new IDSloginView.OnLoginSuccessListener() {
            @Override
            public void onLoginSuccess() {
                // On IDS login success the screen moves to the parameter screen and closes. It
                // then records the chosen type as the logged-in type in GlobalStore.
                startActivity(new Intent(StartupDebugActivity.this, StartupParamActivity.class));
                finish();
                GlobalStore.setLoggedInDeviceType(GlobalStore.getDeviceTypeName());
            }
        });
        
        // The UPS login follows the same path as IDS: it opens the parameter screen, finishes and
        // records the logged-in type.
        upsLoginView.setUpsOnLoginSuccessListener(() -> {
            startActivity(new Intent(StartupDebugActivity.this, StartupParamActivity.class));
            finish();
            GlobalStore.setLoggedInDeviceType(GlobalStore.getDeviceTypeName());
        });
        
        // The NetCol path does not record a logged-in type. It passes the parsed device version
        // instead, so the version callback below must run before login succeeds for the extra to
        // be non-empty.
        netColLoginView.setNetColnLoginSuccessListener(() -> {
            final Intent intent = new Intent(StartupDebugActivity.this, StartupParamActivity.class);
            intent.putExtra("mDeviceType", deviceVersion);
            startActivity(intent);
            finish();
        });
        
        netColLoginView.setOnDeviceVersionAcquireListener(version -> {
            // Keeps only the form returned by UtilTools.parseDeviceType, not the raw version
            // string.
            deviceVersion = UtilTools.parseDeviceType(version);
        });
    }
    
    /**
     * For show login view page.
     */
    public void showLoginView() {
        // The link area follows the toggle even when no type is chosen, and the early return below
        // then leaves the other views as they were.
        if (linkToggle.isChecked()) {
            linkDevicesLayout.setVisibility(View.VISIBLE);
        }
        else {
            linkDevicesLayout.setVisibility(View.GONE);
        }
        
        if (null == deviceType || deviceType.isEmpty()) {
            return;
        }
        
        // Branches are tested in order on the upper-cased name, so any name containing "UPS" takes
        // this branch before the FM800, FusionModule and NetCol checks. FM800 alone is matched
        // exactly, not by substring.
        if (deviceType.toUpperCase().contains("UPS")) {
            upsLoginView.setVisibility(View.VISIBLE);
            idsLoginView.setVisibility(View.GONE);
            netColLoginView.setVisibility(View.GONE);
            Log.d("",
                "Name:" + UtilTools.toLogString(GlobalStore.getCurrentSite().getProjectName()) + "ID: " + UtilTools.toLogString(GlobalStore.getCurrentSite().getProjectId()));
            
            // Outside reservation mode, the parallel flag decides the layout. With it on, the
            // start button and the UPS count row are shown. With it off, the start button and the
            // count row are hidden and the offline entry is shown.
            if (!GlobalStore.isReservationMode()) {
                if (GlobalStore.isParallelEnabled()) {
                    startUpButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_ups_number).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_line_ups_number).setVisibility(View.VISIBLE);
                }
                else {
                    startUpButton.setVisibility(View.GONE);
                    findViewById(R.id.ll_hint).setVisibility(View.GONE);
                    headIncludeBelowLayout.setVisibility(View.VISIBLE);
                    offlineLine.setVisibility(View.VISIBLE);
                    offlineLayout.setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_ups_number).setVisibility(View.GONE);
                    findViewById(R.id.v_line_ups_number).setVisibility(View.GONE);
                }
            }
            else {
                // In reservation mode the hint, the start button and the reservation button appear
                // and the offline entry is hidden. The UPS count row still follows the parallel
                // flag.
                findViewById(R.id.ll_hint).setVisibility(View.VISIBLE);
                startUpButton.setVisibility(View.VISIBLE);
                reservationButton.setVisibility(View.VISIBLE);
                headIncludeBelowLayout.setVisibility(View.GONE);
                offlineLine.setVisibility(View.GONE);
                offlineLayout.setVisibility(View.GONE);
                if (GlobalStore.isParallelEnabled()) {
                    findViewById(R.id.rl_ups_number).setVisibility(View.VISIBLE);
                    findViewById(R.id.v_line_ups_number).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.rl_ups_number).setVisibility(View.GONE);
                    findViewById(R.id.v_line_ups_number).setVisibility(View.GONE);
                }
            }
        }
        else if (GlobalEnum.DeviceType.FM800.name().equals(deviceType)) {
            // FM800 offers only the start button. The offline entry, reservation button and UPS
            // count row are hidden.
            findViewById(R.id.ll_hint).setVisibility(View.GONE);
            startUpButton.setVisibility(View.VISIBLE);
            reservationButton.setVisibility(View.GONE);
            headIncludeBelowLayout.setVisibility(View.GONE);
            offlineLine.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.GONE);
            findViewById(R.id.rl_ups_number).setVisibility(View.GONE);
            findViewById(R.id.v_line_ups_number).setVisibility(View.GONE);
        }
        else if (deviceType.toUpperCase().contains("FusionModule".toUpperCase())) {
            // FusionModule types log in through the IDS view and use the offline entry. The start
            // and reservation buttons are hidden.
            findViewById(R.id.ll_hint).setVisibility(View.GONE);
            // IDS
            idsLoginView.setVisibility(View.VISIBLE);
            netColLoginView.setVisibility(View.GONE);
            upsLoginView.setVisibility(View.GONE);
            headIncludeBelowLayout.setVisibility(View.GONE);
            headIncludeBelowLayout.setVisibility(View.VISIBLE);
            offlineLayout.setVisibility(View.VISIBLE);
            offlineLine.setVisibility(View.VISIBLE);
            startUpButton.setVisibility(View.GONE);
            reservationButton.setVisibility(View.GONE);
            findViewById(R.id.rl_ups_number).setVisibility(View.GONE);
            findViewById(R.id.v_line_ups_number).setVisibility(View.GONE);
        }
        else if (deviceType.toUpperCase().contains("NetCol".toUpperCase()) || deviceType
            .toUpperCase()
            .contains("ECC800".toUpperCase())) {
            // NetCol and ECC800 types log in through the NetCol view. The header area below is
            // hidden only for the exact names "NetCol8000_13KW" and "ECC800" and shown for every
            // other match.
            findViewById(R.id.ll_hint).setVisibility(View.GONE);
            // Ncol
            idsLoginView.setVisibility(View.GONE);
            netColLoginView.setVisibility(View.VISIBLE);
            upsLoginView.setVisibility(View.GONE);
            offlineLayout.setVisibility(View.VISIBLE);
            offlineLine.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_ups_number).setVisibility(View.GONE);
            findViewById(R.id.v_line_ups_number).setVisibility(View.GONE);
            startUpButton.setVisibility(View.GONE);
            reservationButton.setVisibility(View.GONE);
            if (deviceType.equals("NetCol8000_13KW") || deviceType.equals("ECC800")) {
                headIncludeBelowLayout.setVisibility(View.GONE);
            }
            else {
                headIncludeBelowLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    @Override
    public void onClick(View view) {
        // Passes the click to BaseActivity before dispatching on the view id here.
        super.onClick(view);
        if (view.getId() == R.id.rl_ups_number) {
            // pop up window
            upsSelectorArrow.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
            showUpsNumberPopup();
        }
        else if (view.getId() == R.id.device_type_setting_rl) {
            // show device type popup
            deviceSelectorArrow.setImageDrawable(getResources().getDrawable(R.drawable.share_arrow_up));
            showDeviceTypePopup();
        }
        else if (view.getId() == R.id.rl_offline) {
            // offline start up
            if (!StringUtils.isEmpty(deviceTypeText.getText().toString().trim())) {
                BootInfo.getInstance().setBootType(getResourceString(R.string.offline_boot));
                Intent intent = new Intent(StartupDebugActivity.this, OfflinePowerPasswordGenerateActivity.class);
                intent.putExtra("devType", deviceTypeText.getText().toString().trim());
                startActivity(intent);
            }
            else {
                ToastUtil.showToast(getResourceString(R.string.device_type_selector));
            }
        }
        else if (view.getId() == R.id.tv_start_up) {
            // A project id on the current site is required before any start-up flow begins.
            if (TextUtils.isEmpty(GlobalStore.getCurrentSite().getProjectId())) {
                ToastUtil.showToast(getResourceString(R.string.select_Project_Id));
                return;
            }
            
            if (deviceType.toUpperCase().contains("UPS")) {
                Log.d("", "upsTotalNumber=" + upsNumber);
                // Routing for UPS types: count above 1 with parallel on opens a parallel task;
                // count below 1 (still -1) with parallel on shows a hint; any other case creates a
                // site. For example, upsNumber 3 with parallel on opens ParallelTaskActivity with
                // total 3, and upsNumber 1 goes to CreateSiteActivity.
                if (upsNumber > 1 && GlobalStore.isParallelEnabled()) {
                    Intent intent = new Intent(StartupDebugActivity.this, ParallelTaskActivity.class);
                    intent.putExtra("devType", deviceTypeText.getText().toString().trim());
                    intent.putExtra("projectId", GlobalStore.getCurrentSite().getProjectId());
                    intent.putExtra("projectName", siteNameText.getText().toString().trim());
                    // Builds the parallel task with a random UUID, the creation time, the project,
                    // the displayed type as its standard and the server address saved under
                    // "sdtrpServeraddress" (empty if none is saved). It is stored through
                    // ParallelTaskDao and also passed to the next screen.
                    ParallelTaskBean parallelTaskBean = new ParallelTaskBean();
                    parallelTaskBean.setUuid(UUID.randomUUID().toString());
                    parallelTaskBean.setTotalNumber(upsNumber);
                    // The site list holds one empty entry per UPS unit, built by buildSitesJson.
                    parallelTaskBean.setSnList(buildSitesJson(upsNumber));
                    parallelTaskBean.setCreateTime(System.currentTimeMillis());
                    parallelTaskBean.setProjectId(GlobalStore.getCurrentSite().getProjectId());
                    parallelTaskBean.setProjectName(siteNameText.getText().toString().trim());
                    parallelTaskBean.setStandard(deviceTypeText.getText().toString().trim());
                    parallelTaskBean.setServiceName(SharedPreferencesUtil
                        .getInstance()
                        .getString("sdtrpServeraddress", ""));
                    intent.putExtra("parallelTaskBean", parallelTaskBean);
                    ParallelTaskDao parallelTaskDao = new ParallelTaskDao(this);
                    parallelTaskDao.add(parallelTaskBean);
                    startActivity(intent);
                    finish();
                }
                else if (1 > upsNumber && GlobalStore.isParallelEnabled()) {
                    ToastUtil.showToast(getResourceString(R.string.select_ups_num));
                }
                else {
                    Intent intent = new Intent(StartupDebugActivity.this, CreateSiteActivity.class);
                    intent.putExtra("devType", deviceTypeText.getText().toString().trim());
                    intent.putExtra("projectId", GlobalStore.getCurrentSite().getProjectId());
                    intent.putExtra("projectName", siteNameText.getText().toString().trim());
                    intent.putExtra("isParalleTask,", true);
                    startActivity(intent);
                    finish();
                }
            }
            else if (GlobalEnum.DeviceType.FM800.name().equals(deviceType)) {
                // FM800 goes straight to site creation with the same project extras. Device types
                // other than UPS and FM800 do nothing on this button.
                Intent intent = new Intent(StartupDebugActivity.this, CreateSiteActivity.class);
                intent.putExtra("devType", deviceTypeText.getText().toString().trim());
                intent.putExtra("projectId", GlobalStore.getCurrentSite().getProjectId());
                intent.putExtra("projectName", siteNameText.getText().toString().trim());
                startActivity(intent);
                finish();
            }
        }
        else if (view.getId() == R.id.tv_reservation) {
            // Opens the reservation screen for the current deviceType and closes this one.
            startReservation();
        }
    }
    
    /**
     * Builds, by hand, a JSON array of n single-key objects with keys site0 to site(n-1), each
     * holding an empty string. Each object except the last is followed by a comma. For example, n
     * = 2 gives [{"site0":""},{"site1":""}] and n = 0 gives [].
     */
    private String buildSitesJson(int n) {
        StringBuffer sitesJson = new StringBuffer();
        sitesJson.append("[");
        for (int i = 0; i < n; i++) {
            sitesJson.append("{");
            sitesJson.append("\"");
            sitesJson.append("site" + i);
            sitesJson.append("\"");
            sitesJson.append(":");
            sitesJson.append("\"");
            sitesJson.append("\"");
            if (i == n - 1) {
                sitesJson.append("}");
            }
            else {
                sitesJson.append("},");
            }
        }
        sitesJson.append("]");
        return sitesJson.toString();
    }
    
    /**
     * Cancel listener of the site popup.
     */
    static class SitePopupCancelListener implements PopuWindowListViewItemClickListener {
        StartupDebugActivity activity;
        
        @Override
        public void cancleClick() {
            GlobalStore.setPopupShowing(false);
            activity.siteSelectorImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.share_arrow_down));
        }
        
        @Override
        public void onItemClick(int itemposition) {
        }
    }
    
    /**
     * Site choice listener of the site popup.
     */
    static class SitePopupItemListener implements PopuWindowSiteAllAndItemClickListener {
        StartupDebugActivity activity;
        
        @Override
        public void onItemClick(Site site) {
            activity.siteNameText.setText(site.getProjectName());
            GlobalStore.setProjectId((site.getProjectId()));
        }
        
        @Override
        public void allClick() {
        }
    }
    
    @Override
    protected void initData() {
        // Resetting deviceType makes showLoginView return early until a type is chosen. When
        // GlobalStore already has a site name, it is shown and the current site's project id is
        // copied into GlobalStore.
        this.deviceType = null;
        if (!StringUtils.isEmpty(GlobalStore.getSiteName())) {
            String siteName = GlobalStore.getSiteName();
            siteNameText.setText(siteName);
            GlobalStore.setProjectId((GlobalStore.getCurrentSite().getProjectId()));
        }
    }
    
}

/*
 * Shows one stored site task, looked up by its SN, and lets the user edit its basic fields, change
 * its SN, check its approval state and open the later inspection and report steps. initEvents
 * takes the site from the intent and reloads it from CreateSiteDao by sncode, and onResume reloads
 * it again before starting background work. That work queries the approval status and fetches the
 * region and office list and the owner list. Each worker posts a message code to the shared
 * handler, which updates views, lists and the stored record on the main thread. Dialog edits write
 * the on-screen value first and then call applyFieldChange, which copies it into site and saves
 * it. An SN change copies the site, step-one, step-two and PDF rows to the new SN and deletes the
 * old rows; it must read site's old SN before site is replaced.
 */
package com.huawei.idcservice.ui.activity.check;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.json.JsonSanitizer;
import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSitePdfDao;
import com.huawei.idcservice.dao.CreateSiteTwoDao;
import com.huawei.idcservice.dao.CreateSiteTwoStepOneDao;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.domain.FeedbackHtmlEntry;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfoOne;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.domain.check.CreateSiteTwoStep;
import com.huawei.idcservice.domain.check.Device;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.domain.ups5000.AreaRepresentInfo;
import com.huawei.idcservice.domain.ups5000.OfficePointInfo;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.global.DeviceConnectStore;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.activityControl.fm800.CreateSiteFM800Controller;
import com.huawei.idcservice.ui.adapter.ApprovalRecyclerViewAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.MyDefineProgressUtil;
import com.huawei.idcservice.ui.dialog.MySelectDialog;
import com.huawei.idcservice.ui.dialog.MySiteDialog;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史任务查看
 */
public class HistorySiteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shows the approval state text; only the handler writes it, after a status refresh.
     */
    private TextView statusView;

    /**
     * Caption above the SN value; hideBasicInfo replaces its text for reservation sites.
     */
    private TextView productSnView;

    /**
     * Shows the SN with any "reservation_" prefix removed; the SN dialog treats this text as the
     * old SN.
     */
    private TextView snValueView;

    /**
     * Holds the approval log; the handler passes it commonTasks after each status code 10 to 14.
     */
    private ApprovalRecyclerViewAdapter approvalAdapter;

    private RecyclerView logRecyclerView;

    private TextView projectNameView;

    private TextView productNumberView;

    private TextView siteNameView;

    private TextView cellAreaView;

    private TextView representativeOfficeView;

    private TextView clientView;

    private TextView openClientView;

    private TextView siteOwnerView;

    private TextView addressView;

    private TextView addrNameView;

    private TextView maintainView;

    private TextView maintainNameView;

    private TextView customCodeView;

    private TextView softVersionView;

    /**
     * The most recent edit dialog from showEditDialog; its complete button or handler code 17
     * dismisses it.
     */
    private MySiteDialog siteDialog;

    /**
     * The record on screen. initEvents and onResume replace it with the stored row for its SN, and
     * saveSiteInfo replaces it with the copy made under a new SN.
     */
    private CreateSiteInfo site;

    /**
     * Approval tasks from the last status refresh. It is written on a worker thread and read by
     * the handler, and it is only replaced when a response carries at least one task.
     */
    private List<CommonTask> commonTasks;

    private CreateSiteTwoDao createSiteTwoDao;

    private CreateSiteTwoStepOneDao createSiteTwoStepOneDao;

    private CreateSitePdfDao createSitePdfDao;

    private CreateSiteDao createSiteDao;

    /**
     * True only when the product type equals "FM800" exactly; it selects setupFm800Layout.
     */
    private boolean isFm800;

    /**
     * True when the SN starts with "reservation_"; it selects hideBasicInfo.
     */
    private boolean isReservation;

    private LinearLayout groupLayout;

    /**
     * Fetched in onResume when still null; AreaRepresentRunnable sends its commands through it.
     */
    private Server server;

    /**
     * Filled in initEvents and read by buildOwnerList to add a province to each owner row.
     */
    private HashMap<String, String> ownerProvinces = new HashMap<>();


    /**
     * Rebuilds ownerDevices from the auditor list of the first OfficePointInfo; the handler calls
     * it after the owner lookup succeeds. For an auditor named "X" whose province is "P" the row
     * value is ":(P)", and for a name with no province it is ":" plus the ups_admin_select text.
     * If the list is missing or empty, ownerDevices stays empty.
     */
    private void buildOwnerList() {
        // Cleared first so that each onResume lookup replaces the rows instead of appending a
        // second copy.
        if (ownerDevices.size() > 0) {
            ownerDevices.clear();
        }
        if (officePointInfos.size() > 0 && officePointInfos.get(0).getHuaWeiAuditors() != null
                && officePointInfos.get(0).getHuaWeiAuditors().size() > 0) {
            List<OfficePointInfo.HuaWeiAuditorsBean> bean = officePointInfos.get(0).getHuaWeiAuditors();
            for (int i = 0; i < bean.size(); i++) {
                Device owner = new Device();
                owner.setDeviceName(bean.get(i).getUserName());
                if (!TextUtils.isEmpty(ownerProvinces.get(bean.get(i).getUserName()))) {
                    owner.setOwnerValue(":(" + ownerProvinces.get(bean.get(i).getUserName()) + ")");
                } else {
                    owner.setOwnerValue(":" + getString(R.string.ups_admin_select));
                }
                // The account is kept on the row so that applyFieldChange code 4 can copy it into
                // site by list position.
                owner.setOwnerAccount(bean.get(i).getUserAccount());
                // Every row starts unselected; showOwnerDialog marks the current owner when it
                // opens.
                owner.setSelect(false);
                ownerDevices.add(owner);
            }
        }
    }

    /**
     * Adapts the screen for FM800 sites. It hides the one-step, boot, report and boot-state rows
     * and the SN row, and retitles the step row. It also gives that row a listener that starts the
     * FM800 boot wizard with the site and its SN.
     */
    private void setupFm800Layout() {
        findViewById(R.id.ll_check_info_oneStep).setVisibility(View.GONE);
        findViewById(R.id.ll_boot_ups).setVisibility(View.GONE);
        findViewById(R.id.ll_report).setVisibility(View.GONE);
        findViewById(R.id.ll_boot_state).setVisibility(View.GONE);

        TextView stepTitle = findViewById(R.id.tv_check_info);
        stepTitle.setText(R.string.fm800_debug_steps);

        View stepContainer = findViewById(R.id.ll_check_info);
        stepContainer.setClickable(true);
        // Setting a listener replaces any earlier one on the same view, and loadScreenData also
        // sets one on this row. Which behaviour the row keeps depends on which of the two runs
        // last.
        stepContainer.setOnClickListener(view -> {
            if (site == null) {
                ToastUtil.show(getResourceString(R.string.fm800_invalid_site));
            }
            // The row is made unclickable so that a second tap cannot start another wizard.
            view.setClickable(false);
            CreateSiteFM800Controller controller = new CreateSiteFM800Controller(this);
            controller.startBootWizard(site, site.getSncode());
        });

        // FM800 sites get no SN row, so their SN cannot be changed from this screen.
        findViewById(R.id.ll_check_ups_sn).setVisibility(View.GONE);
    }

    /**
     * Builds confirmDialog the first time and reuses it after that. The content is only passed to
     * the constructor, so later calls show the text given on the first call. OK opens step three
     * with site and parallelTaskBean, and cancel only closes the dialog.
     */
    private void showReportDialog(String content) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmCommDialog(HistorySiteActivity.this, content, true) {
                @Override
                public void cancelClick() {
                    dismiss();
                }

                @Override
                public void okClick() {
                    super.okClick();
                    dismiss();
                    Intent intent = new Intent(HistorySiteActivity.this, CreateSiteThreeStepActivity.class);
                    intent.putExtra("site", site);
                    intent.putExtra("parallelTaskBean", parallelTaskBean);
                    startActivity(intent);
                }
            };
            // Neither an outside touch nor the back key closes it; the user must press one of the
            // two buttons.
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);
        }
        // Repeated taps while the dialog is open do not show it a second time.
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Created lazily by showReportDialog and kept for later calls.
     */
    private ConfirmCommDialog confirmDialog;

    /**
     * Used for reservation sites. It retitles the SN caption, disables each direct child of the
     * basic information section so those rows stop responding, and hides groupLayout. Nested views
     * below those children are not touched.
     */
    private void hideBasicInfo() {
        productSnView.setText(R.string.application_no);
        LinearLayout basicLayout = findViewById(R.id.ll_basic_information);
        int childCount = basicLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = basicLayout.getChildAt(i);
            child.setEnabled(false);
        }
        groupLayout.setVisibility(View.GONE);
    }

    /**
     * Request code 1 is the scan started from the SN dialog's camera button, and the code is kept
     * in snEditText and snInput. The text is trimmed first. If it still contains a space, only the
     * part before the first space is kept. Otherwise, if it contains CRLF and splits into more
     * than one part, the first part is kept when it is not empty. Anything else is used whole.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 1) {
            String taskSN = data.getStringExtra("taskSN");
            taskSN = taskSN.trim();
            // "AB12 X9" becomes "AB12". The space test runs first, so "A B\r\nC" also becomes "A".
            if (taskSN.toLowerCase().contains(" ")) {
                taskSN = taskSN.substring(0, taskSN.indexOf(" "));
                snEditText.setText(taskSN);
                snInput = taskSN;
            } else if (taskSN.toLowerCase().contains("\r\n")) {
                String[] strArr = StringUtils.splitNormalized(taskSN, "\r\n");
                if (null != strArr) {
                    if (1 < strArr.length) {
                        String tmpSN = strArr[0];
                        if (!TextUtils.isEmpty(tmpSN)) {
                            snEditText.setText(tmpSN);
                            snInput = tmpSN;
                        }
                    }
                }
            } else {
                taskSN = taskSN.replace(" ", "");
                snEditText.setText(taskSN);
                snInput = taskSN;
            }
        }
    }

    /**
     * Sends each row tap to its handler by view id. Edit rows open a dialog with a field code: 1
     * site name, 3 client, 4 owner, 5 address, 6 maintenance, 7 the customer number shown as
     * software version, and 8 area. The representative office uses code 2 through its own dialog.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ll_basic_information_title:
                // Toggles the basic information section between shown and hidden.
                if (findViewById(R.id.ll_basic_information).getVisibility() == View.GONE) {
                    findViewById(R.id.ll_basic_information).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_basic_information).setVisibility(View.GONE);
                }
                break;
            case R.id.ll_check_info:
                // 需要先完成第一步的信息采集
                if (GlobalStore.isOneStepMode()) {
                    // This local DAO hides the field of the same name; it only checks whether a
                    // step-one row exists for the current SN.
                    CreateSiteTwoStepOneDao createSiteTwoStepOneDao = new CreateSiteTwoStepOneDao(HistorySiteActivity.this);
                    List<CreateSiteInfoOne> list = createSiteTwoStepOneDao.queryByPair("sncode", site.getSncode());
                    boolean count = list != null && list.size() > 0;
                    if (!count) {
                        ToastUtil.show(getResourceString(R.string.Please_improve_carrier_information_collection_first));
                        return;
                    }
                }
                // The inspection step opens in history mode with the site and any parallel task.
                Intent infoIntent = new Intent(HistorySiteActivity.this, CreateSiteFiveActivity.class);
                infoIntent.putExtra("site", site);
                infoIntent.putExtra("parallelTaskBean", parallelTaskBean);
                infoIntent.putExtra("isHistory", true);
                startActivity(infoIntent);
                break;
            case R.id.back_layout:
                finish();
                break;
            case R.id.ll_boot_ups:
                // Booting is only offered after the inspection has been submitted. The dialog asks
                // for a network connection, and its OK button opens step three.
                if (site.isSubmit()) {
                    showReportDialog(getResourceString(R.string.please_link_to_the_internet));
                } else {
                    ToastUtil.show(getResourceString(R.string.unsubmitted_inspection_information));
                }
                break;
            case R.id.ll_report:
                // The report page needs the UPS to be marked as switched on.
                if (!site.isOpenUps()) {
                    ToastUtil.show(getResourceString(R.string.ups_is_off));
                    break;
                }
                Intent intent = new Intent(HistorySiteActivity.this, CreateSiteFourActivity.class);
                intent.putExtra("site", site);
                intent.putExtra("history", true);
                startActivity(intent);
                break;
            case R.id.ll_site_name:
                // Site name uses enter 1, which limits the hint label to 70 dp and lets it scroll.
                showEditDialog(getResourceString(R.string.setting_start_debuging_cell_name), getResourceString(R.string.judianstr), siteNameView, 1, 1);
                break;
            case R.id.ll_cell_area:
                // The area list is filled by loadAreaDevices once the region lookup succeeds;
                // picking an area chains into the representative office dialog.
                showSelectDialog(getResourceString(R.string.setting_start_debuging_cell_area), getResourceString(R.string.input), cellAreaView, areaDevices, 8);
                break;
            case R.id.ll_representative_office:
                // The office list is empty until an area has been chosen through code 8, so the
                // user is asked to pick an area first.
                if (representativeDevices.size() > 0) {
                    showRepresentativeDialog(getResourceString(R.string.setting_start_debuging_cell_representative_office), representativeOfficeView, representativeDevices);
                } else {
                    ToastUtil.show(getResourceString(R.string.ups_aera_select));
                }
                break;
            case R.id.ll_site_client:
                showEditDialog(getResourceString(R.string.setting_start_debuging_cell_client), getResourceString(R.string.input), clientView, 0, 3);
                break;
            case R.id.ll_site_owner:
                showOwnerDialog(getResourceString(R.string.setting_start_debuging_cell_owner), getResourceString(R.string.judianower), siteOwnerView, ownerDevices, 4);
                break;
            case R.id.ll_address:
                showEditDialog(getResourceString(R.string.setting_start_debuging_cell_address), getResourceString(R.string.input), addressView, 0, 5);
                break;
            case R.id.ll_maintain:
                showSelectDialog(getResourceString(R.string.setting_start_debuging_cell_maintain), getResourceString(R.string.input), maintainView, maintainDevices, 6);
                break;
            case R.id.ll_soft_version:
                showEditDialog(getResourceString(R.string.setting_start_debuging_cell_software_version), getResourceString(R.string.input), softVersionView, 0, 7);
                break;
            case R.id.ll_check_info_oneStep:
                Intent oneStepIntent = new Intent(HistorySiteActivity.this, CreateSiteTestActivity.class);
                oneStepIntent.putExtra("site", site);
                oneStepIntent.putExtra("parallelTaskBean", parallelTaskBean);
                startActivity(oneStepIntent);
                break;
            case R.id.ll_check_ups_sn:
                // The dialog starts from the displayed SN, which has no reservation prefix.
                showSnDialog(snValueView.getText().toString().trim());
                break;
            case R.id.ll_refresh:
                // 刷新
                MyDefineProgressUtil.setCancelable(false);
                MyDefineProgressUtil.showProgress(getResourceString(R.string.progress_bar_text), true, null);
                Runnable refreshTask = () -> {
                    refreshApprovalStatus();
                };
                // Each tap creates a new single-thread executor for one refresh.
                ExecutorService poolone = Executors.newSingleThreadExecutor();
                poolone.submit(refreshTask);
                break;
            default:
                break;
        }
    }

    // ups sn 编码
    private MySiteDialog snDialog;

    /**
     * The input of the current SN dialog; onActivityResult writes scanned codes into it.
     */
    private EditText snEditText;

    /**
     * The SN being entered. The text watcher and scan results update it, and every reader removes
     * its spaces before use.
     */
    private String snInput;

    /**
     * Builds the SN change dialog with an example-image link, a scan button and a complete button.
     * On complete: an entry that is empty after removing spaces shows a toast and leaves the
     * dialog open. An entry equal to the old SN just closes it. An SN that already has a stored
     * site asks before overwriting. Any other SN is saved at once through saveSiteInfo.
     */
    private void showSnDialog(String sn) {
        View view = getLayoutInflater().inflate(R.layout.dialog_sn_change, null);
        mst.adjustView(view);
        snEditText = view.findViewById(R.id.et_child_value);
        snEditText.setText("");
        if (!TextUtils.isEmpty(sn)) {
            snEditText.setText(sn);
            snEditText.setSelection(sn.length());
        }
        // Starting from the shown SN means that pressing complete without edits compares equal.
        // For "A1" typed as "A1 ", removing the space gives "A1" and the dialog closes without
        // saving.
        snInput = sn;
        final String oldSn = sn;
        view.findViewById(R.id.tv_example).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExampleDialog(exampleImageIds, HistorySiteActivity.this);
            }
        });
        // setText also triggers this watcher, so scanned values reach snInput through it as well.
        snEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                String num = s.toString();
                snInput = num;
            }
        });
        view.findViewById(R.id.iv_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag marks the scan as an SN scan; its result comes back through
                // onActivityResult with request code 1.
                Intent cameraIntent = new Intent(HistorySiteActivity.this, ScanActivity.class);
                cameraIntent.putExtra("isScannSN", true);
                startActivityForResult(cameraIntent, 1);
            }
        });
        view.findViewById(R.id.btn_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(snInput.replace(" ", ""))) {
                    ToastUtil.show(getResourceString(R.string.invalid_parameter));
                    return;
                }

                // The comparison uses the SN without spaces against the displayed text, which has
                // the reservation prefix stripped.
                if (snInput.replace(" ", "").equals(oldSn)) {
                    snDialog.dismiss();
                } else {
                    // Another stored site already owns the new SN, so the copy would overwrite
                    // that row.
                    ArrayList<CreateSiteInfo> siteInfos = (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", snInput.replace(" ", ""));
                    if (siteInfos != null && siteInfos.size() > 0) {
                        showConfirmCreate(getResourceString(R.string.the_device_has_created_a_point_task_please_confirm_that_it_is_covered));
                    } else {
                        saveSiteInfo();
                    }
                }
                // Reached on every path except the empty-input toast; it also closes the dialog
                // after the equal-SN dismiss.
                snDialog.dismiss();
            }
        });
        // Rebuilt on each call, so each opening starts from the current displayed SN.
        snDialog = new MySiteDialog(HistorySiteActivity.this, 0.75F, 0.65F, view, R.style.self_dialog);
        if (!snDialog.isShowing()) {
            snDialog.show();
        }
    }

    /**
     * Null or empty SNs count as not reserved; otherwise the result is the "reservation_" prefix
     * test. "reservation_123" gives true and "123" gives false.
     */
    private boolean isReservation(String sn) {
        boolean isReservation;
        if (TextUtils.isEmpty(sn)) {
            isReservation = false;
        } else {
            isReservation = sn.startsWith("reservation_");
        }
        return isReservation;
    }

    /**
     * Builds a new dialog on each call. OK runs saveSiteInfo and overwrites the row that already
     * holds the new SN; cancel leaves every table unchanged. The dialog closes only through its
     * buttons.
     */
    private void showConfirmCreate(String str) {
        ConfirmCommDialog confirmDialog = new ConfirmCommDialog(HistorySiteActivity.this, str, true) {
            @Override
            public void cancelClick() {
                dismiss();
            }

            @Override
            public void okClick() {
                super.okClick();
                dismiss();
                saveSiteInfo();
            }
        };
        confirmDialog.setCanceledOnTouchOutside(false);
        confirmDialog.setCancelable(false);
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Moves the site to the SN in snInput. It loads the stored row for the current SN, builds a
     * copy under the new SN with copySiteInfo, and writes it: an update when the new SN already
     * has a row, an insert otherwise. It then deletes the old row and moves the step and PDF rows.
     * For old "A1" and input "B 2" the new key is "B2".
     */
    private void saveSiteInfo() {
        CreateSiteInfo copyInfo = null;
        ArrayList<CreateSiteInfo> oldSiteInfos = (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", site.getSncode());
        if (oldSiteInfos != null && oldSiteInfos.size() > 0) {
            copyInfo = oldSiteInfos.get(0);
        }
        ArrayList<CreateSiteInfo> siteInfos = (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", snInput.replace(" ", ""));
        CreateSiteInfo newInfo;
        if (siteInfos != null && siteInfos.size() > 0) {
            newInfo = copySiteInfo(copyInfo, snInput.replace(" ", ""));
        } else {
            newInfo = copySiteInfo(copyInfo, snInput.replace(" ", ""));
        }
        //先插入新的SN号，然后删除之前的SN站点信息
        if (siteInfos != null && siteInfos.size() > 0) {
            // The new row is written before the old one is deleted, so the site stays stored under
            // one SN or the other.
            createSiteDao.saveOrUpdateSiteInfo(newInfo);
            createSiteDao.deleteSiteInfo(copyInfo);
        } else {
            createSiteDao.saveSiteInfo(newInfo);
            createSiteDao.deleteSiteInfo(copyInfo);
        }
        //第二步的旧有信息也重命名保存
        saveRelatedData();
        // site must still carry the old SN while saveRelatedData and movePdfToNewSn query by
        // site.getSncode(), so it is replaced only after they finish.
        site = newInfo;
        // The new SN is shown with its spaces removed, so a later dialog compares against it.
        snValueView.setText(snInput.replace(" ", ""));
    }

    /**
     * Moves the per-step records from the current SN to the new one: copy under the new SN, then
     * delete the old row. In one-step mode the step-two table is only handled when a step-one row
     * existed. The PDF table is carried over whenever a step-two row was moved.
     */
    private void saveRelatedData() {
        if (GlobalStore.isOneStepMode()) {
            //如果是整体修改SN的话，需要将第二步的信息都重新备份处理
            //如果是第一部分的表数据
            ArrayList<CreateSiteInfoOne> stepListOne = (ArrayList<CreateSiteInfoOne>) createSiteTwoStepOneDao.queryByPair("sncode", site.getSncode());
            // Only the first step-one row for the old SN is moved.
            if (stepListOne != null && stepListOne.size() > 0) {
                CreateSiteInfoOne info = stepListOne.get(0);
                CreateSiteInfoOne infoOne = copyInfoOne(info, snInput.replace(" ", ""));
                ArrayList<CreateSiteInfoOne> listOne = (ArrayList<CreateSiteInfoOne>) createSiteTwoStepOneDao.queryByPair("sncode", snInput.replace(" ", ""));
                // An existing row under the new SN is updated instead of being inserted again; in
                // both branches the old row is deleted after the copy is written.
                if (listOne != null && listOne.size() > 0) {
                    createSiteTwoStepOneDao.saveOrUpdate(infoOne);
                    createSiteTwoStepOneDao.delete(info);
                } else {
                    createSiteTwoStepOneDao.insert(infoOne);
                    createSiteTwoStepOneDao.delete(info);
                }

                //如果是第二部分的表数据
                ArrayList<CreateSiteTwoStep> stepList = (ArrayList<CreateSiteTwoStep>) createSiteTwoDao.queryByPair("sncode", site.getSncode());
                // In one-step mode step-two rows are looked at only inside this branch, that is,
                // only when a step-one row was found.
                if (stepList != null && stepList.size() > 0) {
                    CreateSiteTwoStep addPageUpdate = stepList.get(0);
                    CreateSiteTwoStep copyInfo = copyTwoStep(addPageUpdate, snInput.replace(" ", ""));
                    ArrayList<CreateSiteTwoStep> upToUpdate = (ArrayList<CreateSiteTwoStep>) createSiteTwoDao.queryByPair("sncode", snInput.replace(" ", ""));
                    if (upToUpdate != null && upToUpdate.size() > 0) {
                        createSiteTwoDao.saveOrUpdate(copyInfo);
                        createSiteTwoDao.delete(addPageUpdate);
                    } else {
                        createSiteTwoDao.insert(copyInfo);
                        createSiteTwoDao.delete(addPageUpdate);
                    }
                    //如果是第四步的表数据
                    movePdfToNewSn();

                }
            }
        } else {
            //如果是第二部分的表数据
            ArrayList<CreateSiteTwoStep> stepList = (ArrayList<CreateSiteTwoStep>) createSiteTwoDao.queryByPair("sncode", site.getSncode());
            // Same move as the one-step branch: the first row is copied under the new SN and the
            // old row is deleted.
            if (stepList != null && stepList.size() > 0) {
                CreateSiteTwoStep addPageUpdate = stepList.get(0);
                CreateSiteTwoStep copyInfo = copyTwoStep(addPageUpdate, snInput.replace(" ", ""));
                ArrayList<CreateSiteTwoStep> upToUpdate = (ArrayList<CreateSiteTwoStep>) createSiteTwoDao.queryByPair("sncode", snInput.replace(" ", ""));
                if (upToUpdate != null && upToUpdate.size() > 0) {
                    createSiteTwoDao.saveOrUpdate(copyInfo);
                    createSiteTwoDao.delete(addPageUpdate);
                } else {

                    createSiteTwoDao.insert(copyInfo);
                    createSiteTwoDao.delete(addPageUpdate);
                }
                //如果是第四步的表数据
                movePdfToNewSn();
            }
        }
    }

    /**
     * Copies the first PDF row for the current SN to the new SN, updating the row if one exists
     * there and inserting it if not, then deletes the old row. It must run while site still holds
     * the old SN.
     */
    private void movePdfToNewSn() {
        ArrayList<CreateSitePdf> pdfList = (ArrayList<CreateSitePdf>) createSitePdfDao.queryByPair("sncode", site.getSncode());
        if (pdfList != null && pdfList.size() > 0) {
            CreateSitePdf sitePdf = pdfList.get(0);
            CreateSitePdf upToPdf = copyPdf(sitePdf, snInput.replace(" ", ""));
            ArrayList<CreateSitePdf> listPdf = (ArrayList<CreateSitePdf>) createSitePdfDao.queryByPair("sncode", snInput.replace(" ", ""));
            if (listPdf != null && listPdf.size() > 0) {
                createSitePdfDao.saveOrUpdate(upToPdf);
            } else {
                createSitePdfDao.insert(upToPdf);
            }
            createSitePdfDao.delete(sitePdf);
        }
    }

    /**
     * Converts dp to pixels; adding 0.5 before the int cast rounds to the nearest pixel. At
     * density 2.0, 70 dp gives 140.5 and then 140 px; at 1.5 it gives 105.5 and then 105 px.
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Runs on a worker thread. It sends the approver query for this site and turns the reply into
     * a handler code. A reply with code 0 and an empty status gives 10, "0" gives 11, "-1" gives
     * 12 and "7" gives 13; any other status gives 14, and a non-zero code gives 291. Per the
     * handler comments these mean not submitted, rejected, cancelled, approved and pending.
     */
    private void refreshApprovalStatus() {
        RefreshCheckStatus check = new RefreshCheckStatus();
        check.setReserved1("GetApproversInfos");
        check.setReserved2(site.getDeviceId());
        check.setReserved3(site.getProjectId());
        String sn = site.getSncode();
        // The server is sent the SN without the prefix; replace removes every occurrence, so
        // "reservation_77" is sent as "77".
        if (sn.startsWith("reservation_")) {
            sn = sn.replace("reservation_", "");
        }
        check.setStatus(sn);
        // The status field carries the SN and the message field carries the site's standard.
        check.setMessage(site.getStandard());

        Result result = FileUtils.postRefreshCheckStatus(check, site.getProjectId(), HistorySiteActivity.this);
        // An empty task list keeps the tasks from the previous refresh.
        if (result.getTask() != null && result.getTask().size() > 0) {
            commonTasks = result.getTask();
        }

        if (result.getCode() == 0) {
            String status = result.getStatus();
            if (TextUtils.isEmpty(status)) {
                // 未 提交
                handler.sendEmptyMessage(10);
            } else if ("0".equals(status)) {
                handler.sendEmptyMessage(11);
            } else if ("-1".equals(status)) {
                handler.sendEmptyMessage(12);
            } else if ("7".equals(status)) {
                handler.sendEmptyMessage(13);
            } else {
                handler.sendEmptyMessage(14);
            }
        } else {
            // 异常
            handler.sendEmptyMessage(291);
        }
    }

    /**
     * Created while the activity is built, so messages run on the thread that built it and may
     * touch views. Every message first dismisses the progress dialog. Codes 10 to 14 and 291 come
     * from status refresh, 17 and 292 from a site-name update, and 0 and 2 from the lookups. Codes
     * 1 and 3 only dismiss the progress.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MyDefineProgressUtil.dismissProgress();
            if (291 == msg.what) {
                // With no usable reply, the status text is worked out from the stored flags:
                // passed means approved, a submit time above 0 means being approved, and anything
                // else means not submitted.
                Log.d("", getString(R.string.network_unusual) + " or Not submit");
                if (site.isPass()) {
                    statusView.setText(getResourceString(R.string.done_approved));
                } else {
                    if (site.getSubmitTime() > 0) {
                        statusView.setText(getResourceString(R.string.being_approved));
                    } else {
                        statusView.setText(getResourceString(R.string.submit_not_submitted));
                    }
                }
            }

            // 未 提交
            if (10 == msg.what) {
                // Clears every submission flag locally and saves it, so the stored row matches the
                // server.
                site.setSubmit(false);
                site.setSubmitTime(0);
                site.setCommitCheckReport(false);
                site.setPass(false);
                createSiteDao.saveOrUpdateSiteInfo(site);
                statusView.setText(getResourceString(R.string.submit_not_submitted));
                // 刷新数据
                if (commonTasks != null && commonTasks.size() > 0) {
                    approvalAdapter.setItems(commonTasks);
                }
            }

            // 驳回
            if (11 == msg.what) {
                // A rejection resets the same flags as not submitted, so the site can be submitted
                // again.
                site.setSubmit(false);
                site.setSubmitTime(0);
                site.setCommitCheckReport(false);
                site.setPass(false);
                createSiteDao.saveOrUpdateSiteInfo(site);
                // 刷新数据
                if (commonTasks != null && commonTasks.size() > 0) {
                    approvalAdapter.setItems(commonTasks);
                }
                statusView.setText(getResourceString(R.string.submit_rejected));
            }

            // 已取消
            if (12 == msg.what) {
                site.setSubmit(false);
                site.setSubmitTime(0);
                site.setCommitCheckReport(false);
                site.setPass(false);
                createSiteDao.saveOrUpdateSiteInfo(site);
                // 刷新数据
                if (commonTasks != null && commonTasks.size() > 0) {
                    approvalAdapter.setItems(commonTasks);
                }
                statusView.setText(getResourceString(R.string.approval_canceled));
            }

            // 通过
            if (13 == msg.what) {
                // The submit time is stamped only on the first move to approved; later refreshes
                // keep the first time.
                if (!site.isPass()) {
                    site.setSubmitTime(System.currentTimeMillis());
                }

                site.setPass(true);
                site.setSubmit(true);
                site.setCommitCheckReport(true);
                createSiteDao.saveOrUpdateSiteInfo(site);
                // 刷新数据
                if (commonTasks != null && commonTasks.size() > 0) {
                    approvalAdapter.setItems(commonTasks);
                }
                statusView.setText(getResourceString(R.string.done_approved));
            }

            // 有进度，待审批
            if (14 == msg.what) {
                // Pending keeps the submit flag as it was, marks the report as committed and
                // resets the pass flag and the submit time to 0.
                site.setPass(false);
                site.setSubmitTime(0);
                site.setCommitCheckReport(true);
                createSiteDao.saveOrUpdateSiteInfo(site);
                // 刷新数据
                if (commonTasks != null && commonTasks.size() > 0) {
                    approvalAdapter.setItems(commonTasks);
                }
                statusView.setText(getResourceString(R.string.being_approved));
            }

            // Posted when updateSiteName gets a failing code; the edit dialog stays open.
            if (292 == msg.what) {
                ToastUtil.show(getString(R.string.get_station_failed_ups_cn));
            }

            // Posted by updateSiteName on success. It shows the name, saves it locally through
            // code 1 and closes the edit dialog.
            if (17 == msg.what) {
                Bundle bundle = msg.getData();
                String siteName = bundle.getString("siteName");
                siteNameView.setText(siteName);
                applyFieldChange(1, 0);
                siteDialog.dismiss();
            }
            // Lookup codes 0 and 2 do not collide with the status codes 10 to 14 or with 17, 291
            // and 292.
            if (msg.what == AreaRepresentRunnable.NUM_SUCCESS_ONE) {
                loadAreaDevices();
            }
            if (msg.what == AreaRepresentRunnable.NUM_SUCCESS_TWO) {
                buildOwnerList();
            }
            super.handleMessage(msg);
        }
    };
    /**
     * The parallel task from the intent, forwarded to the step screens; null when the site is not
     * part of one.
     */
    private ParallelTaskBean parallelTaskBean;

    /**
     * parallelUuid selects the stored parallel task that copySiteInfo updates, and siteSnKey is
     * this site's key in that task's SN list. Both stay null without a parallel task.
     */
    private String parallelUuid, siteSnKey;


    /**
     * Filled with six SN example drawables in initEvents.
     */
    private ArrayList<Integer> exampleImageIds = new ArrayList<>();

    private MySiteDialog exampleDialog;

    private MyAdapter exampleAdapter;


    /**
     * SN示例图片
     */
    private void showExampleDialog(ArrayList<Integer> exampleImageIds, Context context) {
        View view = getLayoutInflater().inflate(R.layout.example_img, null);
        exampleDialog = new MySiteDialog(HistorySiteActivity.this, 1.00F, 0.80F, view, R.style.self_dialog, "");
        ArrayList<ImageView> list = new ArrayList<>();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.homepager_viewpager);
        if (exampleImageIds.size() == 0) {
            return;
        }
        for (int i = 0; i < exampleImageIds.size(); i++) {
            ImageView image = new ImageView(HistorySiteActivity.this);
            image.setImageResource(exampleImageIds.get(i));
            list.add(image);
        }


        final LinearLayout pointgroup = view.findViewById(R.id.pointgroup);
        for (int i = 0; i < exampleImageIds.size(); i++) {
            // Each dot is a square of the setting_view_sr_padding size, and every dot after the
            // first is spaced by that same size.
            ImageView point = new ImageView(context);
            point.setImageResource(R.drawable.guide_example_img_selector);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding), getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding));

            // 第一个选中，其他默认
            if (i > 0) {
                params.leftMargin = getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
                point.setSelected(false);
            } else {
                point.setSelected(true);
            }
            point.setLayoutParams(params);
            pointgroup.addView(point);
        }
        exampleAdapter = new MyAdapter(list);
        viewPager.setAdapter(exampleAdapter);

        // 添加监听
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Starts at 0, matching the first dot, which is preselected.
            int currentpage;

            @Override
            public void onPageSelected(int arg0) {
                // With fewer than two images there is no other dot to switch to.
                if (exampleImageIds.size() < 2) {

                } else {
                    // The new page's dot is selected before the previous one is cleared, then the
                    // new page is remembered.
                    pointgroup.getChildAt(arg0).setSelected(true);
                    pointgroup.getChildAt(currentpage).setSelected(false);
                    currentpage = arg0;
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        if (!exampleDialog.isShowing()) {
            exampleDialog.show();
        }
    }


    @Override
    protected void initViews() {
        productSnView = findViewById(R.id.tv_product_sn);
        snValueView = findViewById(R.id.tv_sn_value);
        projectNameView = findViewById(R.id.tv_project_name);
        productNumberView = findViewById(R.id.tv_product_number);
        siteNameView = findViewById(R.id.tv_site_name);
        cellAreaView = findViewById(R.id.tv_cell_area);
        representativeOfficeView = findViewById(R.id.tv_representative_office);
        clientView = findViewById(R.id.tv_site_client);
        siteOwnerView = findViewById(R.id.tv_site_owner);
        addressView = findViewById(R.id.tv_address);
        addrNameView = findViewById(R.id.tv_addr_name);
        maintainView = findViewById(R.id.tv_maintain);
        maintainNameView = findViewById(R.id.tv_maintain_name);
        customCodeView = findViewById(R.id.tv_custom_code);
        openClientView = findViewById(R.id.tv_open_client);
        softVersionView = findViewById(R.id.tv_soft_version);

        logRecyclerView = findViewById(R.id.rv_log);
        statusView = findViewById(R.id.tv_status);

        groupLayout = findViewById(R.id.ll_group);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(HistorySiteActivity.this);
        logRecyclerView.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        approvalAdapter = new ApprovalRecyclerViewAdapter();
        logRecyclerView.setAdapter(approvalAdapter);
        // The refresh button gets the btn_start_sel background drawable.
        findViewById(R.id.ll_refresh).setBackground(getResources().getDrawable(R.drawable.btn_start_sel));
        String[] maintains = {getString(R.string.ups_huawei_maintenance), getString(R.string.ups_channel_maintenance), getString(R.string.ups_client_maintenance),
                getString(R.string.share_other)};
        for (String maintain : maintains) {
            Device device = new Device();
            device.setDeviceName(maintain);
            device.setSelect(false);
            maintainDevices.add(device);
        }
    }


    @Override
    protected void initEvents() {
        // The owner config maps each owner name to a province.
        ProjectUtil.loadOwnerProvinces(ownerProvinces);
        // 获取并行站点
        parallelTaskBean = (ParallelTaskBean) getIntent().getSerializableExtra("parallelTaskBean");
        if (null != parallelTaskBean) {
            parallelUuid = parallelTaskBean.getUuid();
            // siteSnKey is read only when a parallel task came with the intent.
            siteSnKey = getIntent().getStringExtra("siteSnKey");
        }

        site = (CreateSiteInfo) getIntent().getSerializableExtra("history");

        createSiteDao = new CreateSiteDao(HistorySiteActivity.this);
        createSiteTwoStepOneDao = new CreateSiteTwoStepOneDao(this);
        String sn = site.getSncode();
        ArrayList<CreateSiteInfo> siteInfos = (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", sn);
        if (null != siteInfos && siteInfos.size() > 0) {
            site = siteInfos.get(0);
        }
        if (site != null) {
            boolean isRr = isReservation(sn);
            projectNameView.setText(site.getProjectName());
            // The stored key keeps the prefix; only the displayed value drops it.
            snValueView.setText(isRr ? sn.replace("reservation_", "") : sn);
            productNumberView.setText(site.getProductType());
            siteNameView.setText(site.getSiteName());
            cellAreaView.setText(site.getAreaName());
            representativeOfficeView.setText(site.getRepresentativeOffice());
            clientView.setText(site.getClient());
            siteOwnerView.setText(site.getSiteOwner());
            // Reservation sites reuse four rows with different captions; the values still come
            // from the same site fields.
            if (isRr) {
                addrNameView.setText(getString(R.string.reservation_startup_time));
                maintainNameView.setText(getString(R.string.startup_quantity));
                customCodeView.setText(getString(R.string.startup_company));
                openClientView.setText(getString(R.string.startup_operator));
            }
            addressView.setText(site.getAddress());
            maintainView.setText(site.getMaintain());
            // The software version row shows and edits the customer number; code 7 writes it back
            // to that field.
            softVersionView.setText(site.getCustomerNumber());
            isFm800 = "FM800".equals(site.getProductType());
            isReservation = !TextUtils.isEmpty(sn) && sn.startsWith("reservation_");
            // Copies the site's new-UPS flag into the global connection store.
            DeviceConnectStore.setNewUps(site.isNewUps());
        }

        if (GlobalStore.isOneStepMode()) {
            // One-step rows are shown first; for FM800 sites setupFm800Layout runs later and hides
            // the one-step row again.
            findViewById(R.id.ll_check_info_oneStep).setVisibility(View.VISIBLE);
            findViewById(R.id.v_line_one).setVisibility(View.VISIBLE);
        }

        createSiteTwoDao = new CreateSiteTwoDao(HistorySiteActivity.this);
        createSitePdfDao = new CreateSitePdfDao(HistorySiteActivity.this);

        exampleImageIds.add(R.drawable.example_sn_one);
        exampleImageIds.add(R.drawable.example_sn_two);
        exampleImageIds.add(R.drawable.example_sn_double_one);
        exampleImageIds.add(R.drawable.example_sn_double_two);
        exampleImageIds.add(R.drawable.example_sn_double_three);
        exampleImageIds.add(R.drawable.example_sn_double_four);
        // Runs after the one-step visibility is set, so its hiding takes effect.
        if (isFm800) {
            setupFm800Layout();
        }

        // Reservation sites have their basic information rows disabled.
        if (isReservation) {
            hideBasicInfo();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_history_site;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_history_site;
    }


    /**
     * Registers this activity as the click listener for every row that onClick handles. Setting a
     * listener replaces an earlier one, so the FM800 step row keeps whichever listener was set
     * last.
     */
    @Override
    protected void loadScreenData() {
        findViewById(R.id.ll_basic_information_title).setOnClickListener(this);
        findViewById(R.id.ll_check_info).setOnClickListener(this);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.ll_boot_ups).setOnClickListener(this);
        findViewById(R.id.ll_report).setOnClickListener(this);
        findViewById(R.id.ll_site_name).setOnClickListener(this);
        findViewById(R.id.ll_cell_area).setOnClickListener(this);
        findViewById(R.id.ll_representative_office).setOnClickListener(this);
        findViewById(R.id.ll_site_client).setOnClickListener(this);
        findViewById(R.id.ll_site_owner).setOnClickListener(this);
        findViewById(R.id.ll_address).setOnClickListener(this);
        findViewById(R.id.ll_maintain).setOnClickListener(this);
        findViewById(R.id.ll_soft_version).setOnClickListener(this);
        findViewById(R.id.ll_check_info_oneStep).setOnClickListener(this);
        findViewById(R.id.ll_check_ups_sn).setOnClickListener(this);
        findViewById(R.id.ll_refresh).setOnClickListener(this);
    }

    /**
     * Opens the owner picker and pre-marks the entry whose name equals the trimmed text shown in
     * the view. A click selects exactly one owner and saves it under fieldCode.
     */
    private void showOwnerDialog(String title, String hint, TextView tvVal, ArrayList<Device> devices, int
            fieldCode) {

        View ll_queryDeviceList = getLayoutInflater().inflate(R.layout.layout_owner, null);
        TextView tv_dialog_title = (TextView) ll_queryDeviceList.findViewById(R.id.tv_title);
        ListView lv_deviceList = (ListView) ll_queryDeviceList.findViewById(R.id.lv_owner);
        tv_dialog_title.setText(title);
        final SelectOwneradapter adapter = new SelectOwneradapter(HistorySiteActivity.this, devices);

        lv_deviceList.setAdapter(adapter);
        // Marks are only added here, never cleared; a click clears every mark before setting the
        // chosen one.
        if (!TextUtils.isEmpty(tvVal.getText().toString().trim())) {
            for (int u = 0; u < devices.size(); u++) {
                if (devices.get(u).getDeviceName().equals(tvVal.getText().toString().trim())) {
                    devices.get(u).setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        final MySiteDialog ownerDialog = new MySiteDialog(HistorySiteActivity.this, 0.75F, 0.65F, ll_queryDeviceList, R.style.self_dialog);
        lv_deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position,
                                    long id) {
                for (int i = 0; i < devices.size(); i++) {
                    devices.get(i).setSelect(false);
                }
                devices.get(position).setSelect(true);
                adapter.notifyDataSetChanged();
                String selectedName = devices.get(position).getDeviceName();
                tvVal.setText(selectedName);
                // The position is passed as the index, and code 4 reads ownerDevices at that
                // index, so devices must be ownerDevices.
                applyFieldChange(fieldCode, position);
                ownerDialog.dismiss();
            }
        });
        if (!ownerDialog.isShowing()) {
            ownerDialog.show();
        }
    }

    // 通用设备选择列表
    private void showSelectDialog(String title, String hint, final TextView tvVal, final ArrayList<Device> devices, final int
            fieldCode) {
        View ll_queryDeviceList = getLayoutInflater().inflate(R.layout.get_device_list, null);
        final ListView ll_queryDevice = ll_queryDeviceList.findViewById(R.id.lv_deviceList);
        TextView tv_dialog_title = ll_queryDeviceList.findViewById(R.id.tv_title);
        tv_dialog_title.setText(getString(R.string.register_select) + title);

        final MyBaseAdapter adapter = new MyBaseAdapter(HistorySiteActivity.this, devices);  //数据源

        ll_queryDevice.setAdapter(adapter);     //为ListView绑定适配器
        if (!TextUtils.isEmpty(tvVal.getText())) {
            for (int u = 0; u < devices.size(); u++) {
                if (devices.get(u).getDeviceName().equals(tvVal.getText())) {
                    devices.get(u).setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        // For code 8 the position indexes both areaDevices and areaRepresents; loadAreaDevices
        // builds them in the same order with one entry each.
        ll_queryDevice.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setSelect(false);
            }
            devices.get(position).setSelect(true);
            adapter.notifyDataSetChanged();
            if (selectDialog != null && selectDialog.isShowing()) {
                selectDialog.dismiss();
            }
            tvVal.setText(devices.get(position).getDeviceName());
            applyFieldChange(fieldCode, position);
        });
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int dialogHeight = 0;
        // With more than four rows the height is 53 + 10 per row dp, otherwise 53 + 50 per row.
        // Four rows give 253 dp and five give 103 dp; at density 2 that is 506 px and 206 px.
        if (devices.size() > 4)
            dialogHeight = 53 + devices.size() * 10;
        else
            dialogHeight = 53 + devices.size() * 50;
        dialogHeight = (int) (dialogHeight * dm.density + 0.5f);

        // Kept in a field so that the item click can dismiss it.
        selectDialog = new MySelectDialog(HistorySiteActivity.this, 0.75F, dialogHeight, ll_queryDeviceList, R.style.self_dialog);
        if (!selectDialog.isShowing()) {
            selectDialog.show();
        }
    }

    private MySelectDialog selectDialog;

    /**
     * Parallel to representativeDevices in the same order; code 2 reads the office code at the
     * tapped position.
     */
    private List<AreaRepresentInfo.AreaRepresent.IDataRepModelListBean> iDataRepModels = new ArrayList<>();


    /**
     * The four fixed maintenance choices added in initViews.
     */
    private ArrayList<Device> maintainDevices = new ArrayList<>();

    /**
     * Office names of the chosen area, rebuilt by applyFieldChange code 8.
     */
    private ArrayList<Device> representativeDevices = new ArrayList<>();

    /**
     * Area names built from areaRepresents by loadAreaDevices.
     */
    private ArrayList<Device> areaDevices = new ArrayList<>();

    /**
     * Owner rows built by buildOwnerList.
     */
    private ArrayList<Device> ownerDevices = new ArrayList<>();

    /**
     * Regions from the lookup. It is written on a worker thread by handleResponse and read on the
     * main thread after code 0 arrives.
     */
    private ArrayList<AreaRepresentInfo.AreaRepresent> areaRepresents = new ArrayList<AreaRepresentInfo.AreaRepresent>();


    /**
     * Rebuilds areaDevices from areaRepresents in the same order. Language index 1 uses the
     * Chinese organisation names; any other index uses the English ones.
     */
    private void loadAreaDevices() {
        areaDevices.clear();
        boolean isZh = false;
        if (1 == LanguageUtils.getLanguageIndex()) {
            isZh = true;
        }
        for (AreaRepresentInfo.AreaRepresent areaRepresent : areaRepresents) {
            Device device = new Device();
            String name = areaRepresent.getOrganizationnamecn();
            if (!isZh) {
                name = areaRepresent.getOrganizationnameen();
            }
            device.setDeviceName(name);
            device.setSelect(false);
            areaDevices.add(device);
        }
    }

    /**
     * Changes the name on site in memory at once, then posts the site to the server from a worker
     * thread using the current project's id. A code of 0 or 0x37 (55) sends message 17 with the
     * name, which saves it locally. Any other code sends 292, and the stored row is not saved,
     * although the in-memory name has already changed.
     */
    private void updateSiteName(String name) {
        final CreateSiteInfo siteInfo = site;
        final String newSiteName = name;
        siteInfo.setSiteName(newSiteName);
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Result result = FileUtils.postCreateSite(siteInfo, GlobalStore.getCurrentProject().getProjectId(), HistorySiteActivity.this);

                if ((result.getCode() == 0) || (result.getCode() == 0x37)) {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("siteName", newSiteName);
                    msg.setData(bundle);
                    msg.what = 17;
                    handler.sendMessage(msg);
                } else {
                    handler.sendEmptyMessage(292);
                }
            }
        };
        // A new single-thread executor is used for each update.
        ExecutorService pool = Executors.newSingleThreadExecutor();
        pool.submit(runnable);
    }


    /**
     * Builds a new PDF row under snNumber by copying each listed signature, data, contract and
     * check field. Fields not set here keep CreateSitePdf's defaults.
     */
    private CreateSitePdf copyPdf(CreateSitePdf nowPDf, String snNumber) {
        CreateSitePdf addPdfBackUp = new CreateSitePdf();
        addPdfBackUp.setSncode(snNumber);
        addPdfBackUp.setUserSignaturePsw(nowPDf.getUserSignaturePsw());
        addPdfBackUp.setUserSignature(nowPDf.getUserSignature());
        addPdfBackUp.setEngineerSignaturePsw(nowPDf.getEngineerSignaturePsw());
        addPdfBackUp.setEngineerSignature(nowPDf.getEngineerSignature());
        addPdfBackUp.setDeviceFuctionTest(nowPDf.getDeviceFuctionTest());
        addPdfBackUp.setOperationalData(nowPDf.getOperationalData());
        addPdfBackUp.setBatteryData(nowPDf.getBatteryData());
        addPdfBackUp.setDebugData(nowPDf.getDebugData());
        addPdfBackUp.setCheckConclusion(nowPDf.getCheckConclusion());
        addPdfBackUp.setContractNo(nowPDf.getContractNo());
        addPdfBackUp.setContractName(nowPDf.getContractName());
        addPdfBackUp.setGetContractTel(nowPDf.getGetContractTel());

        addPdfBackUp.setCheckOne(nowPDf.getCheckOne());
        addPdfBackUp.setCheckTwo(nowPDf.getCheckTwo());
        addPdfBackUp.setCheckThree(nowPDf.getCheckThree());
        addPdfBackUp.setCheckFour(nowPDf.getCheckFour());
        addPdfBackUp.setCheckFive(nowPDf.getCheckFive());
        addPdfBackUp.setCheckSix(nowPDf.getCheckSix());
        addPdfBackUp.setCheckSeven(nowPDf.getCheckSeven());
        addPdfBackUp.setCheckEight(nowPDf.getCheckEight());
        addPdfBackUp.setCheckNine(nowPDf.getCheckNine());
        addPdfBackUp.setCheckTen(nowPDf.getCheckTen());
        addPdfBackUp.setCheckEleven(nowPDf.getCheckEleven());
        return addPdfBackUp;
    }

    /**
     * True for null or empty strings.
     */
    private boolean isBlank(String s) {
        return TextUtils.isEmpty(s);
    }

    /**
     * Builds a new step-two row under snNumber. It copies the signature, eight image name and path
     * pairs, the five main, bypass, output and battery values, the remark, type, climate readings
     * and two flags. The last four fields are copied only when non-empty and otherwise keep the
     * defaults.
     */
    private CreateSiteTwoStep copyTwoStep(CreateSiteTwoStep nowTwo, String snNumber) {
        CreateSiteTwoStep addPageBackUp = new CreateSiteTwoStep();
        addPageBackUp.setSncode(snNumber);
        addPageBackUp.setSignaturePsw(nowTwo.getSignaturePsw());
        addPageBackUp.setSignaturePath(nowTwo.getSignaturePath());

        addPageBackUp.setImgNameOne(nowTwo.getImgNameOne());
        addPageBackUp.setImgPathOne(nowTwo.getImgPathOne());

        addPageBackUp.setImgNameTwo(nowTwo.getImgNameTwo());
        addPageBackUp.setImgPathTwo(nowTwo.getImgPathTwo());


        addPageBackUp.setImgNameThree(nowTwo.getImgNameThree());
        addPageBackUp.setImgPathThree(nowTwo.getImgPathThree());


        addPageBackUp.setImgNameFour(nowTwo.getImgNameFour());
        addPageBackUp.setImgPathFour(nowTwo.getImgPathFour());


        addPageBackUp.setImgNameFive(nowTwo.getImgNameFive());
        addPageBackUp.setImgPathFive(nowTwo.getImgPathFive());


        addPageBackUp.setImgNameSix(nowTwo.getImgNameSix());
        addPageBackUp.setImgPathSix(nowTwo.getImgPathSix());


        addPageBackUp.setImgNameSeven(nowTwo.getImgNameSeven());
        addPageBackUp.setImgPathSeven(nowTwo.getImgPathSeven());


        addPageBackUp.setImgNameEight(nowTwo.getImgNameEight());
        addPageBackUp.setImgPathEight(nowTwo.getImgPathEight());

        addPageBackUp.setMainOne(nowTwo.getMainOne());
        addPageBackUp.setMainTwo(nowTwo.getMainTwo());
        addPageBackUp.setMainThree(nowTwo.getMainThree());
        addPageBackUp.setMainFour(nowTwo.getMainFour());
        addPageBackUp.setMainFive(nowTwo.getMainFive());


        addPageBackUp.setBypassOne(nowTwo.getBypassOne());
        addPageBackUp.setBypassTwo(nowTwo.getBypassTwo());
        addPageBackUp.setBypassThree(nowTwo.getBypassThree());
        addPageBackUp.setBypassFour(nowTwo.getBypassFour());
        addPageBackUp.setBypassFive(nowTwo.getBypassFive());


        addPageBackUp.setOutputOne(nowTwo.getOutputOne());
        addPageBackUp.setOutputTwo(nowTwo.getOutputTwo());
        addPageBackUp.setOutputThree(nowTwo.getOutputThree());
        addPageBackUp.setOutputFour(nowTwo.getOutputFour());
        addPageBackUp.setOutputFive(nowTwo.getOutputFive());

        addPageBackUp.setBatteryOne(nowTwo.getBatteryOne());
        addPageBackUp.setBatteryTwo(nowTwo.getBatteryTwo());
        addPageBackUp.setBatteryThree(nowTwo.getBatteryThree());
        addPageBackUp.setBatteryFour(nowTwo.getBatteryFour());
        addPageBackUp.setBatteryFive(nowTwo.getBatteryFive());

        addPageBackUp.setRemark(nowTwo.getRemark());

        addPageBackUp.setUpsType(nowTwo.getUpsType());


        addPageBackUp.setTemperature(nowTwo.getTemperature());

        addPageBackUp.setHumidity(nowTwo.getHumidity());

        addPageBackUp.setIntegratedUps(nowTwo.isIntegratedUps());

        addPageBackUp.setSame(nowTwo.isSame());


        if (!isBlank(nowTwo.getModulesNumber())) {
            addPageBackUp.setModulesNumber(nowTwo.getModulesNumber());
        }

        if (!isBlank(nowTwo.getRackCapacity())) {
            addPageBackUp.setRackCapacity(nowTwo.getRackCapacity());
        }
        if (!isBlank(nowTwo.getModuleCapacity())) {
            addPageBackUp.setModuleCapacity(nowTwo.getModuleCapacity());
        }
        if (!isBlank(nowTwo.getUpsWiringType())) {
            addPageBackUp.setUpsWiringType(nowTwo.getUpsWiringType());
        }

        return addPageBackUp;
    }


    /**
     * A step-one row holds only its JSON data, so the copy is that data under the new SN.
     */
    private CreateSiteInfoOne copyInfoOne(CreateSiteInfoOne nowOne, String snNumber) {
        CreateSiteInfoOne infoOne = new CreateSiteInfoOne();
        infoOne.setSncode(snNumber);
        infoOne.setJsonData(nowOne.getJsonData());
        return infoOne;
    }

    /**
     * The copy keeps identity and location fields but resets every submission and approval flag
     * and the submit time to 0. The site under its new SN therefore starts as not submitted. When
     * the source has no device id, GlobalStore.getStoredDeviceId() is used instead.
     */
    private CreateSiteInfo copySiteInfo(CreateSiteInfo nowInfo, String signBackUp) {
        CreateSiteInfo backUpInfo = new CreateSiteInfo();
        backUpInfo.setSncode(signBackUp);
        backUpInfo.setCustomerNumber(nowInfo.getCustomerNumber());
        backUpInfo.setMaintain(nowInfo.getMaintain());
        backUpInfo.setAddress(nowInfo.getAddress());
        backUpInfo.setSiteOwner(nowInfo.getSiteOwner());
        backUpInfo.setRepresentativeOffice(nowInfo.getRepresentativeOffice());
        backUpInfo.setClient(nowInfo.getClient());
        backUpInfo.setSiteName(nowInfo.getSiteName());
        backUpInfo.setCreateTime(nowInfo.getCreateTime());
        backUpInfo.setSubmit(false);
        backUpInfo.setPass(false);
        backUpInfo.setCommitCheckReport(false);
        backUpInfo.setSubmitPDF(false);
        backUpInfo.setSubmitTime(0);
        backUpInfo.setStartReport(false);
        backUpInfo.setProductType(nowInfo.getProductType());
        backUpInfo.setOffline(false);
        if (null != nowInfo && !TextUtils.isEmpty(nowInfo.getDeviceId())) {
            backUpInfo.setDeviceId(nowInfo.getDeviceId());
        } else {
            backUpInfo.setDeviceId(GlobalStore.getStoredDeviceId());
        }

        backUpInfo.setStandard(nowInfo.getStandard());
        backUpInfo.setServiceName(nowInfo.getServiceName());
        backUpInfo.setAreaName(nowInfo.getAreaName());
        backUpInfo.setProjectId(nowInfo.getProjectId());
        backUpInfo.setProjectName(nowInfo.getProjectName());
        backUpInfo.setOwnerAccount(nowInfo.getOwnerAccount());
        backUpInfo.setRepCode(nowInfo.getRepCode());
        backUpInfo.setAreaCode(nowInfo.getAreaCode());

        // For parallel tasks the copy is flagged and the task's SN list is rewritten to name the
        // new SN.
        if (!TextUtils.isEmpty(parallelUuid)) {
            backUpInfo.setParalleTask(true);
            updateParallelTask(backUpInfo);
        }
        backUpInfo.setNewUps(nowInfo.isNewUps());
        return backUpInfo;
    }

    /**
     * enter == 1 limits the label to 70 dp and makes it scroll. fieldCode is passed to
     * applyFieldChange. Empty input is rejected except for code 7, which may be cleared.
     */
    private void showEditDialog(String title, String hint, TextView tvVal, final int enter, final int fieldCode) {

        View ll_signalEdit = getLayoutInflater().inflate(R.layout.ups_msg_edit_two, null);
        LinearLayout selfLayout = (LinearLayout) ll_signalEdit.findViewById(R.id.ll_child_value);
        LinearLayout ll_child_value = (LinearLayout) ll_signalEdit.findViewById(R.id.ll_child_value_1);

        TextView tvHind = (TextView) ll_signalEdit.findViewById(R.id.tv_child_hint);

        selfLayout.setVisibility(View.VISIBLE);
        ll_child_value.setVisibility(View.GONE);
        tvHind.setVisibility(View.GONE);

        TextView tv_dialog_title = (TextView) ll_signalEdit.findViewById(R.id.tv_title);
        TextView tv_name = (TextView) ll_signalEdit.findViewById(R.id.tv_child_name);
        final EditText et_value = (EditText) ll_signalEdit.findViewById(R.id.et_child_value);
        TextView btn_complete = (TextView) ll_signalEdit.findViewById(R.id.btn_complete);

        tv_dialog_title.setText(title);
        tv_name.setText(hint);

        // The 20 px margins are raw pixels, while the 70 dp height goes through dip2px.
        if (enter == 1) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(HistorySiteActivity.this, 70));
            ll.leftMargin = 20;
            ll.rightMargin = 20;
            tv_name.setMovementMethod(ScrollingMovementMethod.getInstance());
            tv_name.setLayoutParams(ll);        // 高度限制 70
        }
        // Prefills the current value and puts the cursor at its end.
        if (!TextUtils.isEmpty(tvVal.getText().toString().trim())) {
            String str = tvVal.getText().toString().trim();
            et_value.setText(str);
            Editable etext = et_value.getText();
            Selection.setSelection(etext, str.length());
        }
        btn_complete.setOnClickListener(view -> {
            // An empty entry is rejected for every code except 7, so the customer number can be
            // cleared.
            if (TextUtils.isEmpty(et_value.getText().toString().trim())) {
                if (fieldCode != 7) {
                    ToastUtil.show(getResourceString(R.string.invalid_parameter));
                    return;
                }
            }
            if (fieldCode == 1) {
                final String siteName = et_value.getText().toString().trim();
                // A site without an item id is renamed locally only. Otherwise updateSiteName
                // posts it to the server, and this dialog stays open until handler code 17 closes
                // it.
                if (TextUtils.isEmpty(site.getItemId())) {
                    tvVal.setText(et_value.getText().toString().trim());
                    applyFieldChange(fieldCode, 0);
                    siteDialog.dismiss();
                } else {
                    updateSiteName(siteName);
                }
            } else {
                tvVal.setText(et_value.getText().toString().trim());
                applyFieldChange(fieldCode, 0);
                siteDialog.dismiss();
            }

        });
        // Replaces the field on each call; dismiss calls always reach the most recent dialog.
        siteDialog = new MySiteDialog(HistorySiteActivity.this, 0.75F, 0.65F, ll_signalEdit, R.style.self_dialog);

        if (!siteDialog.isShowing()) {
            siteDialog.show();
        }
    }


    /**
     * 更新并行站点信息
     */
    private void updateParallelTask(CreateSiteInfo siteInfo) {
        ParallelTaskDao dao = new ParallelTaskDao(this);
        //复制修改后的站点
        if (dao.queryByField("uuid", parallelUuid).size() > 0) {
            List<ParallelTaskBean> result = dao.queryByField("uuid", parallelUuid);
            ParallelTaskBean copyInfo = result.get(0);
            String initStr = copyInfo.getSnList();
            Map jmap = new HashMap();
            try {
                JSONArray jsonArray = new JSONArray(initStr);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Iterator<String> itt = jsonObject.keys();
                    while (itt.hasNext()) {
                        String key = itt.next();
                        // If siteSnKey is not among the keys, no entry takes the new SN.
                        if (key.equals(siteSnKey)) {
                            jmap.put(siteSnKey, siteInfo.getSncode());
                        } else {
                            jmap.put(key, jsonObject.getString(key));
                        }
                    }
                }

                StringBuffer sb = new StringBuffer();
                sb.append("[");
                for (int j = 0; j < copyInfo.getTotalNumber(); j++) {
                    sb.append("{");
                    sb.append("\"");
                    sb.append("site" + j);
                    // Missing or empty slots are written as empty strings, so the array always has
                    // TotalNumber entries; keys outside site0 to site(n-1) are dropped.
                    if (TextUtils.isEmpty((String) jmap.get("site" + j))) {
                        sb.append("\"");
                        sb.append(":");
                        sb.append("\"");
                        sb.append("\"");
                    } else {
                        sb.append("\"");
                        sb.append(":");
                        sb.append("\"");
                        sb.append((String) jmap.get("site" + j));
                        sb.append("\"");
                    }
                    if (j == copyInfo.getTotalNumber() - 1) {
                        sb.append("}");
                    } else {
                        sb.append("},");
                    }
                }
                sb.append("]");
                copyInfo.setSnList(sb.toString());
                dao.saveOrUpdate(copyInfo);
            } catch (JSONException e) {
                // On a parse error the message is logged and the task is left as stored.
                Log.d("", e.getMessage());
            }
        }
    }

    /**
     * Copies the value that was just chosen into site and saves it. The field code selects the
     * field, and index is the tapped list position for the list-based codes 2, 4 and 8. Unknown
     * codes change nothing.
     */
    private void applyFieldChange(int fieldCode, int index) {
        switch (fieldCode) {
            case 1:
                // The name is read back from the view, trimmed.
                site.setSiteName(siteNameView.getText().toString().trim());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 2:
                // The office code comes from iDataRepModels at the tapped position, and the name
                // from the view.
                site.setRepCode(iDataRepModels.get(index).getOrganizationcode());
                site.setRepresentativeOffice(representativeOfficeView.getText().toString());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 3:
                site.setClient(clientView.getText().toString());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 4:
                site.setSiteOwner(siteOwnerView.getText().toString());
                // The owner account comes from ownerDevices at the same position as the tapped
                // row.
                site.setOwnerAccount(ownerDevices.get(index).getOwnerAccount());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 5:
                site.setAddress(addressView.getText().toString());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 6:
                site.setMaintain(maintainView.getText().toString());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 7:
                site.setCustomerNumber(softVersionView.getText().toString());
                createSiteDao.saveOrUpdateSiteInfo(site);
                break;
            case 8:
                // Both the area name and its code are taken by position, which relies on
                // areaDevices and areaRepresents sharing one order.
                site.setAreaName(areaDevices.get(index).getDeviceName());
                site.setAreaCode(areaRepresents.get(index).getOrganizationcode());
                createSiteDao.saveOrUpdateSiteInfo(site);
                // The previous area's offices are removed. The stored office on site stays as it
                // was until a new one is picked.
                representativeDevices.clear();
                iDataRepModels.clear();
                boolean isZh = false;
                if (1 == LanguageUtils.getLanguageIndex()) {
                    isZh = true;
                }
                // Names follow the same language rule as loadAreaDevices, and the codes go into
                // iDataRepModels in the same order.
                List<AreaRepresentInfo.AreaRepresent.IDataRepModelListBean> children = areaRepresents.get(index).getiDataRepModelList();
                if (children != null) {
                    iDataRepModels.addAll(children);
                    for (AreaRepresentInfo.AreaRepresent.IDataRepModelListBean child : children) {
                        Device device = new Device();
                        String name = child.getOrganizationnamecn();
                        if (!isZh) {
                            name = child.getOrganizationnameen();
                        }
                        device.setDeviceName(name);
                        device.setSelect(false);
                        representativeDevices.add(device);
                    }
                }
                // Picking an area opens the office choice straight away.
                showRepresentativeDialog(getResourceString(R.string.setting_start_debuging_cell_representative_office), representativeOfficeView, representativeDevices);
                break;
        }
    }

    //代表处选择
    private void showRepresentativeDialog(String title, TextView tvVal, ArrayList<Device> devices) {

        View ll_Representative = getLayoutInflater().inflate(R.layout.get_device_list, null);
        ListView ll_queryDevice = (ListView) ll_Representative.findViewById(R.id.lv_deviceList);
        TextView tv_dialog_title = (TextView) ll_Representative.findViewById(R.id.tv_title);
        tv_dialog_title.setText(getString(R.string.register_select) + title);
        final MyBaseAdapter adapter = new MyBaseAdapter(HistorySiteActivity.this, devices);  //数据源
        ll_queryDevice.setAdapter(adapter);     //为ListView绑定适配器
        if (!TextUtils.isEmpty(tvVal.getText())) {
            for (int u = 0; u < devices.size(); u++) {
                if (devices.get(u).equals(tvVal.getText())) {
                    devices.get(u).setSelect(true);
                }
            }
        }
        adapter.notifyDataSetChanged();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The height is 53 + 40 per row dp, capped at 400 dp. At density 2, 12 rows give 533 dp,
        // or 1066 px, which is over the cap and becomes 800 px; 5 rows give 253 dp, or 506 px.
        int dialogHeight = 53 + devices.size() * 40;
        dialogHeight = (int) (dialogHeight * dm.density);

        int height = dialogHeight / dm.density > 400 ? (int) (400 * dm.density) : dialogHeight;
        final MySelectDialog dialog = new MySelectDialog(
                HistorySiteActivity.this, 0.75f, height, ll_Representative, R.style.self_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        ll_queryDevice.setOnItemClickListener((parent, view, position, id) -> {
            for (int i = 0; i < devices.size(); i++) {
                devices.get(i).setSelect(false);
            }
            devices.get(position).setSelect(true);
            adapter.notifyDataSetChanged();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            tvVal.setText(devices.get(position).getDeviceName());
            applyFieldChange(2, position);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }


    private static class AreaRepresentRequestBody {
    }

    /**
     * 获取区域、负责人等信息
     */
    private class AreaRepresentRunnable implements Runnable {

        public static final int NUM_SUCCESS_ONE = 0;
        public static final int NUM_FAILED_ONE = 1;
        public static final int NUM_SUCCESS_TWO = 2;
        public static final int NUM_FAILED_TWO = 3;

        private Handler handler;

        private String requestName;

        private AreaRepresentRunnable(Handler handler, String requestName) {
            this.handler = handler;
            this.requestName = requestName;
        }

        @Override
        public void run() {

            // Nothing is sent when the handler or the command name is null.
            if (null != handler && null != requestName) {
                Result result = server.sendCommand(requestName, GlobalStore.getCurrentProject().getProjectId());

                // A result that is null, failing or empty goes to applyFallback with an empty
                // string, so the built-in data can be used.
                if (null != result && 0 == result.getCode()) {
                    String reDesc = result.getDesc();
                    if (TextUtils.isEmpty(reDesc)) {
                        Log.e("", "result null");
                        applyFallback(requestName, "");
                        return;
                    }

                    applyFallback(requestName, reDesc);
                } else {
                    Log.e("", "result null");
                    applyFallback(requestName, "");
                }
            }
        }


        /**
         * Replaces replies that lack the expected key with built-in data. A region reply without
         * "organization_code" becomes GlobalConstant.regionOfficeResponse. A project reply without
         * the auditor list key becomes an inline reply chosen by one-step mode. The text is then
         * parsed; it is dropped if its command differs from the request in exact case or its code
         * is empty.
         */
        private void applyFallback(String requestName, String aString) {
            if (requestName.equalsIgnoreCase("getRegionOffice") &&
                    (aString == null || !aString.toLowerCase().contains("organization_code"))) {
                aString = GlobalConstant.regionOfficeResponse;
                Log.d("", "iCloud not support REGION");
            } else if (requestName.equalsIgnoreCase("GetProjectAndAppInfoCommand") &&
                    (aString == null || !aString.toLowerCase().contains("huaweiauditors"))) {
                if (GlobalStore.isOneStepMode()) {
                    aString = "<p>CMD: GetProjectAndAppInfoCommand</p><p>CODE: 0</p><p>DESCRIPTION: SUCCESS</p><p>Task: {\"ProjectInfo\":[{\"office\":\"\",\"projectAreaNameCN\":\"test\",\"projectAreaNameEN\":\"test\",\"projectOfficeEN\":\"\",\"projectId\":\"test\",\"customer\":\"\",\"country\":\"\",\"category\":\"0\",\"projectOfficeCN\":\"\",\"projectAreaCode\":\"999\",\"subList\":[],\"projectName\":\"test\",\"projectNumber\":\"20190221\"}],\"AppSettingInfo\":[],\"fileList\":[{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"f9a8e99a\"},{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"c162f47b\"}],\"huaWeiAuditors\":[{\"userName\":\"Auditor A\",\"userAccount\":\"test\"},{\"userName\":\"Auditor B\",\"userAccount\":\"test\"},{\"userName\":\"Auditor C\",\"userAccount\":\"test\"},{\"userName\":\"Auditor D\",\"userAccount\":\"test\"},{\"userName\":\"Auditor E\",\"userAccount\":\"test\"}]}</p>";
                } else {
                    aString = "<p>CMD: GetProjectAndAppInfoCommand</p><p>CODE: 0</p><p>DESCRIPTION: SUCCESS</p><p>Task: {\"ProjectInfo\":[{\"office\":\"\",\"projectAreaNameCN\":\"test\",\"projectAreaNameEN\":\"test\",\"projectOfficeEN\":\"\",\"projectId\":\"test\",\"customer\":\"\",\"country\":\"\",\"category\":\"0\",\"projectOfficeCN\":\"\",\"projectAreaCode\":\"999\",\"subList\":[],\"projectName\":\"test\",\"projectNumber\":\"20190221\"}],\"AppSettingInfo\":[],\"fileList\":[{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"f9a8e99a\"},{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"c162f47b\"}],\"huaWeiAuditors\":[{\"userName\":\"Auditor F\",\"userAccount\":\"test\"},{\"userName\":\"Auditor G\",\"userAccount\":\"test\"},{\"userName\":\"Auditor H\",\"userAccount\":\"test\"},{\"userName\":\"Auditor I\",\"userAccount\":\"test\"},{\"userName\":\"Auditor J\",\"userAccount\":\"test\"},{\"userName\":\"Auditor K\",\"userAccount\":\"test\"},{\"userName\":\"Auditor L\",\"userAccount\":\"test\"},{\"userName\":\"Auditor M\",\"userAccount\":\"test\"}]}</p>";
                }
                Log.d("", "iCloud not support OWNER");
            }
            FeedbackHtmlEntry resultHtml = new FeedbackHtmlEntry(aString).parse();
            String cmd = resultHtml.getCmd();
            String status = resultHtml.getCode();
            if (!requestName.equals(cmd)) {
                return;
            }

            if (TextUtils.isEmpty(status)) {
                return;
            }
            // A code that cannot be parsed stays -1 and is handled as a failure.
            int code = -1;
            try {
                code = Integer.parseInt(status);
            } catch (NumberFormatException e) {
                Log.e("", e.getMessage());
            }
            handleResponse(code, resultHtml, cmd);
        }

        /**
         * For code 0 it parses the task JSON with Gson into areaRepresents or officePointInfos and
         * posts the matching success code; any other code posts the matching failure code.
         */
        private void handleResponse(int code, FeedbackHtmlEntry resultHtml, String cmd) {
            if (code == 0) {
                Gson gson = new Gson();
                if (cmd.equalsIgnoreCase("getRegionOffice")) {
                    areaRepresents.clear();
                    AreaRepresentInfo areaRepresentInfo;
                    String info = resultHtml.getTask();
                    // Every underscore is removed, values included, and IDataRepModelList is
                    // renamed before the array is wrapped. The task [{"organization_code":"1"}]
                    // becomes {"areaRepresent":[{"organizationcode":"1"}]}.
                    info = new StringBuffer().append("{\"")
                            .append("areaRepresent").append("\":")
                            .append(info.replace("_", "")
                                    .replace("IDataRepModelList",
                                            "iDataRepModelList"))
                            .append("}").toString();

                    areaRepresentInfo = gson.fromJson(JsonSanitizer.sanitize(info), AreaRepresentInfo.class);

                    if (null != areaRepresentInfo && null != areaRepresentInfo.getAreaRepresent()) {
                        int size = areaRepresentInfo.getAreaRepresent().length;
                        for (int index = 0; index < size; index++) {
                            AreaRepresentInfo.AreaRepresent areaRepresent = areaRepresentInfo.getAreaRepresent()[index];
                            // Entries with code "027425" are inserted at the front; with several
                            // of them, the last one found ends up first.
                            if (areaRepresent.getOrganizationcode().equals("027425")) {
                                areaRepresents.add(0, areaRepresent);
                            } else {
                                areaRepresents.add(areaRepresent);
                            }
                        }
                        // Sent only when the parsed array is present.
                        sendMessageWhat(AreaRepresentRunnable.NUM_SUCCESS_ONE);

                    }
                }

                if (cmd.equalsIgnoreCase("GetProjectAndAppInfoCommand")) {
                    officePointInfos.clear();
                    String info = resultHtml.getTask();
                    // The two top-level keys are renamed to start with a lowercase letter before
                    // parsing.
                    info = info.replace("ProjectInfo", "projectInfo").replace("AppSettingInfo", "appSettingInfo");
                    OfficePointInfo officePointInfo = gson.fromJson(JsonSanitizer.sanitize(info), OfficePointInfo.class);

                    // The list is cleared first, so buildOwnerList always reads this reply at
                    // index 0.
                    officePointInfos.add(officePointInfo);
                    sendMessageWhat(AreaRepresentRunnable.NUM_SUCCESS_TWO);
                }

            } else {
                if (cmd.equalsIgnoreCase("getRegionOffice")) {
                    sendErrorMessage(AreaRepresentRunnable.NUM_FAILED_ONE);
                }

                if (cmd.equalsIgnoreCase("GetProjectAndAppInfoCommand")) {
                    sendErrorMessage(AreaRepresentRunnable.NUM_FAILED_TWO);
                }
            }

        }

        /**
         * Obtains the message from the handler given at construction, so it is delivered to that
         * handler.
         */
        private void sendMessageWhat(int success) {
            sendMessage(handler.obtainMessage(success));
        }

        private void sendErrorMessage(int error) {
            sendMessage(handler.obtainMessage(error));
        }

        /**
         * Delivers the message to the handler it came from.
         */
        private void sendMessage(Message message) {
            message.sendToTarget();
        }
    }

    // 地区，负责人
    private List<OfficePointInfo> officePointInfos = new ArrayList<>();


    @Override
    protected void onResume() {
        super.onResume();

        if (server == null) {
            server = Server.getInstance(HistorySiteActivity.this);
        }
        String sn = site.getSncode();
        ArrayList<CreateSiteInfo> siteInfos = (ArrayList<CreateSiteInfo>) createSiteDao.queryByPair("sncode", sn);
        if (null != siteInfos && siteInfos.size() > 0) {
            site = siteInfos.get(0);
        }
        // No progress dialog is shown here; the handler's dismiss call still runs when the reply
        // arrives.
        Runnable runnable = () -> {
            refreshApprovalStatus();
        };
        ExecutorService poolone = Executors.newSingleThreadExecutor();
        poolone.submit(runnable);
        // 获取负责人、办公地址等信息
        ThreadUtil.execute(new AreaRepresentRunnable(handler, "getRegionOffice"));
        ThreadUtil.execute(new AreaRepresentRunnable(handler, "GetProjectAndAppInfoCommand"));


    }


    /**
     * List adapter for single-text rows. It reads the caller's device list, so selection flags set
     * by the dialogs show after notifyDataSetChanged. The selected row uses color_16cd13 and the
     * others use color_666666.
     */
    class MyBaseAdapter extends BaseAdapter {

        private Context context;
        private ArrayList<Device> devices;

        public MyBaseAdapter(Context context, ArrayList<Device> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            android.view.View view;
            final ViewHolder vh;
            // A new row keeps its text view in a holder tag; recycled rows reuse it.
            if (convertView == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
                vh.deviceName = (TextView) view.findViewById(R.id.tv_device_name);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }

            vh.deviceName.setText(devices.get(position).getDeviceName());
            if (devices.get(position).isSelect()) {
                vh.deviceName.setTextColor(getResources().getColor(R.color.color_16cd13));
            } else {
                vh.deviceName.setTextColor(getResources().getColor(R.color.color_666666));
            }

            return view;
        }

        final class ViewHolder {
            TextView deviceName;
        }

        @Override
        public Device getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * List adapter for owner rows, showing the name and its value suffix from buildOwnerList. Both
     * texts take the selected or unselected colour.
     */
    class SelectOwneradapter extends BaseAdapter {

        private Context context;
        private ArrayList<Device> devices;

        public SelectOwneradapter(Context context, ArrayList<Device> devices) {
            this.context = context;
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public android.view.View getView(int position, android.view.View convertView, ViewGroup parent) {
            android.view.View view;
            final ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.owner_list_item, null);

                vh.deviceName = (TextView) view.findViewById(R.id.tv_device_name);
                vh.ownerValue = (TextView) view.findViewById(R.id.tv_value);
                view.setTag(vh);
            } else {
                view = convertView;
                vh = (ViewHolder) view.getTag();
            }
            vh.deviceName.setText(devices.get(position).getDeviceName());
            vh.ownerValue.setText(devices.get(position).getOwnerValue());
            if (devices.get(position).isSelect()) {
                vh.deviceName.setTextColor(getResources().getColor(R.color.color_16cd13));
                vh.ownerValue.setTextColor(getResources().getColor(R.color.color_16cd13));
            } else {
                vh.deviceName.setTextColor(getResources().getColor(R.color.color_666666));
                vh.ownerValue.setTextColor(getResources().getColor(R.color.color_666666));
            }

            return view;
        }

        final class ViewHolder {
            TextView deviceName;
            TextView ownerValue;
        }

        @Override
        public Device getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Pager adapter over the ImageViews built by showExampleDialog; a page is matched to its view
     * by identity.
     */
    class MyAdapter extends PagerAdapter {
        private ArrayList<ImageView> list = new ArrayList<>();

        public MyAdapter(ArrayList<ImageView> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(android.view.View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(android.view.ViewGroup container, int position) {
            // Adds the view at the position modulo the count; for positions below the count this
            // is the same view.
            int newPostion = position % list.size();
            container.addView(list.get(newPostion));
            return list.get(position);
        }

        @Override
        public void destroyItem(@NonNull android.view.ViewGroup container, int position, @NonNull Object object) {

            // Removes the page view when the pager drops it; the ImageView stays in the list.
            container.removeView((android.view.View) object);
        }

    }
}

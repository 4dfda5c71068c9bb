/*
 * Runs an on-site checklist for starting several UPS units in parallel, shown as an expandable
 * list of step groups whose children each hold a result code, a list of photo paths and a flag
 * that marks steps needing a photo sheet. The list is built from hard-coded steps sized by the
 * task's unit count, and saved JSON then restores each child's result and values by position.
 * Every edit is serialized again and stored through the task DAO. Submission passes through two
 * confirm dialogs, then either asks the server for an approval status or builds an Excel report
 * with Apache POI and uploads it on a background thread. Background work reports back through
 * integer messages to the handler, which updates the stored task and opens the review screen.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.common.face_recognize.RecognizeActivity;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.ParallelCheck;
import com.huawei.idcservice.dao.ParallelCheck.Child;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.domain.check.ParallelTaskItem;
import com.huawei.idcservice.entity.RefreshCheckStatus;
import com.huawei.idcservice.entity.UploadUpsFile;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.dialog.MyDefineProgressUtil;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ServerUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFClientAnchor;
import org.apache.poi.hssf.usermodel.HSSFPatriarch;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields below are shared state. checkList is the one model that the adapter, the saved JSON and
 * the report all read. workbook, sheet and the four cell styles are created again on each call to
 * generateExcelReport, and the row writers use them afterwards.
 */
public class ParallelCheckActivity extends BaseActivity {

    private ExpandableListView checkListView;

    private ParallelCheckAdapter checkAdapter;

    /**
     * Starts as the intent extra. initEvents and onResume replace it with the DAO row that has the
     * same uuid, so the stored submit and pass flags decide what the start button does.
     */
    private ParallelTaskBean parallelTaskBean;

    private ParallelTaskDao parallelTaskDao;

    /**
     * JSON of checkList results in the shape written by listtoJson. When it is empty at build
     * time, buildCheckList treats the task as new and inserts a DAO row.
     */
    private String passListJson;

    private CreateSiteInfo siteInfo;

    /**
     * Created fresh by generateExcelReport. writeCheckItemsToSheet and writeLinkRow read it, so
     * they only work after that method has set it.
     */
    private HSSFWorkbook workbook;

    private CellStyle contentStyle;

    private CellStyle keyStyle;

    private CellStyle titleStyle;

    private Sheet sheet;

    /**
     * Set together with excelFilePath at the start of generateExcelReport and read later by
     * uploadReport for the upload name and the file to send.
     */
    private String excelFileName = "";

    private String excelFilePath = "";

    private CellStyle groupTitleStyle;

    /**
     * Eleven distinct names. Each one is given as the comment of exactly one photo child in
     * whichever unit-count block of buildCheckList runs. They become photo sheet names and
     * hyperlink targets, and POI rejects a second sheet with the same name in one workbook.
     */
    private String[] photoSheetNames = { "Ups phase sequence one", "Ups phase sequence two",
            "Connected to machine line one", "Connected to machine line two",
            "Connected to the machine line", "Set the parallel parameters one",
            "Set the parallel parameters two", "Set parallel parameters three",
            "Parallel inverter one", "Parallel inverter two",
            "Parallel inverter three" };

    /**
     * Built lazily on first use and then reused, so the message passed on later calls is ignored
     * once the dialog exists.
     */
    private ConfirmCommDialog confirmDialog;

    /**
     * Also built once. Its okClick decides between the approval query and a fresh report upload
     * from the task's submit flag at click time.
     */
    private ConfirmCommDialog reportDialog;

    /**
     * Model for the screen. Group order and child order are the positions used for the saved JSON,
     * the adapter and the result returned by the input activity.
     */
    private ArrayList<ParallelCheck> checkList = new ArrayList<>();

    private TextView titleView;

    private TextView startUpView;

    /**
     * Scans groups and children in order and stops at the first child whose index is 0, the value
     * this code treats as not yet answered. It shows a toast built around that group's name,
     * dismisses any progress dialog and returns false. An empty list returns true.
     */
    private boolean isAllChecked() {
        for (int i = 0; i < checkList.size(); i++) {
            for (int j = 0; j < checkList.get(i).getChildren().size(); j++) {
                if (checkList.get(i).getChildren().get(j).getIndex() == 0) {
                    ToastUtil.show(getString(R.string.please_perfect) + checkList.get(i).getName()
                        + getString(R.string.content));
                    MyDefineProgressUtil.dismissProgress();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Result is one JSON array per group, each holding one object per child. For example, a child
     * with index 1, values ["p1"] and a photo flag gives
     * {"isPass":1,"jsonarray":"[\"p1\"]","havePhoto":true}. Names and limit texts are not stored.
     * A null list gives "", which buildCheckList treats as no saved state.
     */
    public static String listtoJson(List<ParallelCheck> beanList) throws JSONException {
        if (beanList == null) {
            return "";
        }
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < beanList.size(); i++) {
            ParallelCheck check = beanList.get(i);
            JSONArray jsonArray2 = new JSONArray();
            for (int j = 0; j < check.getChildren().size(); j++) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put("isPass", check.getChildren().get(j).getIndex());
                JSONArray jsonArray3 = new JSONArray();
                for (int k = 0; k < check.getChildren().get(j).getValues().size(); k++) {
                    jsonArray3.put(check.getChildren().get(j).getValues().get(k));
                }
                // Values are stored as a JSON string, not as a nested array, so
                // parseChecksFromJson reads the field with getString and parses it a second time.
                jsonObject2.put("jsonarray", jsonArray3.toString());
                jsonObject2.put("havePhoto", check.getChildren().get(j).isChecked());
                jsonArray2.put(jsonObject2);
            }
            jsonArray.put(jsonArray2);
        }
        return jsonArray.toString();
    }

    private void writeCheckItemsToSheet() {
        // Row 12 is the section title written by generateExcelReport, and every write below
        // increments first. With a first group of two children, its title goes on row 13, the
        // headings on 14 and the children on 15 and 16, and the next group title goes on 17.
        int rowCount = 12;

        // Write all check items
        for (int g1 = 0; g1 < checkList.size(); g1 = g1 + 1) {
            rowCount++;
            // Merges the group title row across columns 0 to 6. writeNoteRow then styles only
            // columns 0 to 5.
            mergeCells(sheet, rowCount, rowCount, 0, 6);
            writeNoteRow(rowCount, checkList.get(g1).getName(), sheet);
            rowCount++;
            // Column heading row repeated under every group title. It has six texts, and
            // writeTextRow adds an empty seventh cell.
            writeTextRow(sheet, rowCount, getResourceString(R.string.serial_number_ups),
                getResourceString(R.string.Test_purpose),
                getResourceString(R.string.operational_content_ups),
                getResourceString(R.string.Test_content),
                getResourceString(R.string.Normal_test_result),
                getResourceString(R.string.test_conclusion));
            // Serial numbers restart at 1 in each group because they come from the child position
            // z.
            for (int z = 0; z < checkList.get(g1).getChildren().size(); z = z + 1) {
                rowCount++;
                // Photo children get a row whose last cell links to the sheet named by the child's
                // comment, and the loop below creates that sheet. Other children get a plain text
                // row.
                if (checkList.get(g1).getChildren().get(z).isChecked()) {
                    writeLinkRow(sheet, rowCount, String.valueOf(z + 1),
                        checkList.get(g1).getChildren().get(z).getName(),
                        checkList.get(g1).getChildren().get(z).getLowerLimit(),
                        checkList.get(g1).getChildren().get(z).getUpperLimit(),
                        checkList.get(g1).getChildren().get(z).getUnit(),
                        resultLabel(checkList.get(g1).getChildren().get(z).getIndex()),
                        checkList.get(g1).getChildren().get(z).getComment());
                }
                else {
                    writeTextRow(sheet, rowCount, String.valueOf(z + 1),
                        checkList.get(g1).getChildren().get(z).getName(),
                        checkList.get(g1).getChildren().get(z).getLowerLimit(),
                        checkList.get(g1).getChildren().get(z).getUpperLimit(),
                        checkList.get(g1).getChildren().get(z).getUnit(),
                        resultLabel(checkList.get(g1).getChildren().get(z).getIndex()));
                }
            }
        }

        // Second pass. Photo sheets are added only after all step rows, so the main sheet stays
        // first in the workbook. One sheet is made per photo child, named by its comment, and the
        // pictures come from the paths in its values list.
        for (int groupItem = 0; groupItem < checkList.size(); groupItem++) {
            for (int childItem = 0; childItem < checkList.get(groupItem).getChildren().size(); childItem++) {
                if (checkList.get(groupItem).getChildren().get(childItem).isChecked()) {
                    HSSFSheet bodySheet = workbook.createSheet(
                        checkList.get(groupItem).getChildren().get(childItem).getComment());
                    HSSFPatriarch bodyPatriarch = bodySheet.createDrawingPatriarch();
                    insertPictures(workbook, bodyPatriarch, loadPhotoMaps(
                        checkList.get(groupItem).getChildren().get(childItem).getValues()));
                }
            }
        }
    }

    /**
     * Runs on a background executor started from the report dialog, so it only posts message
     * codes. Empty status sends 10, "0" sends 11, "-1" sends 12, "7" sends 13 and any other status
     * sends 14. A null result sends 291, and a nonzero result code sends 12. The handler turns 10,
     * 11 and 12 into a new report upload.
     */
    private void queryApproverStatus() {
        RefreshCheckStatus localStatus = new RefreshCheckStatus();
        localStatus.setAction("GetApproversInfos");
        localStatus.setDeviceId(siteInfo.getDeviceId());
        localStatus.setProjectId(siteInfo.getProjectId());
        // Same task id prefix and uuid that uploadReport uses, so the status query refers to the
        // uploaded report.
        localStatus.setTaskId("MultiUPS  " + parallelTaskBean.getUuid());
        localStatus.setStandard(siteInfo.getStandard());
        Result upsResultMessage = FileUtils.refreshCheckStatus(localStatus, siteInfo.getProjectId(), this);
        if (upsResultMessage != null && upsResultMessage.getCode() == 0) {
            String status = upsResultMessage.getApprovalStatus();
            if (TextUtils.isEmpty(status)) {
                handler.sendEmptyMessage(10);
            }
            else if ("0".equals(status)) {
                handler.sendEmptyMessage(11);
            }
            else if ("-1".equals(status)) {
                handler.sendEmptyMessage(12);
            }
            else if ("7".equals(status)) {
                handler.sendEmptyMessage(13);
            }
            else {
                handler.sendEmptyMessage(14);
            }
        }
        else if (upsResultMessage == null) {
            Log.d("", "result == null");
            handler.sendEmptyMessage(291);
        }
        else {
            // Logs only the masked SN together with the result code.
            Log.d("", UtilTools.maskFirstHalf(siteInfo.getSncode()) + "|" + upsResultMessage.getCode());
            handler.sendEmptyMessage(12);
        }
    }

    /**
     * Created by the no-argument Handler constructor while the activity is constructed, so
     * handleMessage runs on that thread's looper, the main thread. The checks are separate ifs,
     * but each code matches only one branch.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // Message 1 comes from the report dialog when the task has not been submitted yet.
                // The report is built and written on this thread before uploadReport moves the
                // network call off it.
                generateExcelReport();
            }
            if (msg.what == 2) {
                // Message 2 follows a successful upload. The start button also sends it directly
                // when the task is already marked as passed, and in that case the toast is
                // skipped. Either way the task becomes submitted and not passed, is saved, the
                // local report folder is removed and the review screen opens.
                MyDefineProgressUtil.dismissProgress();
                if (!parallelTaskBean.isPass()) {
                    ToastUtil.show(getResourceString(R.string.stock_success_to_upload));
                }
                parallelTaskBean.setSubmit(true);
                parallelTaskBean.setPass(false);
                parallelTaskDao.update(parallelTaskBean);
                FileUtils.deleteFileOrDirectory(ParallelCheckActivity.this, GlobalConstant.REPORT_DIR);
                Intent intent = new Intent(ParallelCheckActivity.this, ReviewActivity.class);
                intent.putExtra("parallelTaskBean", parallelTaskBean);
                intent.putExtra("cInfo", siteInfo);
                startActivity(intent);
            }
            // Upload or query failure: closes the progress dialog, shows a failure toast and
            // removes any partly written report folder.
            if (msg.what == 291) {
                MyDefineProgressUtil.dismissProgress();
                ToastUtil.show(getString(R.string.file_upload_failed_ups_cn));
                FileUtils.deleteFileOrDirectory(ParallelCheckActivity.this, GlobalConstant.REPORT_DIR);
            }
            // Codes 10, 11 and 12 from queryApproverStatus all rebuild the report from the current
            // checkList and upload it again.
            if (msg.what == 10) {
                generateExcelReport();
            }
            if (msg.what == 11) {
                generateExcelReport();
            }
            if (msg.what == 12) {
                generateExcelReport();
            }
            // Code 13 marks the task submitted and passed without uploading. After a later resume
            // reloads it, pressing start goes straight to message 2, which clears the pass flag
            // again.
            if (msg.what == 13) {
                MyDefineProgressUtil.dismissProgress();
                parallelTaskBean.setSubmit(true);
                parallelTaskBean.setPass(true);
                parallelTaskDao.update(parallelTaskBean);
                Intent intent = new Intent(ParallelCheckActivity.this, ReviewActivity.class);
                intent.putExtra("parallelTaskBean", parallelTaskBean);
                intent.putExtra("cInfo", siteInfo);
                startActivity(intent);
            }
            // Code 14 opens the review screen and leaves the stored task unchanged.
            if (msg.what == 14) {
                MyDefineProgressUtil.dismissProgress();
                Intent intent = new Intent(ParallelCheckActivity.this, ReviewActivity.class);
                intent.putExtra("parallelTaskBean", parallelTaskBean);
                intent.putExtra("cInfo", siteInfo);
                startActivity(intent);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Builds the groups in a fixed order: one switch group with two children, then one group per
     * unit with three children each. Unit counts 2, 3 and 4 then add four photo groups with 2, 3,
     * 3 and 3 children. For two units that makes 7 groups and 19 children. Saved results are then
     * restored, or a new DAO row is created.
     */
    private void buildCheckList() {
        ParallelCheck check = new ParallelCheck();
        check.setName(getString(R.string.ups_all_switch_check));
        ArrayList<Child> children1 = new ArrayList<>();
        ParallelCheck.Child child1 = new ParallelCheck.Child();
        child1.setName(getString(R.string.ups_all_switch_check1));
        child1.setLowerLimit(getString(R.string.ups_all_switch_check2));
        // Step texts are literal strings, while the group name and first child texts come from
        // resources.
        child1.setUpperLimit("检查所有外置开关是否处于OFF档");
        child1.setUnit("外置开关都处于OFF状态");
        ParallelCheck.Child child2 = new ParallelCheck.Child();
        child2.setName("断开所有UPS的内置输入、输出开关");
        child2.setLowerLimit("1.断开内置输出开关\n2.断开内置主路开关\n3.断开内置旁路开关");
        child2.setUpperLimit("检查所有内置开关是否处于OFF档");
        child2.setUnit("内置开关都处于OFF状态");
        children1.add(child1);
        children1.add(child2);
        check.setChildren(children1);
        checkList.add(check);

        // One start-up group per unit. Child texts number the unit as i + 1, and group headings
        // are only set for the first four units.
        for (int i = 0; i < parallelTaskBean.getTotalNumber(); i++) {
            ParallelCheck check1 = new ParallelCheck();
            if (i == 0) {
                check1.setName("二、完成1#UPS单机开机");
            }
            if (i == 1) {
                check1.setName("三、完成2#UPS单机开机");
            }
            if (i == 2) {
                check1.setName("四、完成3#UPS单机开机");
            }
            if (i == 3) {
                check1.setName("五、完成4#UPS单机开机");
            }
            ArrayList<Child> children2 = new ArrayList<>();
            ParallelCheck.Child child3 = new ParallelCheck.Child();
            child3.setName("完成" + (i + 1) + "#UPS单机开机");
            child3.setLowerLimit("参照单机开机流程");
            child3.setUpperLimit("参照单机开机流程");
            child3.setUnit("参照单机开机流程");
            ParallelCheck.Child child4 = new ParallelCheck.Child();
            child4.setName("关闭" + (i + 1) + "#UPS的逆变器");
            child4.setLowerLimit("点击\"单机逆变关机\"");
            child4.setUpperLimit("查看UPS系统的工作状态");
            child4.setUnit("UPS显示为静态旁路工作模式");
            ParallelCheck.Child child5 = new ParallelCheck.Child();
            child5.setName(
                "断开" + (i + 1) + "#UPS的外置输出开关和内置输出开关");
            child5.setLowerLimit("1.断开" + (i + 1) + "#UPS的外置输出开关\n2.断开" + (i + 1)
                + "#UPS的内置输出开关");
            child5.setUpperLimit("查看UPS告警信息");
            child5.setUnit("出现“输出开关断开”告警");
            children2.add(child3);
            children2.add(child4);
            children2.add(child5);
            check1.setChildren(children2);
            checkList.add(check1);
        }

        // Four photo groups for two units. Their headings continue the numbering after the three
        // groups above. Every child here has the photo flag and takes the next entry of
        // photoSheetNames in order, 0 to 10.
        if (parallelTaskBean.getTotalNumber() == 2) {
            ParallelCheck parallelCheck = new ParallelCheck();
            parallelCheck.setName("四、测试所有USP相序");
            ArrayList<Child> children = new ArrayList<>();
            ParallelCheck.Child childCheck1 = new ParallelCheck.Child();
            childCheck1.setName("检查所有的UPS软件版本是否一致");
            childCheck1.setLowerLimit("1.检查所有的UPS软件版本是否一致");
            childCheck1.setUpperLimit("检查所有的UPS软件版本是否一致");
            childCheck1.setUnit("软件版本一致");
            childCheck1.setChecked(true);
            childCheck1.setComment(photoSheetNames[0]);

            ParallelCheck.Child childCheck2 = new ParallelCheck.Child();
            childCheck2.setName("测试所有旁路相序是否一致");
            childCheck2.setLowerLimit(
                "1.保持1个UPS的外置输出开关断开，闭合内置输出空开，且为旁路工作模式\n2.保持其他UPS的外置输出开关闭合，且为旁路工作模式\n3.找到断开的UPS的输出开关，测试开关上下端子之间的电压");
            childCheck2.setUpperLimit(
                "1.测试所有UPS输出A相电压差\n2.测试所有UPS输出B相电压差\n3.测试所有UPS输出C相电压差");
            childCheck2.setUnit("1.A相电压差小于5V\n2.B相电压差小于5V\n3.C相电压差小于5V");
            childCheck2.setChecked(true);
            childCheck2.setComment(photoSheetNames[1]);
            children.add(childCheck1);
            children.add(childCheck2);
            parallelCheck.setChildren(children);
            checkList.add(parallelCheck);

            ParallelCheck parallelCheck1 = new ParallelCheck();
            parallelCheck1.setName("五、连接并机线");
            ArrayList<Child> arrayList1 = new ArrayList<>();
            ParallelCheck.Child childCheck3 = new ParallelCheck.Child();
            childCheck3.setName("断开任意一个UPS的外置输出开关");
            childCheck3.setLowerLimit("断开任意UPS的外置输出开关，这样所有UPS的外置输出开关都是断开状态");
            childCheck3.setUpperLimit("检查所有UPS的外置输出开关是否都是断开状态");
            childCheck3.setUnit("都是断开状态");
            childCheck3.setChecked(true);
            childCheck3.setComment(photoSheetNames[2]);
            ParallelCheck.Child childCheck4 = new ParallelCheck.Child();
            childCheck4.setName("启动各台UPS的EPO功能");
            childCheck4.setLowerLimit("拔掉所有UPS的EPO端子");
            childCheck4.setUpperLimit("检查所有UPS的是否出现EPO告警、且无输出");
            childCheck4.setUnit("所有UPS都出现EPO告警，且无输出");
            childCheck4.setChecked(true);
            childCheck4.setComment(photoSheetNames[3]);
            ParallelCheck.Child child = new ParallelCheck.Child();
            child.setName("连接所有UPS之间的并机线");
            child.setLowerLimit(
                "1.连接第一条并机线\n2.连接第二条并机线\n3.如果有N台并机，则一共要连接N条并机线");
            child.setUpperLimit("检查每条并机线是否连接OK");
            child.setUnit("线缆牢固无松动");
            child.setChecked(true);
            child.setComment(photoSheetNames[4]);
            arrayList1.add(childCheck3);
            arrayList1.add(childCheck4);
            arrayList1.add(child);
            parallelCheck1.setChildren(arrayList1);
            checkList.add(parallelCheck1);

            ParallelCheck parallelCheck2 = new ParallelCheck();
            parallelCheck2.setName("六、设置并机参数");
            ArrayList<Child> arrayList2 = new ArrayList<>();
            ParallelCheck.Child child3 = new ParallelCheck.Child();
            child3.setName("设置并机参数");
            child3.setLowerLimit(
                "1.设置所有UPS的工作模式（并机模式）\n2.设置UPS的并机编号，主机设置1，从机按照2、3、4依次排序\n3.设置组网方式，主机为一对多，从机为一对一\n4.按照实际情况设置机架台数和冗余台数，例如3+1并机，则机架台数设置为4，冗余台数设置为1");
            child3.setUpperLimit("1.各台UPS是否有异常告警\n2.各台UPS都显示为并机工作模式");
            child3.setUnit("1.UPS无异常告警\n2.UPS显示为并机模式");
            child3.setChecked(true);
            child3.setComment(photoSheetNames[5]);
            ParallelCheck.Child child4 = new ParallelCheck.Child();
            child4.setName("设置并机拨码");
            child4.setLowerLimit(
                "1.在监控板上设置并机拨码。把并机编号为1的UPS和并机编号最大的UPS拨码开关第1脚拨到ON，其余脚为OFF状态\n2.其他UPS的拨码开关维持OFF状态");
            child4.setUpperLimit("是否完成拨码");
            child4.setUnit("拨码正常");
            child4.setChecked(true);
            child4.setComment(photoSheetNames[6]);
            ParallelCheck.Child child5 = new ParallelCheck.Child();
            child5.setName("同步并机参数");
            child5.setLowerLimit("在UPS1（主机）的监控显示模块上点击\"参数同步\"");
            child5.setUpperLimit("检查每台UPS的输出电压等级、频率等参数是否一致");
            child5.setUnit("参数一致");
            child5.setChecked(true);
            child5.setComment(photoSheetNames[7]);
            arrayList2.add(child3);
            arrayList2.add(child4);
            arrayList2.add(child5);
            parallelCheck2.setChildren(arrayList2);
            checkList.add(parallelCheck2);

            ParallelCheck parallelCheck3 = new ParallelCheck();
            parallelCheck3.setName("七、并机逆变开机");
            ArrayList<Child> arrayList3 = new ArrayList<>();
            ParallelCheck.Child child6 = new ParallelCheck.Child();
            child6.setName("闭合所有UPS的外置输出开关");
            child6.setLowerLimit("闭合所有UPS输出开关");
            child6.setUnit("开关闭合");
            child6.setUpperLimit("检查开关是否处于闭合状态");
            child6.setChecked(true);
            child6.setComment(photoSheetNames[8]);
            ParallelCheck.Child child7 = new ParallelCheck.Child();
            child7.setName("解除所有UPS的EPO");
            child7.setLowerLimit("每台UPS执行以下操作：\n1.插入EPO端子\n2.手动清除故障信息");
            child7.setUpperLimit("1.检查每台UPS的工作状态\n2.检查每台UPS的告警信息");
            child7.setUnit("1.所有UPS都是旁路供电模式，正常输出\n2.所有UPS只有“旁路供电告警”，没有其他异常告警");
            child7.setChecked(true);
            child7.setComment(photoSheetNames[9]);
            ParallelCheck.Child child8 = new ParallelCheck.Child();
            child8.setName("开启并机逆变模式");
            child8.setLowerLimit("在1#UPS显示屏上点击“并机逆变开”");
            child8.setUpperLimit("1.检查每台UPS的工作状态\n2.检查每台UPS的告警");
            child8.setUnit("1.所有UPS都是逆变工作\n2.所有UPS都没有告警");
            child8.setChecked(true);
            child8.setComment(photoSheetNames[10]);
            arrayList3.add(child6);
            arrayList3.add(child7);
            arrayList3.add(child8);
            parallelCheck3.setChildren(arrayList3);
            checkList.add(parallelCheck3);
        }
        // Same photo steps for three units. Only the group heading numbers, which start one later,
        // and the numbered child name prefixes differ.
        if (parallelTaskBean.getTotalNumber() == 3) {
            ParallelCheck parallelCheck = new ParallelCheck();
            parallelCheck.setName("五、测试所有USP相序");
            ArrayList<Child> children = new ArrayList<>();
            ParallelCheck.Child childCheck1 = new ParallelCheck.Child();
            childCheck1.setName("检查所有的UPS软件版本是否一致");
            childCheck1.setLowerLimit("1.检查所有的UPS软件版本是否一致");
            childCheck1.setUpperLimit("检查所有的UPS软件版本是否一致");
            childCheck1.setUnit("软件版本一致");
            childCheck1.setChecked(true);
            childCheck1.setComment(photoSheetNames[0]);

            ParallelCheck.Child childCheck2 = new ParallelCheck.Child();
            childCheck2.setName("测试所有旁路相序是否一致");
            childCheck2.setLowerLimit(
                "1.保持1个UPS的外置输出开关断开，闭合内置输出空开，且为旁路工作模式\n2.保持其他UPS的外置输出开关闭合，且为旁路工作模式\n3.找到断开的UPS的输出开关，测试开关上下端子之间的电压");
            childCheck2.setUpperLimit(
                "1.测试所有UPS输出A相电压差\n2.测试所有UPS输出B相电压差\n3.测试所有UPS输出C相电压差");
            childCheck2.setUnit("1.A相电压差小于5V\n2.B相电压差小于5V\n3.C相电压差小于5V");
            childCheck2.setChecked(true);
            childCheck2.setComment(photoSheetNames[1]);
            children.add(childCheck1);
            children.add(childCheck2);
            parallelCheck.setChildren(children);
            checkList.add(parallelCheck);

            ParallelCheck parallelCheck1 = new ParallelCheck();
            parallelCheck1.setName("六、连接并机线");
            ArrayList<Child> arrayList1 = new ArrayList<>();
            ParallelCheck.Child childCheck3 = new ParallelCheck.Child();
            childCheck3.setName("1.断开任意一个UPS的外置输出开关");
            childCheck3.setLowerLimit("断开任意UPS的外置输出开关，这样所有UPS的外置输出开关都是断开状态");
            childCheck3.setUpperLimit("检查所有UPS的外置输出开关是否都是断开状态");
            childCheck3.setUnit("都是断开状态");
            childCheck3.setChecked(true);
            childCheck3.setComment(photoSheetNames[2]);
            ParallelCheck.Child childCheck4 = new ParallelCheck.Child();
            childCheck4.setName("2.启动各台UPS的EPO功能");
            childCheck4.setLowerLimit("拔掉所有UPS的EPO端子");
            childCheck4.setUpperLimit("检查所有UPS的是否出现EPO告警、且无输出");
            childCheck4.setUnit("所有UPS都出现EPO告警，且无输出");
            childCheck4.setChecked(true);
            childCheck4.setComment(photoSheetNames[3]);
            ParallelCheck.Child child = new ParallelCheck.Child();
            child.setName("3.连接所有UPS之间的并机线");
            child.setLowerLimit(
                "1.连接第一条并机线\n2.连接第二条并机线\n3.如果有N台并机，则一共要连接N条并机线");
            child.setUpperLimit("检查每条并机线是否连接OK");
            child.setUnit("线缆牢固无松动");
            child.setChecked(true);
            child.setComment(photoSheetNames[4]);
            arrayList1.add(childCheck3);
            arrayList1.add(childCheck4);
            arrayList1.add(child);
            parallelCheck1.setChildren(arrayList1);
            checkList.add(parallelCheck1);

            ParallelCheck parallelCheck2 = new ParallelCheck();
            parallelCheck2.setName("七、设置并机参数");
            ArrayList<Child> arrayList2 = new ArrayList<>();
            ParallelCheck.Child child3 = new ParallelCheck.Child();
            child3.setName("1.设置并机参数");
            child3.setLowerLimit(
                "1.设置所有UPS的工作模式（并机模式），2.设置UPS的并机编号，主机设置1，从机按照2、3、4依次排序\n3.设置组网方式，主机为一对多，从机为一对一\n4.按照实际情况设置机架台数和冗余台数，例如3+1并机，则机架台数设置为4，冗余台数设置为1");
            child3.setUpperLimit("1.各台UPS是否有异常告警\n2.各台UPS都显示为并机工作模式");
            child3.setUnit("1.UPS无异常告警\n2.UPS显示为并机模式");
            child3.setChecked(true);
            child3.setComment(photoSheetNames[5]);
            ParallelCheck.Child child4 = new ParallelCheck.Child();
            child4.setName("2.设置并机拨码");
            child4.setLowerLimit(
                "1.在监控板上设置并机拨码。把并机编号为1的UPS和并机编号最大的UPS拨码开关第1脚拨到ON，其余脚为OFF状态\n2.其他UPS的拨码开关维持OFF状态");
            child4.setUpperLimit("是否完成拨码");
            child4.setUnit("拨码正常");
            child4.setChecked(true);
            child4.setComment(photoSheetNames[6]);
            ParallelCheck.Child child5 = new ParallelCheck.Child();
            child5.setName("3.同步并机参数");
            child5.setLowerLimit("在UPS1（主机）的监控显示模块上点击\"参数同步\"");
            child5.setUpperLimit("检查每台UPS的输出电压等级、频率等参数是否一致");
            child5.setUnit("参数一致");
            child5.setChecked(true);
            child5.setComment(photoSheetNames[7]);
            arrayList2.add(child3);
            arrayList2.add(child4);
            arrayList2.add(child5);
            parallelCheck2.setChildren(arrayList2);
            checkList.add(parallelCheck2);

            ParallelCheck parallelCheck3 = new ParallelCheck();
            parallelCheck3.setName("八、并机逆变开机");
            ArrayList<Child> arrayList3 = new ArrayList<>();
            ParallelCheck.Child child6 = new ParallelCheck.Child();
            child6.setName("1.闭合所有UPS的外置输出开关");
            child6.setLowerLimit("闭合所有UPS输出开关");
            child6.setUnit("开关闭合");
            child6.setUpperLimit("检查开关是否处于闭合状态");
            child6.setChecked(true);
            child6.setComment(photoSheetNames[8]);
            ParallelCheck.Child child7 = new ParallelCheck.Child();
            child7.setName("2.解除所有UPS的EPO");
            child7.setLowerLimit("每台UPS执行以下操作：\n1.插入EPO端子\n2.手动清除故障信息");
            child7.setUpperLimit("1.检查每台UPS的工作状态\n2.检查每台UPS的告警信息");
            child7.setUnit("1.所有UPS都是旁路供电模式，正常输出\n2.所有UPS只有“旁路供电告警”，没有其他异常告警");
            child7.setChecked(true);
            child7.setComment(photoSheetNames[9]);
            ParallelCheck.Child child8 = new ParallelCheck.Child();
            child8.setName("3.开启并机逆变模式");
            child8.setLowerLimit("在1#UPS显示屏上点击“并机逆变开”");
            child8.setUpperLimit("1.检查每台UPS的工作状态\n2.检查每台UPS的告警");
            child8.setUnit("1.所有UPS都是逆变工作\n2.所有UPS都没有告警");
            child8.setChecked(true);
            child8.setComment(photoSheetNames[10]);
            arrayList3.add(child6);
            arrayList3.add(child7);
            arrayList3.add(child8);
            parallelCheck3.setChildren(arrayList3);
            checkList.add(parallelCheck3);
        }

        // Same photo steps again for four units, with headings shifted by one more place.
        if (parallelTaskBean.getTotalNumber() == 4) {
            ParallelCheck parallelCheck = new ParallelCheck();
            parallelCheck.setName("六、测试所有USP相序");
            ArrayList<Child> children = new ArrayList<>();
            ParallelCheck.Child childCheck1 = new ParallelCheck.Child();
            childCheck1.setName("1.检查所有的UPS软件版本是否一致");
            childCheck1.setLowerLimit("1.检查所有的UPS软件版本是否一致");
            childCheck1.setUpperLimit("检查所有的UPS软件版本是否一致");
            childCheck1.setUnit("软件版本一致");
            childCheck1.setChecked(true);
            childCheck1.setComment(photoSheetNames[0]);

            ParallelCheck.Child childCheck2 = new ParallelCheck.Child();
            childCheck2.setName("2.测试所有旁路相序是否一致");
            childCheck2.setLowerLimit(
                "1.保持1个UPS的外置输出开关断开，闭合内置输出空开，且为旁路工作模式\n2.保持其他UPS的外置输出开关闭合，且为旁路工作模式\n3.找到断开的UPS的输出开关，测试开关上下端子之间的电压");
            childCheck2.setUpperLimit(
                "1.测试所有UPS输出A相电压差\n2.测试所有UPS输出B相电压差\n3.测试所有UPS输出C相电压差");
            childCheck2.setUnit("1.A相电压差小于5V\n2.B相电压差小于5V\n3.C相电压差小于5V");
            childCheck2.setChecked(true);
            childCheck2.setComment(photoSheetNames[1]);
            children.add(childCheck1);
            children.add(childCheck2);
            parallelCheck.setChildren(children);
            checkList.add(parallelCheck);

            ParallelCheck parallelCheck1 = new ParallelCheck();
            parallelCheck1.setName("七、连接并机线");
            ArrayList<Child> arrayList1 = new ArrayList<>();
            ParallelCheck.Child childCheck3 = new ParallelCheck.Child();
            childCheck3.setName("1.断开任意一个UPS的外置输出开关");
            childCheck3.setLowerLimit("断开任意UPS的外置输出开关，这样所有UPS的外置输出开关都是断开状态");
            childCheck3.setUpperLimit("检查所有UPS的外置输出开关是否都是断开状态");
            childCheck3.setUnit("都是断开状态");
            childCheck3.setChecked(true);
            childCheck3.setComment(photoSheetNames[2]);
            ParallelCheck.Child childCheck4 = new ParallelCheck.Child();
            childCheck4.setName("2.启动各台UPS的EPO功能");
            childCheck4.setLowerLimit("拔掉所有UPS的EPO端子");
            childCheck4.setUpperLimit("检查所有UPS的是否出现EPO告警、且无输出");
            childCheck4.setUnit("所有UPS都出现EPO告警，且无输出");
            childCheck4.setChecked(true);
            childCheck4.setComment(photoSheetNames[3]);
            ParallelCheck.Child child = new ParallelCheck.Child();
            child.setName("3.连接所有UPS之间的并机线");
            child.setLowerLimit(
                "1.连接第一条并机线\n2.连接第二条并机线\n3.如果有N台并机，则一共要连接N条并机线");
            child.setUpperLimit("检查每条并机线是否连接OK");
            child.setUnit("线缆牢固无松动");
            child.setChecked(true);
            child.setComment(photoSheetNames[4]);
            arrayList1.add(childCheck3);
            arrayList1.add(childCheck4);
            arrayList1.add(child);
            parallelCheck1.setChildren(arrayList1);
            checkList.add(parallelCheck1);

            ParallelCheck parallelCheck2 = new ParallelCheck();
            parallelCheck2.setName("八、设置并机参数");
            ArrayList<Child> arrayList2 = new ArrayList<>();
            ParallelCheck.Child child3 = new ParallelCheck.Child();
            child3.setName("1.设置并机参数");
            child3.setLowerLimit(
                "1.设置所有UPS的工作模式（并机模式），2.设置UPS的并机编号，主机设置1，从机按照2、3、4依次排序\n3.设置组网方式，主机为一对多，从机为一对一\n4.按照实际情况设置机架台数和冗余台数，例如3+1并机，则机架台数设置为4，冗余台数设置为1");
            child3.setUpperLimit("1.各台UPS是否有异常告警\n2.各台UPS都显示为并机工作模式");
            child3.setUnit("1.UPS无异常告警\n2.UPS显示为并机模式");
            child3.setChecked(true);
            child3.setComment(photoSheetNames[5]);
            ParallelCheck.Child child4 = new ParallelCheck.Child();
            child4.setName("2.设置并机拨码");
            child4.setLowerLimit(
                "1.在监控板上设置并机拨码。把并机编号为1的UPS和并机编号最大的UPS拨码开关第1脚拨到ON，其余脚为OFF状态\n2.其他UPS的拨码开关维持OFF状态");
            child4.setUpperLimit("是否完成拨码");
            child4.setUnit("拨码正常");
            child4.setChecked(true);
            child4.setComment(photoSheetNames[6]);
            ParallelCheck.Child child5 = new ParallelCheck.Child();
            child5.setName("3.同步并机参数");
            child5.setLowerLimit("在UPS1（主机）的监控显示模块上点击\"参数同步\"");
            child5.setUpperLimit("检查每台UPS的输出电压等级、频率等参数是否一致");
            child5.setUnit("参数一致");
            child5.setChecked(true);
            child5.setComment(photoSheetNames[7]);
            arrayList2.add(child3);
            arrayList2.add(child4);
            arrayList2.add(child5);
            parallelCheck2.setChildren(arrayList2);
            checkList.add(parallelCheck2);

            ParallelCheck parallelCheck3 = new ParallelCheck();
            parallelCheck3.setName("九、并机逆变开机");
            ArrayList<Child> arrayList3 = new ArrayList<>();
            ParallelCheck.Child child6 = new ParallelCheck.Child();
            child6.setName("1.闭合所有UPS的外置输出开关");
            child6.setLowerLimit("闭合所有UPS输出开关");
            child6.setUpperLimit("检查开关是否处于闭合状态");
            child6.setUnit("开关闭合");
            child6.setChecked(true);
            child6.setComment(photoSheetNames[8]);
            ParallelCheck.Child child7 = new ParallelCheck.Child();
            child7.setName("2.解除所有UPS的EPO");
            child7.setLowerLimit("每台UPS执行以下操作：\n1.插入EPO端子\n2.手动清除故障信息");
            child7.setUpperLimit("1.检查每台UPS的工作状态\n2.检查每台UPS的告警信息");
            child7.setUnit("1.所有UPS都是旁路供电模式，正常输出\n2.所有UPS只有“旁路供电告警”，没有其他异常告警");
            child7.setChecked(true);
            child7.setComment(photoSheetNames[9]);
            ParallelCheck.Child child8 = new ParallelCheck.Child();
            child8.setName("3.开启并机逆变模式");
            child8.setLowerLimit("在1#UPS显示屏上点击“并机逆变开”");
            child8.setUpperLimit("1.检查每台UPS的工作状态\n2.检查每台UPS的告警");
            child8.setUnit("1.所有UPS都是逆变工作\n2.所有UPS都没有告警");
            child8.setChecked(true);
            child8.setComment(photoSheetNames[10]);
            arrayList3.add(child6);
            arrayList3.add(child7);
            arrayList3.add(child8);
            parallelCheck3.setChildren(arrayList3);
            checkList.add(parallelCheck3);
        }

        // Restores by position only: index and values come from the saved JSON, while names,
        // limits and photo flags stay as built above. The saved JSON must hold at least as many
        // groups and children as the built list, or the get calls throw IndexOutOfBoundsException.
        if (!TextUtils.isEmpty(passListJson)) {
            List<ParallelCheck> result = parseChecksFromJson(passListJson);
            for (int i = 0; i < checkList.size(); i++) {
                for (int j = 0; j < checkList.get(i).getChildren().size(); j++) {
                    checkList.get(i).getChildren().get(j)
                        .setIndex(result.get(i).getChildren().get(j).getIndex());
                    checkList.get(i).getChildren().get(j)
                        .setValues(result.get(i).getChildren().get(j).getValues());
                }
            }
        }
        else {
            // First visit for this uuid: the fresh list is serialized and a new row is inserted.
            // Later visits find that row in initEvents and take the restore branch. If
            // serialization throws, no row is inserted.
            try {
                passListJson = listtoJson(checkList);
                parallelTaskBean.setPassList(passListJson);
                parallelTaskDao.insert(parallelTaskBean);
            }
            catch (JSONException e) {
                Log.d("", e.getMessage());
            }
        }
        // Needed because the adapter reads checkList directly and the list was filled after
        // setAdapter in initEvents.
        checkAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the whole report, then uploads it. Row 0 is the form title, row 1 the device-info
     * heading, rows 2 to 11 the ten header fields and row 12 the section title. Step rows start at
     * row 13, followed by one picture sheet per photo step. If the report folder cannot be
     * created, it returns without writing or uploading.
     */
    private void generateExcelReport() {
        // The current time in milliseconds leads the name, so each run writes a new file instead
        // of reusing the last one.
        excelFileName = System.currentTimeMillis() + "exceldata.xls";
        excelFilePath = GlobalConstant.REPORT_DIR + File.separator + excelFileName;
        File folder = new File(GlobalConstant.REPORT_DIR + File.separator);
        if (!folder.exists() && !folder.mkdirs()) {
            Log.d("", "mkdir fail");
            return;
        }
        // Ten single-entry maps from label to value. Their order fixes the header row order, and
        // the loop below reads exactly ten of them, one per row from 2 to 11.
        List<Map<String, String>> headList = new ArrayList<>();
        // Fill form header data
        Map<String, String> siteName = new HashMap<>();
        siteName.put(getString(R.string.site_region_name), siteInfo.getSiteName());
        Map<String, String> departMent = new HashMap<>();
        departMent.put(getString(R.string.aera_dep), siteInfo.getAreaName());
        Map<String, String> office = new HashMap<>();
        office.put(getString(R.string.setting_start_debuging_cell_representative_office),
            siteInfo.getRepresentativeOffice());
        Map<String, String> client = new HashMap<>();
        client.put(getString(R.string.setting_start_debuging_cell_client), siteInfo.getClient());
        Map<String, String> siteOwner = new HashMap<>();
        siteOwner.put(getString(R.string.setting_start_debuging_cell_owner), siteInfo.getSiteOwner());
        Map<String, String> address = new HashMap<>();
        address.put(getString(R.string.setting_start_debuging_cell_address), siteInfo.getAddress());
        Map<String, String> maintain = new HashMap<>();
        maintain.put(getString(R.string.setting_start_debuging_cell_maintain), siteInfo.getMaintain());
        Map<String, String> snItem = new HashMap<>();
        snItem.put("SN", buildSnText(parallelTaskBean.getSnList()));
        Map<String, String> deviceType = new HashMap<>();
        deviceType.put(getString(R.string.device_type), siteInfo.getProductType());
        Map<String, String> softVersion = new HashMap<>();
        softVersion.put(getString(R.string.hups_name_software_version), siteInfo.getCustomerNumber());

        headList.add(siteName);
        headList.add(departMent);
        headList.add(office);
        headList.add(client);
        headList.add(siteOwner);
        headList.add(address);
        headList.add(maintain);
        headList.add(snItem);
        headList.add(deviceType);
        headList.add(softVersion);

        // Create a new form
        // Apache poi styles
        String fontBlack = "宋体"; // Font name
        short fontBlackSize = 16; // Font: Size 16
        String fontRed = "宋体"; // Font name
        short fontRedSize = 16; // Font: Size 16
        String contentFont = "宋体"; // Content font name
        short contentFontSize = 14; // Font size: Size 14
        // A new workbook on every call, because POI fonts and styles belong to the workbook that
        // created them and are rebuilt right after.
        workbook = new HSSFWorkbook();
        Font contentFont2 = workbook.createFont();
        contentFont2.setFontHeightInPoints(fontBlackSize);
        contentFont2.setColor(IndexedColors.BLACK.getIndex());
        contentFont2.setFontName(fontBlack);
        Font contentFont3 = workbook.createFont();
        contentFont3.setFontHeightInPoints(fontRedSize);
        contentFont3.setColor(IndexedColors.BLACK.getIndex());
        contentFont3.setFontName(fontRed);
        Font contentFont4 = workbook.createFont();
        contentFont4.setFontHeightInPoints(contentFontSize);
        contentFont4.setColor(IndexedColors.BLACK.getIndex());
        contentFont4.setFontName(contentFont);
        // White content, red key, grey title and yellow left-aligned group styles. All four share
        // thin black borders, centered vertical alignment and wrapped text.
        contentStyle = workbook.createCellStyle();
        contentStyle.setFont(contentFont2);
        contentStyle.setFillForegroundColor(IndexedColors.WHITE.getIndex());
        contentStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        contentStyle.setAlignment(HorizontalAlignment.CENTER);
        contentStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        contentStyle.setWrapText(true);
        contentStyle.setBorderBottom(BorderStyle.THIN);
        contentStyle.setBorderLeft(BorderStyle.THIN);
        contentStyle.setBorderTop(BorderStyle.THIN);
        contentStyle.setBorderRight(BorderStyle.THIN);
        contentStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        contentStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        contentStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        contentStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        keyStyle = workbook.createCellStyle();
        keyStyle.setFont(contentFont3);
        keyStyle.setFillForegroundColor(IndexedColors.RED.getIndex());
        keyStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        keyStyle.setAlignment(HorizontalAlignment.CENTER);
        keyStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        keyStyle.setWrapText(true);
        keyStyle.setBorderBottom(BorderStyle.THIN);
        keyStyle.setBorderLeft(BorderStyle.THIN);
        keyStyle.setBorderTop(BorderStyle.THIN);
        keyStyle.setBorderRight(BorderStyle.THIN);
        keyStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        keyStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        keyStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        keyStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        titleStyle = workbook.createCellStyle();
        titleStyle.setFont(contentFont4);
        titleStyle.setFillForegroundColor(IndexedColors.GREY_40_PERCENT.getIndex());
        titleStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        titleStyle.setAlignment(HorizontalAlignment.CENTER);
        titleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        titleStyle.setWrapText(true);
        titleStyle.setBorderBottom(BorderStyle.THIN);
        titleStyle.setBorderLeft(BorderStyle.THIN);
        titleStyle.setBorderTop(BorderStyle.THIN);
        titleStyle.setBorderRight(BorderStyle.THIN);
        titleStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        titleStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        titleStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        titleStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        groupTitleStyle = workbook.createCellStyle();
        groupTitleStyle.setFont(contentFont4);
        groupTitleStyle.setFillForegroundColor(IndexedColors.YELLOW.getIndex());
        groupTitleStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        groupTitleStyle.setAlignment(HorizontalAlignment.LEFT);
        groupTitleStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        groupTitleStyle.setWrapText(true);
        groupTitleStyle.setBorderBottom(BorderStyle.THIN);
        groupTitleStyle.setBorderLeft(BorderStyle.THIN);
        groupTitleStyle.setBorderTop(BorderStyle.THIN);
        groupTitleStyle.setBorderRight(BorderStyle.THIN);
        groupTitleStyle.setBottomBorderColor(IndexedColors.BLACK.getIndex());
        groupTitleStyle.setLeftBorderColor(IndexedColors.BLACK.getIndex());
        groupTitleStyle.setTopBorderColor(IndexedColors.BLACK.getIndex());
        groupTitleStyle.setRightBorderColor(IndexedColors.BLACK.getIndex());
        sheet = workbook.createSheet(getString(R.string.parallel_check_ups));
        // POI widths are in 1/256 of a character, so 7200 is about 28 characters. Only columns 0
        // to 5 are set here, and column 6 keeps the default width.
        sheet.setColumnWidth(0, 7200); // Set column 0 width
        sheet.setColumnWidth(1, 7200); // Set column width for column 1
        sheet.setColumnWidth(2, 7200); // Set width for column 2
        sheet.setColumnWidth(3, 7200); // Set width for column 3
        sheet.setColumnWidth(4, 7200); // Set width for column 4
        sheet.setColumnWidth(5, 7200); // Set width for column 5
        // The two title rows are merged across columns 0 to 6. Only cells 0 to 3 are created, and
        // only cell 0 gets text.
        CellRangeAddress formTitle1 = new CellRangeAddress(0, 0, 0, 6);
        sheet.addMergedRegion(formTitle1);
        CellRangeAddress formTitle2 = new CellRangeAddress(1, 1, 0, 6);
        sheet.addMergedRegion(formTitle2);
        Row formTitleRow1 = sheet.createRow(0);
        for (int i = 0; i < 4; i++) {
            Cell formTitleCell = formTitleRow1.createCell(i);
            formTitleCell.setCellStyle(contentStyle);
            if (i == 0) {
                formTitleCell.setCellValue(getString(R.string.boot_check));
            }
            else {
                formTitleCell.setCellValue("");
            }
        }
        Row formTitleRow2 = sheet.createRow(1);
        for (int j = 0; j < 4; j++) {
            Cell formTitleCell = formTitleRow2.createCell(j);
            formTitleCell.setCellStyle(titleStyle);
            if (j == 0) {
                formTitleCell.setCellValue(getString(R.string.sups_name_device_information));
            }
            else {
                formTitleCell.setCellValue("");
            }
        }
        // Create data for form header
        for (int l = 0; l < 10; l++) {
            CellRangeAddress easyHeader = new CellRangeAddress(l + 2, l + 2, 1, 6);
            sheet.addMergedRegion(easyHeader);
            Map<String, String> easyHeadListMap = headList.get(l);
            Iterator entries = easyHeadListMap.keySet().iterator();
            if (entries.hasNext()) {
                String key = entries.next().toString();
                String value = easyHeadListMap.get(key);
                Row rowItem = sheet.createRow(l + 2);
                Cell cellItem = rowItem.createCell(0);
                cellItem.setCellStyle(keyStyle);
                cellItem.setCellValue(key);
                Cell cellItem2 = rowItem.createCell(1);
                cellItem2.setCellStyle(contentStyle);
                cellItem2.setCellValue(value);
                Cell cellItem3 = rowItem.createCell(2);
                cellItem3.setCellStyle(contentStyle);
                cellItem3.setCellValue("");
                Cell cellItem4 = rowItem.createCell(3);
                cellItem4.setCellStyle(contentStyle);
                cellItem4.setCellValue("");
                Cell cellItem5 = rowItem.createCell(4);
                cellItem5.setCellStyle(contentStyle);
                cellItem5.setCellValue("");
                Cell cellItem6 = rowItem.createCell(5);
                cellItem6.setCellStyle(contentStyle);
                cellItem6.setCellValue("");
                Cell cellItem7 = rowItem.createCell(6);
                cellItem7.setCellStyle(contentStyle);
                cellItem7.setCellValue("");
            }
        }
        // Row 12 is the section title that writeCheckItemsToSheet counts from. Its rowCount starts
        // at 12 and must stay in step with this row.
        CellRangeAddress curceShWeekSet = new CellRangeAddress(12, 12, 0, 6);
        sheet.addMergedRegion(curceShWeekSet);
        Row cureveShWeekRow = sheet.createRow(12);
        for (int m = 0; m < 6; m++) {
            Cell cureveShWeekCell = cureveShWeekRow.createCell(m);
            cureveShWeekCell.setCellStyle(titleStyle);
            if (m == 0) {
                cureveShWeekCell.setCellValue("2 " + getString(R.string.parallel_check_ups));
            }
            else {
                cureveShWeekCell.setCellValue("");
            }
        }
        // Populate inspection data and photos
        // Write inspection items
        writeCheckItemsToSheet();
        FileOutputStream excelOutputStream = null;
        try {
            excelOutputStream = org.apache.commons.io.FileUtils.openOutputStream(new File(excelFilePath));
        }
        catch (IOException e) {
            Log.d("", e.getMessage());
        }
        try {
            workbook.write(excelOutputStream);
        }
        catch (IOException e) {
            Log.d("", e.getMessage());
        }
        // The stream is closed before uploadReport, so the CRC and the upload both read the
        // finished file.
        FileUtils.closeStream(excelOutputStream);
        uploadReport();
    }

    /**
     * Uploads the report on a new single-thread executor and reports back through the handler.
     * Code 0 sends 2, while a null result or any other code sends 291. An exception shows a
     * toast on the UI thread, logs and sends 291.
     */
    private void uploadReport() {
        // Upload request for the report just written. Name, file, task id and CRC must all
        // describe the same file.
        UploadUpsFile uploadSitePermitFile = new UploadUpsFile();
        File file = new File(excelFilePath);
        uploadSitePermitFile.setFileType("SetupCheckingReport");
        uploadSitePermitFile.setFileName(excelFileName);
        uploadSitePermitFile.setUpsFile(file);
        uploadSitePermitFile.setTaskId("MultiUPS  " + parallelTaskBean.getUuid());
        // CRC32 in hex over the whole written file, sent with the upload request.
        uploadSitePermitFile.setCrc(CRCUtils.computeCrc32Hex(file));
        uploadSitePermitFile.setAction("UploadSitePermitFile");
        uploadSitePermitFile.setStandard(siteInfo.getStandard());
        uploadSitePermitFile.setDeviceId(siteInfo.getDeviceId());
        uploadSitePermitFile.setProjectId(siteInfo.getProjectId());
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    Result upsResultMessage = FileUtils.uploadFile(uploadSitePermitFile,
                        siteInfo.getProjectId(), ParallelCheckActivity.this);
                    if (upsResultMessage != null && upsResultMessage.getCode() == 0) {
                        handler.sendEmptyMessage(2);
                    }
                    else {
                        handler.sendEmptyMessage(291);
                    }
                }
                catch (Exception e) {
                    handler.post(() -> ToastUtil.show(getString(R.string.local_file_non_existent)));
                    Log.d("", e.getMessage());
                    handler.sendEmptyMessage(291);
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(task);
    }

    /**
     * Confirmation before any network work. OK shows a progress dialog the user cannot cancel. A
     * task already submitted runs queryApproverStatus on a new background executor, and any other
     * task sends message 1 so the report is built on the main thread.
     */
    private void showReportDialog(String reportProgress) {
        if (reportDialog == null) {
            reportDialog = new ConfirmCommDialog(ParallelCheckActivity.this, reportProgress, true) {
                @Override
                public void cancelClick() {
                    dismiss();
                }

                @Override
                public void okClick() {
                    super.okClick();
                    dismiss();
                    MyDefineProgressUtil.setCancelable(false);
                    MyDefineProgressUtil.showProgress(
                        ParallelCheckActivity.this.getResources().getString(R.string.upload_file), false, null);
                    if (parallelTaskBean.isSubmit()) {
                        Runnable runnable = () -> {
                            queryApproverStatus();
                        };
                        Executors.newSingleThreadExecutor().submit(runnable);
                    }
                    else {
                        handler.sendEmptyMessage(1);
                    }
                }
            };
            reportDialog.setCanceledOnTouchOutside(false);
            reportDialog.setCancelable(false);
        }
        if (!reportDialog.isShowing()) {
            reportDialog.show();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_parallel_check;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.ll_content;
    }

    /**
     * Must run before initEvents, which sets the adapter on checkListView. siteInfo is the first
     * site row whose sncode matches the intent item. It stays null when none match, yet the report
     * and the status query both read it.
     */
    @Override
    protected void initViews() {
        checkListView = findViewById(R.id.el_data);
        titleView = findViewById(R.id.title_view);
        startUpView = findViewById(R.id.tv_start_up);
        // Remove the expand/collapse marker origin image
        checkListView.setGroupIndicator(null);

        ParallelTaskItem parallelTaskItem = (ParallelTaskItem) getIntent()
            .getSerializableExtra("parallelTaskBeanItem");
        CreateSiteDao createSiteDao = new CreateSiteDao(this);
        List<CreateSiteInfo> outItems = createSiteDao.queryByPair("sncode",
            parallelTaskItem.getSnCode());
        if (outItems != null && outItems.size() > 0) {
            siteInfo = outItems.get(0);
        }
    }

    /**
     * Wires the back button, the start button and the list listeners. The start button reads
     * parallelTaskBean at click time, so the value reloaded in onResume decides what happens.
     */
    @Override
    protected void loadScreenData() {
        findViewById(R.id.back_layout).setOnClickListener(v -> {
            finish();
        });

        findViewById(R.id.tv_start_up).setOnClickListener(v -> {
            // An already passed task skips the checks and the dialogs and goes straight to the
            // message 2 path.
            if (parallelTaskBean.isPass()) {
                handler.sendEmptyMessage(2);
            }
            else {
                if (!isAllChecked()) {
                    return;
                }
                // On the China server the user first goes through face recognition, and
                // onActivityResult shows the confirm dialog when request 200 returns 300.
                // Elsewhere the confirm dialog opens at once.
                if (ServerUtil.isChinaServer()) {
                    RecognizeActivity.startRecognize(ParallelCheckActivity.this, false);
                }
                else {
                    showCompleteConfirmDialog(
                        getResourceString(R.string.please_confirm_that_the_project_quality_check_has_been_completed));
                }
            }
        });

        // Any change in scroll state hides the soft keyboard and clears focus, so no input keeps
        // focus inside a recycled row.
        checkListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            }
        });
        // Remove the expand/collapse marker origin image
        checkListView.setGroupIndicator(null);

        // Same keyboard hiding as on scroll, done when a group expands, and again below when one
        // collapses.
        checkListView.setOnGroupExpandListener(groupPosition -> {
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                getWindow().getCurrentFocus().clearFocus();
            }
        });

        checkListView.setOnGroupCollapseListener(groupPosition -> {
            InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (getWindow().getCurrentFocus() != null) {
                imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                getWindow().getCurrentFocus().clearFocus();
            }
        });
        checkListView.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            // Returning true consumes the click, so a group without children does not expand
            if (checkList.get(groupPosition).getChildren().isEmpty()) {
                return true;
            }
            return false;
        });
    }

    /**
     * View holders kept in each row view's tag, so recycled rows skip the findViewById lookups.
     */
    static class GroupHolder {
        TextView nameText;
    }

    static class ChildHolder {
        TextView titleText;

        TextView resultText;
    }

    /**
     * Reads checkList live, so every change to the list must be followed by notifyDataSetChanged,
     * as buildCheckList and onActivityResult do.
     */
    class ParallelCheckAdapter extends BaseExpandableListAdapter {
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return checkList.get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Reuses convertView through its holder, sets the title and the result label, and opens
         * the input screen when the row is tapped.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
            ChildHolder holder;
            if (convertView != null) {
                holder = (ChildHolder) convertView.getTag();
            }
            else {
                convertView = View.inflate(ParallelCheckActivity.this,
                    R.layout.parallel_check_child_view, null);
                holder = new ChildHolder();
                holder.resultText = convertView.findViewById(R.id.tv_check_ups_isPass);
                holder.titleText = convertView.findViewById(R.id.tv_child_title);
                convertView.setTag(holder);
            }

            holder.titleText.setText(
                checkList.get(groupPosition).getChildren().get(childPosition).getName());
            // Index 1 shows pass, 2 fail and 3 irrelevant. Any other value, including the
            // unanswered 0, hides the label as INVISIBLE, which keeps its space in the row.
            if (checkList.get(groupPosition).getChildren().get(childPosition).getIndex() == 1) {
                holder.resultText.setVisibility(View.VISIBLE);
                holder.resultText.setText(getResourceString(R.string.charged_check_pass));
            }
            else if (checkList.get(groupPosition).getChildren().get(childPosition).getIndex() == 2) {
                holder.resultText.setVisibility(View.VISIBLE);
                holder.resultText.setText(getResourceString(R.string.charged_check_fail));
            }
            else if (checkList.get(groupPosition).getChildren().get(childPosition).getIndex() == 3) {
                holder.resultText.setVisibility(View.VISIBLE);
                holder.resultText.setText(getResourceString(R.string.charged_check_Irrelevant));
            }
            else {
                holder.resultText.setVisibility(View.INVISIBLE);
            }
            // The listener is set again on every bind, so a recycled view always carries the
            // positions of the child it shows now. Those positions come back unchanged in the
            // result for request 100.
            convertView.setOnClickListener(v -> {
                Intent intent = new Intent(ParallelCheckActivity.this,
                    ParallelCheckInputMsgActivity.class);
                intent.putExtra("child",
                    (Serializable) checkList.get(groupPosition).getChildren().get(childPosition));
                intent.putExtra("groupPosition", groupPosition);
                intent.putExtra("childPosition", childPosition);
                startActivityForResult(intent, 100);
            });
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return checkList.get(groupPosition).getChildren().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return checkList.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return checkList.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
            GroupHolder holder;
            if (convertView != null) {
                holder = (GroupHolder) convertView.getTag();
            }
            else {
                convertView = View.inflate(ParallelCheckActivity.this,
                    R.layout.parallel_check_group_view, null);
                holder = new GroupHolder();
                holder.nameText = convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(holder);
            }

            holder.nameText.setText(checkList.get(groupPosition).getName());
            return convertView;
        }

        /**
         * Group ids are group positions and child ids are child positions, both fixed by the build
         * order of checkList.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    /**
     * Request 100 copies the edited index and values into the child at the returned positions,
     * which default to 0 when absent. It then serializes the list again, saves it and refreshes
     * the list. If serialization fails, the previous JSON is saved. Request 200 opens the confirm
     * dialog only for result code 300.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                ParallelCheck.Child child = (ParallelCheck.Child) data
                    .getSerializableExtra("child");
                int groupPosition = data.getIntExtra("groupPosition", 0);
                int childPosition = data.getIntExtra("childPosition", 0);
                checkList.get(groupPosition).getChildren().get(childPosition).setIndex(child.getIndex());
                checkList.get(groupPosition).getChildren().get(childPosition).setValues(child.getValues());
                try {
                    passListJson = listtoJson(checkList);
                }
                catch (JSONException e) {
                    Log.d("", e.getMessage());
                }
                parallelTaskBean.setPassList(passListJson);
                parallelTaskDao.update(parallelTaskBean);
                checkAdapter.notifyDataSetChanged();
            }
        }
        else if (requestCode == 200) {
            if (resultCode == 300) {
                ToastUtil.show(getString(R.string.home_welcome));
                showCompleteConfirmDialog(
                    getResourceString(R.string.please_confirm_that_the_project_quality_check_has_been_completed));
            }
            else {
                ToastUtil.show(getString(R.string.not_live));
            }
        }
    }

    /**
     * Reloads the task by uuid on every resume, so returning from review or input screens shows
     * the current submit state on the start button. It needs parallelTaskDao and parallelTaskBean,
     * both set in initEvents.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ArrayList<ParallelTaskBean> beanArrayList = (ArrayList<ParallelTaskBean>) parallelTaskDao
            .queryByField("uuid", parallelTaskBean.getUuid());
        if (beanArrayList.size() > 0) {
            parallelTaskBean = beanArrayList.get(0);

            if (parallelTaskBean.isSubmit()) {
                startUpView.setText(R.string.view_status);
            }
            else {
                startUpView.setText(getResourceString(R.string.beginning_shehe));
            }
        }
    }

    /**
     * Report text for a result index: 1 gives pass, 2 gives fail, and 3 or any other value gives
     * the irrelevant label.
     */
    private String resultLabel(int index) {
        if (index == 1) {
            return getResourceString(R.string.charged_check_pass);
        }
        else if (index == 2) {
            return getResourceString(R.string.charged_check_fail);
        }
        else {
            return getResourceString(R.string.charged_check_Irrelevant);
        }
    }

    /**
     * Turns the file path into a content Uri through MyProvider and decodes the full bitmap
     * through MediaStore. An IOException is logged and gives null, which loadPhotoMaps turns into
     * an empty map.
     */
    private Bitmap loadBitmap(String filePath) {
        Uri photoUri = MyProvider.getUri(this, new File(filePath));
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), photoUri);
        }
        catch (IOException e) {
            Log.d("", e.getMessage());
        }
        return bitmap;
    }

    /**
     * Order matters here: the DAO and the adapter must exist before buildCheckList uses them. The
     * stored row, when found, replaces the intent's bean, so its flags and saved JSON win.
     */
    @Override
    protected void initEvents() {
        parallelTaskDao = new ParallelTaskDao(this);
        checkAdapter = new ParallelCheckAdapter();
        checkListView.setAdapter(checkAdapter);
        parallelTaskBean = (ParallelTaskBean) getIntent().getSerializableExtra("parallelTaskBean");
        ArrayList<ParallelTaskBean> beanArrayList = (ArrayList<ParallelTaskBean>) parallelTaskDao
            .queryByField("uuid", parallelTaskBean.getUuid());
        if (!beanArrayList.isEmpty()) {
            passListJson = beanArrayList.get(0).getPassList();
            parallelTaskBean = beanArrayList.get(0);
        }
        buildCheckList();
        titleView.setText(R.string.parallel_check_ups);
    }

    /**
     * Places the photos next to each other on the drawing patriarch of a photo sheet.
     * @param workBook  workbook that owns the patriarch
     * @param patriarch drawing patriarch of the photo sheet
     * @param imgMap    photos as maps of aspect ratio text to JPEG bytes
     */
    private void insertPictures(HSSFWorkbook workBook, HSSFPatriarch patriarch,
        List<Map<String, byte[]>> imgMap) {
        // Pictures begin at column 2 and run left to right across the sheet.
        int startCol = 2;
        for (Map<String, byte[]> photoMap : imgMap) {
            for (Map.Entry<String, byte[]> entry : photoMap.entrySet()) {
                String key = entry.getKey();
                byte[] imageData = entry.getValue();
                // Stays -1 when the key does not parse, so that photo is skipped and the column
                // does not move.
                float aspectRatio = -1;
                try {
                    aspectRatio = Float.parseFloat(key);
                }
                catch (NumberFormatException e) {
                    Log.d("", e.getMessage());
                }
                if (aspectRatio > 0) {
                    // Width in columns comes from the ratio. A 1.33 ratio gives (int)(33 * 1.33 /
                    // 3.67) = 11, so the picture spans columns 2 to 13 and the next one starts at
                    // 15, after a two-column gap.
                    int endCol = startCol + toRowSpan(33, aspectRatio);
                    int nextCol = endCol + 2;
                    // Every picture spans rows 2 to 35 with small fixed offsets, and
                    // DONT_MOVE_AND_RESIZE keeps it there when cells are resized.
                    HSSFClientAnchor anchor = new HSSFClientAnchor(10, 10, 10, 10, (short) startCol, 2,
                        (short) endCol, 35);
                    anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
                    if (imageData != null) {
                        patriarch.createPicture(anchor,
                            workBook.addPicture(imageData, Workbook.PICTURE_TYPE_JPEG));
                    }
                    startCol = nextCol;
                }
            }
        }
    }

    /**
     * Reverses listtoJson: groups of child objects holding isPass, havePhoto and a string-encoded
     * values array. Only these fields come back, with no names. On a JSON error it logs and
     * returns the groups completed so far, which can make restoring by position in buildCheckList
     * run out of entries.
     */
    private List<ParallelCheck> parseChecksFromJson(String jsonString) {
        List<ParallelCheck> checks = new ArrayList<>();
        try {
            JSONArray groupArray = new JSONArray(jsonString);
            for (int g = 0; g < groupArray.length(); g++) {
                ParallelCheck check = new ParallelCheck();
                JSONArray childArray = groupArray.getJSONArray(g);
                List<Child> children = new ArrayList<>();
                for (int i = 0; i < childArray.length(); i++) {
                    JSONObject childObject = (JSONObject) childArray.get(i);
                    Child child = new Child();
                    child.setIndex(childObject.getInt("isPass"));
                    child.setChecked(childObject.getBoolean("havePhoto"));
                    JSONArray arrayValues = new JSONArray(childObject.getString("jsonarray"));
                    List<String> values = new ArrayList<>();
                    for (int j = 0; j < arrayValues.length(); j++) {
                        values.add(arrayValues.getString(j));
                    }
                    child.setValues(values);
                    children.add(child);
                }
                check.setChildren(children);
                checks.add(check);
            }
        }
        catch (JSONException e) {
            Log.d("", e.getMessage());
        }
        return checks;
    }

    /**
     * Reads a JSON array whose i-th object holds the key "site" + i. For
     * [{"site0":"A"},{"site1":"B"}] it returns the unit label followed by "1SNA   ", then the
     * label followed by "2SNB   ". A JSON error keeps whatever was built before it.
     */
    private String buildSnText(String snListJson) {
        StringBuilder builder = new StringBuilder();
        try {
            JSONArray snArray = new JSONArray(snListJson);
            for (int i = 0; i < snArray.length(); i++) {
                JSONObject item = snArray.getJSONObject(i);
                builder.append(
                    getString(R.string.hups_value_single) + (i + 1) + "SN" + item.getString(
                        "site" + i) + "   ");
            }
        }
        catch (JSONException e) {
            Log.d("", e.getMessage());
        }
        return builder.toString();
    }

    /**
     * First of the two confirmations. OK closes it and opens the report dialog, and cancel only
     * closes it.
     */
    private void showCompleteConfirmDialog(String reportMessage) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmCommDialog(ParallelCheckActivity.this, reportMessage, true) {
                @Override
                public void cancelClick() {
                    dismiss();
                }

                @Override
                public void okClick() {
                    super.okClick();
                    dismiss();
                    showReportDialog(
                        getResourceString(R.string.please_link_to_the_internet));
                }
            };
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.setCancelable(false);
        }
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
    }

    /**
     * Returns one map per path, in the same order as the paths. A path that fails to decode still
     * adds an empty map, which insertPictures skips. The key is the width-to-height ratio with two
     * decimals, and the value is the image as JPEG at quality 100.
     */
    private List<Map<String, byte[]>> loadPhotoMaps(List<String> paths) {
        List rows = new ArrayList(3);
        for (String path : paths) {
            Map photoRow = new HashMap();
            Bitmap bitmap = loadBitmap(path);
            // US symbols keep the decimal point a dot on any device locale, so Float.parseFloat in
            // insertPictures can read the key back. A 4000 by 3000 image gives "1.33".
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            if (bitmap != null) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                float aspect = width / (float) height;
                String ratioText = df.format(aspect);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                byte[] bytes = out.toByteArray();
                photoRow.put(ratioText, bytes);
            }
            rows.add(photoRow);
        }
        return rows;
    }

    /**
     * Fills columns 0 to 5 with the six texts and leaves column 6 empty, all in contentStyle, so
     * group headings and plain step rows share one seven-column grid.
     */
    private void writeTextRow(Sheet xlsSheet, int rowIndex, String v0, String v1, String v2,
        String v3, String v4, String v5) {
        Row dataRow;
        Cell dataCell;
        dataRow = xlsSheet.createRow(rowIndex);
        for (int k = 0; k < 7; k++) {
            dataCell = dataRow.createCell(k);
            dataCell.setCellStyle(contentStyle);
            if (k == 0) {
                dataCell.setCellValue(v0);
            }
            else if (k == 1) {
                dataCell.setCellValue(v1);
            }
            else if (k == 2) {
                dataCell.setCellValue(v2);
            }
            else if (k == 3) {
                dataCell.setCellValue(v3);
            }
            else if (k == 4) {
                dataCell.setCellValue(v4);
            }
            else if (k == 5) {
                dataCell.setCellValue(v5);
            }
            else if (k == 6) {
                dataCell.setCellValue("");
            }
        }
    }

    /**
     * Like writeTextRow, but column 6 becomes an in-workbook hyperlink to cell A1 of the sheet
     * named v6. The name is quoted because photo sheet names contain spaces. Each call creates a
     * new font and cell style for that link cell, and that style has no borders.
     */
    private void writeLinkRow(Sheet sheet2, int rowIndex, String v0, String v1, String v2,
        String v3, String v4, String v5, String v6) {
        Row itemRow = sheet2.createRow(rowIndex);
        for (int k = 0; k < 7; k++) {
            Cell itemCell = itemRow.createCell(k);
            itemCell.setCellStyle(contentStyle);
            if (k == 0) {
                itemCell.setCellValue(v0);
            }
            else if (k == 1) {
                itemCell.setCellValue(v1);
            }
            else if (k == 2) {
                itemCell.setCellValue(v2);
            }
            else if (k == 3) {
                itemCell.setCellValue(v3);
            }
            else if (k == 4) {
                itemCell.setCellValue(v4);
            }
            else if (k == 5) {
                itemCell.setCellValue(v5);
            }
            else if (k == 6) {
                CreationHelper createHelper = workbook.getCreationHelper();
                CellStyle cellStyle = workbook.createCellStyle();
                Font font = workbook.createFont();
                font.setUnderline(Font.U_SINGLE);
                font.setColor(IndexedColors.BLUE.getIndex());
                cellStyle.setFont(font);
                cellStyle.setAlignment(HorizontalAlignment.CENTER);
                Hyperlink link = createHelper.createHyperlink(HyperlinkType.DOCUMENT);
                link.setAddress("'" + v6 + "'!A1");
                itemCell.setHyperlink(link);
                itemCell.setCellValue(getString(R.string.xls_survey_photo));
                itemCell.setCellStyle(cellStyle);
            }
        }
    }

    /**
     * Writes the group title in column 0 of columns 0 to 5 with the yellow style. The caller has
     * already merged the row across columns 0 to 6.
     */
    private void writeNoteRow(int mainRow, String text, Sheet eSheet) {
        Row TextRow;
        Cell txtCell;
        TextRow = eSheet.createRow(mainRow);
        for (int m = 0; m < 6; m++) {
            txtCell = TextRow.createCell(m);
            txtCell.setCellStyle(groupTitleStyle);
            if (m == 0) {
                txtCell.setCellValue(text);
            }
            else {
                txtCell.setCellValue("");
            }
        }
    }

    /**
     * Thin wrapper that adds one merged region for the given inclusive row and column range.
     */
    private void mergeCells(Sheet xlsSh, int firstRow, int lastRow, int firstCol, int lastCol) {
        xlsSh.addMergedRegion(new CellRangeAddress(firstRow, lastRow, firstCol, lastCol));
    }

    /**
     * The result is used as a column count for a picture, not a row count. The cast truncates, so
     * 33 * 1.33 / 3.67 = 11.96 becomes 11.
     */
    private int toRowSpan(int size, float ratio) {
        return (int) (size * ratio / 3.67f);
    }
}

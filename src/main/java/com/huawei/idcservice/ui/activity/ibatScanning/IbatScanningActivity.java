/*
 * Builds an ordered list of battery serial numbers (SNs) from a scanner activity or typed input,
 * lets the user edit, delete, insert and reorder entries, then writes the list to a CSV file and
 * can upload it. An SN is accepted only if its length after whitespace stripping is 12 or 20, and
 * 20-character SNs are stored with two spaces after the ninth character. scannedCodes feeds the
 * adapter, and cachedCodes is a copy rebuilt after each change so the move-up and move-down
 * handlers can rebuild the list from it. requestCode (1001 insert after selection, 1002 replace,
 * 1003 append) is stored by onActivityResult and the input button, and decides how a confirmed SN
 * is applied. showInputDialog's integer type picks the dialog title and what OK and cancel do;
 * saving runs from type 3 to type 5 (name the file), which writes the CSV and then shows type 6,
 * whose cancel records the name and closes the screen.
 */
package com.huawei.idcservice.ui.activity.ibatScanning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.adapter.IbatScanAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.BigDialog;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.IbatScanDialog;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.FilePath;
import com.huawei.idcservice.util.SPUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * 电池盘点扫码activity
 */
public class IbatScanningActivity extends BaseActivity implements IbatScanAdapter.IbatCallback {
    /**
     * Gap inserted into 20-character SNs at index 9: "ABCDEFGHIJKLMNOPQRST" becomes "ABCDEFGHI
     * JKLMNOPQRST".
     */
    final static public String DOUBLE_SPACE = "  ";
    final static public String SPACE = " ";
    /**
     * 12 and 20 are the only SN lengths accepted after stripWhitespace; any other length gets the
     * invalid-SN toast.
     */
    final static public int SN_CODE_TYPE_12 = 12;
    final static public int SN_CODE_TYPE_20 = 20;
    final static public String EMPTY_STRING = "";
    /**
     * Preferences file opened in initEvents; until then configPrefs is null and getTorchFlag
     * returns false.
     */
    final static public String SCAN_CONFIG_FILE = "scan_config_file";
    Context context;
    private LinearLayout headLayout;
    private TextView titleView;
    private TextView queryButton, deleteAllButton;
    private ImageView backButton;
    /**
     * Refilled by validateFileName from the "filenames" preferences each time a name is checked.
     */
    List<String> storedFileNames = new ArrayList<>();
    /**
     * Starts at 1003 (append); onActivityResult overwrites it with the returning request code and
     * the input button sets it back to 1003.
     */
    private int requestCode = 1003;//当前扫码请求码
    private SharedPreferences configPrefs;

    private LinearLayout contentLayout;
    private ListView listView;
    private TextView inputButton, scanButton, numberText;
    private IbatScanAdapter adapter;
    private RelativeLayout emptyLayout;
    private ImageView nothingImage;
    private IbatScanDialog inputDialog;//操作对话框
    /**
     * Set by validateFileName once a name passes; saveFileNamesAndFinish persists it.
     */
    String currentFileName;//文件名
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * ibatItemUp and ibatItemDown rebuild scannedCodes from this copy, so every change to
     * scannedCodes must be copied here first or a move would bring back stale entries.
     */
    List<String> cachedCodes = new ArrayList<>();//列表数据副本，用于调整顺序
    /**
     * The adapter is given this list object itself, so in-place changes followed by
     * notifyDataSetChanged show up without rebuilding the adapter.
     */
    List<String> scannedCodes = new ArrayList<>();//页面展示数据源
    /**
     * Scratch list of existing codes with spaces removed, refilled before each duplicate check.
     */
    List<String> tempCodes = new ArrayList<>();//用于验证是否成立的list
    /**
     * Reassigned by every writeCodesToFile call and closed in its finally block.
     */
    private BufferedWriter writer;
    /**
     * Absolute CSV path built by writeCodesToFile; uploadCsvFile opens the file from it.
     */
    public String filename;//文件上传路径
    public String filesName;//文件上传名字
    /**
     * File most recently written by writeCodesToFile; replaced on each save.
     */
    File currentFile;//当前盘点csv文件
    /**
     * Display form of the CSV path shown in the type-6 dialog; null means the last write threw an
     * IOException.
     */
    private String currentFilePath;//当前盘点csv文件路径
    private BigDialog backConfirmDialog;//返回对话框
    /**
     * Index of the selected row: inserts go after it, and edit and delete act on it. It starts at
     * 0.
     */
    private int selectedPosition;//选中的位置
    /**
     * 界面刷新handler
     */
    private HandlerUtil handlerUtil;

    /**
     * 校验文件名是否可用
     *
     * @param data 文件名
     */
    private void validateFileName(String data) {
        // Layout of the "filenames" preferences: "name" holds a count n and "name_0" to
        // "name_(n-1)" hold the names saved by saveFileNamesAndFinish.
        SharedPreferences fileNameSharedPreferences = getSharedPreferences("filenames", Context.MODE_PRIVATE);
        int i = fileNameSharedPreferences.getInt("name", 0);
        // With a count of zero nothing has been saved yet, so the duplicate-name check is skipped.
        if (0 != i) {
            if (storedFileNames != null) {
                storedFileNames.clear();
            }
            for (int j = 0; j < i; j++) {
                String name = fileNameSharedPreferences.getString("name_" + j, null);
                storedFileNames.add(name);
            }
            // An exact, case-sensitive match with an earlier saved name rejects the name before
            // anything is written.
            if (storedFileNames.contains(data)) {
                ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_filename));
                return;
            }
        }
        if ("".equals(data)) {
            ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_file_text));
            return;
        }
        // Suffix check is case-sensitive and needs at least four characters: "a.csv" passes;
        // "list.CSV" and "csv" fail, the latter because its suffix is taken as empty.
        String substring = data.length() < 4 ? EMPTY_STRING : data.substring(data.length() - 4, data.length());
        if (!".csv".equals(substring)) {
            ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_file_suffix));
            return;
        }
        currentFileName = data;
        // Writes the current list and sets filename, filesName and currentFilePath; the path stays
        // null if the write failed.
        writeCodesToFile(scannedCodes, data);
        if (currentFilePath == null) {
            ToastUtil.showShortToast(context.getResources().getString(R.string.local_file_non_existent));
            return;
        }
        // Type-6 dialog shows where the file went; its OK branch only dismisses, while cancel
        // records the name and finishes.
        showInputDialog(6, currentFilePath);
    }

    /**
     * 去除扫描数据中的空格和换行
     *
     * @param value 接收的扫描内容
     * @return 去除空格后的字符串
     */
    private String stripWhitespace(String value) {
        // Null or empty input is returned unchanged; otherwise only spaces, CR and LF are removed,
        // so tabs stay. Example: " 1234 5678\r\n" becomes "12345678".
        if (!TextUtils.isEmpty(value)) {
            value = value.replaceAll(" ", EMPTY_STRING);
            value = value.replaceAll("\\r\\n", EMPTY_STRING);
            value = value.replaceAll("\\r", EMPTY_STRING);
            value = value.replaceAll("\\n", EMPTY_STRING);
        }
        return value;
    }

    /**
     * 创建默认的扫码Intent
     */
    private Intent buildDefaultScanIntent() {
        // Sets all four scanner options (isScannSN, qrCode, needTorch, needScale) to true.
        return buildScanIntent(true, true, true, true);
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // Maps message code 1525 to the method name "refreshView" and hands the map to
        // HandlerUtil.
        Map<Integer, String> map = new HashMap();
        map.put(1525, "refreshView");
        handlerUtil = new HandlerUtil(this, map);
        handlerUtil.init();
    }

    /**
     * 保存文件名并关闭页面
     */
    private void saveFileNamesAndFinish() {
        // The name is appended after those stored by earlier sessions: it goes to "name_n" and the
        // count becomes n + 1, the layout validateFileName reads.
        SharedPreferences fileNamePrefs = context.getSharedPreferences("filenames", Context.MODE_PRIVATE);
        int storedCount = fileNamePrefs.getInt("name", 0);
        SharedPreferences.Editor editor = fileNamePrefs.edit();
        editor.putInt("name", storedCount + 1);
        editor.putString("name_" + storedCount, currentFileName);
        // commit writes synchronously, so the count and name are stored before the activity
        // finishes.
        editor.commit();
        finish();
    }

    /**
     * 清除全部的速码
     */
    private void clearAllCodes() {
        // Both lists are emptied together, so they stay equal; the adapter shares scannedCodes and
        // shows the empty list after notify.
        scannedCodes.clear();
        cachedCodes.clear();
        adapter.notifyDataSetChanged();
        emptyLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        deleteAllButton.setVisibility(View.INVISIBLE);
        queryButton.setVisibility(View.GONE);
        // This path uses a literal "个" suffix for the counter rather than
        // R.string.ibat_total_number, which every other path uses.
        numberText.setText(scannedCodes.size() + "个");
        // With the list empty, selection 0 satisfies the append check in insertCodeAfterSelected
        // (0 >= size - 1, which is -1).
        selectedPosition = 0;
    }

    /**
     * 删除选中的电池
     */
    private void deleteSelectedCode() {
        // selectedPosition was set by ibatItemDetele before the type-1 confirmation dialog opened.
        scannedCodes.remove(selectedPosition);
        cachedCodes.clear();
        cachedCodes.addAll(scannedCodes);
        // While entries remain, the adapter is only notified; at zero the screen swaps to the
        // empty layout and hides the save and delete-all buttons.
        if (cachedCodes.size() != 0) {
            adapter.notifyDataSetChanged();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.INVISIBLE);
            queryButton.setVisibility(View.GONE);
        }
        numberText.setText(scannedCodes.size() + getResources().getString(R.string.ibat_total_number));
        // Moves the selection back one row: deleting index 2 of three entries leaves the selection
        // at 1, the new last row; at 0 it stays 0.
        if (selectedPosition > 0) {
            selectedPosition--;
        }
    }

    /**
     * Holds the last timestamp text built by generateTimestampName.
     */
    private String timestampText;

    /**
     * 生成默认的csv文件名
     */
    private void generateTimestampName() {
        Date currentTime = new Date(System.currentTimeMillis());
        timestampText = dateFormat.format(currentTime);
        // Stripping spaces, dashes and colons from the "yyyy-MM-dd HH:mm:ss" form leaves 14 digits
        // in yyyyMMddHHmmss order.
        timestampText = timestampText.replaceAll(" ", EMPTY_STRING);
        timestampText = timestampText.replaceAll("-", EMPTY_STRING);
        timestampText = timestampText.replaceAll(":", EMPTY_STRING);
        // Proposes "iBox_001_" plus those digits plus ".csv" as the default in the type-5 naming
        // dialog.
        showInputDialog(5, "iBox_001_" + timestampText + ".csv");
    }

    /**
     * 上传盘点csv文件
     */
    private void uploadCsvFile() {
        UploadFileInfo uploadFileInfo = new UploadFileInfo();
        File file = null;
        try {
            // Reads the path written by the last save; if the lookup throws, the exception is
            // logged, file stays null, and the request is still built and sent.
            file = CheckFileUtils.getValidFile(filename);
        } catch (FileNotFoundException e) {
            Log.d("", e.getMessage());
        }
        // Fixed values: name and remark are "--", and the id is "InventoryExportFile".
        uploadFileInfo.setFileName("--");
        uploadFileInfo.setFileRemark("--");
        uploadFileInfo.setFileId("InventoryExportFile");
        uploadFileInfo.setFile(file);
        // The CRC32 hex of the file goes into the filePath field, and the plain CSV name goes into
        // the fileType field.
        uploadFileInfo.setFilePath(CRCUtils.computeCrc32Hex(file));
        uploadFileInfo.setFileType(filesName);
        // The project id comes from the current site in GlobalStore.
        uploadFileInBackground(uploadFileInfo, GlobalStore.getSite().getProjectId());
    }

    /**
     * 后台上传文件
     *
     * @param uploadFileInfo 上传的文件信息
     * @param projectId      项目id
     */
    private void uploadFileInBackground(final UploadFileInfo uploadFileInfo, final String projectId) {
        // Upload runs on a fresh single-thread executor for each call, so the network request
        // stays off the UI thread.
        Runnable backgroundTask = new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty project id skips the upload and shows the register prompt.
                    if (!"".equals(projectId)) {
                        // A result code of 0 counts as success; any other code shows the failure
                        // toast.
                        if (FileUtils.postUploadFile(uploadFileInfo, projectId, IbatScanningActivity.this).getResultCode() == 0) {
                            SPUtils.initPreferences(IbatScanningActivity.this);
                            // "uploadedFile" holds the uploaded CSV names joined by "^": after
                            // "a.csv" and then "b.csv" it reads "a.csv^b.csv".
                            String string = SPUtils.getString("uploadedFile", "");
                            if (StringUtils.isEmpty(string)) {
                                SPUtils.putString("uploadedFile", uploadFileInfo.getFileType());
                            } else {
                                string += "^" + uploadFileInfo.getFileType();
                                SPUtils.putString("uploadedFile", string);
                            }
                            ToastUtil.showShortToastCentered(IbatScanningActivity.this.getString(R.string.stock_success_to_upload));
                        } else {
                            ToastUtil.showShortToastCentered(IbatScanningActivity.this.getString(R.string.stock_fail_to_upload));
                        }
                    } else {
                        ToastUtil.showShortToastCentered(IbatScanningActivity.this.getString(R.string.please_register));
                    }
                } catch (Exception e) {
                    ToastUtil.showShortToastCentered(IbatScanningActivity.this.getString(R.string.local_file_non_existent));
                }
            }
        };
        Executors.newSingleThreadExecutor().submit(backgroundTask);
    }

    /**
     * 显示返回确认对话框
     */
    private void showBackConfirmDialog() {
        // Built once and reused, so the listener is attached only on first use.
        if (backConfirmDialog == null) {
            backConfirmDialog = new BigDialog(this);
            backConfirmDialog.setCanceledOnTouchOutside(false);
            backConfirmDialog.setTitleText(R.string.fm800_tips);
            backConfirmDialog.setContent(R.string.ibat_sure_back);
            backConfirmDialog.setLeftBtnText(R.string.cancel);
            backConfirmDialog.setRightBtnText(R.string.right);
            backConfirmDialog.setClickListener(new BigDialog.OnDialogClickListener() {
                /**
                 * 取消
                 */
                public void onClickLeft(View dialog, int whichButton) {
                    backConfirmDialog.dismiss();
                }

                /**
                 * 返回
                 */
                public void onClickRight(View dialog, int whichButton) {
                    // Leaving this way finishes without writing or recording a CSV; the list is
                    // discarded.
                    finish();
                    backConfirmDialog.dismiss();
                }
            });
        }
        // Guard against showing the same dialog twice when back is pressed again while it is open.
        if (!backConfirmDialog.isShowing()) {
            backConfirmDialog.show();
        }
    }

    /**
     * 显示对应的dialog
     *
     * @param type               dialog类型
     * @param defaultEditContent 默认编辑框内容
     */
    private void showInputDialog(final int type, final String defaultEditContent) {
        // Titles: type 0 edit, type 5 confirm file name, type 7 SN entry, and every other type the
        // generic tips title.
        String title;
        if (0 == type) {
            title = getResources().getString(R.string.ibat_dialog_edit);
        } else if (5 == type) {
            title = getResources().getString(R.string.ibat_sure_msg);
        } else if (7 == type) {
            title = getResources().getString(R.string.ibat_dialog_title_sn);
        } else {
            title = getResources().getString(R.string.fm800_tips);
        }
        // A new dialog is built on each call, and inputDialog keeps only the latest one.
        inputDialog = new IbatScanDialog(this, title, type, defaultEditContent) {
            @Override
            public void okClick(String data) {
                // Dismissed before the chosen action runs, whichever type it is.
                dismiss();
                // OK actions by type: 0 replace selected SN, 1 delete selected, 2 clear all, 3
                // propose a file name, 4 finish, 5 validate the name and save, 7 apply the SN
                // according to requestCode, 8 upload; type 6 only dismisses.
                if (type == 0) {
                    IbatScanningActivity.this.replaceCode(data);
                } else if (type == 1) {
                    IbatScanningActivity.this.deleteSelectedCode();
                } else if (type == 2) {
                    IbatScanningActivity.this.clearAllCodes();
                } else if (type == 3) {
                    IbatScanningActivity.this.generateTimestampName();
                } else if (type == 4) {
                    IbatScanningActivity.this.finish();
                } else if (type == 5) {
                    IbatScanningActivity.this.validateFileName(data);
                } else if (type == 7) {
                    IbatScanningActivity.this.handleScanResult(data);
                } else if (type == 8) {
                    IbatScanningActivity.this.uploadCsvFile();
                }
            }

            // Only type 6 does more on cancel, recording the file name and closing the screen.
            public void cancelClick() {
                dismiss();
                if (type == 6) {
                    IbatScanningActivity.this.saveFileNamesAndFinish();
                }
            }

            @Override
            public void scanClick() {
                Intent intent = IbatScanningActivity.this.buildDefaultScanIntent();
                // Scanning from the SN input dialog (type 7) keeps the current request code; other
                // dialogs use request 1002. onActivityResult stores that code, so a later type-7
                // confirm is routed the same way.
                IbatScanningActivity.this.startActivityForResult(intent, type == 7 ? IbatScanningActivity.this.requestCode : 1002);
                // Dismissed after the scanner is launched; the result comes back through
                // onActivityResult.
                dismiss();
            }

            public void ibatYunOnclick() {
                String title = IbatScanningActivity.this.getResources().getString(R.string.ibat_dialog_yun);
                // Opens a type-8 dialog with the ibat_dialog_yun text as its content; its OK
                // starts the upload.
                IbatScanningActivity.this.showInputDialog(8, title);
            }
        };
        // Not cancelable, so the back key cannot dismiss it; only its buttons close it.
        inputDialog.setCancelable(false);
        inputDialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp;
        lp = inputDialog.getWindow().getAttributes();
        // Sized after show to 80% of screen width and 30% of height: a 1080 by 2340 display gives
        // 864 by 702.
        lp.width = (int) (display.getWidth() * 0.8);
        lp.height = (int) (display.getHeight() * 0.3);
        inputDialog.getWindow().setAttributes(lp);
    }


    /**
     * 替换选中的速码
     *
     * @param obj 编辑框中的内容
     */
    private void replaceCode(final String obj) {
        // Blank or whitespace-only input is rejected with the enter-SN toast.
        if (!TextUtils.isEmpty(obj) && !TextUtils.isEmpty(obj.trim())) {
            tempCodes.clear();
            for (String code : scannedCodes) {
                tempCodes.add(code.replaceAll(" ", EMPTY_STRING));
            }
            // The comparison ignores spaces and includes the entry being replaced, so re-entering
            // the current SN is also reported as a repeat. Example: stored "ABCDEFGHI
            // JKLMNOPQRST" matches input "ABCDEFGHIJKLMNOPQRST".
            if (tempCodes.contains(obj.replaceAll(" ", EMPTY_STRING))) {
                ToastUtil.showShortToast(getResources().getString(R.string.ibat_scan_code_re));
                return;
            }
            String result = this.stripWhitespace(obj);
            int length = result.length();
            // Length is measured after stripping; 20-character input gets the display gap before
            // it is stored.
            if (length == SN_CODE_TYPE_12 || length == SN_CODE_TYPE_20) {
                if (length == SN_CODE_TYPE_20) {
                    result = this.insertSpaceAt(result, 9, DOUBLE_SPACE);
                }
                // Remove-then-add at the same index replaces the entry in place at the row chosen
                // by ibatItemEdit.
                scannedCodes.remove(selectedPosition);
                scannedCodes.add(selectedPosition, result);
                // Copy refreshed so later moves see the new value.
                cachedCodes.clear();
                cachedCodes.addAll(scannedCodes);
                adapter.notifyDataSetChanged();
            } else {
                ToastUtil.showShortToast(getString(R.string.ibat_scan_code_invalid_sn));
            }
        } else {
            ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_input_edit_sn));
        }
    }

    /**
     * 将应速码列表写入文件
     *
     * @param codes    要写入的速码列表
     * @param fileName 写入的文件名
     */
    private void writeCodesToFile(List<String> codes, String fileName) {
        try {
            // 盘点csv文件路径
            filename = GlobalConstant.batteryAppDir + fileName;
            this.filesName = fileName;
            currentFilePath = FilePath.getDisplayPath(GlobalConstant.batteryAppDir) + fileName;
            currentFile = new File(filename);
            // Creates missing parent directories so createNewFile does not fail on a first save.
            if (!currentFile.getParentFile().exists()) {
                currentFile.getParentFile().mkdirs();
            }
            // An existing file of the same name is deleted and recreated, so its contents are
            // replaced, not appended.
            if (currentFile.exists()) {
                currentFile.delete();
            }
            currentFile.createNewFile();
            // Written as UTF-8.
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(currentFile), "UTF-8"));
            for (String code : codes) {
                // Spaces are removed, so 20-character SNs are written without the display gap; one
                // SN per line and no header row.
                writer.write(code.replaceAll(" ", ""));
                writer.newLine();// 换行
            }
            writer.flush();
        } catch (IOException e) {
            // A null path tells validateFileName the write failed, and it then shows the
            // missing-file toast instead of the type-6 dialog.
            currentFilePath = null;
            Log.d("", e.getMessage());
        } finally {
            // Closed on both the success and the failure path.
            if (null != writer) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }

    /**
     * 插入速码
     *
     * @param obj 编辑框中的内容
     */
    private boolean insertCodeAfterSelected(String obj) {
        // Returns true only for an invalid length; blank and duplicate input return false even
        // though nothing is added.
        if (TextUtils.isEmpty(obj) || TextUtils.isEmpty(obj.trim())) {
            ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_input_edit_sn));
            return false;
        }

        String result = this.stripWhitespace(obj);

        tempCodes.clear();
        for (String code : scannedCodes) {
            tempCodes.add(code.replaceAll(" ", EMPTY_STRING));
        }
        // Duplicate check on the raw input with spaces removed, done before the length check.
        if (tempCodes.contains(obj.replaceAll(" ", EMPTY_STRING))) {
            ToastUtil.showShortToast(getResources().getString(R.string.ibat_scan_code_contains));
            return false;
        }
        obj = result;
        int length = obj.length();
        if (length == SN_CODE_TYPE_12 || length == SN_CODE_TYPE_20) {
            if (length == SN_CODE_TYPE_20) {
                obj = insertSpaceAt(obj, 9, DOUBLE_SPACE);
            }
            // 光标位于列表末尾时，在末尾添加，否则插入到选中条目后
            if (selectedPosition >= scannedCodes.size() - 1) {
                // Example: with three entries, selection 2 appends at the end, while selection 0
                // inserts at index 1.
                scannedCodes.add(obj);
            } else {
                scannedCodes.add(selectedPosition + 1, obj);
            }
            if (!cachedCodes.isEmpty()) {
                cachedCodes.clear();
            }
            cachedCodes.addAll(scannedCodes);
            // Highlights and scrolls to the new row, then moves selectedPosition onto it, so
            // repeated inserts stay in the order they were entered.
            adapter.setSelectedPosition(selectedPosition + 1);
            adapter.notifyDataSetChanged();
            listView.setSelection(selectedPosition + 1);
            numberText.setText(scannedCodes.size() + getResources()
                    .getString(R.string.ibat_total_number));
            selectedPosition++;
        } else {
            ToastUtil.showShortToast(getString(R.string.ibat_scan_code_invalid_sn));
            return true;
        }
        return false;
    }

    /**
     * 在指定位置插入字符串
     *
     * @param input 原字符串
     * @param index 插入的索引
     * @param text  空格内容
     * @return 插入空格后的字符串
     */
    private String insertSpaceAt(String input, int index, String text) {
        // Blank input or blank text returns "" rather than the input.
        if (TextUtils.isEmpty(input) || TextUtils.isEmpty(text)) {
            return EMPTY_STRING;
        } else {
            StringBuilder sb = new StringBuilder(input);
            // index must not exceed the input length, or StringBuilder throws; callers pass 9 only
            // for 20-character strings.
            sb.insert(index, text);
            return sb.toString();
        }
    }


    /**
     * 添加速码
     */
    private boolean appendCode(String value) {
        // Returns true when the SN is rejected (blank, duplicate or invalid length) and false when
        // it is added.
        if (TextUtils.isEmpty(value) || TextUtils.isEmpty(value.trim())) {
            ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_input_edit_sn));
            return true;
        }

        String obj = this.stripWhitespace(value);
        int inputLength = obj.length();
        if (inputLength == SN_CODE_TYPE_12 || inputLength == SN_CODE_TYPE_20) {
            // 20位sn在第9位后插入两个空格
            if (inputLength == SN_CODE_TYPE_20) {
                obj = insertSpaceAt(obj, 9, DOUBLE_SPACE);
            }
            tempCodes.clear();
            for (String code : scannedCodes) {
                tempCodes.add(code.replaceAll(" ", EMPTY_STRING));
            }
            // Duplicate check after formatting, comparing both sides without spaces.
            if (tempCodes.contains(obj.replaceAll(" ", EMPTY_STRING))) {
                ToastUtil.showShortToast(getResources().getString(R.string.ibat_scan_code_contains));
                return true;
            }
            scannedCodes.add(obj);
            cachedCodes.clear();
            cachedCodes.addAll(scannedCodes);
            // Each append builds a new adapter over the same list and highlights the last row;
            // selectedPosition itself is left unchanged.
            adapter = new IbatScanAdapter(context, scannedCodes, this);
            adapter.setSelectedPosition(scannedCodes.size() - 1);
            listView.setAdapter(adapter);
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            queryButton.setVisibility(View.VISIBLE);
            numberText.setText(scannedCodes.size() + getResources().getString(R.string.ibat_total_number));
            return false;
        } else {
            ToastUtil.showShortToast(getString(R.string.ibat_scan_code_invalid_sn));
            return true;
        }
    }

    /**
     * 保存闪光灯开关标记
     *
     * @param flag 是否打开
     */
    public void setTorchFlag(boolean flag) {
        // On is stored as 1 and off as 0xffffffff, which is -1 as an int; getTorchFlag treats any
        // positive value as on.
        int flagInt = flag ? 0x00000001 : 0xffffffff;
        SharedPreferencesUtil.getInstance().putInt(
                "CaptureActivity.TORCH_SWITCH_FLAG", flagInt);
    }

    // 保存相机缩放标记
    private void setCameraZoomFlag(int flag) {
        // Written as -1 by both initEvents and onDestroy.
        SharedPreferencesUtil.getInstance().putInt(
                "CaptureActivity.CAMERA_ZOOM_FLAG", flag);
    }

    /**
     * 处理扫码消息
     *
     * @param data 输入的sn
     * @return 是否校验失败
     */
    private boolean handleScanResult(String data) {
        // Routes a confirmed SN by the last stored request code: 1001 insert after selection, 1002
        // replace with substring duplicate check, 1003 append. Any other code returns false.
        if (this.requestCode == 1001) {
            if (insertCodeAfterSelected(data)) {
                return true;
            }
        } else if (this.requestCode == 1002) {
            if (replaceCodeFuzzy(data)) {
                return true;
            }
        } else if (this.requestCode == 1003) {
            if (appendCode(data)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 创建扫描Intent
     */
    private Intent buildScanIntent(boolean isScannSN, boolean qrCode, boolean needTorch, boolean needScale) {
        // The four flags travel to ScanActivity as boolean extras under these keys.
        Intent i = new Intent(this, ScanActivity.class);
        i.putExtra("isScannSN", isScannSN);
        i.putExtra("qrCode", qrCode);
        i.putExtra("needTorch", needTorch);
        i.putExtra("needScale", needScale);
        return i;
    }

    /**
     * 是否打开闪光灯
     */
    public boolean getTorchFlag() {
        // Null until initEvents runs; once set, the stored flag is read through
        // SharedPreferencesUtil, not from configPrefs.
        if (configPrefs == null) {
            return false;
        }
        // Missing key defaults to -1, which reads as off.
        int i = SharedPreferencesUtil.getInstance().getInt("CaptureActivity.TORCH_SWITCH_FLAG", -1);
        if (i > 0)
            return true;
        else {
            return false;
        }
    }

    /**
     * 替代对应的sn
     *
     * @param obj 编辑框中的内容
     */
    private boolean replaceCodeFuzzy(String obj) {
        // Stays true until an existing code matches; false suppresses the replacement.
        boolean flag = true;
        if (!TextUtils.isEmpty(obj) && !TextUtils.isEmpty(obj.trim())) {
            String result = obj;
            tempCodes.clear();
            for (String code : scannedCodes) {
                // "\\s" removes every kind of whitespace, including tabs, unlike stripWhitespace.
                code = code.replaceAll("\\s", EMPTY_STRING);
                tempCodes.add(code);
            }
            for (String code : tempCodes) {
                // Case-insensitive substring match: input "abc123" is rejected if any entry
                // contains "ABC123". The entry being replaced can match itself.
                if (code.toLowerCase().contains(result.replaceAll("\\s", EMPTY_STRING).toLowerCase())) {
                    flag = false;
                    ToastUtil.showShortToast(getResources().getString(R.string.ibat_scan_code_contains));
                    break;
                }
            }
            if (flag) {
                result = this.stripWhitespace(obj);
                int length = result.length();
                // Only an invalid length returns true; blank input and a match both return false.
                if (length == SN_CODE_TYPE_12 || length == SN_CODE_TYPE_20) {
                    if (length == SN_CODE_TYPE_20) {
                        result = this.insertSpaceAt(result, 9, DOUBLE_SPACE);
                    }
                    // Replaces the entry at selectedPosition in place and refreshes the copy.
                    scannedCodes.remove(selectedPosition);
                    scannedCodes.add(selectedPosition, result);
                    cachedCodes.clear();
                    cachedCodes.addAll(scannedCodes);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShortToast(getString(R.string.ibat_scan_code_invalid_sn));
                    return true;
                }
            }
        } else {
            ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_dialog_input_edit_sn));

        }
        return false;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_ibat_scanning;
    }

    @Override
    protected void initViews() {
        // context is set here; other methods use it for toasts, resources and new adapters.
        context = this;
        headLayout = findViewById(R.id.head_include);
        titleView = headLayout.findViewById(R.id.title_view);
        queryButton = headLayout.findViewById(R.id.tv_query);
        backButton = headLayout.findViewById(R.id.back_bt);
        LinearLayout layout = findViewById(R.id.ibat_buttom_codes);
        inputButton = findViewById(R.id.tv_sn_input);
        scanButton = findViewById(R.id.tv_sn_scan);
        numberText = findViewById(R.id.ibat_number);
        deleteAllButton = findViewById(R.id.ibat_deteles);
        listView = findViewById(R.id.ibat_listview);
        contentLayout = findViewById(R.id.ibat_liner_something);
        emptyLayout = findViewById(R.id.ibat_rela_nothing);
        nothingImage = findViewById(R.id.ibat_nothing_image);
        queryButton.setText(getResources().getString(R.string.save));
        titleView.setText(getResources().getString(R.string.ibat_scanning));
        // Fills the shown list from the copy before choosing which layout to show.
        scannedCodes.addAll(cachedCodes);
        if (scannedCodes.size() != 0) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            queryButton.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.INVISIBLE);
            queryButton.setVisibility(View.GONE);
        }
        // Adapter wraps scannedCodes and highlights the last row, which is -1 when the list is
        // empty.
        adapter = new IbatScanAdapter(context, scannedCodes, this);
        adapter.setSelectedPosition(scannedCodes.size() - 1);
        listView.setAdapter(adapter);
        numberText.setText(scannedCodes.size()
                + getResources().getString(R.string.ibat_total_number));
    }

    @Override
    protected void loadScreenData() {
        // The activity is the listener for every button; onClick dispatches on the view id.
        inputButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        deleteAllButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        nothingImage.setOnClickListener(this);
        queryButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //当按下“返回键”，应弹出对话框提示：是否完成盘点？
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //实现返回键功能
            if (event.getRepeatCount() == 0) {
                // A repeat count of 0 means the first press only, so holding back does not reopen
                // the dialog.
                showBackConfirmDialog();
            }
        }
        // Returns true for every key code, so default handling never runs for any key, not just
        // back.
        return true;
    }

    @Override
    protected void initEvents() {
        // Handler is set up before the scan preferences are read.
        initHandler();
        // Assigning configPrefs lets getTorchFlag read the stored flag from now on.
        configPrefs = getSharedPreferences(SCAN_CONFIG_FILE, Context.MODE_PRIVATE);
        configPrefs.edit();
        // Torch off and zoom -1 are written here and again in onDestroy.
        setTorchFlag(false);
        setCameraZoomFlag(-1);
    }

    @Override
    protected int getScreenViewId() {
        return R.id.relat_ibat;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                showBackConfirmDialog();
                break;
            case R.id.ibat_nothing_image:
                // The empty-state image starts a scan with 1003, which appends the result.
                startActivityForResult(buildDefaultScanIntent(), 1003);
                break;
            case R.id.tv_sn_scan:
                // At exactly 300 entries both scanning and typed input are refused.
                if (scannedCodes.size() == 300) {
                    ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_scan_biggest_code));
                    return;
                }
                Intent i = buildDefaultScanIntent();
                // Request 1001 inserts the scanned SN after the selected row.
                startActivityForResult(i, 1001);
                break;
            case R.id.tv_sn_input:
                if (scannedCodes.size() == 300) {
                    ToastUtil.showShortToast(context.getResources().getString(R.string.ibat_scan_biggest_code));
                    return;
                }
                // Typed input goes through the type-7 dialog, and 1003 makes its OK append.
                this.requestCode = 1003;
                showInputDialog(7, EMPTY_STRING);
                break;
            case R.id.ibat_deteles:
                String titleBack = getResources().getString(R.string.ibat_dialog_delete_all);
                // Type 2 asks to confirm clearing the whole list.
                showInputDialog(2, titleBack);
                break;
            case R.id.tv_query:
                String queryTitle = getResources().getString(R.string.ibat_sure_end);
                // Confirming type 3 proposes a timestamped file name in a type-5 dialog.
                showInputDialog(3, queryTitle);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the torch and zoom flags when the screen is destroyed.
        this.setTorchFlag(false);
        setCameraZoomFlag(-1);
    }

    /**
     * 返回数据
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        返回的扫码结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Storing the code means a later type-7 confirm from this result follows the same path in
        // handleScanResult.
        this.requestCode = requestCode;
        // A null intent gives a null result, which stays null after stripping and fails the
        // isEmpty check.
        String result = data == null ? null : data.getStringExtra("result");
        result = this.stripWhitespace(result);
        if (resultCode == Activity.RESULT_OK && !TextUtils.isEmpty(result)) {
            int length = result.length();
            if (length == SN_CODE_TYPE_12 || length == SN_CODE_TYPE_20) {
                if (length == SN_CODE_TYPE_20) {
                    result = this.insertSpaceAt(result, 9, DOUBLE_SPACE);
                }
                // Exact match against the stored, formatted entries; a repeated 20-character scan
                // gets the same gap and so is caught.
                if ((scannedCodes == null || scannedCodes.size() <= 0 || !scannedCodes.contains(result))) {
                    //插入
                    if (requestCode == 1001) {
                        // With the selection out of range, the scan is appended instead of
                        // inserted after the selection.
                        if (this.selectedPosition >= 0 && this.selectedPosition < scannedCodes.size()) {
                            scannedCodes.add(this.selectedPosition + 1, result);  // 将新条目插入到选中条目后
                        } else {
                            scannedCodes.add(result);  // 将新条目添加到列表末尾
                        }
                        cachedCodes.clear();
                        cachedCodes.addAll(scannedCodes);
                        // Creates the adapter if it is missing, before the highlight and notify
                        // below use it.
                        if (null == adapter) {
                            adapter = new IbatScanAdapter(context, scannedCodes, this);
                            adapter.setSelectedPosition(scannedCodes.size() - 1);
                            listView.setAdapter(adapter);
                        }
                        adapter.setSelectedPosition(this.selectedPosition + 1);
                        adapter.notifyDataSetChanged();
                        listView.setSelection(this.selectedPosition + 1);
                        numberText.setText(scannedCodes.size() + getResources().getString(R.string.ibat_total_number));
                        // 自增索引，以指向刚插入的项（或者维持索引指向刚插入的项后面的项）
                        this.selectedPosition++;
                        // Switches from the empty layout to the list once the first entry arrives.
                        if (emptyLayout.getVisibility() == View.VISIBLE) {
                            emptyLayout.setVisibility(View.GONE);
                            contentLayout.setVisibility(View.VISIBLE);
                            deleteAllButton.setVisibility(View.VISIBLE);
                            queryButton.setVisibility(View.VISIBLE);
                        }
                    }
                    //修改
                    if (requestCode == 1002) {
                        // Opens the type-0 edit dialog prefilled with the scan; its OK goes
                        // through replaceCode on the selected row.
                        showInputDialog(0, result);
                        adapter.notifyDataSetChanged();
                    }
                    //扫描
                    if (requestCode == 1003) {
                        // Appends and rebuilds the adapter with the last row highlighted, as
                        // appendCode does.
                        scannedCodes.add(result);
                        cachedCodes.clear();
                        cachedCodes.addAll(scannedCodes);
                        adapter = new IbatScanAdapter(context, scannedCodes, this);
                        adapter.setSelectedPosition(scannedCodes.size() - 1);
                        listView.setAdapter(adapter);
                        emptyLayout.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        deleteAllButton.setVisibility(View.VISIBLE);
                        queryButton.setVisibility(View.VISIBLE);
                        numberText.setText(scannedCodes.size() + getResources().getString(R.string.ibat_total_number));
                    }
                } else {
                    // Returning here also skips the 1112 check below.
                    ToastUtil.showShortToast(getString(R.string.ibat_scan_code_rescan));
                    return;
                }

            } else {
                ToastUtil.showShortToast(getString(R.string.ibat_scan_code_invalid_sn));
            }
        }
        // 1112 is not RESULT_OK (-1), so the block above is skipped and the stripped but unchecked
        // scanner text prefills the type-7 dialog, handled by the request code just stored.
        if (resultCode == 1112) {
            showInputDialog(7, result);
        }
    }

    @Override
    public void ibatItemDown(int position) {
        // The last row cannot move down.
        if (position == scannedCodes.size() - 1) {
            return;
        }
        // Rebuilds from the copy with position and position + 1 swapped: [A, B, C] at position 0
        // becomes [B, A, C].
        scannedCodes.clear();
        for (int i = 0; i < cachedCodes.size(); i++) {
            if (i == position) {
                scannedCodes.add(cachedCodes.get(position + 1));
            } else if (i - 1 == position) {
                scannedCodes.add(cachedCodes.get(position));
            } else {
                scannedCodes.add(cachedCodes.get(i));
            }
        }
        cachedCodes.clear();
        cachedCodes.addAll(scannedCodes);
        // Highlight follows the moved entry; selectedPosition is not changed here.
        adapter.setSelectedPosition(position + 1);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void ibatItemDetele(int position) {
        // Records the row for deleteSelectedCode, which runs only if the type-1 dialog is
        // confirmed.
        selectedPosition = position;
        String title = getResources().getString(R.string.ibat_dialog_delete);
        // For the last row the highlight moves to the previous row, matching the decrement in
        // deleteSelectedCode.
        if (scannedCodes.size() > 0 && position == scannedCodes.size() - 1) {
            adapter.setSelectedPosition(position - 1);
        } else {
            adapter.setSelectedPosition(position);
        }
        showInputDialog(1, title);
    }

    @Override
    public void ibatItemEdit(int position) {
        selectedPosition = position;
        // Prefills the type-0 dialog with the stored SN; OK calls replaceCode on this row.
        showInputDialog(0, scannedCodes.get(position));
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void ibatItemInsert(int position) {
        // Only moves the selection and highlight; later 1001 scans and inserts are placed after
        // this row.
        selectedPosition = position;
        adapter.setSelectedPosition(selectedPosition);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void ibatItemUp(int position) {
        // The first row cannot move up.
        if (position == 0) {
            return;
        }
        // Swaps position and position - 1 using the copy: [A, B, C] at position 2 becomes [A, C,
        // B], with the highlight on index 1.
        scannedCodes.clear();
        for (int i = 0; i < cachedCodes.size(); i++) {
            if (i + 1 == position) {
                scannedCodes.add(cachedCodes.get(position));
            } else if (i == position) {
                scannedCodes.add(cachedCodes.get(position - 1));
            } else {
                scannedCodes.add(cachedCodes.get(i));
            }
        }
        cachedCodes.clear();
        cachedCodes.addAll(scannedCodes);
        adapter.setSelectedPosition(position - 1);
        adapter.notifyDataSetChanged();
    }
}

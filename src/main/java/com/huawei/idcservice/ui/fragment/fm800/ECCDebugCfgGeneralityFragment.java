/*
 * Runs the last step of a series of debug fragments: it loads the saved test results for the
 * current serial number into a list, asks for contract details and for engineer and customer
 * signatures, checks every required choice, saves the results as JSON on the step, and turns the
 * list into a paged PDF report that can then be uploaded. Background work runs on mExecutor and
 * returns its results to the UI through mHandler messages handled in handleMessage. PdfPrintTask
 * drives the export from a worker thread. It posts view changes to the UI thread, then blocks on
 * LOCK until a global layout listener reports that the new layout is done, so measuring,
 * paginating, drawing the cover, drawing the pages and saving must run in that order. The summary
 * list is shared by the adapter, validation, saving and the export, which swaps in each page's
 * items in turn and reloads the full list at the end.
 */
package com.huawei.idcservice.ui.fragment.fm800;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.huawei.idcservice.R;
import com.huawei.idcservice.annotation.NotProguard;
import com.huawei.idcservice.domain.fm800.FM800TestItem;
import com.huawei.idcservice.functiontools.FM800TestSummary;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.ui.activity.fm800.CommonDialog;
import com.huawei.idcservice.ui.activity.fm800.FM800BootWizardActivity;
import com.huawei.idcservice.ui.activity.signature.SignatureActivity;
import com.huawei.idcservice.ui.adapter.fm800.FM800SummaryAdapter;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.idcservice.util.pdf.PDFTools;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Acts as the listener for the summary adapter's sign, title and data-change callbacks, so list
 * interactions come back to onSign, onTitleClick and onDataChanged.
 */
@NotProguard
public class ECCDebugCfgGeneralityFragment extends FM800DebugFragment implements FM800SummaryAdapter.OnSignClickListener, FM800SummaryAdapter.OnTitleClickListener, FM800SummaryAdapter.OnDataChangedListener {
    private static final String TAG = "SummaryFragment";
    /**
     * Used both as the request code for SignatureActivity and as the result code it must return;
     * onActivityResult accepts a signature only when both equal 100.
     */
    public static final int CODE_SIGN = 100;

    /**
     * Flags sent to SignatureActivity as the "flag" extra and read back to tell which signature
     * came in: 4096 for the engineer, 8192 for the customer; getSignatureFlag and getSignatureType
     * convert between them and the item types.
     */
    private static final int FLAG_ENGINEER_SIGN = 1 << 12;
    private static final int FLAG_CUSTOMER_SIGN = 1 << 13;

    /**
     * Handler message codes; each is posted by a background step and handled in handleMessage.
     */
    private static final int MSG_GET_TEST_SUMMARY = 16;
    private static final int MSG_EXPORT_REPORT_OK = 32;
    private static final int MSG_CONTRACT_INFO_OK = 48;
    private static final int MSG_UPLOAD_PDF_OK = 64;

    /**
     * The last PDF page is capped at this many items; paginate moves any extra items of the final
     * page onto a page of their own before it.
     */
    private static final int SIGNATURE_PAGE_ITEM_SIZE = 4;

    /**
     * Monitor shared by the PDF worker thread, which waits on it, and the global layout listener,
     * which notifies it once a layout pass has finished.
     */
    private static final Object LOCK = new Object();
    /**
     * Maps a class's simple name to the class, so the string flag on a summary item can open its
     * fragment in onTitleClick.
     */
    private static final Map<String, Class<? extends FM800Fragment>> DATA_FLAG_MAP;
    private static final Class<? extends FM800Fragment>[] classes;

    /**
     * Static, so the progress value is shared by every instance of this fragment; read and written
     * through getProgress and setProgress.
     */
    public static int sProgress;

    private ListView lvSummary;
    private LinearLayout rootView;
    private View header;
    private View footer;
    private View cover;

    private FM800SummaryAdapter fm800SummaryAdapter;

    /**
     * File name of the PDF, set once in onComplete and used both when saving and when showing the
     * saved path.
     */
    private String reportName;
    private String pleaseSelectFormat;
    /**
     * Backing list for the adapter; it is refilled in place and never reassigned, so the adapter
     * and the PDF task keep working on the same object.
     */
    private List<FM800TestItem> summary = new ArrayList<>();

    /**
     * Contract details typed into the dialog; they stay null until its confirm button is pressed
     * and are copied onto the PDF cover.
     */
    private String contractNumber;
    private String contact;
    private String contactTel;
    private CommonDialog contractDialog;
    private EditText etContractNumber;
    private EditText etContact;
    private EditText etContactTel;

    /**
     * Height in pixels of the root layout, taken when the export starts; it is both the pagination
     * limit and the height of each drawn PDF page.
     */
    private int pageHeightLimit;

    static {
        // Fragments whose simple names can appear as item flags; the map below is sized for these
        // eight.
        @SuppressWarnings("unchecked")
        Class<? extends FM800Fragment>[] _classes = new Class[]{
                ECCDebugBasicFragment.class,
                ECCDebugIPFragment.class,
                ECCDebugAddDeviceFragment.class,
                ECCDebugAIDIFragment.class,
                ECCDebugOtherFragment.class,
                ECCDebugMicromoduleFragment.class,
                ECCDebugVideoFragment.class,
                ECCDebugCfgGeneralityFragment.class
        };
        classes = _classes;
        DATA_FLAG_MAP = new HashMap<>(8);
        for (Class<? extends FM800Fragment> clazz : classes) {
            DATA_FLAG_MAP.put(clazz.getSimpleName(), clazz);
        }
    }

    /**
     * Checks the three contract fields in order and prompts only for the first empty one, so the
     * user fixes them one at a time; null and empty strings both fail.
     */
    private boolean checkContractInfo() {
        if (TextUtils.isEmpty(contractNumber)) {
            toast(R.string.fm800_please_input_contract_number);
            return false;
        }
        if (TextUtils.isEmpty(contact)) {
            toast(R.string.fm800_please_input_contact);
            return false;
        }
        if (TextUtils.isEmpty(contactTel)) {
            toast(R.string.fm800_please_input_contact_tel);
            return false;
        }
        return true;
    }

    /**
     * Walks the summary in list order and stops at the first problem: a sub-item with no choice
     * gives a prompt built as title->subTitle inside the please-select format, and a signature
     * item needs both its encrypted image path and its password.
     */
    private boolean checkData() {
        for (FM800TestItem item : summary) {
            FM800TestItem.DataType type = item.getType();
            if (FM800TestItem.DataType.SUB_DATA.equals(type)) {
                if (item.getChoice() == null) {
                    String format = item.getTitle() + "->" + item.getSubTitle();
                    toast(String.format(Locale.ENGLISH, pleaseSelectFormat, format));
                    return false;
                }
            } else if (FM800TestItem.DataType.ENGINEER_SIGNATURE == type) {
                if (!isValidSignature(item)) {
                    toast(R.string.fm800_please_engineer_signature);
                    return false;
                }
            } else if (FM800TestItem.DataType.CUSTOMER_SIGNATURE == type) {
                if (!isValidSignature(item)) {
                    toast(R.string.fm800_please_customer_signature);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Names the PDF after the serial numbers: with sn A1 and equipment sn B2 the result is
     * A1_B2.pdf, with no equipment sn it is A1.pdf, and with no sn it is the current time in
     * milliseconds, whatever the equipment sn is.
     */
    private String getReportName() {
        String sn = getSn();
        String equipmentSn = getEquipmentSn();
        if (TextUtils.isEmpty(sn)) {
            return System.currentTimeMillis() + ".pdf";
        }
        if (TextUtils.isEmpty(equipmentSn)) {
            return sn + ".pdf";
        }
        return sn + '_' + equipmentSn + ".pdf";
    }

    /**
     * Any type other than the two signature types gives -1, which getSignatureType maps back to
     * null.
     */
    private int getSignatureFlag(FM800TestItem.DataType type) {
        if (type == FM800TestItem.DataType.ENGINEER_SIGNATURE) {
            return FLAG_ENGINEER_SIGN;
        } else if (type == FM800TestItem.DataType.CUSTOMER_SIGNATURE) {
            return FLAG_CUSTOMER_SIGN;
        } else {
            return -1;
        }
    }

    private FM800TestItem.DataType getSignatureType(int flag) {
        if (flag == FLAG_ENGINEER_SIGN) {
            return FM800TestItem.DataType.ENGINEER_SIGNATURE;
        } else if (flag == FLAG_CUSTOMER_SIGN) {
            return FM800TestItem.DataType.CUSTOMER_SIGNATURE;
        } else {
            return null;
        }
    }

    /**
     * Loads the saved results for the current sn off the UI thread and hands the list to
     * handleMessage under MSG_GET_TEST_SUMMARY, which dismisses the loading view.
     */
    private void getSummary() {
        mExecutor.submit(() -> {
            showLoading(R.string.fm800_summarizing_test_results);
            List<FM800TestItem> list = FM800TestSummary.loadSummary(getSn());
            mHandler.obtainMessage(MSG_GET_TEST_SUMMARY, list).sendToTarget();
        });
    }

    /**
     * A signature counts only when both its encrypted image path and password are non-empty; a
     * null item is never valid.
     */
    private boolean isValidSignature(FM800TestItem item) {
        if (item == null) {
            return false;
        }
        boolean ia = !TextUtils.isEmpty(item.getEncryptedImgPath());
        boolean ib = !TextUtils.isEmpty(item.getEncryptPassword());
        return ia && ib;
    }

    /**
     * Stores the returned signature on the first summary item of the given type, then saves and
     * redraws; when no item matches, nothing is stored or saved.
     */
    private void loadSignature(String path, String psw, FM800TestItem.DataType type) {
        FM800TestItem target = null;
        for (FM800TestItem item : summary) {
            if (item.getType() == type) {
                target = item;
                break;
            }
        }
        if (target == null) {
            return;
        }
        target.setEncryptedImgPath(path);
        target.setEncryptPassword(psw);
        saveSummary();
        fm800SummaryAdapter.notifyDataSetChanged();
    }

    /**
     * Writes the whole summary as JSON into both language fields of the step, stamps the modify
     * time and marks the step done before saveData stores it.
     */
    private void saveSummary() {
        mStep.setLastModifyTime(String.valueOf(System.currentTimeMillis()));
        mStep.setDataZh(toJson(summary));
        mStep.setDataEn(toJson(summary));
        mStep.setDone(true);
        saveData();
    }

    /**
     * Replaces any dialog still showing with a new one prefilled from the current contract fields;
     * with no activity attached it returns without showing anything.
     */
    private void showContractDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (contractDialog != null && contractDialog.isShowing()) {
            contractDialog.dismiss();
        }
        contractDialog = new CommonDialog.Builder(activity)
                .setTitle(R.string.fm800_basic_information_of_report)
                .setMessageView(R.layout.dialog_fm800_add_contract_info_layout)
                .setCanceledOnClickLeftButton(true)
                .setOnMessageViewBoundListener((dialog, messageView) -> {
                    etContractNumber = messageView.findViewById(R.id.et_contract_code);
                    etContact = messageView.findViewById(R.id.et_contact);
                    etContactTel = messageView.findViewById(R.id.et_contact_tel);
                    if (contractNumber != null) {
                        etContractNumber.setText(contractNumber);
                    }
                    if (contact != null) {
                        etContact.setText(contact);
                    }
                    if (contactTel != null) {
                        etContactTel.setText(contactTel);
                    }
                })
                .setCenterBtnVisibility(View.GONE)
                .setLeftBtnText(R.string.cancel)
                .setRightBtnText(R.string.fm800_confirm)
                .setCanceledOnClickRightButton(false)
                .setRightBtnClickListener(view -> {
                    // The fields are copied into the members before validation so
                    // checkContractInfo sees the typed values; the right button does not close the
                    // dialog, so it stays open after a failed check and is closed only through
                    // MSG_CONTRACT_INFO_OK.
                    contact = etContact.getText().toString();
                    contactTel = etContactTel.getText().toString();
                    contractNumber = etContractNumber.getText().toString();
                    if (checkContractInfo()){
                        mHandler.obtainMessage(MSG_CONTRACT_INFO_OK).sendToTarget();
                    }
                }).create();
        contractDialog.show();
    }

    /**
     * The task is built here, where its constructor captures the views' tree observers, and is
     * then run on mExecutor.
     */
    private void toPdf() {
        showLoading(false,false);
        PdfPrintTask task = new PdfPrintTask();
        mExecutor.submit(task);
    }

    /**
     * Uploads the saved PDF on the executor; a failed upload shows a toast and keeps the fragment
     * open, while success posts MSG_UPLOAD_PDF_OK so the handler closes it.
     */
    private void uploadPdf(final String path) {
        mExecutor.submit(() -> {
            showLoading(false, false);
            boolean a = mFm800DataRequest.uploadSetupReport(path, siteInfo, getActivity());

            dismissLoading();

            if (!a) {
                toast(R.string.fm800_uploading_report_failed);
                return;
            }

            mHandler.obtainMessage(MSG_UPLOAD_PDF_OK).sendToTarget();
        });
    }

    @Override
    protected int getProgress() {
        return sProgress;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_GET_TEST_SUMMARY:
                dismissLoading();
                Object obj = msg.obj;
                // Only FM800TestItem elements are copied; anything else in the message list is
                // dropped.
                if (obj instanceof List<?>) {
                    List<?> list = (List<?>) obj;
                    List<FM800TestItem> temp = new ArrayList<>(list.size());
                    for (Object o : list) {
                        if (o instanceof FM800TestItem) {
                            temp.add((FM800TestItem) o);
                        }
                    }
                    // summary is cleared and refilled rather than reassigned, so the list object
                    // handed to the adapter in onComplete shows the new results.
                    summary.clear();
                    summary.addAll(temp);
                    fm800SummaryAdapter.notifyDataSetChanged();
                    // Once the results are shown, the contract dialog opens if any contract field
                    // is still empty.
                    if (!checkContractInfo()) {
                        showContractDialog();
                    }
                }
                break;
            case MSG_EXPORT_REPORT_OK:
                dismissLoading();
                String format = getString(R.string.fm800_export_report_ok_and_upload);
                // Built from the folder and reportName that PDFTools.saveToFile writes to.
                final String path = GlobalConstant.PDF_SAVE_PATH + File.separator + reportName;
                String msg_ok = String.format(Locale.ENGLISH, format, path);
                showDialog(getString(R.string.fm800_tips), msg_ok, true,
                        null, view -> uploadPdf(path));
                break;
            case MSG_UPLOAD_PDF_OK:
                toast(R.string.fm800_uploading_report_successfully);
                // Pending callbacks and messages are dropped before finish so nothing queued runs
                // after this step closes.
                mHandler.removeCallbacksAndMessages(null);
                finish();
                break;
            case MSG_CONTRACT_INFO_OK:
                if (contractDialog != null){
                    contractDialog.dismiss();
                }
                break;
            default:
                break;
        }
        // Every message is also passed on to the base handler, whichever case matched.
        return super.handleMessage(msg);
    }

    @Override
    protected void next() {
        // Contract details are checked first, then item choices and signatures; only when both
        // pass is the summary saved and the PDF export started.
        super.next();
        if (!checkContractInfo()) {
            showContractDialog();
            return;
        }
        if (!checkData()) {
            return;
        }
        saveSummary();
        toPdf();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must equal CODE_SIGN and data must be present; every other result, including
        // other request codes, shows the cancel toast.
        if (resultCode == CODE_SIGN && requestCode == CODE_SIGN && data != null) {
            String path = data.getStringExtra("path");
            String psw = data.getStringExtra("psw");
            // A missing flag reads as -1, which maps to a null type.
            int flag = data.getIntExtra("flag", -1);
            FM800TestItem.DataType type = getSignatureType(flag);
            loadSignature(path, psw, type);
        } else {
            toast(R.string.fm800_cancel_operation);
        }
    }

    @Override
    protected void onComplete() {
        // Builds the adapter over the shared summary list with this fragment as its listener,
        // starts the async load, and sets the report name and the please-select format used later
        // by the export and by checkData.
        Button btn = (Button) findViewById(getNextBtnId());
        btn.setText(R.string.complete);
        fm800SummaryAdapter = new FM800SummaryAdapter(getActivity(), summary, lvSummary);
        fm800SummaryAdapter.setOnSignClickListener(this);
        fm800SummaryAdapter.setOnTitleClickListener(this);
        fm800SummaryAdapter.setOnDataChangedListener(this);
        lvSummary.setAdapter(fm800SummaryAdapter);
        getSummary();
        reportName = getReportName();
        pleaseSelectFormat = getString(R.string.fm800_please_select);
    }

    @Override
    public void onDataChanged() {
        // Every edit made in the adapter is saved at once.
        saveSummary();
    }

    @Override
    public void onSign(FM800TestItem.DataType type) {
        // Sends the flag for this signature type, so the result can be matched back to the right
        // item.
        Intent intent = new Intent(getActivity(), SignatureActivity.class);
        int flag = getSignatureFlag(type);
        intent.putExtra("flag", flag);
        startActivityForResult(intent, CODE_SIGN);
    }

    @Override
    public void onTitleClick(int position, View view, FM800TestItem item) {
        // Items with no flag do nothing; otherwise the flag is looked up by class simple name and
        // that fragment is opened, and a wizard host also shows a back-to-summary text.
        String flag = item.getFlag();
        if (TextUtils.isEmpty(flag)) {
            return;
        }
        startFragment(DATA_FLAG_MAP.get(flag));
        if (!(getActivity() instanceof FM800BootWizardActivity)) {
            return;
        }
        FM800BootWizardActivity activity = (FM800BootWizardActivity) getActivity();
        activity.setRightText(R.string.fm800_back_summary_page);
        activity.setRightTextVisible(true);
    }

    @Override
    protected void onViewsBound(View view) {
        super.onViewsBound(view);
        lvSummary = (ListView) findViewById(R.id.lv_summary);
        rootView = (LinearLayout) findViewById(R.id.root);
        header = findViewById(R.id.include_header);
        footer = findViewById(R.id.include_footer);
        cover = findViewById(R.id.include_cover);
    }

    @Override
    protected void onVisible() {
        // Reloads the results each time the step becomes visible, so changes made in other steps
        // appear here.
        super.onVisible();
        getSummary();
    }

    @Override
    protected void previous() {
        super.previous();
        startFragment(ECCDebugRefrigerationFragment.class);
    }

    @Override
    protected void setProgress(int progress) {
        sProgress = progress;
    }

    @Override
    protected int getNextBtnId() {
        return R.id.btn_next;
    }

    @Override
    protected int getPreviousBtnId() {
        return R.id.btn_previous;
    }

    @Override
    protected boolean isNextClickable() {
        return true;
    }

    @Override
    protected int layoutId() {
        return R.layout.fragment_fm800_debug_cfg_generality_layout;
    }

    @Override
    protected boolean needShowLoginDialog() {
        return false;
    }

    /**
     * Export job run on mExecutor. Each step changes views on the UI thread, registers
     * layoutListener there, and then blocks on LOCK until that listener fires after layout; views
     * are read and drawn only after that wait returns.
     */
    private class PdfPrintTask implements Runnable {

        /**
         * On the first layout pass after it is registered, it removes itself from the list's
         * observer and wakes the worker waiting on LOCK.
         */
        private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> onLayoutDone();

        private PDFTools pdfTools;
        private ViewTreeObserver listObserver;
        private ViewTreeObserver coverObserver;
        /**
         * Measured height per list position; a TreeMap, so paginate walks the positions in
         * ascending order.
         */
        private TreeMap<Integer, Integer> itemHeights = new TreeMap<>();
        private List<List<FM800TestItem>> pages = new ArrayList<>(8);

        /**
         * Packs items into pages by adding heights in position order. With a 1000 limit and
         * heights 400, 500, 300, the sum reaches 1200, so the first page closes with the first two
         * items and the third starts the next page with sum 300. With heights 400 and 600 the sum
         * hits exactly 1000, so the second item closes that page and the sum resets to zero.
         */
        private void paginate() {
            pages.clear();
            Set<Map.Entry<Integer, Integer>> entries = itemHeights.entrySet();
            List<FM800TestItem> page = new ArrayList<>(16);
            int sum = 0;
            for (Map.Entry<Integer, Integer> entry : entries) {
                int position = entry.getKey();
                int height = entry.getValue();
                FM800TestItem item = summary.get(position);
                sum += height;
                if (sum < pageHeightLimit) {
                    page.add(item);
                } else {
                    List<FM800TestItem> tempPage = UtilTools.copyAll(page);
                    page.clear();
                    if (sum == pageHeightLimit) {
                        tempPage.add(item);
                        sum = 0;
                    } else {
                        page.add(item);
                        sum = height;
                    }
                    pages.add(tempPage);
                }
            }
            // Items left over after the loop form the final page.
            if (!page.isEmpty()) {
                List<FM800TestItem> list = UtilTools.copyAll(page);
                page.clear();
                pages.add(list);
            }

            // A final page of four or fewer items is kept as it is; a larger one is split so the
            // signature page holds exactly four.
            List<FM800TestItem> tailList = pages.get(pages.size() - 1);
            if (tailList.size() <= SIGNATURE_PAGE_ITEM_SIZE) {
                return;
            }

            // 拆分签名那一页
            pages.remove(tailList);

            // With seven items on the final page, split is 3.
            int split = tailList.size() - SIGNATURE_PAGE_ITEM_SIZE;
            // This page holds every item of the old last page except its last four.
            pages.add(new ArrayList<>(tailList.subList(0, split)));

            // Takes the last four items of the old last page, so a last page of exactly
            // five items becomes pages of one and four.
            pages.add(new ArrayList<>(tailList.subList(split, tailList.size())));
        }

        private void onLayoutDone() {
            listObserver.removeOnGlobalLayoutListener(layoutListener);
            synchronized (LOCK) {
                LOCK.notify();
            }
        }

        private void initObservers() {
            // The observers are captured once, when the task is built, and reused for every wait.
            listObserver = lvSummary.getViewTreeObserver();
            coverObserver = cover.getViewTreeObserver();
        }

        private void initPdfTools() {
            // The root's current on-screen height becomes the page height.
            pageHeightLimit = rootView.getHeight();
            pdfTools = new PDFTools();
            pdfTools.setFileName(reportName);
        }

        /**
         * Scrolls the list one position at a time so each item becomes the first visible child and
         * its height can be read after layout. When the first visible position stops changing, the
         * list has hit its end, and the children still on screen supply the rest. With ten items
         * and four fitting at the end, positions 0 to 6 are read by scrolling; at 7 the first
         * visible position stays 6, so the loop ends and children 1 to 3 give positions 7 to 9.
         */
        private void measureItemHeights() throws InterruptedException {
            int size = summary.size();
            View view = null;
            int pos = -1;
            for (int i = 0; i < size; i++) {
                final int position = i;
                lvSummary.post(() -> {
                    // setSelection runs on the UI thread, and the listener is registered first so
                    // the layout it causes wakes this thread.
                    listObserver.addOnGlobalLayoutListener(layoutListener);
                    lvSummary.setSelection(position);
                });
                synchronized (LOCK) {
                    LOCK.wait();
                    View child = lvSummary.getChildAt(0);
                    int firstVisible = lvSummary.getFirstVisiblePosition();
                    int height = child.getHeight();
                    // the list no longer scrolls: the remaining items are all on screen
                    boolean isTail = firstVisible == pos;
                    if (isTail) {
                        break;
                    }
                    itemHeights.put(i, height);
                    view = child;
                    pos = firstVisible;
                }
            }
            // Skips the child already recorded as the last scrolled item and keys the others by
            // their offset from that item's position.
            for (int i = 0, size1 = lvSummary.getChildCount(); i < size1; i++) {
                View item = lvSummary.getChildAt(i);
                if (view != item) {
                    int height = item.getHeight();
                    itemHeights.put(pos + i, height);
                }
            }
        }

        private void renderCover() throws InterruptedException {
            // Hides the list and the navigation buttons, makes header and footer invisible while
            // they keep their space, fills the cover from siteInfo, the equipment sn and the
            // contract fields, waits for the layout, and draws the root as the first PDF page. It
            // then hides the cover and waits for that layout too, before any page is drawn.
            runOnUiThread(() -> {
                lvSummary.setVisibility(View.GONE);
                findViewById(R.id.include_previous_and_next).setVisibility(View.GONE);
                header.setVisibility(View.INVISIBLE);
                footer.setVisibility(View.INVISIBLE);
                cover.setVisibility(View.VISIBLE);

                if (siteInfo != null && cover != null) {
                    TextView jdmc = (TextView) cover.findViewById(R.id.jdmc);
                    jdmc.setText(siteInfo.getSiteName());

                    TextView qydqb = (TextView) cover.findViewById(R.id.qydqb);
                    qydqb.setText(siteInfo.getAreaName());

                    TextView dbc = (TextView) cover.findViewById(R.id.dbc);
                    dbc.setText(siteInfo.getRepresentativeOffice());

                    TextView kh = (TextView) cover.findViewById(R.id.kh);
                    kh.setText(siteInfo.getClient());

                    TextView jdowner = (TextView) cover.findViewById(R.id.jdowner);
                    jdowner.setText(siteInfo.getSiteOwner());

                    TextView dizhi = (TextView) cover.findViewById(R.id.dizhi);
                    dizhi.setText(siteInfo.getAddress());

                    TextView weihu = (TextView) cover.findViewById(R.id.weihu);
                    weihu.setText(siteInfo.getMaintain());

                    TextView sbsnm = (TextView) cover.findViewById(R.id.sbsnm);
                    sbsnm.setText(getEquipmentSn());

                    TextView sblx = (TextView) cover.findViewById(R.id.sblx);
                    sblx.setText(siteInfo.getProductType());

                    TextView htbh = (TextView) cover.findViewById(R.id.htbh);
                    htbh.setText(contractNumber);

                    TextView lxr = (TextView) cover.findViewById(R.id.lxr);
                    lxr.setText(contact);

                    TextView dhhm = (TextView) cover.findViewById(R.id.dhhm);
                    dhhm.setText(contactTel);
                }
                coverObserver.addOnGlobalLayoutListener(layoutListener);
            });
            // Blocks until the listener reports the cover's layout, so the drawing below sees the
            // filled-in cover.
            synchronized (LOCK) {
                LOCK.wait();
            }
            pdfTools.drawViewToPage(rootView, pageHeightLimit, 1);
            runOnUiThread(() -> {
                findViewById(R.id.include_previous_and_next).setVisibility(View.GONE);
                cover.setVisibility(View.GONE);
                coverObserver.addOnGlobalLayoutListener(layoutListener);
            });
            synchronized (LOCK) {
                LOCK.wait();
            }
        }

        private void renderPage(int page, int totalPage, List<FM800TestItem> data) throws InterruptedException {
            // Shows one page's items and its footer number, such as 2/5 for the second of five
            // pages, waits for the layout, then waits up to another 500 ms before drawing the root
            // at the page height.
            String format = String.format(Locale.ENGLISH, "%1$d/%2$d", page, totalPage);
            runOnUiThread(() -> {
                TextView pagenum = (TextView) footer.findViewById(R.id.pagenum);
                pagenum.setText(format);
                listObserver.addOnGlobalLayoutListener(layoutListener);
                // The shared summary list now holds only this page's items; exportReport later
                // reloads the full list.
                summary.clear();
                summary.addAll(data);
                fm800SummaryAdapter.notifyDataSetChanged();
            });
            synchronized (LOCK) {
                LOCK.wait();
            }
            synchronized (LOCK) {
                // A timed wait: it returns after 500 ms unless another notify on LOCK arrives
                // first.
                LOCK.wait(500);
            }
            pdfTools.drawViewToPage(rootView, pageHeightLimit, page);
        }

        private void renderPages(List<List<FM800TestItem>> data) throws InterruptedException {
            // Does nothing for a null or empty page list. Otherwise it shows header, list and
            // footer, waits for that layout, makes the adapter read-only with edit controls
            // hidden, and draws each page numbered from 1 with the page count as the total.
            if (data == null || data.isEmpty()) {
                return;
            }
            runOnUiThread(() -> {
                findViewById(R.id.include_previous_and_next).setVisibility(View.GONE);
                header.setVisibility(View.VISIBLE);
                lvSummary.setVisibility(View.VISIBLE);
                footer.setVisibility(View.VISIBLE);
                listObserver.addOnGlobalLayoutListener(layoutListener);
            });
            synchronized (LOCK) {
                LOCK.wait();
            }
            fm800SummaryAdapter.setReadOnly(true);
            fm800SummaryAdapter.setEditHidden(true);
            int size = data.size();
            for (int i = 0; i < size; i++) {
                int pageNum = i + 1;
                renderPage(pageNum, size, data.get(i));
            }
        }

        private void exportReport() throws InterruptedException {
            // Restores the full summary, which renderPage left holding only the last page, by
            // loading it again from storage; it brings back the navigation buttons, waits for the
            // layout, re-enables editing, saves the PDF and tells the handler the export is done.
            List<FM800TestItem> left = FM800TestSummary.loadSummary(getSn());
            runOnUiThread(() -> {
                header.setVisibility(View.GONE);
                footer.setVisibility(View.GONE);
                findViewById(R.id.include_previous_and_next).setVisibility(View.VISIBLE);
                listObserver.addOnGlobalLayoutListener(layoutListener);
                summary.clear();
                summary.addAll(left);
                fm800SummaryAdapter.notifyDataSetChanged();
            });
            synchronized (LOCK) {
                LOCK.wait();
            }
            fm800SummaryAdapter.setReadOnly(false);
            fm800SummaryAdapter.setEditHidden(false);
            pdfTools.saveToFile();
            mHandler.sendEmptyMessage(MSG_EXPORT_REPORT_OK);
        }

        private PdfPrintTask() {
            initObservers();
        }

        @Override
        public void run() {
            // The steps run in this order because each uses state left by the one before; an
            // interrupt during any wait logs the message and skips the remaining steps, so no file
            // is saved.
            try {
                initPdfTools();
                measureItemHeights();
                paginate();
                renderCover();
                renderPages(pages);
                exportReport();
            } catch (InterruptedException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }
}

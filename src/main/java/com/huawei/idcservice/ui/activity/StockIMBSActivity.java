/*
 * Collects an inventory record through a nine-step form and exports it as an XML document, which
 * is then uploaded for the current project. Each step builds a tree of nested LinearLayouts whose
 * tags mark their role: 1 to 4 for containers, 10 to 40 for sections, and "bar" or "content" for
 * rows. stepViews caches each step's tree so typed text survives moving between steps, and the add
 * and delete buttons on section bars grow or shrink those trees. On confirmation at step nine,
 * readers turn all nine cached trees into entity objects, writers serialize them in a fixed
 * element order, and the file is uploaded from a background thread and then deleted.
 */
package com.huawei.idcservice.ui.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.entity.Board;
import com.huawei.idcservice.entity.BoardVersion;
import com.huawei.idcservice.entity.Device;
import com.huawei.idcservice.entity.DevicePart;
import com.huawei.idcservice.entity.Dimensions;
import com.huawei.idcservice.entity.Extend;
import com.huawei.idcservice.entity.FeatureInfo;
import com.huawei.idcservice.entity.License;
import com.huawei.idcservice.entity.LicenseKey;
import com.huawei.idcservice.entity.NEInformation;
import com.huawei.idcservice.entity.OutSourcingSW;
import com.huawei.idcservice.entity.Patch;
import com.huawei.idcservice.entity.Rack;
import com.huawei.idcservice.entity.SaleInfo;
import com.huawei.idcservice.entity.Shelf;
import com.huawei.idcservice.entity.SoftwareVersion;
import com.huawei.idcservice.entity.UploadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.util.CRCUtils;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlSerializer;

/**
 * Step-by-step entry of stock inventory data, exported as an XML file and uploaded.
 */

public class StockIMBSActivity extends BaseActivity {
    /**
     * Dialog types checked in okClick.
     */
    public static final int DAILOG_TYPE_BACK = 1;
    /**
     * DAILOG_TYPE_DELET makes okClick remove the section that owns the clicked view, and
     * DAILOG_TYPE_UPLOAD starts the XML export followed by the upload.
     */
    public static final int DAILOG_TYPE_DELET = 2;
    public static final int DAILOG_TYPE_UPLOAD = 3;

    public static final int STEP_VIEW_BASE_ID = 1000;
    /**
     * Step numbers run from 1 to 9 and also serve as one-based indexes into stepViews and the
     * per-step resource arrays. For example, step 4 is shown from stepViews.get(3) and titled by
     * stepNames[3].
     */
    public static final int STEP_NEINFORMATION_ONE = 1;
    public static final int STEP_RACKLIST_TOW = 2;
    public static final int STEP_SHELFLIST_THREE = 3;
    public static final int STEP_BOARDLIST_FOUR = 4;
    public static final int STEP_SOFTWARELIST_FIVE = 5;
    public static final int STEP_FEATURELIST_SIX = 6;
    public static final int STEP_DEVICE_SEVEN = 7;
    public static final int STEP_DEVICE_EIGHT = 8;
    public static final int STEP_DIMENSION_NINE = 9;

    public static final int EXTEND_VIEW_BASE_ID = 2000;

    /**
     * Every add button gets the id ITEM_VIEW_TYPE_BAR + 1 (3001) and every delete button
     * ITEM_VIEW_TYPE_BAR - 1 (2999). onClick dispatches on these shared ids, and the clicked view
     * itself identifies which section is meant.
     */
    public static final int ITEM_VIEW_TYPE_BAR = 3000;
    public static final int ITEM_VIEW_TYPE_CONTENT = 4000;

    /**
     * The level constants tag the containers that hold sections of that level, while createSection
     * tags each section with its level times ten. So level 2 gives a container tagged 2 holding
     * sections tagged 20, and findViewWithTag(2) in the readers finds the container rather than a
     * section.
     */
    public static final int ITEM_VIEW_TYPE_LEVEL_ONE = 1;

    public static final int ITEM_VIEW_TYPE_LEVEL_TOW = 2;

    public static final int ITEM_VIEW_TYPE_LEVEL_THREE = 3;

    public static final int ITEM_VIEW_TYPE_LEVEL_FOUR = 4;

    /**
     * Holds the step titles from stock_step_name, reloaded on every step change; its length is the
     * upper bound nextStep checks.
     */
    private String[] stepNames = null;

    /**
     * Row labels and hints for the current step's four section levels. loadStepResources replaces
     * the primary and secondary pairs on each step; the tertiary and quaternary pairs are only
     * loaded on step 6 and otherwise keep whatever they last held.
     */
    private String[] primaryNames = null;

    private String[] primaryHints = null;

    private String[] secondaryNames = null;

    private String[] secondaryHints = null;

    private String[] tertiaryNames = null;

    private String[] tertiaryHints = null;

    private String[] quaternaryNames = null;

    private String[] quaternaryHints = null;

    /**
     * Header text view that shows the current step's entry from stepNames.
     */
    private TextView headTitleView;

    /**
     * Bar titles: titleNames is indexed by step for level-one bars, and subTitleNames by the fixed
     * slots getItemTitle picks for deeper levels.
     */
    private String[] titleNames = null;

    private String[] subTitleNames = null;

    /**
     * One-based current step; previousStep and nextStep keep it between 1 and the number of step
     * names.
     */
    private int currentStep = STEP_NEINFORMATION_ONE;

    /**
     * hasSecondLevel is set per step by loadStepResources and makes every root section carry a
     * nested level-2 container.
     */
    private boolean hasSecondLevel = false;

    /**
     * allowEdit is false only on step 1, where it hides the root bar's add and delete buttons so
     * the step keeps a single root section.
     */
    private boolean allowEdit = false;

    /**
     * The export file name. writeXmlFile sets it and uploadExportFile reads it later on another
     * thread, so the write must complete first.
     */
    private String fileName = "";

    private ImageView backButton;

    private Button preButton;

    private Button nextButton;

    private Button sureButton;

    /**
     * The screen container, which shows exactly one step tree at a time.
     */
    private LinearLayout contentLayout;

    /**
     * Root container (tag 1) of each visited step, appended in step order so that index step - 1
     * holds that step's tree. writeXmlFile needs all nine entries.
     */
    private List<LinearLayout> stepViews;

    /**
     * Turns each root section of step 5 into a SoftwareVersion built from its own rows (SN,
     * version, type). The patch sections inside that section's level-2 container become its patch
     * list, one Patch per section.
     */
    private ArrayList<SoftwareVersion> readSoftwareVersions(LinearLayout content) {
        LinearLayout patchContent;
        LinearLayout mainView;
        LinearLayout mainLayout;
        ArrayList<SoftwareVersion> softwareVersionArrayList = new ArrayList<SoftwareVersion>();
        // Each child of the level-1 container is one root section tagged 10, because
        // addStepContent and addRootSection add nothing else there.
        for (int i = 0; i < content.getChildCount(); i++) {
            int j;
            mainLayout = (LinearLayout) content.getChildAt(i);
            mainView = mainLayout;
            SoftwareVersion softwareVersion = buildSoftwareVersion(readFieldValues(mainView));
            // findViewWithTag searches depth-first from the section itself and returns the first
            // match, which is this software entry's own patch container. Its children are the
            // patch sections, tagged 20.
            patchContent = (LinearLayout) mainLayout
                    .findViewWithTag(ITEM_VIEW_TYPE_LEVEL_TOW);
            if (patchContent != null) {
                ArrayList<Patch> patchArrayList = new ArrayList<Patch>();
                for (j = 0; j < patchContent.getChildCount(); j++) {
                    // readFieldValues reads only the patch section's direct "content" rows, so the
                    // nested-level bar is never mistaken for a value.
                    Patch patch = buildPatch(readFieldValues((LinearLayout) patchContent
                            .getChildAt(j)));
                    patchArrayList.add(patch);
                }
                softwareVersion.setPatchList(patchArrayList);
            }
            softwareVersionArrayList.add(softwareVersion);
        }
        return softwareVersionArrayList;
    }



    /**
     * Builds the NE record from step 1's root sections. info is reassigned for each section, so
     * the last one wins, but step 1 hides the root add button and therefore normally has exactly
     * one section. An empty container returns null, which writeNeInformation treats as nothing to
     * write.
     */
    private NEInformation readNeInformation(LinearLayout content) {
        NEInformation info = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            info = buildNeInformation(readFieldValues( (LinearLayout) content
                    .getChildAt(i)));
            // The extend container sits inside this root section, and each of its level-2 sections
            // becomes one Extend built from a name and a value.
            LinearLayout extendContent = (LinearLayout) content.getChildAt(i)
                    .findViewWithTag(ITEM_VIEW_TYPE_LEVEL_TOW);
            if (extendContent != null) {
                ArrayList<Extend> list = new ArrayList<Extend>();
                // Extends keep their on-screen order, because children are read by index.
                for (int j = 0; j < extendContent.getChildCount(); j++) {
                    Extend extend = buildExtend(readFieldValues((LinearLayout) extendContent
                            .getChildAt(j)));
                    list.add(extend);
                }
                info.setExtendList(list);
            }
        }
        return info;
    }

    /**
     * For step 7, each root section becomes a Device built from five values, and the level-2
     * sections under it become its DevicePart list.
     */
    private ArrayList<Device> readDevices(LinearLayout content) {
        ArrayList<Device> deviceArrayList = new ArrayList<Device>();
        for (int i = 0; i < content.getChildCount(); i++) {
            int j;
            LinearLayout  mainView= (LinearLayout) content.getChildAt(i);
            Device device = buildDevice(readFieldValues(mainView));
            LinearLayout deviceContent = (LinearLayout) mainView
                    .findViewWithTag(ITEM_VIEW_TYPE_LEVEL_TOW);
            if (deviceContent != null) {
                ArrayList<DevicePart> partArrayList = new ArrayList<DevicePart>();
                // Each part section must provide five values, in devices_part_name order, for
                // buildDevicePart.
                for (j = 0; j < deviceContent.getChildCount(); j++) {
                    DevicePart part = buildDevicePart(readFieldValues((LinearLayout) deviceContent
                            .getChildAt(j)));
                    partArrayList.add(part);
                }
                device.setDeviceParts(partArrayList);
            }
            deviceArrayList.add(device);
        }
        return deviceArrayList;
    }

    /**
     * Step 3 has no second level, so each root section maps directly to a Shelf.
     */
    private ArrayList<Shelf> readShelves(LinearLayout content) {
        ArrayList<Shelf> shelfArrayList = new ArrayList<Shelf>();
        for (int i = 0; i < content.getChildCount(); i++) {
            LinearLayout mainView = (LinearLayout) content.getChildAt(i);
            Shelf shelf = buildShelf(readFieldValues(mainView));
            shelfArrayList.add(shelf);
        }
        return shelfArrayList;
    }

    /**
     * Moves back one step and does nothing on step 1. The earlier step's tree already exists in
     * stepViews, because later steps are reached only by going forward through nextStep, so it is
     * re-attached with its typed values intact.
     */
    private void previousStep() {
        if (currentStep > STEP_NEINFORMATION_ONE) {
            currentStep--;
            // Detaches the current tree before another is attached; the detached tree stays
            // referenced in stepViews.
            clearContent();
            // Labels and flags are reloaded before any section is built, so sections added on this
            // step use this step's arrays.
            loadStepResources();
            // A cached tree is expected here. The else branch would build a new tree and append it
            // at the end of stepViews.
            if (stepViews.get(currentStep - 1) != null) {
                contentLayout.addView(stepViews.get(currentStep - 1));
            } else {
                addStepContent();
            }
            // Arriving on step 1 gives the previous button the inactive drawable. Otherwise both
            // navigation buttons get the selected drawable, since stepping back always leaves a
            // later step to go to.
            if (currentStep <= 1) {
                preButton.setBackgroundResource(R.drawable.btn_start_nor);
            } else {
                nextButton.setBackgroundResource(R.drawable.btn_start_sel);
                preButton.setBackgroundResource(R.drawable.btn_start_sel);
            }

        }
    }

    /**
     * Removes the displayed step tree from the screen container without destroying it, so the same
     * tree can be added back later.
     */
    private void clearContent() {
        contentLayout.removeAllViewsInLayout();
    }

    /**
     * Maps row values by position in rack_name order. It needs at least eleven values, and index
     * 10 is the location.
     */
    private Rack buildRack(ArrayList<String> valueList) {
        Rack rack = new Rack();
        rack.setName(valueList.get(0));
        rack.setType(valueList.get(1));
        rack.setBarCode(valueList.get(2));
        rack.setItem(valueList.get(3));
        rack.setDescription(valueList.get(4));
        rack.setManufactured(valueList.get(5));
        rack.setVendorName(valueList.get(6));
        rack.setIssueNumber(valueList.get(7));
        rack.setCleiCode(valueList.get(8));
        rack.setBom(valueList.get(9));
        rack.setLocation(valueList.get(10));
        return rack;
    }

    /**
     * Builds a fresh tree for the current step: a level-1 container with one root section,
     * optionally a nested level-2 container with one section, and on step 6 level-3 and level-4
     * containers inside that section. None of these first sections gets a delete button, so each
     * container keeps at least one section. stepViews must hold currentStep - 1 trees before this
     * call.
     */
    private void addStepContent() {
        LinearLayout mainContentLayout = createLayout(ITEM_VIEW_TYPE_LEVEL_ONE);
        // The root section is tagged 10. Its nested container is added after its rows, and
        // readFieldValues skips it by tag.
        LinearLayout mainLayout = createSection(primaryNames, primaryHints, ITEM_VIEW_TYPE_LEVEL_ONE, false);
        mainContentLayout.addView(mainLayout);
        if (hasSecondLevel) {
            LinearLayout vsLayout = createLayout(ITEM_VIEW_TYPE_LEVEL_TOW);
            LinearLayout vsMainLayout = createSection(secondaryNames, secondaryHints, ITEM_VIEW_TYPE_LEVEL_TOW, false);
            vsLayout.addView(vsMainLayout);
            mainLayout.addView(vsLayout);
            // The sale-info and feature-info containers go inside the license-key section, so each
            // key owns its own lists when readLicenses searches from it.
            if (currentStep == STEP_FEATURELIST_SIX) {
                LinearLayout featureInfoLayout = createLayout(ITEM_VIEW_TYPE_LEVEL_THREE);
                LinearLayout featureInfoMainLayout = createSection(tertiaryNames, tertiaryHints, ITEM_VIEW_TYPE_LEVEL_THREE, false);
                featureInfoLayout.addView(featureInfoMainLayout);
                vsMainLayout.addView(featureInfoLayout);
                LinearLayout features = createLayout(ITEM_VIEW_TYPE_LEVEL_FOUR);
                LinearLayout featureContentLayout = createSection(quaternaryNames, quaternaryHints, ITEM_VIEW_TYPE_LEVEL_FOUR, false);
                features.addView(featureContentLayout);
                vsMainLayout.addView(features);
            }
        }
        contentLayout.addView(mainContentLayout);
        // Appending keeps the rule that stepViews.get(step - 1) holds that step's tree.
        stepViews.add(mainContentLayout);
    }

    /**
     * Uses the same eleven-value order as buildRack, applied to shelf_name rows.
     */
    private Shelf buildShelf(ArrayList<String> valueList) {
        Shelf shelf = new Shelf();
        shelf.setName(valueList.get(0));
        shelf.setType(valueList.get(1));
        shelf.setBarCode(valueList.get(2));
        shelf.setItem(valueList.get(3));
        shelf.setDescription(valueList.get(4));
        shelf.setManufactured(valueList.get(5));
        shelf.setVendorName(valueList.get(6));
        shelf.setIssueNumber(valueList.get(7));
        shelf.setCleiCode(valueList.get(8));
        shelf.setBom(valueList.get(9));
        shelf.setLocation(valueList.get(10));
        return shelf;
    }

    /**
     * Advances while currentStep is below the number of step names. A cached tree is reused when
     * one exists for the new step; otherwise a new one is built and appended. Example: going from
     * step 3 to step 4 with three cached trees builds step 4's tree and stores it at index 3.
     */
    private void nextStep() {
        if (currentStep < stepNames.length) {
            currentStep++;
            clearContent();
            loadStepResources();
            // stepViews grows by one tree for each newly visited step, so its size is at least
            // currentStep exactly when the step has been visited before.
            if (stepViews.size() >= currentStep) {
                contentLayout.addView(stepViews.get(currentStep - 1));
            } else {
                addStepContent();
            }

            // On step 9 the next button takes the inactive drawable; on earlier steps both
            // navigation buttons show as active.
            if (currentStep >= STEP_DIMENSION_NINE) {
                nextButton.setBackgroundResource(R.drawable.btn_start_nor);
            } else {
                nextButton.setBackgroundResource(R.drawable.btn_start_sel);
                preButton.setBackgroundResource(R.drawable.btn_start_sel);
            }

        }
    }

    /**
     * Sets the header title and the sure button's drawable (active only on step 9). For each step
     * it also sets allowEdit, hasSecondLevel and the label and hint arrays. Steps 1, 4, 5, 6, 7
     * and 8 have a second level; steps 2, 3 and 9 are flat.
     */
    private void loadStepResources() {
        stepNames = getResources().getStringArray(R.array.stock_step_name);
        headTitleView.setText(stepNames[currentStep - 1]);
        titleNames = getResources().getStringArray(R.array.title_name);
        subTitleNames = getResources().getStringArray(R.array.title_sub_name);
        // The sure button looks active only where onClick acts on it.
        if (currentStep != STEP_DIMENSION_NINE) {
            sureButton.setBackgroundResource(R.drawable.btn_start_nor);
        } else {
            sureButton.setBackgroundResource(R.drawable.btn_start_sel);
        }
        // Step 1 is the only step that disallows root edits, which limits the NE information to a
        // single root section.
        if (currentStep == STEP_NEINFORMATION_ONE) {
            allowEdit = false;
            hasSecondLevel = true;
            preButton.setBackgroundResource(R.drawable.btn_start_nor);
            primaryNames = getResources().getStringArray(
                    R.array.neinformation_name);
            primaryHints = getResources().getStringArray(
                    R.array.neinformation_hint);
            secondaryNames = getResources().getStringArray(
                    R.array.neinformation_extend_name);
            secondaryHints = getResources().getStringArray(
                    R.array.neinformation_extend_hint);
        }
        // From step 2 onward, allowEdit is true, so root sections can be added and removed.
        if (currentStep == STEP_RACKLIST_TOW) {
            allowEdit = true;
            hasSecondLevel = false;
            primaryNames = getResources().getStringArray(R.array.rack_name);
            primaryHints = getResources().getStringArray(R.array.rack_hint);
        }
        if (currentStep == STEP_SHELFLIST_THREE) {
            allowEdit = true;
            hasSecondLevel = false;
            primaryNames = getResources().getStringArray(R.array.shelf_name);
            primaryHints = getResources().getStringArray(R.array.shelf_hint);
        }
        if (currentStep == STEP_BOARDLIST_FOUR) {
            allowEdit = true;
            hasSecondLevel = true;
            primaryNames = getResources().getStringArray(R.array.board_name);
            primaryHints = getResources().getStringArray(R.array.board_hint);
            secondaryNames = getResources().getStringArray(
                    R.array.boardversion_name);
            secondaryHints = getResources().getStringArray(
                    R.array.boardversion_hint);
        }
        if (currentStep == STEP_SOFTWARELIST_FIVE) {
            allowEdit = true;
            hasSecondLevel = true;
            primaryNames = getResources().getStringArray(R.array.software_name);
            primaryHints = getResources().getStringArray(R.array.software_hint);
            secondaryNames = getResources().getStringArray(R.array.patch_name);
            secondaryHints = getResources().getStringArray(R.array.patch_hint);
        }
        // Only step 6 loads the third and fourth levels, sale info and feature info, so its tree
        // is four levels deep.
        if (currentStep == STEP_FEATURELIST_SIX) {
            allowEdit = true;
            hasSecondLevel = true;
            primaryNames = getResources().getStringArray(R.array.license_name);
            primaryHints = getResources().getStringArray(R.array.license_hint);
            secondaryNames = getResources().getStringArray(
                    R.array.licenseKey_name);
            secondaryHints = getResources().getStringArray(
                    R.array.licenseKey_hint);
            tertiaryNames = getResources().getStringArray(R.array.saleInfo_name);
            tertiaryHints = getResources().getStringArray(R.array.saleInfo_hint);
            quaternaryNames = getResources().getStringArray(R.array.featureInfo_name);
            quaternaryHints = getResources().getStringArray(
                    R.array.featureInfo_hint);
        }
        if (currentStep == STEP_DEVICE_SEVEN) {
            allowEdit = true;
            hasSecondLevel = true;
            primaryNames = getResources().getStringArray(R.array.devices_name);
            primaryHints = getResources().getStringArray(R.array.devices_hint);
            secondaryNames = getResources().getStringArray(
                    R.array.devices_part_name);
            secondaryHints = getResources().getStringArray(
                    R.array.devices_part_hint);
        }
        // Step 8 reuses step 5's patch arrays for its second level, so its level-2 sections are
        // patch sections.
        if (currentStep == STEP_DEVICE_EIGHT) {
            allowEdit = true;
            hasSecondLevel = true;
            primaryNames = getResources().getStringArray(
                    R.array.outsourcing_name);
            primaryHints = getResources().getStringArray(
                    R.array.outsourcing_hint);
            secondaryNames = getResources().getStringArray(R.array.patch_name);
            secondaryHints = getResources().getStringArray(R.array.patch_hint);
        }
        // Step 9 is flat, holding one name and value per dimension section.
        if (currentStep == STEP_DIMENSION_NINE) {
            allowEdit = true;
            hasSecondLevel = false;
            primaryNames = getResources()
                    .getStringArray(R.array.dimension_name);
            primaryHints = getResources().getStringArray(R.array.dimension_hint);
        }
    }

    /**
     * Uploads the file named by fileName on a new single-thread executor. It needs a non-empty
     * project id, and only a result code of 0 counts as success. The local file is deleted after
     * any upload attempt but kept when no project is registered. Any exception, including a failed
     * file validation, shows the missing-file message.
     */
    private void uploadExportFile() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // The path is the export directory plus the name that writeXmlFile produced.
                    File exportfile = CheckFileUtils.validateFile(GlobalConstant.ibmsFilesDir
                            + File.separator + fileName);
                    UploadFileInfo fileInfo = new UploadFileInfo();
                    fileInfo.setCustomer("--"); // 客户
                    fileInfo.setSite("--"); // 局点
                    fileInfo.setSubType("InventoryExportFile"); // 子制式
                    fileInfo.setFile(exportfile); // file
                    // The CRC is computed over the file contents before the upload.
                    fileInfo.setCrc(CRCUtils.calculateCrc(exportfile)); // CRC
                    fileInfo.setFileName(fileName); // 上传文件名称
                    fileInfo.setFileType(fileName); // 文件类型

                    // Expects GlobalStore to hold a current project.
                    String projectId = GlobalStore.getCurrentProject().getProjectId();
                    // An empty project id skips the upload and asks the user to register.
                    if (!"".equals(projectId)) {
                        if (FileUtils.uploadFile(fileInfo, projectId,
                                StockIMBSActivity.this).getResultCode() == 0) {
                            ToastUtil.showToast(getResourceString(R.string.stock_success_to_upload));
                        } else {
                            ToastUtil.showErrorToast(getString(R.string.stock_fail_to_upload));
                        }
                        // Deletion follows both success and failure, so a failed upload needs a
                        // fresh export.
                        exportfile.delete();
                    } else {
                        ToastUtil.showErrorToast(getString(R.string.please_register));
                    }
                } catch (Exception e) {
                    ToastUtil.showErrorToast(getString(R.string.local_file_non_existent));
                }
            }
        };
        // Each upload gets its own executor, so the work runs off the calling thread.
        Executors.newSingleThreadExecutor().submit(task);
    }

    /**
     * Runs the XML write on a new thread and shows a toast with the outcome. The upload starts
     * only after writeXmlFile returns true, which guarantees fileName already names the finished
     * file.
     */
    private void generateXmlAndUpload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the EditText contents of all nine step trees from this background thread.
                boolean result = writeXmlFile();
                if (result) {
                    ToastUtil.showToast(getResourceString(R.string.creatxml));
                    uploadExportFile();
                } else {
                    ToastUtil.showToast(getResourceString(R.string.filefailed));
                }
            }
        }).start();
    }

    /**
     * Writes the export file in a fixed order: header, NE information, racks, shelves, boards,
     * software, features, outsourcing (devices from step 7 plus software from step 8), dimensions,
     * footer. Returns false when the file cannot be created or an IOException occurs, and true
     * otherwise. All nine step trees must be in stepViews, which holds once step 9 has been
     * reached.
     */
    private boolean writeXmlFile() {
        XmlSerializer serializer = Xml.newSerializer();
        // Hyphens stand in for colons in the time part, so a time of 14:05:09 appears as 14-05-09
        // in the file name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss",Locale.getDefault());
        fileName = "ibms_" + simpleDateFormat.format(new Date()) + ".xml";
        File file = FileUtils.createFile(getApplication(),GlobalConstant.ibmsFilesDir,fileName);
        // A null from createFile ends the export before any stream is opened.
        if (file == null) {
            Log.d("", "file null");
            return false;
        }
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = org.apache.commons.io.FileUtils.openOutputStream(file);
            // writeHeader binds the serializer to the stream, so it must come before every list
            // writer.
            writeHeader(serializer,fileOutputStream);
            // Each reader takes its step's cached tree, for example index 0 for step 1.
            writeNeInformation(serializer, readNeInformation(stepViews.get(STEP_NEINFORMATION_ONE - 1)));
            writeRackList(serializer, readRacks(stepViews.get(STEP_RACKLIST_TOW - 1)));
            writeShelfList(serializer, readShelves(stepViews.get(STEP_SHELFLIST_THREE - 1)));
            writeBoardList(serializer,
                    readBoards(stepViews.get(STEP_BOARDLIST_FOUR - 1)));
            writeSoftwareList(serializer,
                    readSoftwareVersions(stepViews.get(STEP_SOFTWARELIST_FIVE
                            - 1)));
            writeFeatureList(serializer, readLicenses(stepViews.get(STEP_FEATURELIST_SIX - 1)));
            // Devices from step 7 and outsourced software from step 8 share one OutSourcinglist
            // element.
            writeOutSourcingList(serializer, readDevices(stepViews.get(STEP_DEVICE_SEVEN - 1)),
                    readOutSourcingSWs(stepViews.get(STEP_DEVICE_EIGHT - 1)));
            writeDimensionList(serializer, readDimensions(stepViews.get(STEP_DIMENSION_NINE - 1)));
            // writeFooter closes the open tags and flushes before the stream is closed.
            writeFooter(serializer);
            fileOutputStream.close();
        } catch (IOException e) {
            // An IOException is logged and reported as failure, so the caller shows the failure
            // toast and skips the upload.
            Log.d("",e.getMessage());
            return  false;
        }
        return true;
    }

    @Override
    protected boolean canGoBack() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_stock_imbs;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.stock_imbs_main;
    }

    /**
     * Creates the step cache, loads step 1's resources and builds its tree. loadStepResources
     * writes to headTitleView and the buttons, so initViews must have bound them first.
     */
    @Override
    protected void initEvents() {
        stepViews = new ArrayList<LinearLayout>();
        loadStepResources();
        initOther();
        addStepContent();
    }

    @Override
    protected void initViews() {
        headTitleView = (TextView) findViewById(R.id.head_tital_tv);
        backButton = (ImageView) findViewById(R.id.back_bt);
        preButton = (Button) findViewById(R.id.stock_pre_btn);
        nextButton = (Button) findViewById(R.id.stock_next_btn);
        sureButton = (Button) findViewById(R.id.stock_sure_btn);
        contentLayout = (LinearLayout) findViewById(R.id.stock_contentner_ll);
    }

    /**
     * Routes the four fixed buttons to onClick; the add and delete buttons on section bars are
     * wired in createSection.
     */
    @Override
    protected void loadScreenData() {
        backButton.setOnClickListener(this);
        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The previous and next buttons act at once, while back, sure and
     * delete first ask for confirmation and act in showConfirmDialog's okClick. Add and delete ids
     * are shared by every section bar, so the clicked view is passed on to locate its section.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.back_bt) {
            // Confirming closes the activity.
            showConfirmDialog(getResources()
                    .getString(R.string.goback),
                    DAILOG_TYPE_BACK, null);
        }
        if (view.getId() == R.id.stock_pre_btn) {
            previousStep();
        }
        if (view.getId() == R.id.stock_next_btn) {
            nextStep();
        }
        if (view.getId() == R.id.stock_sure_btn) {
            if (currentStep == STEP_DIMENSION_NINE) {
                // The sure button does nothing before step 9.
                showConfirmDialog(getResources().getString(R.string.ctreatxml_upload), DAILOG_TYPE_UPLOAD, view);
            }
        }
        // 3001 is the id of every bar's add button.
        if (view.getId() == ITEM_VIEW_TYPE_BAR + 1) {
            onItemButtonClick(view);
        }
        // 2999 is the id of every bar's delete button. The view is kept so that removeItem can
        // find its section after confirmation.
        if (view.getId() == ITEM_VIEW_TYPE_BAR - 1) {
            showConfirmDialog(getResources().getString(R.string.deletsure), DAILOG_TYPE_DELET, view);
        }
    }

    /**
     * Creates a vertical container tagged with the given level.
     */
    private LinearLayout createLayout(int type) {
        LinearLayout content = new LinearLayout(this);
        content.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        // The tag is an Integer, so findViewWithTag must be given an Integer to match, and
        // getTag().toString() yields digits such as "20".
        content.setTag(type);
        return content;
    }

    /**
     * Picks a bar title. Level one uses titleNames by step. Level two uses slot 0 for steps 1 and
     * 7, slot 1 for step 4, slot 2 for steps 5 and 8, and slot 3 for step 6. Levels three and four
     * use slots 4 and 5, and any other type gets an empty title.
     */
    private String getItemTitle(int type) {
        String title = "";
        switch (type) {
            case ITEM_VIEW_TYPE_LEVEL_ONE:
                title = titleNames[currentStep - 1];
                break;
            case ITEM_VIEW_TYPE_LEVEL_TOW:
                // Example: step 8 sets step to 2, the same slot as step 5, since both steps hold
                // patch sections.
                int step = 0;
                if (currentStep == STEP_BOARDLIST_FOUR) {
                    step++;
                }
                if (currentStep == STEP_SOFTWARELIST_FIVE
                        || currentStep == STEP_DEVICE_EIGHT) {
                    step = 2;
                }
                if (currentStep == STEP_FEATURELIST_SIX) {
                    step = 3;
                }
                title = subTitleNames[step];
                break;
            case ITEM_VIEW_TYPE_LEVEL_THREE:
                title = subTitleNames[4];
                break;
            case ITEM_VIEW_TYPE_LEVEL_FOUR:
                title  = subTitleNames[5];
                break;
            default:
                break;

        }
        return title;
    }

    /**
     * Handles an add button. It walks up from the button's parent to the nearest section (tag 10,
     * 20, 30 or 40), takes that section's container as root, and appends a new section of the same
     * level there. Example: pressing add on a patch bar in step 5 finds the section tagged 20 and
     * appends a removable patch section to the level-2 container.
     */
    private void onItemButtonClick(View view) {
        LinearLayout entityLayout = (LinearLayout) view.getParent();
        LinearLayout root = (LinearLayout) entityLayout.getParent();

        // Walk up to the section layout, tagged with its level times ten
        boolean isCutInto = false;
        int levelFlag = -1;
        // The walk starts at the bar's layout and climbs one parent at a time.
        while (!isCutInto) {
            if (entityLayout.getTag() != null) {
                String levelFlagStr = entityLayout.getTag().toString();
                if ("10".equals(levelFlagStr)
                        || "20".equals(levelFlagStr)
                        || "30".equals(levelFlagStr)
                        || "40".equals(levelFlagStr)) {
                    // The section tag divided by ten gives its level, so "30" gives 3.
                    levelFlag = Integer.parseInt(levelFlagStr) / 10;
                    // The container one level up is where the new sibling section goes.
                    root = (LinearLayout) entityLayout.getParent();
                    isCutInto = true;
                    break;
                }
            }
            // Rows, bars and containers carry other tags, so the walk keeps climbing.
            entityLayout = (LinearLayout) entityLayout.getParent();
        }
        // A new root section also brings its own nested containers, built by addRootSection.
        if (levelFlag == ITEM_VIEW_TYPE_LEVEL_ONE) {
            addRootSection(root);
        }
        if (levelFlag == ITEM_VIEW_TYPE_LEVEL_TOW) {
            if (currentStep == STEP_FEATURELIST_SIX) {
                // On step 6 a new license key needs its own sale-info and feature-info containers.
                addOptionalSection(root);
            } else {
                LinearLayout vsLayout = createSection(secondaryNames, secondaryHints, ITEM_VIEW_TYPE_LEVEL_TOW, true);
                root.addView(vsLayout);
            }
        }
        // Levels 3 and 4 are the sale-info and feature-info sections.
        if (levelFlag == ITEM_VIEW_TYPE_LEVEL_THREE) {
            LinearLayout featureInfoLayout = createSection(tertiaryNames, tertiaryHints, ITEM_VIEW_TYPE_LEVEL_THREE, true);
            root.addView(featureInfoLayout);
        }
        if (levelFlag == ITEM_VIEW_TYPE_LEVEL_FOUR) {
            LinearLayout featureInfoLayout = createSection(quaternaryNames, quaternaryHints, ITEM_VIEW_TYPE_LEVEL_FOUR, true);
            root.addView(featureInfoLayout);
        }
    }

    /**
     * Appends a removable root section to the level-1 container, with the same nesting
     * addStepContent builds. Only the root gets a delete button; its first nested sections do not.
     */
    private void addRootSection(LinearLayout layout) {
        LinearLayout mainLayout = createSection(primaryNames, primaryHints, ITEM_VIEW_TYPE_LEVEL_ONE, true);
        if (hasSecondLevel) {
            LinearLayout vsLayout = createLayout(ITEM_VIEW_TYPE_LEVEL_TOW);
            LinearLayout vsMainLayout = createSection(secondaryNames, secondaryHints, ITEM_VIEW_TYPE_LEVEL_TOW, false);
            vsLayout.addView(vsMainLayout);
            mainLayout.addView(vsLayout);
            if (currentStep == STEP_FEATURELIST_SIX) {
                LinearLayout featureInfoLayout = createLayout(ITEM_VIEW_TYPE_LEVEL_THREE);
                LinearLayout featureInfoMainLayout = createSection(tertiaryNames, tertiaryHints, ITEM_VIEW_TYPE_LEVEL_THREE, false);
                featureInfoLayout.addView(featureInfoMainLayout);
                vsMainLayout.addView(featureInfoLayout);
                LinearLayout features = createLayout(ITEM_VIEW_TYPE_LEVEL_FOUR);
                LinearLayout featureContentLayout = createSection(quaternaryNames, quaternaryHints, ITEM_VIEW_TYPE_LEVEL_FOUR, false);
                features.addView(featureContentLayout);
                vsMainLayout.addView(features);
            }
        }
        layout.addView(mainLayout);
    }

    /**
     * Used on step 6 to append a removable license-key section that carries fresh, non-removable
     * first sale and feature sections. Does nothing when the step has no second level.
     */
    private void addOptionalSection(LinearLayout mainLayout) {
        if (hasSecondLevel) {
            LinearLayout vsLayout = createSection(secondaryNames, secondaryHints, ITEM_VIEW_TYPE_LEVEL_TOW, true);
            if (currentStep == STEP_FEATURELIST_SIX) {
                LinearLayout featureInfoLayout = createLayout(ITEM_VIEW_TYPE_LEVEL_THREE);
                LinearLayout featureInfoMainLayout = createSection(tertiaryNames, tertiaryHints, ITEM_VIEW_TYPE_LEVEL_THREE, false);
                featureInfoLayout.addView(featureInfoMainLayout);
                vsLayout.addView(featureInfoLayout);
                LinearLayout features = createLayout(ITEM_VIEW_TYPE_LEVEL_FOUR);
                LinearLayout featureContentLayout = createSection(quaternaryNames, quaternaryHints, ITEM_VIEW_TYPE_LEVEL_FOUR, false);
                features.addView(featureContentLayout);
                vsLayout.addView(features);
            }
            mainLayout.addView(vsLayout);
        }
    }

    /**
     * Builds one section tagged type * 10: a title bar, then one label-and-input row per name with
     * the matching hint. Empty names, or fewer names than hints, return the bare tagged layout.
     * Example: type 2 on step 4 yields tag 20, the board-version title, and rows from
     * boardversion_name.
     */
    private LinearLayout createSection(String[] names, String[] hints, int type, boolean withRemoveButton) {
        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout currentLayout = createLayout(type * 10);

        // Returning early leaves a section without a bar or rows, so readFieldValues returns an
        // empty list for it.
        if (names.length <= 0 || names.length < hints.length) {
            return currentLayout;
        }

        View layout = inflater.inflate(R.layout.activity_stock_imbs_itme_title, null);
        // The "bar" tag keeps readFieldValues from reading the title as a value.
        layout.setTag("bar");

        ImageView addButton = (ImageView) layout.findViewById(R.id.stock_content_title_add_image);
        ImageView deleteButton = (ImageView) layout.findViewById(R.id.stock_content_title_delete_image);
        TextView titleView = (TextView) layout.findViewById(R.id.stock_content_title_name);
        titleView.setText(getItemTitle(type));
        // All bars share these two ids. onClick tells add from delete by id, and the clicked view
        // tells which section is meant.
        addButton.setId(ITEM_VIEW_TYPE_BAR + 1);
        deleteButton.setId(ITEM_VIEW_TYPE_BAR - 1);
        // Root bars on step 1 lose both buttons; elsewhere the delete button shows only when
        // withRemoveButton is set.
        if (type == ITEM_VIEW_TYPE_LEVEL_ONE && !allowEdit) {
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            if (!withRemoveButton) {
                deleteButton.setVisibility(View.GONE);
            }
        }

        // Listeners are set even on hidden buttons; a view set to GONE receives no clicks.
        addButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        currentLayout.addView(layout);

        // Rows are added in names order, which fixes the value indexes that the build methods
        // read.
        for (int i = 0; i < names.length; i++) {
            View ll = inflater.inflate(R.layout.activity_stock_imbs_itme, null);
            // Only rows tagged "content" are read back.
            ll.setTag("content");
            TextView item_name = (TextView) ll.findViewById(R.id.stock_imbs_itme_name);
            EditText item_value = (EditText) ll.findViewById(R.id.stock_imbs_itme_value);
            item_name.setText(names[i]);
            item_value.setHint(hints[i]);
            currentLayout.addView(ll);
        }
        return currentLayout;
    }

    /**
     * Collects the text of a section's "content" rows in display order, so value i matches
     * names[i]. The bar and nested containers are skipped by tag. Only direct children are read,
     * so nested sections' rows never mix in.
     */
    private ArrayList<String> readFieldValues(LinearLayout content) {
        ArrayList<String> arrayList = new ArrayList<String>();
        for (int j = 0; j < content.getChildCount(); j++) {
            LinearLayout itemContent = (LinearLayout) content.getChildAt(j);
            // The null check on the tag keeps untagged children from being read as values.
            if (itemContent.getTag() != null
                    && "content".equals( itemContent.getTag()
                    .toString())) {
                EditText editText = (EditText) itemContent
                        .findViewById( R.id.stock_imbs_itme_value);
                // A missing text becomes an empty string, so hasValue counts the field as blank.
                arrayList
                        .add(editText.getText()!=null?editText.getText().toString() : "");
            }
        }
        return arrayList;
    }

    /**
     * Deletes the section that owns the clicked delete button. The same upward walk as in
     * onItemButtonClick finds the nearest section tag (10 to 40), and the section is removed from
     * its container together with its nested sections and typed values.
     */
    private void removeItem(View delet) {
        LinearLayout itemContent = (LinearLayout) delet.getParent();
        LinearLayout layout = (LinearLayout) itemContent.getParent();

        boolean isCutInto = false;
        while (!isCutInto) {
            if (itemContent.getTag() != null) {
                String levelFlagStr = itemContent.getTag().toString();
                if ("10".equals(levelFlagStr)
                        || "20".equals(levelFlagStr)
                        || "30".equals(levelFlagStr)
                        || "40".equals(levelFlagStr)) {
                    layout = (LinearLayout) itemContent.getParent();
                    isCutInto = true;
                    break;
                }
            }
            itemContent = (LinearLayout) itemContent.getParent();
        }
        // After the walk, itemContent is the section and layout its container.
        layout.removeView(itemContent);
    }

    /**
     * Writes a Dimensionlist element whenever the list is non-empty, with one element per
     * dimension whose name or value is filled. All-blank entries are skipped, but the list element
     * still appears.
     */
    private void writeDimensionList(XmlSerializer serializer,
                                                    ArrayList<Dimensions> dimensionsList) throws IOException {
        if (!dimensionsList.isEmpty()) {
            serializer.startTag(null, "Dimensionlist");
            for (Dimensions dimensions : dimensionsList) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String Name = "";
                String Value = "";
                Name = dimensions.getName();
                Value = dimensions.getValue();
                arrayList.add(Name);
                arrayList.add(Value);
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "Dimension ");
                    serializer.attribute(null, "Name", Name);
                    serializer.attribute(null, "Value", Value);
                    serializer.endTag(null, "Dimension ");
                }
            }
            serializer.endTag(null, "Dimensionlist");
        }
    }

    /**
     * Step 9 is flat, so each root section becomes a Dimensions built from its name and value.
     */
    private ArrayList<Dimensions> readDimensions(LinearLayout content) {
        ArrayList<Dimensions> dimensionsList = new ArrayList<Dimensions>();
        for (int k = 0; k < content.getChildCount(); k++) {
            LinearLayout dimensionContent = (LinearLayout) content
                    .getChildAt( k);
            ArrayList<String> valueList = readFieldValues(dimensionContent);
            dimensionsList.add(buildDimensions(valueList));
        }
        return dimensionsList;
    }

    /**
     * Needs two values, name first and value second.
     */
    private Dimensions buildDimensions(ArrayList<String> valueList) {
        Dimensions dimensions = new Dimensions();
        dimensions.setName(valueList.get(0));
        dimensions.setValue(valueList.get(1));
        return dimensions;
    }

    /**
     * Writes each SoftwareVersion that has a filled SN, version or type, with its patches as
     * children. An entry whose own three fields are blank is dropped together with its patches.
     */
    private void writeSoftwareList(XmlSerializer serializer,
                                                    ArrayList<SoftwareVersion> licenseList) throws IOException {
        if (!licenseList.isEmpty()) {
            serializer.startTag(null, "Softwarelist");
            for (SoftwareVersion license : licenseList) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String SN = "";
                String Version = "";
                String Type = "";
                SN = license.getSn();
                Version = license.getVersion();
                Type = license.getType();
                arrayList.add(SN);
                arrayList.add(Version);
                arrayList.add(Type);
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "SoftwareVersion");
                    serializer.attribute(null, "SN", SN);
                    serializer.attribute(null, "Version", Version);
                    serializer.attribute(null, "Type", Type);
                    // Reads the patch list that readSoftwareVersions attached from the level-2
                    // container.
                    if (!license.getPatchList().isEmpty()) {
                        for (Patch patch : license.getPatchList()) {
                            writePatch(serializer, patch);
                        }
                    }
                    serializer.endTag(null, "SoftwareVersion");
                }
            }
            serializer.endTag(null, "Softwarelist");
        }
    }

    /**
     * Value order follows software_name: SN, version, type.
     */
    private SoftwareVersion buildSoftwareVersion(ArrayList<String> valueList) {
        SoftwareVersion softwareVersion = new SoftwareVersion();
        softwareVersion.setSn(valueList.get(0));
        softwareVersion.setVersion(valueList.get(1));
        softwareVersion.setType(valueList.get(2));
        return softwareVersion;
    }

    /**
     * Writes each license that has at least one filled field, with its license keys beneath it via
     * writeLicenseKey. A blank license drops its keys as well.
     */
    private void writeFeatureList(XmlSerializer serializer,
                                                     ArrayList<License> licenseList) throws IOException {
        if (!licenseList.isEmpty()) {
            serializer.startTag(null, "Featurelist");

            for (License license : licenseList) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String LicSerialNo = "";
                String LicESN = "";
                String LicBusinessModel = "";
                String LicSWLT = "";
                String LicGraceDay = "";
                LicSerialNo = license.getSerialNo();
                LicESN = license.getEsn();
                LicBusinessModel = license.getBusinessModel();
                LicSWLT = license.getSwlt();
                LicGraceDay = license.getGraceDay();
                arrayList.add(LicSerialNo);
                arrayList.add(LicESN);
                arrayList.add(LicBusinessModel);
                arrayList.add(LicSWLT);
                arrayList.add(LicGraceDay);
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "License");
                    serializer.attribute(null, "LicSerialNo", LicSerialNo);
                    serializer.attribute(null, "LicESN", LicESN);
                    serializer.attribute(null, "LicBusinessModel",
                            LicBusinessModel);
                    serializer.attribute(null, "LicSWLT", LicSWLT);
                    serializer.attribute(null, "LicGraceDay", LicGraceDay);

                    // Keys come from the level-2 container of that license's own section.
                    if (!license.getLicenseKeys().isEmpty()) {
                        for (LicenseKey licenseKey : license.getLicenseKeys()) {
                            writeLicenseKey(serializer, licenseKey);
                        }
                    }
                    serializer.endTag(null, "License");
                }
            }

            serializer.endTag(null, "Featurelist");
        }
    }


    /**
     * Writes a key only if one of its six fields is filled. Its sale infos come before its feature
     * infos, and each is filtered by its own blank check.
     */
    private void writeLicenseKey(XmlSerializer serializer,
                                                    LicenseKey licenseKey) throws IOException {
        ArrayList<String> arrayList = new ArrayList<String>();
        String LicKeyName = "";
        String LicKeyItem = "";
        String LicKeyDesp = "";
        String LicKeyAuth = "";
        String LicKeyUsed = "";
        String LicKeyStartDate = "";
        LicKeyName = licenseKey.getKeyName();
        LicKeyItem = licenseKey.getKeyItem();
        LicKeyDesp = licenseKey.getKeyDesp();
        LicKeyAuth = licenseKey.getKeyAuth();
        LicKeyUsed = licenseKey.getKeyUsed();
        LicKeyStartDate = licenseKey.getKeyStartDate();
        arrayList.add(LicKeyName);
        arrayList.add(LicKeyItem);
        arrayList.add(LicKeyDesp);
        arrayList.add(LicKeyAuth);
        arrayList.add(LicKeyUsed);
        arrayList.add(LicKeyStartDate);
        if (hasValue(arrayList)) {
            serializer.startTag(null, "LicenseKey");
            serializer.attribute(null, "LicKeyName", LicKeyName);
            serializer.attribute(null, "LicKeyItem", LicKeyItem);
            serializer.attribute(null, "LicKeyDesp", LicKeyDesp);
            serializer.attribute(null, "LicKeyAuth", LicKeyAuth);
            serializer.attribute(null, "LicKeyUsed", LicKeyUsed);
            serializer.attribute(null, "LicKeyStartDate", LicKeyStartDate);
            if (!licenseKey.getSaleInfos().isEmpty()) {
                for (SaleInfo saleInfo : licenseKey.getSaleInfos()) {
                    writeSaleInfo(serializer, saleInfo);
                }
            }
            if (!licenseKey.getFeatureInfos().isEmpty()) {
                for (FeatureInfo featureInfo : licenseKey.getFeatureInfos()) {
                    writeFeatureInfo(serializer, featureInfo);
                }
            }

            serializer.endTag(null, "LicenseKey");
        }
    }

    /**
     * The attribute order differs from the value order: dim and saled precede the dates.
     * buildSaleInfo's indexes only decide which row feeds which field.
     */
    private void writeSaleInfo(XmlSerializer serializer,
                                                    SaleInfo saleInfo) throws IOException {
        ArrayList<String> arrayList = new ArrayList<String>();
        String LicSaleName = "";
        String LicSaleItem = "";
        String LicSaleDesp = "";
        String LicSaleStartDate = "";
        String LicSaleEndDate = "";
        String LicSaleDim = "";
        String LicSaled = "";
        LicSaleName = saleInfo.getSaleName();
        LicSaleItem = saleInfo.getSaleItem();
        LicSaleDesp = saleInfo.getSaleDesp();
        LicSaleStartDate = saleInfo.getStartDate();
        LicSaleEndDate = saleInfo.getEndDate();
        LicSaleDim = saleInfo.getSaleDim();
        LicSaled = saleInfo.getSaled();
        arrayList.add(LicSaleName);
        arrayList.add(LicSaleItem);
        arrayList.add(LicSaleDesp);
        arrayList.add(LicSaleStartDate);
        arrayList.add(LicSaleEndDate);
        arrayList.add(LicSaleDim);
        arrayList.add(LicSaled);
        if (hasValue(arrayList)) {
            serializer.startTag(null, "SaleInfo");
            serializer.attribute(null, "LicSaleName", LicSaleName);
            serializer.attribute(null, "LicSaleItem", LicSaleItem);
            serializer.attribute(null, "LicSaleDesp", LicSaleDesp);
            serializer.attribute(null, "LicSaleDim", LicSaleDim);
            serializer.attribute(null, "LicSaled", LicSaled);
            serializer.attribute(null, "LicSaleStartDate", LicSaleStartDate);
            serializer.attribute(null, "LicSaleEndDate", LicSaleEndDate);

            serializer.endTag(null, "SaleInfo");
        }
    }

    /**
     * Per buildFeatureInfo, row 0 of a feature-info section is the ID path and row 1 the
     * description path; the attributes list the ID path first.
     */
    private void writeFeatureInfo(XmlSerializer serializer,
                                                    FeatureInfo featureInfo) throws IOException {
        ArrayList<String> arrayList = new ArrayList<String>();
        String FeatureDespPath = "";
        String FeatureIDPath = "";
        FeatureDespPath = featureInfo.getFeatureDespPath();
        FeatureIDPath = featureInfo.getFeatureIdPath();
        arrayList.add(FeatureDespPath);
        arrayList.add(FeatureIDPath);
        if (hasValue(arrayList)) {
            serializer.startTag(null, "FeatureInfo");
            serializer.attribute(null, "FeatureIDPath", FeatureIDPath);
            serializer.attribute(null, "FeatureDespPath", FeatureDespPath);

            serializer.endTag(null, "FeatureInfo");
        }
    }

    /**
     * The RackList element is written whenever there is at least one rack section. Each rack with
     * any filled field becomes a Rack element with eleven attributes in rack_name order.
     */
    private void writeRackList(XmlSerializer serializer,
                                                     ArrayList<Rack> racks) throws IOException {
        if (!racks.isEmpty()) {
            serializer.startTag(null, "RackList");
            for (Rack rack : racks) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String Name = "";
                String Type = "";
                String BarCode = "";
                String Item = "";
                String Description = "";
                String Manufactured = "";
                String VendorName = "";
                String IssueNumber = "";
                String CLEIcode = "";
                String BOM = "";
                String Location = "";
                Name = rack.getName();
                Type = rack.getType();
                BarCode = rack.getBarCode();
                Item = rack.getItem();
                Description = rack.getDescription();
                Manufactured = rack.getManufactured();
                VendorName = rack.getVendorName();
                IssueNumber = rack.getIssueNumber();
                CLEIcode = rack.getCleiCode();
                BOM = rack.getBom();
                Location = rack.getLocation();
                arrayList.add(Name);
                arrayList.add(Type);
                arrayList.add(BarCode);
                arrayList.add(Item);
                arrayList.add(Description);
                arrayList.add(Manufactured);
                arrayList.add(VendorName);
                arrayList.add(IssueNumber);
                arrayList.add(CLEIcode);
                arrayList.add(BOM);
                arrayList.add(Location);
                // A rack with all eleven fields blank is left out, but the surrounding RackList
                // stays.
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "Rack");
                    serializer.attribute(null, "Name", Name);
                    serializer.attribute(null, "Type", Type);
                    serializer.attribute(null, "BarCode", BarCode);
                    serializer.attribute(null, "Item", Item);
                    serializer.attribute(null, "Description", Description);
                    serializer.attribute(null, "Manufactured", Manufactured);
                    serializer.attribute(null, "VendorName", VendorName);
                    serializer.attribute(null, "IssueNumber", IssueNumber);
                    serializer.attribute(null, "CLEIcode", CLEIcode);
                    serializer.attribute(null, "BOM", BOM);
                    serializer.attribute(null, "Location", Location);
                    serializer.endTag(null, "Rack");
                }
            }

            serializer.endTag(null, "RackList");
        }
    }

    /**
     * Follows the same pattern as writeRackList, with Shelflist and Shelf element names and an
     * identical attribute set.
     */
    private void writeShelfList(XmlSerializer serializer,
                                                     ArrayList<Shelf> shelves) throws IOException {
        if (!shelves.isEmpty()) {
            serializer.startTag(null, "Shelflist");
            for (Shelf shelf : shelves) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String Name = "";
                String Type = "";
                String BarCode = "";
                String Item = "";
                String Description = "";
                String Manufactured = "";
                String VendorName = "";
                String IssueNumber = "";
                String CLEIcode = "";
                String BOM = "";
                String Location = "";
                Name = shelf.getName();
                Type = shelf.getType();
                BarCode = shelf.getBarCode();
                Item = shelf.getItem();
                Description = shelf.getDescription();
                Manufactured = shelf.getManufactured();
                VendorName = shelf.getVendorName();
                IssueNumber = shelf.getIssueNumber();
                CLEIcode = shelf.getCleiCode();
                BOM = shelf.getBom();
                Location = shelf.getLocation();
                arrayList.add(Name);
                arrayList.add(Type);
                arrayList.add(BarCode);
                arrayList.add(Item);
                arrayList.add(Description);
                arrayList.add(Manufactured);
                arrayList.add(VendorName);
                arrayList.add(IssueNumber);
                arrayList.add(CLEIcode);
                arrayList.add(BOM);
                arrayList.add(Location);
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "Shelf");
                    serializer.attribute(null, "Name", Name);
                    serializer.attribute(null, "Type", Type);
                    serializer.attribute(null, "BarCode", BarCode);
                    serializer.attribute(null, "Item", Item);
                    serializer.attribute(null, "Description", Description);
                    serializer.attribute(null, "Manufactured", Manufactured);
                    serializer.attribute(null, "VendorName", VendorName);
                    serializer.attribute(null, "IssueNumber", IssueNumber);
                    serializer.attribute(null, "CLEIcode", CLEIcode);
                    serializer.attribute(null, "BOM", BOM);
                    serializer.attribute(null, "Location", Location);
                    serializer.endTag(null, "Shelf");
                }
            }

            serializer.endTag(null, "Shelflist");
        }
    }

    /**
     * Like the rack list, except the type attribute is BoardType and each written board carries
     * its BoardVersion children.
     */
    private void writeBoardList(XmlSerializer serializer,
                                                    ArrayList<Board> boards) throws IOException {
        if (!boards.isEmpty()) {
            serializer.startTag(null, "Boardlist");
            for (Board board : boards) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String Name = "";
                String BoardType = "";
                String BarCode = "";
                String Item = "";
                String Description = "";
                String Manufactured = "";
                String VendorName = "";
                String IssueNumber = "";
                String CLEIcode = "";
                String BOM = "";
                String Location = "";
                Name = board.getName();
                BoardType = board.getBoardType();
                BarCode = board.getBarCode();
                Item = board.getItem();
                Description = board.getDescription();
                Manufactured = board.getManufactured();
                VendorName = board.getVendorName();
                IssueNumber = board.getIssueNumber();
                CLEIcode = board.getCleiCode();
                BOM = board.getBom();
                Location = board.getLocation();
                arrayList.add(Name);
                arrayList.add(BoardType);
                arrayList.add(BarCode);
                arrayList.add(Item);
                arrayList.add(Description);
                arrayList.add(Manufactured);
                arrayList.add(VendorName);
                arrayList.add(IssueNumber);
                arrayList.add(CLEIcode);
                arrayList.add(BOM);
                arrayList.add(Location);
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "Board");
                    serializer.attribute(null, "Name", Name);
                    serializer.attribute(null, "BoardType", BoardType);
                    serializer.attribute(null, "BarCode", BarCode);
                    serializer.attribute(null, "Item", Item);
                    serializer.attribute(null, "Description", Description);
                    serializer.attribute(null, "Manufactured", Manufactured);
                    serializer.attribute(null, "VendorName", VendorName);
                    serializer.attribute(null, "IssueNumber", IssueNumber);
                    serializer.attribute(null, "CLEIcode", CLEIcode);
                    serializer.attribute(null, "BOM", BOM);
                    serializer.attribute(null, "Location", Location);
                    // Board versions are written without a blank check, so empty version rows
                    // under a filled board still appear.
                    if (!board.getBoardVersions().isEmpty()) {
                        for (BoardVersion boardVersion : board.getBoardVersions()) {
                            writeBoardVersion(serializer, boardVersion);
                        }
                    }
                    serializer.endTag(null, "Board");
                }
            }
            serializer.endTag(null, "Boardlist");
        }
    }

    /**
     * A null record, meaning step 1 had no sections, writes nothing. Otherwise NEInformation
     * appears only if one of its ten fields is filled, and it carries its Extend children.
     */
    private void writeNeInformation(XmlSerializer serializer,
                                                     NEInformation neInformation) throws IOException {
        if (neInformation == null) {
            return;
        }
        ArrayList<String> arrayList = new ArrayList<String>();
        String Type = "";
        String NE_SN = "";
        String NE_ESN = "";
        String NE_Code = "";
        String NE_ID = "";
        String NMS_ID = "";
        String FatherNE_ID = "";
        String FatherNE_FrameNo = "";
        String Name = "";
        String Version = "";
        Type = neInformation.getType();
        NE_SN = neInformation.getNeSn();
        NE_ESN = neInformation.getNeEsn();
        NE_Code = neInformation.getNeCode();
        NE_ID = neInformation.getNeId();
        NMS_ID = neInformation.getNmsId();
        FatherNE_ID = neInformation.getFatherNeId();
        FatherNE_FrameNo = neInformation.getFatherNeFrameNo();
        Name = neInformation.getName();
        Version = neInformation.getVersion();
        arrayList.add(Type);
        arrayList.add(NE_SN);
        arrayList.add(NE_ESN);
        arrayList.add(NE_Code);
        arrayList.add(NE_ID);
        arrayList.add(NMS_ID);
        arrayList.add(FatherNE_ID);
        arrayList.add(FatherNE_FrameNo);
        arrayList.add(Name);
        arrayList.add(Version);
        if (hasValue(arrayList)) {
            serializer.startTag(null, "NEInformation");
            serializer.attribute(null, "Type", Type);
            serializer.attribute(null, "NE_SN", NE_SN);
            serializer.attribute(null, "NE_ESN", NE_ESN);
            serializer.attribute(null, "NE_Code", NE_Code);
            serializer.attribute(null, "NE_ID", NE_ID);
            serializer.attribute(null, "NMS_ID", NMS_ID);
            serializer.attribute(null, "FatherNE_ID", FatherNE_ID);
            serializer.attribute(null, "FatherNE_FrameNo",
                    FatherNE_FrameNo);
            serializer.attribute(null, "Name", Name);
            serializer.attribute(null, "Version", Version);
            // The extend list comes from the level-2 container that readNeInformation found.
            if (!neInformation.getExtendList().isEmpty()) {
                for (Extend extend : neInformation.getExtendList()) {
                    writeExtend(serializer, extend);
                }
            }
            serializer.endTag(null, "NEInformation");
        }
    }

    /**
     * Writes type and value as given, with no blank check, so empty rows produce empty attributes.
     */
    private void writeBoardVersion(XmlSerializer serializer,
                                                    BoardVersion boardVersion) throws IOException {
        String Type = "";
        String Value = "";
        Type = boardVersion.getType();
        Value = boardVersion.getValue();
        serializer.startTag(null, "BoardVersion");
        serializer.attribute(null, "Type", Type);
        serializer.attribute(null, "Value", Value);
        serializer.endTag(null, "BoardVersion");
    }

    /**
     * Binds the serializer to the stream as UTF-8 with a standalone declaration, opens FILEDATA,
     * writes DataVersion with interface version 1.0, and leaves DataTable open for the list
     * writers; writeFooter closes both.
     */
    private void writeHeader(XmlSerializer serializer,
                                                    FileOutputStream fileOutputStream) throws IOException {
        serializer.setOutput(fileOutputStream, "utf-8");
        serializer.startDocument("utf-8", true);
        serializer.startTag(null, "FILEDATA");
        serializer.startTag(null, "DataVersion");
        serializer.attribute(null, "Interfaceversion", "1.0");
        serializer.endTag(null, "DataVersion");
        serializer.startTag(null, "DataTable");
    }

    /**
     * Closes DataTable, stamps DataEnd with the current local time as yyyy-MM-dd HH:mm:ss, closes
     * FILEDATA and flushes. Must follow every list writer.
     */
    private void writeFooter(XmlSerializer serializer) throws IOException {
        serializer.endTag(null, "DataTable");

        serializer.startTag(null, "DataEnd");
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",Locale.getDefault());
        serializer.attribute(null, "datetime", simpleDateFormat
                .format(new Date()));
        serializer.endTag(null, "DataEnd");
        serializer.endTag(null, "FILEDATA");
        serializer.endDocument();
        serializer.flush();
    }

    /**
     * Opens OutSourcinglist when either list has entries. Devices with any filled field are
     * written with their parts, and the outsourced software follows inside the same element.
     */
    private void writeOutSourcingList(XmlSerializer serializer,
                                                     ArrayList<Device> devices,
                                                     ArrayList<OutSourcingSW> sws) throws IOException {
        if (!devices.isEmpty() || !sws.isEmpty()) {
            serializer.startTag(null, "OutSourcinglist");
            if (!devices.isEmpty()) {
                for (Device device : devices) {
                    ArrayList<String> arrayList = new ArrayList<String>();
                    String Type = "";
                    String SN = "";
                    String PartNumber = "";
                    String VendorName = "";
                    String ExtInfo = "";
                    Type = device.getType();
                    SN = device.getSn();
                    PartNumber = device.getPartNumber();
                    VendorName = device.getVendorName();
                    ExtInfo = device.getExtInfo();
                    arrayList.add(Type);
                    arrayList.add(SN);
                    arrayList.add(PartNumber);
                    arrayList.add(VendorName);
                    arrayList.add(ExtInfo);
                    if (hasValue(arrayList)) {
                        serializer.startTag(null, "Device");
                        serializer.attribute(null, "Type", Type);
                        serializer.attribute(null, "SN", SN);
                        serializer.attribute(null, "PartNumber", PartNumber);
                        serializer.attribute(null, "VendorName", VendorName);
                        serializer.attribute(null, "ExtInfo", ExtInfo);
                        if (!device.getDeviceParts().isEmpty()) {
                            for (DevicePart devicePart : device.getDeviceParts()) {
                                writeDevicePart(serializer, devicePart);
                            }
                        }
                        serializer.endTag(null, "Device");
                    }
                }
                // Outsourced software is written after all devices.
                if (!sws.isEmpty()) {
                    writeOutSourcingSWs(serializer, sws);
                }
            }

            serializer.endTag(null, "OutSourcinglist");
        }
    }

    /**
     * Each software entry with a filled type or version is written with its patches as children.
     */
    private void writeOutSourcingSWs(XmlSerializer serializer,
                                                     ArrayList<OutSourcingSW> sws) throws IOException {
        if (!sws.isEmpty()) {
            for (OutSourcingSW outSW : sws) {
                ArrayList<String> arrayList = new ArrayList<String>();
                String Type = "";
                String Version = "";
                Type = outSW.getType();
                Version = outSW.getVersion();
                arrayList.add(Type);
                arrayList.add(Version);
                if (hasValue(arrayList)) {
                    serializer.startTag(null, "OutSourcingSW ");
                    serializer.attribute(null, "Type", Type);
                    serializer.attribute(null, "Version", Version);

                    if (!outSW.getPatchList().isEmpty()) {
                        for (Patch patch : outSW.getPatchList()) {
                            writePatch(serializer, patch);
                        }
                    }
                    serializer.endTag(null, "OutSourcingSW ");
                }
            }
        }
    }

    /**
     * Takes the same five fields as a device and is written only when one of them is filled.
     */
    private void writeDevicePart(XmlSerializer serializer, DevicePart part)
            throws IOException {
        ArrayList<String> arrayList = new ArrayList<String>();
        String Type = "";
        String SN = "";
        String PartNumber = "";
        String VendorName = "";
        String ExtInfo = "";
        Type = part.getType();
        SN = part.getSn();
        PartNumber = part.getPartNumber();
        VendorName = part.getVendorName();
        ExtInfo = part.getExtInfo();
        arrayList.add(Type);
        arrayList.add(SN);
        arrayList.add(PartNumber);
        arrayList.add(VendorName);
        arrayList.add(ExtInfo);
        if (hasValue(arrayList)) {
            serializer.startTag(null, "DevicePart ");
            serializer.attribute(null, "Type", Type);
            serializer.attribute(null, "SN", SN);
            serializer.attribute(null, "PartNumber", PartNumber);
            serializer.attribute(null, "VendorName", VendorName);
            serializer.attribute(null, "ExtInfo", ExtInfo);
            serializer.endTag(null, "DevicePart ");
        }
    }

    /**
     * Written without a blank check, so an empty patch row yields an empty Patch attribute.
     */
    private void writePatch(XmlSerializer serializer, Patch patch)
            throws IOException {
        String Patch = "";
        Patch = patch.getPatch();
        serializer.startTag(null, "Patch");
        serializer.attribute(null, "Patch", Patch);
        serializer.endTag(null, "Patch");
    }

    /**
     * Written without a blank check, like patches and board versions.
     */
    private void writeExtend(XmlSerializer serializer, Extend extend)
            throws IOException {
        String Name = "";
        String Value = "";
        Name = extend.getName();
        Value = extend.getValue();
        serializer.startTag(null, "Extend");
        serializer.attribute(null, "Name", Name);
        serializer.attribute(null, "Value", Value);
        serializer.endTag(null, "Extend");
    }

    /**
     * Index 1 feeds BoardType; otherwise the order matches buildRack's eleven values.
     */
    private Board buildBoard(ArrayList<String> valueList) {
        Board board = new Board();
        board.setName(valueList.get(0));
        board.setBoardType(valueList.get(1));
        board.setBarCode(valueList.get(2));
        board.setItem(valueList.get(3));
        board.setDescription(valueList.get(4));
        board.setManufactured(valueList.get(5));
        board.setVendorName(valueList.get(6));
        board.setIssueNumber(valueList.get(7));
        board.setCleiCode(valueList.get(8));
        board.setBom(valueList.get(9));
        board.setLocation(valueList.get(10));
        return board;
    }

    private BoardVersion buildBoardVersion(
            ArrayList<String> valueList) {
        BoardVersion boardVersion = new BoardVersion();
        boardVersion.setType(valueList.get(0));
        boardVersion.setValue(valueList.get(1));
        return boardVersion;
    }

    /**
     * Needs ten values in neinformation_name order: type, SN, ESN, code, NE id, NMS id, father id,
     * father frame number, name, version.
     */
    private NEInformation buildNeInformation(ArrayList<String> valueList) {
        NEInformation neInformation = new NEInformation();
        neInformation.setType(valueList.get(0));
        neInformation.setNeSn(valueList.get(1));
        neInformation.setNeEsn(valueList.get(2));
        neInformation.setNeCode(valueList.get(3));
        neInformation.setNeId(valueList.get(4));
        neInformation.setNmsId(valueList.get(5));
        neInformation.setFatherNeId(valueList.get(6));
        neInformation.setFatherNeFrameNo(valueList.get(7));
        neInformation.setName(valueList.get(8));
        neInformation.setVersion(valueList.get(9));
        return neInformation;
    }

    private Extend buildExtend(ArrayList<String> valueList) {
        Extend extend = new Extend();
        extend.setName(valueList.get(0));
        extend.setValue(valueList.get(1));
        return extend;
    }

    /**
     * Needs five values in devices_name order.
     */
    private Device buildDevice(ArrayList<String> valueList) {
        Device device = new Device();
        device.setType(valueList.get(0));
        device.setSn(valueList.get(1));
        device.setPartNumber(valueList.get(2));
        device.setVendorName(valueList.get(3));
        device.setExtInfo(valueList.get(4));
        return device;
    }

    private DevicePart buildDevicePart(ArrayList<String> valueList) {
        DevicePart devicePart = new DevicePart();
        devicePart.setType(valueList.get(0));
        devicePart.setSn(valueList.get(1));
        devicePart.setPartNumber(valueList.get(2));
        devicePart.setVendorName(valueList.get(3));
        devicePart.setExtInfo(valueList.get(4));
        return devicePart;
    }

    private OutSourcingSW buildOutSourcingSW(ArrayList<String> valueList) {
        OutSourcingSW sw = new OutSourcingSW();
        sw.setType(valueList.get(0));
        sw.setVersion(valueList.get(1));
        return sw;
    }

    /**
     * Only the first row of a patch section is used.
     */
    private Patch buildPatch(ArrayList<String> valueList) {
        Patch patch = new Patch();
        patch.setPatch(valueList.get(0));
        return patch;
    }

    /**
     * Needs five values: serial number, ESN, business model, SWLT, grace day.
     */
    private License buildLicense(ArrayList<String> valueList) {
        License license = new License();
        license.setSerialNo(valueList.get(0));
        license.setEsn(valueList.get(1));
        license.setBusinessModel(valueList.get(2));
        license.setSwlt(valueList.get(3));
        license.setGraceDay(valueList.get(4));
        return license;
    }

    /**
     * Needs six values, the last being the start date.
     */
    private LicenseKey buildLicenseKey(ArrayList<String> valueList) {
        LicenseKey licenseKey = new LicenseKey();
        licenseKey.setKeyName(valueList.get(0));
        licenseKey.setKeyItem(valueList.get(1));
        licenseKey.setKeyDesp(valueList.get(2));
        licenseKey.setKeyAuth(valueList.get(3));
        licenseKey.setKeyUsed(valueList.get(4));
        licenseKey.setKeyStartDate(valueList.get(5));
        return licenseKey;
    }

    private SaleInfo buildSaleInfo(ArrayList<String> valueList) {
        SaleInfo sale = new SaleInfo();
        sale.setSaleName(valueList.get(0));
        sale.setSaleItem(valueList.get(1));
        sale.setSaleDesp(valueList.get(2));
        sale.setStartDate(valueList.get(3));
        sale.setEndDate(valueList.get(4));
        sale.setSaleDim(valueList.get(5));
        sale.setSaled(valueList.get(6));
        return sale;
    }

    /**
     * Row 0 feeds the ID path and row 1 the description path.
     */
    private FeatureInfo buildFeatureInfo(ArrayList<String> valueList) {
        FeatureInfo info = new FeatureInfo();

        info.setFeatureIdPath(valueList.get(0));
        info.setFeatureDespPath(valueList.get(1));
        return info;
    }

    /**
     * Shows a modal yes/no dialog. Confirming finishes the activity, removes the section of view
     * v, or starts export and upload, depending on type; cancelling only closes the dialog.
     */
    private void showConfirmDialog(String title, int type, final View v) {
        Dialog saveDataDialog = new ConfirmDialog(this,title, true, getResources().getString(R.string.no),getResources().getString(R.string.yes)) {
            @Override
            public void cancelClick() {
                super.cancelClick();
            }

            @Override
            public void okClick() {
                // The base okClick runs first, then the action selected by type.
                super.okClick();
                if (type == DAILOG_TYPE_BACK) {
                    finish();
                }
                if (type == DAILOG_TYPE_DELET) {
                    removeItem(v);
                }
                if (type == DAILOG_TYPE_UPLOAD) {
                    generateXmlAndUpload();
                }
            }
        };
        // Both settings make the user answer yes or no explicitly.
        saveDataDialog.setCanceledOnTouchOutside(false);
        saveDataDialog.setCancelable(false);
        saveDataDialog.show();

    }

    /**
     * Returns true when any entry is non-null and non-empty. Example: "", "A1", "" gives true,
     * while all blanks give false. Every list writer uses it to skip blank entries.
     */
    private boolean hasValue(ArrayList<String> stringArrayList) {
        boolean result = false;

        for (String value : stringArrayList) {
            if (!TextUtils.isEmpty(value)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Step 2 is flat, so each root section becomes one Rack.
     */
    private ArrayList<Rack> readRacks(LinearLayout content) {
        ArrayList<Rack> rackList = new ArrayList<Rack>();
        for (int i = 0; i < content.getChildCount(); i++) {
            LinearLayout mainContent = (LinearLayout) content.getChildAt(i);
            ArrayList<String> valueList = readFieldValues(mainContent);
            Rack rack = buildRack(valueList);
            rackList.add(rack);
        }
        return rackList;
    }

    /**
     * For step 4, each board section becomes a Board, and the version sections in its level-2
     * container become its version list.
     */
    private ArrayList<Board> readBoards(LinearLayout content) {
        ArrayList<Board> boardList = new ArrayList<Board>();
        for (int i = 0; i < content.getChildCount(); i++) {
            LinearLayout mainContent = (LinearLayout) content.getChildAt(i);
            ArrayList<String> valueList = readFieldValues(mainContent);
            Board board = buildBoard(valueList);
            // A depth-first tag search from the board section finds that board's own version
            // container first.
            LinearLayout versionContent = (LinearLayout) mainContent.findViewWithTag(ITEM_VIEW_TYPE_LEVEL_TOW);
            if (versionContent != null) {
                ArrayList<BoardVersion> versionList = new ArrayList<BoardVersion>();
                for (int j = 0; j < versionContent.getChildCount(); j++) {
                    LinearLayout versionItem = (LinearLayout) versionContent.getChildAt(j);
                    BoardVersion version = buildBoardVersion(readFieldValues(versionItem));
                    versionList.add(version);
                }
                board.setBoardVersions(versionList);
            }
            boardList.add(board);
        }
        return boardList;
    }

    /**
     * Step 8 mirrors the software step: each entry has a type and a version, with patch sections
     * from its level-2 container.
     */
    private ArrayList<OutSourcingSW> readOutSourcingSWs(LinearLayout content) {
        ArrayList<OutSourcingSW> outSourcingSWArrayList = new ArrayList<OutSourcingSW>();
        for (int i = 0; i < content.getChildCount(); i++) {
            int j;
            LinearLayout mainLayout = (LinearLayout) content.getChildAt(i);
            LinearLayout mainView = mainLayout;
            OutSourcingSW outSourcingSW = buildOutSourcingSW(readFieldValues(mainView));
            LinearLayout patchContent = (LinearLayout) mainLayout.findViewWithTag(ITEM_VIEW_TYPE_LEVEL_TOW);
            if (patchContent != null) {
                ArrayList<Patch> patchArrayList = new ArrayList<Patch>();
                for (j = 0; j < patchContent.getChildCount(); j++) {
                    Patch patch = buildPatch(readFieldValues((LinearLayout) patchContent
                            .getChildAt(j)));
                    patchArrayList.add(patch);
                }
                outSourcingSW.setPatchList(patchArrayList);
            }
            outSourcingSWArrayList.add(outSourcingSW);
        }
        return outSourcingSWArrayList;
    }

    /**
     * Step 6 reads four levels: each license section, its license keys in the level-2 container,
     * and under each key the sale-info (level 3) and feature-info (level 4) sections.
     */
    private ArrayList<License> readLicenses(LinearLayout content) {
        ArrayList<License> licenseArrayList = new ArrayList<License>();
        for (int i = 0; i < content.getChildCount(); i++) {
            LinearLayout licenseView = (LinearLayout) content.getChildAt(i);
            ArrayList<String> licenseValueList = readFieldValues(licenseView);
            License license = buildLicense(licenseValueList);
            LinearLayout licenseKeyContent = (LinearLayout) licenseView
                    .findViewWithTag(ITEM_VIEW_TYPE_LEVEL_TOW);
            if (licenseKeyContent != null) {
                ArrayList<LicenseKey> licenseKeyArrayList = new ArrayList<LicenseKey>();
                for (int j = 0; j < licenseKeyContent.getChildCount(); j++) {
                    LinearLayout licenseKeyLayout = (LinearLayout) licenseKeyContent
                            .getChildAt(j);
                    ArrayList<String> keyValueList = readFieldValues(licenseKeyLayout);
                    LicenseKey licenseKey = buildLicenseKey(keyValueList);
                    // Sale and feature containers belong to this license key's own layout
                    LinearLayout sdContent = (LinearLayout) licenseKeyLayout
                            .findViewWithTag(ITEM_VIEW_TYPE_LEVEL_THREE);
                    LinearLayout fdContent = (LinearLayout) licenseKeyLayout
                            .findViewWithTag(ITEM_VIEW_TYPE_LEVEL_FOUR);
                    // Sale and feature lists are attached only when both containers are found. On
                    // step 6, addStepContent, addRootSection and addOptionalSection always create
                    // both for every key section.
                    if (sdContent != null && fdContent != null) {
                        ArrayList<SaleInfo> saleInfoArrayList = new ArrayList<SaleInfo>();
                        ArrayList<FeatureInfo> featureInfoArrayList = new ArrayList<FeatureInfo>();
                        for (int k = 0; k < sdContent.getChildCount(); k++) {
                            LinearLayout sdView = (LinearLayout) sdContent
                                    .getChildAt(k);
                            ArrayList<String> sdValueList = readFieldValues(sdView);
                            SaleInfo sale = buildSaleInfo(sdValueList);
                            saleInfoArrayList.add(sale);
                        }
                        for (int k = 0; k < fdContent.getChildCount(); k++) {
                            LinearLayout fdView = (LinearLayout) fdContent
                                    .getChildAt(k);
                            ArrayList<String> fdValueList = readFieldValues(fdView);
                            FeatureInfo info = buildFeatureInfo(fdValueList);
                            featureInfoArrayList.add(info);
                        }
                        licenseKey.setSaleInfos(saleInfoArrayList);
                        licenseKey.setFeatureInfos(featureInfoArrayList);
                    }
                    licenseKeyArrayList.add(licenseKey);
                }
                license.setLicenseKeys(licenseKeyArrayList);
            }
            licenseArrayList.add(license);
        }
        return licenseArrayList;
    }
    private void initOther() {
    }
}

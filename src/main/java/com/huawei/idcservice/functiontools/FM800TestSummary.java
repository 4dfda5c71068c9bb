/*
 * Builds the ordered list of summary rows for one site. Each configuration section gets a LINE
 * separator, a TITLE row and SUB_DATA rows; these are followed by installation photo rows and then
 * by two signature rows. One eagerly created instance holds the section titles, sub titles, photo
 * label arrays and fragment simple names, all read once from resources when the class is first
 * initialised. loadSummary sets the site serial number on that shared instance, builds the row
 * skeleton, then copies choices saved in the configuration step onto rows with the same type,
 * title and sub title. Image rows take their photo lists, and signature rows their encrypted image
 * path and password, from the stored JSON of the matching step, in Chinese or English as the
 * language index selects.
 */
package com.huawei.idcservice.functiontools;

import android.content.Context;
import android.content.res.Resources;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.FM800SiteDao;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.domain.fm800.FM800StepItem;
import com.huawei.idcservice.domain.fm800.FM800TestItem;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.idcservice.ui.fragment.fm800.Camera2Fragment;
import com.huawei.idcservice.ui.fragment.fm800.CameraFragment;
import com.huawei.idcservice.ui.fragment.fm800.DebugATSFragment;
import com.huawei.idcservice.ui.fragment.fm800.DebugAirSwitchFragment;
import com.huawei.idcservice.ui.fragment.fm800.DebugUPSFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugAIDIFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugAddDeviceFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugBasicFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugCfgGeneralityFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugIPFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugMicromoduleFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugOtherFragment;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugVideoFragment;
import com.huawei.idcservice.ui.fragment.fm800.EthFragment;
import com.huawei.idcservice.ui.fragment.fm800.FM800InstallationFragment;
import com.huawei.idcservice.ui.fragment.fm800.FloodFragment;
import com.huawei.idcservice.ui.fragment.fm800.InstallAirConditioningFragment;
import com.huawei.idcservice.ui.fragment.fm800.InstallCabinetFragment;
import com.huawei.idcservice.ui.fragment.fm800.InstallMonitorPluginFragment;
import com.huawei.idcservice.ui.fragment.fm800.PowerDebugFragment;
import com.huawei.idcservice.ui.fragment.fm800.SmartLockFragment;
import com.huawei.idcservice.ui.fragment.fm800.SouthComponentFragment;
import com.huawei.idcservice.ui.fragment.fm800.TempAndHumSensorFragment;
import com.huawei.idcservice.ui.fragment.fm800.WiringElectricalEquipmentFragment;
import com.huawei.idcservice.ui.fragment.fm800.WiringManageSysFragment;
import com.huawei.idcservice.util.JsonUtil;
import com.huawei.idcservice.util.LanguageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class FM800TestSummary {

    /**
     * Section headings. Each one is both the text of the section's TITLE row and the title carried
     * by every row of that section, so it forms part of the key that applyChoices matches on.
     */
    private String basicSettingsTitle;
    private String ipTitle;
    private String addDeviceTitle;
    private String aidiTitle;
    private String otherTitle;
    private String micromoduleTitle;
    private String addVideoDeviceTitle;
    private String signatureTitle;
    private String installationPhotosTitle;

    /**
     * Row labels within sections. Together with the row type and section title, each label
     * identifies a row when stored choices are copied back.
     */
    private String siteNameSubTitle;
    private String timeSubTitle;
    private String wanSubTitle;
    private String dnsSubTitle;
    private String aidiSubTitle;
    private String pueEnableSubTitle;
    private String pueModeSubTitle;
    private String deviceListSubTitle;
    private String micromoduleViewSubTitle;
    private String videoDeviceListSubTitle;

    /**
     * Sub titles of the two signature rows. Signature rows have their own data types and are never
     * matched by applyChoices.
     */
    private String engineerSignatureSubTitle;
    private String customerSignatureSubTitle;

    /**
     * Option texts keyed by choice, filled by position from string arrays. Every SUB_DATA row
     * built here is given passChoices.
     */
    private Map<FM800TestItem.Choice, String> passChoices;
    private Map<FM800TestItem.Choice, String> communicationChoices;
    private Map<FM800TestItem.Choice, String> layoutChoices;

    /**
     * Labels of the photo rows for each installation step. buildImageItems pairs the i-th label
     * with the i-th stored step item of that step.
     */
    private String[] installCabinetItems;
    private String[] airConditioningItems;
    private String[] monitorPluginItems;
    private String[] tempHumSensorItems;
    private String[] cameraItems;
    private String[] southComponentItems;
    private String[] wiringManageItems;
    private String[] wiringElectricalItems;
    private String[] debugAtsItems;
    private String[] debugUpsItems;
    private String[] debugAirSwitchItems;
    private String[] camera2Items;
    private String[] ethItems;
    private String[] floodItems;
    private String[] powerDebugItems;
    private String[] smartLockItems;
    /**
     * Simple class names of the fragments. Each row stores the name of the fragment it belongs to
     * as its flag.
     */
    private String basicFragmentName;
    private String ipFragmentName;
    private String addDeviceFragmentName;
    private String aidiFragmentName;
    private String otherFragmentName;
    private String micromoduleFragmentName;
    private String videoFragmentName;
    private String cfgGeneralityFragmentName;
    private String installationFragmentName;

    private String installCabinetFragmentName;
    private String installAirConditioningFragmentName;
    private String installMonitorPluginFragmentName;
    private String tempAndHumSensorFragmentName;
    private String cameraFragmentName;
    private String southComponentFragmentName;
    private String wiringManageSysFragmentName;
    private String wiringElectricalFragmentName;
    private String debugAtsFragmentName;
    private String debugUpsFragmentName;
    private String debugAirSwitchFragmentName;
    private String camera2FragmentName;
    private String ethFragmentName;
    private String floodFragmentName;
    private String powerDebugFragmentName;
    private String smartLockFragmentName;

    /**
     * Serial number of the site being summarised. loadSummary sets it before every build, and
     * every database query made through querySiteStep reads it.
     */
    private String siteSn;

    private FM800SiteDao siteDao;

    /**
     * Created during class initialisation, so the application context must already be available
     * the first time this class is touched. Every loadSummary call shares this one object,
     * including its siteSn.
     */
    private static final FM800TestSummary instance = new FM800TestSummary();

    private FM800TestSummary() {
        basicSettingsTitle = "";
        ipTitle = "";
        addDeviceTitle = "";
        aidiTitle = "";
        otherTitle = "";
        micromoduleTitle = "";
        addVideoDeviceTitle = "";
        signatureTitle = "";
        installationPhotosTitle = "";

        siteNameSubTitle = "";
        timeSubTitle = "";
        wanSubTitle = "";
        dnsSubTitle = "";
        aidiSubTitle = "";
        pueEnableSubTitle = "";
        pueModeSubTitle = "";
        deviceListSubTitle = "";
        micromoduleViewSubTitle = "";
        videoDeviceListSubTitle = "";
        engineerSignatureSubTitle = "";
        customerSignatureSubTitle = "";

        basicFragmentName = "";
        ipFragmentName = "";
        addDeviceFragmentName = "";
        aidiFragmentName = "";
        otherFragmentName = "";
        micromoduleFragmentName = "";
        videoFragmentName = "";
        cfgGeneralityFragmentName = "";
        installationFragmentName = "";

        installCabinetFragmentName = "";
        installAirConditioningFragmentName = "";
        installMonitorPluginFragmentName = "";
        tempAndHumSensorFragmentName = "";
        cameraFragmentName = "";
        southComponentFragmentName = "";
        wiringManageSysFragmentName = "";
        wiringElectricalFragmentName = "";
        debugAtsFragmentName = "";
        debugUpsFragmentName = "";
        debugAirSwitchFragmentName = "";
        camera2FragmentName = "";
        ethFragmentName = "";
        floodFragmentName = "";
        powerDebugFragmentName = "";
        smartLockFragmentName = "";

        // The constructor takes no arguments, so it gets the context from the application. The DAO
        // is created here, and choices, titles and strings are read only once, in the locale
        // active at that moment.
        Context context = MyApplication.getAppContext();
        initFragmentNames();
        initSiteDao(context);
        Resources resources = context.getResources();
        initChoices(resources);
        initTitles(resources);
        initStrings(resources);
    }

    /**
     * Uses class simple names as flags, so a row's flag equals the simple name of the fragment
     * class it refers to.
     */
    private void initFragmentNames(){
        basicFragmentName = ECCDebugBasicFragment.class.getSimpleName();
        ipFragmentName = ECCDebugIPFragment.class.getSimpleName();
        addDeviceFragmentName = ECCDebugAddDeviceFragment.class.getSimpleName();
        aidiFragmentName = ECCDebugAIDIFragment.class.getSimpleName();
        otherFragmentName = ECCDebugOtherFragment.class.getSimpleName();
        micromoduleFragmentName = ECCDebugMicromoduleFragment.class.getSimpleName();
        videoFragmentName = ECCDebugVideoFragment.class.getSimpleName();
        cfgGeneralityFragmentName = ECCDebugCfgGeneralityFragment.class.getSimpleName();
        installationFragmentName = FM800InstallationFragment.class.getSimpleName();
        installCabinetFragmentName = InstallCabinetFragment.class.getSimpleName();
        installAirConditioningFragmentName = InstallAirConditioningFragment.class.getSimpleName();
        installMonitorPluginFragmentName = InstallMonitorPluginFragment.class.getSimpleName();
        tempAndHumSensorFragmentName = TempAndHumSensorFragment.class.getSimpleName();
        cameraFragmentName = CameraFragment.class.getSimpleName();
        southComponentFragmentName = SouthComponentFragment.class.getSimpleName();
        wiringManageSysFragmentName = WiringManageSysFragment.class.getSimpleName();
        wiringElectricalFragmentName = WiringElectricalEquipmentFragment.class.getSimpleName();
        debugAtsFragmentName = DebugATSFragment.class.getSimpleName();
        debugUpsFragmentName = DebugUPSFragment.class.getSimpleName();
        debugAirSwitchFragmentName = DebugAirSwitchFragment.class.getSimpleName();
        camera2FragmentName = Camera2Fragment.class.getSimpleName();
        ethFragmentName = EthFragment.class.getSimpleName();
        floodFragmentName = FloodFragment.class.getSimpleName();
        powerDebugFragmentName = PowerDebugFragment.class.getSimpleName();
        smartLockFragmentName = SmartLockFragment.class.getSimpleName();
    }

    private void initSiteDao(Context context) {
        siteDao = new FM800SiteDao(context);
    }

    private void initTitles(Resources resources) {
        basicSettingsTitle = resources.getString(R.string.basic_settings);
        ipTitle = resources.getString(R.string.fm800_summary_test_title_ip);
        addDeviceTitle = resources.getString(R.string.fm800_summary_test_title_add_device);
        aidiTitle = resources.getString(R.string.fm800_summary_test_title_aidi);
        otherTitle = resources.getString(R.string.fm800_summary_test_title_other);
        micromoduleTitle = resources.getString(R.string.fm800_summary_test_title_micromodule);
        addVideoDeviceTitle = resources.getString(R.string.fm800_summary_test_title_add_video_device);
        signatureTitle = resources.getString(R.string.fm800_summary_test_title_signature);
        installationPhotosTitle = resources.getString(R.string.fm800_installation_photos);
    }

    private void initStrings(Resources resources) {
        siteNameSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_site_name);
        timeSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_time);
        wanSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_Wan);
        dnsSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_dns);
        aidiSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_aidi);
        pueEnableSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_pue_enable);
        pueModeSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_pue_mode);
        deviceListSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_device_list);
        micromoduleViewSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_micromodule_view);
        videoDeviceListSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_video_device_list);
        engineerSignatureSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_engineer_signature);
        customerSignatureSubTitle = resources.getString(R.string.fm800_summary_test_sub_title_customer_signature);

        // Arrays step_1 to step_14, step_24 and step_23 hold the photo labels of each group. The
        // number of entries in each array decides how many IMAGE rows that group gets.
        installCabinetItems = resources.getStringArray(R.array.step_1);
        airConditioningItems = resources.getStringArray(R.array.step_2);
        monitorPluginItems = resources.getStringArray(R.array.step_3);
        tempHumSensorItems = resources.getStringArray(R.array.step_4);
        cameraItems = resources.getStringArray(R.array.step_5);
        southComponentItems = resources.getStringArray(R.array.step_6);
        wiringManageItems = resources.getStringArray(R.array.step_7);
        wiringElectricalItems = resources.getStringArray(R.array.step_8);
        debugAtsItems = resources.getStringArray(R.array.step_9);
        debugUpsItems = resources.getStringArray(R.array.step_10);
        debugAirSwitchItems = resources.getStringArray(R.array.step_11);
        camera2Items = resources.getStringArray(R.array.step_12);
        ethItems = resources.getStringArray(R.array.step_13);
        floodItems = resources.getStringArray(R.array.step_14);

        powerDebugItems = resources.getStringArray(R.array.step_24);

        smartLockItems = resources.getStringArray(R.array.step_23);
    }

    private void initChoices(Resources resources) {
        // Each text array is read by position: entry 0 becomes choice A, entry 1 becomes B and
        // entry 2 becomes C. An array with fewer entries than the choices put here throws
        // ArrayIndexOutOfBoundsException during class initialisation. LinkedHashMap keeps the
        // insertion order A, B, C.
        String[] textArray = resources.getStringArray(R.array.array_pass_or_not_choices);
        passChoices = new LinkedHashMap<>(3);
        passChoices.put(FM800TestItem.Choice.A, textArray[0]);
        passChoices.put(FM800TestItem.Choice.B, textArray[1]);
        passChoices.put(FM800TestItem.Choice.C, textArray[2]);

        textArray = resources.getStringArray(R.array.array_communication_state_choices);
        communicationChoices = new LinkedHashMap<>(2);
        communicationChoices.put(FM800TestItem.Choice.A, textArray[0]);
        communicationChoices.put(FM800TestItem.Choice.B, textArray[1]);

        textArray = resources.getStringArray(R.array.array_layout_or_not_choices);
        layoutChoices = new LinkedHashMap<>(3);
        layoutChoices.put(FM800TestItem.Choice.A, textArray[0]);
        layoutChoices.put(FM800TestItem.Choice.B, textArray[1]);
        layoutChoices.put(FM800TestItem.Choice.C, textArray[2]);
    }

    /**
     * Returns this so that loadSummary can chain the build onto it. The value stays on the shared
     * instance until the next call replaces it.
     */
    public FM800TestSummary setSiteSn(String siteSn) {
        this.siteSn = siteSn;
        return this;
    }

    /**
     * The order of these steps is required. siteSn is set first because the build and the choice
     * lookup both query by it. Choices are applied last, so they land on the freshly built rows.
     * Example: a stored SUB_DATA entry whose title is the basic-settings heading, whose sub title
     * is the site-name label and whose choice is B puts choice B on the site-name row from
     * buildBasicItems.
     */
    public static List<FM800TestItem> loadSummary(String siteSn) {
        List<FM800TestItem> result = instance.setSiteSn(siteSn).buildAllItems();
        List<FM800TestItem> subDataItems = instance.getSubDataItems();
        instance.applyChoices(subDataItems, result);
        return result;
    }

    /**
     * Reads the step saved under ECCDebugCfgGeneralityFragment.sProgress and keeps only its
     * SUB_DATA entries. Returns an empty list when the site has no such step row.
     */
    private List<FM800TestItem> getSubDataItems() {
        // Language index 1 selects the Chinese JSON; any other index selects the English JSON.
        boolean local = LanguageUtils.getLanguageIndex() == 1;
        FM800SiteStep step = querySiteStep(siteSn, ECCDebugCfgGeneralityFragment.sProgress);
        if (null == step) {
            return new ArrayList<>(0);
        }
        List<FM800TestItem> result = JsonUtil.fromJsonList(local ? step.getDataZh() : step.getDataEn(),
                FM800TestItem.class);
        List<FM800TestItem> subDataItems = new ArrayList<>();
        for (FM800TestItem item : result) {
            if (item.getType() == FM800TestItem.DataType.SUB_DATA) {
                subDataItems.add(item);
            }
        }
        result.clear();
        return subDataItems;
    }

    /**
     * Copy the choice of a source item to the matching result items. The item type, title and sub title
     * detect which items should get the choice.
     *
     * @param subDataItems Source items, whose choices are copied.
     * @param resultItems  Destination items.
     */
    private void applyChoices(List<FM800TestItem> subDataItems, List<FM800TestItem> resultItems) {
        // With nothing to copy, or no rows to copy onto, the nested loop is skipped and no row
        // changes.
        if (null == subDataItems || subDataItems.isEmpty() || null == resultItems || resultItems.isEmpty()) {
            return;
        }
        FM800TestItem.DataType subType;
        String subTitle;
        String subSubTitle;
        // Each source item is compared with every result row, so all matching rows get its choice.
        // When several source items match the same row, the last one in subDataItems wins. A
        // source item with a null title or sub title throws NullPointerException at equals.
        for (FM800TestItem subItem : subDataItems) {
            subType = subItem.getType();
            subTitle = subItem.getTitle();
            subSubTitle = subItem.getSubTitle();
            for (FM800TestItem resultItem : resultItems) {
                if (subType == resultItem.getType()
                        && subTitle.equals(resultItem.getTitle())
                        && subSubTitle.equals(resultItem.getSubTitle())) {
                    resultItem.setChoice(subItem.getChoice());
                }
            }
        }
    }

    /**
     * The order of the calls is the display order of the sections: basic, IP, add device, aidi,
     * other, micromodule, video, installation photos, then signatures. Every section starts with a
     * LINE row and then a TITLE row.
     */
    private List<FM800TestItem> buildAllItems() {
        List<FM800TestItem> testItems = new ArrayList<>();
        testItems.addAll(buildBasicItems());
        testItems.addAll(buildIpItems());
        testItems.addAll(buildAddDeviceItems());
        testItems.addAll(buildAidiItems());
        testItems.addAll(buildOtherItems());
        testItems.addAll(buildMicromoduleItems());
        testItems.addAll(buildVideoDeviceItems());
        testItems.addAll(buildInstallationItems());
        testItems.addAll(buildSignatureItems());
        return testItems;
    }

    /**
     * Builds four rows: LINE, TITLE, then the site-name and time SUB_DATA rows that offer
     * passChoices. All four are flagged with the basic fragment's name.
     */
    private List<FM800TestItem> buildBasicItems() {
        List<FM800TestItem> basicItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(basicSettingsTitle);
        lineItem.setFlag(basicFragmentName);
        basicItems.add(lineItem);

        // TITLE rows pass an empty sub title and null for both trailing arguments. In this class,
        // only SUB_DATA rows receive a choice map.
        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, basicSettingsTitle, "", null, null);
        titleItem.setFlag(basicFragmentName);
        basicItems.add(titleItem);

        FM800TestItem siteNameItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                basicSettingsTitle,
                siteNameSubTitle,
                passChoices,
                null);
        siteNameItem.setFlag(basicFragmentName);
        basicItems.add(siteNameItem);

        FM800TestItem timeItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                basicSettingsTitle,
                timeSubTitle,
                passChoices,
                null);
        timeItem.setFlag(basicFragmentName);
        basicItems.add(timeItem);
        return basicItems;
    }

    /**
     * Same layout as the basic section, with WAN and DNS rows under ipTitle.
     */
    private List<FM800TestItem> buildIpItems() {
        List<FM800TestItem> ipItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(ipTitle);
        lineItem.setFlag(ipFragmentName);
        ipItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, ipTitle, "", null, null);
        titleItem.setFlag(ipFragmentName);
        ipItems.add(titleItem);

        FM800TestItem wanItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                ipTitle,
                wanSubTitle,
                passChoices,
                null);
        wanItem.setFlag(ipFragmentName);
        ipItems.add(wanItem);

        FM800TestItem dnsItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                ipTitle,
                dnsSubTitle,
                passChoices,
                null);
        dnsItem.setFlag(ipFragmentName);
        ipItems.add(dnsItem);
        return ipItems;
    }

    /**
     * Three rows: LINE, TITLE and one device-list SUB_DATA row, all flagged with the add-device
     * fragment name.
     */
    private List<FM800TestItem> buildAddDeviceItems() {
        List<FM800TestItem> addDeviceItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(addDeviceTitle);
        lineItem.setFlag(addDeviceFragmentName);
        addDeviceItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, addDeviceTitle, "", null, null);
        titleItem.setFlag(addDeviceFragmentName);
        addDeviceItems.add(titleItem);
        FM800TestItem listItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                addDeviceTitle,
                deviceListSubTitle,
                passChoices,
                null);
        listItem.setFlag(addDeviceFragmentName);
        addDeviceItems.add(listItem);
        return addDeviceItems;
    }

    /**
     * Three rows under aidiTitle with a single SUB_DATA row, flagged with the aidi fragment name.
     */
    private List<FM800TestItem> buildAidiItems() {
        List<FM800TestItem> addDeviceItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(aidiTitle);
        lineItem.setFlag(aidiFragmentName);
        addDeviceItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, aidiTitle, "", null, null);
        titleItem.setFlag(aidiFragmentName);
        addDeviceItems.add(titleItem);
        FM800TestItem listItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                aidiTitle,
                aidiSubTitle,
                passChoices,
                null);
        listItem.setFlag(aidiFragmentName);
        addDeviceItems.add(listItem);
        return addDeviceItems;
    }

    /**
     * The two SUB_DATA rows share otherTitle and differ only in sub title. That difference is what
     * keeps their stored choices apart in applyChoices.
     */
    private List<FM800TestItem> buildOtherItems() {
        List<FM800TestItem> otherItems = new ArrayList<>();
        FM800TestItem lineItem = buildLineItem(otherTitle);
        lineItem.setFlag(otherFragmentName);
        otherItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, otherTitle, "", null, null);
        titleItem.setFlag(otherFragmentName);
        otherItems.add(titleItem);
        FM800TestItem pueItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                otherTitle,
                pueEnableSubTitle,
                passChoices,
                null);
        pueItem.setFlag(otherFragmentName);
        otherItems.add(pueItem);
        pueItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                otherTitle,
                pueModeSubTitle,
                passChoices,
                null);
        pueItem.setFlag(otherFragmentName);
        otherItems.add(pueItem);
        return otherItems;
    }

    /**
     * Three rows under micromoduleTitle, ending with one view SUB_DATA row.
     */
    private List<FM800TestItem> buildMicromoduleItems() {
        List<FM800TestItem> moduleItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(micromoduleTitle);
        lineItem.setFlag(micromoduleFragmentName);
        moduleItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, micromoduleTitle, "", null, null);
        titleItem.setFlag(micromoduleFragmentName);
        moduleItems.add(titleItem);
        FM800TestItem moduleItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                micromoduleTitle,
                micromoduleViewSubTitle,
                passChoices,
                null);
        moduleItem.setFlag(micromoduleFragmentName);
        moduleItems.add(moduleItem);
        return moduleItems;
    }

    /**
     * Three rows under addVideoDeviceTitle, ending with the video device-list SUB_DATA row.
     */
    private List<FM800TestItem> buildVideoDeviceItems() {
        List<FM800TestItem> videoDeviceItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(addVideoDeviceTitle);
        lineItem.setFlag(videoFragmentName);
        videoDeviceItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, addVideoDeviceTitle, "", null, null);
        titleItem.setFlag(videoFragmentName);
        videoDeviceItems.add(titleItem);
        FM800TestItem deviceListItem = new FM800TestItem(FM800TestItem.DataType.SUB_DATA,
                addVideoDeviceTitle,
                videoDeviceListSubTitle,
                passChoices,
                null);
        deviceListItem.setFlag(videoFragmentName);
        videoDeviceItems.add(deviceListItem);
        return videoDeviceItems;
    }

    /**
     * Builds five rows: LINE, TITLE, engineer signature, customer signature, and a closing LINE.
     * The closing LINE's title is the cfg-generality fragment name rather than a resource string.
     * Every row carries that fragment name as its flag.
     */
    private List<FM800TestItem> buildSignatureItems() {
        List<FM800TestItem> signatureItems = new ArrayList<>();

        FM800TestItem lineItem = buildLineItem(signatureTitle);
        lineItem.setFlag(cfgGeneralityFragmentName);
        signatureItems.add(lineItem);

        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, signatureTitle, "", null, null);
        titleItem.setFlag(cfgGeneralityFragmentName);
        signatureItems.add(titleItem);

        // The engineer signature is added before the customer signature, which fixes their display
        // order. Each builder runs its own database query.
        FM800TestItem signatureItem = buildEngineerSignature();
        signatureItems.add(signatureItem);

        signatureItem = buildCustomerSignature();
        signatureItems.add(signatureItem);

        lineItem = buildLineItem(cfgGeneralityFragmentName);
        lineItem.setFlag(cfgGeneralityFragmentName);
        signatureItems.add(lineItem);

        return signatureItems;
    }

    /**
     * Builds the customer signature row. Its encrypted image path and password come from the
     * stored configuration step and may be null or empty, as getSignatureCredentials describes.
     */
    private FM800TestItem buildCustomerSignature() {
        FM800TestItem item = new FM800TestItem(FM800TestItem.DataType.CUSTOMER_SIGNATURE,
                signatureTitle,
                customerSignatureSubTitle,
                null, null);
        item.setFlag(cfgGeneralityFragmentName);
        String[] credentials = getSignatureCredentials(FM800TestItem.DataType.CUSTOMER_SIGNATURE);
        item.setEncryptedImgPath(credentials[0]);
        item.setEncryptPassword(credentials[1]);
        return item;
    }

    /**
     * Returns the encrypted image path and password of the stored signature of the given type:
     * {null, null} when the site step is missing, {"", ""} when no such signature is stored.
     */
    private String[] getSignatureCredentials(FM800TestItem.DataType type) {
        // Parses the same stored configuration JSON as getSubDataItems, using the same language
        // rule. Only the first entry of the requested type is used; later entries of that type are
        // ignored.
        boolean local = LanguageUtils.getLanguageIndex() == 1;
        FM800SiteStep step = querySiteStep(siteSn, ECCDebugCfgGeneralityFragment.sProgress);
        if (null == step) {
            return new String[]{null, null};
        }
        List<FM800TestItem> result = JsonUtil.fromJsonList(local ? step.getDataZh() : step.getDataEn(),
                FM800TestItem.class);
        FM800TestItem temp = null;
        for (FM800TestItem item : result) {
            if (item.getType() == type) {
                temp = item;
                break;
            }
        }
        if (null == temp) {
            return new String[]{"", ""};
        }
        return new String[]{temp.getEncryptedImgPath(), temp.getEncryptPassword()};
    }

    /**
     * Builds the engineer signature row the same way as the customer row, with a different data
     * type and sub title.
     */
    private FM800TestItem buildEngineerSignature() {
        FM800TestItem item = new FM800TestItem(FM800TestItem.DataType.ENGINEER_SIGNATURE,
                signatureTitle,
                engineerSignatureSubTitle,
                null, null);
        item.setFlag(cfgGeneralityFragmentName);
        String[] credentials = getSignatureCredentials(FM800TestItem.DataType.ENGINEER_SIGNATURE);
        item.setEncryptedImgPath(credentials[0]);
        item.setEncryptPassword(credentials[1]);
        return item;
    }

    /**
     * Starts with a LINE row and a TITLE row, then the photo groups in this order. Smart-lock rows
     * come right after the cabinet rows even though their label array is step_23, and power-debug
     * rows come last.
     */
    private List<FM800TestItem> buildInstallationItems() {
        List<FM800TestItem> items = new ArrayList<>();
        FM800TestItem lineItem = buildLineItem(installationPhotosTitle);
        lineItem.setFlag(installationFragmentName);
        items.add(lineItem);
        FM800TestItem titleItem = new FM800TestItem(FM800TestItem.DataType.TITLE, installationPhotosTitle, "", null, null);
        titleItem.setFlag(installationFragmentName);
        items.add(titleItem);

        items.addAll(buildCabinetItems());
        items.addAll(buildSmartLockItems());
        items.addAll(buildAirConditioningItems());
        items.addAll(buildMonitorPluginItems());
        items.addAll(buildTempHumSensorItems());
        items.addAll(buildCameraItems());
        items.addAll(buildSouthComponentItems());
        items.addAll(buildWiringManageItems());
        items.addAll(buildWiringElectricalItems());
        items.addAll(buildDebugAtsItems());
        items.addAll(buildDebugUpsItems());
        items.addAll(buildDebugAirSwitchItems());
        items.addAll(buildCamera2Items());
        items.addAll(buildEthItems());
        items.addAll(buildFloodItems());
        items.addAll(buildPowerDebugItems());
        return items;
    }

    /**
     * Makes one IMAGE row per label, each titled installationPhotosTitle with the label as its sub
     * title and flagged with fragmentFlag. It then attaches photos from the stored step items by
     * position.
     */
    private List<FM800TestItem> buildImageItems(String[] items, String fragmentFlag, int step) {
        if (null == items) {
            return new ArrayList<>(0);
        }
        List<FM800TestItem> result = new ArrayList<>(items.length);
        FM800TestItem item;
        for (String temp : items) {
            item = new FM800TestItem(FM800TestItem.DataType.IMAGE,
                    installationPhotosTitle,
                    temp,
                    null, null);
            item.setFlag(fragmentFlag);
            result.add(item);
        }
        // An empty label array returns before any database query is made.
        int len = result.size();
        if (0 == len) {
            return result;
        }
        List<FM800StepItem> stepItems = getStepItems(step);
        // Photos are attached only when the stored list has at least as many items as there are
        // labels. With 5 labels and 4 stored items, all 5 rows stay without images. With 5 labels
        // and 6 items, items 0 to 4 are used and item 5 is ignored.
        if (stepItems.size() < len) {
            return result;
        }
        for (int i = 0; i < len; i++) {
            result.get(i).setImagesList(stepItems.get(i).getImages());
        }
        return result;
    }

    /**
     * The cabinet progress serves as this group's step and also as the lower bound of the range
     * checked in getStepItems.
     */
    private List<FM800TestItem> buildCabinetItems() {
        return buildImageItems(installCabinetItems, installCabinetFragmentName, InstallCabinetFragment.sProgress);
    }

    /**
     * Lower bound, inclusive, of the step ids that getStepItems will query.
     */
    private int getCabinetProgress() {
        return InstallCabinetFragment.sProgress;
    }

    private List<FM800TestItem> buildAirConditioningItems() {
        return buildImageItems(airConditioningItems, installAirConditioningFragmentName,
                InstallAirConditioningFragment.sProgress);
    }

    private List<FM800TestItem> buildMonitorPluginItems() {
        return buildImageItems(monitorPluginItems, installMonitorPluginFragmentName, InstallMonitorPluginFragment.sProgress);
    }

    private List<FM800TestItem> buildTempHumSensorItems() {
        return buildImageItems(tempHumSensorItems, tempAndHumSensorFragmentName, TempAndHumSensorFragment.sProgress);
    }

    private List<FM800TestItem> buildCameraItems() {
        return buildImageItems(cameraItems, cameraFragmentName, CameraFragment.sProgress);
    }

    private List<FM800TestItem> buildSmartLockItems() {
        return buildImageItems(smartLockItems, smartLockFragmentName, SmartLockFragment.sProgress);
    }

    private List<FM800TestItem> buildSouthComponentItems() {
        return buildImageItems(southComponentItems, southComponentFragmentName, SouthComponentFragment.sProgress);
    }

    private List<FM800TestItem> buildWiringManageItems() {
        return buildImageItems(wiringManageItems, wiringManageSysFragmentName, WiringManageSysFragment.sProgress);
    }

    private List<FM800TestItem> buildWiringElectricalItems() {
        return buildImageItems(wiringElectricalItems, wiringElectricalFragmentName, WiringElectricalEquipmentFragment.sProgress);
    }

    private List<FM800TestItem> buildDebugAtsItems() {
        return buildImageItems(debugAtsItems, debugAtsFragmentName, DebugATSFragment.sProgress);
    }

    private List<FM800TestItem> buildDebugUpsItems() {
        return buildImageItems(debugUpsItems, debugUpsFragmentName, DebugUPSFragment.sProgress);
    }

    private List<FM800TestItem> buildDebugAirSwitchItems() {
        return buildImageItems(debugAirSwitchItems, debugAirSwitchFragmentName, DebugAirSwitchFragment.sProgress);
    }

    private List<FM800TestItem> buildCamera2Items() {
        return buildImageItems(camera2Items, camera2FragmentName, Camera2Fragment.sProgress);
    }

    private List<FM800TestItem> buildEthItems() {
        return buildImageItems(ethItems, ethFragmentName, EthFragment.sProgress);
    }

    private List<FM800TestItem> buildFloodItems() {
        return buildImageItems(floodItems, floodFragmentName, FloodFragment.sProgress);
    }

    private List<FM800TestItem> buildPowerDebugItems() {
        return buildImageItems(powerDebugItems, powerDebugFragmentName, PowerDebugFragment.sProgress);
    }
    /**
     * Upper bound, inclusive, of the step ids that getStepItems will query.
     */
    private int getPowerDebugProgress() {
        return PowerDebugFragment.sProgress;
    }

    /**
     * Separator row that carries its section title, with an empty sub title and no choices.
     */
    private FM800TestItem buildLineItem(String title) {
        return new FM800TestItem(FM800TestItem.DataType.LINE, title, "", null, null);
    }

    /**
     * A step outside the inclusive range from the cabinet progress to the power-debug progress
     * returns an empty list without querying. A step equal to either bound is still looked up.
     */
    private List<FM800StepItem> getStepItems(int step) {
        int minStep = getCabinetProgress();
        int maxStep = getPowerDebugProgress();
        if (step < minStep || step > maxStep) {
            return new ArrayList<>(0);
        }
        FM800SiteStep siteStep = querySiteStep(siteSn, step);
        // When the site has no row for this step, the result is empty and buildImageItems leaves
        // the rows without photos.
        if (null == siteStep) {
            return new ArrayList<>(0);
        }
        // Uses the same language rule as the other readers: index 1 reads the Chinese JSON, and
        // any other index reads the English JSON.
        List<FM800StepItem> items = JsonUtil.fromJsonList(LanguageUtils.getLanguageIndex() == 1 ? siteStep.getDataZh() :
                siteStep.getDataEn(), FM800StepItem.class);
        return items;
    }

    /**
     * Matches the stored row by serial number under the key sn and step id under the key stepId.
     * Callers treat a null result as no saved data for that step.
     */
    private FM800SiteStep querySiteStep(String siteSn, int step) {
        Map<String, Object> conditions = new HashMap<>(2);
        conditions.put("sn", siteSn);
        conditions.put("stepId", step);
        return siteDao.findStepByConditions(conditions);
    }

}

/*
 * Holds the app's shared session state in static fields: current task, site, device, step list,
 * parameter page stack, UI and report flags, an in-memory settings map and, in the nested Domain
 * class, server host strings. Screens read and write these through static accessors, so a value
 * set on one page is what the next page reads. loadSnLists fills SN lookup maps on a background
 * task, and getSnType and getDeviceCode then consult those maps. Startup helpers derive and
 * persist the terminal id and language preference, create data folders and copy the database to a
 * backup. Loading the class also starts a background read of project visibility flags.
 */
package com.huawei.idcservice.global;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.huawei.idcservice.domain.BaseData;
import com.huawei.idcservice.domain.Counter;
import com.huawei.idcservice.domain.DefaultValue;
import com.huawei.idcservice.domain.Device;
import com.huawei.idcservice.domain.ParamItem;
import com.huawei.idcservice.domain.Parameter;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.domain.Step;
import com.huawei.idcservice.domain.Task;
import com.huawei.idcservice.util.JsonUtil;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.SPUtils;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class GlobalStore {

    public static boolean enabled = true;
    private static String softwareName;
    /**
     * Set by setCurrentActivity. getContext falls back to it while no context has been set.
     */
    private static Activity currentActivity;
    private static boolean maintainNoPhoto;
    private static boolean healthNoPhoto = true;
    private static boolean pageEditable = true;
    private static boolean ready = true;
    private static int sequence;
    private static boolean busy;
    private static boolean paused;
    private static String deviceTypeName;
    private static String newVersionName;
    private static String projectName;
    /**
     * Null until setCurrentTask runs. getTaskName returns "" while this task or its name is null.
     */
    private static Task currentTask;
    // 所有步骤，逐个往后添加，逐个从后删除
    private static LinkedList<Step> steps;
    /**
     * Grows only through addTask. getTaskList hands out this same list object, so a caller that
     * modifies it changes the shared state.
     */
    private static LinkedList<Task> taskList = new LinkedList<>();
    /**
     * Starts as an empty Site. If setSite(null) is called, getSite creates a new Site, so getSite
     * never returns null.
     */
    private static Site site = new Site();
    private static String siteName = "";
    private static String language = "";
    private static BaseData baseData;
    private static String taskId;
    private static String serverName;
    /**
     * Set by setCounter, which also stores the same object as baseData.
     */
    private static Counter counter;
    private static boolean hidden = false;
    private static boolean readOnly = false;
    private static boolean connected = true;
    private static boolean locked = false;
    private static Intent intent = null;
    /**
     * SN to type string, filled by SnInitializeTask from the UPS SN asset and looked up for device
     * type 16. The capacity is only an initial size; the map grows as entries are added.
     */
    private static HashMap<String, String> upsSnTypes = new HashMap<>(200);
    /**
     * Type string to UPS device code, chosen from the type's suffix in applyUpsType. It is keyed
     * by type, not SN, so many SNs share one entry.
     */
    private static HashMap<String, Integer> upsDeviceCodes = new HashMap<>(200);
    /**
     * SN to type string from air_conditioning_sn_type.json, looked up for device type 32.
     */
    private static HashMap<String, String> acSnTypes = new HashMap<>(200);
    /**
     * SN to model string from air_conditioning_sn_type2.json. It is used only to tell -A from -C
     * variants when the type string alone does not decide the NetCol code, so it must be filled
     * before acSnTypes is classified.
     */
    private static HashMap<String, String> acSnModels = new HashMap<>(150);
    /**
     * Type string to air-conditioning device code. A type that classifyDevice cannot place gets no
     * entry, and getDeviceCode then returns -1 for it.
     */
    private static HashMap<String, Integer> acDeviceCodes = new HashMap<>(200);
    /**
     * Index 0 is the hide-formal-projects flag and index 1 the hide-test-projects flag. Both stay
     * false until the static initializer's background read finishes, and they also stay false when
     * no config is returned.
     */
    private static boolean[] hiddenProjectFlags = new boolean[2];
    private static boolean showHints = true;
    private static int position;
    private static int offset;
    /**
     * Kept in memory only. It also holds expiry dates keyed by project id through setExpireDate
     * and putExpireDate, so project ids and setting names share one key space.
     */
    private static Map<String, String> settings = new HashMap<>();
    /**
     * Shared by the terminal id from initDeviceId and the session values written by
     * setLoggedInDeviceType, setLoginDeviceType and setSessionValue. Whichever value was set last
     * is what getDeviceId returns.
     */
    private static String deviceId = "";
    private static boolean autoRefresh = true;
    private static int downloadProgress = 0;
    private static int httpsTarget = -1;
    private static Device device;
    private static String projectId;
    private static String selectedFilePath;
    private static boolean editable = true;
    private static int pageIndex = 0;
    private static boolean qualityNoPhoto = false;
    private static String taskType;
    /**
     * Stack of parameter pages. getPageStack and setPageStack read and write this same field.
     */
    private static LinkedList<List<Parameter>> parameterGroups = new LinkedList<>();
    private static boolean jumpToTaskList;
    private static DefaultValue defaultValue;
    private static Context context;
    private static String titleName;
    // 质量巡检不合格项得分累计
    private static int qualityScore;
    private static boolean configFileMode;
    private static boolean secondaryConfigDir = false;
    private static boolean fileChosen;
    private static boolean fileSelecting;
    private static boolean popupShowing;
    private static boolean loggingOut = false;
    private static boolean loadFromConfig;
    private static boolean fromBackupRestore;
    /**
     * Empty means unset, and getSysId then returns the stored terminal id instead.
     */
    private static String sysId = "";

    /** 禁止弹出复制、粘贴等操作菜单 */
    private static ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Returning false here cancels the action mode, so no copy, paste or select menu opens on
        // an EditText given this callback through applyNoActionMenu. The callback keeps no state,
        // so one instance serves every field.
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
        }
    };

    // 后台读取项目配置，记录是否隐藏正式项目和测试项目
    static {
        // Runs once, when GlobalStore is first loaded. The config is read on a ThreadUtil worker,
        // so class loading does not wait for it, and code that reads hiddenProjectFlags soon after
        // startup may still see the false defaults. A null config leaves both flags false.
        ProjectUtil projectUtil = new ProjectUtil();
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                ProjectsConfig config = projectUtil.getProjectsConfig();
                GlobalStore.hiddenProjectFlags[0] = config != null && config.isHiddenFormalProjects();
                GlobalStore.hiddenProjectFlags[1] = config != null && config.isHiddenTestProjects();
            }
        });
    }

    /**
     * Server host strings. The field names differ from the accessor names: setBaseHost and
     * getBaseHost use the secondaryHost field, setPrimaryHost and getPrimaryHost use baseHost, and
     * setSecondaryHost and getSecondaryHost use primaryHost. Each getter returns what its
     * same-named setter wrote.
     */
    public static class Domain {
        /**
         * Every host starts as "", so a getter returns "" rather than null until its setter is
         * called.
         */
        private static String baseHost = "";
        private static String primaryHost = "";
        private static String tertiaryHost = "";
        private static String apiHost = "";
        private static String loginHost = "";
        private static String fileHost = "";
        private static String downloadHost = "";
        private static String secondaryHost = "";
        private static String uploadHost = "";
        public static String getBaseHost() {
            return secondaryHost;
        }

        public static String getPrimaryHost() {
            return baseHost;
        }

        public static String getSecondaryHost() {
            return primaryHost;
        }

        public static String getLoginHost() {
            return loginHost;
        }

        public static String getUploadHost() {
            return uploadHost;
        }

        public static String getApiHost() {
            return apiHost;
        }

        public static String getFileHost() {
            return fileHost;
        }

        public static String getTertiaryHost() {
            return tertiaryHost;
        }

        public static String getDownloadHost(){
            return downloadHost;
        }

        public static void setBaseHost(String baseHost) {
            Domain.secondaryHost = baseHost;
        }

        public static void setPrimaryHost(String primaryHost) {
            Domain.baseHost = primaryHost;
        }

        public static void setSecondaryHost(String secondaryHost) {
            Domain.primaryHost = secondaryHost;
        }

        public static void setLoginHost(String loginHost) {
            Domain.loginHost = loginHost;
        }

        public static void setUploadHost(String uploadHost) {
            Domain.uploadHost = uploadHost;
        }

        public static void setApiHost(String apiHost) {
            Domain.apiHost = apiHost;
        }

        public static void setFileHost(String fileHost) {
            Domain.fileHost = fileHost;
        }

        public static void setTertiaryHost(String tertiaryHost) {
            Domain.tertiaryHost = tertiaryHost;
        }

        public static void setDownloadHost(String downloadHost){
            Domain.downloadHost = downloadHost;
        }

        // app_config.json (AppConfig.DomainBean) fills the hosts: cn, de and test are the China,
        // Europe and test servers of the "servername" lists; the other keys feed the web pages
        // (huawei, europa, support, fbMail) and the SAX feature prefixes (xml/apa name spaces).
        public static void setCn(String cn) {
            setPrimaryHost(cn);
        }

        public static void setDe(String de) {
            setSecondaryHost(de);
        }

        public static void setTest(String test) {
            setTertiaryHost(test);
        }

        public static void setEuropa(String europa) {
            setLoginHost(europa);
        }

        public static void setHuawei(String huawei) {
            setApiHost(huawei);
        }

        public static void setSupport(String support) {
            setFileHost(support);
        }

        public static void setFbMail(String fbMail) {
            setUploadHost(fbMail);
        }

        public static void setXmlNameSpace(String xmlNameSpace) {
            setDownloadHost(xmlNameSpace);
        }

        /**
         * Goes through setBaseHost into the secondaryHost field, so getBaseHost returns this
         * value.
         */
        public static void setApaNameSpace(String apaNameSpace) {
            setBaseHost(apaNameSpace);
        }

        /**
         * getPrimaryDomain and getFirstDomain both return the value that setCn stored through
         * setPrimaryHost. Example: after setCn("a"), both return "a".
         */
        public static String getPrimaryDomain() {
            return getPrimaryHost();
        }

        /**
         * getSecondaryDomain and getSecondDomain both return the value that setDe stored through
         * setSecondaryHost.
         */
        public static String getSecondaryDomain() {
            return getSecondaryHost();
        }

        public static String getFirstDomain() {
            return getPrimaryHost();
        }

        public static String getSecondDomain() {
            return getSecondaryHost();
        }

        /**
         * Returns the value that setTest stored through setTertiaryHost.
         */
        public static String getThirdDomain() {
            return getTertiaryHost();
        }
    }

    /**
     * Declares no members, retention or target, so it limits no values; it only marks intent.
     */
    public @interface TaskType {
    }

    /**
     * Marks the device-type int of getSnType and getDeviceCode, whose switches recognize 16 and
     * 32. The compiler does not restrict the values passed.
     */
    public @interface DevType {}

    public static String getDeviceTypeName() {
        return deviceTypeName;
    }

    public static Task getCurrentTask() {
        return currentTask;
    }

    public static String getTaskType() {
        return taskType;
    }

    public static void setTaskType(String taskType) {
        GlobalStore.taskType = taskType;
    }

    public static boolean isReadOnly() {
        return readOnly;
    }

    public static void setReadOnly(boolean readOnly) {
        GlobalStore.readOnly = readOnly;
    }

    public static String getProjectName() {
        return projectName;
    }

    public static void setProjectName(String projectName) {
        GlobalStore.projectName = projectName;
    }

    /**
     * 在后台读取 assets 中的 SN 列表
     *
     * @param context
     */
    public static void loadSnLists(Context context) {
        // Returns at once. Until the task has filled the maps, getSnType gives "" and
        // getDeviceCode gives -1 for every SN. AsyncTask.execute must be called on the main
        // thread, and each call starts a new task that reads the same assets again.
        new SnInitializeTask(context).execute();
    }

    public static String getSetting(String key) {
        // containsKey is checked first so that a missing key yields "" instead of null. A key
        // stored with a null value still returns null.
        if (settings.containsKey(key)) {
            return settings.get(key);
        }

        return "";
    }

    public static void putSetting(String key, String value) {
        // Overwrites any earlier value for the key. Values live only in memory for the life of the
        // process.
        settings.put(key, value);
    }

    public static void handleParamItem(ParamItem group) {
    }

    public static void handleParamList(List<Parameter> group) {
    }

    public static void setNewVersionCode(String code) {
    }

    public static void handleFlagSetting(boolean flag) {
    }

    public static void setBaseData(BaseData data) {
        baseData = data;
    }

    //初始化语言设置
    public static void initLanguage(Context context){
        // SPUtils must be initialized before any getString or putString below. The key
        // systemLanguage records the phone language seen on an earlier call, and the key language
        // holds the app language.
        SPUtils.initPreferences(context);
        String systemLanguage = SPUtils.getString("systemLanguage","");
        // 获取当前手机的语言设置
        String phoneLanguage = Locale.getDefault().getLanguage();
        // 读取用户设置的语言设置
        String userLanguage = SPUtils.getString("language", "");
        // A user choice exists but no phone language has been recorded yet. Only the phone
        // language is recorded, and the user's choice stays as it is.
        if (!TextUtils.isEmpty(userLanguage)
            && TextUtils.isEmpty(systemLanguage)) {
            SPUtils.putString("systemLanguage", phoneLanguage);
            return;
        }
        // Reached when nothing has been recorded yet or the phone language has changed since it
        // was recorded; then the app language follows the phone. Example: recorded "zh" and phone
        // now "fr" gives systemLanguage "fr" and language "en". If the phone language is
        // unchanged, nothing is written and a user choice is kept.
        if (TextUtils.isEmpty(systemLanguage) || !phoneLanguage.equals(systemLanguage)) {
            SPUtils.putString("systemLanguage", phoneLanguage);
            // Locale.getLanguage returns the bare language code, so a Chinese phone gives "zh" and
            // maps to "zh-rCN". Every other language falls back to "en".
            if (Locale.CHINESE.getLanguage().equals(phoneLanguage)
                || "zh-rCN".equals(phoneLanguage)) {
                SPUtils.putString("language", "zh-rCN");
            } else {
                SPUtils.putString("language","en");
            }
        }
    }

    @SuppressLint("HardwareIds")
    public static void initDeviceId(Context context) {
        // A previously persisted id always wins, so once derived the id stays the same on later
        // launches.
        String device_id = SharedPreferencesUtil.getInstance().getString("deviceID","");
        if (!TextUtils.isEmpty(device_id)) {
            setDeviceId(device_id);
            return;
        }

        // Below API 29 the IMEI is tried when READ_PHONE_STATE is granted. Without that
        // permission, and on API 29 and above, ANDROID_ID is used.
        if (Build.VERSION.SDK_INT < 29) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean isPermissionOk = ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
            if (!isPermissionOk) {
                device_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            } else {
                // A null or empty IMEI leaves device_id as the empty default read above, so the
                // next check falls back to ANDROID_ID.
                if (tm != null && tm.getDeviceId() != null && !tm.getDeviceId().equals("")) {
                    device_id = tm.getDeviceId();
                }
                if (device_id == null || device_id.length() == 0) {
                    device_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                }
            }
        } else {
            device_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        }

        // 标识为空时随机生成
        if (TextUtils.isEmpty(device_id)) {
            // This check has to come before the two lowercase comparisons below, because
            // Settings.Secure.getString can return null and toLowerCase would then throw. The
            // replacement is 32 hex characters: a random UUID with its dashes removed.
            device_id = UUID.randomUUID().toString().replace("-", "");
        }

        // 已知的无效 ANDROID_ID，随机生成
        if (TextUtils.equals("9774d56d682e549c",device_id.toLowerCase(Locale.ENGLISH))) {
            device_id = UUID.randomUUID().toString().replace("-", "");
        }

        // 标识为未知时随机生成
        if (TextUtils.equals(Build.UNKNOWN,device_id.toLowerCase(Locale.ENGLISH))) {
            // Build.UNKNOWN is the platform's placeholder string. Comparing the lowercased id
            // catches any capitalization of it.
            device_id = UUID.randomUUID().toString().replace("-", "");
        }
        // Persisting the id means later calls return at the first check. It also lets
        // getStoredDeviceId read the id after deviceId has been overwritten by a session value.
        SharedPreferencesUtil.getInstance().putString("deviceID", device_id);
        setDeviceId(device_id);
    }

    public static LinkedList<List<Parameter>> getParameterGroups() {
        return parameterGroups;
    }

    public static Device getDevice() {
        return device;
    }

    public static Counter getCounter() {
        return counter;
    }

    public static String getSiteName() {
        return siteName;
    }

    public static void setSiteName(String siteName) {
        GlobalStore.siteName = siteName;
    }

    /**
     * 已保存的服务器地址是否包含主域名
     *
     * @return
     */
    public static boolean isServerAddressMatched() {
        // Only the saved address is lowercased, so the primary host must already be lowercase to
        // match. The saved value is read under key "sdtrpServeraddress", not from a field.
        String serverAddress = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress","");
        String mainServerAddress = Domain.getPrimaryHost();
        Domain.getTertiaryHost();
        // Example: a saved "Abc.Def" is lowercased to "abc.def", which contains a primary host
        // "abc" but not "Abc".
        return serverAddress.toLowerCase().contains(mainServerAddress);
    }

    public static int getSequence() {
        return sequence;
    }

    public static void setSequence(int sequence) {
        GlobalStore.sequence = sequence;
    }

    public static String getNewVersionName() {
        return newVersionName;
    }

    public static boolean isSpecialProject(){
        // The id comes from the shared site, not from the projectId field set by setProjectId. It
        // is compared by exact string equality against a fixed list of eight ids. isOneStepMode,
        // isReservationMode and isParallelEnabled all return this same answer.
        String projectId = GlobalStore.getSite().getProjectId();
        List<String> list = new ArrayList<>();
        list.add("bc54c9213d2f40eab5ec9631ce884016");
        list.add("2ed0b6eb79934269a781771d301d1f5f");
        list.add("5f77c8bfc2cf4ce79ae36d1af954e99e");
        list.add("4020ede686334674867815dcc24df5fe");
        list.add("6e62353978484ddeb3f32b761e925be0");
        list.add("8591df05ea744621b5eb03fd4dab6721");
        list.add("24461f199fd14e93b8ebf62b1336195b");
        list.add("890e4027899746e7a6c18904765b676a");
        for(String str : list){
            if(projectId.equals(str)){
                return true;
            }
        }
        return false;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static void setDeviceId(String deviceId) {
        GlobalStore.deviceId = deviceId;
    }

    public static void setPosition(int position) {
        GlobalStore.position = position;
    }

    public static Step getLastStep() {
        // Returns null rather than throwing when nothing was pushed or every step was removed.
        // Otherwise it returns the step pushed most recently.
        if (steps == null || steps.isEmpty()) {
            return null;
        }
        return steps.getLast();
    }

    public static int getPosition() {
        return position;
    }

    // 16 为 UPS，32 为空调
    public static int getDeviceCode(@DevType int devtype, String sn) {
        // Two lookups are made: SN to type, then type to code. Example: getDeviceCode(16, sn) with
        // an unknown sn gets "" from getSnType and returns -1 at once. A known SN whose type got
        // no code from classifyDevice gets null from the map and also returns -1. Any devtype
        // other than 16 or 32 returns -1, because getSnType yields "" for it.
        Integer number = -1;
        String type = getSnType(devtype, sn);
        if (TextUtils.isEmpty(type)) {
            return number;
        }
        switch (devtype) {
            case 16:
                number = upsDeviceCodes.get(type);
                break;
            case 32:
                number = acDeviceCodes.get(type);
                break;
            default:
                break;
        }
        return number != null ? number : -1;
    }

    public static String getTaskId() {
        return taskId;
    }

    public static void setTaskId(String taskId) {
        GlobalStore.taskId = taskId;
    }

    public static String getServerName() {
        return serverName;
    }

    public static void setServerName(String serverName) {
        GlobalStore.serverName = serverName;
    }

    public static void setCurrentTask(Task task) {
        currentTask = task;
    }

    public static void addTask(Task task) {
        taskList.add(task);
    }

    public static LinkedList<Task> getTaskList() {
        return taskList;
    }

    public static void removeLastStep(){
        // Precondition: at least one step must be present. LinkedList.removeLast throws on an
        // empty list, and the field is null before the first pushStep. Together with pushStep it
        // works as a last-in, first-out stack.
        steps.removeLast();
    }

    /**
     * @param step
     */
    public static void pushStep(Step step) {
        // Creates the list on first use. Steps are appended at the end, so getLastStep returns the
        // newest one.
        if (steps == null) {
            steps = new LinkedList<Step>();
        }
        steps.add(step);
    }

    /**
     * @return
     */
    public static Site getSite() {
        if (site == null) {
            site = new Site();
        }

        return site;
    }

    public static void setSite(Site site) {
        GlobalStore.site = site;
    }

    public static String getProjectId() {
        return projectId;
    }

    public static void setProjectId(String projectId) {
        GlobalStore.projectId = projectId;
    }

    public static String getSoftwareName() {
        return softwareName;
    }

    public static void setSoftwareName(String softwareName) {
        GlobalStore.softwareName = softwareName;
    }

    public static boolean isEditable() {
        return editable;
    }

    public static void setEditable(boolean editable) {
        GlobalStore.editable = editable;
    }

    public static void setNewVersionName(String newVersionName) {
        GlobalStore.newVersionName = newVersionName;
    }

    public static void setDeviceTypeName(String deviceTypeName) {
        GlobalStore.deviceTypeName = deviceTypeName;
    }

    /**
     * @param defaultValue
     */
    public static void setDefaultValue(DefaultValue defaultValue) {
        GlobalStore.defaultValue = defaultValue;
    }

    /**
     * @return
     */
    public static DefaultValue getDefaultValue() {
        return defaultValue;
    }

    public static String getSelectedFilePath() {
        return selectedFilePath;
    }

    public static void setSelectedFilePath(String selectedFilePath) {
        GlobalStore.selectedFilePath = selectedFilePath;
    }

    public static boolean isAutoRefresh() {
        return autoRefresh;
    }

    public static void setAutoRefresh(boolean autoRefresh) {
        GlobalStore.autoRefresh = autoRefresh;
    }

    public static int getOffset() {
        return offset;
    }

    public static void setOffset(int offset) {
        GlobalStore.offset = offset;
    }

    /**
     * @return
     */
    public static boolean isJumpToTaskList() {
        return jumpToTaskList;
    }

    // 任务已存在时回到任务列表，并按设备类型、站点、任务类型筛选（TaskFragment.onResume）
    public static void setJumpToTaskList(boolean jumpToTaskList) {
        GlobalStore.jumpToTaskList = jumpToTaskList;
    }

    public static String getSavedServerAddress() {
        // Persisted server address, or "" when none was saved. Nothing in GlobalStore writes this
        // key.
        return SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "");

    }

    public static void applyNoActionMenu(EditText datetimetext) {
        // Installs the shared callback. This only suppresses the selection menu; it does not make
        // the text read-only.
        datetimetext.setCustomSelectionActionModeCallback(actionModeCallback);
    }

    public static int getDownloadProgress() {
        return downloadProgress;
    }

    public static void setDownloadProgress(int downloadProgress) {
        GlobalStore.downloadProgress = downloadProgress;
    }

    public static int getPageIndex() {
        return pageIndex;
    }

    public static void setPageIndex(int pageIndex) {
        GlobalStore.pageIndex = pageIndex;
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setConnected(boolean connected) {
        GlobalStore.connected = connected;
    }

    public static Intent getIntent() {
        return intent;
    }

    public static void setIntent(Intent intent) {
        GlobalStore.intent = intent;
    }



    public static boolean isUpsDevice() {
        // Compares exact enum constant names with deviceTypeName, so case must match. A null
        // deviceTypeName gives false, because equals(null) returns false.
        return GlobalEnum.DeviceType.UPS5000.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.UPS5000A.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.UPS5000E.name().equals(deviceTypeName);
    }

    public static boolean isNetColDevice() {
        // Uses the same exact-name, null-tolerant test as isUpsDevice, here over eleven NetCol
        // constant names.
        return GlobalEnum.DeviceType.NetCol8000A.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000C.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000A_42KW.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000A_25KW.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000C_65kW80kW.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000E_AHU.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000C_3032.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol8000_13KW.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000CH110.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000A_46kW.name().equals(deviceTypeName)
                || GlobalEnum.DeviceType.NetCol5000_A035.name().equals(deviceTypeName);
    }

    public static boolean isMaintainNoPhoto() {
        return maintainNoPhoto;
    }

    public static void setMaintainNoPhoto(boolean maintainNoPhoto) {
        GlobalStore.maintainNoPhoto = maintainNoPhoto;
    }

    public static boolean isLocked() {
        return locked;
    }

    public static void setLocked(boolean locked) {
        GlobalStore.locked = locked;
    }

    public static boolean isQualityNoPhoto() {
        return qualityNoPhoto;
    }

    public static void setQualityNoPhoto(boolean qualityNoPhoto) {
        GlobalStore.qualityNoPhoto = qualityNoPhoto;
    }

    public static boolean isReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        GlobalStore.ready = ready;
    }

    public static boolean isPaused() {
        return paused;
    }

    public static void setPaused(boolean paused) {
        GlobalStore.paused = paused;
    }

    /**
     * @param vehicles
     */
    public static void setParameterGroups(LinkedList<List<Parameter>> vehicles) {
        // Replaces the list object itself, so a list obtained earlier from getParameterGroups or
        // getPageStack no longer reflects the stored stack.
        parameterGroups = vehicles;
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity currentActivity) {
        GlobalStore.currentActivity = currentActivity;
    }

    public static BaseData getBaseData() {
        return baseData;
    }

    // 16 为 UPS，32 为空调
    public static String getSnType(@DevType int devtype, String sn) {
        // Returns "" for an unknown SN, for an SN looked up before loadSnLists has filled the
        // maps, and for any devtype other than 16 (UPS map) or 32 (air-conditioning map). Callers
        // therefore never get null.
        String type = null;
        switch (devtype) {
            case 16:
                type = upsSnTypes.get(sn);
                break;
            case 32:
                type = acSnTypes.get(sn);
                break;
            default:
                break;
        }

        return type != null ? type : "";
    }

    public static boolean isShowHints() {
        return showHints;
    }

    public static void setShowHints(boolean showHints) {
        GlobalStore.showHints = showHints;
    }

    public static String getLanguage() {
        return language;
    }

    public static void setLanguage(String language) {
        GlobalStore.language = language;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static void setBusy(boolean busy) {
        GlobalStore.busy = busy;
    }

    public static boolean isHealthNoPhoto() {
        return healthNoPhoto;
    }

    public static void setHealthNoPhoto(boolean healthNoPhoto) {
        GlobalStore.healthNoPhoto = healthNoPhoto;
    }

    public static int getHttpsTarget() {
        return httpsTarget;
    }

    public static void setHttpsTarget(int httpsTarget) {
        GlobalStore.httpsTarget = httpsTarget;
    }

    public static boolean isPageEditable() {
        return pageEditable;
    }

    public static void setPageEditable(boolean pageEditable) {
        GlobalStore.pageEditable = pageEditable;
    }

    public static void setDevice(Device device) {
        GlobalStore.device = device;
    }

    public static boolean isHidden() {
        return hidden;
    }

    public static void setHidden(boolean hidden) {
        GlobalStore.hidden = hidden;
    }


    // ------------------------------------------------------------------ 会话上下文

    public static void setContext(Context context) {
        GlobalStore.context = context;
    }

    /**
     * The context last handed over by setContext; before any call of it the current activity.
     */
    public static Context getContext() {
        return context != null ? context : currentActivity;
    }

    /**
     * 本终端标识（IMEI 或 ANDROID_ID），由 initDeviceId 生成并保存在 "deviceID" 中。
     * The stored value is read, because the deviceId field also carries the login marker of the
     * connected device and is cleared when a device session ends.
     */
    public static String getStoredDeviceId() {
        String id = SharedPreferencesUtil.getInstance().getString("deviceID", "");
        return TextUtils.isEmpty(id) ? deviceId : id;
    }

    // ------------------------------------------------------------------ 任务、站点、步骤

    public static String getTaskName() {
        // Name of the current task, used as the last folder of the report path.
        return currentTask != null && currentTask.getTaskName() != null ? currentTask.getTaskName() : "";
    }

    public static Site getCurrentSite() {
        // getCurrentSite, getCurrentProject, getProject and getSelectedSite all return the one
        // shared Site from getSite. A change made through any of them is seen by all of them.
        return getSite();
    }

    public static Site getCurrentProject() {
        return getSite();
    }

    public static Site getProject() {
        return getSite();
    }

    public static Site getSelectedSite() {
        return getSite();
    }

    public static void setCurrentSite(Site site) {
        // Same as setSite. Passing null here makes the next getSite create a fresh empty Site.
        setSite(site);
    }

    // 新建任务后由 GuideActivityControl 从配置文件解析一次任务
    public static boolean isLoadFromConfig() {
        return loadFromConfig;
    }

    public static void setLoadFromConfig(boolean loadFromConfig) {
        GlobalStore.loadFromConfig = loadFromConfig;
    }

    public static boolean isOneStepMode() {
        return isSpecialProject();
    }

    public static boolean isReservationMode() {
        return isSpecialProject();
    }

    public static boolean isParallelEnabled() {
        return isSpecialProject();
    }

    // ------------------------------------------------------------------ 设备类型与登录标记

    public static void setLoggedInDeviceType(String deviceType) {
        // Writes the value into deviceId, replacing the terminal id held there. Only the
        // preference-backed getStoredDeviceId keeps returning the terminal id afterwards.
        setDeviceId(deviceType);
    }

    public static void setLoginDeviceType(String deviceType) {
        setDeviceId(deviceType);
    }

    public static void setSessionValue(String value) {
        setDeviceId(value);
    }

    public static boolean isLoggingOut() {
        return loggingOut;
    }

    // ------------------------------------------------------------------ 数据设置页的数据

    public static void setCounter(Counter counter) {
        // Stores the counter in both fields, so getBaseData returns it afterwards. A later
        // setBaseData changes getBaseData without changing getCounter.
        GlobalStore.counter = counter;
        setBaseData(counter);
    }

    public static LinkedList<List<Parameter>> getPageStack() {
        return getParameterGroups();
    }

    public static void setPageStack(LinkedList<List<Parameter>> pageStack) {
        setParameterGroups(pageStack);
    }

    public static String getTitleName() {
        return titleName;
    }

    public static void setTitleName(String titleName) {
        GlobalStore.titleName = titleName;
    }

    // ------------------------------------------------------------------ 报告导出标记

    public static int getQualityScore() {
        return qualityScore;
    }

    public static void setQualityScore(Integer qualityScore) {
        // A null Integer becomes 0 instead of throwing when it is unboxed into the int field.
        GlobalStore.qualityScore = qualityScore != null ? qualityScore : 0;
    }

    /** 质量巡检汇总页的不合格得分合计 */
    public static String getQualityScoreText() {
        // Example: a score of 7 yields "7". Before any setQualityScore call, the field's default
        // gives "0".
        return String.valueOf(qualityScore);
    }

    // ------------------------------------------------------------------ 文件选择

    public static void setConfigFileMode(boolean configFile) {
        // This flag also decides isResultByIntent, which returns the same field.
        configFileMode = configFile;
    }

    public static boolean isConfigFileMode() {
        return configFileMode;
    }

    public static boolean isSecondaryConfigDir() {
        return secondaryConfigDir;
    }

    // 配置文件模式下选中的路径经 Intent 返回，否则经 setSelectedFilePath 保存
    public static boolean isResultByIntent() {
        return configFileMode;
    }

    public static void setFileChosen(boolean chosen) {
        fileChosen = chosen;
    }

    public static void setFileSelecting(boolean selecting) {
        fileSelecting = selecting;
    }

    // ------------------------------------------------------------------ 界面状态

    public static boolean isPopupShowing() {
        return popupShowing;
    }

    public static void setPopupShowing(boolean showing) {
        popupShowing = showing;
    }

    // ------------------------------------------------------------------ 服务器、版本、授权

    /** 当前云服务器名称，未选择时为 "" */
    public static String getServerNameOrEmpty() {
        String name = getServerName();
        return name == null ? "" : name;
    }

    public static void setExpireDate(String projectId, String date) {
        // Stores the date in the in-memory settings map, with the project id as key. Read it back
        // with getSetting(projectId), which gives "" if none was stored. putExpireDate does
        // exactly the same.
        putSetting(projectId, date);
    }

    public static void putExpireDate(String projectId, String date) {
        putSetting(projectId, date);
    }

    public static String getSysId() {
        // The terminal identity (deviceID) until another id has been set.
        return TextUtils.isEmpty(sysId) ? getStoredDeviceId() : sysId;
    }

    public static void setSysId(String sysId) {
        GlobalStore.sysId = sysId;
    }

    // 承诺书签署检查始终开启
    public static boolean isCommitmentEnabled() {
        return true;
    }

    public static boolean isCommitmentRequired() {
        // Always true, because it delegates to isCommitmentEnabled.
        return isCommitmentEnabled();
    }

    // 用户授权确认只需一次，保存在偏好设置中
    public static boolean isUserAuthorized() {
        return SharedPreferencesUtil.getInstance().getBoolean("userAuthorized", false);
    }

    public static void setUserAuthorized(boolean authorized) {
        // Persisted, so the value survives restarts until it is set again. When nothing is stored,
        // isUserAuthorized reads false.
        SharedPreferencesUtil.getInstance().putBoolean("userAuthorized", authorized);
    }

    // ------------------------------------------------------------------ 启动时的目录与数据库

    public static void setFromBackupRestore(boolean fromBackupRestore) {
        GlobalStore.fromBackupRestore = fromBackupRestore;
    }

    /**
     * 创建应用数据目录
     */
    public static void createFolders(Context context) {
        // mkdirs also creates any missing parents, so the list order does not matter for nesting.
        // A directory that already exists is skipped. A failed creation is only logged, and the
        // loop goes on to the next directory.
        String[] dirs = {GlobalConstant.appRootDir, GlobalConstant.dbDir, GlobalConstant.imageDir,
            GlobalConstant.xmlDir, GlobalConstant.excelDir, GlobalConstant.reportDir,
            GlobalConstant.signatureDir, GlobalConstant.CONFIG_DIR, GlobalConstant.DOWNLOAD_DIR,
            GlobalConstant.apkDownloadDir, GlobalConstant.upsFaultDataDir,
            GlobalConstant.netcolFaultDataDir};
        for (String dir : dirs) {
            File file = new File(dir);
            if (!file.exists() && !file.mkdirs()) {
                Log.d("", "mkdirs failed: " + dir);
            }
        }
    }

    /**
     * 备份本地数据库：idcservice.db 复制为同目录下的 idcservice.db.bak
     */
    public static void backupDatabase(Context context) {
        File db = new File(GlobalConstant.dbDir, "idcservice.db");
        // With no database file there is nothing to copy. isFile also rejects a directory with
        // that name.
        if (!db.isFile()) {
            return;
        }
        File backup = new File(GlobalConstant.dbDir, "idcservice.db.bak");
        InputStream in = null;
        OutputStream out = null;
        // FileOutputStream truncates any earlier backup, so only the latest copy is kept. Bytes
        // are copied in 8192-byte blocks until read returns -1 at end of file. An IOException is
        // logged and not rethrown, and both streams are closed in finally whatever happened.
        try {
            in = new FileInputStream(db);
            out = new FileOutputStream(backup);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            Log.d("", "backupDatabase failed: " + e.getMessage());
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable closeable) {
        // Accepts null so that the finally blocks can pass streams that were never opened. A
        // failure to close is logged, not thrown.
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.d("", e.getMessage());
        }
    }

    /**
     * Reads three JSON assets on a background thread and fills the static SN maps. onPostExecute
     * is not overridden, so nothing here signals when the work is done.
     */
    private static class SnInitializeTask extends AsyncTask<Void, Void, Void> {

        private Context context;

        private SnInitializeTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... objects) {
            String json = readAsset(context, "snlist/ups_sn_type.json");
            List<DeviceSnBean> list = JsonUtil.parseList(json, DeviceSnBean.class);
            // Each SN goes under its own key, so a duplicate SN later in the file overwrites the
            // earlier type. The code entry for a type is written again for each SN that shares it.
            for (DeviceSnBean bean : list) {
                String sn = bean.getSn();
                String type = bean.getType();
                upsSnTypes.put(sn, type);
                classifyDevice(type, sn);
            }

            // The model list must be loaded before the air-conditioning type list below.
            // classifyDevice looks up acSnModels by SN to choose the -A or -C code for NetCol
            // types.
            json = readAsset(context, "snlist/air_conditioning_sn_type2.json");
            list = JsonUtil.parseList(json, DeviceSnBean.class);
            for (DeviceSnBean bean : list) {
                String sn = bean.getSn();
                String type = bean.getType();
                acSnModels.put(sn, type);
            }

            json = readAsset(context, "snlist/air_conditioning_sn_type.json");
            list = JsonUtil.parseList(json, DeviceSnBean.class);
            for (DeviceSnBean bean : list) {
                String sn = bean.getSn();
                String type = bean.getType();
                acSnTypes.put(sn, type);
                classifyDevice(type, sn);
            }

            return null;
        }

        /**
         * Lines are joined without separators, which does not matter for JSON. On an IOException
         * the error is logged and whatever was read so far, possibly "", is returned. Closing the
         * reader also closes the asset stream it wraps.
         */
        private String readAsset(Context context, String file) {
            BufferedReader reader = null;
            StringBuilder builder = new StringBuilder();
            try {
                InputStream inputStream = context.getAssets().open(file);
                reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
            } catch (IOException e) {
                Log.d("", e.getMessage());
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        Log.d("", e.getMessage());
                    }
                }
            }

            return builder.toString();
        }

        private void classifyDevice(String type, String sn) {
            // Empty or null types, and types with no recognized prefix, get no code.
            if (TextUtils.isEmpty(type)) {
                return;
            }

            // Locale.ENGLISH keeps the lowercasing independent of the phone's locale. Only the
            // prefix tests use the lowercase form; the maps are keyed by the type exactly as
            // written.
            String lowerType = type.toLowerCase(Locale.ENGLISH);
            // The UPS branch writes upsDeviceCodes; every other branch writes acDeviceCodes.
            if (lowerType.startsWith("ups5000")) {
                applyUpsType(type, lowerType);
            } else if (lowerType.startsWith("netcol5000")) {
                applyNetCol5000Type(type, sn, lowerType);
            } else if (lowerType.startsWith("netcol8000")) {
                applyNetCol8000Type(type, sn, lowerType);
            } else if (lowerType.startsWith("fusionmodule1000")) {
                // FusionModule types map straight to their codes, with no SN lookup.
                acDeviceCodes.put(type, GlobalEnum.DeviceType.FusionModule1000.getCode());
            } else if (lowerType.startsWith("fusionmodule2000")) {
                acDeviceCodes.put(type, GlobalEnum.DeviceType.FusionModule2000.getCode());
            }
        }

        private void applyUpsType(String type, String lowerType) {
            // Example: "UPS5000-A" lowercases to "ups5000-a", which ends with "-a", so it gets the
            // UPS5000A code. A type ending in neither "-a" nor "-e" gets the plain UPS5000 code.
            if (lowerType.endsWith("-a")) {
                upsDeviceCodes.put(type, GlobalEnum.DeviceType.UPS5000A.getCode());
            } else if (lowerType.endsWith("-e")) {
                upsDeviceCodes.put(type, GlobalEnum.DeviceType.UPS5000E.getCode());
            } else {
                upsDeviceCodes.put(type, GlobalEnum.DeviceType.UPS5000.getCode());
            }
        }

        private void applyNetCol5000Type(String type, String sn, String lowerType) {
            // The checks run in order and the first match wins, so a type containing both "25kw"
            // and "35" gets the 25 kW code. Example: "NetCol5000-C65kW" misses 25kw, 42kw, 30kw
            // and 32kw, then matches 65kw.
            if (lowerType.toLowerCase().contains("25kw".toLowerCase())) {
                acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000A_25KW.getCode());
            } else if (lowerType.toLowerCase().contains("42kw".toLowerCase())) {
                acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000A_42KW.getCode());
            } else if (lowerType.toLowerCase().contains("30kw".toLowerCase()) || lowerType.toLowerCase().contains("32kw".toLowerCase())) {
                acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000C_3032.getCode());
            } else if (lowerType.toLowerCase().contains("65kw".toLowerCase()) || lowerType.toLowerCase().contains("80kw".toLowerCase())) {
                acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000C_65kW80kW.getCode());
            } else {
                // Only after every kW pattern has failed does a bare "35" anywhere in the type
                // select the A035 code.
                if (lowerType.toLowerCase().contains("35".toLowerCase())) {
                    acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000_A035.getCode());
                } else {
                    // With no kW or 35 match, the variant comes from the SN's model in acSnModels:
                    // a model ending in "-A" or "-C" (case-sensitive) picks the A or C code. An
                    // empty SN, an unknown SN or any other suffix leaves the type without a code.
                    if (TextUtils.isEmpty(sn)) {
                        return;
                    }

                    String snModel = acSnModels.get(sn);
                    if (snModel == null) {
                        return;
                    }

                    if (snModel.endsWith("-A")) {
                        acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000A.getCode());
                    } else if (snModel.endsWith("-C")) {
                        acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol5000C.getCode());
                    }
                }
            }
        }

        private void applyNetCol8000Type(String type, String sn, String lowerType) {
            // A type containing "13kw" maps directly. Any other NetCol8000 type is decided by the
            // SN's model suffix as in applyNetCol5000Type, and gets no code when that fails.
            if (lowerType.toLowerCase().contains("13kw".toLowerCase())) {
                acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol8000_13KW.getCode());
            } else {
                if (TextUtils.isEmpty(sn)) {
                    return;
                }

                String snModel = acSnModels.get(sn);
                if (snModel == null) {
                    return;
                }

                if (snModel.endsWith("-A")) {
                    acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol8000A.getCode());
                } else if (snModel.endsWith("-C")) {
                    acDeviceCodes.put(type, GlobalEnum.DeviceType.NetCol8000C.getCode());
                }
            }
        }
    }
}

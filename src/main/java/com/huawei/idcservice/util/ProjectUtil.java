/*
 * Keeps two JSON configs in app storage current and uses one of them to hide sites. The owner
 * config maps owner names to provinces, and the projects config holds flags that hide formal or
 * test categories. For each config, a missing local file is first copied from the bundled assets.
 * The file is then deleted and copied again when the asset version is higher, and finally it is
 * read. Site filtering drops every site whose category the projects config hides. The background
 * tasks share the static lock, the handler's message count and the projects and projectsConfig
 * fields across threads.
 */
package com.huawei.idcservice.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.json.JsonSanitizer;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.ProjectOwnerConfig;
import com.huawei.idcservice.global.Projects;
import com.huawei.idcservice.global.ProjectsConfig;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectUtil {
    /**
     * The lock is static, so every instance shares one monitor: the handler notifies on it and
     * ProjectsFilterTask waits on it.
     */
    private static final Object lock =new Object();

    /**
     * ProjectsFilterTask reads this field, and filterByProjects returns the site list unchanged
     * while it is null.
     */
    private Projects projects;

    /**
     * FileTask writes this field on a worker thread and ProjectsFilterTask reads it after waking
     * from the lock.
     */
    private ProjectsConfig projectsConfig;

    private Handler handler;

    /**
     * Running sum of the what codes of handled messages, touched only on the handler thread and
     * never reset.
     */
    private int messageCount=0;

    public ProjectUtil() {

        // Each instance starts its own HandlerThread, so handleMessage runs on that looper and not
        // on the caller's thread.
        final HandlerThread handlerThread = new HandlerThread("ProjectUtil");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                messageCount+=msg.what;
                // A message of 16 plus one of 32 make 48 and wake one waiter; because the sum is
                // never reset, later messages pass 48 and notify nothing.
                if(messageCount==16+32){
                    synchronized (lock) {
                        // notify must run while holding the lock's monitor, or it throws
                        // IllegalMonitorStateException.
                        lock.notify();
                    }
                }
            }
        };
    }

    private class FileTask implements Runnable {
        @Override
        public void run() {
            // Reads the local file without refreshing it from the assets, then posts 32 towards
            // the 48 total.
            projectsConfig = readLocalConfig();
            handler.obtainMessage(32).sendToTarget();
        }
    }

    /**
     * The check for the exact text showTestProjects": "1" (one space, any case) only logs;
     * JsonUtil parses the content either way.
     */
    private ProjectsConfig readLocalConfig() {
        // 读取Json配置文件
        String content = FileUtils.readFile(new File(GlobalConstant.LOCAL_PROJECTS_CONFIG_PATH));
        // 测试配置分支
        if (content.toLowerCase().contains("showTestProjects\": \"1\"".toLowerCase())) {
            Log.i("", "project test config enable");
        } else {
            Log.i("", "project test config disable");
        }
        return JsonUtil.parseObject(content, ProjectsConfig.class);
    }

    /**
     * Returns the owner config text after making sure the local copy exists and is not older than
     * the asset copy, or returns null when a stale file cannot be deleted.
     */
    public static String loadProjectsConfigFile() {
        if (!configFileExists()) { //文件不存在，复制一个
            copyOwnerConfig();
        } else {
            // 判断文件是否为最新版本
            if (isOwnerConfigNewer()) {
                // The copy runs only after a successful delete; if the delete fails, the old file
                // stays and the method returns null.
                boolean result = new File(GlobalConstant.LOCAL_OWNER_CONFIG_PATH).delete();
                Log.i("", "[ProjectUtil] The file 'projects_config.json' is need update.");
                if (!result) {
                    return null;
                }
                copyOwnerConfig();
            }
        }

        return FileUtils.readFile(new File(GlobalConstant.LOCAL_OWNER_CONFIG_PATH));
    }

    /**
     * Fills ownerProvinces (owner name to province) from the owner config. An empty config or one
     * with special characters returns early and leaves the map as it was. The JSON is sanitised
     * before Gson reads it, and a later duplicate name overwrites an earlier one.
     */
    public static void loadOwnerProvinces(Map<String, String> ownerProvinces) {
        // Reading the config may itself copy or replace the local owner file first.
        String json = loadProjectsConfigFile();
        if (TextUtils.isEmpty(json)) {
            return;
        }

        if (containsSpecialChar(json)) {
            Log.d("", "json owner is contain special char");
            return;
        }

        ProjectOwnerConfig config = new Gson().fromJson(JsonSanitizer.sanitize(json), ProjectOwnerConfig.class);
        ownerProvinces.clear();
        if (config != null) {
            for (int i = 0; i < config.getArray().size(); i++) {
                ownerProvinces.put(config.getArray().get(i).getName(), config.getArray().get(i).getProvince());
            }
        }
    }

    private boolean localConfigExists() {
        File file = new File(GlobalConstant.LOCAL_PROJECTS_CONFIG_PATH);
        return file.exists();
    }

    /**
     * Any special character in either file counts as newer and forces a recopy; otherwise the
     * versions are compared as integers, so asset "3" against local "2" gives true and equal
     * versions give false.
     */
    private static boolean isOwnerConfigNewer() {
        String assetsProjectJson = FileUtils.readAssetFile(MyApplication.getAppContext(), "projectsConfig/projects_owner_config.json");
        String localProjectJson = FileUtils.readFile(new File(GlobalConstant.LOCAL_OWNER_CONFIG_PATH));
        if (containsSpecialChar(assetsProjectJson) || containsSpecialChar(localProjectJson)) {
            Log.d("", "json owner is contain special char");
            return true;
        } else {
            Gson gson = new Gson();
            ProjectOwnerConfig assetsProjectInfo = gson.fromJson(JsonSanitizer.sanitize(assetsProjectJson), ProjectOwnerConfig.class);
            ProjectOwnerConfig localProjectInfo = gson.fromJson(JsonSanitizer.sanitize(localProjectJson), ProjectOwnerConfig.class);
            return Integer.parseInt(assetsProjectInfo.getVersion()) > Integer.parseInt(localProjectInfo.getVersion());
        }
    }

    /**
     * @return true:已更新，false:没有更新
     */
    private boolean isConfigUpdated() {
        // Parses both the bundled and the local projects config on every call.
        ProjectsConfig assetProjectsConfig = loadAssetConfig();
        ProjectsConfig localConfig = readLocalConfig();
        return isConfigFileUpdated(localConfig, assetProjectsConfig);
    }

    private static boolean configFileExists() {
        File file = new File(GlobalConstant.LOCAL_OWNER_CONFIG_PATH);
        return file.exists();
    }

    private static void copyOwnerConfig() {
        FileUtils.copyAssetFile("projectsConfig/projects_owner_config.json", GlobalConstant.LOCAL_OWNER_CONFIG_PATH);
    }

    private void copyProjectsConfig() {
        FileUtils.copyAssetFile("projectsConfig/projects_config.json", GlobalConstant.LOCAL_PROJECTS_CONFIG_PATH);
    }

    private ProjectsConfig loadAssetConfig() {
        String projectsConfigJson = FileUtils.readAssetFile(MyApplication.getAppContext(), "projectsConfig/projects_config.json");
        // Assets目录下的配置Json文件get
        return JsonUtil.parseObject(projectsConfigJson, ProjectsConfig.class);
    }

    /**
     * The Pattern is compiled on every call; one occurrence of any listed character, such as
     * underscore, quote, slash or period, returns true, so "a.b" matches.
     */
    public static Boolean containsSpecialChar(String str) {
        Pattern p = Pattern.compile("[_`~!@#$%^&*()+=|';'.<>/?]");

        Matcher m = p.matcher(str);
        return m.find();
    }

    public ProjectsConfig getProjectsConfig() {
        // 本地配置文件不存在时从Assets复制
        if (!localConfigExists()) {
            // Seeds the local file so that the version check below has something to compare.
            copyProjectsConfig();
        }

        // 判断文件是否为最新版本
        if (isConfigUpdated()) {
            // Versions are compared as doubles, so asset "1.10" parses to 1.1 and is not newer
            // than local "1.2"; the delete comes before the copy for the same reason as in
            // loadProjectsConfigFile.
            boolean result = new File(GlobalConstant.LOCAL_PROJECTS_CONFIG_PATH).delete();
            Log.i("", "[ProjectUtil] The file 'projects_config.json' is need update.");
            if (!result) {
                return null;
            }
            copyProjectsConfig();
        }

        // Reads the file again, so after a recopy the caller gets the asset content.
        return readLocalConfig();
    }


    /**
     * filterSites blocks on file IO, so it runs as a task given to ThreadUtil.execute. The
     * callback is invoked on whatever thread runs that task.
     */
    public void filterSitesAsync(final List<Site> sites, final Callback callback){
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                List<Site> filtered = filterSites(sites);
                callback.onCompleted(filtered);
            }
        });
    }

    /**
     * Waits on the lock for up to 10 seconds, then filters whether it was woken or timed out,
     * keeping the lock while it filters and while the callback runs.
     */
    private class ProjectsFilterTask implements Runnable {
        private List<Site> sites;

        private Callback callback;

        @Override
        public void run() {
            synchronized(lock){
                try {
                    // wait releases the monitor while it sleeps; after a timeout projectsConfig
                    // may still be null, and the sites are then passed back unfiltered.
                    lock.wait(10000);
                } catch (InterruptedException e) {
                    Log.d("",e.getMessage());
                }
                filterByProjects(sites, projects, projectsConfig);
                callback.onCompleted(sites);
            }
        }
    }


    public interface Callback {
        void onCompleted(List<Site> sites);
    }
    /**
     * 按配置文件过滤掉sites中所属类别被隐藏的站点
     *
     * @param sites 站点数据集合
     * @return 过滤后的sites
     */
    public List<Site> filterSites(List<Site> sites) {
        if (sites == null) {
            return null;
        }
        // Each call does the full exists, version-compare and recopy sequence, which is why the
        // async wrapper exists.
        ProjectsConfig projectsConfig = getProjectsConfig();

        // The loop walks a copy so that removing from sites cannot throw
        // ConcurrentModificationException; each equal entry in the copy triggers one remove, so
        // duplicates of a hidden site all go.
        List<Site> sitesTmp = new ArrayList<>(sites);
        for (Site siteTmp : sitesTmp) {
            if (isSiteHidden(siteTmp, projectsConfig)) {
                sites.remove(siteTmp);
            }
        }
        // The caller's list is modified in place and returned as the same object.
        return sites;
    }

    private class ProjectsCheckTask implements Runnable {

        private Site site;

        private OnCheckListener listener;

        @Override
        public void run() {
            // Reads the local file directly with no asset refresh, and calls the listener on
            // whichever thread runs the task.
            ProjectsConfig projectsConfig = readLocalConfig();
            boolean isHidden = isSiteHidden(site, projectsConfig);
            listener.onHidden(isHidden);
        }
    }

    public interface OnCheckListener {
        void onHidden(boolean isHidden);
    }

    /**
     * 比较配置文件是否更新了
     *
     * @param oldConfig 原有正式环境/测试环境配置实体类
     * @param newConfig 新的正式环境/测试环境配置实体类
     * @return true/false
     */
    private boolean isConfigFileUpdated(ProjectsConfig oldConfig, ProjectsConfig newConfig) {

        boolean isUpdated = false;
        // Either config being null gives false, which means no update.
        if ((oldConfig != null) && (newConfig != null)) {
            String oldConfigVersion = oldConfig.getVersion();
            String newConfigVersion = newConfig.getVersion();
            double oldVersion = 0;
            double newVersion = 0;
            try {
                oldVersion = Double.parseDouble(oldConfigVersion);
                newVersion = Double.parseDouble(newConfigVersion);
                isUpdated = newVersion > oldVersion;
            } catch (Exception e2) {
                Log.i("", "[ProjectUtil] The method 'isConfigFileUpdated(oldConfig,newConfig)' occurred e: "
                    + e2.getMessage());
                isUpdated = false;
            }
        }
        return isUpdated;
    }


    /**
     * Removes each site whose projectId equals the id of a project that is classed as hidden;
     * empty ids never match.
     */
    private List<Site> filterByProjects(List<Site> sites, Projects projects, ProjectsConfig projectsConfig) {
        if ((sites == null) || sites.isEmpty() || (projects == null) || (projectsConfig == null)) {
            return sites;
        }
        List<Projects.ProjectInfoBean> projectInfoBeanList = projects.getProjectInfoList();
        if ((projectInfoBeanList != null) && (!projectInfoBeanList.isEmpty())) {
            // Removals go to a copy so that the loop over sites stays valid.
            List<Site> sitesTmp = new ArrayList<>(sites);
            for (Site site : sites) {
                for (Projects.ProjectInfoBean projectInfo : projectInfoBeanList) {
                    String projectId1 = site.getProjectId();
                    String projectId2 = projectInfo.getProjectId();
                    boolean isDelete = false;
                    if (isProjectHidden(projectInfo, projectsConfig)) {
                        if (!TextUtils.isEmpty(projectId1) && !TextUtils.isEmpty(projectId2) && projectId1
                            .equals(projectId2)) {
                            isDelete = true;
                        }
                    }
                    ;
                    if (isDelete) {
                        sitesTmp.remove(site);
                    }
                }
            }
            // The copy is written back into the same list object, so callers holding the list see
            // the result.
            sites.clear();
            sites.addAll(sitesTmp);
            sitesTmp.clear();
        }
        return sites;
    }

    /**
     * 判断是否隐藏该项目
     */
    private boolean isProjectHidden(Projects.ProjectInfoBean projectInfo, ProjectsConfig projectsConfig) {
        boolean isHide = false;
        if ((projectInfo == null) || (projectsConfig == null)) {
            isHide = false;
        } else {
            // The project name is passed as the category, so a project is hidden only when its
            // name is exactly "1" or "0" and the matching flag is set.
            isHide = isCategoryHidden(projectInfo.getProjectName(), projectsConfig);
        }
        return isHide;
    }

    /**
     * 判断是否隐藏该站点
     */
    private boolean isSiteHidden(Site site, ProjectsConfig projectsConfig) {
        boolean isHide = false;
        if ((site == null) || (projectsConfig == null)) {
            isHide = false;
        } else {
            // A null config counts as not hidden rather than failing.
            isHide = isCategoryHidden(site.getCategory(), projectsConfig);
        }
        return isHide;
    }

    /**
     * "1" returns the formal flag and "0" the test flag; any other value, such as "2", null or
     * empty, is shown.
     */
    private boolean isCategoryHidden(String category, ProjectsConfig projectsConfig) {
        boolean isHide = false;
        if (TextUtils.isEmpty(category)) {
            isHide = false;
        } else {
            if (category.equals("1")) { //正式环境配置
                isHide = projectsConfig.isHiddenFormalProjects();
            } else if (category.equals("0")) { //测试环境配置
                isHide = projectsConfig.isHiddenTestProjects();
            }
        }
        return isHide;
    }

}

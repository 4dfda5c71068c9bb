/*
 * Lists the upgrade packages stored in the cloud for the current project, merged with the packages
 * already on disk, and lets the user download, delete or pick one. loadData fetches the list on a
 * worker thread, filters it by device type, merges it with local files through scanLocalFiles,
 * then posts COMPLETE so that refreshList fills the adapter. Tapping a row's download icon runs
 * startDownload, which points the shared progressBar and progressText fields at that row and
 * starts DownLoadTask; writeFile then streams the package to disk and posts REFRESH_PROGRESS and
 * DOWNLOAD_COMPLETE. Background work reaches the screen only through handler messages, whose codes
 * initHandler pairs with same-named methods.
 */
package com.huawei.idcservice.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.entity.DownloadFileInfo;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.ui.adapter.UpgradePackageAdapter;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.HandlerUtil;
import com.huawei.idcservice.ui.dialog.ProgressUtil;
import com.huawei.idcservice.ui.view.swipemenulistview.MenuCreatorTool;
import com.huawei.idcservice.ui.view.swipemenulistview.OnMenuItemClickListener;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenu;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuCreator;
import com.huawei.idcservice.ui.view.swipemenulistview.SwipeMenuListView;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.ReadSystemMemory;
import com.huawei.idcservice.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Finishes with RESULT_OK only when a package already on disk is tapped; the caller gets that
 * choice through GlobalStore's selected file path, which initEvents first resets to an empty
 * string.
 */
public class CloudFilesActivity extends BaseActivity implements View.OnClickListener
{

    private ImageView backButton;

    private ImageView rightImageView;

    private TextView rightTextView;

    private TextView freshTimeView;

    /**
     * Holds the last Result of getFileList; its site list is the raw cloud list before
     * filterSitesByType narrows it.
     */
    public com.huawei.idcservice.icloudentity.Result all;

    private UpgradePackageAdapter adapter;

    /**
     * The upgrade directory for the current device type, chosen in initEvents and used to build
     * the selected path; it stays null when the device is neither UPS nor NetCol.
     */
    private String baseDir;

    /**
     * Created on the first loadData run and reused on later refreshes.
     */
    private Server server = null;

    /**
     * The cloud list after filtering; each rescan is compared against it, and the swipe delete
     * removes entries from it.
     */
    private List<Site> allSites;

    /**
     * The list the adapter shows, indexed by row position: allSites followed by local-only files,
     * rebuilt by scanLocalFiles on every refresh.
     */
    private List<Site> siteList;

    private SwipeMenuListView fileListView;

    /**
     * Message codes posted to handler; each one needs a distinct value and an entry in
     * initHandler's map for its method to run.
     */
    public static final int REFRESH_FILE_LIST = 56;

    public static final int REFRESH_PROGRESS = 45;

    private RelativeLayout listLayout;

    private RelativeLayout noPackageLayout;

    private TextView titleView;

    private HandlerUtil handlerUtil;

    public static final int COMPLETE = 23;

    private Handler handler;

    private LinearLayout rightLayout;

    /**
     * Points at the progress bar of the row whose download started most recently; refreshProgress
     * updates it, and downloadComplete hides its parent layout.
     */
    private ProgressBar progressBar;

    private TextView progressText;

    public static final int DOWNLOAD_COMPLETE = 84;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_cloud_files;
    }

    @Override
    protected int getScreenViewId()
    {
        return R.id.ll_cloud_files;
    }

    /**
     * Builds a new formatter on each call, in the device's default locale and time zone, giving
     * year-month-day then 24-hour time with seconds.
     */
    private String getCurrentTimeString()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * Pairs each message code with the name of the public method below that takes a Message and
     * handles it. handler must exist before loadData or any download posts a message, which is why
     * this runs at the end of initViews.
     */
    private void initHandler()
    {
        Map<Integer, String> map = new HashMap<Integer, String>();
        map.put(COMPLETE, "refreshList");
        map.put(REFRESH_PROGRESS, "refreshProgress");
        map.put(REFRESH_FILE_LIST, "refreshFileList");
        map.put(DOWNLOAD_COMPLETE, "downloadComplete");
        handlerUtil = new HandlerUtil(this, map);
        handler = handlerUtil.getHandler();
    }

    private void loadData()
    {
        // Only refreshList dismisses this dialog, so the worker must reach its COMPLETE post for
        // the dialog to close.
        ProgressUtil.showProgress(getString(R.string.loading_msg), false, handlerUtil.createCancelListener());
        Runnable runnable = new Runnable()
        {

            @Override
            public void run()
            {
                SystemInfoService.useHttps(CloudFilesActivity.this);
                if (server == null)
                {
                    server = Server.getInstance(CloudFilesActivity.this);
                }
                // A blocking network call, which is why the whole fetch runs on an executor thread
                // and not on the UI thread.
                all = server.getFileList(GlobalStore.getProjectId());
                allSites = all.getSiteList();
                // Filtering comes before the merge, so local-only files are added after the device
                // filter and are never filtered out by it.
                allSites = filterSitesByType(allSites);
                siteList = scanLocalFiles(allSites);
                handler.sendEmptyMessage(COMPLETE);
            }
        };
        // Each refresh creates a new single-thread executor, so every press of the update button
        // starts another fetch.
        Executors.newSingleThreadExecutor().submit(runnable);
    }

    /**
     * Hides the progress layout of the most recent download, then rescans the disk so a finished
     * package shows as local and a deleted oversize file disappears.
     */
    @SuppressWarnings("unused")
    public void downloadComplete(Message msg)
    {
        ((RelativeLayout)progressBar.getParent()).setVisibility(View.GONE);
        refreshFileList(msg);
    }

    @Override
    protected void loadScreenData()
    {
        backButton.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {

        // BaseActivity sees the click first; the activity then dispatches on the view ID.
        super.onClick(v);
        int i = v.getId();
        if (i == R.id.ll_right)
        {
            // The update button in the title bar fetches the cloud list again.
            loadData();
        }
        else if (i == R.id.back_bt)
        {
            finish();
        }
        else if (v.getId() == R.id.iv_download_package)
        {
            
            // The download icon is a row view from UpgradePackageAdapter, which gets this activity
            // as its listener; the memory warning only shows a toast, and startDownload runs right
            // after it in every case.
            ReadSystemMemory.showLowMemoryToast(this);
            startDownload(v);
        }
    }


    @SuppressWarnings("unused")
    public void refreshFileList(Message msg)
    {
        // Rescans the disk against allSites, so deletions and finished downloads show up without
        // another network fetch.
        siteList = scanLocalFiles(allSites);
        adapter.setItems(siteList);
        adapter.notifyDataSetChanged();
    }

    @SuppressWarnings("unused")
    public void refreshList(Message msg)
    {
        ProgressUtil.dismissProgress();
        // The merged list decides the layout, so local-only files alone keep the list visible even
        // when the cloud returns nothing.
        if (siteList.isEmpty())
        {
            listLayout.setVisibility(View.GONE);
            noPackageLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            listLayout.setVisibility(View.VISIBLE);
            noPackageLayout.setVisibility(View.GONE);
        }
        // The adapter is created on the first COMPLETE and reused on every later one.
        if (adapter != null)
        {
            adapter.setItems(siteList);
            adapter.notifyDataSetChanged();
        }
        else
        {
            adapter = new UpgradePackageAdapter(CloudFilesActivity.this,
                    siteList, CloudFilesActivity.this);
            fileListView.setAdapter(adapter);

        }
        freshTimeView.setText(getString(R.string.fresh_time)
                + getCurrentTimeString());

    }

    @SuppressWarnings("unused")
    public void refreshProgress(Message msg)
    {
        // writeFile stores progress in tenths, from 0 to 10, so multiplying by 10 gives a
        // percentage: a stored 7 shows as 70%.
        int progress = GlobalStore.getDownloadProgress() * 10;
        progressBar.setProgress(progress);
        progressText.setText(progress + "%");
    }

    /**
     * Runs on a worker thread. Creates the target directory and file if they are missing, then
     * copies the stream in 4096-byte chunks, flushing after each one and reporting progress
     * through GlobalStore. It returns early without posting any message if the directory or the
     * new file cannot be made; every other exit posts DOWNLOAD_COMPLETE.
     */
    public void writeFile(String fileFullname, Result result, String path)
    {
        // retryCount counts the bytes copied so far, and lastProgress the last tenth that was
        // reported.
        int retryCount = 0;
        int lastProgress = 0;
        InputStream inStream = result.getFileInputStream();
        FileOutputStream outputStream = null;
        File file = null;

        try
        {
            File dir = CheckFileUtils.validateFile(path);
            if (!dir.exists() && !dir.mkdirs())
            {
                return;
            }

            // The expected total size, used as the divisor for progress.
            int maxLength = result.getInputStreamSize();

            file = CheckFileUtils.validateFile(path + File.separator
                    + fileFullname);
            if (!file.exists())
            {
                // A newly created file has to resolve to exactly path plus separator plus
                // fileFullname, otherwise the input stream is closed and nothing is written. A
                // file that already exists skips this check and is overwritten by the stream
                // opened below.
                if (!file.createNewFile()
                        || !file.getCanonicalPath().equals(path
                                + File.separator + fileFullname))
                {
                    FileUtils.closeQuietly(inStream);
                    return;
                }
            }

            byte[] buffer = new byte[4096];
            int len = 0;

            // Commons IO openOutputStream opens the file for overwriting and creates missing
            // parent directories.
            outputStream = org.apache.commons.io.FileUtils
                    .openOutputStream(file);
            if (inStream != null)
            {
                while (true)
                {
                    len = inStream.read(buffer);
                    if (len == -1)
                        break;
                    retryCount = retryCount + len;
                    outputStream.write(buffer, 0, len);
                    outputStream.flush();

                    // files over 50 MB are deleted and the download stops
                    if (file.length() > 52428800L)
                    {
                        // When the delete succeeds, the warning toast shows and DOWNLOAD_COMPLETE
                        // closes the row's progress layout and rescans the disk.
                        boolean delSuccess = file.delete();
                        if (delSuccess)
                        {
                            ToastUtil.showWarning(getResourceString(
                                    R.string.filelength_unsafe_delete));
                            handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
                            return;
                        }
                    }

                    // Integer tenths of the expected size: 3,000,000 of 10,000,000 bytes gives 10
                    // * 3000000 / 10000000 = 3. A message is posted only when this value rises,
                    // not for every chunk.
                    int x = 10 * retryCount / maxLength;
                    if (x > lastProgress)
                    {
                        GlobalStore.setDownloadProgress(x);
                        
                        handler.sendEmptyMessage(REFRESH_PROGRESS);
                        lastProgress = x;
                    }
                }
            }
            // Also reached when inStream is null, after the file has been opened and left empty.
            handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
        }
        catch (IOException e)
        {
            // the download is abandoned, the partial file deleted and the row closed; streams are
            // closed below
            if (outputStream != null)
            {
                FileUtils.closeQuietly(outputStream);
                file.delete();
            }
            handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
        }
        finally
        {
            // Runs on every exit from the try block, including the early returns taken after the
            // stream was fetched.
            if (inStream != null)
            {
                FileUtils.closeQuietly(inStream);
            }
            if (outputStream != null)
            {
                FileUtils.closeQuietly(outputStream);
            }
        }
    }

    @Override
    protected void initEvents()
    {
        // Reset so the caller cannot read an earlier choice if the user leaves without picking a
        // package.
        GlobalStore.setSelectedFilePath("");
        // The device type decides where the packages live; the same two checks pick the directory
        // in scanLocalFiles, the swipe delete and DownLoadTask.
        if (GlobalStore.isUpsDevice())
        {
            baseDir = GlobalConstant.ups5000UpgradeDir;
        }
        else if (GlobalStore.isNetColDevice())
        {
            baseDir = GlobalConstant.netcolUpgradeDir;
        }

        // Each row gets its swipe menu from MenuCreatorTool; only item index 0 is handled below.
        SwipeMenuCreator fileCreator = MenuCreatorTool.getSwipeMenuCreator(this);
        fileListView.setMenuCreator(fileCreator);
        fileListView
                .setOnMenuItemClickListener(new OnMenuItemClickListener()
                {

                    @Override
                    public boolean onMenuItemClick(final int position,
                            SwipeMenu menu, int index)
                    {
                        
                        switch (index)
                        {
                            case 0:
                                Runnable runnable = new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // The position is resolved on the worker thread against
                                        // the current siteList, so it refers to the row that was
                                        // swiped only if no refresh has replaced the list in
                                        // between.
                                        Site site = siteList.get(position);
                                        // Only rows marked as on disk are deleted, from the
                                        // device-type directory. A local-only entry is not in
                                        // allSites, so removing it there changes nothing, and it
                                        // drops out once the rescan no longer finds its file.
                                        if (site.pullSeleted())
                                        {
                                            if (GlobalStore.isUpsDevice())
                                            {
                                                FileUtils.deleteFile(
                                                        CloudFilesActivity.this,
                                                        GlobalConstant.ups5000UpgradeDir
                                                                + File.separator
                                                                + site.getProjectName());
                                            }
                                            else if (GlobalStore
                                                    .isNetColDevice())
                                            {
                                                FileUtils.deleteFile(
                                                        CloudFilesActivity.this,
                                                        GlobalConstant.netcolUpgradeDir
                                                                + File.separator
                                                                + site.getProjectName());
                                            }
                                            allSites.remove(site);
                                        }
                                        else
                                        {
                                            ToastUtil.showToast(
                                                    getResources()
                                                            .getString(R.string.cloud_deleted));
                                        }
                                        // Posted in both branches so the list is rebuilt from
                                        // disk.
                                        handler.sendEmptyMessage(REFRESH_FILE_LIST);
                                    }
                                };
                                // File deletion runs on a new executor thread, away from the UI
                                // thread.
                                Executors.newSingleThreadExecutor().submit(runnable);
                                break;
                        }
                        return false;
                    }
                });

        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Site site = siteList.get(position);
                // Only a downloaded package can be chosen; its full path is handed back via the
                // selected file path with RESULT_OK.
                if (site.pullSeleted())
                {
                    GlobalStore
                            .setSelectedFilePath(CloudFilesActivity.this.baseDir
                                    + File.separator + site.getProjectName());
                    CloudFilesActivity.this.setResult(RESULT_OK);
                    CloudFilesActivity.this.finish();
                }
                else
                {
                    ToastUtil.showToast(getResourceString(R.string.download_from_cloud_first));
                }
            }
        });
        // Runs after the listeners are set and baseDir is chosen; it uses handlerUtil, which
        // initViews creates.
        loadData();
    }

    @Override
    protected void initViews()
    {
        rightLayout = (LinearLayout)findViewById(R.id.ll_right);
        titleView = (TextView)findViewById(R.id.title_view);
        titleView.setText(getString(R.string.cloud_files));
        rightImageView = (ImageView)findViewById(R.id.right_image_view);
        rightImageView.setImageResource(R.drawable.update_project);
        rightImageView.setVisibility(View.VISIBLE);
        rightTextView = (TextView)findViewById(R.id.right_tv);
        rightTextView.setText(R.string.update);
        rightTextView.setVisibility(View.VISIBLE);
        freshTimeView = (TextView)findViewById(R.id.tv_fresh_time);
        fileListView = (SwipeMenuListView)findViewById(R.id.lv_cloud_files);
        listLayout = (RelativeLayout)findViewById(R.id.rl_list);
        noPackageLayout = (RelativeLayout)findViewById(R.id.rl_no_package);
        backButton = (ImageView)findViewById(R.id.back_bt);
        backButton.setVisibility(View.VISIBLE);
        // Called last, so the handler exists before initEvents runs loadData.
        initHandler();
    }

    /**
     * Requests the package named by the first parameter from the cloud and hands the stream to
     * writeFile.
     */
    public class DownLoadTask
            extends AsyncTask<String, Integer, com.huawei.idcservice.icloudentity.Result>
    {
        /**
         * Saved in doInBackground so that the worker started in onPostExecute can pass it to
         * writeFile as the local file name.
         */
        private String fileName;
        
        @Override
        protected Result doInBackground(String... params)
        {
            fileName = params[0];
            DownloadFileInfo mDownloadFile = new DownloadFileInfo();
            // No URL is sent; the package is identified by its name, set as the file version,
            // together with a fixed file name for the device type.
            mDownloadFile.setFileUrl("");
            mDownloadFile.setFileVersion(fileName);
            if (GlobalStore.isNetColDevice())
            {
                mDownloadFile.setFileName("NetColUpgradePackage");
            }
            else
            {
                mDownloadFile.setFileName("UpsUpagrdePackage");
            }
            Result result = FileUtils.postDownloadFileInfo(mDownloadFile,
                    GlobalStore.getProjectId(), CloudFilesActivity.this);
            return result;
        }

        // 在doInBackground 执行完成后，onPostExecute 方法将被UI 线程调用
        @Override
        protected void onPostExecute(final Result result)
        {
            // A result code of 15 stops the download here: the row's progress layout is hidden and
            // the file_not_exits toast is shown.
            if(result.getCode()==15)
            {
                ((RelativeLayout)progressBar.getParent()).setVisibility(View.GONE);
                ToastUtil.showToast(getString(R.string.file_not_exits));
                return;
            }
            // The copy in writeFile blocks, so it runs on its own executor thread and not on the
            // UI thread where onPostExecute is called.
            Runnable runnable = new Runnable()
            {
                @Override
                public void run()
                {
                    String upgradeFilePath = "";
                    if(GlobalStore.isNetColDevice()){
                        upgradeFilePath = GlobalConstant.netcolUpgradeDir;
                    } else {
                        upgradeFilePath = GlobalConstant.ups5000UpgradeDir;
                    }
                    // With code 0 the stream held in result is written under the package's cloud
                    // name into the device-type directory.
                    if (result.getCode() == 0)
                    {
                        writeFile(fileName, result, upgradeFilePath);
                    }
                    else if (result.getCode() == 15)
                    {
                        ToastUtil.showToast(getString(R.string.file_not_exits));
                        handler.sendEmptyMessage(DOWNLOAD_COMPLETE);
                    }
                }
            };
            Executors.newSingleThreadExecutor().submit(runnable);

        }
    }

    /**
     * 对文件分类（ups5000文件和netcol文件）
     */
    private List<Site> filterSitesByType(List<Site> list)
    {
        // UPS devices keep only names ending in .bin, NetCol devices keep every other name, and
        // any other device gets an empty list; the cloud list is never changed in place.
        List<Site> filterList = new ArrayList<>();

        if (GlobalStore.isUpsDevice())
        {
            for (Site site : list)
            {
                if (site.getProjectName().endsWith(".bin"))
                {
                    filterList.add(site);
                }
            }
        }
        else if (GlobalStore.isNetColDevice())
        {
            for (Site site : list)
            {
                if (!site.getProjectName().endsWith(".bin"))
                {
                    filterList.add(site);
                }
            }
        }
        return filterList;
    }

    private void startDownload(View downloadView)
    {
        // Replaces the row's download icon with its progress layout, reset to 0%, and reads the
        // package name from the icon's tag. The row's views become the shared progressBar and
        // progressText, so a download started before the previous one ends takes over all progress
        // reporting.
        downloadView.setVisibility(View.GONE);
        View parent = (View)downloadView.getParent();
        RelativeLayout downloadLayout = (RelativeLayout)parent
                .findViewById(R.id.rl_download);
        TextView downloadText = (TextView)parent
                .findViewById(R.id.tv_download);

        ProgressBar downloadProgress = (ProgressBar)parent
                .findViewById(R.id.pb_download);
        downloadLayout.setVisibility(View.VISIBLE);
        downloadProgress.setProgress(0);
        downloadText.setText("0%");

        String downloadFileName = (String)downloadView.getTag();
        progressBar = downloadProgress;
        progressText = downloadText;
        new DownLoadTask().execute(new String[] { downloadFileName });
    }

    /**
     * Merges the cloud list with files on disk. Cloud entries found locally are marked, and
     * local-only files are appended as marked entries; for example cloud [a.bin, b.bin] with disk
     * [b.bin, c.bin] gives [a.bin, b.bin marked, c.bin marked]. Returns a copy of the cloud list if
     * the directory cannot be checked or created.
     */
    private List<Site> scanLocalFiles(List<Site> sites)
    {
        String rootPath;
        if (GlobalStore.isUpsDevice())
        {
            rootPath = GlobalConstant.ups5000UpgradeDir;
        }
        else if (GlobalStore.isNetColDevice())
        {
            rootPath = GlobalConstant.netcolUpgradeDir;
        }
        else
        {
            rootPath = GlobalConstant.appRootDir;
        }

        File rootDir = null;
        try
        {
            rootDir = CheckFileUtils.validateFile(rootPath);
        }
        catch (FileNotFoundException e)
        {
            return new ArrayList<Site>(sites);
        }

        if (!rootDir.exists() && !rootDir.mkdirs())
        {
            return new ArrayList<Site>(sites);
        }

        // File.listFiles returns null on an I/O error or when the path is not a directory; that
        // case is treated as an empty directory.
        File[] files = rootDir.listFiles();
        if (files == null)
        {
            files = new File[0];
        }

        List<Site> localSites = new ArrayList<Site>();
        // Cloud entries come first in their original order, and local-only files follow in
        // listFiles order, which the platform does not guarantee to be sorted.
        localSites.addAll(sites);
        for (File file : files)
        {
            if (file.isDirectory())
            {
                continue;
            }
            Site site = new Site();
            // Every cloud entry with the file's name is marked in place, so the Site objects
            // shared with allSites carry the mark into later rescans.
            for (Site temp : sites)
            {
                if (temp.getProjectName().equals(file.getName()))
                {
                    temp.fillSeleted(true);
                    // site works as a flag here: once it is marked, the file matched a cloud entry
                    // and is not added again below.
                    site.fillSeleted(true);
                }
            }
            if (!site.pullSeleted())
            {
                site.fillSeleted(true);
                site.setProjectName(file.getName());
                localSites.add(site);
            }
        }
        return localSites;
    }
}

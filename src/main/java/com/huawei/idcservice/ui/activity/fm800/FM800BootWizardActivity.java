/*
 * Runs the FM800 boot wizard as a set of fragments in one container. At creation, readSteps loads
 * the step fragment classes by name from the controller's config and writes each class its
 * progress. The screen then opens the first step this SN has not finished. Fragments switch steps
 * by calling startFragment, which hides the current fragment and shows or adds the next one by
 * class-name tag, so earlier steps keep their state. The activity shares the DAO, the executor,
 * the FM800DataRequest and the site and login data through its getters, and sends a device logout
 * on the executor when it is destroyed.
 */
package com.huawei.idcservice.ui.activity.fm800;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.FM800SiteDao;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.fm800.FM800SiteStep;
import com.huawei.idcservice.functiontools.FM800StepResConfig;
import com.huawei.idcservice.protocol.https2.FM800DataRequest;
import com.huawei.idcservice.ui.activityControl.fm800.FM800BootWizardController;
import com.huawei.idcservice.ui.dialog.ConfirmCommDialog;
import com.huawei.idcservice.ui.fragment.fm800.ECCDebugCfgGeneralityFragment;
import com.huawei.idcservice.ui.fragment.fm800.FM800Fragment;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * FM800 boot wizard: hosts the installation and ECC debug fragments in the order of the step
 * resource config (assets/fm800/xml/installation_step_resources_config.xml), whose progress values
 * are the 1-based positions in R.array.fm800_step_name. The fragments move between each other with
 * startFragment; this screen shows the step progress, keeps the device session and the site data.
 */
public class FM800BootWizardActivity extends FragmentActivity
        implements FM800Fragment.Callback, FM800Fragment.OnDeviceLoginListener {

    private static final String TAG = "FM800BootWizardActivity";

    /**
     * Supplies the step config and names, confirms exit, and listens to taps and changes on the
     * progress view.
     */
    private FM800BootWizardController controller;

    private CircleLineView progressView;

    private TextView titleView;

    private TextView rightTextView;

    private FM800SiteDao dao;

    /**
     * Sized to the processor count and shared with the fragments through getExecutor; it is shut
     * down in onDestroy after logout has queued its request, and tasks already submitted still
     * run.
     */
    private ExecutorService executor;

    private FM800DataRequest fm800DataRequest;

    private CreateSiteInfo siteInfo;

    /**
     * SN from the intent, used to look up saved steps; equipmentSn is separate and is set later
     * through its setter.
     */
    private String sn;

    private String equipmentSn = "";

    private String userName = "";

    /**
     * -1 until a fragment sets the level after login.
     */
    private int userLevel = -1;

    /**
     * Set by the login callbacks; logout sends a request only while this is true.
     */
    private boolean isLogin = false;

    /**
     * Fragment classes in step order; index i holds the step with progress i + 1.
     */
    private final List<Class<? extends FM800Fragment>> stepClasses = new ArrayList<>();

    /**
     * The fragment hidden on the next startFragment and the one that receives activity results.
     */
    private FM800Fragment currentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm800_boot_wizard);

        Intent intent = getIntent();
        siteInfo = (CreateSiteInfo) intent.getSerializableExtra("site");
        sn = intent.getStringExtra("sn");

        controller = new FM800BootWizardController(this);
        executor = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());
        fm800DataRequest = new FM800DataRequest();
        dao = new FM800SiteDao(this);

        titleView = findViewById(R.id.tv_title);
        rightTextView = findViewById(R.id.tv_right);
        progressView = findViewById(R.id.clv_progress);
        // The title-bar back button and the system back key both go through the controller's exit
        // confirmation.
        findViewById(R.id.back_bt).setOnClickListener(v -> controller.confirmExit());
        rightTextView.setOnClickListener(v -> backToSummary());
        setRightTextVisible(false);

        // Must run before setMaxProgress, so the maximum equals the number of step classes that
        // actually loaded.
        readSteps();
        progressView.setMaxProgress(stepClasses.size());
        progressView.setCurrentProgress(0);
        progressView.setOnProgressClickListener(controller);
        progressView.setOnProgressChangedListener(controller);

        // When no step class loads, the container stays empty.
        if (!stepClasses.isEmpty()) {
            startFragment(stepClasses.get(getResumeIndex()), null);
        }
    }

    /**
     * Gives every step fragment class its progress (the static sProgress each of them reads) and
     * keeps the classes in step order.
     */
    private void readSteps() {
        FM800StepResConfig.Config config = controller.getStepConfig();
        String packageName = FM800Fragment.class.getPackage().getName();
        for (FM800StepResConfig.Config.Step step : config.getSteps()) {
            String fragmentName = step.getFragmentName();
            // Steps without a fragment name or with progress below 1 are not part of the wizard.
            if (TextUtils.isEmpty(fragmentName) || step.getProgress() < 1) {
                continue;
            }
            // A bare name such as "Foo" is looked up as Foo in FM800Fragment's package; a name
            // containing a dot is used as a full class name.
            String className = fragmentName.contains(".") ? fragmentName : packageName + "." + fragmentName;
            try {
                Class<? extends FM800Fragment> clazz = Class.forName(className).asSubclass(FM800Fragment.class);
                // sProgress has to be a public static int field: getField finds only public
                // fields, the null target needs a static one, and a missing field skips the step
                // through the catch below.
                clazz.getField("sProgress").setInt(null, step.getProgress());
                // List position follows the config order, so index i holds progress i + 1 only
                // while the config lists progress 1, 2, 3... with none skipped or dropped.
                stepClasses.add(clazz);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e(TAG, "readSteps " + fragmentName + ": " + e.getMessage());
            }
        }
    }

    /**
     * Index of the first step of this site that is not saved as done; the summary when all are.
     */
    private int getResumeIndex() {
        // Without an SN, no saved steps can be found, so the wizard starts at the first step.
        if (TextUtils.isEmpty(sn)) {
            return 0;
        }
        for (int i = 0; i < stepClasses.size(); i++) {
            // Step ids are 1-based: if steps 1 and 2 are saved as done and step 3 is not, this
            // returns index 2, the third class; when every step is done, the last index is
            // returned.
            FM800SiteStep step = dao.findStepBySnAndStepId(sn, i + 1);
            if (step == null || !step.isDone()) {
                return i;
            }
        }
        return stepClasses.size() - 1;
    }

    private void backToSummary() {
        setRightTextVisible(false);
        startFragment(ECCDebugCfgGeneralityFragment.class, null);
    }

    /**
     * Shows the fragment of the given class: an instance already added is shown again (its data
     * stays), otherwise a new one is added. The fragment shown before is hidden.
     */
    public <T extends FM800Fragment> void startFragment(Class<T> clazz, Bundle data) {
        // A transaction on a finishing or destroyed activity is skipped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        // The class name is the tag, so each step class has at most one fragment instance.
        String tag = clazz.getName();
        Fragment fragment = manager.findFragmentByTag(tag);
        FragmentTransaction transaction = manager.beginTransaction();
        // Showing the fragment that is already current does not hide it first.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment);
        }
        if (fragment == null) {
            try {
                // The step class needs a public no-argument constructor; otherwise the error is
                // logged and nothing changes, and currentFragment stays as it was.
                fragment = clazz.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                Log.e(TAG, "startFragment " + tag + ": " + e.getMessage());
                return;
            }
            // Arguments reach only a newly created fragment; data given when an existing one is
            // shown again is dropped.
            if (data != null) {
                fragment.setArguments(data);
            }
            transaction.add(R.id.fl_fragment_container, fragment, tag);
        } else {
            transaction.show(fragment);
        }
        // Updated before the commit, so activity results go to the new step at once.
        currentFragment = (FM800Fragment) fragment;
        // Allows the switch after the state has been saved, at the cost that it may not survive a
        // state restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentChanged(int stepId) {
        setCurrentProgress(stepId);
        String[] names = controller.getStepNames();
        // stepId is 1-based into the step names; a value out of range changes the progress but
        // leaves the title as it was.
        if (names != null && stepId >= 1 && stepId <= names.length) {
            titleView.setText(names[stepId - 1]);
        }
    }

    @Override
    public void onNext() {
        // Moving in either direction only asks the controller to recompute the progress.
        controller.updateProgress();
    }

    @Override
    public void onPrevious() {
        controller.updateProgress();
    }

    @Override
    public void onFailed() {
        // A failed device login clears the session flag, so a later logout sends nothing.
        setLogin(false);
    }

    @Override
    public void onSuccessful() {
        setLogin(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Photos are taken through this Activity, so the result goes to the step on screen.
        if (currentFragment != null) {
            currentFragment.onFragmentResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        controller.confirmExit();
    }

    @Override
    protected void onDestroy() {
        // Logout is queued before shutdown, because a shut-down executor takes no new tasks.
        logout();
        executor.shutdown();
        super.onDestroy();
    }

    public void showConfirmDialog(@StringRes int message, boolean cancelable, boolean canceledOnTouchOutside,
                                  ConfirmCommDialog.OnConfirmListener listener) {
        ConfirmCommDialog dialog = new ConfirmCommDialog(this, getString(message), cancelable);
        dialog.setOnConfirmListener(listener);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }

    public int getMaxBootWizardProgress() {
        return progressView.getMaxProgress();
    }

    public void setCurrentProgress(int progress) {
        progressView.setCurrentProgress(progress);
    }

    public void setRightText(@StringRes int text) {
        rightTextView.setText(text);
    }

    public void setRightTextVisible(boolean visible) {
        rightTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends the device session of the logged-in user; the request runs on the executor.
     */
    public void logout() {
        // The flag is cleared before sending, so repeated calls send at most one logout per
        // session.
        if (!isLogin) {
            return;
        }
        isLogin = false;
        // The name and language are read now, on the calling thread, and the task uses these
        // copies.
        String name = userName;
        int language = LanguageUtils.getLanguageIndex();
        // After onDestroy has shut the executor down, the flag is still cleared but no request is
        // sent.
        if (!executor.isShutdown()) {
            executor.submit(() -> fm800DataRequest.logout(name, language));
        }
    }

    public FM800SiteDao getDao() {
        return dao;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public FM800DataRequest getFm800DataRequest() {
        return fm800DataRequest;
    }

    public CreateSiteInfo getSiteInfo() {
        return siteInfo;
    }

    public String getSn() {
        return sn;
    }

    public String getEquipmentSn() {
        return equipmentSn;
    }

    public void setEquipmentSn(String equipmentSn) {
        this.equipmentSn = equipmentSn;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }
}

/*
 * Builds the personal center screen: a profile row showing the current site's user name and phone,
 * a round head picture, and three setting groups whose rows open other screens when tapped.
 * onCreateView resolves the head picture's temporary file and content URI, binds the views and
 * their click handlers, then fills the setting groups and the profile text. Each group's rows are
 * built in a shared scratch list and handed to its view, and each click handler maps a row
 * position to the target for the row built at that position. Row order in initSettingItems and the
 * position checks in bindViews must therefore change together. onResume reloads the profile text
 * and the head picture, and refreshDataAndView reloads the profile text.
 */
package com.huawei.idcservice.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.domain.Site;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.ui.activity.CertChangeDeviceChooseActivity;
import com.huawei.idcservice.ui.activity.ChoosePictureActivity;
import com.huawei.idcservice.ui.activity.CommonProblemActivity;
import com.huawei.idcservice.ui.activity.ConcealDeclareActivity;
import com.huawei.idcservice.ui.activity.FeatureIntroductionActivity;
import com.huawei.idcservice.ui.activity.FeedbackActivity;
import com.huawei.idcservice.ui.activity.LanguageSettingActivity;
import com.huawei.idcservice.ui.activity.PersonalInfoActivity;
import com.huawei.idcservice.ui.activity.SeleteIdcServerActivity;
import com.huawei.idcservice.ui.activity.ToolsWebViewLoadActivity;
import com.huawei.idcservice.ui.activity.VersionInfoActivity;
import com.huawei.idcservice.ui.base.BaseFragment;
import com.huawei.idcservice.ui.dialog.CheckUpdateDialog;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewH;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewItemClickListener;
import com.huawei.idcservice.ui.view.setting.CustomBasicItemViewV;
import com.huawei.idcservice.ui.view.setting.CustomSettingData;
import com.huawei.idcservice.ui.view.setting.CustomSettingView;
import com.huawei.idcservice.ui.view.setting.CustomSettingViewItemData;
import com.huawei.idcservice.util.CheckFileUtils;
import com.huawei.idcservice.util.GetRoundBitmap;
import com.huawei.idcservice.util.ImageCut;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalCenterFragment extends BaseFragment
{
    /**
     * Profile row: initData puts the user name in its title and the phone number in its subtitle,
     * and tapping it opens the personal info screen.
     */
    private CustomBasicItemViewV personInfoView = null;

    /**
     * Group with two rows: feature introduction at position 0 and common problems at position 1.
     */
    private CustomSettingView functionSettingView = null;

    /**
     * Group with five rows in click order: version info, feedback, conceal declaration, open
     * source notice, update check.
     */
    private CustomSettingView versionSettingView = null;

    /**
     * Group with three rows: language, server switch and certificate change, so it holds more than
     * the language row its name suggests.
     */
    private CustomSettingView languageSettingView = null;

    /**
     * Scratch holders reassigned for every row in initSettingItems; between calls they only hold
     * the last row built.
     */
    private CustomSettingData settingData = null;

    private Drawable itemDrawable = null;

    /**
     * Scratch list refilled for each of the three groups and cleared before the next group is
     * built, so one group's rows don't end up in the next.
     */
    private List<CustomSettingViewItemData> itemDataList = new ArrayList<>();

    /**
     * Static, so it refers to the view bound by the most recently created instance of this
     * fragment.
     */
    private static ImageView headImageView;

    // 头像本地临时图片名
    public static final String IMAGE_FILE_NAME_TEMP = "faceImage_temp.jpg";

    /**
     * Temporary head picture file under GlobalConstant.imageDir, resolved once in onCreateView.
     */
    private File faceImageFile;

    /**
     * Content URI for faceImageFile, built by MyProvider.getUriForFile and read back on each
     * resume.
     */
    private Uri faceImageUri;

    /**
     * Rebuilds the setting groups: the function and version views lose their existing child views,
     * and every row gets a fresh data object, icon and horizontal item view. Rows are appended in
     * the order the click handlers in bindViews expect.
     */
    @SuppressWarnings("deprecation")
    private void initSettingItems()
    {
        functionSettingView.removeAllViews();
        versionSettingView.removeAllViews();
        itemDataList.clear();

        CustomSettingViewItemData settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.me_features));
        itemDrawable = getResources().getDrawable(R.drawable.icon_features);
        settingData.setDrawable(itemDrawable);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);
        settingData.setChecked(true);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.me_common_problem));
        itemDrawable = getResources().getDrawable(R.drawable.icon_set);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);
        // First group is complete: its two rows go to functionSettingView, then the list is
        // emptied for the version group.
        functionSettingView.setAdapter(itemDataList);
        itemDataList.clear();

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.me_version_info));
        itemDrawable = getResources().getDrawable(R.drawable.icon_info);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.user_comment));
        itemDrawable = getResources().getDrawable(R.drawable.feedback);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.me_conceal_declare));
        itemDrawable = getResources().getDrawable(R.drawable.icon_conceal_declare);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.me_version_os_info));
        itemDrawable = getResources().getDrawable(R.drawable.icon_prompt);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.me_upgrade_check));
        settingData.setChecked(true);
        itemDrawable = getResources().getDrawable(R.drawable.icon_upgrade);
        settingData.setDrawable(itemDrawable);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);
        // Version group gets its five rows at positions 0 to 4, then the list is emptied for the
        // last group.
        versionSettingView.setAdapter(itemDataList);
        itemDataList.clear();

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.language));
        // Language index 1 shows the Chinese label as subtitle; any other index shows the English
        // one.
        if (LanguageUtils.getLanguageIndex() == 1)
        {
            settingData.setSubTitle(getString(R.string.language_zh));
        }
        else
        {
            settingData.setSubTitle(getString(R.string.language_en));
        }
        itemDrawable = getResources().getDrawable(R.drawable.icon_language);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.switch_server));
        // The resource array needs at least three entries; the first three are format strings,
        // each filled with one configured domain.
        String[] mSelectServerList = getResources().getStringArray(R.array.servername);
        mSelectServerList[0] =
                String.format(Locale.ENGLISH, mSelectServerList[0], GlobalStore.Domain.getFirstDomain());
        mSelectServerList[1] =
                String.format(Locale.ENGLISH, mSelectServerList[1], GlobalStore.Domain.getSecondDomain());
        mSelectServerList[2] =
                String.format(Locale.ENGLISH, mSelectServerList[2], GlobalStore.Domain.getThirdDomain());
        List<Site> showDataList = new ArrayList<>();
        for (String projectLocalRegion : mSelectServerList)
        {
            Site siteInfo = new Site();
            // Each entry must contain a comma: the text before the first comma becomes the project
            // name, and the text between the first and second comma becomes the region. For
            // example "A,B" gives project A and region B.
            siteInfo.setProjectName(projectLocalRegion.split(",")[0]);
            siteInfo.setRegionCN(projectLocalRegion.split(",")[1]);
            showDataList.add(siteInfo);
        }
        // Saved server choice, or 0 when none was stored.
        int tempSering =
                SharedPreferencesUtil.getInstance().getInt("serverPosition", 0);
        // A stored position beyond the list falls back to the last entry
        int serverIndex = 0;
        // With three servers, a stored 5 gives index 2, while a stored 1 is used as is.
        if (showDataList.size() <= tempSering)
        {
            if (showDataList.size() > 0)
            {
                serverIndex = showDataList.size() - 1;
            }
        }
        else
        {
            serverIndex = tempSering;
        }
        // Subtitle shows the project name of the chosen server.
        settingData.setSubTitle(showDataList.get(serverIndex).getProjectName());
        itemDrawable = getResources().getDrawable(R.drawable.cloud_download);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        settingViewItemData = new CustomSettingViewItemData();
        settingData = new CustomSettingData();
        settingData.setTitle(getString(R.string.function_cert_change));
        itemDrawable = getResources().getDrawable(R.drawable.icon_certificate);
        settingData.setDrawable(itemDrawable);
        settingData.setChecked(true);
        settingViewItemData.setData(settingData);
        settingViewItemData.setItemView(new CustomBasicItemViewH(getActivity()));
        itemDataList.add(settingViewItemData);

        // Last group gets the language, server switch and certificate change rows at positions 0
        // to 2.
        languageSettingView.setAdapter(itemDataList);
    }

    /**
     * Looks up the views in the inflated layout and attaches their click handlers. It must run
     * before initSettingItems and initData, which write into the fields set here.
     */
    private void bindViews(View view)
    {
        TextView titleView = (TextView) view.findViewById(R.id.title_view);
        titleView.setText(getString(R.string.me_wo));
        headImageView = (ImageView) view.findViewById(R.id.head_image_view);
        personInfoView = (CustomBasicItemViewV) view.findViewById(R.id.me_setting_view_persion);
        functionSettingView =
                (CustomSettingView) view.findViewById(R.id.me_setting_view_function);
        versionSettingView =
                (CustomSettingView) view.findViewById(R.id.me_setting_view_version);
        languageSettingView =
                (CustomSettingView) view.findViewById(R.id.me_setting_view_language);

        personInfoView.setOnClickListener((CustomBasicItemViewItemClickListener) v -> {
            Intent intent = new Intent(getActivity(), PersonalInfoActivity.class);
            startActivity(intent);
        });

        languageSettingView.setOnSettingViewItemClickListener(position -> {
            if (position == 0)
            {
                Intent intent = new Intent(getActivity(), LanguageSettingActivity.class);
                startActivity(intent);
            }
            else if (position == 1)
            {
                Intent intent = new Intent(getActivity(), SeleteIdcServerActivity.class);
                // Opens the server selection screen with switchFlag set to true.
                intent.putExtra("switchFlag", true);
                startActivity(intent);
            }
            else if (position == 2)
            {
                Intent intent = new Intent(getActivity(), CertChangeDeviceChooseActivity.class);
                startActivity(intent);
            }
        });

        functionSettingView.setOnSettingViewItemClickListener(position -> {
            if (position == 0)
            {
                Intent intent = new Intent(getActivity(), FeatureIntroductionActivity.class);
                startActivity(intent);
            }
            else if (position == 1)
            {
                Intent intent = new Intent(getActivity(), CommonProblemActivity.class);
                startActivity(intent);
            }
        });

        versionSettingView.setOnSettingViewItemClickListener(position -> {
            if (position == 0)
            {
                Intent intent = new Intent(getActivity(), VersionInfoActivity.class);
                startActivity(intent);
            }
            else if (position == 1)
            {
                String serverAddress = GlobalStore.Domain.getFirstDomain();
                // Feedback opens only when the stored server address, lowercased, contains the
                // first configured domain. Otherwise a toast says feedback isn't supported, and
                // the return stops any screen from opening.
                if (!SharedPreferencesUtil.getInstance()
                        .getString("sdtrpServeraddress", "")
                        .toLowerCase()
                        .contains(serverAddress))
                {
                    ToastUtil.showToast(
                            getResources().getString(R.string.not_support_feedback));
                    return;
                }
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
            else if (position == 2)
            {
                Intent intent = new Intent(getActivity(), ConcealDeclareActivity.class);
                startActivity(intent);
            }
            else if (position == 3)
            {
                // Shows the bundled open source notice through the web view screen, passing the
                // asset page path, the row's title and an asset type tag.
                Intent intentWeb = new Intent(getActivity(), ToolsWebViewLoadActivity.class);
                intentWeb.putExtra("RESOURCE_ID",
                        "file:///android_asset/open_source_software_notice.html");
                intentWeb.putExtra("TITLE_NAME",
                        getResources().getString(R.string.me_version_os_info));
                intentWeb.putExtra("type", "assets_res");
                startActivity(intentWeb);
            }
            else if (position == 4)
            {
                // Update check opens as a dialog over this screen instead of as a new activity.
                CheckUpdateDialog checkUpdateDialog = new CheckUpdateDialog(getActivity(), false);
                checkUpdateDialog.show();
            }
        });

        // Tapping the head picture opens picture selection; onResume reloads the picture from
        // faceImageFile's URI when this fragment resumes.
        headImageView.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), ChoosePictureActivity.class);
            startActivity(intent);
        });
    }

    /**
     * Fills the profile row from the current site, trimming each value. Built-in defaults stay
     * when there is no current site or a field is empty, and both texts pass through
     * UtilTools.formatText before display.
     */
    private void initData()
    {
        Site siteInfo = GlobalStore.getCurrentSite();
        String userName = "zhangsan";
        String userPhone = "138****1111";
        if (siteInfo != null)
        {
            if (!TextUtils.isEmpty(siteInfo.getUserName()))
            {
                userName = siteInfo.getUserName().trim();
            }
            if (!TextUtils.isEmpty(siteInfo.getPhoneno()))
            {
                userPhone = siteInfo.getPhoneno().trim();
            }

        }
        if (userName != null && userName.length() > 0)
        {
            personInfoView.getmTitle().setText(UtilTools.formatText(userName));
        }
        if (userPhone != null && userPhone.length() > 0)
        {
            personInfoView.getmSubTitle().setText(UtilTools.formatText(userPhone));
        }
    }

    /**
     * Public entry point that opens the same language setting screen as the language row.
     */
    public void languageChange()
    {
        Intent intent = new Intent(getActivity(), LanguageSettingActivity.class);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment's container adds the returned view itself.
        View view = inflater.inflate(R.layout.me_main, container, false);
        try
        {
            // Resolves the temporary head picture path through CheckFileUtils.getCheckedFile
            // before a URI is built from it.
            faceImageFile = CheckFileUtils.getCheckedFile(GlobalConstant.imageDir + File.separator + IMAGE_FILE_NAME_TEMP);
        }
        catch (FileNotFoundException exp)
        {
        }
        faceImageUri = MyProvider.getUriForFile(getContext(), faceImageFile);
        // Order matters: views are bound first because initSettingItems and initData write into
        // them.
        bindViews(view);
        initSettingItems();
        initData();
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Profile text is refreshed on every resume, so changes to the current site appear when
        // the screen comes back.
        initData();
        Bitmap bm = null;
        try
        {
            ContentResolver resolver = getActivity().getContentResolver();
            // The picture is decoded again through the content resolver on every resume; a
            // FileNotFoundException lands in the catch and leaves bm null.
            bm = BitmapFactory.decodeStream(resolver.openInputStream(faceImageUri));
        }
        catch (FileNotFoundException exp)
        {
        }
        if (bm != null)
        {
            // The decoded picture goes through ImageCut.cutBitmap and then
            // GetRoundBitmap.toRoundBitmap before it is shown.
            Bitmap cutBitmap = ImageCut.cutBitmap(bm);
            Bitmap roundBitmap = GetRoundBitmap.toRoundBitmap(cutBitmap);
            headImageView.setImageBitmap(roundBitmap);
        }
        else
        {
            // A missing or undecodable picture falls back to the default drawable.
            headImageView.setImageResource(R.drawable.default_pic);
        }
    }

    /**
     * Refresh hook from BaseFragment; it reloads only the profile text, not the setting rows or
     * the head picture.
     */
    @Override
    public void refreshDataAndView()
    {
        initData();
    }
}

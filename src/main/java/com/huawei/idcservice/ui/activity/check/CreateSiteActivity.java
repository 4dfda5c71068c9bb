/*
 * Collects the details of a new on-site job, checks them, registers the job with a server and
 * opens the next step. The screen is an expandable list with two groups. Group 0 lists earlier
 * sites read from the local database, and group 1 holds eight entry fields that are always read by
 * fixed index. Background runnables fetch region offices and auditors. Each posts a message code
 * to messageHandler on the main looper, which rebuilds the option lists used by the pickers. The
 * create button validates the form, submits it on a one-thread executor, then saves locally and
 * starts the next activity with request code 2. Copying a history site duplicates that site's
 * stored records under the new SN, keyed by currentSn and copySiteSn.
 */
package com.huawei.idcservice.ui.activity.check;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.json.JsonSanitizer;
import com.huawei.idcservice.R;
import com.huawei.idcservice.dao.CreateSiteDao;
import com.huawei.idcservice.dao.CreateSitePdfDao;
import com.huawei.idcservice.dao.CreateSiteTwoDao;
import com.huawei.idcservice.dao.CreateSiteTwoStepOneDao;
import com.huawei.idcservice.dao.FM800SiteDao;
import com.huawei.idcservice.dao.ParallelTaskDao;
import com.huawei.idcservice.domain.FeedbackHtmlEntry;
import com.huawei.idcservice.domain.check.Child;
import com.huawei.idcservice.domain.check.CreateSiteInfo;
import com.huawei.idcservice.domain.check.CreateSiteInfoOne;
import com.huawei.idcservice.domain.check.CreateSitePdf;
import com.huawei.idcservice.domain.check.CreateSiteTwoStep;
import com.huawei.idcservice.domain.check.Device;
import com.huawei.idcservice.domain.check.Group;
import com.huawei.idcservice.domain.check.ParallelTaskBean;
import com.huawei.idcservice.domain.ups5000.AreaRepresentInfo;
import com.huawei.idcservice.domain.ups5000.AreaRepresentInfo.AreaRepresent;
import com.huawei.idcservice.domain.ups5000.AreaRepresentInfo.AreaRepresent.IDataRepModelListBean;
import com.huawei.idcservice.domain.ups5000.OfficePointInfo;
import com.huawei.idcservice.domain.ups5000.OfficePointInfo.HuaWeiAuditorsBean;
import com.huawei.idcservice.global.GlobalConstant;
import com.huawei.idcservice.global.GlobalEnum;
import com.huawei.idcservice.global.GlobalStore;
import com.huawei.idcservice.global.ThreadUtil;
import com.huawei.idcservice.icloudentity.CommonTask;
import com.huawei.idcservice.icloudentity.Result;
import com.huawei.idcservice.icloudentity.Server;
import com.huawei.idcservice.icloudentity.SystemInfoService;
import com.huawei.idcservice.icloudutil.FileUtils;
import com.huawei.idcservice.icloudutil.StringUtils;
import com.huawei.idcservice.scan.ScanActivity;
import com.huawei.idcservice.ui.activityControl.fm800.CreateSiteFM800Controller;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.idcservice.ui.dialog.BigDialog;
import com.huawei.idcservice.ui.dialog.ConfirmDialog;
import com.huawei.idcservice.ui.dialog.LoadingDialog;
import com.huawei.idcservice.ui.dialog.MySelectDialog;
import com.huawei.idcservice.ui.dialog.MySiteDialog;
import com.huawei.idcservice.util.LanguageUtils;
import com.huawei.idcservice.util.ProjectUtil;
import com.huawei.idcservice.util.SharedPreferencesUtil;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.idcservice.util.UtilTools;
import com.huawei.idcservice.util.gps.AMapLocationManager;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建现场
 *
 */
public class CreateSiteActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener
{

    /**
     * ExpandableListView
     */
    private ExpandableListView siteListView;

    /**
     * 创建按钮
     */
    private TextView createButton;

    /**
     * 项目名称框
     */
    private TextView projectNameView;

    /**
     * 项目值
     */
    private TextView projectValueView;

    /**
     * 现场名称
     */
    private TextView siteNameView;

    /**
     * sn框
     */
    private TextView snNameView;

    /**
     * 产品框
     */
    private TextView productNameView;

    /**
     * 产品值
     */
    private TextView productValueView;

    /**
     * 分割线
     */
    private View dividerView;

    /**
     * 控件标题
     */
    private TextView titleView;

    /**
     * 案例提示图片
     */
    private ArrayList<Integer> exampleImages = new ArrayList<Integer>();

    /**
     * sn输入框
     */
    private EditText snEdit;

    /**
     * 分组列表
     */
    private List<Group> groupList;

    /**
     * 自定义Dialog
     */
    private MyDialog projectDialog;

    /**
     * 自定义Dialog
     */
    private MySiteDialog siteDialog;

    /**
     * 自定义Dialog
     */
    private MySelectDialog selectDialog;

    /**
     * 设备adapter
     */
    private MyBaseAdapter deviceAdapter;

    /**
     * 图片页码
     */
    private MyAdapter pagerAdapter;

    /**
     * 现场数据
     */
    private CreateSiteDao siteDao;

    /**
     * 创建现场第二步数据后台
     */
    private CreateSiteTwoDao siteTwoDao;

    /**
     * 创建现场PDF数据后台
     */
    private CreateSitePdfDao sitePdfDao;

    /**
     * 特殊项目创建现场第一步数据
     */
    private CreateSiteTwoStepOneDao siteTwoStepOneDao;

    /**
     * 历史现场
     */
    private ArrayList<CreateSiteInfo> historySites = new ArrayList<CreateSiteInfo>();

    /**
     * 获取到的所有子项
     */
    private List<String> fieldNames;

    /**
     * 获取到的所有子项提示信息
     */
    private List<String> fieldHints;

    /**
     * listview适配器
     */
    private MyExpandableListViewAdapter expandableAdapter;

    /**
     * 是否正在定位
     */
    private Boolean locating = false;

    /**
     * 地区部
     */
    private ArrayList<Device> areaDevices = new ArrayList<Device>();

    /**
     * 代表处
     */
    private ArrayList<Device> regionDevices = new ArrayList<Device>();

    /**
     * 现场负责人候选
     */
    private ArrayList<Device> auditorDevices = new ArrayList<Device>();

    /**
     * 区域数据
     */
    private ArrayList<AreaRepresent> areaRepresents = new ArrayList<AreaRepresent>();

    /**
     * 代表处数据
     */
    private List<IDataRepModelListBean> repModels = new ArrayList<IDataRepModelListBean>();

    /**
     * 地区ID
     */
    private String areaCode = "";

    /**
     * 代表处ID
     */
    private String repCode = "";

    /**
     * 现场负责人账号
     */
    private String ownerAccount = "";

    /**
     * AMapLocationManager
     */
    private AMapLocationManager locationManager;

    /**
     * 加载圈
     */
    private LoadingDialog loadingDialog4;
    
    /**
     * 维护类型
     */
    private ArrayList<Device> maintainDevices = new ArrayList<Device>();
    
    /**
     * 上一次SN码
     */
    private String currentSn = "";
    
    /**
     * 是否从下一步页面返回
     */
    private boolean backFromScan = false;

	/**
	 * 是否拷贝
	 */
	private boolean copying = false;

	/**
	 * 现场是否过期
	 */
	private boolean siteExpired = false;

	/**
	 * 后台服务对象
	 */
	private Server server;

	/**
	 * 并发任务中当前现场的key
	 */
	private String siteSnKey;
	/**
	 * UUID
	 */
	private String parallelUuid;

	/**
	 * 批量任务对象
	 */
	private ParallelTaskBean parallelTask;

	/**
	 * 列表是否展开 默认不展开
	 */
	private boolean siteListExpanded;
	/**
	 * 设备型号
	 */
	private String deviceType;

	/**
	 * 项目名称
	 */
	private String projectName;
	/**
	 * FM800Dao
	 */
	private FM800SiteDao fm800SiteDao;

	/**
	 * FM800Controller
	 */
	private CreateSiteFM800Controller fm800Controller;


	/**
	 * 复制的SN
	 */
	private String copySiteSn;

	/**
	 * 负责人对应的省份
	 */
	private HashMap<String, String> ownerProvinceMap = new HashMap<String, String>();

	/**
	 * 项目信息（含审核人列表）
	 */
	private List<OfficePointInfo> officePoints = new ArrayList<OfficePointInfo>();

	/**
	 * dip转换为px
	 *
	 * @param context Context
	 * @param dip dip
	 * @return int
	 */
	public static int dip2px(Context context, float dip)
	{
		// Converts density-independent pixels to pixels, rounding to the nearest pixel for
		// positive inputs. For example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5.0, which
		// truncates to 5, and 10 dip gives 15.5, which truncates to 15.
		float densityDpi = context.getResources().getDisplayMetrics().density;
		return (int) (dip * densityDpi + 0.5f);
	}

	/**
	 * Handler
	 */
	private Handler messageHandler = new Handler(Looper.getMainLooper())
	{
		// The handler is bound to the main looper, so every case below runs on the UI thread even
		// when the message comes from a background runnable.
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Bundle bundle;
			CreateSiteInfo site;
			ArrayList<Child> list;
			// The message codes are: 0 for area data parsed, 2 for auditor data parsed, 16 for the
			// location timeout, 17 or 19 to save and continue, 18 when a task must still be
			// created, and 291 when a server request failed.
			switch (msg.what)
			{

				// 地区部数据获取成功
				case 0:

					// 更新alertDialog数据
					updateAreaDevices();
					// Code 0 is sent by AreaRepresentRunnable after it refills areaRepresents;
					// this turns those records into the picker entries in areaDevices.
					break;

				// 项目信息获取成功

				case 2:
					// 更新alertDialog数据
					updateAuditorDevices();
					// Code 2 follows a refill of officePoints; the owner picker reads
					// auditorDevices, which is rebuilt here.
					break;

				case 16:
					// Code 16 is scheduled 5 seconds after the locating dialog opens.
					// onLocationChanged removes it on success, so the toast only appears when no
					// fix arrived in time and the dialog is still up.
					if (loadingDialog4 != null && loadingDialog4.isShowing())
					{
						loadingDialog4.dismiss();
						loadingDialog4 = null;
						ToastUtil.showToast(getString(R.string.location_failed));
					}
					break;

				// 第一步添加成功
				case 17:
				// Both codes carry the serialized site and field list in the bundle. 17 comes from
				// submitSite when the server returned a task, and 19 comes from createSiteTask.
				case 19:
					if (msg != null)
					{
						bundle = msg.getData();
						list = (ArrayList<Child>) bundle.getSerializable("list");
						site = (CreateSiteInfo) bundle.getSerializable("site");
						saveSiteAndNext(list, site);
					}
					break;
				// 未返回任务，需创建任务
				case 18:
					// The site was accepted but no task came back, so a second request creates
					// one; its reply arrives as 19 or 291.
					if (msg != null)
					{
						bundle = msg.getData();
						list = (ArrayList<Child>) bundle.getSerializable("list");
						site = (CreateSiteInfo) bundle.getSerializable("site");
						createSiteTask(site, list);
					}
					break;

				case 291:
					// Both submitSite and createSiteTask post 291 on failure, so the user sees the
					// same message for either request.
					ToastUtil.showToast(getString(R.string.get_station_failed_ups_cn));
					break;
			}
		}
	};

	/**
	 * 获取字符串资源，找不到时返回null
	 *
	 * @param id id
	 * @return String
	 */
	@Override
	public String getResourceString(int id)
	{
		try
		{
			// Returns null when the id has no resource instead of throwing, so lists built from
			// it, such as fieldNames, can hold null entries.
			return getResources().getString(id);
		}
		catch (Resources.NotFoundException e)
		{
			return null;
		}
	}

	@Override
    protected int getLayoutId()
	{
	    return R.layout.activity_create_site;
	}

	/**
	 * Caches the group title view in the row's tag so recycled group rows skip findViewById.
	 */
	class GroupHolder
	{
		/**
		 * 名称
		 */
		public TextView tv_group_name;
	}

	/**
	 * 子项Holder
	 *
	 */
	class ItemHolder
	{

		/**
		 * 名称
		 */
		public TextView tv_site_name;

		/**
		 * alarm_ups
		 */
		public ImageView alarm_ups;

		/**
		 * query
		 */
		public TextView tv_query;

		/**
		 * 项值
		 */
		public TextView et_site_value;

		/**
		 * 选择
		 */
		public ImageView iv_select;

		/**
		 * 复制
		 */
		public TextView tv_copy;

		/**
		 * 设置EditText监听器
		 */
		public MyTextChangeWatch textWatcher;

		/**
		 * 是否必须
		 */
		public TextView tv_must;

		/**
		 * Holds the query and copy actions; getChildView shows it only on history rows (group type
		 * 1).
		 */
		public LinearLayout ll_copy_site;

		/**
		 * 更新位置
		 *
		 * @param groupPosition group
		 * @param childPosition childPosition
		 */
		public void upDataPosition(int groupPosition, int childPosition)
		{
			// Recycled rows get a new position on every bind, and the watcher must point at the
			// same Child the row now shows, or typed values would land in the wrong field.
			textWatcher.upDataPosition(groupPosition, childPosition);
		}
	}

	@Override
	protected int getRootViewId()
	{
		return R.id.rl_create_site;
	}

	/**
	 * Request 1 returns from the SN scanner and request 2 returns from the next step; only
	 * RESULT_OK is acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String sn = null;
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 1) {
                    // Scanned text can carry extra data after the SN. With a space, only the part
                    // before the first space is kept, so "AB12 XYZ" becomes "AB12".
                    sn = data.getStringExtra("taskSN").trim();
                    if (sn.toLowerCase().contains(" ")) {
                        sn = sn.substring(0, sn.indexOf(" "));
                    } else if (sn.toLowerCase().contains("\r\n")) {
                        // For multi-line text, the first line is kept only when the split yields
                        // more than one piece; otherwise sn becomes null and the validity check
                        // below rejects it.
                        String[] snValue = StringUtils.split(sn, "\r\n");
                        sn = (null != snValue && 1 < snValue.length) ? snValue[0] : null;
                    } else {
                        sn = sn.replace(" ", "");
                    }

                    // The SN must be 1 to 20 ASCII letters or digits; anything else shows a toast
                    // and leaves the SN field empty, because it was cleared before the scan
                    // started.
                    if (!isSnValid(sn)) {
                        ToastUtil.showToast(getResourceString(R.string.Please_Check_Sn_Valid));
                        return;
                    }
                    if (!TextUtils.isEmpty(sn)) {
                        snEdit.setText(sn);
                        // Puts the cursor after the last character of the scanned SN.
                        snEdit.setSelection(sn.length());
                    }

                }
                /*
                 * 从下一步页面返回，记录当前SN
                 */
                if (requestCode == 2) {
                    // Records the SN that was used for the next step. saveSiteAndNext compares the
                    // next submission against it, and a different SN leads to the change-SN
                    // confirmation.
                    currentSn = snEdit.getText().toString().replace(" ", "");
                    // Clears the copy source so a later create is not treated as a second copy of
                    // the same history site.
                    copySiteSn = "";
                    backFromScan = data.getBooleanExtra("isBack", false);
                }
                break;

            case RESULT_CANCELED:
                break;
            default:
                break;
        }
    }

	/**
	 * SN数字校验
	 *
	 * @param sn sn
	 * @return Boolean
	 */
	private Boolean isSnValid(String sn)
	{
		// Null, empty or longer than 20 characters fails at once; otherwise the whole string must
		// be letters or digits, so "AB-12" is rejected.
		if(sn == null || sn.length()<=0 || sn.length()>20)
		{
			return false;
		}
		return sn.matches("^[a-z0-9A-Z]+$");
	}

	/**
	 * The checks below are separate ifs rather than else-ifs; each view id matches at most one of
	 * them.
	 */
	@Override
	public void onClick(View v)
	{
		// 返回键
		if(R.id.back_layout == v.getId())
		{
			finish();
		}
		// 帮助键
		if(R.id.tv_example == v.getId())
		{
			showExampleDialog(exampleImages, CreateSiteActivity.this);
		}

		// 创建按钮
		if(R.id.bt_create == v.getId())
		{
			// 现场过期后不可以再创建现场
			if(siteExpired)
			{
				// siteExpired is set in onResume when a history site was submitted at least 30
				// days ago without its PDF; while it holds, no new site can be created.
				ToastUtil.showWarning(getString(R.string.without_submitting_a_boot_report));
				return;
			}
			// 从数据库中查询复制的现场信息
			CreateSiteInfo site = null;

	        /*
	         * 复制现场
	         */
			if(!TextUtils.isEmpty(copySiteSn))
			{
				// copySiteData and the step copy methods read the source records by currentSn, so
				// it is pointed at the history SN being copied.
				currentSn = copySiteSn;
				Log.d("", "Copy Site=" + UtilTools.anonymize(copySiteSn));

				// When the source row exists, that object is reused, so every field not
				// overwritten below keeps the source's value.
				ArrayList<CreateSiteInfo> siteList = (ArrayList<CreateSiteInfo>) siteDao.queryByField("sncode",
						currentSn);
				if(siteList != null && siteList.size() > 0)
				{
					site = siteList.get(0);
					copying = true;
					Log.d("", "Copy Site=" + site);
				}
			}

			if(site == null)
			{
				site = new CreateSiteInfo();
			}

			// Group 1 children are read by fixed index in fieldNames order: 0 name, 1 area, 2
			// representative office, 3 client, 4 owner, 5 address, 6 maintenance type, 7 the
			// eighth field, stored as the customer number. Reordering fieldNames changes what is
			// stored here.
			ArrayList<Child> list = groupList.get(1).getArrayList();
			site.setSiteName(list.get(0).getChildValue().trim());
			site.setAreaName(list.get(1).getChildValue().trim());
			site.setRepresentativeOffice(list.get(2).getChildValue());
			site.setClient(list.get(3).getChildValue().trim());
			site.setSiteOwner(list.get(4).getChildValue().trim());
			site.setAddress(list.get(5).getChildValue().trim());
			site.setMaintain(list.get(6).getChildValue().trim());
			site.setCustomerNumber(list.get(7).getChildValue().trim());
			// The area, office and owner codes are not shown in the form. They come from the
			// picker dialogs or from copyHistorySite.
			site.setAreaCode(areaCode);
			site.setRepCode(repCode);
			site.setOwnerAccount(ownerAccount);
			// Spaces are removed so the same SN typed with spacing maps to the same database key.
			String sn = snEdit.getText().toString().replace(" ", "");
			site.setProjectName(projectName);
			site.setSncode(sn);
			site.setProductType(productValueView.getText().toString().trim());
			site.setCommitCheckReport(false);
			site.setStartReport(false);
			site.setSubmit(false);
			// A non-empty parallelUuid means this screen was opened for one slot of a parallel
			// task.
			if(!TextUtils.isEmpty(parallelUuid))
			{
				site.setParalleTask(true);
			}
			else
			{
				site.setParalleTask(false);
			}

			site.setOpenUps(false);
			site.setPass(false);
			// The device id and project id come from global state, not from the form.
			site.setDeviceId(GlobalStore.getStoredDeviceId());
			site.setProjectId(GlobalStore.getSite().getProjectId());
			String standard = productValueView.getText().toString().trim();
			site.setStandard(standard);
			site.setServiceName(SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", ""));
			// An empty SN stops here with a prompt; none of the field checks in checkAndSubmit
			// run.
			if(TextUtils.isEmpty(sn))
			{
				String text = getString(R.string.setting_start_debuging_create_sn);
				ToastUtil.showPrompt(text);
			}
			else
			{
				String message = getString(R.string.overwritten_data_of_existed_sn);

				boolean isExist = false;
				// FM800 sites live in their own DAO and are looked up by "sn". Other products are
				// matched on both product type and SN, so the same SN under another product type
				// does not count as existing.
				if (GlobalEnum.DeviceType.FM800.name().equals(deviceType))
				{
					isExist = fm800SiteDao.findStepByField("sn", sn) != null;
				}
				else
				{
					List<CreateSiteInfo> tempSiteOne = siteDao.queryByTwoPairs("producttype",deviceType,"sncode",sn);
					isExist = (tempSiteOne != null) && (!tempSiteOne.isEmpty());
				}
				// A new SN goes straight to validation. An existing one first asks whether its
				// stored data may be overwritten.
				if(!isExist)
				{
					checkAndSubmit(site, list);
				}
				else
				{
					// SN已存在时确认是否覆盖
					CreateSiteInfo finalSite = site;
					// site is reassigned above, so a final copy is needed before the lambda can
					// capture it.
					BigDialog.showCommonDialog(this, message, null, v1 ->
							checkAndSubmit(finalSite, list));
				}
			}
		}

		// 选择器创建项目
		if(R.id.ll_create_project == v.getId())
		{
			// Builds a two-entry chooser whose pick is written into projectValueView.
			View view = getLayoutInflater().inflate(R.layout.get_device_list, null);
			ViewInflateHook.onViewInflated(view);
			ListView listView = (ListView) view.findViewById(R.id.lv_deviceList);
			TextView titleView = (TextView) view.findViewById(R.id.tv_title);
			titleView.setText(getResourceString(R.string.next));

			final ArrayList<Device> devices = new ArrayList<Device>();

			Device device = new Device();
			device.setDeviceName(getResourceString(R.string.enterprise_network));
			device.setSelect(false);
			devices.add(device);
			device = new Device();
			device.setDeviceName(getResourceString(R.string.operator));
			device.setSelect(false);
			devices.add(device);
			deviceAdapter = new MyBaseAdapter(this, devices);
			listView.setAdapter(deviceAdapter);

			AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener()
            {
				@Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Keeps single selection: all flags are cleared, then only the tapped entry is
					// marked before the list redraws.
					for(int i = 0; i < devices.size(); i++)
					{
						Device device = devices.get(i);
						device.setSelect(false);
					}
					devices.get(position).setSelect(true);
					deviceAdapter.notifyDataSetChanged();
					if(projectDialog != null && projectDialog.isShowing())
					{
						projectDialog.dismiss();
					}
					projectValueView.setText(devices.get(position).getDeviceName());
				}
			};
			listView.setOnItemClickListener(listener);
			// The dialog is created once and reused. Its height is items × 40 + 53 dip, so the two
			// entries give 133 dip, which is 399 px at density 3 (133 × 3 + 0.5 truncated).
			if(projectDialog == null)
			{
				float scale = getResources().getDisplayMetrics().density;
				float projectDialogHeight = devices.size() * 40 + 13 + 40;
				projectDialog = new MyDialog(this, 0.75f, (int) (projectDialogHeight * scale + 0.5f),
						view, R.style.self_dialog);
			}
			if(!projectDialog.isShowing())
			{
				projectDialog.show();
			}

		}

		// 拍摄SN号
		if(R.id.iv_camera == v.getId())
		{
			// The field is emptied before scanning, so a rejected scan leaves it blank rather than
			// holding the old SN.
			snEdit.setText("");

			Intent scan = new Intent(CreateSiteActivity.this, ScanActivity.class);
			scan.putExtra("isScannSN", true);
			// Request code 1 is handled in onActivityResult, which cleans and validates the
			// scanned text.
			startActivityForResult(scan, 1);
		}

		// 展开所有分组列表Site Information
		if(R.id.ll_create_site == v.getId())
		{
			// initData calls performClick on this view once, so the list starts expanded. Each
			// later tap flips visibility between the list and the divider.
			siteListExpanded = !siteListExpanded;

			if(siteListExpanded)
			{
				siteListView.setVisibility(View.VISIBLE);
				dividerView.setVisibility(View.GONE);
			}
			else
			{
				siteListView.setVisibility(View.GONE);
				dividerView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation)
	{
		// Clears the flag so startLocation may request again.
		locating = false;
		String locationCity = aLocation.getAddress();
		if (!TextUtils.isEmpty(locationCity))
		{
			ArrayList<Child> list = groupList.get(1).getArrayList();
			// Writes the address into the address child (index 5 of group 1), which onValueClick
			// leaves without an edit dialog.
			list.get(5).setChildValue(locationCity);
		}
		else
		{
			ToastUtil.showToast(getString(R.string.location_failed));
		}
		// Cancels the pending 5-second timeout so its failure toast does not follow a successful
		// fix.
		messageHandler.removeMessages(16);
		// 关闭进度框
		if (null != loadingDialog4 && loadingDialog4.isShowing())
		{
			loadingDialog4.dismiss();
			loadingDialog4 = null;
		}
		// The new address only reaches the screen after the adapter redraws.
		expandableAdapter.notifyDataSetChanged();
	}

	@Override
    protected void onPause()
	{
		// onActivityResult runs before onResume, so the SN and flag recorded on return survive
		// until the activity is left again, and are cleared here.
		super.onPause();
		backFromScan = false;
		currentSn = "";
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// AreaRepresentRunnable calls server.sendCommand, and both runnables are started later in
		// this method, so the server must be set first.
		if (null == server)
		{
			server = Server.getInstance(this);
		}
		String projectName = GlobalStore.getSite().getProjectId();
		String serviceName = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress", "");
		// Reloads the history for this project, server address and product type each time the
		// screen is shown, so sites created in later steps appear on return.
		historySites = (ArrayList<CreateSiteInfo>) siteDao.queryByThreePairs("projectId",projectName,
				"serviceName",serviceName,"standard",productValueView.getText().toString().trim());
		ArrayList<Child> list2 = new ArrayList<Child>();
		if(historySites != null && historySites.size() > 0)
		{
			// Reversed so the last row returned by the DAO is shown first; getShownHistorySite
			// relies on this same order.
			Collections.reverse(historySites);
	        /*
	         * 根据是否过期判断是否显示
	         */
			for(int i = 0; i < historySites.size(); i++)
			{
				Child child = new Child();
				child.setGroupType(1);
				child.setChildName(historySites.get(i).getSiteName());
				child.setMust(false);
				child.setSncode(historySites.get(i).getSncode());
				// Reservation SNs stay in historySites but are left out of the visible list. That
				// is why positions are mapped back through getShownHistorySite.
				boolean isReservationSN = isReservationSn(child.getSncode());
				// 是否需要判断提交 PDF
				if(historySites.get(i).isSubmitPDF())
				{
					child.setSubmitPdf(true);
				}
				else
				{
					/*
					 * 已提交过且不是预约SN时判断是否超时
					 */
					if(historySites.get(i).getSubmitTime() > 0 && !isReservationSN)
					{
						// 超过30天未提交则过期
						if((System.currentTimeMillis() - historySites.get(i).getSubmitTime()) >= 2592000000L)
						{
							// Here an expired site only sets the flag and shows its alarm icon;
							// the create button then refuses. initData instead closes the screen.
							siteExpired = true;
							child.setSubmitPdf(false);
						}
						else
						{

							child.setSubmitPdf(true);
						}
					}
					else
					{
						child.setSubmitPdf(true);
					}
				}
				if(!isReservationSN)
				{
					list2.add(child);
				}

			}
		}
		// Replaces only the history group; the entries in group 1 are kept across resumes.
		groupList.get(0).setArrayList(list2);
		expandableAdapter.notifyDataSetChanged();
	    /*
	     * 请求地区部
		 */
		ThreadUtil.execute(new AreaRepresentRunnable(messageHandler,
				"getRegionOffice"));
		ThreadUtil.execute(new AreaRepresentRunnable(messageHandler,
				"GetProjectAndAppInfoCommand"));
    }

	/**
	 * Interface to deliver the changed text.
	 */
	interface OnChangedTextListener
	{
		/**
		 * Receives the child index and the new text after a list field changes.
		 */
		void onChangedTextListener(int pos, String text);
	}

	/**
	 * Set through setOnChangedTextListener; MyTextChangeWatch calls it after writing each change
	 * into the Child.
	 */
	private OnChangedTextListener textListener;

	/**
	 * Set data changed listener.
	 *
	 * @param textListener The listener for deliver changed data.
	 */
	public void setOnChangedTextListener(OnChangedTextListener textListener)
	{
	    this.textListener = textListener;
	}

	/**
	 * 将原SN的第一步数据复制到新的SN
	 *
	 * @param site site
	 */
	private void copyStepOneData(CreateSiteInfo site)
	{
		// Reads the source by currentSn and writes a copy under the new SN, inserting or updating
		// depending on whether that SN already has a row. Without a source row it returns before
		// step two and the PDF data are copied.
		List list = siteTwoStepOneDao.queryByField("sncode", currentSn);
		if(isEmptyList(list))
		{
			return;
		}
		CreateSiteInfoOne tempSiteOne = (CreateSiteInfoOne) list.get(0);

		CreateSiteInfoOne upSiteOne = copySiteInfoOne(tempSiteOne, site.getSncode());

		list = siteTwoStepOneDao.queryByField("sncode", site.getSncode());
		boolean bool = isEmptyList(list);
		if(bool)
		{
			siteTwoStepOneDao.insert(upSiteOne);
		}
		else
		{
			siteTwoStepOneDao.saveOrUpdate(upSiteOne);

		}

		copyStepTwoAndPdfData(site);
	}

	/**
	 * 确认修改SN后复制数据并进入下一步
	 *
	 * @param site site
	 */
	private void showChangeSnDialog(final CreateSiteInfo site)
	{
		// Shown when the user comes back from the next step and submits a different SN. It cannot
		// be dismissed by touch or back, so the user must choose.
		ConfirmDialog tipDialog = new ConfirmDialog(CreateSiteActivity.this,
				getResourceString(R.string.are_you_sure_to_change_the_sn_number), true)
	    {
            @Override
            public void cancelClick()
            {
                super.cancelClick();
            }

            @Override
            public void okClick()
            {
                // currentSn still holds the SN used before, so the earlier data is copied onto the
                // new SN before moving on.
                copySiteData(site);

				// The routing matches the end of saveSiteAndNext: FM800 goes to its controller,
				// special projects to the test step, and all others to the fifth step.
				if (GlobalEnum.DeviceType.FM800.name().equals(deviceType)
						&&fm800Controller!=null)
				{
					fm800Controller.createSite(site, snEdit.getText().toString());
				}
				else
				{
					if (GlobalStore.isSpecialProject())
					{
						Intent intent = new Intent(CreateSiteActivity.this, CreateSiteTestActivity.class);
						intent.putExtra("site", site);
						intent.putExtra("copySiteSn", copySiteSn);
						intent.putExtra("parallelTaskBean", parallelTask);
						startActivityForResult(intent, 2);
					}
					else
					{
						Intent intent = new Intent(CreateSiteActivity.this, CreateSiteFiveActivity.class);
						intent.putExtra("site", site);
						intent.putExtra("copySiteSn", copySiteSn);
						intent.putExtra("parallelTaskBean", parallelTask);
						startActivityForResult(intent, 2);
					}
				}
                super.okClick();
            }
        };
        tipDialog.setCanceledOnTouchOutside(false);
        tipDialog.setCancelable(false);
        tipDialog.show();

	}

	private String generateUuid()
	{
		// For FM800 the SN row is hidden and the field is filled with this value, so the empty-SN
		// check passes and each site gets a distinct key.
		return  UUID.randomUUID().toString();

	}

	/**
	 *
	 * 地区部数据处理
	 *
	 */
	private void updateAreaDevices()
	{
		// Rebuilt from areaRepresents in the same order, so a picker position indexes straight
		// into areaRepresents in showSelectDialog.
		areaDevices.clear();

		int languageIndex = LanguageUtils.getLanguageIndex();
		// Language index 1 picks the Chinese organization names; any other index uses the English
		// ones.
		boolean useChinese = (languageIndex == 1);

		for(AreaRepresent area : areaRepresents)
		{
			Device device = new Device();
            String zhName = area.getOrganizationnamecn();
            if(!useChinese)
            {
                zhName = area.getOrganizationnameen();
            }
			device.setDeviceName(zhName);
			device.setSelect(false);
			areaDevices.add(device);
		}
	}

	/**
	 *
	 * 现场负责人数据处理
	 *
	 */
	private void updateAuditorDevices()
	{
		auditorDevices.clear();

		// Only the first OfficePointInfo is read. With no auditors, the owner picker gets an empty
		// list.
		if(officePoints.size() > 0 && officePoints.get(0).getHuaWeiAuditors() != null && officePoints.get(0)
				.getHuaWeiAuditors().size() > 0)
		{

			for(HuaWeiAuditorsBean auditor : officePoints.get(0).getHuaWeiAuditors())
			{
				Device device = new Device();
				device.setDeviceName(auditor.getUserName());
				// An owner found in ownerProvinceMap is labelled with its province in parentheses;
				// otherwise the label is ":" followed by the select prompt.
				if(!TextUtils.isEmpty(ownerProvinceMap.get(auditor.getUserName())))
				{
					device.setOwnerValue(
							":(" + ownerProvinceMap.get(auditor.getUserName()) + ")");

				}
				else
				{
					device.setOwnerValue(":" + getString(R.string.ups_admin_select));
				}
				// The account is kept on the Device so showOwnerDialog can copy it into
				// ownerAccount when that owner is picked.
				device.setOwnerAccount(auditor.getUserAccount());

				device.setSelect(false);
				auditorDevices.add(device);
			}
		}
	}

	/**
	 * 实例化
	 */
	private void initDao()
	{
		// Each DAO is created only once; initData calls this before any query.
		if(siteDao == null)
		{
			siteDao = new CreateSiteDao(CreateSiteActivity.this);
		}
		if(siteTwoDao == null)
		{
			siteTwoDao = new CreateSiteTwoDao(CreateSiteActivity.this);
		}
		if(sitePdfDao == null)
		{
			sitePdfDao = new CreateSitePdfDao(CreateSiteActivity.this);
		}

		if(siteTwoStepOneDao == null)
		{
			siteTwoStepOneDao = new CreateSiteTwoStepOneDao(CreateSiteActivity.this);
		}

		if(fm800SiteDao == null)
		{
			fm800SiteDao = new FM800SiteDao(CreateSiteActivity.this);
		}
	}

	private void showLocatingDialog()
	{
		// Only one locating dialog exists at a time; a second tap while it is open does nothing.
		if (null != loadingDialog4)
		{
			return;
		}
		loadingDialog4 = new LoadingDialog(CreateSiteActivity.this, false);
		loadingDialog4.setLoadingMessage(getString(R.string.location_progressing));
		loadingDialog4.show();
        // Schedules message 16 as the timeout; onLocationChanged removes it when a result arrives
        // first.
        messageHandler.sendEmptyMessageDelayed(16, 5 * 1000);
	}

	private void startLocation()
	{
		// Stops overlapping requests; the flag is cleared only in onLocationChanged.
		if (locating)
		{
			return;
		}
		// 调用定位获取位置信息
		locationManager = new AMapLocationManager();
		// The activity is passed as a WeakReference together with itself as the
		// AMapLocationListener that receives onLocationChanged.
		locationManager.requestLocation(new WeakReference<CreateSiteActivity>(this), 16,
				CreateSiteActivity.this);
		locating = true;
	}

	@Override
	protected void initView()
	{
		siteListView = (ExpandableListView) findViewById(R.id.eplistview_create_site);
		createButton = (TextView) findViewById(R.id.bt_create);
		projectNameView = (TextView) findViewById(R.id.tv_project_name);
		projectValueView = (TextView) findViewById(R.id.tv_project_value);
		siteNameView = (TextView) findViewById(R.id.tv_site_name);
		snNameView = (TextView) findViewById(R.id.tv_sn_name);
		snEdit = (EditText) findViewById(R.id.et_sn_value);
		productNameView = (TextView) findViewById(R.id.tv_product_name);
		productValueView = (TextView) findViewById(R.id.tv_product_value);
		dividerView = findViewById(R.id.v_line);
		titleView = (TextView) findViewById(R.id.title_view);

	    // Starts hidden; initData later calls performClick on the toggle, which makes it visible.
	    siteListView.setVisibility(View.GONE);
	    /*
	     * 初始化SN号，现场
		 */
		initData();

		// 维护类型选项
		List<String> list = new ArrayList();
		// The last option must stay last: choosing the last entry in showSelectDialog opens a
		// free-text dialog instead of using the entry's name.
		list.add(getString(R.string.ups_huawei_maintenance));
        list.add(getString(R.string.ups_channel_maintenance));
		list.add(getString(R.string.ups_client_maintenance));
		list.add(getString(R.string.ups_other_maintenance));
		for(String item : list)
		{
			Device device = new Device();
			device.setDeviceName(item);
			device.setSelect(false);
			maintainDevices.add(device);
		}
		// 三星手机限制SN输入字符
		String manufacturer = SystemInfoService.getInstance(CreateSiteActivity.this).getManufacturer().trim();
		// On devices reporting this manufacturer, SN typing is limited to the listed characters
		// and the key listener reports a different input type.
		if("samsung".equals(manufacturer))
		{
			snEdit.setKeyListener(new DigitsKeyListener()
            {
				@Override
                protected char[] getAcceptedChars()
                {
					return "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
				}

				@Override
                public int getInputType()
				{
					return android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD;
				}
			});

		}

	}

	@Override
    protected void initListener()
	{
	    siteListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Any change in scroll state hides the soft keyboard and drops focus from the
				// focused field.
				InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if(CreateSiteActivity.this.getCurrentFocus() != null)
				{
					inputMethodManager.hideSoftInputFromWindow(CreateSiteActivity.this.getCurrentFocus().getWindowToken(), 0);
					CreateSiteActivity.this.getCurrentFocus().clearFocus();
				}
			}

			@Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{

			}
		});
		// Removes the default expand arrow from group rows.
		siteListView.setGroupIndicator(null);
	    // 分组展开事件,输入框失去焦点
		siteListView.setOnGroupExpandListener(groupPosition ->
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != getWindow().getCurrentFocus()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                getCurrentFocus().clearFocus();
            }
        });
		// 分组折叠事件，输入框失去焦点
		siteListView.setOnGroupCollapseListener(groupPosition ->
        {
            InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != getWindow().getCurrentFocus()) {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                getCurrentFocus().clearFocus();
            }
        });

		// 分组点击事件，空分组不展开
		siteListView.setOnGroupClickListener((parent, v, groupPosition, id) ->
        {
            // Returning true consumes the click, so a group with no children, such as an empty
            // history, never expands.
            if(groupList.get(groupPosition).getArrayList().isEmpty())
            {
                return true;
            }
            return false;
        });
		// ListView子项点击事件
		siteListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> false);

	    // 创建项目
		findViewById(R.id.ll_create_project).setOnClickListener(this);
		// 展开所有分组列表
		findViewById(R.id.ll_create_site).setOnClickListener(this);

	    // 拍摄SN号
		findViewById(R.id.iv_camera).setOnClickListener(this);
	    // 创建按钮
		findViewById(R.id.bt_create).setOnClickListener(this);
	    // 返回
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.tv_example).setOnClickListener(this);
	}

	/**
	 * 现场添加成功后保存并进入下一步
	 *
	 * @param list list
	 * @param site site
	 */
	private void saveSiteAndNext(final ArrayList<Child> list, CreateSiteInfo site)
	{
		/*
		 * 数据库中已存在该SN则沿用原本的创建时间，不存在则使用当前时间
		 */
		String projectName = GlobalStore.getSite().getProjectId();
		// The four-key query finds whether this exact site already exists, so an update keeps its
		// original creation time.
		String serviceName = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress",
				"");
		List<CreateSiteInfo> listSite = siteDao
				.queryByFourPairs("projectId",projectName,"serviceName"
						,serviceName,"standard",productValueView.getText().toString().trim(),"sncode"
						,snEdit.getText().toString().trim());
		// 从下一步返回且SN已修改时提示
		if (backFromScan && !currentSn.equals(site.getSncode()))
		{

			// With a changed SN after returning from the next step, nothing is saved here; the
			// confirmation dialog decides whether to copy and continue.
			runOnUiThread(() -> showChangeSnDialog(site));
		}
		else
		{
		// An existing row keeps its creation time and is updated in place.
		if(listSite.size() > 0)
		{
			site.setCreateTime(listSite.get(0).getCreateTime());
			if(!TextUtils.isEmpty(parallelUuid))
			{
				site.setParalleTask(true);
			}
			else
			{
				site.setParalleTask(false);
			}
			siteDao.saveOrUpdateSiteInfo(site);
		}
		else
		{
			site.setCreateTime(System.currentTimeMillis());
			if(!TextUtils.isEmpty(parallelUuid))
			{
				site.setParalleTask(true);
			}
			else
			{
				site.setParalleTask(false);
			}
			// For a copy with a new SN, the source's data is first written under the new SN, then
			// overwritten by the values from the form.
			if(!copying)
			{
				siteDao.saveSiteInfo(site);
			}
			else
			{
				copySiteData(site);
				siteDao.saveOrUpdateSiteInfo(site);
				// Cleared so a later create on this screen is not treated as a copy again.
				copying = false;
				Log.d("", "Copy to db suc!");
			}

		}

		if(!TextUtils.isEmpty(parallelUuid))
		{
			// Writes this site's SN into its slot of the parallel task's SN list.
			updateParallelSnList(site);
		}

		if (GlobalEnum.DeviceType.FM800.name().equals(deviceType)
				&&fm800Controller!=null)
		{
			// FM800 hands off to its controller and does not start the next activity from here.
			fm800Controller.createSite(site, snEdit.getText().toString());
			return;
		}

		Intent intent = null;
		if (GlobalStore.isSpecialProject())
		{
			intent = new Intent(CreateSiteActivity.this, CreateSiteTestActivity.class);
		}
		else
		{
			intent = new Intent(CreateSiteActivity.this, CreateSiteFiveActivity.class);
		}
		intent.putExtra("site", site);
		intent.putExtra("copySiteSn", copySiteSn);
		intent.putExtra("parallelTaskBean", parallelTask);
		// Request code 2 comes back to onActivityResult, which records the SN used for this step.
		startActivityForResult(intent, 2);
		}
	}

	/**
	 * 更新并发任务中的SN列表
	 *
	 * @param site site
	 */
	private void updateParallelSnList(CreateSiteInfo site)
	{
		// The stored SN list is a JSON array of single-key objects named site0 to siteN−1. It is
		// rebuilt with this site's key pointing at the new SN.
		ParallelTaskDao dao = new ParallelTaskDao(CreateSiteActivity.this);
		if(dao.queryByField("uuid", parallelUuid).size() > 0)
		{
			List<ParallelTaskBean> pTaskList = dao.queryByField("uuid", parallelUuid);
			ParallelTaskBean bean = pTaskList.get(0);
			String snList = bean.getSnList();
			Map<String, String> map = new HashMap<>();
			try
			{
				// 解析SN列表json，替换当前现场key对应的值后保存数据库
				JSONArray jsonArray = new JSONArray(snList);
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					Iterator iterator = jsonObject.keys();
					while(iterator.hasNext())
					{
						String key = iterator.next().toString();
						// Only siteSnKey gets the new SN; every other key keeps its stored value.
						if(key.equals(siteSnKey))
						{
							map.put(siteSnKey, site.getSncode());
						}
						else
						{
							String value = jsonObject.getString(key);
							map.put(key, value);
						}
					}
				}
				StringBuffer sbf = new StringBuffer();
				sbf.append("[");
				// Rebuilds exactly getTotalNumber slots. For example, total 3, stored
				// [{"site0":"A"},{"site1":""}], key site1 and SN "B" give
				// [{"site0":"A"},{"site1":"B"},{"site2":""}]. Keys outside site0 to site2 are
				// dropped.
				for(int i = 0; i < bean.getTotalNumber(); i++)
				{
					sbf.append("{");
					sbf.append("\"");
					sbf.append("site" + i);
					if(TextUtils.isEmpty(map.get("site" + i)))
					{
						sbf.append("\"");
						sbf.append(":");
						sbf.append("\"");
						sbf.append("\"");
					}
					else
					{
						sbf.append("\"");
						sbf.append(":");
						sbf.append("\"");
						sbf.append(map.get("site" + i));
						sbf.append("\"");
					}
					if(i == bean.getTotalNumber() - 1)
					{
						sbf.append("}");
					}
					else
					{
						sbf.append("},");
					}
				}
				sbf.append("]");
				bean.setSnList(sbf.toString());
				dao.saveOrUpdate(bean);
			}
			catch(JSONException e)
			{

				// On a parse error the task is not saved, so the stored list stays as it was.
				Log.d("", e.getMessage());
			}

		}
	}

	/**
	 * 判空
	 *
	 * @param str str
	 * @return boolean
	 */
	private boolean isEmptyText(String str)
	{
		// Used by copySiteTwoStep to copy some fields only when they are non-empty.
		return TextUtils.isEmpty(str);
	}

	/**
	 * 将原SN的第二步数据和PDF数据复制到新的SN
	 *
	 * @param site site
	 */
	private void copyStepTwoAndPdfData(CreateSiteInfo site)
	{
		// Source rows are read by currentSn and written under the new SN. A missing step-two row
		// returns before the PDF data is looked at.
		List list = siteTwoDao.queryByField("sncode", currentSn);
		if(isEmptyList(list))
		{
			return;
		}
		CreateSiteTwoStep upSiteTwo = copySiteTwoStep((CreateSiteTwoStep) list.get(0), site.getSncode());
		if(isEmptyList(siteTwoDao.queryByField("sncode", site.getSncode())))
		{
			siteTwoDao.insert(upSiteTwo);
		}
		else
		{
			siteTwoDao.saveOrUpdate(upSiteTwo);
		}

		List pdfList = sitePdfDao.queryByField("sncode", currentSn);
		if(isEmptyList(pdfList))
		{
			return;
		}
		CreateSitePdf upSitePdf = copySitePdf((CreateSitePdf) pdfList.get(0), site.getSncode());
		// Inserts when the new SN has no PDF row yet, and updates it otherwise.
		if(isEmptyList(sitePdfDao.queryByField("sncode", site.getSncode())))
		{
			sitePdfDao.insert(upSitePdf);
		}
		else
		{
			sitePdfDao.saveOrUpdate(upSitePdf);
		}
	}

	/**
	 * 将原SN的现场信息复制到新的SN
	 *
	 * @param site site
	 */
	private void copySiteData(CreateSiteInfo site)
	{
		// Copies the source site by currentSn onto the new SN, then the step data: special
		// projects copy step one, which goes on to step two and the PDF; others copy step two and
		// the PDF directly.
		ArrayList<CreateSiteInfo> siteList = (ArrayList<CreateSiteInfo>) siteDao.queryByField("sncode", currentSn);
		CreateSiteInfo tempSite = null;
		if(siteList != null && siteList.size() > 0)
		{
			tempSite = siteList.get(0);
		}
		// Decides insert versus update for the new SN before the copy is built.
		boolean isNewSn = isEmptyList(siteDao.queryByField("sncode", site.getSncode()));
		CreateSiteInfo upSite = copySiteInfo(tempSite, site.getSncode());
		if(isNewSn)
		{
			siteDao.saveSiteInfo(upSite);
		}
		else
		{
			siteDao.saveOrUpdateSiteInfo(upSite);
		}
		if(GlobalStore.isSpecialProject())
		{
			copyStepOneData(site);
		}
		else
		{
			copyStepTwoAndPdfData(site);
		}
	}

	/**
	 * 初始化参数最后校验
	 *
	 * @param site site
	 * @param list list
	 */
	private void checkAndSubmit(CreateSiteInfo site, ArrayList<Child> list)
	{

	    // 校验产品是否选择
		if(TextUtils.isEmpty(productValueView.getText().toString().trim()))
		{
			// Checks run in a fixed order and only the first failing field is prompted. Indexes 1
			// (area) and 7 are not checked here.
			String text = getString(R.string.please_select_the_product_model);
			ToastUtil.showPrompt(text);
		}
	    // 校验现场名称
		else if(TextUtils.isEmpty(list.get(0).getChildValue().trim()))
		{
			String text = getString(R.string.setting_start_debuging_input_cell_name);
			ToastUtil.showPrompt(text);
		}
	    // 校验代表处
		else if(TextUtils.isEmpty(list.get(2).getChildValue().trim()))
		{
			String text = getString(R.string.setting_start_debuging_input_cell_representative_office);
			ToastUtil.showPrompt(text);
		}
	    // 校验安装客户
		else if(TextUtils.isEmpty(list.get(3).getChildValue().trim()))
		{
			String text = getString(R.string.setting_start_debuging_input_cell_client);
			ToastUtil.showPrompt(text);
		}
	    // 校验现场负责人
		else if(TextUtils.isEmpty(list.get(4).getChildValue().trim()))
		{
			String text = getString(R.string.setting_start_debuging_input_cell_owner);
			ToastUtil.showPrompt(text);
		}
	    // 校验现场地址
		else if(TextUtils.isEmpty(list.get(5).getChildValue().trim()))
		{
			String text = getString(R.string.setting_start_debuging_input_cell_address);
			ToastUtil.showPrompt(text);
		}
	    // 校验维护类型
		else if(TextUtils.isEmpty(list.get(6).getChildValue().trim()))
		{
			String text = getString(R.string.setting_start_debuging_input_cell_maintain);
			ToastUtil.showPrompt(text);
		}
		else
		{
			// Reached only when the product and fields 0 and 2 to 6 are non-blank after trimming.
			submitSite(site, list);
		}
	}

	/**
	 * 基本信息选择弹窗
	 *
	 * @param dialogName dialogName
	 * @param hint hint
	 * @param view view
	 * @param devices devices
	 */
	private void showSelectDialog(final String dialogName, String hint, final View view, final ArrayList<Device>
			devices)
	{
		// The clicked view is the row's value TextView; writing to it triggers the row's watcher,
		// which stores the value in the Child.
		final TextView textView = (TextView) view;
		View viewSelect = getLayoutInflater().inflate(R.layout.get_device_list, null);
		ListView listView = (ListView) viewSelect.findViewById(R.id.lv_deviceList);
		TextView title_dialog = (TextView) viewSelect.findViewById(R.id.tv_title);
		title_dialog.setText(getString(R.string.register_select) + dialogName);
		final MyBaseAdapter baseAdapter = new MyBaseAdapter(CreateSiteActivity.this, devices);
		listView.setAdapter(baseAdapter);
		if(!TextUtils.isEmpty(textView.getText()))
		{
			for(int i = 0; i < devices.size(); i++)
			{
				// 设置已选值
				if(devices.get(i).equals(textView.getText()))
				{
					devices.get(i).setSelect(true);
				}
			}
		}
		baseAdapter.notifyDataSetChanged();
		AdapterView.OnItemClickListener listener = (parent, view1, position, id) ->
        {
            // Single selection: clear all flags, mark the tapped item and redraw before closing
            // the dialog.
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                device.setSelect(false);
            }
            devices.get(position).setSelect(true);
            baseAdapter.notifyDataSetChanged();
            if (selectDialog != null && selectDialog.isShowing()) {
                selectDialog.dismiss();
            }
   
            // 维护类型选择最后一项时手动输入
            if((position == devices.size() - 1) && dialogName.equals(getResourceString(R.string.setting_start_debuging_cell_maintain)))
            {
                textView.setText("");
                showEditDialog(dialogName, hint, (TextView) view, 0);
            }
            else
            {
                textView.setText(devices.get(position).getDeviceName());
            }
            // 地区部更新代表处数据
            if(dialogName.equals(getResourceString(R.string.setting_start_debuging_cell_area)))
            {
                // Choosing an area rebuilds regionDevices and repModels in the same order, so a
                // position in the office picker indexes both lists.
                regionDevices.clear();
                repModels.clear();
                boolean useChinese = LanguageUtils.getLanguageIndex() == 1;
                List<IDataRepModelListBean> models = areaRepresents.get(position).getiDataRepModelList();
                if(null != models)
                {
                    repModels.addAll(models);
                    for(IDataRepModelListBean iDataRepModelListBean : models)
                    {
                        Device device = new Device();
                        String cnName = iDataRepModelListBean.getOrganizationnamecn();
                        if(!useChinese)
                        {
                            cnName = iDataRepModelListBean.getOrganizationnameen();
                        }
                        device.setDeviceName(cnName);
                        device.setSelect(false);
                        regionDevices.add(device);
                    }
                }

                // The area code comes from areaRepresents at the same position, which matches
                // because areaDevices was built in that order.
                areaCode = areaRepresents.get(position).getOrganizationcode();
                // A new area clears the chosen office and its code, because the old office may not
                // belong to the new area.
                groupList.get(1).getArrayList().get(2).setChildValue("");
                repCode = "";
                expandableAdapter.notifyDataSetChanged();
                // 地区部点击更新代表处
                showRepOfficeDialog(getResourceString(R.string.setting_start_debuging_cell_representative_office), regionDevices, 2);
            }
            // 记录代表处编码
            if(dialogName.equals(getResourceString(R.string.setting_start_debuging_cell_representative_office)))
            {
                // regionDevices and repModels were filled together, so the picked position selects
                // the matching office code.
                repCode = repModels.get(position).getOrganizationcode();
            }

        };
		listView.setOnItemClickListener(listener);
		// Height is items × 40 + 53 dip, capped at 400 dip. For example, 10 items give 453 dip,
		// which is cut to 400 dip, or 800 px at density 2.
		float scale = getResources().getDisplayMetrics().density;
		float weatherDialogHeight = devices.size() * 40 + 13 + 40;
		int height = (int) (weatherDialogHeight * scale);
		if(height / scale > 400)
		{
			height = (int) (400 * scale);
		}
		// A new dialog replaces the field on every call, so the listener above dismisses the
		// current one.
		selectDialog = new MySelectDialog(CreateSiteActivity.this, 0.75f, height, viewSelect, R.style.self_dialog);
		if(!selectDialog.isShowing())
		{
			selectDialog.show();
		}
	}

	/**
	 * 提交现场 校验数据后进行请求
	 *
	 * @param site site
	 * @param list list
	 */
	private void submitSite(final CreateSiteInfo site, final ArrayList<Child> list)
	{
		Runnable runnable = new Runnable()
        {
			@Override
            public void run()
			{
				// Runs on the executor thread; the result goes back to the main thread only
				// through messageHandler.
				Result result = FileUtils.addSite(site, GlobalStore.getSite().getProjectId(),
						CreateSiteActivity.this);

				// Code 0 with a task posts 17 with the first task's station id set as the item id.
				// Code 0 without a task posts 18 so a task is created. Any other result posts 291.
				if(result != null && result.getCode() == 0)
				{
					List<CommonTask> taskList = result.getTask();
					Message message = new Message();
					Bundle bundle = new Bundle();
					if(taskList.size() > 0)
					{
						CommonTask task = taskList.get(0);
						site.setItemId(task.getStationId());
						bundle.putSerializable("site", site);
						bundle.putSerializable("list", list);
						message.setData(bundle);
						message.what = 17;
						messageHandler.sendMessage(message);
					}
					else
					{
						bundle.putSerializable("site", site);
						bundle.putSerializable("list", list);
						message.setData(bundle);
						message.what = 18;
						messageHandler.sendMessage(message);

					}
				}
				else
				{
					Log.d("", "Add site i fail :" + UtilTools.anonymize(site.getSiteName()));
					messageHandler.sendEmptyMessage(291);
				}
			}
		};
		// Each submit creates its own single-thread executor. The request runs off the main
		// thread, and the follow-up messages are handled on the main thread.
		ExecutorService exes = Executors.newSingleThreadExecutor();
		exes.submit(runnable);
	}

	/**
	 * 是否是预约sn
	 *
	 * @param sn sn
	 * @return boolean
	 */
	private boolean isReservationSn(String sn)
	{
		// Only a non-empty SN starting with "reservation_" counts; null or empty returns false.
		boolean isReservationSN;
		if(TextUtils.isEmpty(sn))
		{
			isReservationSN = false;
		}
		else
		{
			isReservationSN = sn.startsWith("reservation_");
		}
		return isReservationSN;
	}

	/**
	 * 按显示位置获取历史现场（跳过预约SN）
	 *
	 * @param position position
	 * @return CreateSiteInfo
	 */
	private CreateSiteInfo getShownHistorySite(int position)
	{
		// Maps a visible row position back to historySites by skipping reservation SNs. With [A,
		// reservation_x, B], position 1 returns B. shown is only incremented for non-reservation
		// entries because of the short-circuit &&. Out of range returns null.
		int shown = -1;
		for(CreateSiteInfo info : historySites)
		{
			if(!isReservationSn(info.getSncode()) && ++shown == position)
			{
				return info;
			}
		}
		return null;
	}

	/**
	 * 输入框弹窗
	 *
	 * @param dialogName dialogName
	 * @param hint hint
	 * @param editText editText
	 * @param layout layout
	 */
	private void showEditDialog(String dialogName, final String hint, final TextView editText, int layout)
	{

		// The edit dialog is filled from the row's current text. Completing it writes the trimmed
		// text back to that row, whose watcher stores it in the Child.
		View viewEdit = getLayoutInflater().inflate(R.layout.ups_msg_edit_two, null);
        LinearLayout childValueOne = (LinearLayout) viewEdit.findViewById(R.id.ll_child_value);
        LinearLayout childValueTwo = (LinearLayout) viewEdit.findViewById(R.id.ll_child_value_1);
        TextView childHint = (TextView) viewEdit.findViewById(R.id.tv_child_hint);
        childValueOne.setVisibility(View.VISIBLE);
		childValueTwo.setVisibility(View.GONE);
		childHint.setVisibility(View.GONE);
		TextView title_dialog = (TextView) viewEdit.findViewById(R.id.tv_title);
		TextView title_hint = (TextView) viewEdit.findViewById(R.id.tv_child_name);
		final EditText value_site = (EditText) viewEdit.findViewById(R.id.et_child_value);
		TextView btn_complete = (TextView) viewEdit.findViewById(R.id.btn_complete);

		title_dialog.setText(dialogName);
		title_hint.setText(hint);

		// Layout 1, used for the site name field, gives the hint a fixed 70 dip height with
		// scrolling so a long hint fits.
		if(layout == 1)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					dip2px(CreateSiteActivity.this, 70f));
			params.leftMargin = 20;
			params.rightMargin = 20;
			title_hint.setMovementMethod(ScrollingMovementMethod.getInstance());
			title_hint.setLayoutParams(params);
		}



		if(!TextUtils.isEmpty(editText.getText().toString().trim()))
		{

			String str = editText.getText().toString().trim();
			value_site.setText(str);
			value_site.setSelection(str.length());
		}

		btn_complete.setOnClickListener(v ->
        {
            // Empty input is refused with a toast, except for the software version field, which
            // may be left blank.
            if (!TextUtils.isEmpty(value_site.getText().toString().trim())
                    || dialogName.equals(getResourceString(R.string.setting_start_debuging_cell_software_version))) {
                editText.setText(value_site.getText().toString().trim());
                siteDialog.dismiss();
            } else {
                ToastUtil.showToast(getString(R.string.invalid_parameter));
            }
        });

		// 选择器
		siteDialog = new MySiteDialog(CreateSiteActivity.this, 0.75f, 0.65f, viewEdit, R.style.self_dialog);
		if(!siteDialog.isShowing())
		{
			siteDialog.show();
		}
	}

	/**
	 * 列表是否为空
	 *
	 * @param list list
	 * @param <T> T
	 * @return boolean
	 */
	private <T> boolean isEmptyList(List<T> list)
	{
		// Both null and empty count as empty, so DAO results can be checked without a separate
		// null test.
		return list == null || list.isEmpty();
	}

	/**
	 * copy data and set sncode
	 *
	 * @param tempSitePdf tempSitePdf
	 * @param newSncode   newSncode
	 * @return CreateSitePdf
	 */
	private CreateSitePdf copySitePdf(CreateSitePdf tempSitePdf, String newSncode)
	{
		// Builds a new PDF record under the new SN with the listed fields copied; every other
		// field keeps the new object's default.
		CreateSitePdf upSitePdf = new CreateSitePdf();
		upSitePdf.setSncode(newSncode);
		upSitePdf.setUserSignaturePsw(tempSitePdf.getUserSignaturePsw());
		upSitePdf.setUserSignature(tempSitePdf.getUserSignature());
		upSitePdf.setEngineerSignaturePsw(tempSitePdf.getEngineerSignaturePsw());
		upSitePdf.setEngineerSignature(tempSitePdf.getEngineerSignature());
		upSitePdf.setDeviceFuctionTest(tempSitePdf.getDeviceFuctionTest());
		upSitePdf.setOperationalData(tempSitePdf.getOperationalData());
		upSitePdf.setBatteryData(tempSitePdf.getBatteryData());
		upSitePdf.setDebugData(tempSitePdf.getDebugData());
		upSitePdf.setCheckConclusion(tempSitePdf.getCheckConclusion());
		upSitePdf.setContractNo(tempSitePdf.getContractNo());
		upSitePdf.setContractName(tempSitePdf.getContractName());
		upSitePdf.setGetContractTel(tempSitePdf.getGetContractTel());
		upSitePdf.setCheckOne(tempSitePdf.getCheckOne());
		upSitePdf.setCheckTwo(tempSitePdf.getCheckTwo());
		upSitePdf.setCheckThree(tempSitePdf.getCheckThree());
		upSitePdf.setCheckFour(tempSitePdf.getCheckFour());
		upSitePdf.setCheckFive(tempSitePdf.getCheckFive());
		upSitePdf.setCheckSix(tempSitePdf.getCheckSix());
		upSitePdf.setCheckSeven(tempSitePdf.getCheckSeven());
		upSitePdf.setCheckEight(tempSitePdf.getCheckEight());
		upSitePdf.setCheckNine(tempSitePdf.getCheckNine());
		upSitePdf.setCheckTen(tempSitePdf.getCheckTen());
		upSitePdf.setCheckEleven(tempSitePdf.getCheckEleven());
		return upSitePdf;
	}

	/**
	 * copy data and set sncode
	 *
	 * @param tempSiteTwo tempSiteTwo
	 * @param newSncode newSncode
	 * @return CreateSiteTwoStep
	 */
	private CreateSiteTwoStep copySiteTwoStep(CreateSiteTwoStep tempSiteTwo, String newSncode)
	{
		// Builds a new step-two record under the new SN; signature, image, electrical readings and
		// environment values are copied from the source.
		CreateSiteTwoStep siteStepTwo = new CreateSiteTwoStep();
		siteStepTwo.setSncode(newSncode);
		siteStepTwo.setSignaturePsw(tempSiteTwo.getSignaturePsw());
		siteStepTwo.setSignaturePath(tempSiteTwo.getSignaturePath());
		siteStepTwo.setImgNameOne(tempSiteTwo.getImgNameOne());
		siteStepTwo.setImgPathOne(tempSiteTwo.getImgPathOne());
		siteStepTwo.setImgNameTwo(tempSiteTwo.getImgNameTwo());
		siteStepTwo.setImgPathTwo(tempSiteTwo.getImgPathTwo());
		siteStepTwo.setImgNameThree(tempSiteTwo.getImgNameThree());
		siteStepTwo.setImgPathThree(tempSiteTwo.getImgPathThree());
		siteStepTwo.setImgNameFour(tempSiteTwo.getImgNameFour());
		siteStepTwo.setImgPathFour(tempSiteTwo.getImgPathFour());
		siteStepTwo.setImgNameFive(tempSiteTwo.getImgNameFive());
		siteStepTwo.setImgPathFive(tempSiteTwo.getImgPathFive());
		siteStepTwo.setImgNameSix(tempSiteTwo.getImgNameSix());
		siteStepTwo.setImgPathSix(tempSiteTwo.getImgPathSix());
		siteStepTwo.setImgNameSeven(tempSiteTwo.getImgNameSeven());
		siteStepTwo.setImgPathSeven(tempSiteTwo.getImgPathSeven());
		siteStepTwo.setImgNameEight(tempSiteTwo.getImgNameEight());
		siteStepTwo.setImgPathEight(tempSiteTwo.getImgPathEight());
		siteStepTwo.setMainOne(tempSiteTwo.getMainOne());
		siteStepTwo.setMainTwo(tempSiteTwo.getMainTwo());
		siteStepTwo.setMainThree(tempSiteTwo.getMainThree());
		siteStepTwo.setMainFour(tempSiteTwo.getMainFour());
		siteStepTwo.setMainFive(tempSiteTwo.getMainFive());
		siteStepTwo.setBypassOne(tempSiteTwo.getBypassOne());
		siteStepTwo.setBypassTwo(tempSiteTwo.getBypassTwo());
		siteStepTwo.setBypassThree(tempSiteTwo.getBypassThree());
		siteStepTwo.setBypassFour(tempSiteTwo.getBypassFour());
		siteStepTwo.setBypassFive(tempSiteTwo.getBypassFive());
		siteStepTwo.setOutputOne(tempSiteTwo.getOutputOne());
		siteStepTwo.setOutputTwo(tempSiteTwo.getOutputTwo());
		siteStepTwo.setOutputThree(tempSiteTwo.getOutputThree());
		siteStepTwo.setOutputFour(tempSiteTwo.getOutputFour());
		siteStepTwo.setOutputFive(tempSiteTwo.getOutputFive());
		siteStepTwo.setBatteryOne(tempSiteTwo.getBatteryOne());
		siteStepTwo.setBatteryTwo(tempSiteTwo.getBatteryTwo());
		siteStepTwo.setBatteryThree(tempSiteTwo.getBatteryThree());
		siteStepTwo.setBatteryFour(tempSiteTwo.getBatteryFour());
		siteStepTwo.setBatteryFive(tempSiteTwo.getBatteryFive());
		siteStepTwo.setRemark(tempSiteTwo.getRemark());
		siteStepTwo.setUpsType(tempSiteTwo.getUpsType());
		siteStepTwo.setTemperature(tempSiteTwo.getTemperature());
		siteStepTwo.setHumidity(tempSiteTwo.getHumidity());
		siteStepTwo.setIntegratedUps(tempSiteTwo.isIntegratedUps());
		siteStepTwo.setSame(tempSiteTwo.isSame());
		// 以下字段非空时才复制
		if(!isEmptyText(tempSiteTwo.getModulesNumber()))
		{
			siteStepTwo.setModulesNumber(tempSiteTwo.getModulesNumber());
		}
		if(!isEmptyText(tempSiteTwo.getRackCapacity()))
		{
			siteStepTwo.setRackCapacity(tempSiteTwo.getRackCapacity());
		}
		if(!isEmptyText(tempSiteTwo.getModuleCapacity()))
		{
			siteStepTwo.setModuleCapacity(tempSiteTwo.getModuleCapacity());
		}
		if(!isEmptyText(tempSiteTwo.getUpsWiringType()))
		{
			siteStepTwo.setUpsWiringType(tempSiteTwo.getUpsWiringType());
		}

		return siteStepTwo;
	}

	/**
	 * copy data and set sncode
	 *
	 * @param tempSiteOne tempSiteOne
	 * @param newSncode   newSncode
	 * @return CreateSiteInfoOne
	 */
	private CreateSiteInfoOne copySiteInfoOne(CreateSiteInfoOne tempSiteOne, String newSncode)
	{
		// Step-one data is kept as a single JSON blob, so only that and the new SN are copied.
		CreateSiteInfoOne siteInfoOne = new CreateSiteInfoOne();
		siteInfoOne.setSncode(newSncode);
		siteInfoOne.setJsonData(tempSiteOne.getJsonData());
		return siteInfoOne;
	}

	/**
	 * copy data and set sncode
	 *
	 * @param site site
	 * @param sncode sncode
	 * @return CreateSiteInfo
	 */
	private CreateSiteInfo copySiteInfo(CreateSiteInfo site, String sncode)
	{
		// The copy takes the source's descriptive fields but resets every status flag. With submit
		// time 0, the copied site is skipped by the 30-day expiry check.
		CreateSiteInfo newSite = new CreateSiteInfo();
		newSite.setSncode(sncode);
		newSite.setCommitCheckReport(false);
		newSite.setCustomerNumber(site.getCustomerNumber());
		newSite.setMaintain(site.getMaintain());
		newSite.setAddress(site.getAddress());
		newSite.setSiteOwner(site.getSiteOwner());
		newSite.setRepresentativeOffice(site.getRepresentativeOffice());
		newSite.setClient(site.getClient());
		newSite.setSiteName(site.getSiteName());
		// 保留创建时间
		newSite.setCreateTime(site.getCreateTime());
		newSite.setSubmit(false);
		newSite.setPass(false);
		newSite.setCommitCheckReport(false);
		newSite.setSubmitPDF(false);
		newSite.setSubmitTime(0);
		newSite.setStartReport(false);
		newSite.setProductType(site.getProductType());
		newSite.setOffline(false);
		// The source's device id is kept when present; otherwise the stored device id is used.
		if(site != null && !TextUtils.isEmpty(site.getDeviceId()))
		{
			newSite.setDeviceId(site.getDeviceId());
		}
		else
		{
			newSite.setDeviceId(GlobalStore.getStoredDeviceId());
		}
		newSite.setStandard(site.getStandard());
		newSite.setServiceName(site.getServiceName());
		newSite.setAreaName(site.getAreaName());
		newSite.setProjectId(site.getProjectId());
		newSite.setProjectName(site.getProjectName());
		newSite.setOwnerAccount(site.getOwnerAccount());
		newSite.setRepCode(site.getRepCode());
		newSite.setAreaCode(site.getAreaCode());
		// For a parallel task, the copied SN is also written into the task's SN list.
		if(!TextUtils.isEmpty(parallelUuid))
		{
			newSite.setParalleTask(true);
			updateParallelSnList(newSite);
		}
		newSite.setNewUps(site.isNewUps());
		return newSite;
	}

	/**
	 * 创建现场任务
	 *
	 * @param site site
	 * @param list list
	 */
	private void createSiteTask(final CreateSiteInfo site, final ArrayList<Child> list)
	{
		Runnable runnable = () ->
        {
            // Creates a task for a site that was accepted without one; the reply is handled on the
            // main thread via 19 or 291.
            Result result = FileUtils.createTask(site, GlobalStore.getSite().getProjectId(),
                    CreateSiteActivity.this);
            // Result code 0 always sends message 19. itemId is set only when the task list is
            // non-empty.
            if (result.getCode() == 0) {
                List<CommonTask> taskList = result.getTask();
                if (taskList.size() > 0) {
                    site.setItemId(taskList.get(0).getStationId());
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putSerializable("site", site);
                bundle.putSerializable("list", list);
                message.setData(bundle);
                message.what = 19;
                messageHandler.sendMessage(message);
            } else {
                Log.d("", "Add site i  fail " + UtilTools.anonymize(site.getSiteName()));
                messageHandler.sendEmptyMessage(291);
            }
        };
		ExecutorService exes = Executors.newSingleThreadExecutor();
		exes.submit(runnable);
	}

	/**
	 * 根据配置文件更新数据
	 *
	 */
	@Override
	protected void initData()
	{
		// Builds the name-to-province map shown beside each owner.
		ProjectUtil.loadOwnerProvinces(ownerProvinceMap);

		// For parallel tasks the uuid and this screen's slot key are kept so updateParallelSnList
		// can write the SN into the right slot.
		parallelTask = (ParallelTaskBean) getIntent().getSerializableExtra("parallelTaskBean");
		if(parallelTask != null)
		{
			parallelUuid = parallelTask.getUuid();
			siteSnKey = getIntent().getStringExtra("siteSnKey");
		}
		// The product type from the intent fills productValueView, which the history queries use
		// as the "standard" filter.
		deviceType = getIntent().getStringExtra("devType");
		projectName = getIntent().getStringExtra("projectName");

		// 实例化
		initDao();
		// A fresh screen starts with no copy source.
		copySiteSn = null;
		copying = false;

		// 初始化界面文字
		titleView.setText(getResources().getString(R.string.setting_start_debuging_create_site));
		projectNameView.setText(getResources().getString(R.string.setting_start_debuging_project));
		siteNameView.setText(getResourceString(R.string.setting_start_debuging_cell));
		productNameView.setText(getResourceString(R.string.setting_start_debuging_product_number));

		productValueView.setText(deviceType);
		snNameView.setText(getResourceString(R.string.setting_start_debuging_product_sn));

		groupList = new ArrayList<Group>();
		Group group0 = new Group();
		group0.setGroupName(getResourceString(R.string.setting_start_debuging_history_cell));

		String projectName = GlobalStore.getSite().getProjectId();
		String serviceName = SharedPreferencesUtil.getInstance().getString("sdtrpServeraddress",
				"");
		// Same history query and filtering as onResume, done once while the groups are first
		// built.
		historySites = (ArrayList<CreateSiteInfo>) siteDao
				.queryByThreePairs("projectId",projectName,"serviceName",
						serviceName,"standard",productValueView.getText().toString().trim());
		ArrayList<Child> list2 = new ArrayList<Child>();
		if(historySites != null)
		{
			Collections.reverse(historySites);
	        /*
	         * 根据是否过期判断是否显示
	         */
			for(int i = 0; i < historySites.size(); i++)
			{
				Child child = new Child();
				child.setGroupType(1);
				child.setChildName(historySites.get(i).getSiteName());
				child.setMust(false);
				child.setSncode(historySites.get(i).getSncode());
				boolean isReservationSN = isReservationSn(child.getSncode());
				// 是否需要判断提交 PDF
				if(historySites.get(i).isSubmitPDF())
				{
					child.setSubmitPdf(true);
				}
				else
				{
					/*
					 * 已提交过且不是预约SN时判断是否超时
					 */
					if(historySites.get(i).getSubmitTime() > 0 && !isReservationSN)
					{
						// 超过30天未提交则过期，退出页面
						if((System.currentTimeMillis() - historySites.get(i).getSubmitTime()) >= 2592000000L)
						{
							// On first load an expired site warns and closes the screen. The
							// return skips building the groups and the rest of initialization.
							siteExpired = true;
							child.setSubmitPdf(false);
							ToastUtil.showWarning(getString(R.string.without_submitting_a_boot_report));
							finish();
							return;

						}
						child.setSubmitPdf(true);
					}
					else
					{
						child.setSubmitPdf(true);
					}
				}
				if(!isReservationSN)
				{
					list2.add(child);
				}

			}
		}

		group0.setArrayList(list2);
		groupList.add(group0);

		// This order defines the child indexes used by onClick, checkAndSubmit, onValueClick and
		// copyHistorySite.
		fieldNames = new ArrayList<>();
		String name1 = getResourceString(R.string.setting_start_debuging_cell_name);
		String name2 = getResourceString(R.string.setting_start_debuging_cell_area);
		String name3 = getResourceString(R.string.setting_start_debuging_cell_representative_office);
		String name4 = getResourceString(R.string.setting_start_debuging_cell_client);
		String name5 = getResourceString(R.string.setting_start_debuging_cell_owner);
		String name6 = getResourceString(R.string.setting_start_debuging_cell_address);
		String name7 = getResourceString(R.string.setting_start_debuging_cell_maintain);
		String name8 = getResourceString(R.string.setting_start_debuging_cell_software_version);
		fieldNames.add(name1);
		fieldNames.add(name2);
		fieldNames.add(name3);
		fieldNames.add(name4);
		fieldNames.add(name5);
		fieldNames.add(name6);
		fieldNames.add(name7);
		fieldNames.add(name8);
		fieldHints = new ArrayList<>();
		String hint1 = getResourceString(R.string.input);
		String hint2 = getResourceString(R.string.input);
		String hint3 = getResourceString(R.string.input);
		String hint4 = getResourceString(R.string.input);
		// The owner field gets its own hint; all other fields share the generic input hint.
		String hint5 = getResourceString(R.string.jdowner);
		String hint6 = getResourceString(R.string.input);
		String hint7 = getResourceString(R.string.input);
		String hint8 = getResourceString(R.string.input);
		fieldHints.add(hint1);
		fieldHints.add(hint2);
		fieldHints.add(hint3);
		fieldHints.add(hint4);
		fieldHints.add(hint5);
		fieldHints.add(hint6);
		fieldHints.add(hint7);
		fieldHints.add(hint8);
		boolean must = false;
		ArrayList<Child> list = new ArrayList<Child>();
		for(int i = 0; i < fieldNames.size(); i++)
		{
			Child child = new Child();
			child.setGroupType(0);
			child.setChildValueHint(fieldHints.get(i));
			child.setChildName(fieldNames.get(i));
			list.add(child);
			// 最后一项非必填
			if(i + 1 == fieldNames.size())
			{
				must = false;
			}
			else
			{
				must = true;
			}
			child.setMust(must);
		}

		Group group1 = new Group();
		group1.setGroupName(getResourceString(R.string.new_site));
		group1.setArrayList(list);
		groupList.add(group1);

		// The adapter reads groupList directly, so it is created once and later only told to
		// redraw.
		if(expandableAdapter == null)
		{
			expandableAdapter = new MyExpandableListViewAdapter(CreateSiteActivity.this);
			siteListView.setAdapter(expandableAdapter);
		}
		else
		{
			expandableAdapter.notifyDataSetChanged();

		}
		createButton.setText(getResourceString(R.string.next));

		// Starts a location request at once so the address field can fill itself.
		startLocation();

		// 初始化案例提示图片
		exampleImages.clear();
		if (!GlobalEnum.DeviceType.FM800.name().equals(deviceType))
		{
			exampleImages.add(R.drawable.example_sn_one);
			exampleImages.add(R.drawable.example_sn_two);
			exampleImages.add(R.drawable.example_sn_double_one);
			exampleImages.add(R.drawable.example_sn_double_two);
			exampleImages.add(R.drawable.example_sn_double_three);
			exampleImages.add(R.drawable.example_sn_double_four);
			// GlobalStore.enabled makes the example images open automatically only once; it is
			// cleared after the first showing.
			if (GlobalStore.enabled)
			{
				showExampleDialog(exampleImages, CreateSiteActivity.this);
				GlobalStore.enabled = false;
			}
		}


		if (GlobalEnum.DeviceType.FM800.name().equals(deviceType))
		{
			fm800Controller = new CreateSiteFM800Controller(CreateSiteActivity.this);
		}


		// Expands the site list by going through the same toggle as a user tap.
		findViewById(R.id.ll_create_site).performClick();
		if (GlobalEnum.DeviceType.FM800.name().equals(deviceType))
		{
			findViewById(R.id.ll_sn).setVisibility(View.GONE);
			findViewById(R.id.separator_sn).setVisibility(View.GONE);
			// FM800 hides the SN row and fills the SN with a random UUID.
			snEdit.setText(generateUuid());
		}
	}

	/**
	 * 列表Adapter
	 *
	 */
	class MyExpandableListViewAdapter extends BaseExpandableListAdapter
    {
		/**
		 * 上下文
		 */
		private Context context;

		/**
		 * 列表Adapter
		 *
		 * @param context context
		 */
		public MyExpandableListViewAdapter(Context context)
        {
			this.context = context;
		}

		/**
		 * 新建现场子项点击，按位置弹出对应的选择或输入框
		 *
		 * @param groupPosition groupPosition
		 * @param childPosition childPosition
		 * @param view view
		 */
		private void onValueClick(int groupPosition, int childPosition, View view)
		{
			// Opens the editor that matches the field: 2 needs an area chosen first, 6 and 1 open
			// pickers, 4 opens the owner list, 0 opens an edit dialog with a tall hint. 5 opens
			// nothing, since the address comes from location; the rest get a plain edit dialog.
			Child child = groupList.get(groupPosition).getArrayList().get(childPosition);
			if(groupPosition == 1 && childPosition == 2)
			{
				// 代表处需先选择地区部
				if(regionDevices.size() > 0)
				{
					showSelectDialog(child.getChildName(), child.getChildValueHint(), view, regionDevices);
				}
				else
				{
					ToastUtil.showToast(getString(R.string.ups_aera_select));
				}
			}
			else if(groupPosition == 1 && childPosition == 6)
			{
				showSelectDialog(child.getChildName(), child.getChildValueHint(), view, maintainDevices);
			}
			else if(groupPosition == 1 && childPosition == 1)
			{
				showSelectDialog(child.getChildName(), child.getChildValueHint(), view, areaDevices);
			}
			else if(groupPosition == 1 && childPosition == 4)
			{
				showOwnerDialog(getResourceString(R.string.setting_start_debuging_cell_owner),
						getResourceString(R.string.judianower), (TextView) view, auditorDevices, 4);
			}
			else if(groupPosition == 1 && childPosition == 0)
			{
				showEditDialog(child.getChildName(), getResourceString(R.string.judianstr), (TextView) view, 1);
			}
			else if(!(groupPosition == 1 && childPosition == 5))
			{
				showEditDialog(child.getChildName(), child.getChildValueHint(), (TextView) view, 0);
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition)
		{
			return groupList.get(groupPosition).getArrayList().get(childPosition);
		}

		@Override
		public int getChildrenCount(int groupPosition)
		{
			return groupList.get(groupPosition).getArrayList().size();
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
								 View convertView, ViewGroup parent)
        {
			// Rows are recycled, so all visibility, text and listeners are set on every bind
			// rather than only when the view is first inflated.
			ItemHolder holder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_item, null);
				holder = new ItemHolder();
				holder.tv_site_name = (TextView) convertView.findViewById(R.id.tv_site_name);
				holder.alarm_ups = (ImageView) convertView.findViewById(R.id.alarm_ups);
				holder.tv_query = (TextView) convertView.findViewById(R.id.tv_query);
				holder.tv_copy = (TextView) convertView.findViewById(R.id.tv_copy);
				holder.et_site_value = (TextView) convertView.findViewById(R.id.et_site_value);
				holder.ll_copy_site = (LinearLayout) convertView.findViewById(R.id.ll_copy_site);
				holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
				holder.textWatcher = new MyTextChangeWatch();
				holder.et_site_value.addTextChangedListener(holder.textWatcher);
				holder.tv_must = (TextView) convertView.findViewById(R.id.tv_must);
				// The position must be updated before setText below, because setText fires the
				// watcher and would otherwise write into the Child the row showed before.
				holder.upDataPosition(groupPosition, childPosition);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ItemHolder) convertView.getTag();
				holder.upDataPosition(groupPosition, childPosition);
			}
			holder.et_site_value.setOnClickListener(v1 -> onValueClick(groupPosition, childPosition, v1));
			if(groupList.get(groupPosition).getArrayList().get(childPosition).isMust())
			{
				holder.tv_must.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tv_must.setVisibility(View.GONE);
			}

			// Group type 0 is an entry field showing a value and a select arrow. Type 1 is a
			// history site showing query and copy actions and, when its PDF is not submitted, an
			// alarm icon.
			if(groupList.get(groupPosition).getArrayList().get(childPosition).getGroupType() == 0)
			{
				holder.et_site_value.setVisibility(View.VISIBLE);
				holder.ll_copy_site.setVisibility(View.GONE);
				holder.iv_select.setVisibility(View.VISIBLE);
				holder.alarm_ups.setVisibility(View.GONE);

			}
			else
			{
				// 历史现场
				holder.et_site_value.setVisibility(View.GONE);
				holder.ll_copy_site.setVisibility(View.VISIBLE);
				holder.iv_select.setVisibility(View.GONE);
				//增加判断pdf是否提交,没提交给显示出来
				if(groupList.get(groupPosition).getArrayList().get(childPosition).isSubmitPdf())
				{
					holder.alarm_ups.setVisibility(View.GONE);
				}
				else
				{
					holder.alarm_ups.setVisibility(View.VISIBLE);
				}
			}

			// Only the address row shows the location icon; every other row shows a forward arrow.
			if(groupPosition == 1 && childPosition == 5)
			{
				holder.iv_select.setImageResource(R.drawable.place_pic_unseleted);
			}
			else
			{
				holder.iv_select.setImageResource(R.drawable.next_right_xxxhdpi);
			}
			// 现场地址项点击定位
			holder.iv_select.setOnClickListener(v1 ->
            {
                // Tapping the icon starts location only on the address row.
                if(groupPosition == 1 && childPosition == 5)
                {

                    CreateSiteActivity.this.showLocatingDialog();
                    CreateSiteActivity.this.startLocation();

                }
            });
			holder.tv_query.setOnClickListener(v1 ->
            {

                // childPosition is a visible position, so it is mapped past hidden reservation SNs
                // before the history is opened.
                CreateSiteInfo myHistoryMember = getShownHistorySite(childPosition);

                Intent intent = new Intent(CreateSiteActivity.this, HistorySiteActivity.class);
                intent.putExtra("history", myHistoryMember);
                intent.putExtra("parallelTaskBean", parallelTask);
                startActivity(intent);
            });

			holder.tv_copy.setOnClickListener(v -> copyHistorySite(childPosition));

			if(groupList.get(groupPosition).getArrayList().get(childPosition).getGroupType() == 0)
			{
				SpannableString spannableString = new SpannableString(
						groupList.get(groupPosition).getArrayList().get(childPosition).getChildValueHint());

				holder.et_site_value.setHint(spannableString);
			}
			else
			{
				SpannableString spannableString = new SpannableString("");

				holder.et_site_value.setHint(spannableString);
			}
			holder.tv_site_name.setText(groupList.get(groupPosition).getArrayList().get(childPosition)
					.getChildName());
			// Setting the stored value also runs the watcher, which writes the same value back
			// into its Child.
			holder.et_site_value
					.setText(groupList.get(groupPosition).getArrayList().get(childPosition)
							.getChildValue());
			holder.et_site_value.setTag(childPosition);
			holder.et_site_value.setOnTouchListener((v, event) ->
            {
                return false;
            });
			return convertView;
		}

		@Override
		public Object getGroup(int groupPosition)
		{
			return groupList.get(groupPosition);
		}

		@Override
		public int getGroupCount()
		{
			return groupList.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition)
		{
			// Ids are plain positions, and hasStableIds returns false to match.
			return childPosition;
		}

		@Override
		public long getGroupId(int groupPosition)
		{
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
				parent)
		{
			GroupHolder holder = null;
			if(convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.expendlist_group, null);
				holder = new GroupHolder();
				holder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (GroupHolder) convertView.getTag();
			}
			holder.tv_group_name.setText(groupList.get(groupPosition).getGroupName());
			return convertView;
		}

		@Override
		public boolean hasStableIds()
		{
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition)
		{
			return true;
		}

		/**
		 * 复制历史现场信息到新建现场
		 *
		 * @param position position
		 */
		private void copyHistorySite(int position)
		{
			// Replaces the whole entry group with one filled from the history site. copySiteSn
			// makes the next create follow the copy path.
			groupList.remove(1);
			CreateSiteInfo historyMember = getShownHistorySite(position);
			copySiteSn = historyMember.getSncode();
			List<String> values = new ArrayList<String>();
			values.add(historyMember.getSiteName());
			values.add(historyMember.getAreaName());
			values.add(historyMember.getRepresentativeOffice());
			values.add(historyMember.getClient());
			values.add(historyMember.getSiteOwner());
			values.add(historyMember.getAddress());
			values.add(historyMember.getMaintain());
			// The hidden codes are restored with the visible values so the copied site keeps its
			// area, office and owner.
			ownerAccount = historyMember.getOwnerAccount();
			areaCode = historyMember.getAreaCode();
			repCode = historyMember.getRepCode();
			// The customer number goes into the eighth slot, so values lines up index by index
			// with fieldNames.
			values.add(historyMember.getCustomerNumber());
			boolean must = false;
			ArrayList<Child> list = new ArrayList<Child>();
			for(int i = 0; i < fieldNames.size(); i++)
			{
				Child child = new Child();
				child.setGroupType(0);
				child.setChildValue(values.get(i));
				child.setChildName(fieldNames.get(i));

				if(i + 1 == fieldNames.size())
				{
					must = false;
				}
				else
				{
					must = true;
				}
				child.setMust(must);
				list.add(child);
			}

			Group group1 = new Group();
			group1.setGroupName(getResourceString(R.string.new_site));
			group1.setArrayList(list);
			groupList.add(group1);

			expandableAdapter.notifyDataSetChanged();
			ToastUtil.showToast(getResourceString(R.string.successfully_replicated_office_information));

		}
	}

	/**
	 * 设置EditText监听器
	 *
	 */
	class MyTextChangeWatch implements TextWatcher
	{
		/**
		 * child
		 */
		private int childIndex;
		/**
		 * group
		 */
		private int groupIndex;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
    {
      // Writes each edit into the Child at the position last set by upDataPosition; that Child is
      // what onClick later reads.
      Child child = groupList.get(groupIndex).getArrayList().get(childIndex);
      child.setChildValue(s.toString());

      // 若MyTextChangeWatch对象被注册了接口，则通知外界获取信息
      if (null != textListener) {
          textListener.onChangedTextListener(childIndex, s.toString());
      }
    }

		/**
		 * 更新位置
		 *
		 * @param groupPosition group
		 * @param childPosition childPosition
		 */
		public void upDataPosition(int groupPosition, int childPosition)
		{
			// Called from ItemHolder on every bind so the watcher follows row recycling.
			this.childIndex = childPosition;
			this.groupIndex = groupPosition;
		}
	}

	/**
	 * dialog弹窗
	 *
	 */
	class MyDialog extends Dialog
	{

		/**
		 * 获取Dialog
		 *
		 * @param context     context
		 * @param contentView contentView
		 * @param theme       theme
		 */
		public MyDialog(Context context, View contentView, int theme)
		{
			this(context, 160, 120, contentView, theme);
		}

		/**
		 * 获取Dialog
		 *
		 * @param context     context
		 * @param width       width
		 * @param height      height
		 * @param contentView contentView
		 * @param theme       theme
		 */
		public MyDialog(Context context, float width, int height, View contentView, int theme)
		{
			// width is a fraction of the display width and height is in pixels; 0.75 on a 1080 px
			// display gives 810 px.
			super(context, theme);
			setContentView(contentView);
			WindowManager manager = CreateSiteActivity.this.getWindowManager();
			Window window = getWindow();
			Display display = manager.getDefaultDisplay();
			WindowManager.LayoutParams params = window.getAttributes();
			params.height = height;
			params.width = (int) (display.getWidth() * width);
			params.gravity = Gravity.CENTER;
			window.setAttributes(params);
		}
	}

	/**
	 * AlertDialog Adapter
	 *
	 */
	class MyBaseAdapter extends BaseAdapter
	{
		/**
		 * 上下文
		 */
		private Context context;

		/**
		 * 列表
		 */
		private ArrayList<Device> devices;

		/**
		 * AlertDialog Adapter
		 *
		 * @param context context
		 * @param devices devices
		 */
		public MyBaseAdapter(Context context, ArrayList<Device> devices)
		{
			this.context = context;
			// The caller's list is kept, not copied, so selection flags set here stay on the
			// Device objects and show again the next time that list is opened.
			this.devices = devices;
		}

		@Override
		public Device getItem(int position)
		{
			return devices.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public int getCount()
		{
			return devices.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.device_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(devices.get(position).getDeviceName());

			// Selected entries are drawn in the highlight color, the rest in grey.
			if(devices.get(position).isSelect())
			{
				holder.nameView.setTextColor(getResources().getColor(R.color.color_16cd13));
			}
			else
			{
				holder.nameView.setTextColor(getResources().getColor(R.color.color_666666));
			}
			return convertView;
		}

		/**
		 * ViewHolder
		 *
		 */
		final class ViewHolder
		{
			/**
			 * 名称
			 */
			TextView nameView;
		}
	}

	/**
	 * 负责人列表Adapter
	 *
	 */
	class SelectOwneradapter extends BaseAdapter
	{
		/**
		 * 上下文
		 */
		private Context context;

		/**
		 * 列表
		 */
		private ArrayList<Device> devices;

		/**
		 * 负责人列表Adapter
		 *
		 * @param context context
		 * @param devices devices
		 */
		public SelectOwneradapter(Context context, ArrayList<Device> devices)
		{
			this.context = context;
			// Shares the caller's list, like MyBaseAdapter, and also shows each owner's province
			// label.
			this.devices = devices;
		}

		@Override
		public Device getItem(int position)
		{
			return devices.get(position);
		}

		@Override
		public long getItemId(int position)
		{

			return position;
		}

		@Override
		public int getCount()
		{
			return devices.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			if(convertView == null)
			{
				holder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.owner_list_item, null);
				holder.nameView = (TextView) convertView.findViewById(R.id.tv_device_name);
				holder.valueView = (TextView) convertView.findViewById(R.id.tv_value);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.nameView.setText(devices.get(position).getDeviceName());
			// The owner value is the label built in updateAuditorDevices.
			holder.valueView.setText(devices.get(position).getOwnerValue());

			if(devices.get(position).isSelect())
			{
				holder.nameView.setTextColor(getResources().getColor(R.color.color_16cd13));
				holder.valueView.setTextColor(getResources().getColor(R.color.color_16cd13));
			}
			else
			{
				holder.nameView.setTextColor(getResources().getColor(R.color.color_666666));
				holder.valueView.setTextColor(getResources().getColor(R.color.color_666666));
			}
			return convertView;
		}

		/**
		 * ViewHolder
		 *
		 */
		final class ViewHolder
		{
			/**
			 * 名称
			 */
			TextView nameView;

			/**
			 * 值
			 */
			TextView valueView;
		}
	}

	/**
	 * 帮助案例Adapter
	 *
	 */
	class MyAdapter extends PagerAdapter
	{
		/**
		 * 图片集
		 */
		private ArrayList<ImageView> images = new ArrayList<ImageView>();

		/**
		 * 帮助案例Adapter
		 *
		 * @param image image
		 */
		public MyAdapter(ArrayList<ImageView> image)
		{
			images = image;

		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object)
		{
			// Removes the page view added in instantiateItem.
			container.removeView((View) object);
		}

		@Override
		public int getCount()
		{
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			// Pages are the image views themselves, so the page and its key are the same object.
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// getCount equals the list size, so the modulo leaves the position unchanged here.
			int newPosition = position % images.size();
			container.addView(images.get(newPosition));
			return images.get(position);
		}
	}

	/**
	 * 现场负责人选择弹窗
	 *
	 * @param dialogName dialogName
	 * @param hint hint
	 * @param editText editText
	 * @param devices devices
	 * @param layout layout
	 */
	private void showOwnerDialog(String dialogName, final String hint, final TextView editText, ArrayList<Device>
			devices,
                   int layout)
	{

		View viewEdit = getLayoutInflater().inflate(R.layout.layout_owner, null);

		TextView title_dialog = viewEdit.findViewById(R.id.tv_title);
		ListView listView = viewEdit.findViewById(R.id.lv_owner);

		title_dialog.setText(dialogName);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				200);
		params.leftMargin = 20;
		params.rightMargin = 20;

		final SelectOwneradapter owneradapter = new SelectOwneradapter(CreateSiteActivity.this, devices);
		listView.setAdapter(owneradapter);

		// Reopening the owner picker marks the entry whose name matches the current text.
		if(!TextUtils.isEmpty(editText.getText().toString().trim()))
		{
			for(int i = 0; i < devices.size(); i++)
			{
				if((devices.get(i)).getDeviceName().equals(editText.getText().toString().trim()))
				{
					// 选择框设置为是否已选
					Device device = devices.get(i);
					device.setSelect(true);
				}
			}
		}
		owneradapter.notifyDataSetChanged();
		// This dialog is local and separate from the siteDialog field used by showEditDialog; the
		// listener captures it to dismiss it.
		MySiteDialog siteDialog = new MySiteDialog(CreateSiteActivity.this, 0.75f, 0.65f, viewEdit, R.style.self_dialog);
		AdapterView.OnItemClickListener listener = (parent, view, position, id) ->
        {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                device.setSelect(false);
            }
            devices.get(position).setSelect(true);
            owneradapter.notifyDataSetChanged();
            // 设置
            editText.setText(devices.get(position).getDeviceName());
            // The owner's account is stored alongside the shown name; onClick writes it into the
            // site.
            ownerAccount = devices.get(position).getOwnerAccount();
            siteDialog.dismiss();
        };

		listView.setOnItemClickListener(listener);

		if(!siteDialog.isShowing())
		{
			siteDialog.show();
		}
	}

	/**
	 * 显示SN示例图片
	 *
	 * @param images images
	 * @param context context
	 */
	private void showExampleDialog(ArrayList<Integer> images, Context context)
	{
		View viewEdit = getLayoutInflater().inflate(R.layout.example_img, null);
		Dialog dialog = new MySiteDialog(CreateSiteActivity.this, 1f, 0.8f, viewEdit, R.style.self_dialog, "");
		ArrayList<ImageView> imageUps = new ArrayList<ImageView>();
		ViewPager pager = (ViewPager) viewEdit.findViewById(R.id
				.homepager_viewpager);
		final int size = images.size();
		// With no images, nothing is shown. FM800 leaves the list empty, so the help dialog never
		// opens for it.
		if(size == 0)
		{
			return;
		}
		for(int i = 0; i < images.size(); i++)
		{

			ImageView imageView = new ImageView(CreateSiteActivity.this);
			imageView.setImageResource(images.get(i));
			imageUps.add(imageView);

		}
		final LinearLayout point_group;
		point_group = (LinearLayout) viewEdit.findViewById(R.id.pointgroup);
		// One dot per image; the first starts selected and the others get a left margin.
		for(int i = 0; i < images.size(); i++)
		{
			ImageView imageView = new ImageView(context);
			imageView.setImageResource(R.drawable.guide_example_img_selector);
			int size_point = getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size_point, size_point);
			if(i > 0)
			{
				params.leftMargin = getResources().getDimensionPixelSize(R.dimen.setting_view_sr_padding);
				// 设置控件是否被选择
				imageView.setSelected(false);

			}
			else
			{
				imageView.setSelected(true);
			}
			imageView.setLayoutParams(params);
			point_group.addView(imageView);

		}
		pagerAdapter = new MyAdapter(imageUps);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			// Starts at 0 to match the first dot, which is selected when the dots are built.
			private int selectedPostion;

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			// 当页面被选择事件时
			@Override
			public void onPageSelected(int arg0)
			{
				// 在切换页面时，图片也切换了，每张图片对 应一个点。
				if(size >= 2)
				{
					point_group.getChildAt(arg0).setSelected(true);
					point_group.getChildAt(selectedPostion).setSelected(false);
					selectedPostion = arg0;

				}
			}
		});

		if(!dialog.isShowing())
		{
			dialog.show();
		}
	}

	/**
	 * 代表处选择弹窗，选择后写入新建现场对应子项
	 *
	 * @param dialogName dialogName
	 * @param devices devices
	 * @param childIndex childIndex
	 */
	private void showRepOfficeDialog(String dialogName, final ArrayList<Device> devices, final int childIndex)
	{
		// Opened right after an area is picked. Touch-outside and back are disabled, so an office
		// must be chosen.
		View viewSelect = getLayoutInflater().inflate(R.layout.get_device_list, null);
		ListView listView = (ListView) viewSelect.findViewById(R.id.lv_deviceList);
		TextView title_dialog = (TextView) viewSelect.findViewById(R.id.tv_title);
		title_dialog.setText(getString(R.string.register_select) + dialogName);
		final MyBaseAdapter baseAdapter = new MyBaseAdapter(CreateSiteActivity.this, devices);
		listView.setAdapter(baseAdapter);
		baseAdapter.notifyDataSetChanged();
		float scale = getResources().getDisplayMetrics().density;
		// Same sizing as showSelectDialog: items × 40 + 53 dip, capped at 400 dip.
		int height = (int) ((devices.size() * 40 + 53) * scale);
		if(height / scale > 400)
		{
			height = (int) (400 * scale);
		}
		final MySelectDialog repDialog = new MySelectDialog(CreateSiteActivity.this, 0.75f, height, viewSelect,
				R.style.self_dialog);
		repDialog.setCanceledOnTouchOutside(false);
		repDialog.setCancelable(false);
		AdapterView.OnItemClickListener listener = (parent, view, position, id) ->
        {
            for (int i = 0; i < devices.size(); i++) {
                Device device = devices.get(i);
                device.setSelect(false);
            }
            devices.get(position).setSelect(true);
            baseAdapter.notifyDataSetChanged();
            if (repDialog != null && repDialog.isShowing()) {
                repDialog.dismiss();
            }
            String deviceName = devices.get(position).getDeviceName();
            // Writes straight into the Child and redraws, rather than going through the row's
            // TextView.
            groupList.get(1).getArrayList().get(childIndex).setChildValue(deviceName);
            // repModels and the devices list were built together, so the same position gives the
            // office code.
            repCode = repModels.get(position).getOrganizationcode();
            expandableAdapter.notifyDataSetChanged();
            repDialog.dismiss();
        };
		listView.setOnItemClickListener(listener);
		if(!repDialog.isShowing())
		{
			repDialog.show();
		}
	}

	/**
	 * 请求地区部和项目信息
	 *
	 */
	private class AreaRepresentRunnable implements Runnable
	{
		/**
		 * handler
		 */
		private Handler handler;

		/**
		 * cmd
		 */
		private String cmd;

		/**
		 * Holds the handler to post to and which command to run; onResume creates one for each
		 * command.
		 */
		private AreaRepresentRunnable(Handler handler, String cmd)
		{
			this.handler = handler;
			this.cmd = cmd;
		}

		@Override
		public void run()
		{
			// Without a handler or a command there is nowhere to report, so nothing is requested.
			if(handler == null || cmd == null)
			{
				return;
			}
			String response = null;
			Result result = null;
            // Runs inside the runnable passed to ThreadUtil.execute; the reply is parsed here and
            // handed to the UI thread only through messages.
            result = server.sendCommand(cmd, GlobalStore.getSite().getProjectId());
            if (null == result || 0 != result.getCode() || TextUtils.isEmpty(result.getDesc()))
            {
                Log.e("", "result null");
            }
			// A null result becomes an empty response, which the checks below replace with a
			// built-in response.
			if(result == null)
			{
				handleResponse(cmd, "");
			}
			else
			{
			    response = result.getDesc();
				handleResponse(cmd, response);
			}
		}

		private void handleResponse(String cmdCat, String response)
        {
            // A region reply without the organization_code marker is replaced with
            // GlobalConstant.regionOfficeResponse, so the area picker still has entries.
            if(cmdCat.equalsIgnoreCase("getRegionOffice"))
            {
                if (response == null || !response.toLowerCase().contains("organization_code"))
                {
                    response = GlobalConstant.regionOfficeResponse;
                    Log.d("", "iCloud not support REGION");
                }
            }

			if(cmdCat.equalsIgnoreCase("GetProjectAndAppInfoCommand"))
			{
				// An auditor reply without the huaweiauditors marker is replaced with a built-in
				// response in the same p-tagged format; special projects and others get different
				// ones.
				if (response == null || !response.toLowerCase().contains("huaweiauditors"))
                {
                    if(GlobalStore.isSpecialProject())
					{
						response = "<p>CMD: GetProjectAndAppInfoCommand</p><p>CODE: 0</p><p>DESCRIPTION: SUCCESS</p><p>Task: {\"ProjectInfo\":[{\"office\":\"\",\"projectAreaNameCN\":\"test\",\"projectAreaNameEN\":\"test\",\"projectOfficeEN\":\"\",\"projectId\":\"test\",\"customer\":\"\",\"country\":\"\",\"category\":\"0\",\"projectOfficeCN\":\"\",\"projectAreaCode\":\"999\",\"subList\":[],\"projectName\":\"test\",\"projectNumber\":\"20190221\"}],\"AppSettingInfo\":[],\"fileList\":[{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"f9a8e99a\"},{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"c162f47b\"}],\"huaWeiAuditors\":[{\"userName\":\"用户甲\",\"userAccount\":\"test\"},{\"userName\":\"用户乙\",\"userAccount\":\"test\"},{\"userName\":\"用户丙\",\"userAccount\":\"test\"},{\"userName\":\"用户丁\",\"userAccount\":\"test\"},{\"userName\":\"用户戊\",\"userAccount\":\"test\"}]}</p>";
					}
					else {
						response = "<p>CMD: GetProjectAndAppInfoCommand</p><p>CODE: 0</p><p>DESCRIPTION: SUCCESS</p><p>Task: {\"ProjectInfo\":[{\"office\":\"\",\"projectAreaNameCN\":\"test\",\"projectAreaNameEN\":\"test\",\"projectOfficeEN\":\"\",\"projectId\":\"test\",\"customer\":\"\",\"country\":\"\",\"category\":\"0\",\"projectOfficeCN\":\"\",\"projectAreaCode\":\"999\",\"subList\":[],\"projectName\":\"test\",\"projectNumber\":\"20190221\"}],\"AppSettingInfo\":[],\"fileList\":[{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"f9a8e99a\"},{\"fileId\":\"test\",\"fileName\":\"test\",\"fileCrc\":\"c162f47b\"}],\"huaWeiAuditors\":[{\"userName\":\"用户己\",\"userAccount\":\"test\"},{\"userName\":\"用户庚\",\"userAccount\":\"test\"},{\"userName\":\"用户辛\",\"userAccount\":\"test\"},{\"userName\":\"用户壬\",\"userAccount\":\"test\"},{\"userName\":\"用户癸\",\"userAccount\":\"test\"},{\"userName\":\"用户子\",\"userAccount\":\"test\"},{\"userName\":\"用户丑\",\"userAccount\":\"test\"},{\"userName\":\"用户寅\",\"userAccount\":\"test\"}]}</p>";
					}
					Log.d("", "iCloud not support OWNER");

                }
			}

            // 对返回结果进行解析
			FeedbackHtmlEntry feedbackHtml = new FeedbackHtmlEntry(response).parse();
			// The reply is used only when its command matches the one requested and it has a code.
			// A code that is not a number becomes -1 and takes the failure branch.
			String code = feedbackHtml.getCode();
			String cmd = feedbackHtml.getCmd();
			if(!cmdCat.equals(cmd))
			{
				return;
			}
			if(TextUtils.isEmpty(code))
			{
				return;
			}
			int callbackCode = -1;
			try
			{
				callbackCode = Integer.parseInt(code);
			}
			catch(NumberFormatException e)
			{
				Log.e("", e.getMessage());
			}

			handleResult(callbackCode, feedbackHtml, cmd);

		}

		private void handleResult(int callbackCode, FeedbackHtmlEntry feedbackHtml, String cmd)
		{
			// Only code 0 parses a task; any other code sends a different message, and the
			// existing option lists stay as they were.
			if(callbackCode == 0)
			{
				Gson gson = new Gson();

				if(cmd.equalsIgnoreCase("getRegionOffice"))
				{
					areaRepresents.clear();

					String json = feedbackHtml.getTask();
					StringBuffer buffer = new StringBuffer();
					buffer.append("{\"areaRepresent\":");
					// Underscores are removed so keys such as organization_code become
					// organizationcode, and the list key gets a lowercase first letter. The array
					// is wrapped as {"areaRepresent": ...} to fit AreaRepresentInfo.
					buffer.append(json.replace("_", "").replace("IDataRepModelList", "iDataRepModelList"));
					buffer.append("}");
					// The text is passed through JsonSanitizer before Gson reads it.
					AreaRepresentInfo areaRepresentInfo = gson.fromJson(JsonSanitizer.sanitize(buffer.toString()), AreaRepresentInfo.class);
					if(areaRepresentInfo == null || areaRepresentInfo.getAreaRepresent() == null)
					{
						return;
					}
                    // Keeps the server order except that one organization code is moved to the
                    // front.
                    for(int i = 0; i < areaRepresentInfo.getAreaRepresent().length; i++) {
                        AreaRepresent areaRepresent = areaRepresentInfo.getAreaRepresent()[i];
                        if (areaRepresent.getOrganizationcode().equals("027425")) {
                            // 编码027425的地区部移到第一位
                            areaRepresents.add(0, areaRepresent);
                        } else {
                            areaRepresents.add(areaRepresent);
                        }
                    }

					// Message 0 makes the handler rebuild areaDevices from the list filled here.
					sendMessageWhat(0);

				}

				if(cmd.equalsIgnoreCase("GetProjectAndAppInfoCommand"))
				{
					officePoints.clear();
					String json = feedbackHtml.getTask();
                    // 字段名首字母改为小写，否则解析不到对象
					json = json.replace("ProjectInfo","projectInfo");
					json = json.replace("AppSettingInfo","appSettingInfo");
					OfficePointInfo officeInfo = gson.fromJson(JsonSanitizer.sanitize(json), OfficePointInfo.class);
					// officePoints then holds a single entry, which updateAuditorDevices reads at
					// index 0.
					officePoints.add(officeInfo);
					sendMessageWhat(2);
				}


			}
			else
			{
				if(cmd.equalsIgnoreCase("getRegionOffice"))
				{
					// Failures send 1 or 3 instead of 0 or 2, so updateAreaDevices and
					// updateAuditorDevices do not run.
					sendWhat(1);
				}

				if(cmd.equalsIgnoreCase("GetProjectAndAppInfoCommand"))
				{
					sendWhat(3);
				}
			}

		}

		private void sendMessageWhat(int what)
		{
			// obtainMessage ties the message to the handler, so sendToTarget delivers it on the
			// main looper.
			sendMessage(handler.obtainMessage(what));
		}

		private void sendWhat(int what)
		{
			sendMessage(handler.obtainMessage(what));
		}

		private void sendMessage(Message msg)
		{
			msg.sendToTarget();
		}
	}
}

/*
 * Bottom-anchored share sheet that lists three targets in a grid: two fixed apps addressed by
 * package and activity name, and an entry with empty names that uses the system chooser. Tapping
 * an entry sends an ACTION_SEND intent with the subject and text, plus the file when filePath
 * names an existing one. While the dialog is open, a Runnable polls the window size every second
 * and switches the grid between 4 columns in portrait and 6 in landscape; the dismiss listener
 * stops that polling.
 */
package com.huawei.idcservice.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.mst.MultiScreenTool;
import com.huawei.idcservice.util.MyProvider;
import com.huawei.idcservice.util.ToastUtil;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidShare extends Dialog implements AdapterView.OnItemClickListener, View.OnClickListener
{

    /**
     * One grid entry; an empty packageName marks the chooser entry, which skips the install check
     * and the explicit component.
     */
    private static class ShareItem
    {

        private String title;

        private int iconResId;

        private String packageName;

        private String activityName;

        public ShareItem(String title, int iconResId, String activityName, String packageName)
        {
            this.title = title;
            this.iconResId = iconResId;
            this.activityName = activityName;
            this.packageName = packageName;
        }
    }

    /**
     * Inner class, so it reads shareItems and multiScreenTool straight from the dialog; shareItems
     * must be built before the grid asks for a count.
     */
    private final class MyAdapter extends BaseAdapter
    {

        private Context context;

        public MyAdapter(Context ctx)
        {
            context = ctx;
        }

        @Override
        public int getCount()
        {
            return shareItems.size();
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Recycled views are reused, but scaling runs on every bind, reused or not.
            if (convertView == null)
            {
                LayoutInflater mInflater = LayoutInflater.from(context);
                convertView = mInflater.inflate(R.layout.share_gridview_item, null);
            }
            multiScreenTool.scaleView(convertView);
            ImageView img = (ImageView)convertView.findViewById(R.id.share_img);
            TextView name = (TextView)convertView.findViewById(R.id.share_name);
            ShareItem item = shareItems.get(position);
            img.setImageResource(item.iconResId);
            name.setText(item.title);
            return convertView;
        }

    }

    private GridView gridView;

    private List<ShareItem> shareItems;

    /**
     * Created on the thread that builds the dialog, so the polling Runnable runs on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    // 0为竖屏，1为横屏
    private int currentOrientation;

    private MultiScreenTool multiScreenTool;

    private String wechatActivity = "com.tencent.mm.ui.tools.ShareImgUI";

    private String wechatPackage = "com.tencent.mm";

    private String qqActivity = "com.tencent.mobileqq.activity.JumpActivity";

    private String qqPackage = "com.tencent.mobileqq";

    private String shareText;

    private String filePath;

    private String shareSubject;

    /**
     * Re-posts itself every 1000 ms until removed on dismiss. Columns and adapter are refreshed
     * only when the orientation value actually changes.
     */
    private Runnable orientationChecker = new Runnable()
    {
        @Override
        public void run()
        {
            int newOrientation = getScreenOrientation();
            if (newOrientation != currentOrientation)
            {
                if (newOrientation == 0)
                {
                    gridView.setNumColumns(4);
                }
                else
                {
                    gridView.setNumColumns(6);
                }
                currentOrientation = newOrientation;
                ((MyAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
            handler.postDelayed(this, 1000L);
        }
    };

    /**
     * Leaves shareText, filePath and shareSubject null, so shareTo sends a text/plain intent with
     * a null subject and text.
     */
    public AndroidShare(Context context)
    {
        super(context, R.style.shareDialogTheme);
        multiScreenTool = MultiScreenTool.getLandscapeTool();
    }

    /**
     * title becomes the intent subject and chooser title, content the body text, and addr the path
     * of a file to attach.
     */
    public AndroidShare(Context context, String title, String content, String addr)
    {
        super(context, R.style.shareDialogTheme);
        multiScreenTool = MultiScreenTool.getLandscapeTool();
        this.shareText = content;
        this.filePath = addr;
        this.shareSubject = title;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.share_cancle_bt)
        {
            this.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before initShareItems, which looks up the grid and the cancel button in this
        // layout.
        this.setContentView(R.layout.android_share);
        LinearLayout layout = (LinearLayout)(this.findViewById(R.id.android_share_layout));
        multiScreenTool.scaleView(layout);
        this.initShareItems(getContext());
        Window window = this.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置弹出位置
        wl.gravity = Gravity.BOTTOM;
        wl.y = 20;
        window.setAttributes(wl);
        // The starting column count is set here, since the first poll only runs one second later.
        if (getScreenOrientation() == 0)
        {
            currentOrientation = 0;
            gridView.setNumColumns(4);
        }
        else
        {
            gridView.setNumColumns(6);
            currentOrientation = 1;
        }
        handler.postDelayed(orientationChecker, 1000L);
        // Without this, the Runnable would keep re-posting itself after the dialog closes.
        setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                handler.removeCallbacks(orientationChecker);
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        ShareItem item = shareItems.get(position);
        shareTo(getContext(), item);
    }

    /**
     * The order of the adds fixes grid positions, with the chooser entry last, so onItemClick can
     * index shareItems by position directly.
     */
    private void initShareItems(Context ctx)
    {
        shareItems = new ArrayList<ShareItem>();
        shareItems.add(new ShareItem(ctx.getResources().getString(R.string.share_weixin), R.drawable.icon_wechat,
            wechatActivity, wechatPackage));
        shareItems.add(new ShareItem(ctx.getResources().getString(R.string.share_qq), R.drawable.icon_qq, qqActivity,
            qqPackage));
        shareItems.add(new ShareItem(ctx.getResources().getString(R.string.share_other), R.drawable.icon_other, "", ""));
        gridView = ((GridView)findViewById(R.id.share_gridview));
        MyAdapter adapter = new MyAdapter(ctx);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        Button cancelBt = (Button)findViewById(R.id.share_cancle_bt);
        cancelBt.setOnClickListener(this);
    }

    /**
     * Scans the whole installed-package list and compares names case-insensitively; returns false
     * when nothing matches.
     */
    private boolean isPackageInstalled(Context ctx, String pkgName)
    {
        PackageManager pm = ctx.getPackageManager();
        List<PackageInfo> pkgList = pm.getInstalledPackages(0);
        for (int i = 0; i < pkgList.size(); i++)
        {
            PackageInfo pInfo = pkgList.get(i);
            if (pInfo.packageName.equalsIgnoreCase(pkgName))
            {
                return true;
            }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private int getScreenOrientation()
    {
        Point screenSize = new Point();
        this.getWindow().getWindowManager().getDefaultDisplay().getSize(screenSize);
        if (screenSize.x > screenSize.y)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    /**
     * A named target that isn't installed only gets a toast of the share_install text followed by
     * its title. The MIME type is "application/msexcel" with the file as EXTRA_STREAM when
     * filePath is an existing regular file, and "text/plain" otherwise. Named targets are opened
     * directly by component; the chooser entry goes through Intent.createChooser with the subject
     * as title.
     */
    private void shareTo(Context ctx, ShareItem desItem)
    {
        if (!desItem.packageName.isEmpty() && !isPackageInstalled(ctx, desItem.packageName))
        {
            ToastUtil.showShortToastCentered(
                ctx.getResources().getString(R.string.share_install) + desItem.title);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (filePath != null && !filePath.equals(""))
        {
            File shareFile = new File(filePath);
            if (shareFile.exists() && shareFile.isFile())
            {
                intent.setType("application/msexcel");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                intent.putExtra(Intent.EXTRA_STREAM, MyProvider.getUri(ctx, shareFile));
            }
            else
            {
                intent.setType("text/plain");
            }
        }
        else
        {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        // NEW_TASK lets startActivity run from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!desItem.packageName.isEmpty())
        {
            ComponentName comp = new ComponentName(desItem.packageName, desItem.activityName);
            intent.setComponent(comp);
            ctx.startActivity(intent);
            Log.d("", "User agree to share :" + desItem.packageName + ", " + desItem.activityName);
        }
        else
        {
            Intent chooseIntent = Intent.createChooser(intent, shareSubject);
            ctx.startActivity(chooseIntent);
        }
    }
}

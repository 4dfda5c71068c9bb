/*
 * Lets the user pick a UPS device and then one of its versions, and shows the release details of
 * that version. initViews binds the views, parses the bundled knowledge/ups5000.xml asset into
 * upsList and copies each device name into deviceNames. Tapping a selector opens a
 * CommonPopupWindow under it. The device callback fills versionNames and selectedItems from the
 * chosen device, and the version callback writes the chosen item's fields into the detail views.
 * Popup positions index these lists directly, so each name list must keep the order of the list it
 * was built from.
 */
package com.huawei.idcservice.ui.activity;

import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.idcservice.R;
import com.huawei.idcservice.ui.activity.fm800.CommonPopupWindow;
import com.huawei.idcservice.ui.base.BaseActivity;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Ups5000VersionActivity extends BaseActivity {
    /**
     * Devices in document order; deviceNames holds their names at the same indices.
     */
    private List<UPS> upsList = new ArrayList<>();
    private List<String> deviceNames = new ArrayList<>();
    private ImageView deviceArrowImg;
    private TextView deviceNameTv;
    private LinearLayout deviceSelectLayout;
    private ImageView versionArrowImg;
    private TextView versionTv;
    private LinearLayout versionSelectLayout;
    /**
     * Labels for the version popup, rebuilt on each device pick in the same order as
     * selectedItems.
     */
    private List<String> versionNames = new ArrayList<>();
    private TextView timeTv;
    private TextView releaseVersionTv;
    private TextView deviceTv;
    private TextView desTv;
    private TextView collectedVersionTv;
    private AssetManager assetManager;
    /**
     * Items of the last picked device; null until the device callback first runs.
     */
    private List<UPSItem> selectedItems;

    private CommonPopupWindow.Callback deviceCallback = new CommonPopupWindow.Callback() {
        @Override
        public void onDismiss() {
            // Both dismissing and picking turn the arrow back down, undoing the up arrow set in
            // onClick.
            deviceArrowImg.setImageResource(R.drawable.share_arrow_down);
        }

        @Override
        public void onItemClick(View view, int position) {
            deviceArrowImg.setImageResource(R.drawable.share_arrow_down);
            deviceNameTv.setText(deviceNames.get(position));
            versionSelectLayout.setVisibility(View.VISIBLE);
            // Clearing and refilling limits the version popup to the new device, and resetting the
            // label to the prompt means no version of the previous device stays shown.
            versionNames.clear();
            versionTv.setText(R.string.np_select_version_5000);
            UPS selectedUps = upsList.get(position);
            selectedItems = selectedUps.list;
            for (UPSItem item : selectedItems) {
                versionNames.add(item.versionContent);
            }
        }
    };
    private CommonPopupWindow.Callback versionCallback = new CommonPopupWindow.Callback() {
        @Override
        public void onDismiss() {
            versionArrowImg.setImageResource(R.drawable.share_arrow_down);
        }

        @Override
        public void onItemClick(View view, int position) {
            versionArrowImg.setImageResource(R.drawable.share_arrow_down);
            versionTv.setText(versionNames.get(position));
            // Same position as in versionNames, since that list was built from selectedItems in
            // order.
            UPSItem selectedItem = selectedItems.get(position);
            timeTv.setText(selectedItem.time);
            releaseVersionTv.setText(selectedItem.versionContent);
            deviceTv.setText(selectedItem.device);
            desTv.setText(selectedItem.des);
            collectedVersionTv.setText(selectedItem.newVersion);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_np_ups;
    }

    @Override
    protected int getScreenViewId() {
        return R.id.activity_npSpace;
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initViews() {
        findViewById(R.id.back_bt).setOnClickListener(this);
        deviceArrowImg = (ImageView) findViewById(R.id.device_show_selector_img1);
        deviceNameTv = (TextView) findViewById(R.id.ups_device_tv);
        deviceSelectLayout = (LinearLayout) findViewById(R.id.ups_select_device_ll);
        versionArrowImg = (ImageView) findViewById(R.id.device_show_selector_img2);
        versionTv = (TextView) findViewById(R.id.ups_version_tv);
        versionSelectLayout = (LinearLayout) findViewById(R.id.ups_select_version_ll);
        timeTv = (TextView) findViewById(R.id.time_tv);
        releaseVersionTv = (TextView) findViewById(R.id.release_version_tv);
        deviceTv = (TextView) findViewById(R.id.device_tv);
        desTv = (TextView) findViewById(R.id.des_tv);
        collectedVersionTv = (TextView) findViewById(R.id.collected_version_tv);

        deviceArrowImg.setOnClickListener(this);
        deviceSelectLayout.setOnClickListener(this);
        versionArrowImg.setOnClickListener(this);
        versionSelectLayout.setOnClickListener(this);

        assetManager = getAssets();
        loadUpsData();
        fillDeviceNames();
    }

    @Override
    protected void loadScreenData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        // The arrow points up while a popup is open; the matching callback turns it down again.
        if (id == R.id.ups_select_device_ll) {
            deviceArrowImg.setImageResource(R.drawable.share_arrow_up);
            showPopupWindow(deviceSelectLayout, deviceNames, deviceCallback);
        } else if (id == R.id.ups_select_version_ll) {
            versionArrowImg.setImageResource(R.drawable.share_arrow_up);
            showPopupWindow(versionSelectLayout, versionNames, versionCallback);
        } else if (id == R.id.back_bt) {
            finish();
        }
    }

    public void showPopupWindow(View view, List<String> items, CommonPopupWindow.Callback callback) {
        // The popup is anchored to the given view and as wide as it; its height is fixed at 500.
        new CommonPopupWindow.Builder(this).setWidth(view.getWidth()).setHeight(500).setData(items).setAnchor(view)
            .callback(callback).create().show();
    }

    /**
     * Returns null when the factory fails, and loadUpsData stops on null.
     */
    private XmlPullParser createParser() {
        XmlPullParser parser = null;
        try {
            XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
            parser = xmlPullParserFactory.newPullParser();
        } catch (XmlPullParserException e) {
            Log.d("", " UPS: " + e.getMessage());
        }
        return parser;
    }

    /**
     * Both lists are cleared first, so any early return or parse failure leaves them empty. An
     * opening UPS tag starts a new device and item list, and an opening item tag reads five
     * attributes into a new item. A closing item tag appends that item, and a closing UPS tag
     * attaches the list and appends the device. Two UPS elements with two and one items give an
     * upsList whose lists have sizes 2 and 1. Items outside any UPS go into the first list, which
     * no device receives.
     */
    private void loadUpsData() {
        upsList.clear();
        deviceNames.clear();
        InputStream inputStream;
        if (assetManager == null) {
            return;
        }
        try {
            inputStream = assetManager.open("knowledge/ups5000.xml");
        } catch (IOException e) {
            Log.d("", e.getMessage());
            inputStream = null;
        }
        if (inputStream == null) {
            return;
        }

        XmlPullParser parser = createParser();
        if (parser == null) {
            return;
        }

        try {
            parser.setInput(inputStream, "utf-8");
            int eventType = parser.next();

            String nodeName;
            List<UPS> data = new ArrayList<>();
            List<UPSItem> items = new ArrayList<>();
            // Placeholders, so these variables are never null before the first matching tag.
            UPSItem item = new UPSItem();
            UPS ups = new UPS();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName is null for text events; calling equals on the string literal handles
                // that.
                nodeName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        if ("UPS".equals(nodeName)) {
                            ups = new UPS();
                            items = new ArrayList<>();
                            ups.name = parser.getAttributeValue(null, "name");
                        } else if ("item".equals(nodeName)) {
                            item = new UPSItem();
                            item.time = parser.getAttributeValue(null, "time");
                            item.versionContent = parser.getAttributeValue(null, "versionContent");
                            item.device = parser.getAttributeValue(null, "device");
                            item.des = parser.getAttributeValue(null, "des");
                            item.newVersion = parser.getAttributeValue(null, "newVersion");
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("UPS".equals(nodeName)) {
                            ups.list = items;
                            data.add(ups);
                        } else if ("item".equals(nodeName)) {
                            items.add(item);
                        }
                        break;
                    default:
                        break;
                }
                eventType = parser.next();
            }
            // upsList is replaced only once END_DOCUMENT is reached, so an exception mid-parse
            // leaves it empty rather than partly filled.
            upsList = data;
        } catch (XmlPullParserException e) {
            Log.d("", e.getMessage());
        } catch (IOException e) {
            Log.d("", e.getMessage());
        } finally {
            // The stream is closed here whether parsing finished or failed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Log.d("", e.getMessage());
                }
            }
        }
    }

    /**
     * Must run after loadUpsData. A device with no name attribute adds null, since
     * getAttributeValue returns null for an absent attribute.
     */
    private void fillDeviceNames() {
        if (!upsList.isEmpty()) {
            for (UPS ups : upsList) {
                deviceNames.add(ups.name);
            }
        }
    }

    /**
     * One UPS element: its name attribute and its items in document order.
     */
    public class UPS {
        public String name;
        public List<UPSItem> list = new ArrayList<>();
    }

    /**
     * Attributes of one item element, each shown in its own detail view when that version is
     * picked; an absent attribute stays null.
     */
    public class UPSItem {
        public String time;
        public String versionContent;
        public String device;
        public String des;
        public String newVersion;
    }
}

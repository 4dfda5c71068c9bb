/*
 * Carries layout settings that are parsed from pipe-separated text and passed between Android
 * components as a Parcelable. LayoutInfoParser.parseInfo fills a fresh instance, and isValid
 * reports whether that parse produced usable values. wrap copies another instance's values into
 * this one.
 */
package com.huawei.idcservice.domain.fm800;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.networkenergy.appplatform.common.log.Log;

public class LayoutInfo implements Parcelable {
    /**
     * Minimum number of "|"-separated fields parseInfo needs; any extra fields are ignored.
     */
    private static final int FIELD_SIZE = 3;
    private static final String SEPARATOR_1 = "\\|";
    private String layoutMode;
    private int numberPerRow;
    private String roomMonitor;

    public LayoutInfo(){
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them (string, int, string).
     * Changing one side without the other corrupts the restored object.
     */
    protected LayoutInfo(Parcel in) {
        layoutMode = in.readString();
        numberPerRow = in.readInt();
        roomMonitor = in.readString();
    }

    public static final Creator<LayoutInfo> CREATOR = new Creator<LayoutInfo>() {
        @Override
        public LayoutInfo createFromParcel(Parcel in) {
            return new LayoutInfo(in);
        }

        @Override
        public LayoutInfo[] newArray(int size) {
            return new LayoutInfo[size];
        }
    };

    public String getLayoutMode() {
        return layoutMode;
    }

    public int getNumberPerRow() {
        return numberPerRow;
    }

    public String getRoomMonitor() {
        return roomMonitor;
    }

    /**
     * Only the exact string "1" counts; null, "0" or any other text gives false.
     */
    public boolean hasRoomMonitor(){
        return "1".equals(roomMonitor);
    }

    /**
     * False for a fresh instance or a failed parse, because both strings are then null and
     * numberPerRow is 0. A per-row count that was not numeric also fails this check.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(layoutMode) && !TextUtils.isEmpty(roomMonitor) && numberPerRow >= 1;
    }

    public void setLayoutMode(String layoutMode) {
        this.layoutMode = layoutMode;
    }

    public void setNumberPerRow(int numberPerRow) {
        this.numberPerRow = numberPerRow;
    }

    public void setRoomMonitor(String roomMonitor) {
        this.roomMonitor = roomMonitor;
    }

    /**
     * Overwrites this object's three fields with the source's values and returns this for
     * chaining; a null source throws.
     */
    public LayoutInfo wrap(LayoutInfo source) {
        this.layoutMode = source.layoutMode;
        this.numberPerRow = source.numberPerRow;
        this.roomMonitor = source.roomMonitor;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(layoutMode);
        dest.writeInt(numberPerRow);
        dest.writeString(roomMonitor);
    }

    /**
     * 布局信息解析
     *
     */
    public static class LayoutInfoParser {
        /**
         * 布局信息解析
         *
         * @param rawData 原始数据，以“|”分隔
         * @return LayoutInfo
         */
        public static LayoutInfo parseInfo(String rawData) {
            // For example, "grid|4|1" yields layoutMode "grid", numberPerRow 4 and roomMonitor
            // "1". Input with fewer than three fields is logged and returns an empty instance,
            // which fails isValid.
            if (TextUtils.isEmpty(rawData)) {
                return new LayoutInfo();
            }
            final String[] split = rawData.split(SEPARATOR_1);
            LayoutInfo layoutInfo = new LayoutInfo();
            if (split.length >= FIELD_SIZE) {
                layoutInfo.setLayoutMode(split[0]);
                int count = 0;
                try {
                    // A count that is not an integer is logged and left at 0.
                    count = Integer.parseInt(split[1]);
                } catch (NumberFormatException e) {
                    Log.d("", "parseInfo(rawData): " + e);
                }
                layoutInfo.setNumberPerRow(count);
                layoutInfo.setRoomMonitor(split[2]);
            } else {
                Log.d("", "parseInfo(rawData): rawData = " + rawData);
            }
            return layoutInfo;
        }
    }
}

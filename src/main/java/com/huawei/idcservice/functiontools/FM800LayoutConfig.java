/*
 * Loads the layout modes from a bundled XML asset once and serves them from a static cache.
 * getConfig checks whether the cached Config holds any modes; if not, it opens the asset and runs
 * parse. parse walks every mode start tag, reads its attributes and builds a LayoutMode whose span
 * values are converted to ints. findMode then looks up a mode by style and room monitor, ignoring
 * case, and hands out a copy so callers cannot alter the cached entry. A failed read or parse
 * leaves the empty Config in place, so the next call tries again.
 */
package com.huawei.idcservice.functiontools;

import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.idcservice.ui.base.MyApplication;
import com.huawei.networkenergy.appplatform.common.log.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * FM800布局设计-配置解析
 */
public class FM800LayoutConfig {
    /**
     * Starts as an empty Config, and getConfig treats an empty mode list as "not yet parsed", so a
     * file with no mode elements is read again on every call.
     */
    private static Config layoutConfig = new Config();

    /**
     * 获取配置
     *
     * @return 布局config
     */
    public static Config getConfig() {
        if (layoutConfig.getLayoutModes().isEmpty()) {
            // 解析一次，读取流
            AssetManager assetManager = MyApplication.getAppContext().getAssets();
            InputStream inputStream;
            try {
                inputStream = assetManager.open("fm800/xml/micromodule_config.xml");
                Config parsedConfig = new FM800LayoutConfig().parse(inputStream);
                // A null result, from a missing parser or a parse error, keeps the current Config
                // rather than storing null, so getConfig never returns null.
                if (parsedConfig != null) {
                    layoutConfig = parsedConfig;
                }
            } catch (IOException e) {
                // On a missing asset the cache stays empty and the open is retried on the next
                // call.
                Log.d("", "FM800LayoutConfig#getConfig() e: " + e.getMessage());
            }
        }
        return layoutConfig;
    }

    /**
     * 获取xml解析器
     *
     * @return XmlPullParser 创建失败时为null
     */
    private XmlPullParser getXmlPullParser() {
        XmlPullParser xmlPullParser = null;
        try {
            xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
        } catch (XmlPullParserException e) {
            Log.d("", "FM800LayoutConfig#getXmlPullParser() e: " + e.getMessage());
        }
        return xmlPullParser;
    }

    /**
     * Pulls events until the end of the document and creates one LayoutMode for each mode start
     * tag, with the name matched ignoring case; other elements and nesting are ignored. Returns
     * null when the stream or parser is missing or when reading fails; once a parser exists, the
     * finally block closes the stream.
     */
    private Config parse(InputStream in) {
        if (null == in) {
            return null;
        }
        XmlPullParser parser = getXmlPullParser();
        if (null == parser) {
            return null;
        }
        Config config = new Config();
        try {
            parser.setInput(in, "utf-8");
            // Capacity 8 is only a sizing hint; the list grows if the file has more modes.
            List<Config.LayoutMode> layoutModes = new ArrayList<>(8);
            Config.LayoutMode layoutMode;
            int eventType = parser.next();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && "mode".equalsIgnoreCase(parser.getName())) {
                    // A null namespace matches attributes by bare name; an absent attribute yields
                    // null, which later becomes a null string field or a span of 0.
                    String style = parser.getAttributeValue(null, "style");
                    String leftChannelSpan = parser.getAttributeValue(null, "channel-left-span");
                    String middleChannelSpan = parser.getAttributeValue(null, "channel-middle-span");
                    String rightChannelSpan = parser.getAttributeValue(null, "channel-right-span");
                    String leftGroupSpan = parser.getAttributeValue(null, "group-left-span");
                    String rightGroupSpan = parser.getAttributeValue(null, "group-right-span");
                    String outLeftSpan = parser.getAttributeValue(null, "outLeft-span");
                    String outRightSpan = parser.getAttributeValue(null, "outRight-span");
                    String roomMonitor = parser.getAttributeValue(null, "room-monitor");
                    String surroundSpan = parser.getAttributeValue(null, "surround-span");

                    layoutMode = new Config.LayoutMode().setStyle(style);
                    layoutMode.setChannelLeftSpan(leftChannelSpan);
                    layoutMode.setChannelMiddleSpan(middleChannelSpan);
                    layoutMode.setChannelRightSpan(rightChannelSpan);
                    layoutMode.setGroupLeftSpan(leftGroupSpan);
                    layoutMode.setGroupRightSpan(rightGroupSpan);
                    layoutMode.setOutLeftSpan(outLeftSpan);
                    layoutMode.setOutRightSpan(outRightSpan);
                    layoutMode.setRoomMonitor(roomMonitor);
                    layoutMode.setSurroundSpan(surroundSpan);
                    layoutModes.add(layoutMode);
                }
                eventType = parser.next();
            }
            // Assigned only after the whole document is read; an error before this point sends
            // control to the catch, which discards every mode gathered so far.
            config.setLayoutModes(layoutModes);
        } catch (XmlPullParserException | IOException e) {
            Log.d("", "FM800LayoutConfig#parse() e: " + e.getMessage());
            // Null tells getConfig to keep its cached Config.
            config = null;
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                Log.d("", "FM800LayoutConfig#parse() close inputStream e: " + e.getMessage());
            }
        }
        return config;
    }

    /**
     * 布局配置，保存xml中所有的mode节点
     */
    public static class Config {
        /**
         * Filled by parse; getLayoutModes returns this list itself, not a copy.
         */
        private List<LayoutMode> layoutModes = new ArrayList<>(8);

        public List<LayoutMode> getLayoutModes() {
            return layoutModes;
        }

        private void setLayoutModes(List<LayoutMode> layoutModes) {
            this.layoutModes = layoutModes;
        }

        // 按样式和roomMonitor查找布局，返回其副本
        public LayoutMode findMode(String style, String roomMonitor) {
            // Empty or null style or roomMonitor returns null at once, before the list is
            // searched.
            if (TextUtils.isEmpty(style) || TextUtils.isEmpty(roomMonitor)) {
                return null;
            }
            String layoutModeStyle;
            String layoutModeRoomMonitor;
            for (LayoutMode layoutMode : layoutModes) {
                if (null == layoutMode) {
                    continue;
                }
                layoutModeStyle = layoutMode.getStyle();
                layoutModeRoomMonitor = layoutMode.getRoomMonitor();
                // The first entry in file order where both values match ignoring case wins; an
                // entry whose style or roomMonitor is null never matches. For example, style "A"
                // with roomMonitor "yes" matches an entry holding "a" and "YES".
                if (style.equalsIgnoreCase(layoutModeStyle) && roomMonitor.equalsIgnoreCase(layoutModeRoomMonitor)) {
                    return layoutMode.copy();
                }
            }
            return null;
        }

        /**
         * 单个布局模式的配置
         */
        public static class LayoutMode {
            /**
             * Raw attribute text, null when the mode element lacks the attribute.
             */
            private String style;
            private String roomMonitor;
            /**
             * Each span field holds the parsed attribute value, or 0 when the attribute is
             * missing, empty or not an integer.
             */
            private int surroundSpan;
            private int outLeftSpan;
            private int outRightSpan;
            private int channelLeftSpan;// 左边的框
            private int channelMiddleSpan;// 中间的框
            private int channelRightSpan;// 右边的框
            private int groupLeftSpan;// group左
            private int groupRightSpan;// group右

            public String getStyle() {
                return style;
            }

            public int getSurroundSpan() {
                return surroundSpan;
            }

            @Override
            @NonNull
            public String toString() {
                return "LayoutMode{" + "style=" + style + ", roomMonitor=" + roomMonitor + ", surroundSpan=" + surroundSpan
                        + ", outLeftSpan=" + outLeftSpan + ", outRightSpan=" + outRightSpan + ", channelLeftSpan=" + channelLeftSpan
                        + ", channelMiddleSpan=" + channelMiddleSpan + ", channelRightSpan=" + channelRightSpan + ", groupLeftSpan=" + groupLeftSpan
                        + ", groupRightSpan=" + groupRightSpan + "}";
            }

            /**
             * Every setter except setStyle is private, so only parse in the enclosing class fills
             * a mode; each setter returns this for chaining.
             */
            private LayoutMode setChannelLeftSpan(String channelLeftSpan) {
                this.channelLeftSpan = parseSpan(channelLeftSpan);
                return this;
            }

            private LayoutMode setChannelMiddleSpan(String channelMiddleSpan) {
                this.channelMiddleSpan = parseSpan(channelMiddleSpan);
                return this;
            }

            private LayoutMode setChannelRightSpan(String channelRightSpan) {
                this.channelRightSpan = parseSpan(channelRightSpan);
                return this;
            }

            private LayoutMode setGroupLeftSpan(String groupLeftSpan) {
                this.groupLeftSpan = parseSpan(groupLeftSpan);
                return this;
            }

            private LayoutMode setOutLeftSpan(String outLeftSpan) {
                this.outLeftSpan = parseSpan(outLeftSpan);
                return this;
            }

            private LayoutMode setRoomMonitor(String roomMonitor) {
                this.roomMonitor = roomMonitor;
                return this;
            }

            private LayoutMode setSurroundSpan(String surroundSpan) {
                this.surroundSpan = parseSpan(surroundSpan);
                return this;
            }

            public LayoutMode setStyle(String style) {
                this.style = style;
                return this;
            }

            public int getChannelLeftSpan() {
                return channelLeftSpan;
            }

            public int getOutLeftSpan() {
                return outLeftSpan;
            }

            public String getRoomMonitor() {
                return roomMonitor;
            }

            /**
             * Returns 0 for null or empty text and for anything Integer.parseInt rejects, which is
             * also logged. For example, "3" gives 3, "" gives 0 and "3px" gives 0. Negative text
             * such as "-2" passes through unchanged.
             */
            private int parseSpan(String span) {
                if (TextUtils.isEmpty(span)) {
                    return 0;
                }
                int parsedSpan = 0;
                try {
                    parsedSpan = Integer.parseInt(span);
                } catch (NumberFormatException e) {
                    Log.d("", "FM800LayoutConfig.Config.LayoutMode#parseInt() e: " + e.getMessage());
                }
                return parsedSpan;
            }

            private LayoutMode setGroupRightSpan(String groupRightSpan) {
                this.groupRightSpan = parseSpan(groupRightSpan);
                return this;
            }

            private LayoutMode setOutRightSpan(String outRightSpan) {
                this.outRightSpan = parseSpan(outRightSpan);
                return this;
            }

            /**
             * Copies field by field; all fields are String or int, so the copy shares no mutable
             * state with the cached mode.
             */
            public LayoutMode copy() {
                LayoutMode clone = new LayoutMode();
                clone.style = this.style;
                clone.roomMonitor = this.roomMonitor;
                clone.surroundSpan = this.surroundSpan;
                clone.outLeftSpan = this.outLeftSpan;
                clone.outRightSpan = this.outRightSpan;
                clone.channelLeftSpan = this.channelLeftSpan;
                clone.channelMiddleSpan = this.channelMiddleSpan;
                clone.channelRightSpan = this.channelRightSpan;
                clone.groupLeftSpan = this.groupLeftSpan;
                clone.groupRightSpan = this.groupRightSpan;
                return clone;
            }

            public int getChannelMiddleSpan() {
                return channelMiddleSpan;
            }

            public int getChannelRightSpan() {
                return channelRightSpan;
            }

            public int getGroupLeftSpan() {
                return groupLeftSpan;
            }

            public int getGroupRightSpan() {
                return groupRightSpan;
            }

            public int getOutRightSpan() {
                return outRightSpan;
            }

        }
    }
}

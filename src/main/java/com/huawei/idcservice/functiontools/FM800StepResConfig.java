/*
 * Loads the installation step list from a bundled XML asset and caches it statically. getConfig
 * parses the asset while the cached step list is empty. parse walks the document, opening a Step
 * at each step start tag, collecting display elements into that step's list, and committing the
 * step on its end tag. Step and Display keep every attribute as raw text, and only getProgress
 * converts one to a number.
 */
package com.huawei.idcservice.functiontools;

import android.content.res.AssetManager;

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
 * FM800安装步骤资源-配置解析
 */
public class FM800StepResConfig {

    /**
     * Starts empty; an empty step list makes getConfig parse again, and this includes after a
     * failed parse.
     */
    private static Config stepResConfig = new Config();

    /**
     * 获取配置
     *
     * @return 安装步骤资源config
     */
    public static Config getConfig() {
        if (stepResConfig.getSteps().isEmpty()) {
            // 解析一次，读取流
            AssetManager assetManager = MyApplication.getAppContext().getAssets();
            InputStream inputStream;
            try {
                inputStream = assetManager.open("fm800/xml/installation_step_resources_config.xml");
                stepResConfig = new FM800StepResConfig().parse(inputStream);
            } catch (IOException e) {
                // A missing asset leaves the cache unchanged, so the next call tries again.
                Log.d("", "FM800LayoutConfig#getConfig() e: " + e.getMessage());
            }
        }
        return stepResConfig;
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
     * 将xml文件中的配置信息解析到config中
     *
     * @return Config 配置信息
     */
    private Config parse(InputStream in) {
        // Returns null only when the stream or parser is missing. On a read or XML error it
        // returns a Config that still holds its initial empty list, since setSteps is never
        // reached, and the finally block closes the stream.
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
            List<Config.Step> steps = new ArrayList<>(16);
            // These two carry state across events: they belong to the step most recently opened.
            List<Config.Step.Display> displays = null;
            Config.Step step = null;
            int eventType = parser.next();
            String name;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                // getName gives null for text events, so only tag events can match the names
                // below.
                name = parser.getName();
                if (XmlPullParser.START_TAG == eventType) {
                    // Element names are matched case-sensitively here.
                    if ("step".equals(name)) {
                        step = new Config.Step();
                        displays = new ArrayList<>(16);
                        step.progress = parser.getAttributeValue(null, "progress");
                        step.name = parser.getAttributeValue(null, "name");
                        step.titleResId = parser.getAttributeValue(null, "titleResId");
                        step.arrayResId = parser.getAttributeValue(null, "arrayResId");
                        step.fragmentName = parser.getAttributeValue(null, "fragmentName");
                    } else if ("display".equals(name)) {
                        Config.Step.Display display = new Config.Step.Display();
                        display.descriptionTextResId = parser.getAttributeValue(null, "descriptionTextResId");
                        display.imageResId = parser.getAttributeValue(null, "imageResId");
                        // A display after a step's end tag joins that step's list, which the step
                        // still references. A display before any step goes into a list that the
                        // next step tag replaces.
                        if (null == displays) {
                            displays = new ArrayList<>(16);
                        }
                        displays.add(display);
                    }
                } else if (XmlPullParser.END_TAG == eventType) {
                    // The null check skips an end tag that has no opened step before it; a step
                    // still open when the document ends is never added.
                    if ("step".equals(name) && null != step) {
                        step.displays = displays;
                        steps.add(step);
                    }
                }
                eventType = parser.next();
            }
            // Steps keep document order.
            config.setSteps(steps);
        } catch (XmlPullParserException | IOException e) {
            Log.d("", "FM800LayoutConfig#parse() e: " + e.getMessage());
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
     * 安装步骤资源配置
     */
    public static class Config {

        /**
         * Initially empty; getSteps and setSteps share this list by reference.
         */
        private List<Step> steps = new ArrayList<>(16);

        public List<Step> getSteps() {

            return steps;
        }

        @Override
        @NonNull
        public String toString() {
            return "Config{" + "steps=" + steps + '}';
        }

        public void setSteps(List<Step> steps) {

            this.steps = steps;
        }

        // 这个是用来描述单个步骤的参数信息
        public static class Step {

            /**
             * Each attribute is kept as raw text and is null when absent.
             */
            private String progress;// 进度
            private String name;// 名字
            private String titleResId;// title标题
            private String arrayResId;// 数组资源id
            private String fragmentName;// 碎片名称
            /**
             * parse replaces this default with the list it built for the step.
             */
            private List<Display> displays = new ArrayList<>(8);// 展示项列表

            @Override
            @NonNull
            public String toString() {

                return "Step{" + "progress='" + progress + '\'' + ", name='" + name + '\'' + ", titleResId='" + titleResId + '\''
                        + ", arrayResId='" + arrayResId + '\'' + ", displays=" + displays + '}';
            }

            public List<Display> getDisplays() {

                return displays;
            }

            /**
             * Returns -1 when progress is missing or not an integer; for example, "3" gives 3,
             * while null or "3a" gives -1.
             */
            public int getProgress() {

                int p = -1;
                try {
                    p = Integer.parseInt(progress);
                } catch (NumberFormatException ignored) {

                }
                return p;
            }

            public String getTitleResId() {

                return titleResId;
            }

            public String getArrayResId() {

                return arrayResId;
            }

            public String getName() {

                return name;
            }

            public String getFragmentName() {

                return fragmentName;
            }

            /**
             * One display element of a step, holding its text and image resource references as raw
             * attribute strings.
             */
            public static class Display {

                private String descriptionTextResId;// 名称
                private String imageResId;// 图片

                @Override
                @NonNull
                public String toString() {

                    return "Display{" + "descriptionTextResId='" + descriptionTextResId + '\'' + ", imageResId='" + imageResId + '\'' + '}';
                }

                public String getDescriptionTextResId() {

                    return descriptionTextResId;
                }

                public String getImageResId() {

                    return imageResId;
                }
            }
        }
    }
}

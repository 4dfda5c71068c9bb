/*
 * Abstract base for task steps mapped by ORMLite. stepId is generated on insert. Name and
 * description hold resource names that the getters translate on every call. progressValue has only
 * a getter, so subclasses write it directly through the protected field. Each subclass supplies
 * getColorByValue to turn progress and result into a colour.
 */
package com.huawei.idcservice.domain;

import android.content.Context;

import com.huawei.idcservice.icloudutil.StringUtils;
import com.j256.ormlite.field.DatabaseField;

/**
 * 任务步骤基类 <p>
 * 
 * 验收、巡检、开局调测、勘察等任务的步骤共有的id、名称、描述和进度。
 * 子类的表通过stepId列引用父步骤。
 */
public abstract class Step {

    /**
     * 步骤id，插入时由数据库生成
     */
    @DatabaseField(generatedId = true, columnName = "stepId")
    protected int stepId;

    /**
     * 步骤名称（配置文件中的字符串资源名）
     */
    @DatabaseField(columnName = "name")
    protected String name;

    /**
     * 步骤描述（配置文件中的字符串资源名）
     */
    @DatabaseField(columnName = "description")
    protected String description;

    /**
     * 步骤进度 0~100
     */
    @DatabaseField(columnName = "progressValue")
    protected int progressValue;

    /**
     * 根据进度和结果给出引导界面中步骤的颜色资源id
     * @param context 上下文
     * @return 颜色资源id
     */
    public abstract int getColorByValue(Context context);

    /**
     * @return 本地化后的步骤名称
     */
    public String getName() {
        // The field keeps the untranslated key, so setName must be given a resource name, not
        // display text.
        return StringUtils.getLocalizedString(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return 本地化后的步骤描述
     */
    public String getDescription() {
        return StringUtils.getLocalizedString(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the raw stored value without translation.
     */
    public int getProgressValue() {
        return progressValue;
    }
}

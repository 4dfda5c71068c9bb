/*
 * Holds one work order's data as a serializable bean. Every attribute is a String field with a
 * plain getter and setter, and nothing is computed, parsed or checked. Coded attributes such as
 * category, level, office, region, service type, source, status and tool each have separate Cn and
 * En name fields, and these are stored independently of the code. Times and durations are kept as
 * text exactly as supplied, so their format is set by whoever fills the object. Every field stays
 * null until its setter runs, and the setters can be called in any order.
 */
package com.huawei.idcservice.domain;

import java.io.Serializable;

/**
 * The class declares no serialVersionUID, so the JVM derives one from its members. Adding,
 * removing or retyping a field changes that value, and copies serialized before the change then
 * fail to deserialize.
 */
public class Feedback implements Serializable {
    /**
     * Versions, ids, times and durations below are all Strings, so each keeps whatever text the
     * caller supplies, with no parsing or range check.
     */
    private String appVersion;//终端版本号
    private String attachmentId;//附件地址
    private String category;//诊断类别
    /**
     * Nothing ties a Cn or En name field to its code field. setCategory leaves both names as they
     * were, so a caller changing category must also set categoryNameCn and categoryNameEn, or the
     * three will disagree.
     */
    private String categoryNameCn;
    private String categoryNameEn;
    private String ccUser;//抄送人
    private String characteristic;//操作分类
    private String characteristicNameCn;
    private String characteristicNameEn;
    /**
     * closeTime, createTime and the other time fields are plain text. Comparing or sorting them as
     * strings orders them correctly only if every producer uses the same fixed-width format.
     */
    private String closeTime;//工单关闭时间
    private String contentStr;//问题描述
    private String createTime;//工单提交时间
    private String createUser;//提交者ID
    private String createUserName;//提交者名称
    private String dts;//故障发生时间(DTS时间)
    private String finishNodetermineTime;
    /**
     * Length fields such as fixedPendingLength hold durations as text. Any arithmetic on them
     * needs the caller to parse the string first and to handle a null or non-numeric value there.
     */
    private String fixedPendingLength;//解决时长
    /**
     * handlerUser and handlerUserName are separate fields, so reassigning the handler means
     * setting both.
     */
    private String handlerUser;//当前处理人
    private String handlerUserName;//当前处理人名称
    /**
     * The class does not override equals or hashCode, so two objects with the same id are still
     * different keys in a hash set or map.
     */
    private String id;//工单ID
    /**
     * isFromPhone is a String rather than a boolean, so a reader must compare its text and must
     * also handle null when it was never set.
     */
    private String isFromPhone;
    private String level;
    private String levelNameCn;
    private String levelNameEn;
    private String network;//所属网络
    private String office;
    private String officeNameCn;
    private String officeNameEn;
    /**
     * operator and createUser are distinct ids, and the class does not copy one into the other.
     */
    private String operator;//办单人ID
    private String operatorName;//办单人姓名
    private String operatorTime;//办单时间
    private String planTime;//计划时间
    private String planVersion;//升级版本
    private String positionCompletedLength;//故障处理时长
    private String positionTime;//故障定位时间
    private String problemVersion;//问题版本号
    private String processingLength;//回复时长
    private String region;
    private String regionNameCn;
    private String regionNameEn;
    private String releaseTime;//故障恢复时间
    private String releaseVersion;//升级版本号
    private String resolvedPendingReleaseLength;//等待发布时长
    private String resolvedPendingReleaseTime;//已解决待发布时间(DTS时间)
    private String rightId;//报障划片
    /**
     * satisfaction has no matching name fields and, like every other field, accepts any text or
     * null.
     */
    private String satisfaction;
    private String serviceType;//工单类型
    private String serviceTypeNameCn;
    private String serviceTypeNameEn;
    private String source;//来源
    private String sourceNameCn;
    private String sourceNameEn;
    private String status;//工单状态
    private String statusNameCn;
    private String statusNameEn;
    private String stayLength;//等待定位时长
    private String title;//简短描述
    private String toolName;//告警来源
    private String toolNameCn;
    private String toolNameEn;
    private String uploadFileName;//上传附件名称
    /**
     * uploadFileStream is held as a String rather than a stream or byte array, so the file content
     * must already be text when stored. The whole content then lives in memory and in any
     * serialized copy of this object.
     */
    private String uploadFileStream;//上传附件流
    private String userId;//提交人ID

    /**
     * Getters return the stored reference unchanged, so a field that was never set comes back as
     * null rather than an empty string.
     */
    public String getAppVersion() {
        return appVersion;
    }

    public String getAttachmentId() {
        return attachmentId;
    }

    public String getCategory() {
        return category;
    }

    public String getCategoryNameCn() {
        return categoryNameCn;
    }

    public String getCategoryNameEn() {
        return categoryNameEn;
    }

    public String getCcUser() {
        return ccUser;
    }

    public String getCharacteristic() {
        return characteristic;
    }

    public String getCharacteristicNameCn() {
        return characteristicNameCn;
    }

    public String getCharacteristicNameEn() {
        return characteristicNameEn;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getContentStr() {
        return contentStr;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreateUser() {
        return createUser;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    /**
     * getDts returns the fault time exactly as it was set; no conversion to or from DTS time
     * happens here.
     */
    public String getDts() {
        return dts;
    }

    public String getFinishNodetermineTime() {
        return finishNodetermineTime;
    }

    public String getFixedPendingLength() {
        return fixedPendingLength;
    }

    public String getHandlerUser() {
        return handlerUser;
    }

    public String getHandlerUserName() {
        return handlerUserName;
    }

    public String getId() {
        return id;
    }

    public String getIsFromPhone() {
        return isFromPhone;
    }

    public String getLevel() {
        return level;
    }

    public String getLevelNameCn() {
        return levelNameCn;
    }

    public String getLevelNameEn() {
        return levelNameEn;
    }

    public String getNetwork() {
        return network;
    }

    public String getOffice() {
        return office;
    }

    public String getOfficeNameCn() {
        return officeNameCn;
    }

    public String getOfficeNameEn() {
        return officeNameEn;
    }

    public String getOperator() {
        return operator;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getOperatorTime() {
        return operatorTime;
    }

    public String getPlanTime() {
        return planTime;
    }

    public String getPlanVersion() {
        return planVersion;
    }

    public String getPositionCompletedLength() {
        return positionCompletedLength;
    }

    public String getPositionTime() {
        return positionTime;
    }

    public String getProblemVersion() {
        return problemVersion;
    }

    /**
     * processingLength, positionCompletedLength and stayLength are returned as stored text. None
     * is derived from the time fields, so they can disagree with, for example, closeTime minus
     * createTime if producers fill them inconsistently.
     */
    public String getProcessingLength() {
        return processingLength;
    }

    public String getRegion() {
        return region;
    }

    public String getRegionNameCn() {
        return regionNameCn;
    }

    public String getRegionNameEn() {
        return regionNameEn;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public String getReleaseVersion() {
        return releaseVersion;
    }

    public String getResolvedPendingReleaseLength() {
        return resolvedPendingReleaseLength;
    }

    public String getResolvedPendingReleaseTime() {
        return resolvedPendingReleaseTime;
    }

    public String getRightId() {
        return rightId;
    }

    public String getSatisfaction() {
        return satisfaction;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceTypeNameCn() {
        return serviceTypeNameCn;
    }

    public String getServiceTypeNameEn() {
        return serviceTypeNameEn;
    }

    public String getSource() {
        return source;
    }

    public String getSourceNameCn() {
        return sourceNameCn;
    }

    public String getSourceNameEn() {
        return sourceNameEn;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusNameCn() {
        return statusNameCn;
    }

    public String getStatusNameEn() {
        return statusNameEn;
    }

    public String getStayLength() {
        return stayLength;
    }

    public String getTitle() {
        return title;
    }

    public String getToolName() {
        return toolName;
    }

    public String getToolNameCn() {
        return toolNameCn;
    }

    public String getToolNameEn() {
        return toolNameEn;
    }

    public String getUploadFileName() {
        return uploadFileName;
    }

    /**
     * getUploadFileStream hands back the whole stored content in one String, so a caller that
     * needs only the file name can use getUploadFileName instead.
     */
    public String getUploadFileStream() {
        return uploadFileStream;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Setters assign the argument directly with no trimming, validation or null check. Null and
     * empty strings are both stored as given, and the matching getter returns the same value.
     */
    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAttachmentId(String attachmentId) {
        this.attachmentId = attachmentId;
    }

    /**
     * setCategory changes only the code; categoryNameCn and categoryNameEn keep their old values
     * until their own setters run.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    public void setCategoryNameCn(String categoryNameCn) {
        this.categoryNameCn = categoryNameCn;
    }

    public void setCategoryNameEn(String categoryNameEn) {
        this.categoryNameEn = categoryNameEn;
    }

    public void setCcUser(String ccUser) {
        this.ccUser = ccUser;
    }

    public void setCharacteristic(String characteristic) {
        this.characteristic = characteristic;
    }

    public void setCharacteristicNameCn(String characteristicNameCn) {
        this.characteristicNameCn = characteristicNameCn;
    }

    public void setCharacteristicNameEn(String characteristicNameEn) {
        this.characteristicNameEn = characteristicNameEn;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreateUser(String createUser) {
        this.createUser = createUser;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public void setDts(String dts) {
        this.dts = dts;
    }

    public void setFinishNodetermineTime(String finishNodetermineTime) {
        this.finishNodetermineTime = finishNodetermineTime;
    }

    public void setFixedPendingLength(String fixedPendingLength) {
        this.fixedPendingLength = fixedPendingLength;
    }

    public void setHandlerUser(String handlerUser) {
        this.handlerUser = handlerUser;
    }

    public void setHandlerUserName(String handlerUserName) {
        this.handlerUserName = handlerUserName;
    }

    /**
     * setId can be called at any time, even after the object is placed in a hash-based collection,
     * because no hash depends on id.
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * setIsFromPhone accepts any text, for example "1", "true" or null, so every reader must agree
     * on which values mean yes.
     */
    public void setIsFromPhone(String isFromPhone) {
        this.isFromPhone = isFromPhone;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setLevelNameCn(String levelNameCn) {
        this.levelNameCn = levelNameCn;
    }

    public void setLevelNameEn(String levelNameEn) {
        this.levelNameEn = levelNameEn;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public void setOfficeNameCn(String officeNameCn) {
        this.officeNameCn = officeNameCn;
    }

    public void setOfficeNameEn(String officeNameEn) {
        this.officeNameEn = officeNameEn;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    public void setOperatorTime(String operatorTime) {
        this.operatorTime = operatorTime;
    }

    public void setPlanTime(String planTime) {
        this.planTime = planTime;
    }

    public void setPlanVersion(String planVersion) {
        this.planVersion = planVersion;
    }

    public void setPositionCompletedLength(String positionCompletedLength) {
        this.positionCompletedLength = positionCompletedLength;
    }

    public void setPositionTime(String positionTime) {
        this.positionTime = positionTime;
    }

    public void setProblemVersion(String problemVersion) {
        this.problemVersion = problemVersion;
    }

    public void setProcessingLength(String processingLength) {
        this.processingLength = processingLength;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setRegionNameCn(String regionNameCn) {
        this.regionNameCn = regionNameCn;
    }

    public void setRegionNameEn(String regionNameEn) {
        this.regionNameEn = regionNameEn;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public void setReleaseVersion(String releaseVersion) {
        this.releaseVersion = releaseVersion;
    }

    public void setResolvedPendingReleaseLength(String resolvedPendingReleaseLength) {
        this.resolvedPendingReleaseLength = resolvedPendingReleaseLength;
    }

    public void setResolvedPendingReleaseTime(String resolvedPendingReleaseTime) {
        this.resolvedPendingReleaseTime = resolvedPendingReleaseTime;
    }

    public void setRightId(String rightId) {
        this.rightId = rightId;
    }

    public void setSatisfaction(String satisfaction) {
        this.satisfaction = satisfaction;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceTypeNameCn(String serviceTypeNameCn) {
        this.serviceTypeNameCn = serviceTypeNameCn;
    }

    public void setServiceTypeNameEn(String serviceTypeNameEn) {
        this.serviceTypeNameEn = serviceTypeNameEn;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceNameCn(String sourceNameCn) {
        this.sourceNameCn = sourceNameCn;
    }

    public void setSourceNameEn(String sourceNameEn) {
        this.sourceNameEn = sourceNameEn;
    }

    /**
     * setStatus does not touch closeTime or any other time field, so changing the status and
     * recording when it changed are two separate calls.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusNameCn(String statusNameCn) {
        this.statusNameCn = statusNameCn;
    }

    public void setStatusNameEn(String statusNameEn) {
        this.statusNameEn = statusNameEn;
    }

    public void setStayLength(String stayLength) {
        this.stayLength = stayLength;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToolName(String toolName) {
        this.toolName = toolName;
    }

    public void setToolNameCn(String toolNameCn) {
        this.toolNameCn = toolNameCn;
    }

    public void setToolNameEn(String toolNameEn) {
        this.toolNameEn = toolNameEn;
    }

    public void setUploadFileName(String uploadFileName) {
        this.uploadFileName = uploadFileName;
    }

    /**
     * setUploadFileStream stores a reference to the given String; it does not check the content's
     * size.
     */
    public void setUploadFileStream(String uploadFileStream) {
        this.uploadFileStream = uploadFileStream;
    }

    /**
     * setUserId is independent of setCreateUser, so an object can carry two different submitter
     * ids if callers set them differently.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }
}

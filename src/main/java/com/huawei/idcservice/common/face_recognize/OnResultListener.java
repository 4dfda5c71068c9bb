package com.huawei.idcservice.common.face_recognize;

/**
 * 辨识结果回调
 */
public interface OnResultListener {

    /**
     * 回调辨识结果
     *
     * @param success 是否辨识成功
     */
    void onResult(boolean success);

    /**
     * 返回截取的摄像头单帧照片的byte数组
     *
     * @param faceFeature 摄像头单帧数据
     */
    void onFaceImage(byte[] faceFeature);

    /**
     * 取消按钮点击后触发
     */
    void onCancel();

}

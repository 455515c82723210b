package com.vivo.vcodeimpl.fileupload;

/**
 * 用于文件上传后的后续处理
 */
public interface UploadCallback {
    /**
     * 用户requestcallback成功后回调
     */
    void onSuccess(String uri);

    /**
     * 用于上传失败后回调
     */
    void onFailure(int code);
}

package com.welvavik.samrtlockb.api.download;

import java.io.File;

/**
 * 文件下载监听
 */
public interface DownloadListener {

    /**
     * 下载成功之后的文件
     */
    void onCheckerDownloadSuccess( File file);

    /**
     * 下载失败
     */
    void onCheckerDownloadFail();

    /***
     * 下载进度
     * @param progress 下载进度
     */
    void onCheckerDownloading(int progress);
}

// Stand-in for NoHttp (not served): a download's events, each empty unless overridden.
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

public class SimpleDownloadListener {

    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
    }

    public void onProgress(int what, int progress, long fileCount, long allCount) {
    }

    public void onFinish(int what, String filePath) {
    }

    public void onDownloadError(int what, Exception exception) {
    }
}

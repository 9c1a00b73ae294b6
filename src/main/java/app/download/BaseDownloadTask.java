package app.download;

import android.text.TextUtils;

import com.mt.downloader.bean.InsBeanDao;

import download.DownloadInfo;

import watermark.WatermarkRemover;

import java.io.File;

import app.promo.ActivityUtil;
import social.SocialPlatform;

public abstract class BaseDownloadTask {
    public DownloadTask.DownloadCallback callback;

    public final void onFileDownloaded(final InsBeanDao beanDao, final DownloadInfo downloadInfo, File file, String[] segmentParams, long watermarkType) {
    }

    public boolean isWatermarkRequired(DownloadInfo downloadInfo) {
        return false;
    }

    public boolean isSupportedPlatform(DownloadInfo downloadInfo) {
        // True only for state 2 and a type id of DOUYIN, TIKTOK or HUOSHAN.
        return downloadInfo.getState() == 2 && (downloadInfo.getType() == SocialPlatform.DOUYIN.getId() || downloadInfo.getType() == SocialPlatform.TIKTOK.getId() || downloadInfo.getType() == SocialPlatform.HUOSHAN.getId());
    }

    public void filterSegments(boolean keepEven, DownloadInfo downloadInfo) {
        // The cover holds segments joined by "BreakChar". With keepEven true the even indices are
        // kept, otherwise the odd ones. With a, b, c and d joined, true keeps "a" and "c", and false
        // keeps "b" and "d". Empty segments are dropped.
        String[] split = downloadInfo.getCover().split("BreakChar");
        StringBuilder sb = new StringBuilder();
        for (int i = !keepEven ? 1 : 0; i < split.length; i += 2) {
            if (!TextUtils.isEmpty(split[i])) {
                sb.append(split[i]);
                sb.append("BreakChar");
            }
        }
        // If the chosen half has no non-empty segment, the other half is used instead. A cover
        // with no non-empty segment at all is left as it is.
        if (TextUtils.isEmpty(sb)) {
            if (!TextUtils.isEmpty(downloadInfo.getCover().replace("BreakChar", ""))) {
                filterSegments(!keepEven, downloadInfo);
            }
            return;
        }
        // Strips the separator appended after the last kept segment.
        downloadInfo.setCover(sb.substring(0, sb.length() - "BreakChar".length()));
    }

    public abstract void finishDownload(InsBeanDao beanDao, DownloadInfo downloadInfo);

    public void showAndDownload(final DownloadInfo info, final InsBeanDao beanDao) {
        // Without a callback or a running activity, the watermark step is skipped and the download
        // finishes as is.
        if (this.callback == null || !ActivityUtil.isActivityRunning(this.callback.getActivity())) {
            finishDownload(beanDao, info);
        } else {
            WatermarkRemover.process(this.callback.getActivity(), info, new WatermarkRemover.Callback() {
                @Override
                public void onFileReady(File file, String[] segmentParams, long watermarkType) {
                    BaseDownloadTask.this.onFileDownloaded(beanDao, info, file, segmentParams, watermarkType);
                }

                @Override
                public void onSkip() {
                    BaseDownloadTask.this.finishDownload(beanDao, info);
                }
            });
        }
    }
}

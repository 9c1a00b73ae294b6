/*
 * Resolves a shared link into a DownloadInfo, decides whether a reward prompt or ad comes first,
 * downloads every segment of the cover string and stores the result through the DAO. run calls
 * resolveAndDownload, which loads a page in a WebDialogFragment and hands the parsed info to
 * startDownload. startDownload routes the info to downloadDirect, downloadWithReward,
 * startDownloadItems or straight to finishDownload. Each segment download reports into a shared
 * TreeMap keyed by index, and a full map triggers mergeSegments. mergeSegments rewrites the cover
 * with local paths and then calls finishDownload or showAndDownload. The cover string, with parts
 * joined by "BreakChar", carries segment URLs in and saved paths out.
 */
package app.download;

import android.app.Activity;
import android.text.TextUtils;

import com.dytake.downloader.R;
import com.mt.downloader.InsApplication;
import com.mt.downloader.bean.InsBeanDao;
import com.mt.downloader.ui.main.WebDialogFragment;
import com.mt.downloader.utils.DownloadEvents;
import com.mt.downloader.utils.FileDownloader;
import com.mt.downloader.utils.FileTypeUtils;
import com.mt.downloader.utils.ShareLinkParser;
import com.mt.downloader.widget.BaseDialogFragment;
import com.mt.framework.view.widget.ToastManager;

import org.jsoup.nodes.Element;

import app.promo.ActivityUtil;
import app.promo.QualityAdState;
import download.DownloadInfo;
import social.SocialPlatform;

import core.AppContext;
import core.CrashReporter;
import logging.Logger;
import html.HtmlParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One task handles one link, and the anonymous listeners below read its fields long after the
 * constructor has set them.
 */
public class DownloadTask extends BaseDownloadTask implements Runnable {
    public SocialPlatform platform;
    public InsBeanDao beanDao;
    public String url;
    /**
     * When true, showAdPage shows no ad and the quality prompt becomes a direct quality download.
     * A segment result is also processed even while the callback reports it is not downloading.
     */
    public boolean adFree;

    /**
     * The callback may be null, in which case resolveAndDownload returns at once and nothing is
     * downloaded.
     */
    public DownloadTask(String url, SocialPlatform platform, InsBeanDao beanDao, boolean adFree, DownloadCallback callback) {
        this.url = url;
        this.platform = platform;
        this.beanDao = beanDao;
        this.callback = callback;
        this.adFree = adFree;
    }

    /**
     * 弹出广告页面UI
     */
    private void showAdPage(boolean isGIF) {
        // Both conditions must be false for the ad to show. The confirm path of the quality dialog
        // passes isGIF true, so no ad page follows a confirmed dialog.
        if (!adFree && !isGIF) {
            InsApplication.getInsApplication().showAdNewPage(callback.getActivity());
        }
    }

    /**
     * On confirm a rewarded ad plays; a reward stores the high_quality preference and updates the
     * quality ad time before downloading with quality on. A declined reward downloads with quality
     * off. Only cancel passes isGIF false, so only cancel can still lead to an ad page.
     */
    private void showWatermarkDialog(final DownloadInfo info, final InsBeanDao beanDao) {
        InsApplication.getInsApplication().showNormalDialog(callback.getActivity(), R.string.text_no_watermark,
                R.string.text_no_watermark_video, null, new BaseDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm(Object object) {
                        InsApplication.getInsApplication().showAdReward(callback.getActivity(), isRewarded -> {
                            if (isRewarded) {
                                AppContext.getInstance().getPreferences().put("high_quality", true);
                                QualityAdState.updateQualityAdTime(false);
                            }
                            downloadWithReward(isRewarded, info, beanDao, true);
                        }, true);

                    }

                    @Override
                    public void onCancel() {
                        downloadWithReward(false, info, beanDao, false);
                    }
                }, null);
    }

    /**
     * 开始下载视频
     * 主要判断下载去广告还是看完广告下载
     */
    public final void startDownload(InsBeanDao beanDao, DownloadInfo downloadInfo) {
        // Unlike the other checks, callback is used without a null check in the quality prompt
        // branch below.
        if (callback != null) {
            callback.dismissLoading();
        }
        // An empty cover gets state 4, so it can never take the state 3 branch and ends in
        // finishDownload below.
        if (TextUtils.isEmpty(downloadInfo.getCover())) {
            downloadInfo.setState(4);
        }
        //判断资源合法性
        if (!TextUtils.isEmpty(downloadInfo.getSavePath()) ||
                !TextUtils.isEmpty(downloadInfo.getTitle())) {
            // State 3 skips segment handling and fetches getVideoUrl as a single file.
            if (downloadInfo.getState() == 3) {
                downloadDirect(beanDao, downloadInfo);
            } else {
                if (!TextUtils.isEmpty(downloadInfo.getCover())) {
                    boolean isDouyinGallery = downloadInfo.getState() == 1
                            && downloadInfo.getType() == SocialPlatform.DOUYIN.getId();
                    // Base isSupportedPlatform needs state 2 and one of DOUYIN, TIKTOK or HUOSHAN,
                    // and isWatermarkRequired returns false unless overridden. Failing all three
                    // tests, the segments download unchanged.
                    if (isWatermarkRequired(downloadInfo) || isSupportedPlatform(downloadInfo) || isDouyinGallery) {
                        // The prompt needs an even segment count, which filterSegments can split
                        // into two halves. For example, a two-link cover gives length 2 and
                        // qualifies, while three segments qualify only for a DOUYIN gallery.
                        if (QualityAdState.shouldShowQualityAd()
                                && (downloadInfo.getCover().split("BreakChar").length % 2 == 0 || isDouyinGallery)) {
                            if (ActivityUtil.isActivityRunning(callback.getActivity())) {
                                if (adFree) {
                                    downloadWithReward(true, downloadInfo, beanDao, true);
                                } else {
                                    // runOnUiThread posts the dialog to the activity's main
                                    // thread.
                                    callback.getActivity().runOnUiThread(() -> showWatermarkDialog(downloadInfo, beanDao));
                                }
                            } else {
                                if (callback != null) {
                                    callback.downloadFail(new Exception("isActivityRunning false"), downloadInfo);
                                }
                            }
                        } else {
                            // Without a prompt the quality half comes from stored state: a
                            // high-quality flag, a first download or adFree each select the even
                            // segments in filterSegments.
                            boolean isQuality = QualityAdState.isHighQuality()
                                    || QualityAdState.isFirstDownload()
                                    || adFree;
                            downloadWithReward(isQuality, downloadInfo, beanDao, false);
                        }
                    } else {
                        startDownloadItems(beanDao, downloadInfo, false);
                    }
                } else {
                    finishDownload(beanDao, downloadInfo);
                }
            }
        } else {
            // Either a save path or a title must be present. Both web dialog listeners call
            // startDownload inside a try, so this exception reaches the callback as downloadFail.
            throw new NullPointerException("userId or userName cannot be null");
        }
    }

    @Override
    public void finishDownload(InsBeanDao beanDao, DownloadInfo downloadInfo) {
        try {
            // A stored zero means no first download was recorded yet, so the time is written only
            // once.
            long firstDownloadTime = AppContext.getInstance().getPreferences().get("first_download_time", 0L);
            if (firstDownloadTime == 0) {
                AppContext.getInstance().getPreferences().put("first_download_time", System.currentTimeMillis());
            }
            // The download URL field holds a marker: startDownloadItems sets "1" when segment
            // downloads begin, and "2" is set here before the row is stored.
            downloadInfo.setDownloadUrl("2");
            beanDao.insert(downloadInfo);
            Logger.tag("MtDownload").debug("InsBean Id:" + downloadInfo.getTaskId());
            ToastManager.getInstance().show(R.string.tip_download_success);
            if (callback != null) {
                callback.showMedia(downloadInfo);
            }
        } catch (Exception e) {
            Logger.tag("MtDownload").debug("downloadSuccess:" + e.getMessage());
            if (callback != null) {
                callback.onDownloaded(downloadInfo);
            }
            ToastManager.getInstance().show(R.string.tip_download_yet);
        }
    }

    /**
     * 根据链接 download playUrl
     */
    public final void startDownloadItems(InsBeanDao beanDao, DownloadInfo downloadInfo, boolean isGIF) {
        // State 2 shows the in-progress toast at once; other states skip it.
        if (downloadInfo.getState() == 2) {
            ToastManager.getInstance().show(R.string.tip_is_downloading);
        }
        downloadInfo.setDownloadUrl("1");
        if (callback != null) {
            callback.showProgressBar(downloadInfo);
            if (ActivityUtil.isActivityRunning(callback.getActivity())) {
                callback.getActivity().runOnUiThread(() -> showAdPage(isGIF));
            }
        }
        //分解资源链接
        List<String> resArray = Arrays.asList(downloadInfo.getCover().split("BreakChar"));
        // A TreeMap keeps index order, so mergeSegments rebuilds the cover in the original order
        // whichever download finishes first.
        Map<Integer, String> map = new TreeMap<>();
        // The changed interval applies with more than four segments or state 2. For example, five
        // segments or a two-link state 2 cover both pass true, while three segments in state 1
        // pass false.
        if (!(resArray.size() > 4 || downloadInfo.getState() == 2)) {
            if (callback != null) {
                callback.changeCountDownIntervalTime(false);
            }
        } else {
            if (callback != null) {
                callback.changeCountDownIntervalTime(true);
            }
        }
        //逐个下载切片
        for (int i = 0; i < resArray.size(); i++) {
            // Each segment gets its own retry counter starting at 1, while the result map and
            // segment count are shared.
            downloadSegment(resArray.get(i), i, map, resArray.size(), beanDao, new AtomicInteger(1), downloadInfo);
        }
        //只有单个资源时开始倒计时
        if (downloadInfo.getState() == 1
                && resArray.size() == 1) {
            if (callback != null) {
                callback.startCountDownTimer(downloadInfo);
            }
        }
    }

    /**
     * The checker derives the file type and suffix from state and URL, and buildPath turns them
     * into the save location given to FileDownloader.
     */
    public final void downloadSegment(String resUrl, Integer resId, Map<Integer, String> resMap,
                                 int resLength, InsBeanDao beanDao, AtomicInteger atomic,
                                 DownloadInfo downloadInfo) {
        FileTypeUtils.FileTypeChecker checker =
                FileTypeUtils.FileTypeChecker.forState(downloadInfo.getState(), resUrl);
        FileDownloader.download(checker.getType(),
                resUrl,
                FileDownloader.buildPath(resUrl, checker.getType(), checker.getSuffix()),
                new DownloadEvents.Listener() {
                    @Override
                    public void onDownloadStatus(boolean result, String pathOut, Exception e) {
                        // With no callback a result is ignored. Without adFree, a result arriving
                        // while the callback reports not downloading only hides the progress bar
                        // and is not put in the map, so no merge follows.
                        if (callback != null) {
                            if (!adFree && !callback.isDownloadingStatus()) {
                                callback.hideProgressBar();
                            } else {
                                onSegmentResult(result, resMap, resId, pathOut, downloadInfo,
                                        resLength, beanDao, atomic, resUrl, e);
                            }
                        }
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        notifyProgress(progress, downloadInfo);
                    }

                    @Override
                    public void onFakeDownload() {
                        if (callback != null) {
                            callback.startCountDownTimer(downloadInfo);
                        }
                    }
                });
    }

    @Override
    public void run() {
        resolveAndDownload();
    }

    /**
     * Appends the saved video path to the cover as a new segment; for example, cover "x" becomes
     * "x", "BreakChar", then the path.
     */
    public final void downloadDirect(InsBeanDao beanDao, DownloadInfo downloadInfo) {
        String videoUrl = downloadInfo.getVideoUrl();
        if (TextUtils.isEmpty(videoUrl)) {
            finishDownload(beanDao, downloadInfo);
            return;
        }
        if (callback != null) {
            callback.startCountDownTimer(downloadInfo);
        }
        FileTypeUtils.FileTypeChecker checker = FileTypeUtils.FileTypeChecker.forUrl(videoUrl);
        FileDownloader.download(checker.getType(),
                videoUrl,
                FileDownloader.buildPath(videoUrl, checker.getType(), checker.getSuffix()),
                new DownloadEvents.Listener() {

                    @Override
                    public void onDownloadStatus(boolean result, String pathOut, Exception e) {
                        // Success and failure both end with progress 100 and finishDownload, so
                        // after a failed fetch the info is still stored, with its cover unchanged.
                        if (result) {
                            downloadInfo.setCover(downloadInfo.getCover() + "BreakChar" + pathOut);
                        } else {
                            CrashReporter.getInstance().report(e);
                        }
                        notifyProgress(100, downloadInfo);
                        finishDownload(beanDao, downloadInfo);
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        notifyProgress(progress, downloadInfo);
                    }

                    @Override
                    public void onFakeDownload() {
                    }
                });
    }

    /**
     * 先执行链接的切换
     */
    public void resolveAndDownload() {
        // Without a callback there is no activity for the web dialog, so the task stops silently.
        if (callback != null) {
            callback.dismissLoading();
        } else {
            return;
        }

        if (!ActivityUtil.isActivityRunning(callback.getActivity())) {
            if (callback != null) {
                callback.downloadFail(new Exception("activity is not running"), new DownloadInfo().setFileName(url));
            }
            return;
        }
        // DOUYIN and HUOSHAN load the share link itself and parse the returned HTML, and TIKTOK
        // goes through a separate parsing page. No other platform value starts anything.
        if (platform == SocialPlatform.DOUYIN || platform == SocialPlatform.HUOSHAN) {
            WebDialogFragment.show(callback.getActivity(), url, new WebDialogFragment.IHtmlListener() {
                @Override
                public void receiveData(String data) {
                    try {
                        DownloadInfo info;
                        if (platform == SocialPlatform.DOUYIN) {
                            info = ShareLinkParser.parseDouyin(data);
                        } else {
                            info = ShareLinkParser.parseHuoshan(data);
                        }
                        // Keeps the original link as the file name, the same value that every
                        // failure report here carries.
                        info.setFileName(url);
                        startDownload(beanDao, info);
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.downloadFail(e, new DownloadInfo().setFileName(url));
                        }
                    }
                }

                @Override
                public void dismiss() {
                    if (callback != null) {
                        callback.downloadFail(new Exception("cancel download"), new DownloadInfo().setFileName(url));
                    }
                }
            });
        } else if (platform == SocialPlatform.TIKTOK) {
            // The TIKTOK info is built with state 2, so isSupportedPlatform holds for it and
            // filterSegments can halve its two-link cover.
            DownloadInfo info = new DownloadInfo();
            info.setType(SocialPlatform.TIKTOK.getId());
            info.setFileName(url);
            info.setAuthor("https://s16.tiktokcdn.com/musical/resource/mtact/static/images/tiktok-logo/logo.png");
            info.setTitle("TikTok");
            info.setUrl("Only video.");
            info.setState(2);
            String parseUrl = "https://ttdownloader.com/?url=" + url;
            WebDialogFragment.show(callback.getActivity(), parseUrl, new WebDialogFragment.IHtmlListener() {
                @Override
                public void receiveData(String data) {
                    try {
                        // The first two anchors under results-list supply the two segment URLs. A
                        // missing div or fewer than two anchors falls through to the exception and
                        // downloadFail.
                        Element element = HtmlParser.parse(data).body().selectFirst("div[id=results-list]");
                        if (null != element) {
                            ArrayList<Element> list = element.select("a");
                            if (list.size() >= 2) {
                                info.setCover(list.get(0).attr("href") + "BreakChar" +
                                        list.get(1).attr("href"));
                                startDownload(beanDao, info);
                                return;
                            }
                        }
                        throw new NullPointerException("Ttdownloader Download contains no data");
                    } catch (Exception e) {
                        if (callback != null) {
                            callback.downloadFail(e, new DownloadInfo().setFileName(url));
                        }
                    }
                }

                @Override
                public void dismiss() {
                    if (callback != null) {
                        callback.downloadFail(new Exception("cancel download"), new DownloadInfo().setFileName(url));
                    }
                }
            });
        }
    }

    /**
     * Records the reward choice on the application, then keeps one half of the segments for
     * supported platforms. For example, cover "a", "BreakChar", "b" becomes "a" with isQuality
     * true and "b" with false.
     */
    public final void downloadWithReward(boolean isQuality, DownloadInfo downloadInfo, InsBeanDao beanDao, boolean isGIF) {
        InsApplication.getInsApplication().setReward(isQuality);
        if (isSupportedPlatform(downloadInfo)) {
            filterSegments(isQuality, downloadInfo);
        }
        startDownloadItems(beanDao, downloadInfo, isGIF);
    }

    //下载切片进度跟进
    public final void onSegmentResult(boolean result, Map<Integer, String> resMap,
                                 Integer resId, String pathOut, DownloadInfo downloadInfo,
                                 int resLength, InsBeanDao beanDao, AtomicInteger atomic,
                                 String resUrl, Exception e) {
        if (result) {
            // Progress is the share of finished segments; with three segments, the second success
            // reports 2 * 100 / 3 = 66.
            resMap.put(resId, pathOut);
            notifyProgress(resMap.size() * 100 / resLength, downloadInfo);
            //去合并视频
            if (resMap.size() == resLength) {
                mergeSegments(resMap, beanDao, downloadInfo);
            }
        } else {
            // Each segment gets up to three attempts: the counter starts at 1, and the fourth
            // increment gives 4. After that the raw URL stands in for the path, and failure is
            // reported. A map that this completes is merged when another segment was saved.
            if (atomic.incrementAndGet() > 3) {
                resMap.put(resId, resUrl);
                notifyProgress(resMap.size() * 100 / resLength, downloadInfo);
                if (callback != null) {
                    callback.downloadFail(e, new DownloadInfo().setFileName(url));
                }
                if (resMap.size() == resLength
                        && !resMap.values().containsAll(Arrays.asList(downloadInfo.getCover().split("BreakChar")))) {
                    mergeSegments(resMap, beanDao, downloadInfo);
                }
            } else {
                // The countdown is cancelled before the same URL is retried with the same counter.
                if (callback != null) {
                    callback.cancelCountDownTimer(downloadInfo);
                }
                downloadSegment(resUrl, resId, resMap, resLength, beanDao, atomic, downloadInfo);
            }
        }
    }

    /**
     * 合并多个切片url
     */
    public final void mergeSegments(Map<Integer, String> resMap, InsBeanDao beanDao, DownloadInfo downloadInfo) {
        // Iteration follows TreeMap key order, so paths join in segment index order; empty values
        // are skipped.
        Iterator<Integer> iterator = resMap.keySet().iterator();
        StringBuilder cover = new StringBuilder();
        while (iterator.hasNext()) {
            String val = resMap.get(iterator.next());
            if (!TextUtils.isEmpty(val)) {
                cover.append(val).append("BreakChar");
            }
        }
        String result = cover.toString();
        // An empty join, for example when every value is empty, reports failure and leaves the
        // cover untouched.
        if (downloadInfo != null && !TextUtils.isEmpty(result)) {
            downloadInfo.setCover(
                    result.substring(0, result.length() - "BreakChar".length()));
            if (isWatermarkRequired(downloadInfo)) {
                // Watermark handling needs the quality allowance or adFree; otherwise the merged
                // cover is stored as it is.
                if (QualityAdState.canUseQuality() || adFree) {
                    ToastManager.getInstance().show(R.string.tip_is_downloading);
                    if (callback != null) {
                        callback.cancelCountDownTimer(downloadInfo);
                        callback.resetProgressBar(downloadInfo);
                    }
                    // showAndDownload finishes directly when the activity is gone, and otherwise
                    // hands the info to WatermarkRemover, whose file or skip callback ends the
                    // flow.
                    showAndDownload(downloadInfo, beanDao);
                } else {
                    finishDownload(beanDao, downloadInfo);
                }
            } else {
                finishDownload(beanDao, downloadInfo);
            }
        } else {
            if (callback != null) {
                callback.downloadFail(new NullPointerException("insertResource result is Empty"),
                        new DownloadInfo().setFileName(url));
            }
        }
    }

    public void notifyProgress(int progress, DownloadInfo downloadInfo) {
        // Progress is forwarded only for state 2 or a cover with more than one segment, so a
        // single-segment cover in any other state reports nothing.
        if (downloadInfo.getState() == 2
                || (!TextUtils.isEmpty(downloadInfo.getCover())
                && downloadInfo.getCover().split("BreakChar").length > 1)) {
            if (callback != null) {
                callback.onDownloadProgressChanged(progress, downloadInfo);
            }
        }
    }

    /**
     * Every UI and status step of the task goes through this interface. getActivity supplies the
     * activity used for dialogs, ads and runOnUiThread.
     */
    public interface DownloadCallback {
        void startCountDownTimer(DownloadInfo downloadInfo);

        void cancelCountDownTimer(DownloadInfo downloadInfo);

        void changeCountDownIntervalTime(boolean shouldChange);

        void showProgressBar(DownloadInfo downloadInfo);

        void hideProgressBar();

        boolean isDownloadingStatus();

        void resetProgressBar(DownloadInfo downloadInfo);

        void dismissLoading();

        void downloadFail(Exception e, DownloadInfo downloadInfo);

        void showMedia(DownloadInfo downloadInfo);

        void onDownloaded(DownloadInfo downloadInfo);

        void onDownloadProgressChanged(int progress, DownloadInfo downloadInfo);

        Activity getActivity();
    }
}

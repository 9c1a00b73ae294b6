/*
 * Keeps promo state in the app preference store: a rotating reward counter, a timestamp under
 * "show_quality_ad_time" that download events push forward, and purchase flags. isHighQuality,
 * canUseQuality and shouldShowQualityAd combine these. Purchase flags override the timestamp; for
 * non-buyers, whether the timestamp lies ahead of or behind the current time decides between
 * granting high quality and showing the ad.
 */
package app.promo;

import core.AppContext;

import prefs.PreferenceStore;

/**
 * 广告与高品质下载状态
 */
public class QualityAdState {

    /**
     * 获取change_agent的值
     */
    public static int getChangeAgent() {
        return AppContext.getInstance().getPreferences().get("change_agent", 0);
    }

    /**
     * 在两种下载奖励之间轮换
     */
    public static int rotateDownReward() {
        int downReward = AppContext.getInstance().getPreferences().get("down_reward", 0);
        PreferenceStore preferences = AppContext.getInstance().getPreferences();
        // Stored 0 writes 1 and returns 3; stored 1 writes 0 and returns 2, so calls alternate 3,
        // 2, 3. A stored -1 gives parity -1, so it writes 0 and returns 2.
        int parity = downReward % 2;
        preferences.put("down_reward", parity == 0 ? 1 : 0);

        return parity == 0 ? 3 : 2;
    }

    /**
     * 更新高品质广告的时间标记
     */
    public static void updateQualityAdTime(boolean hasDownload) {
        long showQualityAdTime = AppContext.getInstance().getPreferences().get("show_quality_ad_time", 0L);
        if (hasDownload) {
            // The limit is 1,800,000 ms, which is 30 minutes. A stamp 10 minutes ahead gains 60 s;
            // one 40 minutes ahead is left unchanged; a past stamp becomes now plus 60 s.
            if (showQualityAdTime > System.currentTimeMillis()) {
                //30分钟内增加
                if ((showQualityAdTime - System.currentTimeMillis()) < (15 * 60 * 1000 * 2)) {
                    AppContext.getInstance().getPreferences().put("show_quality_ad_time", showQualityAdTime + (60 * 1000));
                }
            } else {
                //已过期，重新设置为当前时间+60000
                AppContext.getInstance().getPreferences().put("show_quality_ad_time", System.currentTimeMillis() + (60 * 1000));
            }
        } else {
            // Without a download, only an expired stamp is reset, to now plus 4 minutes; a future
            // stamp stays as it is.
            if (System.currentTimeMillis() > showQualityAdTime) { //当前时间大于广告刷新时间
                //设置为当前时间+4分钟
                AppContext.getInstance().getPreferences().put("show_quality_ad_time", System.currentTimeMillis() + (60 * 1000 * 4));
            }
        }
    }

    /**
     * 是否第一次下载
     */
    public static boolean isFirstDownload() {
        long firstDownloadTime = AppContext.getInstance().getPreferences().get("first_download_time", 0L);
        // 0 is the default for a key that was never written; nothing here writes
        // first_download_time.
        return firstDownloadTime == 0;
    }

    /**
     * 判断是否高品质
     */
    public static boolean isHighQuality() {
        // Non-buyers need both the high_quality flag, which defaults to false, and a future
        // timestamp; buyers need only the flag, which defaults to true.
        if (isNotPurchased()) {
            long showQualityAdTime = AppContext.getInstance().getPreferences().get("show_quality_ad_time", 0L);
            return AppContext.getInstance().getPreferences().get("high_quality", false)
                    && (showQualityAdTime > System.currentTimeMillis());
        } else {
            return AppContext.getInstance().getPreferences().get("high_quality", true);
        }
    }

    /**
     * 判断是否可以继续下载高品质
     */
    public static boolean canUseQuality() {
        return (isFirstDownload() || !isNotPurchased() || isHighQuality());
    }

    /**
     * 用户是否购买
     */
    public static boolean isNotPurchased() {
        // Any one of three boolean keys set to true counts as purchased.
        if (AppContext.getInstance().getPreferences().get("android.test.purchased", false)) {
            return false;
        }
        if (AppContext.getInstance().getPreferences().get(ResUtils.getPurchaseKey(), false)) {
            return false;
        }
        if (AppContext.getInstance().getPreferences().get(ResUtils.getAlternatePurchaseKey(), false)) {
            return false;
        }

        return true;
    }

    /**
     * 过滤
     * 第一次下载
     * 未购买
     * 广告时间标记满足小于当前时间
     */
    public static boolean shouldShowQualityAd() {
        long showQualityAdTime = AppContext.getInstance().getPreferences().get("show_quality_ad_time", 0L);

        // Uses strict greater-than, so the ad shows only once the stamp is in the past; a
        // never-set stamp of 0 always passes this test.
        return (!isFirstDownload() && isNotPurchased() && (System.currentTimeMillis() > showQualityAdTime));
    }
}

/*
 * Decides whether a link, taken from the argument or else the clipboard, proceeds normally or is
 * handed on through executeNext because its platform is DOUYIN, TIKTOK or HUOSHAN.
 */
package app.download;

import android.text.TextUtils;

import app.promo.ClipboardUtil;
import app.promo.UrlParser;
import social.SocialPlatform;

/**
 * 下载前链接检测器
 * 抖音/TikTok/火山链接交由 executeNext 继续处理
 */
public class LinkChecker {

    /**
     * 检查链接是否允许下载
     *
     * @param url      链接地址
     * @param listener 回调监听器
     * @return true 表示允许下载，false 表示已消耗链接用于解析
     */
    public boolean check(String url, CheckListener listener) {
        if (TextUtils.isEmpty(url)) {
            // An empty argument falls back to the clipboard, which is cleared only once it yields
            // text.
            url = ClipboardUtil.getText();
            if (!TextUtils.isEmpty(url)) {
                // 剪贴板取到链接后清空
                ClipboardUtil.clear();
            }
        }
        if (TextUtils.isEmpty(url)) {
            // With no link at all the result is true, and the listener is never called.
            return true;
        }
        if (listener != null) {
            listener.beforeCheck();
        }
        String extractedUrl = UrlParser.extractUrl(url);
        // Only the extracted URL is classified, and an empty extraction lets the link pass. A
        // restricted link gets executeNext but no afterCheck.
        if (!TextUtils.isEmpty(extractedUrl) && isRestricted(SocialPlatform.fromUrl(extractedUrl))) {
            if (listener != null) {
                listener.executeNext(extractedUrl);
            }
            return false;
        }
        if (listener != null) {
            listener.afterCheck();
        }
        return true;
    }

    /**
     * 判断是否为抖音/TikTok/火山平台
     *
     * @param platform SocialPlatform 枚举值
     */
    public final boolean isRestricted(SocialPlatform platform) {
        return platform != null
                && (platform == SocialPlatform.DOUYIN
                || platform == SocialPlatform.TIKTOK
                || platform == SocialPlatform.HUOSHAN);
    }

    public interface CheckListener {
        void beforeCheck();

        void afterCheck();

        void executeNext(String url);
    }

}

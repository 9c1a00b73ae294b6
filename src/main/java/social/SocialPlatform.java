/*
 * Catalogues the supported platforms as enum constants, each carrying a numeric id, a display
 * name, an app package, three activity class names, one or more host fragments and a website.
 * fromId finds a constant by id. fromUrl walks the constants in declaration order, splits each
 * domain on BreakChar, and returns the first whose fragment appears in the URL. matchUrl builds on
 * fromUrl and also stores the link on the matched constant, so sharedLink is app-wide mutable
 * state. userProfileUri maps some of the constants to a profile URI built from a user id.
 */
package social;

import android.net.Uri;
import android.text.TextUtils;

public enum SocialPlatform {

    /**
     * Arguments follow the constructor order: id, displayName, packageName, mainActivity,
     * urlHandlerActivity, shareActivity, domain, website, sharedLink. Every constant starts with
     * sharedLink null until matchUrl sets it.
     */
    INSTAGRAM(1, "Instagram", "com.instagram.android",
            "com.instagram.android.activity.MainTabActivity",
            "com.instagram.url.UrlHandlerActivity",
            "com.instagram.direct.share.handler.DirectShareHandlerActivity",
            "instagram.com",
            "https://www.instagram.com",
            null),

    LOFTER(2, "Lofter", "com.lofter.android",
            "com.lofter.android.global.splash.SplashActivity",
            "com.lofter.android.global.router.AppEntryActivity",
            "com.lofter.android.publish.view.PostActivity",
            "lofter.com",
            "http://www.lofter.com",
            null),

    /**
     * This domain packs two host fragments, so fromUrl tries weibo.cn and then weibocdn.com for
     * this constant.
     */
    WEIBO(3, "WeiBo", "com.sina.weibo",
            "com.sina.weibo.MainTabActivity",
            "com.sina.weibo.browser.WeiboBrowser",
            "com.sina.weibo.composerinde.ComposerDispatchActivity",
            "weibo.cnBreakCharweibocdn.com",
            "https://c.weibo.cn",
            null),

    DOUYIN(4, "抖音", "com.ss.android.ugc.aweme",
            "com.ss.android.ugc.aweme.main.MainActivity",
            "com.ss.android.ugc.aweme.app.AppLinkHandler",
            "com.ss.android.ugc.aweme.share.SystemShareActivity",
            "douyin.com",
            "http://www.douyin.com",
            null),

    TIKTOK(5, "TikTok", "com.ss.android.ugc.trill",
            "com.ss.android.ugc.aweme.splash.SplashActivity",
            "com.ss.android.ugc.aweme.app.AppLinkHandler",
            "com.ss.android.ugc.aweme.share.SystemShareActivity",
            "tiktok.com",
            "http://www.tiktok.com",
            null),

    /**
     * Six host fragments are packed here; a URL containing any of them resolves to KUAISHOU,
     * provided no earlier constant matched first.
     */
    KUAISHOU(6, "KuaiShou", "com.smile.gifmaker",
            "com.yxcorp.gifshow.HomeActivity",
            "com.yxcorp.gifshow.detail.PhotoDetailActivity",
            "com.yxcorp.gifshow.activity.UriRouterActivity",
            "kuaishou.comBreakChargifshow.comBreakCharchenzhongtech.comBreakCharkuaishouapp.comBreakCharkspkg.comBreakCharchenzhong.com",
            "https://www.kuaishou.com",
            null),

    FACEBOOK(7, "FaceBook", "com.facebook.katana",
            "com.facebook.katana.activity.FbMainTabActivity",
            "com.facebook.katana.IntentUriHandler",
            "com.facebook.composer.shareintent.ImplicitShareIntentHandler",
            "facebook.com",
            "https://www.facebook.com",
            null),

    TWITTER(8, "Twitter", "com.twitter.android",
            "com.twitter.android.StartActivity",
            "com.twitter.app.deeplink.UrlInterpreterActivity",
            "",
            "twitter.com",
            "https://www.twitter.com",
            null),

    /**
     * kw.ai is tested as a plain substring, so a URL with those characters anywhere, not only in
     * its host, maps here unless an earlier constant matched.
     */
    SNACKVIDEO(9, "SnackVideo", "com.kwai.bulldog",
            "com.yxcorp.gifshow.HomeActivity",
            "com.yxcorp.gifshow.urirouter.UriRouterActivity",
            "com.yxcorp.gifshow.urirouter.UriRouterActivity",
            "kw.aiBreakCharkwai.com",
            "https://www.kwai.com",
            null),

    HONGSHU(10, "XiaoHongShu", "com.xingin.xhs",
            "com.xingin.xhs.activity.SplashActivity",
            "com.xingin.xhs.routers.RouterPageActivity",
            "com.xingin.xhs.routers.RouterPageActivity",
            "xiaohongshu.comBreakCharxhsurl.comBreakCharxhslink.com",
            "https://www.xiaohongshu.com",
            null),

    QQ(11, "QQ", "com.xingin.xhs",
            "com.xingin.xhs.activity.SplashActivity",
            "com.xingin.xhs.routers.RouterPageActivity",
            "com.xingin.xhs.routers.RouterPageActivity",
            "qq.com",
            "https://www.qq.com",
            null),

    WEICO(12, "WeiboIntl", "com.weico.international",
            "com.weico.international.activity.LogoActivity",
            "com.weico.international.activity.SettingsSchemeActivity",
            "com.weico.international.activity.SettingsSchemeActivity",
            "weibo.com",
            "https://www.weibo.com",
            null),

    XIGUA(13, "XiGuaVideo", "com.ss.android.article.video",
            "com.ss.android.article.video.activity.SplashActivity",
            "com.ss.android.article.base.feature.link.AppLinkActivity",
            "com.ss.android.article.base.feature.link.AppLinkActivity",
            "ixigua.com",
            "https://www.ixigua.com",
            null),

    PPXIA(14, "PiPiX", "com.sup.android.superb",
            "com.sup.android.base.MainActivity",
            "com.sup.android.base.push.JumpSchemaActivity",
            "com.sup.android.base.MainActivity",
            "pipix.com",
            "https://www.pipix.com",
            null),

    CHINGRI(15, "Chingri", "io.chingari.app",
            "io.chingari.app.Activity.SplashActivity",
            "io.chingari.app.Activity.SeeUserProfileActivity",
            "io.chingari.app.Activity.SeeUserProfileActivity",
            "chingari.io",
            "https://www.chingari.io",
            null),

    ROPOSO(16, "Roposo", "com.roposo.android",
            "com.roposo.activities.SplashActivity",
            "com.roposo.core.activities.DeepLinkActivity",
            "com.roposo.activities.SplashActivity",
            "roposo.com",
            "https://www.roposo.com",
            null),

    TAOBAO(17, "TaoBao", "com.taobao.taobao",
            "com.taobao.ju.android.ui.main.TabMainActivity",
            "com.taobao.browser.router.FromH5RouterActivity",
            "com.taobao.android.detail.wrapper.activity.DetailActivity",
            "taobao.comBreakChartb.cnBreakChartmall.com",
            "https://www.taobao.com",
            null),

    HUOSHAN(18, "HuoShan", "com.ss.android.ugc.live",
            "com.ss.android.ugc.live.main.MainActivity",
            "com.ss.android.ugc.live.schema.SchemaActivity",
            "com.ss.android.ugc.live.schema.SchemaActivity",
            "huoshan.comBreakCharhuoshanzhibo.com",
            "https://www.huoshan.com/",
            null),
    LIKEE(19, "Likee", "video.like",
            "com.yy.iheima.startup.MainActivity",
            "sg.bigo.live.DeepLinkActivity",
            "sg.bigo.live.DeepLinkActivity",
            "likee.video",
            "https://likee.video/",
            null),
    ZILI(20, "Zili", "com.funnypuri.client",
            "com.zilivideo.homepage.SplashActivity",
            "com.zilivideo.router.SlideVideoTransitionActivity",
            "com.zilivideo.router.SchemeFilterActivity",
            "zilivideo.comBreakCharzili.com",
            "https://www.zilivideo.com/",
            null),
    COCOFUN(21, "CocoFun", "sg.cocofun",
            "cn.xiaochuankeji.zuiyouLite.feature.splash.SplashActivity",
            "cn.xiaochuankeji.zuiyouLite.feature.splash.SplashActivity",
            "cn.xiaochuankeji.zuiyouLite.feature.splash.SplashActivity",
            "cocofun.com",
            "https://www.icocofun.com/",
            null),

    TUMBLR(22, "Tumblr", "com.tumblr",
            "com.tumblr.ui.activity.WebsiteInterceptActivity",
            "com.tumblr.ui.activity.WebsiteInterceptActivity",
            "com.tumblr.ui.activity.WebsiteInterceptActivity",
            "tumblr.com",
            "https://www.tumblr.com/",
            null),
    /**
     * The lone semicolon ends the constant list. Ids run from 1 to 22 with no gaps or repeats, so
     * fromId returns null for any value outside that range.
     */
    ;


    /**
     * Fields are public and non-final. Each constant is a single app-wide instance, so any write
     * is seen by all code that uses that constant.
     */
    public String displayName;
    public String packageName;
    public String mainActivity;
    public String urlHandlerActivity;
    public String shareActivity;
    public int id;
    /**
     * Read only through getDomain by fromUrl. Keep the BreakChar separators intact when editing a
     * constant, or its extra hosts stop matching.
     */
    public String domain;
    public String website;
    /**
     * The only field with a setter. It starts null and is overwritten by each matchUrl call that
     * resolves to this constant.
     */
    public String sharedLink;

    /**
     * Plain assignment with no checks; nothing here enforces unique ids or non-null strings.
     */
    SocialPlatform(int id, String displayName, String packageName, String mainActivity, String urlHandlerActivity, String shareActivity, String domain, String website, String sharedLink) {
        this.id = id;
        this.displayName = displayName;
        this.packageName = packageName;
        this.mainActivity = mainActivity;
        this.urlHandlerActivity = urlHandlerActivity;
        this.shareActivity = shareActivity;
        this.domain = domain;
        this.website = website;
        this.sharedLink = sharedLink;
    }

    /**
     * Linear scan over values() that returns the first constant with that id, or null, so callers
     * must check the result; fromId(2) gives LOFTER and fromId(0) gives null.
     */
    public static SocialPlatform fromId(int id) {
        for (SocialPlatform platform : SocialPlatform.values()) {
            if (platform.getId() == id) {
                return platform;
            }
        }
        return null;
    }

    public String getUrlHandlerActivity() {
        return urlHandlerActivity;
    }

    public String getWebsite() {
        return website;
    }

    public String getMainActivity() {
        return mainActivity;
    }

    /**
     * Returns displayName, which differs from Enum.name(); code that needs the constant identifier
     * should call name() instead.
     */
    public String getName() {
        return displayName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getShareActivity() {
        return shareActivity;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public int getId() {
        return id;
    }

    // domain holds several hosts joined by "BreakChar"
    public static SocialPlatform fromUrl(String url) {
        // A null or empty URL skips the scan and returns null, which also keeps matchUrl from
        // touching url.
        if (!TextUtils.isEmpty(url)) {
            for (SocialPlatform platform : SocialPlatform.values()) {
                // Split again on every call, not cached; a domain without BreakChar yields a
                // one-element array holding the whole string.
                String[] split = platform.getDomain().split("BreakChar");
                for (String s : split) {
                    if (url.contains(s)) {
                        return platform;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as fromUrl, but it also records the URL on the matched constant. Because the
     * constant is shared, a later call overwrites the link that earlier callers will read.
     */
    public static SocialPlatform matchUrl(String url) {
        SocialPlatform socialPlatform = fromUrl(url);
        if (socialPlatform != null) {
            socialPlatform.setSharedLink(socialPlatform == LOFTER ? url.replace("https", "lofter").replace("http", "lofter") : url);
        }
        return socialPlatform;
    }

    public String getDomain() {
        return domain;
    }

    public void setSharedLink(String sharedLink) {
        this.sharedLink = sharedLink;
    }

    public static Uri userProfileUri(SocialPlatform socialPlatform, String userId) {
        return socialPlatform == INSTAGRAM ? Uri.parse("http://instagram.com/_u/" + userId) :
                socialPlatform == DOUYIN ? Uri.parse("snssdk1128://user/profile/" + userId) :
                        socialPlatform == WEIBO ? Uri.parse("sinaweibo://userinfo?uid=" + userId) :
                                socialPlatform == KUAISHOU ? Uri.parse("kwai://profile/" + userId) :
                                        socialPlatform == SNACKVIDEO ? Uri.parse("kwai://profile/" + userId) :
                                                socialPlatform == HONGSHU ? Uri.parse("https://www.xiaohongshu.com/user/profile/" + userId) :
                                                        socialPlatform == FACEBOOK ? Uri.parse("fb://profile/" + userId) :
                                                                socialPlatform == WEICO ? Uri.parse("weibointernational://userprofile?userid=" + userId) :
                                                                        socialPlatform == TIKTOK ? Uri.parse("snssdk1180://user/profile/" + userId) :
                                                                                socialPlatform == XIGUA ? Uri.parse("https://www.ixigua.com/home/" + userId) :
                                                                                        socialPlatform == PPXIA ? Uri.parse("bds://user/profile?user_id=" + userId + "&page_index=1") :
                                                                                                socialPlatform == CHINGRI ? Uri.parse("https://chingari.io/" + userId) :
                                                                                                        socialPlatform == ROPOSO ? Uri.parse("https://www.roposo.com/" + userId) :
                                                                                                                null;
    }

}

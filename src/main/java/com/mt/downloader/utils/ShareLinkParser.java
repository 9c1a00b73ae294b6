package com.mt.downloader.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import app.promo.ResUtils;
import download.DownloadInfo;
import html.HtmlParser;
import logging.Logger;
import social.SocialPlatform;

import org.jsoup.nodes.f_2;
import org.jsoup.nodes.h_2;
import org.jsoup.nodes.m_2;

/**
 * Description: 分享链接解析工具
 */
public class ShareLinkParser {

    /**
     * 解析抖音分享页，多张图片的地址用 BreakChar 分隔
     *
     * @param text 页面内容或链接
     * @return
     * @throws IOException
     */
    public static DownloadInfo parseDouyin(final String text) throws IOException {
        // State 2 means a single video; it is turned into 1 when an image gallery is found.
        DownloadInfo info = new DownloadInfo();
        info.setType(SocialPlatform.DOUYIN.getId());
        f_2 page;
        if (ResUtils.isHtmlText(text)) {
            page = HtmlParser.parse(text);
        } else {
            page = HtmlParser.connect(text).get();
        }
        h_2 document = page.N0();
        //description share
        h_2 footerEle = document.H0("div[class^=footer]");
        // footerEle is used without a null check, so a page without the footer throws.
        h_2 titleEle = footerEle.H0("p[class^=author-name]");
        String title = titleEle.L0();
        if (!TextUtils.isEmpty(title) && title.startsWith("@")) {
            title = title.substring(1);
        }
        info.setTitle(title);
        Logger.tag("MtDownload").d("Douyin name:" + info.getTitle());
        h_2 descEle = footerEle.H0("p[class^=desc]");
        if (descEle != null) {
            parseTextAndTags(info, descEle.L0());
        }

        //person detail
        h_2 personDetailEle = document.H0("div[class^=right]");
        if (personDetailEle != null) {
            m_2 headImageEle = personDetailEle.H0("img");
            if (headImageEle != null) {
                String avatar = headImageEle.c("src");
                info.setAuthor(avatar);
                Logger.tag("MtDownload").d("Douyin avatar:" + avatar);
            }
        }

        m_2 playerEle = document.H0("video[class^=video-player]");
        if (playerEle != null) {
            String src = playerEle.c("src");
            // The "playwm" to "play" swap builds a second address; both are stored as cover,
            // joined by BreakChar.
            String playAddr = src.replace("playwm", "play").replace(" ", "").replace("\"", "");
            // The cover field carries play addresses here and the videoUrl field the poster image;
            // the gallery branch below overwrites cover.
            info.setCover(playAddr + "BreakChar" + src);
            Logger.tag("MtDownload").d("Douyin playAddr:" + info.getCover());
        }
        playerEle = document.H0("img[class=poster--2HCwm]");
        if (playerEle != null) {
            info.setVideoUrl(playerEle.c("src"));
        }
        //cover
        Logger.tag("MtDownload").d("Douyin cover:" + info.getVideoUrl());

        info.setState(2);

        //图集
        h_2 slideElements = document.H0("div[class=slider-frame]");
        // Two gallery layouts are tried, slider first.
        if (slideElements == null) {
            slideElements = document.H0("div[class=gallery-container]");
        }
        if (slideElements != null) {
            ArrayList list = slideElements.G0("img");
            StringBuilder builder = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                h_2 imageEle = (h_2) list.get(i);
                String src = imageEle.c("src");
                builder.append(src);
                // No separator after the last image, so three images give "a BreakChar b BreakChar
                // c" without spaces.
                if (i != size - 1) {
                    builder.append("BreakChar");
                }
            }
            info.setCover(builder.toString());
            info.setState(1);
        }
        return info;
    }

    public static DownloadInfo parseHuoshan(final String text) throws IOException {
        DownloadInfo info = new DownloadInfo();
        info.setType(SocialPlatform.HUOSHAN.getId());
        // The input text is stored as file name for both page and link input.
        info.setFileName(text);
        f_2 page;
        if (ResUtils.isHtmlText(text)) {
            page = HtmlParser.parse(text);
        } else {
            page = HtmlParser.connect(text).get();
            info.setFileName(text);
        }

        m_2 videoElement = page.N0().H0("video[class=player]");
        // A missing player element throws here rather than returning partial info.
        String posterUrl = videoElement.c("poster");
        info.setVideoUrl(posterUrl);

        String urlResource = videoElement.c("src");

        Uri.parse(urlResource);
        info.setCover(urlResource);

        info.setTitle("火山小视频");
        info.setUrl("只有视频~");
        info.setAuthor("http://sf1-dycdn-tos.pstatp.com/obj/eden-cn/lmeh7pfuho/campus/huoshan_2x_20200528.png");
        info.setState(2);
        return info;
    }

    /**
     * Text before the first "#" stays content; each tag keeps its first word, and words after it
     * move back into content.
     */
    public static void parseTextAndTags(DownloadInfo info, String text) {
        if (TextUtils.isEmpty(text)) return;
        if (text.contains("#")) {
            int index = text.indexOf("#");
            StringBuilder content = new StringBuilder(text.substring(0, index));
            String tag = text.substring(index);
            String tags[] = tag.split("#");
            StringBuilder tagStr = new StringBuilder();
            for (String str : tags) {
                String trimmed = str.trim();
                if (!TextUtils.isEmpty(trimmed)) {
                    if (trimmed.contains(" ")) {
                        String topics[] = trimmed.split(" ");
                        // Example: "#cat cute" adds "#cat " to tags and " cute" to content.
                        tagStr.append("#").append(topics[0]).append(" ");
                        content.append(trimmed.substring(topics[0].length()));
                    } else {
                        // The untrimmed piece is appended, so surrounding spaces stay.
                        tagStr.append("#").append(str);
                    }
                }
            }
            info.setUrl(content.toString());
            info.setMimeType(tagStr.toString());
            Logger.tag("MtDownload").d("label:" + info.getMimeType());
        } else {
            info.setUrl(text);
        }
        Logger.tag("MtDownload").d("content:" + info.getUrl());
    }

}

/*
 * Turns a share page, given either as HTML text or as a URL to fetch, into a DownloadInfo by
 * picking elements with jsoup CSS selectors. Page fields are written into DownloadInfo setters
 * whose names do not always match their content. For example, setCover can receive playback or
 * image addresses, and setUrl and setMimeType receive description text and hashtags from
 * parseTextAndTags. Any IOException from fetching the page goes to the caller.
 */
package com.mt.downloader.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;

import app.promo.ResUtils;
import download.DownloadInfo;
import html.HtmlParser;
import logging.Logger;
import social.SocialPlatform;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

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
        DownloadInfo info = new DownloadInfo();
        info.setType(SocialPlatform.DOUYIN.getId());
        Document page;
        // Text detected as HTML is parsed in place, and anything else is treated as a URL and
        // fetched.
        if (ResUtils.isHtmlText(text)) {
            page = HtmlParser.parse(text);
        } else {
            page = HtmlParser.connect(text).get();
        }
        Element body = page.body();
        //description share
        Element footerEle = body.selectFirst("div[class^=footer]");
        Element titleEle = footerEle.selectFirst("p[class^=author-name]");
        String title = titleEle.text();
        // Drops the leading "@" from the author name, so "@abc" becomes "abc".
        if (!TextUtils.isEmpty(title) && title.startsWith("@")) {
            title = title.substring(1);
        }
        info.setTitle(title);
        Logger.tag("MtDownload").debug("Douyin name:" + info.getTitle());
        Element descEle = footerEle.selectFirst("p[class^=desc]");
        if (descEle != null) {
            parseTextAndTags(info, descEle.text());
        }

        //person detail
        Element personDetailEle = body.selectFirst("div[class^=right]");
        if (personDetailEle != null) {
            Node headImageEle = personDetailEle.selectFirst("img");
            if (headImageEle != null) {
                String avatar = headImageEle.attr("src");
                info.setAuthor(avatar);
                Logger.tag("MtDownload").debug("Douyin avatar:" + avatar);
            }
        }

        Node playerEle = body.selectFirst("video[class^=video-player]");
        if (playerEle != null) {
            String src = playerEle.attr("src");
            // Builds a second address by replacing "playwm" with "play" and removing spaces and
            // double quotes. The cover then holds both addresses joined by the literal
            // "BreakChar", for example "…/play/?id=1BreakChar…/playwm/?id=1".
            String playAddr = src.replace("playwm", "play").replace(" ", "").replace("\"", "");
            info.setCover(playAddr + "BreakChar" + src);
            Logger.tag("MtDownload").debug("Douyin playAddr:" + info.getCover());
        }
        playerEle = body.selectFirst("img[class=poster--2HCwm]");
        if (playerEle != null) {
            info.setVideoUrl(playerEle.attr("src"));
        }
        //cover
        Logger.tag("MtDownload").debug("Douyin cover:" + info.getVideoUrl());

        // State 2 marks a video result and is changed to 1 below when an image gallery is found.
        info.setState(2);

        //图集
        Element slideElements = body.selectFirst("div[class=slider-frame]");
        if (slideElements == null) {
            slideElements = body.selectFirst("div[class=gallery-container]");
        }
        if (slideElements != null) {
            ArrayList<Element> list = slideElements.select("img");
            StringBuilder builder = new StringBuilder();
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Element imageEle = list.get(i);
                String src = imageEle.attr("src");
                builder.append(src);
                // The separator goes only between items, so three images give
                // "aBreakCharbBreakCharc". The result replaces any playback addresses already
                // stored in cover.
                if (i != size - 1) {
                    builder.append("BreakChar");
                }
            }
            info.setCover(builder.toString());
            info.setState(1);
        }
        return info;
    }

    /**
     * Fills fixed title, url and author values. The input text goes into the file name, the video
     * poster goes into videoUrl and the video source goes into cover.
     */
    public static DownloadInfo parseHuoshan(final String text) throws IOException {
        DownloadInfo info = new DownloadInfo();
        info.setType(SocialPlatform.HUOSHAN.getId());
        info.setFileName(text);
        Document page;
        if (ResUtils.isHtmlText(text)) {
            page = HtmlParser.parse(text);
        } else {
            page = HtmlParser.connect(text).get();
            info.setFileName(text);
        }

        Node videoElement = page.body().selectFirst("video[class=player]");
        String posterUrl = videoElement.attr("poster");
        info.setVideoUrl(posterUrl);

        String urlResource = videoElement.attr("src");

        info.setCover(urlResource);

        info.setTitle("火山小视频");
        info.setUrl("只有视频~");
        info.setAuthor("http://sf1-dycdn-tos.pstatp.com/obj/eden-cn/lmeh7pfuho/campus/huoshan_2x_20200528.png");
        info.setState(2);
        return info;
    }

    /**
     * Splits a description into body text (written with setUrl) and hashtags (written with
     * setMimeType). Example: "hi #a #b c" gives content "hi  c" and tags "#a #b ". A null or empty
     * text leaves info untouched.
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
                    // A segment with a space keeps only its first word as the tag and returns the
                    // rest of the words to the content text.
                    if (trimmed.contains(" ")) {
                        String topics[] = trimmed.split(" ");
                        tagStr.append("#").append(topics[0]).append(" ");
                        content.append(trimmed.substring(topics[0].length()));
                    } else {
                        // Appends the untrimmed segment, so any trailing space it had stays in the
                        // tag string.
                        tagStr.append("#").append(str);
                    }
                }
            }
            info.setUrl(content.toString());
            info.setMimeType(tagStr.toString());
            Logger.tag("MtDownload").debug("label:" + info.getMimeType());
        } else {
            info.setUrl(text);
        }
        Logger.tag("MtDownload").debug("content:" + info.getUrl());
    }

}

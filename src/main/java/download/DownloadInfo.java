/*
 * Holds the metadata for one download: where it comes from (url, downloadUrl, videoUrl,
 * sourceLink), where it goes (fileName, savePath), descriptive fields, and task bookkeeping
 * (taskId, state, timestamp). Every field is public and mutable and can be read directly or
 * through the getters. clone gives callers a separate copy to change.
 */
package download;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public class DownloadInfo implements Cloneable {

    public String fileName;

    public String url;
    /**
     * 保存路径
     */
    public String savePath;

    public String videoUrl;

    public String title;
    public String author;
    public String mimeType;
    public String cover;
    public String lastModified;
    /**
     * type and state are plain int codes; this class defines no values for them and does no range
     * checks.
     */
    public int type;
    public int duration;
    /**
     * 文件下载状态
     */
    public int state;
    /**
     * 连接
     */
    public String downloadUrl;
    /**
     * Boxed Long, so unlike the primitive fields it can be null, as it is in objects made by the
     * empty constructor.
     */
    public Long taskId;
    public long timestamp;
    public String sourceLink;

    public DownloadInfo() {
    }

    /**
     * Parameter order differs from field declaration order (taskId, type, fileName, savePath,
     * title, ...), so positional arguments must follow this list. Nothing here is trimmed or
     * checked, unlike in setUrl.
     */
    public DownloadInfo(Long taskId, int type, String fileName, String savePath, String title,
                        String author, String url, String mimeType, int state, String videoUrl, int duration, String cover, String lastModified,
                        String downloadUrl, long timestamp, String sourceLink) {
        this.taskId = taskId;
        this.type = type;
        this.fileName = fileName;
        this.savePath = savePath;
        this.title = title;
        this.author = author;
        this.url = url;
        this.mimeType = mimeType;
        this.state = state;
        this.videoUrl = videoUrl;
        this.duration = duration;
        this.cover = cover;
        this.lastModified = lastModified;
        this.downloadUrl = downloadUrl;
        this.timestamp = timestamp;
        this.sourceLink = sourceLink;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    @NonNull
    @Override
    public DownloadInfo clone() {
        DownloadInfo clone = null;
        try {
            // Object.clone copies each field by value. Since every field is a String, Long or
            // primitive, reassigning a field on the copy leaves the source untouched.
            clone = (DownloadInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        // Because the class implements Cloneable, super.clone does not throw here. Falling back to
        // this keeps the NonNull promise, at the cost of returning the same object.
        return clone == null ? this : clone;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getSourceLink() {
        return sourceLink;
    }

    public int getType() {
        return type;
    }

    public Long getTaskId() {
        return taskId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getLastModified() {
        return lastModified;
    }

    public String getCover() {
        return cover;
    }

    public int getDuration() {
        return duration;
    }

    public int getState() {
        return state;
    }

    public String getFileName() {
        return fileName;
    }

    public String getAuthor() {
        return author;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTitle() {
        return title;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) this.url = url.trim();
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * The only setter that returns this, so a call such as new DownloadInfo().setFileName(n) can
     * be used as an expression or chained.
     */
    public DownloadInfo setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

}

/*
 * Stand-in for cn.finalteam.rxgalleryfinal.bean.MediaBean of RxGalleryFinal 1.1.x (not served by
 * any registry): one picked image as the gallery hands it back. Only the members the app reads.
 */
package cn.finalteam.rxgalleryfinal.bean;

public class MediaBean {
    private String title;
    private String originalPath;
    private String thumbnailSmallPath;
    private String mimeType;
    private long length;

    /** The file's display name. */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The path of the picked file itself. */
    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    /** The path of its small thumbnail; this stand-in makes none and gives the original path. */
    public String getThumbnailSmallPath() {
        return thumbnailSmallPath;
    }

    public void setThumbnailSmallPath(String thumbnailSmallPath) {
        this.thumbnailSmallPath = thumbnailSmallPath;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    /** The file size in bytes. */
    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }
}

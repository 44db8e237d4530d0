/*
 * Stand-in for cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType of RxGalleryFinal 1.1.x
 * (not served by any registry): which image library the gallery draws thumbnails with.
 */
package cn.finalteam.rxgalleryfinal.imageloader;

public enum ImageLoaderType {
    UNIVERSAL, PICASSO, GLIDE, FRESCO
}

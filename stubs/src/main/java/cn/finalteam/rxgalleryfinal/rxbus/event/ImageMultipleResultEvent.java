/*
 * Stand-in for cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent of RxGalleryFinal
 * 1.1.x (not served by any registry): the images picked in multiple-choice mode.
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

import java.util.List;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;

public class ImageMultipleResultEvent extends BaseResultEvent {
    private final List<MediaBean> result;

    public ImageMultipleResultEvent(List<MediaBean> result) {
        this.result = result;
    }

    public List<MediaBean> getResult() {
        return result;
    }
}

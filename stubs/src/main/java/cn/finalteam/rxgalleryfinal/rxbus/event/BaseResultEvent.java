/*
 * Stand-in for cn.finalteam.rxgalleryfinal.rxbus.event.BaseResultEvent of RxGalleryFinal 1.1.x
 * (not served by any registry): the common type of the gallery's result events.
 */
package cn.finalteam.rxgalleryfinal.rxbus.event;

public class BaseResultEvent {
}

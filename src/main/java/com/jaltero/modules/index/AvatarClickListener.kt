package com.jaltero.modules.index

import android.view.View
import cn.finalteam.rxgalleryfinal.RxGalleryFinal
import cn.finalteam.rxgalleryfinal.imageloader.ImageLoaderType
import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageMultipleResultEvent

/** The avatar button of the "my" tab: picks one image, which AvatarCropCallback crops and uploads. */
class AvatarClickListener(private val owner: IndexMyFragment) : View.OnClickListener {

    fun getOwner() = owner

    override fun onClick(v: View?) {
        RxGalleryFinal.with(owner.requireContext())
                .image()
                .imageLoader(ImageLoaderType.PICASSO)
                .multiple()
                .maxSize(1)
                .subscribe(AvatarPickCallback(this))
                .openGallery()
    }
}

/** Takes the picked image to the crop. */
class AvatarPickCallback(private val owner: AvatarClickListener) : RxBusResultDisposable<ImageMultipleResultEvent>() {

    fun getOwner() = owner

    override fun onEvent(t: ImageMultipleResultEvent?) {
        val picked = t?.result?.firstOrNull() ?: return
        AvatarCropCallback(this).crop(picked.originalPath)
    }
}

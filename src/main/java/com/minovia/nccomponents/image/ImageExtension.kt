package com.minovia.nccomponents.image

import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso

/**
 * Loads the image at uri (http(s), file or content) into this view; null clears it.
 */
fun ImageView.setImage(uri: Uri?) {
    if (uri == null) {
        Picasso.with(context).cancelRequest(this)
        setImageDrawable(null)
        return
    }
    Picasso.with(context).load(uri).into(this)
}

/**
 * Loads the image at url into this view; a null or blank url clears it.
 */
fun ImageView.setImage(url: String?) {
    setImage(if (url.isNullOrBlank()) null else Uri.parse(url))
}

/**
 * Loads a small (300 px) thumbnail of the image at url (the image server's imageView2 form); a
 * null or blank url clears the view.
 */
fun ImageView.setThumbnail(url: String?) {
    setImage(if (url.isNullOrBlank()) null else "$url?imageView2/0/w/300/h/300")
}

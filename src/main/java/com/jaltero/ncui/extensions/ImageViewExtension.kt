package com.jaltero.ncui.extensions

import android.net.Uri
import android.widget.ImageView
import com.squareup.picasso.Picasso

/** Shows the avatar at avatar (a url or a file uri), cropped to the view; null or empty leaves the view as it is. */
fun ImageView.setAvatar(avatar: String?) {
    if (avatar.isNullOrEmpty()) return
    Picasso.with(context).load(avatar).fit().centerCrop().into(this)
}

fun ImageView.setAvatar(avatar: Uri?) = setAvatar(avatar?.toString())

package com.jaltero.util

/**
 * Request code of the camera permission asked before a photo picker opens; screens that host an
 * image picker reopen it when this request is granted.
 */
const val CHECK_CAMERA_PERMISSION_REQUEST = 201

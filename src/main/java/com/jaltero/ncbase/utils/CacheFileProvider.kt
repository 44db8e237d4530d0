package com.jaltero.ncbase.utils

import android.support.v4.content.FileProvider

/**
 * Hands other apps content:// Uris of the app's downloaded files, as ncOpenFile asks for: its
 * authority is the application's FILE_PROVIDER meta-data value + ".CacheFileProvider".
 */
class CacheFileProvider : FileProvider()

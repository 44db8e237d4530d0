package com.jaltero.ncbase

import com.jaltero.newcorepro.BuildConfig

/** Debug builds show the server picker and log the HTTP traffic. */
val IS_DEBUG = BuildConfig.DEBUG

package com.jaltero

/** The screens' base activity is the ncui one. */
typealias BaseActivity = com.jaltero.ncui.activity.BaseActivity

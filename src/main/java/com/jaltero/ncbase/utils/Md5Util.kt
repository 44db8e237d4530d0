package com.jaltero.ncbase.utils

import java.security.MessageDigest

/**
 * The MD5 digest of text (UTF-8) as 32 lower-case hex digits, e.g. for cache file names.
 */
fun md5(text: String): String {
    val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
    val sb = StringBuilder(32)
    for (b in digest) {
        sb.append(String.format("%02x", b.toInt() and 0xff))
    }
    return sb.toString()
}

@JvmName("md5Of")
fun String.md5(): String = md5(this)

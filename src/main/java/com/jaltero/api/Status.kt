package com.jaltero.api

/** The state of a Resource: a load under way, done, or failed. */
enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}

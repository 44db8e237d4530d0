/*
 * Declares a shared top-level string constant for the package.
 */
package com.minovia.orderprocurement.comm

const val DISABLE_PRICE="-1"

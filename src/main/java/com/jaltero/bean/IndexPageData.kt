/*
 * Declares a type with no fields, constructor parameters or members.
 */
package com.jaltero.bean

class IndexPageData

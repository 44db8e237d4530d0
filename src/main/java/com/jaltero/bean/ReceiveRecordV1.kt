/*
 * Declares a class with no members, so it carries no data.
 */
package com.jaltero.bean

class ReceiveRecordV1

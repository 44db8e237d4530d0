package com.jaltero.bean

/** A payment term the company offers. */
class PayConditionItem(var id: Long? = null, var name: String? = null)

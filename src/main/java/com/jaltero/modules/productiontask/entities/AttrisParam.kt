package com.jaltero.modules.productiontask.entities

/** One attribute filter of the material list: the spec id (key) and the values picked in it. */
class AttrisParam(var key: Long, var value: MutableList<String>? = null)

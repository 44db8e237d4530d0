package com.jaltero.modules.order.entities

/**
 * One approval step of a bill; status 0 is a step not yet passed.
 */
class Node(var name: String? = null, var status: Int = 0)

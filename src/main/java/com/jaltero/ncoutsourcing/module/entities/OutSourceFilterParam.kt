package com.jaltero.ncoutsourcing.module.entities

/**
 * The status tab of the outsourcing task list, sent as JSON: the one field set to 1 names the tab
 * (0 all, 1 to send out, 2 partly sent out, 3 to take back, 4 partly taken back, 5 finished,
 * 6 closed); overdue has no tab.
 */
class OutSourceFilterParam(
        var all: Int? = null,
        var waitOut: Int? = null,
        var partOut: Int? = null,
        var waitIn: Int? = null,
        var partIn: Int? = null,
        var finished: Int? = null,
        var overdue: Int? = null,
        var closed: Int? = null
)

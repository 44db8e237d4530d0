package com.jaltero.bean

/** A production bill (order) as its detail call answers it. */
class BillDetail(var bill: Bill? = null)

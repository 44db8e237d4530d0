package com.jaltero.bean

/** One work report of a procedure task, as a history row hands it to its listener. */
class ProcessTaskHistoryItem(var id: Long = 0)

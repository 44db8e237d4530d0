package com.jaltero.modules.productiontask.entities

/** One material use of a production order: who took materials when, and which (records). */
class MaterialHistoryBean(
        var id: Long = 0,
        var staffName: String? = null,
        var createTime: Long? = null,
        var records: List<Record> = emptyList()
)

package com.jaltero.modules.inventory.entities

/**
 * The job booking (报工) behind a production stock-in task: who booked it and when, the comment,
 * the photos and the QC checks made.
 */
class JobBookingDetailBean(
        var staffName: String? = null,
        var createTime: String? = null,
        var comments: String? = null,
        var images: List<ImageBean>? = null,
        var records: List<JobBookingRecord>? = null
)

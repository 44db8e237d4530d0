/*
 * Holds the mutable state of one download: status, progress, target file, error text and cancel
 * flag.
 */
package com.jaltero.ncbase.service.model

import io.reactivex.subjects.PublishSubject
import java.io.File
import java.util.UUID

/**
 * Each task gets its own random UUID id and its own PublishSubject, so observers of one task never
 * see another's updates.
 */
class NCDownloadTask(
    val id: String = UUID.randomUUID().toString(),
    var status: NCDownloadStatus = NCDownloadStatus.PREPARE,
    var fileName: String = "",
    var progress: Int = 0,
    var errMessage: String = "",
    var localFile: File? = null,
    var url: String? = null,
    var isCancel: Boolean = false,
    var observer: PublishSubject<NCDownloadTask> = PublishSubject.create()
)

package com.jaltero.ncbase.service.model

enum class NCUploaderStatus { UPLOADING, SUCCESS, FAILED }

enum class NCDownloadStatus { PREPARE, DOWNLOADING, SUCCESS, FAILED }

/** The upload token and the key (name) the file is stored under. */
class UploadKeyModel(var token: String? = null, var name: String? = null)

class UploadingInfo(val status: NCUploaderStatus, val progress: Int, val msg: String? = null, val key: String? = null)

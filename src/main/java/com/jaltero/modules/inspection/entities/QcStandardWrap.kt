package com.jaltero.modules.inspection.entities

import com.jaltero.bean.QcStandard

/** A QC standard with how many units are inspected against it. */
class QcStandardWrap {
    var qcStandard: QcStandard? = null
    var qcCount: Double? = null
}

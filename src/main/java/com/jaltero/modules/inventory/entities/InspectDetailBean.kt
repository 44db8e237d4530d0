package com.jaltero.modules.inventory.entities

import com.jaltero.bean.AttachInfo
import com.jaltero.bean.Staff
import java.math.BigDecimal

/**
 * One purchase-QC inspection: who and when, the quantity inspected, the result (type 0 qualified,
 * 1 defective, 2 returned), the comment and the photos.
 */
class InspectDetailBean(
        var staff: Staff? = null,
        var createTime: String? = null,
        var quantity: BigDecimal? = null,
        var type: Int? = null,
        var comments: String? = null,
        var attachment: List<AttachInfo>? = null
)

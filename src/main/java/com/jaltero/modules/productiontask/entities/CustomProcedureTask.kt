package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.ProcessTask

/** A procedure task of the order in a pick list, with whether the user picked it. */
class CustomProcedureTask(var isSelected: Boolean, var soreData: ProcessTask)

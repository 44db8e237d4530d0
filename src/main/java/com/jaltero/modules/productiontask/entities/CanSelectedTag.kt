package com.jaltero.modules.productiontask.entities

import com.jaltero.bean.Tag

/** A tag offered in the material tag editor, and whether it is picked. */
class CanSelectedTag(var isSelected: Boolean, var tag: Tag)

package com.jaltero.ncui.adapters

/**
 * An item of a CheckableAdapter: backend is the wrapped data, selected its check state. A row whose
 * visible is false stays in the list (positions and selection are kept) but is drawn hidden by the
 * bind callback.
 */
class CheckableData<T>(var selected: Boolean, val backend: T, var visible: Boolean = true)

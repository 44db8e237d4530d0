package com.jaltero.modules.productiontask.adapter

import io.reactivex.functions.Consumer

/** A tap on the add cell of the drawings screen asks the screen to pick new drawings. */
class AddClickConsumer(private val holder: ShowDesignDrawingsAdapter.AddItemViewHolder) : Consumer<Any> {
    override fun accept(t: Any) {
        holder.ownerAdapter<ShowDesignDrawingsAdapter>()?.listener?.addNewPic()
    }
}

/*
 * Shows one machine group as a four-column grid of SLOTS slots, filled from the machines
 * DeviceBoardWorker returns, with the remaining slots holding placeholder MachineBean objects. A
 * move inside the page swaps two slots locally and, when asked, saves each moved entry's new
 * position; a failed save toasts and reloads the page. Rename and delete go through dialogs, and a
 * successful delete is reported to the host through OnMovePageConfirmListener. The group's name is
 * kept in the arguments bundle, which setTitle updates along with the title view.
 */
package com.jaltero.modules.procedure

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.jaltero.modules.procedure.adapters.DeviceBoardAdapter
import com.jaltero.modules.procedure.entities.MachineBean
import com.jaltero.modules.procedure.workers.DeviceBoardWorker
import com.jaltero.newcorepro.R
import com.jaltero.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_device_board.*
import java.util.Collections

/**
 * One group of the device board: its name and its SLOTS slots, each empty or holding a machine.
 * The title's buttons rename or delete the group; a machine's move handle asks the activity for the
 * move dialog.
 */
class DeviceBoardFragment : Fragment() {

    /** The activity that moves machines and drops deleted pages. */
    interface OnMovePageConfirmListener {
        fun onMoveDialog(deviceBoardFragment: DeviceBoardFragment, oldGroup: Int, oldId: Int, bean: MachineBean)
        fun onDeletePage(currentFragment: DeviceBoardFragment, integer: Int?)
    }

    companion object {
        /**
         * Positions run from 1 to SLOTS while list indices run from 0, so position p sits at index
         * p - 1.
         */
        const val SLOTS = 24

        /**
         * The values go into the arguments, which Android keeps when it recreates the fragment.
         */
        fun newInstance(name: String?, id: Int, status: Int) = DeviceBoardFragment().apply {
            arguments = Bundle().apply {
                putString("name", name)
                putInt("id", id)
                putInt("status", status)
            }
        }
    }

    /** The group's id. */
    val id_2 by lazy { arguments?.getInt("id") ?: 0 }
    val mWorker by lazy { DeviceBoardWorker(requireContext()) }
    var dialogView: View? = null
    private var listener: OnMovePageConfirmListener? = null
    private val mAdapter by lazy { DeviceBoardAdapter(requireContext()) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the host does not implement the interface, listener stays null and move and delete
        // reports go nowhere.
        listener = context as? OnMovePageConfirmListener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_device_board, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(arguments?.getString("name"))
        rv_board.layoutManager = GridLayoutManager(context, 4)
        rv_board.adapter = mAdapter
        mAdapter.setMoveListener { _, bean -> listener?.onMoveDialog(this, id_2, bean.id, bean) }
        iv_edit.setOnClickListener { editDialog() }
        iv_delete.setOnClickListener { deleteDialog() }
        initData()
    }

    fun setTitle(name: String?) {
        arguments?.putString("name", name)
        tv_title?.text = name
    }

    /** Loads the group's machines into their slots; the other slots stay empty. */
    fun initData() {
        mWorker.getMachines(id_2) { success, result, msg ->
            if (success) {
                // Each slot starts as a placeholder carrying this group's id and its 1-based
                // position.
                val slots = MutableList(SLOTS) { MachineBean(groupId = id_2, position = it + 1) }
                // Machines outside 1..SLOTS are dropped. A machine at position 5 lands at index 4,
                // and when two machines share a position, the later one in the answer wins.
                result?.filter { it.position in 1..SLOTS }?.forEach { slots[it.position - 1] = it }
                mAdapter.setData(slots)
            } else {
                ToastUtil.show(context, msg)
            }
        }
    }

    /**
     * Moves [bean] to slot [index] (from 0) of this page, swapping it with what is there; with
     * [save] the new slots are sent (a failure reloads the page).
     */
    fun moveInPageIndex(bean: MachineBean, index: Int, save: Boolean) {
        val list = mAdapter.mListData
        val from = list.indexOf(bean)
        // Returns at once if the bean is not on the page, the index is out of range, or nothing
        // would move.
        if (from < 0 || index !in list.indices || from == index) return
        val other = list[index]
        Collections.swap(list, from, index)
        mAdapter.notifyDataSetChanged()
        if (save) {
            // Positions sent are 1-based: a move from index 2 to index 7 saves the bean at 8 and
            // the displaced entry at 3.
            saveSlot(bean, index + 1)
            // The displaced entry is sent as well unless its id is 0, in which case only one
            // request goes out.
            if (other.id != 0) saveSlot(other, from + 1)
        }
    }

    private fun saveSlot(bean: MachineBean, position: Int) {
        // The bean's position is changed before the request so it matches the swapped list. On
        // failure, initData reloads the page and the server's layout replaces the local one.
        bean.position = position
        mWorker.moveMachine(id_2, bean.id, id_2, position) { success, _, msg ->
            if (!success) {
                ToastUtil.show(context, msg)
                initData()
            }
        }
    }

    private fun editDialog() {
        dialogView = View.inflate(context, R.layout.layout_edit_page_name, null)
        dialogView?.findViewById<EditText>(R.id.et_page_name)?.setText(arguments?.getString("name"))
        val dialog = AlertDialog.Builder(requireContext()).setView(dialogView).create()
        dialogView?.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener { dialog.dismiss() }
        dialogView?.findViewById<TextView>(R.id.tv_confirm)?.setOnClickListener(EditDialogClickListener(this, dialog))
        dialog.show()
    }

    private fun deleteDialog() {
        AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.delete_group_message, arguments?.getString("name")))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.delete) { _, _ ->
                    mWorker.deleteGroup(id_2) { success, _, msg ->
                        if (success) listener?.onDeletePage(this, id_2) else ToastUtil.show(context, msg)
                    }
                }
                .show()
    }

    override fun onDestroy() {
        mWorker.cancel()
        super.onDestroy()
    }
}

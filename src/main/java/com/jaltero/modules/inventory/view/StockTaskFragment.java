package com.jaltero.modules.inventory.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.jaltero.modules.inventory.entities.StockTaskFilterItemBean;
import com.jaltero.newcorepro.R;
import com.jaltero.widgets.LoadingDialog;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Base of the stock-task list screens. Each screen has a tab number (its task type, which the
 * hosting screen's tabs and filter drawer go by), a red-dot badge for its pending count, a
 * progress dialog for submits, and optionally a filter drawer callback.
 * <p>
 * Java, because its Kotlin subclasses and hosts use it as a Java class: setTabNumber(n) beside
 * tabNumber = n, and filterViewConfirmCallBack read as a property while subclasses override
 * getFilterViewConfirmCallBack() with their own nullability.
 */
public abstract class StockTaskFragment extends Fragment {

    /** The hosting screen's badge for this task list's pending count, or null when it has none. */
    protected TextView mDotView;

    private int tabNumber;
    private LoadingDialog mProgressDialog;

    /** This fragment's view; throws when there is none (before onCreateView or after onDestroyView). */
    public final View requireView() {
        View view = getView();
        if (view == null) throw new IllegalStateException("Fragment " + this + " has no view");
        return view;
    }

    public int getTabNumber() {
        return tabNumber;
    }

    public void setTabNumber(int tabNumber) {
        this.tabNumber = tabNumber;
    }

    /**
     * Takes the hosting screen's pending-count badge (R.id.stockTaskDot) for task tab tabNumber;
     * the screen shows one task list at a time. Needs the fragment attached.
     */
    protected void initDotView(int tabNumber) {
        this.tabNumber = tabNumber;
        FragmentActivity activity = getActivity();
        mDotView = activity == null ? null : (TextView) activity.findViewById(R.id.stockTaskDot);
    }

    /** Shows a modal progress dialog until hideProgressDialog; a second call keeps the one shown. */
    protected void showProgressDialog() {
        if (getContext() == null) return;
        if (mProgressDialog == null) mProgressDialog = new LoadingDialog(getContext());
        if (!mProgressDialog.isShowing()) mProgressDialog.show(null);
    }

    protected void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) mProgressDialog.dismiss();
    }

    /** The hosting screen's toolbar menu was tapped; screens with a menu of their own show it. */
    public void onToolbarMenuClick(Toolbar bar) {
    }

    /**
     * What the filter drawer calls on confirm: (type, the one supplier or customer picked, the
     * procedures picked). Null for a screen without a filter.
     */
    public Function3<String, StockTaskFilterItemBean, ArrayList<StockTaskFilterItemBean>, Unit> getFilterViewConfirmCallBack() {
        return null;
    }

    @Override
    public void onDestroyView() {
        hideProgressDialog();
        super.onDestroyView();
    }
}

/*
 * Wires NewAddressActivity's @BindView fields and its city-row click handler to views found under
 * a source view, and undoes this on unbind. The one-argument constructor uses the window's decor
 * view as the source. unbind clears every bound field and the click listener, and it throws if
 * called a second time.
 */
package com.jaltero.activity.customer;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class NewAddressActivity_ViewBinding implements Unbinder {
	private NewAddressActivity target;

	/**
	 * Holds the item_city view so that unbind can remove its click listener.
	 */
	private View view2131297388;

	@UiThread
	public NewAddressActivity_ViewBinding(NewAddressActivity target) {
		this(target, target.getWindow().getDecorView());
	}

	@UiThread
	public NewAddressActivity_ViewBinding(final NewAddressActivity target, View source) {
		this.target = target;

		View view;
		// Each lookup throws an exception quoting the given field description if the id is absent
		// or belongs to a view of another type.
		target.mAddrLabelEdit = Utils.findRequiredViewAsType(source, R.id.addr_label_edit, "field 'mAddrLabelEdit'", EditText.class);
		target.mCityText = Utils.findRequiredViewAsType(source, R.id.city_text, "field 'mCityText'", TextView.class);
		target.mAddrEdit = Utils.findRequiredViewAsType(source, R.id.addr_full_edit, "field 'mAddrEdit'", EditText.class);
		target.mReceiverEdit = Utils.findRequiredViewAsType(source, R.id.receiver_edit, "field 'mReceiverEdit'", EditText.class);
		target.mContactEdit = Utils.findRequiredViewAsType(source, R.id.contact_edit, "field 'mContactEdit'", EditText.class);
		target.mCallingCodeSpinner = Utils.findRequiredViewAsType(source, R.id.calling_code_spinner, "field 'mCallingCodeSpinner'", AppCompatSpinner.class);
		view = Utils.findRequiredView(source, R.id.item_city, "method 'onCityClick'");
		view2131297388 = view;
		// DebouncingOnClickListener ignores a repeat click that arrives before the previous one is
		// handled, so rapid taps do not open the picker twice.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onCityClick();
			}
		});
	}

	@Override
	@CallSuper
	public void unbind() {
		NewAddressActivity target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Clearing target first makes a second unbind call throw instead of touching the activity
		// again.
		this.target = null;

		target.mAddrLabelEdit = null;
		target.mCityText = null;
		target.mAddrEdit = null;
		target.mReceiverEdit = null;
		target.mContactEdit = null;
		target.mCallingCodeSpinner = null;

		view2131297388.setOnClickListener(null);
		view2131297388 = null;
	}
}

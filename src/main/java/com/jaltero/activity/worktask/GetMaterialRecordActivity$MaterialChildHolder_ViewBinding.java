/*
 * Binds a material child row's holder to its layout. The constructor looks up five required
 * TextViews in the row view and stores them in the holder's fields, and unbind sets those fields
 * back to null. Call unbind at most once per binding, because a second call throws.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class GetMaterialRecordActivity$MaterialChildHolder_ViewBinding implements Unbinder {
  private GetMaterialRecordActivity.MaterialChildHolder target;

  @UiThread
  public GetMaterialRecordActivity$MaterialChildHolder_ViewBinding(GetMaterialRecordActivity.MaterialChildHolder target,
      View source) {
    this.target = target;

    // Each lookup throws at once, naming the quoted field, if the id is missing or the view is not
    // a TextView, so a broken layout fails when the row is created.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemCode = Utils.findRequiredViewAsType(source, R.id.item_code, "field 'itemCode'", TextView.class);
    target.itemAttributes = Utils.findRequiredViewAsType(source, R.id.item_attributes, "field 'itemAttributes'", TextView.class);
    // The state label's id comes from the newcorepro R class, while the other four ids come from
    // the procedure R class.
    target.itemState = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_state, "field 'itemState'", TextView.class);
    target.itemNumber = Utils.findRequiredViewAsType(source, R.id.item_number, "field 'itemNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GetMaterialRecordActivity.MaterialChildHolder target = this.target;
    // Clearing target right after this check makes any later unbind throw instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemTitle = null;
    target.itemCode = null;
    target.itemAttributes = null;
    target.itemState = null;
    target.itemNumber = null;
  }
}

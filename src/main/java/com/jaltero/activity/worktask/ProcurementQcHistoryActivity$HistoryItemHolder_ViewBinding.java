/*
 * Connects one history row's views to the fields and click handlers of
 * ProcurementQcHistoryActivity.HistoryItemHolder using ButterKnife's helpers. The constructor
 * looks up every view by id in the row's root view and stores it on the holder. It attaches
 * debouncing click listeners to four of those views, each forwarding to a holder click method.
 * Those four views are also kept in this object's own fields so that unbind can detach their
 * listeners, and unbind may run only once.
 */
package com.jaltero.activity.worktask;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.procedure.R;

public class ProcurementQcHistoryActivity$HistoryItemHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a repeated unbind is detected.
   */
  private ProcurementQcHistoryActivity.HistoryItemHolder target;

  /**
   * The comment, images, delete and unqualified views each land in one of these four fields, kept
   * only so unbind can remove the listeners set on them.
   */
  private View view7f0700a5;

  private View view7f070136;

  private View view7f070155;

  private View view7f070181;

  @UiThread
  public ProcurementQcHistoryActivity$HistoryItemHolder_ViewBinding(
      final ProcurementQcHistoryActivity.HistoryItemHolder target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws, naming the field, when the id is missing from the row layout
    // or the view is not of the requested class, so layout and holder must stay in step.
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemDate = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_date, "field 'itemDate'", TextView.class);
    target.itemQualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_qualified_text, "field 'itemQualifiedText'", TextView.class);
    target.itemUnit = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.unit, "field 'itemUnit'", TextView.class);
    // The one local view is reused for each clickable lookup; it is stored both on the holder and
    // in a field here before its listener is attached.
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_comment, "field 'itemComment' and method 'onItemCommentClick'");
    target.itemComment = view;
    view7f070136 = view;
    // DebouncingOnClickListener drops a tap that arrives right after another was handled, so a
    // quick double tap runs onItemCommentClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemCommentClick();
      }
    });
    target.itemUnqualifiedText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_unqualified_text, "field 'itemUnqualifiedText'", TextView.class);
    target.itemCommentText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_comment_text, "field 'itemCommentText'", TextView.class);
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_images, "field 'itemImages' and method 'onItemImagesClick'");
    target.itemImages = view;
    view7f070155 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemImagesClick();
      }
    });
    target.itemImagesText = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.item_images_text, "field 'itemImagesText'", TextView.class);
    target.itemUnqualifiedIcon = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.ic_unqualified_icon, "field 'itemUnqualifiedIcon'", ImageView.class);
    target.itemCommentIcon = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.ic_comment_icon, "field 'itemCommentIcon'", ImageView.class);
    target.itemImagesIcon = Utils.findRequiredViewAsType(source, com.jaltero.newcorepro.R.id.ic_images_icon, "field 'itemImagesIcon'", ImageView.class);
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_delete, "field 'itemDelete' and method 'onItemDeleteClick'");
    // The delete view is looked up untyped first so the same reference can carry the listener,
    // then cast to ImageButton for the holder field.
    target.itemDelete = Utils.castView(view, com.jaltero.newcorepro.R.id.item_delete, "field 'itemDelete'", ImageButton.class);
    view7f070181 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemDeleteClick();
      }
    });
    view = Utils.findRequiredView(source, com.jaltero.newcorepro.R.id.item_unqualified, "field 'itemUnqualified' and method 'onItemUnqualifiedClick'");
    target.itemUnqualified = view;
    view7f0700a5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemUnqualifiedClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ProcurementQcHistoryActivity.HistoryItemHolder target = this.target;
    // A second unbind fails here because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the holder's fields drops its references to the row views.
    target.itemTitle = null;
    target.itemDate = null;
    target.itemQualifiedText = null;
    target.itemUnit = null;
    target.itemComment = null;
    target.itemUnqualifiedText = null;
    target.itemCommentText = null;
    target.itemImages = null;
    target.itemImagesText = null;
    target.itemUnqualifiedIcon = null;
    target.itemCommentIcon = null;
    target.itemImagesIcon = null;
    target.itemDelete = null;
    target.itemUnqualified = null;

    // Removing the listeners cuts the link from each view back to the holder's click methods.
    view7f070136.setOnClickListener(null);
    view7f070136 = null;
    view7f070155.setOnClickListener(null);
    view7f070155 = null;
    view7f070181.setOnClickListener(null);
    view7f070181 = null;
    view7f0700a5.setOnClickListener(null);
    view7f0700a5 = null;
  }
}

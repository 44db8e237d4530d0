/*
 * Attaches a FragmentStatistic's view fields to the views in its layout and routes the three
 * filter buttons' clicks to the fragment's handlers. The constructor looks up each view by id and
 * fails if one is missing or has the wrong type. It keeps the three button views so that unbind
 * can detach their listeners. unbind nulls every field the constructor set and removes the click
 * listeners, so the views no longer point at the fragment; it may be called only once.
 */
package com.jaltero.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jaltero.newcorepro.R;

public class FragmentStatistic_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; null marks bindings that are already released.
   */
  private FragmentStatistic target;

  /**
   * Kept only so that unbind can remove the click listener set on this button; the other two
   * button fields serve the same purpose.
   */
  private View mFilterBtn1View;

  private View mFilterBtn2View;

  private View mFilterBtn3View;

  @UiThread
  public FragmentStatistic_ViewBinding(final FragmentStatistic target, View source) {
    this.target = target;

    View view;
    // Ids come from two resource classes: total_text is looked up in the procedure package, and
    // the rest in newcorepro.
    target.mIconImage = Utils.findRequiredViewAsType(source, R.id.icon_image, "field 'mIconImage'", ImageView.class);
    target.mTotalText = Utils.findRequiredViewAsType(source, com.jaltero.procedure.R.id.total_text, "field 'mTotalText'", TextView.class);
    target.mTotalView = Utils.findRequiredViewAsType(source, R.id.total_view, "field 'mTotalView'", CardView.class);
    target.mSubText = Utils.findRequiredViewAsType(source, R.id.sub_text, "field 'mSubText'", TextView.class);
    target.mTitleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'mTitleText'", TextView.class);
    target.mDateTag1 = Utils.findRequiredViewAsType(source, R.id.date_tag1, "field 'mDateTag1'", TextView.class);
    target.mDateTag2 = Utils.findRequiredViewAsType(source, R.id.date_tag2, "field 'mDateTag2'", TextView.class);
    target.mDateTag3 = Utils.findRequiredViewAsType(source, R.id.date_tag3, "field 'mDateTag3'", TextView.class);
    target.mMoneyTag1 = Utils.findRequiredViewAsType(source, R.id.money_tag1, "field 'mMoneyTag1'", TextView.class);
    target.mMoneyTag2 = Utils.findRequiredViewAsType(source, R.id.money_tag2, "field 'mMoneyTag2'", TextView.class);
    target.mMoneyTag3 = Utils.findRequiredViewAsType(source, R.id.money_tag3, "field 'mMoneyTag3'", TextView.class);
    target.mPieWebView = Utils.findRequiredViewAsType(source, R.id.pie_webview, "field 'mPieWebView'", WebView.class);
    target.mLineWebView = Utils.findRequiredViewAsType(source, R.id.line_webview, "field 'mLineWebView'", WebView.class);
    // The message names both the field and the click method, so a missing view reports everything
    // that depended on it.
    view = Utils.findRequiredView(source, R.id.filter_btn1, "field 'mFilterBtn1' and method 'onFilterBtn1Click'");
    target.mFilterBtn1 = Utils.castView(view, R.id.filter_btn1, "field 'mFilterBtn1'", Button.class);
    mFilterBtn1View = view;
    // The debouncing listener ignores a click that follows another one too quickly, then calls the
    // fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterBtn1Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn2, "field 'mFilterBtn2' and method 'onFilterBtn2Click'");
    target.mFilterBtn2 = Utils.castView(view, R.id.filter_btn2, "field 'mFilterBtn2'", Button.class);
    mFilterBtn2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterBtn2Click();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn3, "field 'mFilterBtn3' and method 'onFilterBtn3Click'");
    target.mFilterBtn3 = Utils.castView(view, R.id.filter_btn3, "field 'mFilterBtn3'", Button.class);
    mFilterBtn3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterBtn3Click();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentStatistic target = this.target;
    // Nulling target first makes a second call throw rather than touch the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIconImage = null;
    target.mTotalText = null;
    target.mTotalView = null;
    target.mSubText = null;
    target.mTitleText = null;
    target.mDateTag1 = null;
    target.mDateTag2 = null;
    target.mDateTag3 = null;
    target.mMoneyTag1 = null;
    target.mMoneyTag2 = null;
    target.mMoneyTag3 = null;
    target.mPieWebView = null;
    target.mLineWebView = null;
    target.mFilterBtn1 = null;
    target.mFilterBtn2 = null;
    target.mFilterBtn3 = null;

    // Removing the listeners drops the anonymous classes that hold the fragment, so the views no
    // longer keep it reachable.
    mFilterBtn1View.setOnClickListener(null);
    mFilterBtn1View = null;
    mFilterBtn2View.setOnClickListener(null);
    mFilterBtn2View = null;
    mFilterBtn3View.setOnClickListener(null);
    mFilterBtn3View = null;
  }
}

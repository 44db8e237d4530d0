/*
 * Holds two untyped bindable values, data and callback, for the binding_default layout, which
 * exposes no views as fields. The inflate and bind factories pass this layout id to
 * DataBindingUtil or ViewDataBinding, use the default binding component when none is given, and
 * cast the result to this type. The setters are left to a subclass; the getters return whatever
 * was last stored, null included.
 */
package com.jaltero.newcorepro.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaltero.newcorepro.R;

public abstract class BindingDefaultBinding extends ViewDataBinding {
  /**
   * Typed as Object, so any value is accepted and callers must cast when reading it back.
   */
  @Bindable
  protected Object mData;

  @Bindable
  protected Object mCallback;

  /**
   * No views are passed in; only the local field count reaches ViewDataBinding.
   */
  protected BindingDefaultBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }

  public abstract void setData(@Nullable Object data);

  @Nullable
  public Object getData() {
    return mData;
  }

  public abstract void setCallback(@Nullable Object callback);

  @Nullable
  public Object getCallback() {
    return mCallback;
  }

  @NonNull
  public static BindingDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindingDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent bindingComponent) {
    // Inflates under root, attaching only when attachToRoot is true.
    return (BindingDefaultBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.binding_default, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static BindingDefaultBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static BindingDefaultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent bindingComponent) {
    // No parent and no attaching; the caller places the returned root view itself.
    return (BindingDefaultBinding)DataBindingUtil.<ViewDataBinding>inflate(inflater, R.layout.binding_default, null, false, bindingComponent);
  }

  public static BindingDefaultBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static BindingDefaultBinding bind(@NonNull View view,
      @Nullable DataBindingComponent bindingComponent) {
    // Binds a view already inflated from binding_default rather than inflating a new one.
    return (BindingDefaultBinding)bind(bindingComponent, view, R.layout.binding_default);
  }
}

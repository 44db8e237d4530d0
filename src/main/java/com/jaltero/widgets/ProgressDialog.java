package com.jaltero.widgets;

import android.content.Context;

/**
 * The busy dialog the production screens show while a call runs: the app's LoadingDialog (a
 * spinner, no message unless one is given).
 */
public class ProgressDialog extends LoadingDialog {
  public ProgressDialog(Context context) {
    super(context);
  }
}

/*
 * Frameless progress dialog with an optional message line; touches outside it do not cancel it.
 */
package com.jaltero.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jaltero.ncui.base.NCProgressWheel;
import com.jaltero.newcorepro.R;

public class LoadingDialog extends Dialog {

  @BindView(com.minovia.materials.R.id.progress)
  NCProgressWheel mProgressView;

  @BindView(R.id.message_text)
  TextView mMessageText;

  public LoadingDialog(Context context) {
    super(context, com.minovia.materials.R.style.dialog_no_frame);
    setContentView(R.layout.dialog_loading);
    // Binding must follow setContentView, since the binder searches the window's decor view for
    // the progress and message ids.
    ButterKnife.bind(this);
    setCanceledOnTouchOutside(false);
  }

  public void show(String message) {
    // A null message collapses the text view, while a non-null one, even an empty one, is shown.
    if (message == null) {
      mMessageText.setVisibility(View.GONE);
    } else {
      mMessageText.setVisibility(View.VISIBLE);
      mMessageText.setText(message);
    }

    show();
  }
}

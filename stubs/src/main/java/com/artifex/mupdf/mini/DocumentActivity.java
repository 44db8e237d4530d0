/*
 * Stand-in for MuPDF mini's DocumentActivity (com.artifex.mupdf:mini, served only from Artifex's
 * own repository; its renderer is native code). The app only starts it with the document's Uri as
 * the Intent data; this plain Activity shows the document's file name, it cannot render pages.
 */
package com.artifex.mupdf.mini;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class DocumentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        String name = uri == null ? null : uri.getLastPathSegment();
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(name == null ? "" : name);
        setContentView(title);
        setTitle(name == null ? "" : name);
    }
}

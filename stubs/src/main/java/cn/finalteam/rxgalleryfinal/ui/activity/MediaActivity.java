/*
 * Stand-in for cn.finalteam.rxgalleryfinal.ui.activity.MediaActivity of RxGalleryFinal 1.1.x (not
 * served by any registry), the gallery screen. It shows nothing of its own: it asks the system
 * picker for images, copies each picked one to a file of the app's cache (the app reads picked
 * images by path) and hands the files to RxGalleryFinal.deliver.
 */
package cn.finalteam.rxgalleryfinal.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import cn.finalteam.rxgalleryfinal.RxGalleryFinal;

/**
 * Unlike the library's own gallery screen, which shows images itself, this one hands picking to
 * the system: it asks once, on first creation and not after a restore. It then copies the returned
 * images, up to RxGalleryFinal.openMaxSize (0 when no gallery is open), into the cache and skips
 * any it cannot read. It passes the paths to deliver and finishes, even after a cancel, which
 * sends an empty list.
 */
public class MediaActivity extends Activity {
    public static final String EXTRA_MULTIPLE = "cn.finalteam.rxgalleryfinal.multiple";
    private static final int PICK_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            pick.addCategory(Intent.CATEGORY_OPENABLE);
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getBooleanExtra(EXTRA_MULTIPLE, false));
            startActivityForResult(pick, PICK_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_REQUEST) {
            return;
        }
        List<Uri> uris = new ArrayList<Uri>();
        if (resultCode == RESULT_OK && data != null) {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    uris.add(clip.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        int limit = RxGalleryFinal.openMaxSize();
        List<String> paths = new ArrayList<String>();
        File dir = new File(getCacheDir(), "rxgalleryfinal");
        dir.mkdirs();
        for (Uri uri : uris) {
            if (paths.size() >= limit) {
                break;
            }
            File file = new File(dir, System.currentTimeMillis() + "_" + paths.size() + "_" + displayName(uri));
            if (copy(uri, file)) {
                paths.add(file.getAbsolutePath());
            }
        }
        RxGalleryFinal.deliver(paths);
        finish();
    }

    private String displayName(Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        name = cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        return name == null ? "image.jpg" : name.replace('/', '_');
    }

    private boolean copy(Uri uri, File file) {
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException | SecurityException e) {
            Log.e("MediaActivity", "cannot read " + uri, e);
            return false;
        }
    }
}

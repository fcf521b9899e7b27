package com.gardebex.prtripsland_android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.Window;
import android.view.WindowManager;

/**
 * Helpers shared by the screens: the status bar colour and the file path of a picked image.
 */
public class Utils {
    private Activity activity;

    public Utils() {
    }

    public Utils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The status bar colour changes only on API 21 and above. Older devices keep the default.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void setStatusColorBar(int idColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(idColor));
        }
    }

    /**
     * A file Uri (what uCrop writes) gives its own path; a content Uri gives the file path the
     * media store keeps for it.
     */
    public String getPath(Context context, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(0);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }
}

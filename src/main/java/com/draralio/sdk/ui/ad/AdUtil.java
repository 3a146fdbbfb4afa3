package com.draralio.sdk.ui.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AdUtil {
    /**
     * Opens a deep link (any scheme but http/https) in the app that handles it; true if one did.
     */
    public static boolean deepLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (context == null || scheme == null || scheme.equals("http") || scheme.equals("https")) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }
}

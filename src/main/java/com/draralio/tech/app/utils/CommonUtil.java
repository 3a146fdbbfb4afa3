/*
 * Clipboard helper that puts the given text on the system clipboard as plain text.
 */
package com.draralio.tech.app.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class CommonUtil {

    /**
     * 复制文字到粘贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Uses a null label, and the new clip replaces whatever was on the clipboard before.
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}

/*
 * Reads two facts about the running app. getSignInfo hashes each signing certificate of the app's
 * own package, and getProcessTracerPid reads the tracer pid from the kernel's status file for this
 * process. Each method catches every exception and returns null instead of throwing.
 */
package com.draralio.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.BufferedReader;
import java.io.FileReader;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FSDevice {

    public static class Client {
        /**
         * Fingerprints of the installed package's signing certificates with the given digest
         * (e.g. "SHA1"), upper-case hex bytes joined by ':'; null when they cannot be read.
         */
        public static ArrayList<String> getSignInfo(Context context, String algorithm) {
            try {
                Signature[] signatures = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
                ArrayList<String> list = new ArrayList<>();
                // No signatures gives an empty list, not null, so callers can tell "none" from
                // "could not read".
                if (signatures == null) {
                    return list;
                }
                for (Signature signature : signatures) {
                    // An unknown algorithm name throws here and falls to the catch, so the whole
                    // call returns null rather than a partial list.
                    byte[] digest = MessageDigest.getInstance(algorithm).digest(signature.toByteArray());
                    StringBuilder sb = new StringBuilder();
                    for (byte b : digest) {
                        // The separator goes in only once a byte is already written, so a 2-byte
                        // digest of 0x0A, 0xFF reads "0A:FF" with no leading or trailing colon.
                        if (sb.length() > 0) {
                            sb.append(':');
                        }
                        // b & 0xff turns a negative byte such as -1 into 255, so it prints "FF"
                        // and not a sign-extended value.
                        sb.append(String.format("%02X", b & 0xff));
                    }
                    list.add(sb.toString());
                }
                return list;
            } catch (Exception e) {
                return null;
            }
        }

        /** The TracerPid line of /proc/self/status ("0" when no tracer), or null if unreadable. */
        public static String getProcessTracerPid() {
            // try-with-resources closes the reader on every path, including the early return.
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("TracerPid:")) {
                        return line.substring("TracerPid:".length()).trim();
                    }
                }
            } catch (Exception e) {
                // 读取失败
            }
            // Also reached when the file reads fine but has no TracerPid line.
            return null;
        }
    }
}

/*
 * Static helpers with no shared state and no required call order: two print the current thread's
 * stack to standard error, and the others format bytes as hex, create a file's missing parent
 * folders, match a string against a * pattern, and take a path's last segment.
 */
package com.welmelix.widevinelibrary;

import java.io.File;

class WelmelixUtil {

    // --- constructor ---

    public WelmelixUtil() {}

    // --- methods ---

    public static void printCallerStack() {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            if (stack == null || stack.length == 0) return;
            for (int i = 0; i < stack.length; i++) {
                // Every frame except index 1 is printed, so index 0 still appears.
                if (i == 1) continue;
                System.err.println(stack[i].toString());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void logError(String msg) {
        System.err.println(msg);

        StackTraceElement[] stack = null;
        try {
            stack = Thread.currentThread().getStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }

        if (stack == null || stack.length == 0) return;

        for (int i = 0; i < stack.length; i++) {
            if (i == 1) continue;
            System.err.println(stack[i].toString());
        }
    }

    /**
     * Each byte becomes two uppercase digits and a space, with negative bytes read as unsigned:
     * {10, -1} gives "0A FF ", ending in a space.
     */
    public static String toHexWithSpaces(byte[] data) {
        String out = "";
        for (int i = 0; i < data.length; ++i) {
            out += String.format("%02X ", data[i]);
        }
        return out;
    }

    public static boolean ensureParentDirectory(File file) {

        File parentDir = file.getParentFile();

        // A bare name such as "a.txt" has no parent folder and gives false.
        if(parentDir == null) {
            return false;
        }

        if(parentDir.exists()) {
            return true;
        }

        if(!parentDir.exists()) {
            return parentDir.mkdirs();
        }

        return true;
    }

    public static boolean matchesWildcard(String str, String wild) {
        // The -1 limit keeps empty trailing parts, so "a*" splits into "a" and "". The first part
        // must start the string, the last must end it, and middle parts match leftmost: "abcbc"
        // against "a*c" passes, with "a" at 0 and the last "c" at the end. A pattern with no *
        // must equal the string.
        String[] parts = wild.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int idx = i == parts.length - 1 ? str.lastIndexOf(part) : str.indexOf(part);
            if (idx == -1 || i == 0 && idx != 0 || i == parts.length - 1 && idx + part.length() != str.length()) {
                return false;
            }
            str = str.substring(idx + part.length());
        }
        return true;
    }

    public static String getFileName(String path) {

        path = path.replace('\\', '/');

        // split drops trailing empty segments, so "a/b/" gives "b", while "/" yields no segments
        // and is returned whole.
        String[] parts = path.split("/");

        if(parts == null) {
            return null;
        }

        int count = parts.length;

        if (count < 1) {
            return path;
        } else {
            return parts[count-1];
        }
    }
}

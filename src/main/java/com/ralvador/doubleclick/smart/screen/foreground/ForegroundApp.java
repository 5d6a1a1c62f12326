/*
 * Scans the numeric /proc entries and returns the name of the first one whose oom_score_adj reads
 * exactly 0 and whose command-line name looks like a dotted package name. read turns any IO
 * failure into an empty string, so processes that cannot be read are simply skipped.
 */
package com.ralvador.doubleclick.smart.screen.foreground;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the package of the app in the foreground without a Context, from /proc: the foreground
 * app's process has oom_score_adj 0 and its package name as its command line.
 */
public class ForegroundApp {

    public static String getForegroundApp() {
        return getForegroundApp(new File("/proc"));
    }

    /**
     * Returns "" when no process qualifies or /proc cannot be read, as on newer Android, where
     * other apps' processes are hidden.
     */
    static String getForegroundApp(File proc) {
        // listFiles returns null when the directory is missing or unreadable. The order of its
        // entries is not defined, so when several processes match, which one wins is not fixed.
        File[] processes = proc.listFiles();
        if (processes == null) {
            return "";
        }
        for (File process : processes) {
            if (!process.getName().matches("\\d+")) {
                continue;
            }
            if (!read(new File(process, "oom_score_adj")).trim().equals("0")) {
                continue;
            }
            // The command line's arguments are separated by NUL; the first is the process name.
            String name = read(new File(process, "cmdline")).split("\0", 2)[0].trim();
            // The name needs at least two dot-separated parts, each starting with a letter.
            // com.example.reader passes; zygote, /system/bin/app_process and
            // com.example.reader:remote fail. An empty command line gives an empty name, which
            // also fails.
            if (name.matches("[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+")) {
                return name;
            }
        }
        return "";
    }

    private static String read(File file) {
        StringBuilder text = new StringBuilder();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[256];
            int n;
            while ((n = in.read(buffer)) > 0) {
                text.append(new String(buffer, 0, n, "UTF-8"));
            }
        } catch (IOException e) {
            return "";
        }
        return text.toString();
    }
}

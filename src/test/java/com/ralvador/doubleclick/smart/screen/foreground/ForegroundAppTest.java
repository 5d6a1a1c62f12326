/*
 * Builds a fake proc tree in a temporary folder, with one directory per pid holding oom_score_adj
 * and a NUL-separated cmdline. It checks that ForegroundApp.getForegroundApp picks the process
 * with score 0 whose command line is a package name, and answers empty when none qualifies or the
 * root is missing.
 */
package com.ralvador.doubleclick.smart.screen.foreground;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ForegroundAppTest {
    @Rule
    public TemporaryFolder proc = new TemporaryFolder();

    private void process(String pid, String oomScoreAdj, String cmdline) throws IOException {
        File dir = proc.newFolder(pid);
        // A trailing newline is written, as the kernel writes this file.
        Files.write(new File(dir, "oom_score_adj").toPath(), (oomScoreAdj + "\n").getBytes(StandardCharsets.UTF_8));
        Files.write(new File(dir, "cmdline").toPath(), cmdline.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void picksTheAppProcessWithOomScoreAdjZero() throws IOException {
        // Two processes score 0, but surfaceflinger's command line is a path; for the front app
        // only the text before the first NUL is expected. The self folder holds no files and must
        // not cause a failure.
        process("100", "900", "com.example.cached\0");
        process("200", "0", "/system/bin/surfaceflinger\0");
        process("300", "-800", "com.android.systemui\0");
        process("400", "0", "com.example.front\0--flag\0");
        proc.newFolder("self");
        assertEquals("com.example.front", ForegroundApp.getForegroundApp(proc.getRoot()));
    }

    @Test
    public void givesEmptyWhenItCannotTell() throws IOException {
        process("100", "900", "com.example.cached\0");
        assertEquals("", ForegroundApp.getForegroundApp(proc.getRoot()));
        // A root that does not exist gives an empty answer rather than an exception.
        assertEquals("", ForegroundApp.getForegroundApp(new File(proc.getRoot(), "missing")));
    }
}

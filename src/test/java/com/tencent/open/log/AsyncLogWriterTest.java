/*
 * Checks that AsyncLogWriter writes a priority-4 line to the file LogFileManager names as current,
 * prefixed "I/" with its tag in brackets, while a priority-2 line logged just before it never
 * appears.
 */
package com.tencent.open.log;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncLogWriterTest {

    @Test
    public void writesInfoLinesToTheDaysFileAndLeavesDebugOut() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        LogFileManager manager = new LogFileManager(dir, 3, 1 << 20, 16, "t", 1000, 1, ".log", Long.MAX_VALUE);
        AsyncLogWriter writer = new AsyncLogWriter(manager);
        File file = manager.currentLogFile();

        writer.log(2, Thread.currentThread(), System.currentTimeMillis(), "tag", "debug line", null);
        writer.log(4, Thread.currentThread(), System.currentTimeMillis(), "tag", "info line", null);

        // Writing happens off this thread, so the file is re-read every 10 ms for up to five
        // seconds until the info line shows; a file not yet created counts as empty.
        long end = System.currentTimeMillis() + 5000;
        String text = "";
        while (!text.contains("info line") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            text = file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        }
        // The writer is stopped before the asserts, so a failed check still leaves no writer
        // running.
        writer.shutdown();
        assertTrue(text, text.startsWith("I/") && text.contains("[tag] info line"));
        assertFalse(text.contains("debug line"));
    }
}

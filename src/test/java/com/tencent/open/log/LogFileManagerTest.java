/*
 * Checks LogFileManager's rollover in the day's directory: with 1.log to 3.log and an oversized
 * 10.log present, currentLogFile is expected to move on to 11.log and delete the lowest-numbered
 * files.
 */
package com.tencent.open.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogFileManagerTest {

    /**
     * Overwrites the file with size zero bytes.
     */
    private static void write(File file, int size) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void rollsToTheNextFileAndDropsTheOldestPastTheCount() throws Exception {
        File dir = Files.createTempDirectory("logs").toFile();
        LogFileManager manager = new LogFileManager(dir, 3, 10, 4096, "t", 1000, 1, ".log", Long.MAX_VALUE);
        File day = manager.getDailyDirectory(System.currentTimeMillis());
        assertEquals("1.log", manager.currentLogFile().getName());

        for (int i = 1; i <= 3; i++) write(new File(day, i + ".log"), 5);
        // The expected 11.log means file numbers are ordered numerically (10 after 3, unlike
        // string order) and that 20 bytes make 10.log count as full.
        write(new File(day, "10.log"), 20);

        File next = manager.currentLogFile();
        assertEquals("11.log", next.getName());
        // 3.log stays, so exactly the two lowest numbers are dropped.
        assertFalse(new File(day, "1.log").exists());
        assertFalse(new File(day, "2.log").exists());
        assertTrue(new File(day, "3.log").exists());
    }
}

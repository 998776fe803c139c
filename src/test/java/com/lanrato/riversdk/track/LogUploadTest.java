/*
 * Tests how the SDK uploads its daily log files. startGame leaves files from 7 and 6 days ago
 * before the game starts. The SDK deletes the older one, zips the rest with today's log, creates
 * an upload and sends the zip in numbered parts, tracked in LogDao. A fifth tap on the forward
 * button of an opened link also starts an upload. For tests named debug..., a DebugMode flag in
 * the package meta-data makes a debug build, which uploads nothing. The last step plants a
 * half-done upload with an expired token and checks that only its missing part is sent.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.gm99.dzg.server.StandInServer;
import com.gm99.dzg.server.StatsRoutes;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.upload.db.LogDao;
import com.lanrato.riversdk.core.upload.db.UploadInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

public class LogUploadTest extends TrackTestBase {

    /**
     * Five taps on the link page's forward button, then time for the upload the fifth tap starts.
     */
    private static final String[] FIFTH_FORWARD_TAP = {"click", "iv_gofoward", "click", "iv_gofoward", "click", "iv_gofoward",
            "click", "iv_gofoward", "click", "iv_gofoward", "idle", "1500"};

    private static File logs() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "log");
    }

    private static String logName(int daysAgo) {
        // Name of the log from daysAgo days back, and 0 gives today's; the long 86400000L keeps
        // the product from overflowing an int.
        return "RiverLog_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)) + ".log";
    }

    @Rule
    public TestName test = new TestName();

    /** Logs of 7 and 6 days ago are on the device when the game starts; one test runs a debug build. */
    @Override
    public void startGame() throws Exception {
        logs().mkdirs();
        // createNewFile is false for an existing file, so both files must be new.
        assertTrue(new File(logs(), logName(7)).createNewFile() && new File(logs(), logName(6)).createNewFile());
        if (test.getMethodName().startsWith("debug")) {
            // The DebugMode flag in the app's meta-data makes this run a debug build.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.gm99.dzg")
                    .applicationInfo.metaData.putBoolean("RiverSDK.DebugMode", true);
        }
        super.startGame();
    }

    private List<StandInServer.Call> calls(String path) {
        return driver.server.callsTo(path);
    }

    @Test
    public void debugBuildUploadsNoLogs() throws Exception {
        driver.run("idle", "1500", "js", "openLink", "https://x.example/a", "idle", "300");
        driver.run(FIFTH_FORWARD_TAP);
        assertTrue(calls("eventsapi.sdk.example/createUpload").isEmpty());
    }

    @Test
    public void logsAreZippedAndUploadedInResumableParts() throws Exception {
        driver.idle(1500);
        // The 7-day-old log is deleted and the 6-day-old one kept.
        assertFalse(new File(logs(), logName(7)).exists());
        assertTrue(new File(logs(), logName(6)).exists());
        List<StandInServer.Call> parts = calls("upload-service.example/sdkLog/uploadPart");
        // createUpload comes before the first part in the server's call order.
        assertTrue(driver.server.calls.indexOf(calls("eventsapi.sdk.example/createUpload").get(0)) < driver.server.calls.indexOf(parts.get(0)));
        for (int i = 0; i < parts.size(); i++) {
            // Parts are numbered from 1 and only the last has isLast 1; with two parts, (1, 0)
            // then (2, 1).
            assertEquals(Arrays.asList(String.valueOf(i + 1), i == parts.size() - 1 ? "1" : "0"),
                    Arrays.asList(parts.get(i).param("partNumber"), parts.get(i).param("isLast")));
        }
        File[] zips = new File(logs().getParentFile(), "log_upload").listFiles((dir, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        byte[] uploaded = StatsRoutes.uploads.get(parts.get(0).param("uploadId")).file();
        // The parts joined on the server equal the zip left in log_upload, byte for byte.
        assertArrayEquals(Files.readAllBytes(zips[0].toPath()), uploaded);
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(uploaded))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        // The zip holds today's log and the 6-day-old one, but not the deleted file.
        assertTrue(entries.toString(), entries.contains(logName(0)) && entries.contains(logName(6)) && !entries.contains(logName(7)));
        // No upload record is left once every part is in.
        assertTrue(LogDao.getInstance().queryAll().isEmpty());

        driver.run("js", "openLink", "https://x.example/b", "idle", "300");
        driver.run(FIFTH_FORWARD_TAP);
        // The fifth tap starts a second upload.
        assertEquals(2, calls("eventsapi.sdk.example/createUpload").size());

        RiverSDKApi.getInstance("gm99").sqSDKInit(driver.game(), null);
        driver.idle(1500);
        // Another init starts a third.
        assertEquals(3, calls("eventsapi.sdk.example/createUpload").size());

        // An upload of two parts stopped after the first; its token has expired since.
        byte[] zip = new byte[6 * 1024 * 1024];
        new Random(1).nextBytes(zip);
        File file = new File(logs().getParentFile(), "log_upload/old_riversdklog.zip");
        Files.write(file.toPath(), zip);
        StatsRoutes.Upload old = new StatsRoutes.Upload();
        old.parts.put(1, Arrays.copyOf(zip, 5 * 1024 * 1024));
        StatsRoutes.uploads.put("old", old);
        // LogDao gets a record for old with the server's token and the file's name, path and
        // length, so the SDK finds an upload to resume.
        LogDao.getInstance().insert(new UploadInfo("old", old.token, 1, 2, file.getName(), file.getPath(), file.length()));
        // Once the token has expired, old shows up both in resumeUpload and in a createUpload
        // call.
        StatsRoutes.expireTokens();
        driver.run(FIFTH_FORWARD_TAP);
        driver.idle(3000);
        assertEquals("old", calls("upload-service.example/sdkLog/resumeUpload").get(0).param("uploadId"));
        assertTrue(calls("eventsapi.sdk.example/createUpload").stream().anyMatch(call -> "old".equals(call.param("uploadId"))));
        // Only part 2 is sent for old, and it is marked last.
        assertTrue(calls("upload-service.example/sdkLog/uploadPart").stream().filter(call -> "old".equals(call.param("uploadId")))
                .allMatch(call -> call.param("partNumber").equals("2") && call.param("isLast").equals("1")));
        // The joined upload now equals the whole file.
        assertArrayEquals(zip, old.file());
        assertTrue(LogDao.getInstance().queryAll().isEmpty());
    }
}

package com.lanrato.riversdk.track;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.gm99.dzg.server.StandInServer;
import com.gm99.dzg.server.StatsRoutes;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.SdkInformation;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class LogUploadTest extends TrackTestBase {

    private static final String[] FIFTH_FORWARD_TAP = {"click", "iv_gofoward", "click", "iv_gofoward", "click", "iv_gofoward",
            "click", "iv_gofoward", "click", "iv_gofoward", "idle", "1500"};

    private static File logs() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "log");
    }

    private static String logName(int daysAgo) {
        return "RiverLog_" + new SimpleDateFormat("yyyy_MM_dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)) + ".log";
    }

    /** Logs of 7 and 6 days ago are on the device when the game starts. */
    @Override
    public void startGame() throws Exception {
        logs().mkdirs();
        assertTrue(new File(logs(), logName(7)).createNewFile() && new File(logs(), logName(6)).createNewFile());
        super.startGame();
    }

    private List<StandInServer.Call> calls(String path) {
        return driver.server.callsTo(path);
    }

    private static Bundle settings() {
        return SdkInformation.getInstance().getDataBundle().getData();
    }

    @Test
    public void logsAreZippedAndUploadedInResumablePartsOutOfDebugMode() throws Exception {
        driver.idle(1500);
        assertFalse(new File(logs(), logName(7)).exists());
        assertTrue(new File(logs(), logName(6)).exists());
        settings().putBoolean("RiverSDK.DebugMode", true);
        int created = calls("eventsapi.sdk.example/createUpload").size();
        driver.run("js", "openLink", "https://x.example/a", "idle", "300");
        driver.run(FIFTH_FORWARD_TAP);
        assertEquals(created, calls("eventsapi.sdk.example/createUpload").size());

        settings().putBoolean("RiverSDK.DebugMode", false);
        driver.run("click", "iv_close", "idle", "300", "js", "openLink", "https://x.example/b", "idle", "300");
        driver.run(FIFTH_FORWARD_TAP);
        StandInServer.Call part = calls("upload-service.example/sdkLog/uploadPart").get(0);
        assertEquals(Arrays.asList("1", "1"), Arrays.asList(part.param("partNumber"), part.param("isLast")));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(StatsRoutes.uploads.get(part.param("uploadId")).file()))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                entries.add(entry.getName());
            }
        }
        assertTrue(entries.toString(), entries.contains(logName(0)) && entries.contains(logName(6)) && !entries.contains(logName(7)));
        assertTrue(LogDao.getInstance().queryAll().isEmpty());

        RiverSDKApi.getInstance("gm99").sqSDKInit(driver.game(), null);
        driver.idle(1500);
        assertEquals(created + 2, calls("eventsapi.sdk.example/createUpload").size());

        // An upload of two parts stopped after the first; its token has expired since.
        byte[] zip = new byte[6 * 1024 * 1024];
        new Random(1).nextBytes(zip);
        File file = new File(logs().getParentFile(), "log_upload/old_riversdklog.zip");
        Files.write(file.toPath(), zip);
        StatsRoutes.Upload old = new StatsRoutes.Upload();
        old.parts.put(1, Arrays.copyOf(zip, 5 * 1024 * 1024));
        StatsRoutes.uploads.put("old", old);
        LogDao.getInstance().insert(new UploadInfo("old", old.token, 1, 2, file.getName(), file.getPath(), file.length()));
        StatsRoutes.expireTokens();
        driver.run(FIFTH_FORWARD_TAP);
        driver.idle(3000);
        assertEquals("old", calls("upload-service.example/sdkLog/resumeUpload").get(0).param("uploadId"));
        assertTrue(calls("eventsapi.sdk.example/createUpload").stream().anyMatch(call -> "old".equals(call.param("uploadId"))));
        assertTrue(calls("upload-service.example/sdkLog/uploadPart").stream().filter(call -> "old".equals(call.param("uploadId")))
                .allMatch(call -> call.param("partNumber").equals("2") && call.param("isLast").equals("1")));
        assertArrayEquals(zip, old.file());
        assertTrue(LogDao.getInstance().queryAll().isEmpty());
    }
}

/*
 * Checks the play_time events the SDK logs through AppsFlyer: one after each full three minutes of
 * a play period, tagged with that period's play_id. Going home ends one period and coming back
 * starts the next. The background and foreground events carry the play_id of the period they close
 * or open, and playId() reads it from the logged JSON.
 */
package com.lanrato.riversdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class AppStatusTest extends TrackTestBase {

    @Test
    public void playTimeIsReportedEveryThreeMinutesOfEachPlayPeriod() throws Exception {
        // 179 s is just short of three minutes, so nothing is logged yet.
        driver.run("idle", "300", "wait", "179000", "idle", "300");
        assertTrue(playTimes().isEmpty());
        // 2 s more passes three minutes; home then ends this period, and 179 s of the next one go
        // by.
        driver.run("wait", "2000", "idle", "300", "home", "1000", "wait", "179000", "idle", "300");
        String background = logs("AppsFlyer", "logEvent custom_sdk_statistics {app_background={").get(0);
        String foreground = logs("AppsFlyer", "logEvent custom_sdk_statistics {app_foreground={").get(0);
        assertEquals(1, playTimes().size());
        // The first play_time has status 0 and the background event's play_id, so it belongs to
        // the period that ended.
        assertTrue(playTimes().get(0).contains("\"status\":\"0\"") && playId(playTimes().get(0)).equals(playId(background)));
        assertNotEquals(playId(background), playId(foreground));
        // 2 s more completes three minutes of the second period, which is logged with the
        // foreground event's play_id.
        driver.run("wait", "2000", "idle", "300");
        assertEquals(2, playTimes().size());
        assertEquals(playId(foreground), playId(playTimes().get(1)));
    }

    private static List<String> playTimes() {
        return logs("AppsFlyer", "logEvent custom_sdk_statistics {play_time=");
    }

    private static String playId(String event) {
        // Keeps the word characters of play_id; an event without one comes back unchanged.
        return event.replaceAll(".*\"play_id\":\"(\\w+)\".*", "$1");
    }
}

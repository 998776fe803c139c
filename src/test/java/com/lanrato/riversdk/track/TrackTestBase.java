package com.lanrato.riversdk.track;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.javascript.host.GameTestBase;
import org.robolectric.shadows.ShadowLog;

/** The tracking helper's tests: the program started, with lookups in the Android log and on screen. */
public abstract class TrackTestBase extends GameTestBase {

    /** The messages of the tag's log lines that start with the text. */
    static List<String> logs(String tag, String start) {
        // Matches on prefix, so callers end the text with a space or brace to keep 'logEvent
        // ev_once ' from also matching longer event names.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).filter(msg -> msg.startsWith(start))
                .collect(Collectors.toList());
    }

    /** The first view of that type under the top screen. */
    <T extends View> T find(Class<T> type) {
        return find(driver.top().getWindow().getDecorView(), type);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first over children in order; a view that already matches skips the loop, so an
        // outer match wins over its descendants.
        for (int i = 0; view instanceof ViewGroup && !type.isInstance(view) && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Null when nothing at or under the view is of the type.
        return type.isInstance(view) ? type.cast(view) : null;
    }
}

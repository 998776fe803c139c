package org.cocos2dx.javascript.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gm99.dzg.server.StandInServer;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the program under Robolectric the way the game and its player do: starts the stand-in
 * server, the manifest's launcher Activity with the real Application, then the steps given
 * (js, click, type, back, grant, idle, show). Everything it sees (the [js] callbacks, toasts,
 * dialogs, started Activities) is printed and kept in lines.
 */
public class GameDriver {

    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    public StandInServer server;
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private PrintStream systemOut;
    private int toastsSeen;
    private int dialogsSeen;

    public GameDriver start(File obbDir) throws Exception {
        systemOut = System.out;
        System.setOut(new PrintStream(new LineTee(systemOut), true, "UTF-8"));
        server = new StandInServer(obbDir);
        System.setProperty("app.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent);
        return this;
    }

    public void stop() {
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        System.clearProperty("app.server");
        server.stop();
        System.setOut(systemOut);
    }

    public Activity top() {
        return screens.peek().get();
    }

    public AppActivity game() {
        return (AppActivity) screens.peekLast().get();
    }

    /** Runs the steps in order; each word list is one command line of the start. */
    public void run(String... words) throws Exception {
        for (int i = 0; i < words.length; ) {
            String step = words[i++];
            switch (step) {
                case "js": {
                    Method method = findBridge(words[i++]);
                    Object[] args = Arrays.copyOfRange(words, i, i + method.getParameterCount(), Object[].class);
                    i += args.length;
                    Object result = method.invoke(null, args);
                    if (method.getReturnType() != void.class) {
                        print("[return] " + result);
                    }
                    break;
                }
                case "click":
                    view(words[i++]).performClick();
                    break;
                case "type":
                    ((EditText) view(words[i++])).setText(words[i++]);
                    break;
                case "back":
                    back();
                    break;
                case "grant":
                    grant(words[i++]);
                    break;
                case "idle":
                    idle(i < words.length && words[i].matches("\\d+") ? Long.parseLong(words[i++]) : 1000);
                    break;
                case "show":
                    show();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            settle();
        }
    }

    private static Method findBridge(String name) {
        for (Method method : AppActivity.class.getMethods()) {
            if (method.getName().equals(name) && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new IllegalArgumentException("AppActivity has no static method " + name);
    }

    /** Runs the main looper for the given time, so that background work can answer. */
    public void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Runs what is due on the main looper and prints what became visible. */
    public void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            print("[toast] " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            if (dialog instanceof AlertDialog) {
                print("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                print("[dialog] " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
            }
        }
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            print("[activity] " + (started.getComponent() != null ? started.getComponent().getClassName() : started.toUri(0)));
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(started);
            }
        }
        while (!screens.isEmpty() && screens.size() > 1 && top().isFinishing()) {
            screens.pop().pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void open(Intent intent) throws RuntimeException {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            screens.push(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Dialog topDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View root() {
        Dialog dialog = topDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /** A view of the top screen by its id name, the app's ids first, then Android's. */
    public View view(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the top screen");
        }
        return view;
    }

    private void back() {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** Grants the permission and answers the top Activity's request for it. */
    private void grant(String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && Arrays.asList(request.requestedPermissions).contains(permission)) {
            top().onRequestPermissionsResult(request.requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    private void show() {
        print("[screen] " + (topDialog() != null ? topDialog().getClass().getSimpleName() : top().getClass().getSimpleName())
                + " " + texts(root()));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + "=" : "";
            out.add(name + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public void print(String line) {
        System.out.println(line);
    }

    /** Forwards the program's standard output and keeps each line. */
    private class LineTee extends OutputStream {
        private final OutputStream out;
        private final java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();

        LineTee(OutputStream out) {
            this.out = out;
        }

        @Override
        public synchronized void write(int b) throws java.io.IOException {
            out.write(b);
            if (b == '\n') {
                lines.add(line.toString("UTF-8"));
                line.reset();
            } else {
                line.write(b);
            }
        }
    }
}

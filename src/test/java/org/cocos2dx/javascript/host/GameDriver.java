/*
 * GameDriver keeps a stack of ActivityControllers with the newest screen on top and the game at
 * the bottom. Every step ends in settle, which runs due main-looper work and prints newly shown
 * toasts, dialogs, notifications and started activities. settle also opens started activities of
 * this package as new screens and pops finished ones. Printing goes through System.out, which
 * start replaces with a LineTee so every printed line also lands in lines; stop restores it. start
 * must run before any step, and counters such as toastsSeen record how much of each growing
 * Robolectric list has already been printed.
 */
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
import com.lanrato.riversdk.core.callback.ShowViewCallback;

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
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the program under Robolectric the way the game and its player do: starts the stand-in
 * server, the manifest's launcher Activity with the real Application, then the steps given
 * (js, click, type, back, grant, idle, show). Everything it sees (the [js] callbacks, toasts,
 * dialogs, started Activities) is printed and kept in lines.
 */
public class GameDriver {

    /**
     * Synchronized because LineTee adds lines from whichever thread prints, while tests read and
     * clear the list.
     */
    public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    public StandInServer server;
    /**
     * open pushes new screens, so peek is the top screen and peekLast is the first one opened, the
     * launcher. Screens are popped when they finish or in stop.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private PrintStream systemOut;
    /**
     * These counters index into Robolectric's growing lists of toasts, dialogs, log lines and
     * server calls. Each marks how many entries have already been printed, so settle, "log" and
     * "calls" print only new entries.
     */
    private int toastsSeen;
    private int dialogsSeen;
    /** The notifications seen, in the order they were posted. */
    private final List<android.app.Notification> notificationsSeen = new ArrayList<>();
    private int logsSeen;
    private int callsSeen;

    /**
     * Order matters here. System.out is teed before anything prints, and app.server is set before
     * the app starts. The browser activity and the remote-config values also exist before open
     * launches the launcher activity.
     */
    public GameDriver start(File obbDir) throws Exception {
        systemOut = System.out;
        System.setOut(new PrintStream(new LineTee(systemOut), true, "UTF-8"));
        server = new StandInServer(obbDir);
        System.setProperty("app.server", server.url());
        Application app = RuntimeEnvironment.getApplication();
        com.facebook.GraphRequest.clearFriends();
        com.gm99.dzg.server.InitRoutes.installedVersionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // The device has a web browser for the links that the app opens.
        android.content.ComponentName browser = new android.content.ComponentName("com.android.browser", "com.android.browser.Browser");
        // A browser that takes VIEW intents for http and https lets the app's link intents
        // resolve. They then show up as started activities instead of failing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        android.content.IntentFilter web = new android.content.IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        web.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // The console published these remote-config values (-Dremote.config.KEY=VALUE) before the app's fetch.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("remote.config.")) {
                // substring(14) drops the "remote.config." prefix, so
                // remote.config.popup_config_1000 publishes the key popup_config_1000.
                com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().publish(key.substring(14), System.getProperty(key));
            }
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String link = System.getProperty("game.link", "");
        // A game.link is used only if it resolves to the launcher activity's own class. Otherwise
        // the plain launch intent is kept and a [link] line says the link was not taken.
        if (!link.isEmpty()) { // started by a link, as from a browser or app, if the manifest's filters take it
            Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .setPackage(app.getPackageName());
            ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
            if (target != null && target.activityInfo.name.equals(intent.getComponent().getClassName())) {
                intent.setAction(Intent.ACTION_VIEW).setData(view.getData());
            } else {
                print("[link] the game does not take " + link);
            }
        }
        open(intent);
        return this;
    }

    /**
     * Destroys screens top first, then clears the property, stops the server and restores
     * System.out. Lines printed after this are no longer kept in lines.
     */
    public void stop() {
        while (!screens.isEmpty()) {
            screens.pop().pause().stop().destroy();
        }
        System.clearProperty("app.server");
        server.stop();
        System.setOut(systemOut);
    }

    /**
     * peek returns null once screens is empty, so this throws NullPointerException before start or
     * after stop.
     */
    public Activity top() {
        return screens.peek().get();
    }

    /**
     * Casts the bottom screen, which start opened from the launch intent, to AppActivity.
     */
    public AppActivity game() {
        return (AppActivity) screens.peekLast().get();
    }

    /** Runs the steps in order; each word list is one command line of the start. */
    public void run(String... words) throws Exception {
        // i walks through words, and each step consumes its own following words. For example,
        // "js","submitExtraData",json,"idle","500" is one bridge call with one argument followed
        // by a 500 ms idle.
        for (int i = 0; i < words.length; ) {
            String step = words[i++];
            switch (step) {
                case "js": {
                    Method method = findBridge(words[i++]);
                    // Takes exactly as many following words as the method has parameters, all as
                    // Strings. If fewer words remain, copyOfRange pads the rest with null.
                    Object[] args = Arrays.copyOfRange(words, i, i + method.getParameterCount(), Object[].class);
                    i += args.length;
                    // The bridge methods are static, so the target is null. Any non-void result
                    // prints as [return] using its string form.
                    Object result = method.invoke(null, args);
                    if (method.getReturnType() != void.class) {
                        print("[return] " + result);
                    }
                    break;
                }
                case "click":
                    click(view(words[i++]));
                    break;
                // type consumes two words: a view name, then the text put into that EditText.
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
                    // The next word counts as milliseconds only when it is all digits. Otherwise
                    // the idle lasts 1000 ms and that word is read as the next step, so
                    // "idle","click" idles for a second and then clicks.
                    idle(i < words.length && words[i].matches("\\d+") ? Long.parseLong(words[i++]) : 1000);
                    break;
                case "sdk":
                    sdk(words[i++], words[i++]);
                    break;
                case "wait": // lets the main looper's clock run on, so that delayed work falls due
                    // Unlike idle, which runs only work already due while real time passes for
                    // other threads, this moves the looper's clock forward so postDelayed work
                    // falls due.
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(Long.parseLong(words[i++])));
                    break;
                case "show":
                    show();
                    break;
                case "page": // the URL that the top screen (a web page) was opened with
                    print("[page] " + top().getIntent().getStringExtra("URL"));
                    break;
                case "offer": // the Play Billing stand-in offers a product (Play SkuDetails JSON)
                    com.android.billingclient.api.BillingClient.addSkuDetails(words[i++]);
                    break;
                case "friend": // the signed-in Facebook user has a friend "game ID NAME" (plays this game) or "invitable ID NAME"
                    com.facebook.GraphRequest.addFriend(words[i++].equals("game"), words[i++], words[i++]);
                    break;
                case "home": // the player leaves the game for MS (clock and real time), then returns to it
                    home(Long.parseLong(words[i++]));
                    break;
                case "push": // Play services hands the app's messaging service "token T" or "message k=v,..."
                    push(words[i++], words[i++]);
                    break;
                case "tap": // the player taps the notification shown last
                    tap();
                    break;
                case "log": // prints the Android log lines of these tags (a regex) since the last "log", cut at 160
                    // logsSeen advances over every log line, matched or not, so lines of other
                    // tags are passed over for good. Matching lines longer than 160 characters are
                    // cut to 160 plus "...".
                    for (List<ShadowLog.LogItem> logs = ShadowLog.getLogs(); logsSeen < logs.size(); logsSeen++) {
                        String line = logs.get(logsSeen).tag + ": " + logs.get(logsSeen).msg;
                        // String.matches needs the whole tag to match the regex, so "Apps" alone
                        // would not match the tag AppsFlyer.
                        if (logs.get(logsSeen).tag.matches(words[i])) {
                            print("[log] " + (line.length() > 160 ? line.substring(0, 160) + "..." : line));
                        }
                    }
                    i++;
                    break;
                case "calls": // prints the server calls to hosts/paths containing the text since the last "calls"
                    // Same pattern as "log": callsSeen passes over every recorded call, and a call
                    // prints only if host plus path contains the text.
                    for (; callsSeen < server.calls.size(); callsSeen++) {
                        StandInServer.Call call = server.calls.get(callsSeen);
                        if ((call.host + call.path).contains(words[i])) {
                            print("[call] " + call.host + call.path);
                        }
                    }
                    i++;
                    break;
                default:
                    // An unknown word throws, so a misspelt step stops the run rather than being
                    // skipped.
                    throw new IllegalArgumentException("unknown step " + step);
            }
            // settle after every step prints each step's effects, and pops finished screens,
            // before the next step reads top().
            settle();
        }
    }

    /** AppActivity's static method NAME, or Class.NAME of another bridge class of the game (e.g. BuglyExt). */
    private static Method findBridge(String name) throws ClassNotFoundException {
        // "BuglyExt.postException" looks up class BuglyExt in AppActivity's package, while a name
        // without a dot uses AppActivity itself. The text after the last dot is the method name.
        int dot = name.lastIndexOf('.');
        Class<?> bridge = dot < 0 ? AppActivity.class : Class.forName(AppActivity.class.getPackage().getName() + "." + name.substring(0, dot));
        // The first public static method of that name in getMethods order is returned, so
        // overloads are not told apart.
        for (Method method : bridge.getMethods()) {
            if (method.getName().equals(name.substring(dot + 1)) && java.lang.reflect.Modifier.isStatic(method.getModifiers())) {
                return method;
            }
        }
        throw new IllegalArgumentException(bridge.getSimpleName() + " has no static method " + name);
    }

    /**
     * Calls the public SDK method (RiverSDKApi) NAME as the game does, its other parameters taken
     * from the comma-separated ARGS ("-" for none; an Intent arg is a VIEW of that URI, "game" the
     * game's own intent, "null" none; a List arg is split at ";"; a Bundle arg is "k=v;k=v"), in the
     * overload whose parameter types they fit (typed ones before plain strings); the callback
     * prints [sdk] NAME CODE {result}.
     */
    private void sdk(final String name, String list) throws Exception {
        // The -1 limit keeps trailing empty strings, so "a," gives two args, the second empty. A
        // lone "-" means no args at all.
        String[] args = list.equals("-") ? new String[0] : list.split(",", -1);
        Method best = null;
        Object[] bestValues = null;
        for (Method method : com.lanrato.riversdk.core.RiverSDKApi.class.getMethods()) {
            if (!method.getName().equals(name)) {
                continue;
            }
            Object[] values;
            try {
                // An overload is skipped when the args do not fit its parameters. A parse failure
                // (NumberFormatException, which is an IllegalArgumentException) or running out of
                // args counts as not fitting.
                values = values(name, method.getParameterTypes(), args);
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) { // the args don't fit these parameters
                continue;
            }
            // Among the fitting overloads, the one with the fewest String parameters wins. Args
            // "5" fit both (int) and (String), and the int overload is chosen; on a tie, the first
            // one found stays.
            if (best == null || strings(method) < strings(best)) {
                best = method;
                bestValues = values;
            }
        }
        if (best == null) {
            throw new IllegalArgumentException("RiverSDKApi has no " + name + " taking " + list);
        }
        // Runs on the SDK instance. An exception thrown inside the SDK arrives wrapped in
        // InvocationTargetException.
        best.invoke(com.lanrato.riversdk.core.RiverSDKApi.getInstance("gm99"), bestValues);
    }

    private static long strings(Method method) {
        return Arrays.stream(method.getParameterTypes()).filter(t -> t == String.class).count();
    }

    /** The values of these parameter types from args; IllegalArgumentException where they don't fit. */
    private Object[] values(final String name, Class<?>[] types, String[] args) {
        // a counts the args used so far. The activity and callback parameters take no arg; every
        // other parameter takes the next arg, parsed for its type.
        Object[] values = new Object[types.length];
        int a = 0;
        for (int p = 0; p < types.length; p++) {
            Class<?> t = types[p];
            // isAssignableFrom(AppActivity.class) also matches Activity and Context parameters, so
            // any of them gets the game activity. In the Intent branch, a - 1 re-reads the arg
            // just taken: "null" gives no intent, "game" gives the game's own intent, and anything
            // else a VIEW intent of that URI. An enum arg must be the exact constant name.
            values[p] = t.isAssignableFrom(AppActivity.class) ? game()
                    : t == com.lanrato.riversdk.core.callback.SDKCallback.class ? new com.lanrato.riversdk.core.callback.SDKCallback() {
                        @Override
                        public void onResult(int code, java.util.Map<String, String> result) {
                            // A TreeMap orders the result keys, so a printed line does not depend
                            // on the map the SDK passed.
                            print("[sdk] " + name + " " + code + " " + new java.util.TreeMap<>(result));
                        }
                    } : t == ShowViewCallback.class ? new ShowViewCallback() {
                        @Override
                        public void onViewShow() {
                            print("[sdk] " + name + " show");
                        }

                        @Override
                        public void onViewDismiss() {
                            print("[sdk] " + name + " dismiss");
                        }
                    } : t.isEnum() ? Enum.valueOf((Class) t, args[a++]) : t == double.class ? Double.valueOf(args[a++])
                    : t == int.class ? Integer.valueOf(args[a++]) : t == List.class ? Arrays.asList(args[a++].split(";"))
                    : t == Intent.class ? (args[a++].equals("null") ? null : args[a - 1].equals("game") ? game().getIntent()
                    : new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(args[a - 1])))
                    : t == android.os.Bundle.class ? bundle(args[a++])
                    : t == String.class ? args[a++] : fail(t);
        }
        // Leftover args also mean no fit. For example, two args against a single String parameter
        // throw here.
        if (a != args.length) {
            throw new IllegalArgumentException(args.length + " args for " + a + " parameters");
        }
        return values;
    }

    private static android.os.Bundle bundle(String pairs) {
        android.os.Bundle bundle = new android.os.Bundle();
        for (String pair : pairs.split(";")) {
            // indexOf below 1 rejects both a pair with no '=' and an empty key such as "=v". Only
            // the first '=' splits, so "k=a=b" stores "a=b".
            if (pair.indexOf('=') < 1) {
                throw new IllegalArgumentException("not k=v: " + pair);
            }
            bundle.putString(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        return bundle;
    }

    /**
     * It returns Object only so it can sit at the end of the ternary chain. It always throws, and
     * the throw makes sdk skip that overload.
     */
    private static Object fail(Class<?> type) {
        throw new IllegalArgumentException("no arg form for " + type.getSimpleName());
    }

    /** Runs the main looper for the given time, so that background work can answer. */
    public void idle(long millis) throws InterruptedException {
        // The loop runs at least once, even for 0 ms. Each round runs due main-looper work, then
        // sleeps 20 ms of real time so other threads, such as server answers, can post their
        // results; the final settle prints them.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Runs what is due on the main looper and prints what became visible. */
    public void settle() {
        // Runs due work first, so what follows prints the state after it.
        shadowOf(Looper.getMainLooper()).idle();
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) {
            Toast toast = toasts.get(toastsSeen);
            // Toasts with a view print that view's visible texts joined by spaces. Others print
            // the shadow's private text field, read by reflection.
            print("[toast] " + (toast.getView() != null ? String.join(" ", texts(toast.getView()))
                    : org.robolectric.util.ReflectionHelpers.getField(shadowOf(toast), "text")));
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            // Alert dialogs print title / message. Other dialogs print their class name and the
            // list of visible texts.
            if (dialog instanceof AlertDialog) {
                print("[dialog] " + shadowOf((AlertDialog) dialog).getTitle() + " / "
                        + shadowOf((AlertDialog) dialog).getMessage());
            } else {
                print("[dialog] " + dialog.getClass().getSimpleName() + " " + texts(dialog.getWindow().getDecorView()));
            }
        }
        for (android.app.Notification posted : shadowOf(notifications()).getAllNotifications()) {
            // Notifications are compared by identity because the manager's list is read afresh
            // every time. Each one prints once, with its title and text extras.
            if (notificationsSeen.stream().noneMatch(seen -> seen == posted)) {
                notificationsSeen.add(posted);
                print("[notification] " + posted.extras.get(android.app.Notification.EXTRA_TITLE) + " / "
                        + posted.extras.get(android.app.Notification.EXTRA_TEXT));
            }
        }
        Intent started;
        // Drains every started-activity intent. Each prints its component's class, or the intent
        // URI when it has no component, as with browser, store and settings intents. Only explicit
        // intents for this package become new screens.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            print("[activity] " + (started.getComponent() != null ? started.getComponent().getClassName() : started.toUri(0)));
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                open(started);
            }
        }
        // Pops finished screens while more than one remains, resumes the screen below and runs its
        // looper work. The bottom screen, the game, is never popped here.
        while (!screens.isEmpty() && screens.size() > 1 && top().isFinishing()) {
            screens.pop().pause().stop().destroy();
            screens.peek().resume(); // the screen below comes back to the front
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static android.app.NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
    }

    /** All screens stop (top first) for that time, on the clock and in real time, then start again; the top one resumes. */
    private void home(long millis) throws InterruptedException {
        // Only the top screen was resumed, so only it pauses, while all screens stop. The looper
        // clock and real time both advance by millis.
        screens.peek().pause();
        screens.forEach(ActivityController::stop);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        Thread.sleep(millis);
        // The stack iterates top first, so the descending iterator restarts the bottom screen
        // first and the top one last; only the top screen then resumes.
        screens.descendingIterator().forEachRemaining(ActivityController::restart);
        screens.peek().resume();
    }

    /** Starts the manifest's messaging service (action MESSAGING_EVENT) with a new token or a message. */
    private void push(String kind, String args) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Uses whichever service the manifest declares for MESSAGING_EVENT. resolveService returns
        // null when there is none, and this line then throws.
        String service = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
        if (kind.equals("token")) {
            // A token becomes action NEW_TOKEN with the extra token. A message keeps
            // MESSAGING_EVENT, and each k=v pair, split at its first '=', becomes a String extra,
            // so "title=Hi,body=x" gives two extras.
            intent.setAction("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", args);
        } else {
            for (String pair : args.split(",")) {
                intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
            }
        }
        // The service is created, given one start command and destroyed within this step.
        Robolectric.buildService(Class.forName(service).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1).destroy();
    }

    /** The notification's intent goes to the Activity it names; the game (singleTask) gets it as a new intent. */
    private void tap() {
        // Uses the notification that settle recorded last; with none recorded, the index -1
        // throws. The pending intent's saved intent is resolved and then made explicit.
        Intent intent = shadowOf(notificationsSeen.get(notificationsSeen.size() - 1).contentIntent).getSavedIntent();
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        if (target.activityInfo.name.equals(game().getClass().getName())) {
            // The game screen already exists, so it receives the intent through newIntent instead
            // of a second instance.
            screens.peekLast().newIntent(intent);
        } else {
            open(intent);
        }
    }

    private void open(Intent intent) throws RuntimeException {
        try {
            // The intent must name a component, otherwise this throws NullPointerException.
            // asSubclass throws ClassCastException for a class that is not an Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            // Pushed before setup, so top() already returns this screen while it runs onCreate,
            // onStart and onResume.
            screens.push(controller);
            controller.setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The top screen's dialog shown last that is still showing (a later one may have closed already). */
    private Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            android.content.Context owner = dialogs.get(i).getContext();
            // Peels ContextWrapper layers, such as a themed wrapper, until an Activity is reached
            // or the context is no longer a wrapper.
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            // Scans from the newest dialog. It takes one that is showing and either belongs to the
            // top activity or leads to no activity at all, so dialogs of screens below are
            // skipped.
            if (dialogs.get(i).isShowing() && (!(owner instanceof Activity) || owner == top())) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View root() {
        Dialog dialog = topDialog();
        // Steps that look up views search the top dialog when one is showing, since a finger would
        // reach that dialog first.
        return dialog != null ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView();
    }

    /**
     * A view of the top screen by its id name (the app's ids first, then Android's), else a shown
     * one by its tag (a float menu item's function name), else by its class's simple name (FloatLogo).
     */
    public View view(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier returns 0 when there is no such id. The app's ids are tried first, then
        // Android's, which is how button1 is found.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(idName, "id", "android");
        }
        // findViewById ignores visibility, while the tag and class lookups below take only views
        // that are shown.
        View view = id == 0 ? null : root().findViewById(id);
        if (view == null) {
            // The tag is compared with equals, so a tag that is not a String never matches.
            view = shown(root(), v -> idName.equals(v.getTag()));
        }
        if (view == null) {
            view = shown(root(), v -> v.getClass().getSimpleName().equals(idName));
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on the top screen");
        }
        return view;
    }

    /** The first shown view that matches, as a finger taps only what shows. */
    private static View shown(View view, java.util.function.Predicate<View> matches) {
        // isShown needs the view and all of its ancestors to be visible and attached. The search
        // is pre-order, checking a parent before its children.
        if (matches.test(view) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), matches);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A click; a view without a click listener (the float logo) gets a finger's tap on its middle. */
    private void click(View view) {
        // Views with a click listener get performClick. Any other view gets a DOWN and then an UP
        // at its centre, dispatched from the root view so touch handlers along the way see them.
        if (view.hasOnClickListeners()) {
            view.performClick();
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Window coordinates: a 60x40 view at (100,40) is tapped at (130,60).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
    }

    private void back() {
        // Back goes to the top dialog when one is showing, and to the top activity only when none
        // is.
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** Grants the permission and answers the top Activity's request for it. */
    private void grant(String permission) {
        // The permission is granted first, so a check made inside the result handler passes. The
        // answer is sent only if the last request included this permission, using that request's
        // code and reporting only this permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null && Arrays.asList(request.requestedPermissions).contains(permission)) {
            top().onRequestPermissionsResult(request.requestCode, new String[]{permission},
                    new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    private void show() {
        // Prints the class of the top dialog, or of the top activity when no dialog shows,
        // followed by the visible texts under root().
        print("[screen] " + (topDialog() != null ? topDialog().getClass().getSimpleName() : top().getClass().getSimpleName())
                + " " + texts(root()));
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Views with an id print as entryName=text, for example tv_result_text=...; views with
            // no id (NO_ID is -1) print the bare text.
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + "=" : "";
            out.add(name + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Goes through System.out, so the line reaches lines only while start's LineTee is installed.
     */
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
            // Every byte is forwarded as it is written, and a line is kept only when '\n' arrives.
            // Decoding the collected bytes as UTF-8 at that point keeps multi-byte characters
            // written byte by byte intact. Text not yet ended by a newline stays in the buffer.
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

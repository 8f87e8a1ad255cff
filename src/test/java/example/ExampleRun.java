/*
 * Plays a line-based script against the example game or host and prints everything that becomes
 * visible. run installs the WeChat and Alipay packages, reads the file named by -Dexample.script
 * (by default example/register-login-pay.txt), skips blank and "#" lines and passes each trimmed
 * line to play. play dispatches on the first word: config, start, paid, wait, type or tap, or
 * otherwise the same-named method of the started activity. Between actions, steps advances the
 * main looper and report prints newly started activities, new or changed dialogs via look, the
 * latest toast and new game or host log lines. mark records where the last action's output starts.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.openapi.WeChatAppStandIn;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.base.AwDialog;
import testsupport.SdkTestBase;

/** Runs the example with SdkTestBase's stand-ins: plays the file -Dexample.script and prints what shows (README, Start). */
public class ExampleRun extends SdkTestBase {
    /**
     * Every printed line, in order; wait searches only the part from mark onward.
     */
    private final List<String> printed = new ArrayList<>();
    /**
     * The last rendered text of each dialog, keyed by identity, so look reprints a dialog only
     * when its text changes.
     */
    private final Map<Dialog, String> screens = new IdentityHashMap<>();
    /**
     * toasts is the count of toasts already reported, logs the number of game/host log items
     * printed, and mark the index in printed where output since the last non-wait line begins.
     */
    private int toasts, logs, mark;
    /**
     * Set by a start line; any game-side line before that fails on the null reference.
     */
    private Activity game;

    // where the process would end (System.exit follows), the run stops
    public static class Game extends GameActivity {
        /**
         * GameActivity calls finish on privacy rejection and after ExitListener.onSuccess, so
         * either one ends the run here.
         */
        public void finish() {
            throw new ProcessEnds();
        }
    }

    public static class Host extends HostActivity {
        public void finish() {
            // HostActivity calls finish after ExitNotifier.onSuccess.
            throw new ProcessEnds();
        }
    }

    /**
     * Caught only in run, which then prints a final report.
     */
    static class ProcessEnds extends RuntimeException {
    }

    @Test
    public void run() throws Exception {
        for (String pkg : new String[]{"com.tencent.mm", "com.eg.android.AlipayGphone"}) { // the phone has both apps
            PackageInfo app = new PackageInfo();
            app.packageName = pkg;
            shadowOf(activity.getPackageManager()).installPackage(app);
        }
        try {
            // The default path is relative to the working directory.
            for (String line : Files.readAllLines(Paths.get(System.getProperty("example.script", "example/register-login-pay.txt")))) {
                if (!line.isBlank() && !line.startsWith("#")) play(line.trim());
            }
            // After the last line, about 30 rounds of looper time let late server answers show.
            steps(30);
        } catch (ProcessEnds e) {
            report();
            print("the game's activity finishes: the process ends here");
        } finally {
            // Runs even when the script fails, so the static paid flags do not carry over.
            WeChatAppStandIn.paid = PayTask.paid = false;
        }
    }

    private void play(String line) throws Exception {
        // For example, "type et_account alice" gives w[0] "type", arg "et_account alice" and words
        // ["et_account", "alice"].
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        String[] words = arg.isEmpty() ? new String[0] : arg.split(" ");
        // The target must be found before the line is echoed, so the echo follows the screen that
        // offered the view.
        if (w[0].matches("tap|type")) await(line, () -> find(w[0].equals("tap") ? arg : words[0])); // the player waits for it
        print("> " + line);
        // A wait leaves mark alone, so consecutive waits all search from the last action.
        if (!w[0].equals("wait")) mark = printed.size();
        switch (w[0]) {
            // The value is parsed as JSON, so "1" becomes the number 1 while a quoted value stays
            // a string.
            case "config" -> server.data().getJSONObject("config").put(words[0], JSON.parse(words[1]));
            // setup takes the activity through create, start and resume, which runs its onCreate
            // wiring.
            case "start" -> game = Robolectric.buildActivity((arg.equals("host") ? Host.class : Game.class).asSubclass(Activity.class)).setup().get();
            case "paid" -> WeChatAppStandIn.paid = PayTask.paid = true;
            case "wait" -> await(line, () -> { // the run's own lines since the last action, not the script's echo
                report();
                return printed.subList(mark, printed.size()).stream().anyMatch(s -> !s.startsWith("> ") && s.contains(arg)) ? arg : null;
            });
            // The text is everything after the view name, so it may contain spaces: "type
            // et_account alice" sets "alice".
            case "type" -> ((TextView) find(words[0])).setText(arg.substring(words[0].length()).trim());
            case "tap" -> {
                shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS); // the player looks, then taps
                View v = await(line, () -> find(arg));
                // Before tapping, the dialog holding the view is printed if its text changed, so
                // the output shows the screen as it was tapped.
                screens.keySet().stream().filter(d -> d.getWindow().getDecorView() == v.getRootView()).forEach(this::look);
                View c = v;
                while (!c.hasOnClickListeners() && c.getParent() instanceof View) c = (View) c.getParent();
                c.performClick();
            }
            default -> { // a game-side line: the game's (or host's) method of that name
                try {
                    // With no words the method takes no parameters; otherwise it takes one String
                    // and the words are passed as arguments, so two or more words do not fit that
                    // signature.
                    game.getClass().getMethod(w[0], words.length == 0 ? new Class<?>[0] : new Class<?>[]{String.class}).invoke(game, (Object[]) words);
                } catch (InvocationTargetException e) {
                    // Unwrapping lets a ProcessEnds thrown by finish reach run's catch.
                    throw (Exception) e.getCause();
                }
            }
        }
        // About half a second of looper time after each line.
        steps(5);
    }

    // the visible view with this id name or shown text, in the newest screen first
    private View find(String name) {
        // report first, so the output stays current while tap and type lines poll for their view.
        report();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The newest dialog is searched first, so a dialog on top wins over one beneath it with
        // the same name.
        for (int i = shown.size() - 1; i >= 0; i--) {
            for (View v : shown.get(i).isShowing() ? views(shown.get(i).getWindow().getDecorView(), new ArrayList<>()) : List.<View>of()) {
                // id returns the name with a trailing space, hence trim; text must match the whole
                // shown text.
                if (name.equals(id(v).trim()) || v instanceof TextView && name.contentEquals(((TextView) v).getText())) return v;
            }
        }
        return null;
    }

    private static List<View> views(View v, List<View> shown) {
        if (v.isShown()) shown.add(v);
        // Children are visited only when the group itself is shown, so hidden subtrees are skipped
        // entirely.
        for (int i = 0; v.isShown() && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), shown);
        return shown;
    }

    private static String id(View v) {
        // Only ids above 0xffffff are looked up as resource entries; others, including View.NO_ID
        // (-1), give an empty string.
        return v.getId() > 0xffffff ? v.getResources().getResourceEntryName(v.getId()) + " " : "";
    }

    // the main looper runs on in 100 ms steps while the servers answer on their threads
    private void steps(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            report();
            // A real 20 ms sleep lets the server threads answer, then the main looper advances by
            // 100 ms.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
        report();
    }

    // prints what is new: started activities (the system starts this app's), screens, toasts, callbacks
    private void report() {
        // Drains every intent started since the last report.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            print("activity " + i);
            try {
                // Only activities whose class is on the classpath are created; an intent without a
                // component throws NullPointerException and is skipped like an unknown class.
                Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).create();
            } catch (ClassNotFoundException | NullPointerException notOfThisApp) {
            }
        }
        ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && !screens.containsKey(d)).forEach(this::look);
        // Only the latest toast's text is printed, even if several were shown since the last
        // report.
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            print("toast " + ShadowToast.getTextOfLatestToast());
        }
        // matches covers the whole tag, so only the exact tags game and host are printed.
        List<ShadowLog.LogItem> items = ShadowLog.getLogs().stream().filter(l -> l.tag.matches("game|host")).toList();
        for (; logs < items.size(); logs++) print(items.get(logs).tag + ": " + items.get(logs).msg);
    }

    // prints the screen (layout name, dialog class, visible texts and views) if new or changed
    private void look(Dialog d) {
        StringBuilder s = new StringBuilder();
        for (View v : views(d.getWindow().getDecorView(), new ArrayList<>())) {
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : "";
            // An empty EditText shows its hint in brackets, text is quoted, a Checkable shows [on]
            // or [off], a clickable view with a resource id shows [tap], and any other view is
            // left out.
            String shown = v instanceof EditText && text.length() == 0 ? "[" + ((TextView) v).getHint() + "]"
                    : text.length() > 0 ? "\"" + text + "\""
                    : v instanceof Checkable ? (((Checkable) v).isChecked() ? "[on]" : "[off]")
                    : v.hasOnClickListeners() && !id(v).isEmpty() ? "[tap]" : null;
            if (shown != null) s.append("\n    ").append(id(v)).append(shown);
        }
        // put returns the previous text, so the screen is printed only when it is showing and its
        // text differs.
        if (d.isShowing() && !s.toString().equals(screens.put(d, s.toString()))) {
            // An AwDialog is named by its layout and tag; any other dialog by its class name.
            print("screen " + (d instanceof AwDialog ? ((AwDialog) d).getLayoutName() + " (" + ((AwDialog) d).getTag() + ")" : d.getClass().getName()) + s);
        }
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }
}

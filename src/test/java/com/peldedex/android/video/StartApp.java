/*
 * Drives the app under Robolectric from system properties, so a person can walk through its
 * screens without a device. start() sets up logging, the GData server and an optional account,
 * then opens the launcher intent. Each step acts on the top activity or on the showing dialog.
 * After each step, follow() pushes any activity that was started or pops one that finished, and
 * show() prints the result. open() must run before any step, because every step peeks at the
 * screens stack.
 */
package com.peldedex.android.video;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.peldedex.android.video.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.BindException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.stream.Collectors;

/**
 * The app's start under Robolectric: launches the manifest's launcher activity as Android would,
 * with the GData stand-in on this machine, and prints what each screen shows. -Dsteps takes a
 * user's steps, split by ';': tap:TEXT, long:TEXT (context menu), pick:ITEM (in the open dialog or
 * menu), type:TEXT (into the focused or first field), swipe (rightward), back, wait.
 * -Daccount=NAME puts a Google account on the device; -Dlog=true prints the log. Run it with the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	/**
	 * Stack of live activity controllers with the top screen first. Started activities are pushed
	 * onto it and finished ones are popped, and follow() never pops the last one, so peek() always
	 * has a screen once open() has run.
	 */
	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

	@Test
	public void start() throws Exception {
		// Boolean.getBoolean reads the system property "log", so only -Dlog=true routes
		// Robolectric's log to standard output.
		if (Boolean.getBoolean("log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// A BindException means port 80 is already held, which is taken to mean the server is
		// already running, so the run goes on using it instead of failing.
		try {
			Screen.startServer();
		} catch (BindException alreadyRunning) {
			System.out.println("(the GData stand-in already runs on port 80)");
		}
		Context context = RuntimeEnvironment.getApplication();
		// An account is added only when the property is non-empty, and it always gets the
		// com.google type.
		if (!System.getProperty("account", "").isEmpty()) {
			shadowOf(AccountManager.get(context)).addAccount(new Account(System.getProperty("account"), "com.google"));
		}
		// The package manager's launch intent names the launcher activity, the same intent the
		// home screen would send.
		open(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
		String steps = System.getProperty("steps", "");
		// For "tap:Faves", arg is "Faves". For "swipe" or "back" there is no colon, so indexOf
		// gives -1, arg becomes the whole step and goes unused. An unknown step does nothing but
		// still waits and prints.
		for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
			String arg = step.substring(step.indexOf(':') + 1);
			Activity top = screens.peek().get();
			Dialog dialog = ShadowDialog.getLatestDialog();
			// A showing dialog has its own window, so taps and typing look in the dialog's views.
			// Long press and swipe still go to the activity.
			View root = (dialog != null && dialog.isShowing() ? dialog.getWindow() : top.getWindow()).getDecorView();
			if (step.startsWith("tap:")) {
				Screen.tap(root, arg);
			} else if (step.startsWith("long:")) {
				Screen.longPress(top, arg);
			} else if (step.startsWith("pick:")) {
				Screen.pick(arg);
			} else if (step.startsWith("type:")) {
				View focused = root.findFocus();
				(focused instanceof EditText ? (EditText) focused : Screen.field(root)).setText(arg);
			} else if (step.equals("swipe")) {
				Screen.swipe(top);
			} else if (step.equals("back")) {
				// back calls the activity's own onBackPressed. If that finishes the activity,
				// follow() below pops it.
				top.onBackPressed();
			}
			// The condition never holds, so this waits out the 2500 limit, which gives background
			// loads time to land before the screen is read.
			Screen.waitFor(() -> false, 2500);
			follow();
			show(step);
		}
	}

	/**
	 * The previous top is paused and stopped first, as Android does when a new activity covers it,
	 * and setup() takes the new one through create, start and resume. The trailing follow() means
	 * an activity that starts another at once is followed too, through recursion.
	 */
	private void open(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (!screens.isEmpty()) {
			screens.peek().pause().stop();
		}
		screens.push(Robolectric.buildActivity(type, intent).setup());
		show("start " + type.getSimpleName());
		Screen.waitFor(() -> false, 2500);
		follow();
	}

	/** Opens what the top screen started, and returns from screens that finished. */
	private void follow() throws Exception {
		Activity top = screens.peek().get();
		// The bottom activity is never popped, even while finishing, so the stack is never left
		// empty.
		if (top.isFinishing() && screens.size() > 1) {
			screens.pop().pause().stop().destroy();
			// The finished activity's result and its own intent go to the screen below as if
			// answering that request. restart, start and resume then bring that screen back to the
			// front.
			Intent result = shadowOf(top).getResultIntent();
			shadowOf(screens.peek().get()).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), result);
			screens.peek().restart().start().resume();
			Screen.waitFor(() -> false, 2500);
		}
		// getNextStartedActivity consumes the intent, so each start is opened only once. An
		// implicit intent, such as view or share, has no component and cannot be built here, so it
		// is only printed.
		Intent started = shadowOf(screens.peek().get()).getNextStartedActivity();
		if (started != null && started.getComponent() != null) {
			open(started);
		} else if (started != null && started.getComponent() == null) {
			System.out.println("(started outside the app: " + started + ")");
		}
	}

	/**
	 * Prints the top activity and any showing dialog. When the server exists and
	 * MainActivity.TOKEN is non-empty, it also prints each playlist the server holds for that
	 * token with its video titles.
	 */
	private void show(String step) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		StringBuilder remote = new StringBuilder();
		if (Screen.server != null && !MainActivity.TOKEN.isEmpty()) {
			remote.append("--- the account's playlists on the GData stand-in ---\n");
			Screen.server.playlists(MainActivity.TOKEN).values().forEach(p -> remote.append(p.title).append(": ")
					.append(p.entries.values().stream().map(v -> v.title).collect(Collectors.toList())).append('\n'));
		}
		System.out.println("\n=== after " + step + " ===\n" + Screen.describe(screens.peek().get())
				+ (dialog != null && dialog.isShowing() ? "--- dialog ---\n" + Screen.describe(dialog) : "") + remote);
	}
}

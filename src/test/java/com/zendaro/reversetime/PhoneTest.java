/*
 * Sets up a Robolectric phone for the app's tests. Once per test class it starts the in-process
 * stub server on the port in MainActivity.IP. Before each test it runs AsyncTasks on the calling
 * thread, links the app's data directory under ANDROID_DATA and fixes the device id. Helpers then
 * drive the screens: start launches MainActivity, answer completes the keypad MainActivity opened
 * for a result, and addItem submits a new item, while the list helpers read or tap rows.
 * Subclasses must call start or registered first, since main and controller stay null until then.
 */
package com.zendaro.reversetime;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.net.BindException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.AppServer;

/** A phone for the tests: the server replacement up, the app's data where DealPicture looks, a user's taps. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {
	/**
	 * The order matches the string "0123456789*-" in press: indexes 0 to 9 are the digits, 10 is
	 * confirm and 11 is back, so '*' maps to R.id.xconfirm.
	 */
	static final int[] KEYS = { R.id.x0, R.id.x1, R.id.x2, R.id.x3, R.id.x4, R.id.x5, R.id.x6, R.id.x7, R.id.x8,
			R.id.x9, R.id.xconfirm, R.id.xback };
	/**
	 * Set by start; addItem uses it to pause and resume MainActivity.
	 */
	ActivityController<MainActivity> controller;
	MainActivity main;

	/**
	 * A BindException means the port is already taken, and the tests go on against whatever is
	 * listening there.
	 */
	@BeforeClass
	public static void server() throws Exception {
		try {
			AppServer.main(new String[] { "" + URI.create(MainActivity.IP).getPort() });
		} catch (BindException alreadyUp) {
		}
	}

	@Before
	public void phone() throws Exception {
		// tasks run on the calling thread; their onPostExecute waits for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Context app = RuntimeEnvironment.getApplication();
		// ANDROID_DATA must be set in the environment, or Paths.get fails on null.
		Path link = Paths.get(System.getenv("ANDROID_DATA"), "data", app.getPackageName());
		Files.createDirectories(link.getParent());
		// The old link is removed first because createSymbolicLink fails when the path already
		// exists from an earlier test.
		Files.deleteIfExists(link);
		Files.createSymbolicLink(link, app.getDataDir().toPath());
		// A fixed ANDROID_ID makes every test present the same device.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "phone-1");
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Presses keypad keys: digits, '*' confirm, '-' back. */
	static void press(Acquire acquire, String keys) {
		for (char c : keys.toCharArray()) {
			// Any character outside "0123456789*-" gives index -1 and an
			// ArrayIndexOutOfBoundsException; for example, "12*" clicks x1, x2 and then xconfirm.
			acquire.findViewById(KEYS["0123456789*-".indexOf(c)]).performClick();
		}
	}

	/** Answers the keypad that MainActivity started, and hands its result back. */
	Acquire answer(String keys) {
		// This takes the oldest pending start-for-result; when there is none, next is null and
		// next.intent throws.
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		Acquire acquire = Robolectric.buildActivity(Acquire.class, next.intent).setup().get();
		press(acquire, keys);
		// The result code and intent are whatever the keypad set after the presses.
		shadowOf(main).receiveResult(next.intent, shadowOf(acquire).getResultCode(), shadowOf(acquire).getResultIntent());
		idle();
		return acquire;
	}

	MainActivity start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		idle();
		return main;
	}

	/** First run with protection password 1234. */
	MainActivity registered() {
		start();
		answer("1234*");
		// This works only if MainActivity opens a second keypad once the first result has been
		// handled.
		answer("1234*");
		return main;
	}

	AddItemActivity addItem(String name, String url, String user, String pass) {
		shadowOf(main).clickMenuItem(R.id.action_New);
		// This takes the intent that the New menu click started.
		Intent intent = shadowOf(main).getNextStartedActivity();
		AddItemActivity add = Robolectric.buildActivity(AddItemActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.actvItemName)).setText(name);
		((TextView) add.findViewById(R.id.etItemUrl)).setText(url);
		((TextView) add.findViewById(R.id.etUserName)).setText(user);
		((TextView) add.findViewById(R.id.etUserpassword)).setText(pass);
		add.findViewById(R.id.btSubbmit).performClick();
		idle();
		// Pausing and resuming, as on a return from AddItemActivity, runs MainActivity's lifecycle
		// callbacks before the test reads the list.
		controller.pause().resume();
		return add;
	}

	ListView list() {
		return (ListView) main.findViewById(R.id.listViewItem);
	}

	/** The item names the list shows. */
	List<String> names() {
		ListAdapter adapter = list().getAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row is built fresh with a null convert view, so the names come from the
			// adapter's data in position order, not from the views on screen.
			names.add(((TextView) adapter.getView(i, null, list()).findViewById(R.id.titleTextView)).getText().toString());
		}
		return names;
	}

	/** Types into the latest dialog's field (none: 0) and confirms it. */
	static void dialog(int field, String text) {
		// Uses the newest dialog shown; a field of 0 skips the typing, which longPress relies on
		// to confirm without input.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		if (field != 0) {
			((EditText) dialog.findViewById(field)).setText(text);
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Long-presses a row and confirms the deletion. */
	void longPress(int row) {
		// The listener is called directly with a null view, so the handler must work from position
		// and id alone, as it must in tap.
		list().getOnItemLongClickListener().onItemLongClick(list(), null, row, list().getAdapter().getItemId(row));
		dialog(0, null);
	}

	void tap(int row) {
		list().performItemClick(null, row, list().getAdapter().getItemId(row));
	}
}

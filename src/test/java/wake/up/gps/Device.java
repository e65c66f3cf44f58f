/*
 * Drives MainActivity under Robolectric the way a user and a GPS receiver would. The static
 * helpers launch, tap, fix, gps and idle are also used by MainActivityTest, while run feeds each
 * script line to act and then to show. act keeps the main and settings activity controllers in
 * fields, so a menu line that opens settings must come before any set or back line. show always
 * idles the main looper first and remembers the toast count, so each toast is printed once.
 */
package wake.up.gps;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the phone's part: launches MainActivity from the manifest's launcher entry with GPS on,
 * then carries out the lines of the file that -Dscript names, printing what the screen shows
 * after each. The tests use its steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Device {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static LocationManager locationManager() {
		return (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Runs everything already queued on the main looper, since Robolectric's paused looper leaves
	 * posted work waiting until it is asked to run it.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> launch() throws ClassNotFoundException {
		// GPS is enabled first so that the activity finds the provider on when it starts.
		gps(true);
		// The class comes from the manifest's launcher intent; the cast assumes it is
		// MainActivity, and setup() takes the activity through create, start and resume.
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		Class<?> c = Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity((Class<MainActivity>) c, intent).setup();
	}

	/** A press on the map at pixel x, y, released after ms milliseconds. */
	static void tap(View map, int x, int y, long ms) {
		long down = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Both events share the down time and only the up event's time is ms later, so the press
		// length is set without moving the clock.
		map.dispatchTouchEvent(MotionEvent.obtain(down, down + ms, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A GPS fix, a second after the one before, as the app asks for at most one a second. */
	static void fix(double lat, double lon, float speed) {
		// Moves the looper clock, and SystemClock with it, on by one second before the fix is
		// stamped.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setSpeed(speed);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		// The shadow hands the fix to the registered location listeners; the idle then runs
		// whatever they posted.
		shadowOf(locationManager()).simulateLocation(l);
		idle();
	}

	static void gps(boolean on) {
		// The idle lets the activity react to the provider change, such as by showing or hiding
		// its GPS dialog.
		shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
		idle();
	}

	/**
	 * Controller of the activity being scripted; show always reads this one, even while settings
	 * is open.
	 */
	ActivityController<MainActivity> map;
	/**
	 * Activity started by the last menu line, if its intent named a class; set and back need it.
	 */
	ActivityController<? extends Activity> settings;
	/**
	 * Number of toasts already reported, so that show prints only a new one.
	 */
	int toasts;

	@Test
	public void run() throws Exception {
		map = launch();
		View m = map.get().findViewById(R.id.myMap);
		show("launch, map " + m.getWidth() + "x" + m.getHeight() + " px");
		// The file comes from the script system property; a blank line splits into one empty word,
		// is reported as unknown and is still followed by show.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("script")))) {
			if (!act(line.trim().split("\\s+")))
				System.out.println("unknown line, skipped: " + line);
			show(line);
		}
	}

	@SuppressWarnings("unchecked")
	boolean act(String[] w) throws Exception {
		switch (w[0]) {
		case "tap":
			tap(map.get().findViewById(R.id.myMap), Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3 ? Long.parseLong(w[3]) : 50);
			return true;
		case "start":
			map.get().findViewById(R.id.startBtn).performClick();
			return true;
		case "fix":
			fix(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Float.parseFloat(w[3]));
			return true;
		case "gps":
			gps(w[1].equals("on"));
			return true;
		case "yes":
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			return true;
		case "menu":
			// The menu item is looked up by its resource name; peek leaves the started intent
			// queued, so show still prints it.
			shadowOf(map.get()).clickMenuItem(map.get().getResources().getIdentifier(w[1], "id", app().getPackageName()));
			Intent next = shadowOf(app()).peekNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				// The map is paused before settings is built, as when a real activity comes to the
				// front.
				map.pause();
				settings = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup();
			}
			return true;
		case "set":
			// Expects settings to hold a SettingsPreference; a key that is not a ListPreference is
			// taken to be an EditTextPreference.
			Preference p = ((SettingsPreference) settings.get()).findPreference(w[1]);
			if (p instanceof ListPreference)
				((ListPreference) p).setValue(w[2]);
			else
				((EditTextPreference) p).setText(w[2]);
			return true;
		case "back":
			// Settings is torn down and the map resumed, which is the point at which MainActivity
			// reads the new values.
			settings.pause().stop().destroy();
			map.resume();
			return true;
		}
		return false;
	}

	void show(String line) {
		// Idles first so that the screen reflects everything the last line set off.
		idle();
		MainActivity a = map.get();
		System.out.println("> " + line);
		System.out.println("  info: " + ((TextView) a.findViewById(R.id.info)).getText().toString().replace("\n", " | "));
		System.out.println("  speed: " + ((TextView) a.findViewById(R.id.avgspeed)).getText());
		System.out.println("  Start enabled: " + a.findViewById(R.id.startBtn).isEnabled());
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast().replace("\n", " | "));
		toasts = ShadowToast.shownToastCount();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null && d.isShowing())
			System.out.println("  dialog: " + shadowOf(d).getTitle());
		Vibrator v = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		if (shadowOf(v).isVibrating()) {
			System.out.println("  vibration: " + shadowOf(v).getMilliseconds() + " ms");
			// Idles the looper for the length of the vibration so that it has ended before the
			// next line and is not reported again.
			ShadowLooper.idleMainLooper(shadowOf(v).getMilliseconds(), TimeUnit.MILLISECONDS);
		}
		// getNextStartedActivity removes each intent as it returns it, so every started activity
		// is printed once; an implicit intent is shown by its action.
		for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
			System.out.println("  started: " + (i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()));
	}
}

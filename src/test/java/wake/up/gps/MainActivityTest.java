/*
 * Checks MainActivity one feature at a time: placing points on the map, starting the alarm,
 * tracking fixes, the GPS dialog, the menu and the round trip through settings. Each test gets a
 * freshly launched activity from Device.launch, plus helpers that press relative to the map's
 * centre and read its texts. The setup clears MainActivity's static fields first, because they
 * outlive a single test and would otherwise carry one test's state into the next.
 */
package wake.up.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	// The map's default centre.
	static final double LAT = 47.533571, LON = 19.033851;

	ActivityController<MainActivity> controller;
	MainActivity activity;
	MapView map;

	@Before
	public void launch() throws Exception {
		MainActivity.started = false;
		MainActivity.alarmclock = null;
		MainActivity.droid = null;
		controller = Device.launch();
		activity = controller.get();
		map = activity.findViewById(R.id.myMap);
	}

	/**
	 * Presses dx pixels right of the map's centre, on its middle row, for ms milliseconds.
	 */
	void tap(int dx, long ms) {
		Device.tap(map, map.getWidth() / 2 + dx, map.getHeight() / 2, ms);
	}

	void start() {
		activity.findViewById(R.id.startBtn).performClick();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	GeoPoint centre() {
		// With the stub projection the view's centre pixel maps straight back to the controller's
		// centre, so this reads where the map is centred, within rounding.
		return map.getProjection().fromPixels(map.getWidth() / 2, map.getHeight() / 2);
	}

	boolean vibrating() {
		return shadowOf(activity.vib).isVibrating();
	}

	@Test
	public void launchCentresOnTheDefaultPointElseOnTheLastFix() throws Exception {
		// A tolerance of one microdegree absorbs rounding through the Mercator round trip.
		assertEquals(LAT * 1E6, centre().getLatitudeE6(), 1);
		assertEquals(LON * 1E6, centre().getLongitudeE6(), 1);
		// A fix before a second launch makes that new activity centre on the fix instead of on the
		// default point.
		Device.fix(47.5, 19.1, 0);
		activity = Device.launch().get();
		map = activity.findViewById(R.id.myMap);
		assertEquals(47500000, centre().getLatitudeE6(), 1);
		assertEquals(19100000, centre().getLongitudeE6(), 1);
	}

	@Test
	public void quickTapsPlaceAtMostFivePoints() {
		tap(0, 50);
		tap(100, 50);
		// The third press, held 100 ms on the first point, leaves the count at two.
		tap(0, 100);
		assertEquals(2, activity.pointsOverlay.size());
		Location first = activity.pointsOverlay.getAlarmOverlayItem(0).getLocation();
		Location second = activity.pointsOverlay.getAlarmOverlayItem(1).getLocation();
		assertEquals(LAT, first.getLatitude(), 1E-6);
		assertEquals(LON, first.getLongitude(), 1E-6);
		assertEquals(LAT, second.getLatitude(), 1E-6);
		// 100 pixels east along the centre row come to 323 m at the zoom the activity uses.
		assertEquals(323, first.distanceTo(second), 1);
		// Four more presses try to bring the count to six; the last is refused with the limit
		// toast, so the count stays at five.
		for (int i = 0; i < 4; ++i)
			tap(10 * i, 50);
		assertEquals(5, activity.pointsOverlay.size());
		assertEquals("Maximum 5pont helyezhető el!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startNeedsAPoint() {
		// Starting with no point shows a toast and leaves the button enabled and started false.
		start();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Nincs egyetlen ébresztési pont sem!"));
		assertTrue(activity.findViewById(R.id.startBtn).isEnabled());
		assertFalse(MainActivity.started);
		tap(0, 50);
		start();
		assertFalse(activity.findViewById(R.id.startBtn).isEnabled());
		assertTrue(MainActivity.started);
	}

	@Test
	public void trackingFollowsTheFixAndShowsDistancesAndMinutes() {
		tap(100, 50);
		start();
		// Once started, a fix recentres the map on itself and adds one marker to currentOverlay.
		Device.fix(47.54, 19.04, 4);
		assertEquals(47540000, centre().getLatitudeE6(), 1);
		assertEquals(1, activity.currentOverlay.size());
		Device.fix(LAT, LON, 4);
		// From the default centre the point 100 px east is 323 m away; two fixes at 4 m/s give the
		// average, and this distance is beyond the wake distance, so nothing vibrates.
		assertEquals("Távolságok:\n1. : 323m ~1.0min", text(R.id.info));
		assertEquals("4 m/s", text(R.id.avgspeed));
		assertFalse(vibrating());
	}

	@Test
	public void aFixWithinTheDistanceWakesUpAndEveryPointIsMeasured() {
		tap(0, 50);
		tap(100, 50);
		start();
		// A fix right on the first point is within the wake distance and vibrates for the default
		// 250 ms, while the second point still gets its 323 m measured.
		Device.fix(LAT, LON, 1);
		assertTrue(vibrating());
		assertEquals(250, shadowOf(activity.vib).getMilliseconds());
		assertEquals("Ébresztő !!!", ShadowToast.getTextOfLatestToast());
		assertEquals(323, activity.pointsOverlay.getAlarmOverlayItem(1).getDistance());
	}

	@Test
	public void gpsOffAsksToTurnItOn() {
		Device.gps(false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("GPS nincs bekapcsolva!", shadowOf(dialog).getTitle());
		// The positive button opens the system location settings.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Device.idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		// Turning GPS on and off again brings the dialog back so the negative button can be tried;
		// it only hides the dialog.
		Device.gps(true);
		Device.gps(false);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Device.idle();
		assertFalse(dialog.isShowing());
		Device.gps(true);
		Device.gps(false);
		// The same dialog object shows again, and enabling GPS hides it without any button press.
		assertTrue(dialog.isShowing());
		Device.gps(true);
		assertFalse(dialog.isShowing());
		// After a rotation the dialog belongs to the new activity.
		controller.recreate();
		Device.gps(false);
		assertSame(controller.get(), ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
	}

	@Test
	public void deletePointsDropsThemAndTapsAddNewOnes() {
		tap(0, 50);
		tap(100, 50);
		shadowOf(activity).clickMenuItem(R.id.deletePoints);
		// Deleting empties the overlay but leaves it on the map, so a later tap still adds a point
		// there.
		assertEquals(0, activity.pointsOverlay.size());
		tap(0, 50);
		assertEquals(1, activity.pointsOverlay.size());
		assertTrue(map.getOverlays().contains(activity.pointsOverlay));
	}

	@Test
	public void settingsChosenAreUsedOnResume() {
		shadowOf(activity).clickMenuItem(R.id.settingsMenu);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsPreference.class.getName(), intent.getComponent().getClassName());
		controller.pause();
		// Builds the settings activity from the intent the menu started, after pausing the map as
		// the system would.
		ActivityController<SettingsPreference> settings = Robolectric.buildActivity(SettingsPreference.class, intent).setup();
		ListPreference vibration = (ListPreference) settings.get().findPreference("vibrationSettings");
		// The vibration list starts at 250; both values are stored as strings and show up as
		// numbers in MainActivity's static fields once the map resumes.
		assertEquals("250", vibration.getValue());
		vibration.setValue("1000");
		((EditTextPreference) settings.get().findPreference("distanceSettings")).setText("120");
		settings.pause().stop().destroy();
		controller.resume();
		assertEquals(1000, MainActivity.vibrate_time);
		assertEquals(120, MainActivity.distance);
	}

	@Test
	public void theAverageSpeedIsOfTheLastFiveSpeeds() {
		tap(0, 50);
		start();
		for (int speed = 1; speed <= 5; ++speed)
			Device.fix(LAT + speed / 1E4, LON, speed);
		assertEquals("3 m/s", text(R.id.avgspeed));
	}

	@Test
	public void noSpeedOrAZeroSpeedShowsZero() {
		tap(100, 50);
		// Before start a fix shows 0 m/s and a 0 m distance and leaves the map on the default
		// centre.
		Device.fix(47.54, 19.04, 3);
		assertEquals("0 m/s", text(R.id.avgspeed));
		assertEquals("Távolságok:\n1. : 0m ~0.0min", text(R.id.info));
		assertEquals(LAT * 1E6, centre().getLatitudeE6(), 1);
		start();
		Device.fix(LAT, LON, 0);
		// After start a zero speed still gives the 323 m distance but shows 0.0 minutes.
		assertEquals("Távolságok:\n1. : 323m ~0.0min", text(R.id.info));
	}

	@Test
	public void updatesStopOnPauseAndResumeAgain() {
		// Pausing must unregister the only location listener, and resuming must register exactly
		// one again, not a second.
		controller.pause();
		assertEquals(0, shadowOf(Device.locationManager()).getLocationUpdateListeners().size());
		controller.resume();
		assertEquals(1, shadowOf(Device.locationManager()).getLocationUpdateListeners().size());
	}
}

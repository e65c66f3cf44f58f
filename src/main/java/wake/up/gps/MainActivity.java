/*
 * Map screen for a GPS wake-up alarm: map taps place points, the start button arms the alarm, and
 * each GPS fix is checked against the points. While armed, a fix recenters the map, refreshes
 * every point's distance, vibrates and toasts when any point is within the configured distance,
 * and moves the position marker. Every fix, armed or not, rewrites the info box. Updates run only
 * between onResume, which also reloads preferences, and onPause.
 */
package wake.up.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class MainActivity extends MapActivity implements View.OnClickListener {

	MapView myMap;
	MapController myController;
	List<Overlay> myOverlays;
	LocationManager locManager;
	Vibrator vib;
	
	Location lastKnowLocation;
	CurrentLocationItemizedOverlay currentOverlay;
	PointsItemizedOverlay pointsOverlay;
	
	/**
	 * These statics outlive one instance; onCreate rebinds views and toasts each time but loads
	 * the drawables only once.
	 */
	static TextView infoBox;
	static TextView avgSpeed;
	static Drawable alarmclock;
	static Drawable droid;
	AlertDialog gpsTurnOn;
	static Button startBtn;
	static Toast wakeUp;
	static Toast noWakeUpPoints;
	
	static int vibrate_time = 300;
	static int distance = 50;
	
	static boolean started = false;
	
	private LocationListener locListener = new LocationListener() {
		
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
			
		}
		
		@Override
		public void onProviderEnabled(String provider) {
			// Keeps the enable-GPS prompt in step with the provider: hidden when GPS comes on,
			// shown when it goes off.
			gpsTurnOn.dismiss();
		}
		
		@Override
		public void onProviderDisabled(String provider) {
			gpsTurnOn.show();
		}
		
		@Override
		public void onLocationChanged(Location location) {
			// Degrees to integer microdegrees, e.g. 47.5 becomes 47500000.
			GeoPoint p = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
			if (started) {
				myController.animateTo(p);
				// This also refreshes each point's distance.
				if (pointsOverlay.withInAnyLocation(location, distance)) {
					// Cancelling first restarts the buzz on each fix inside the range instead of
					// stacking vibrations.
					vib.cancel();
					vib.vibrate(vibrate_time);
					Log.d("NIK","REZEG");
					wakeUp.show();
				}
				currentOverlay.setItem(new OverlayItem(p, null, null));
				currentOverlay.addSpeed(location.getSpeed());
			}	
			// Runs before arming too, showing stored distances (0 until armed) and 0 m/s, since
			// Math.round of the NaN average is 0.
			float avg_speed = currentOverlay.getAvgSpeed();
			StringBuilder sb = new StringBuilder("Távolságok:");
			for (byte i=0;i<pointsOverlay.size();++i) {
				// Meters over m/s gives seconds, /60 minutes: 1200 m at 5 m/s is 240 s, 4 min. A
				// zero average gives Infinity, an empty one NaN; both show as 0.
				float min = pointsOverlay.getAlarmOverlayItem(i).getDistance() / avg_speed / 60.0f;
				if (Float.isInfinite(min) || Float.isNaN(min))
					min=0;
				else
					min=Math.round(min);
				sb.append("\n" + (i+1) + ". : "  + pointsOverlay.getAlarmOverlayItem(i).getDistance() + "m" + " ~" + min + "min");
			}
			infoBox.setText(sb);
			avgSpeed.setText(Math.round(avg_speed) + " m/s");
		}
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		myMap = (MapView) findViewById(R.id.myMap);
		myMap.setBuiltInZoomControls(true);
		myController=myMap.getController();
		myController.setZoom(15);
		// Last know location
		locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		// May be null when GPS has no cached fix, hence the fixed fallback center.
		lastKnowLocation = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (lastKnowLocation!=null) {
			myController.setCenter(new GeoPoint((int)(lastKnowLocation.getLatitude() * 1E6), (int)(lastKnowLocation.getLongitude() * 1E6)));			
		}
		else {
			myController.setCenter(new GeoPoint(47533571, 19033851));
		}
		
		if (alarmclock==null)
			alarmclock = getResources().getDrawable(R.drawable.alarmclock);	
		if (droid == null)
			droid = getResources().getDrawable(R.drawable.android);
		
		pointsOverlay = new PointsItemizedOverlay(this, alarmclock);
		// Taps add points only once a projection is set.
		pointsOverlay.setProjection(myMap.getProjection());
		currentOverlay = new CurrentLocationItemizedOverlay(droid);
		
		myOverlays=myMap.getOverlays();
		myOverlays.add(currentOverlay);
		myOverlays.add(pointsOverlay);
		
		// Each instance builds its own dialog, so a recreated activity shows none bound to the old one.
		if (gpsTurnOn==null) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle("GPS nincs bekapcsolva!");
			adb.setMessage("Szeretnéd bekapcsolni?");
			adb.setPositiveButton("Igen", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface v, int w) {
					MainActivity.this.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			adb.setNegativeButton("Nem", null);
			gpsTurnOn = adb.create();
		}
		
		startBtn = (Button) findViewById(R.id.startBtn);
		startBtn.setOnClickListener(this);	
		infoBox = (TextView) findViewById(R.id.info);
		avgSpeed = (TextView) findViewById(R.id.avgspeed);
		
		noWakeUpPoints = Toast.makeText(this, Html.fromHtml("Nincs egyetlen ébresztési pont sem!<br /><br /><b>Klikk a térképre, hogy megjelölj pontokat!</b>"), Toast.LENGTH_LONG);
		wakeUp = Toast.makeText(this, "Ébresztő !!!", Toast.LENGTH_SHORT);
		
		vib = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		

	}

	@Override
	protected void onResume() {
		// Paired with removeUpdates in onPause so the listener runs only while in the foreground;
		// at most about once a second and after 1 m of movement.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1.0f, locListener);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Stored as strings; missing keys fall back to 250 ms and 50 m, replacing the field
		// initializers, and a non-numeric value makes Integer.valueOf throw.
		vibrate_time = Integer.valueOf(settings.getString("vibrationSettings", "250"));
		distance = Integer.valueOf(settings.getString("distanceSettings", "50"));
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		locManager.removeUpdates(locListener);
		
		super.onPause();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.deletePoints:
	    	// Clearing swaps in a fresh empty overlay; its projection must be set again or taps
	    	// would be ignored.
	    	myOverlays.remove(this.pointsOverlay);
	    	pointsOverlay = null;
	    	pointsOverlay = new PointsItemizedOverlay(this, alarmclock);
	    	pointsOverlay.setProjection(myMap.getProjection());
	    	myOverlays.add(pointsOverlay);
	    	break;
	    case R.id.settingsMenu:
	    	startActivity(new Intent(this, SettingsPreference.class));
	    	break;
	    }
	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// The button is disabled only when Start succeeds, so a press with no points can be
		// retried.
		if (v.getId() == R.id.startBtn && Start()) {
			v.setEnabled(false);
		}
	}

	private boolean Start() {
		if (pointsOverlay.size() == 0) {
			noWakeUpPoints.show();
			return false;
		}
		MainActivity.started = true;
		return true;
	}
	
}

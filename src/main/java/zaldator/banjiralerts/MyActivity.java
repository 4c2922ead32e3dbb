/*
 * Hosts the navigation drawer and swaps fragments into one frame container in response to drawer
 * picks, search results and location fixes. On a create with no stored Parse user id, it registers
 * a user through a cloud call and records the returned id in shared preferences. Picking Home
 * connects a Play services location client. onConnected then asks for updates, and the first
 * onLocationChanged stores the coordinates, shows Home with them and removes the request. onStop
 * tears the client down and zeroes the stored coordinates, so location state lasts only while the
 * activity is visible.
 */
package zaldator.banjiralerts;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import zaldator.banjiralerts.database.DatabaseTipsAdapter;
import com.zaldator.banjiralerts.fragment.FavouriteFragment;
import com.zaldator.banjiralerts.fragment.HomeFragment;
import com.zaldator.banjiralerts.fragment.MyContactFragment;
import com.zaldator.banjiralerts.fragment.RecentAlertFragment;
import com.zaldator.banjiralerts.fragment.RiverCamFragment;
import com.zaldator.banjiralerts.fragment.RoadCamFragment;
import com.zaldator.banjiralerts.fragment.TipsFragment;
import com.zaldator.banjiralerts.fragment.TweetDialogFragment;
import com.zaldator.banjiralerts.views.LoginActivity;
import zaldator.banjiralerts.global.CommonFunctions;
import zaldator.banjiralerts.global.Constants;
import zaldator.banjiralerts.global.GooglePlayServices;
import zaldator.banjiralerts.parse.ParseFunctions;
import zaldator.banjiralerts.table.User;
import com.zaldator.banjiralerts.views.SearchActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.parse.FunctionCallback;
import com.parse.ParseException;

import java.util.HashMap;

public class MyActivity extends ActionBarActivity implements AdapterView.OnItemClickListener,
		LocationListener,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener {

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle drawerToggle;
	private ListView drawerListView;
	/**
	 * Backs both the drawer rows and the action bar title, so each clicked position has a matching
	 * title.
	 */
	private String[] drawerTitles;

	private SharedPreferences prefs;
	/**
	 * Created once and reused by the login callback, the location callback and onStop, and each
	 * write is followed by commit().
	 */
	private SharedPreferences.Editor editor;

	private GooglePlayServices googlePlayServices;
	/**
	 * Connected only when Home is picked and disconnected in onStop; its requests use the
	 * locationRequest built by googlePlayServices.
	 */
	private LocationClient locationClient;
	private LocationRequest locationRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);

		prefs = getSharedPreferences("APP_PARAMETERS", MODE_PRIVATE);
		editor = prefs.edit();
		// The id is missing only until a login call succeeds, so the call is retried on every
		// create until one does.
		if (!prefs.contains("parse_user_id")) simulateLogin();

		googlePlayServices = new GooglePlayServices(this);
		locationRequest = googlePlayServices.initializeLocationClient();
		// Must be assigned before the default drawer click below, because picking Home calls
		// isConnected() or connect() on it; the activity serves as both connection callback and
		// failure listener.
		locationClient = new LocationClient(this, this, this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("");

		drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer);
		drawerListView = (ListView) findViewById(R.id.left_drawer);

		// Set the adapter for the list view
		drawerTitles = getResources().getStringArray(R.array.planets_array);
		drawerListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, drawerTitles));
		// Set the list's click listener
		drawerListView.setOnItemClickListener(this);

		drawerToggle = new ActionBarDrawerToggle(this,
				drawerLayout, /* DrawerLayout object */
				toolbar, /* nav drawer image to replace 'Up' caret */
				R.string.app_name, /* "open drawer" description for accessibility */
				R.string.app_name /* "close drawer" description for accessibility */
		);
		drawerLayout.setDrawerListener(drawerToggle);

		// onItemClick never reads its view argument, so it does not matter what getChildAt returns
		// before the list is laid out.
		int defaultPosition = 0;
		// Goes through the same path as a tap, which is why drawerTitles and locationClient have
		// to be set before this call.
		drawerListView.performItemClick(
				drawerListView.getChildAt(defaultPosition),
				defaultPosition,
				drawerListView.getItemIdAtPosition(defaultPosition)
		);

		// The tips database is created, opened and closed on every create, and the same sequence
		// runs again after a successful login.
		DatabaseTipsAdapter databaseTipsAdapter = new DatabaseTipsAdapter(MyActivity.this);
		databaseTipsAdapter.createDatabase();
		databaseTipsAdapter.open();
		databaseTipsAdapter.close();
	}

	/**
	 * Sends the stored installation id and profile fields to the Parse cloud function "Login"; the
	 * answer arrives later in done(), so onCreate carries on without a user id.
	 */
	private void simulateLogin() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("InstallationId", prefs.getString("installation_id", ""));
		params.put("name", "Test User");
		params.put("email", "test.user@mail.example");
		params.put("twitterID", "");
		params.put("imageURL", "");

		final CommonFunctions commonFunctions = new CommonFunctions(MyActivity.this);
		final DatabaseTipsAdapter databaseTipsAdapter = new DatabaseTipsAdapter(MyActivity.this);

		ParseFunctions parseFunctions = new ParseFunctions(MyActivity.this);
		parseFunctions.performParseTransaction("Login", params, new FunctionCallback<Object>() {
			@Override
			public void done(Object o, ParseException e) {
				if ( e == null ) {
					// The result's string form becomes the user id, and committing it stops later
					// creates from calling simulateLogin again.
					editor.putString("parse_user_id", o.toString());
					editor.commit();

					// The local User record is keyed by the same id and installation id that the
					// server call used.
					User user = new User(
							o.toString(),
							prefs.getString("installation_id", ""),
							"",
							"Test User",
							"test.user@mail.example",
							""
					);
					user.save();

					// sync favourites with server
					commonFunctions.syncFavouritesWithServer();
					databaseTipsAdapter.createDatabase();
					databaseTipsAdapter.open();
					databaseTipsAdapter.close();
				}
				else {
					// On failure only the error is logged and parse_user_id stays unset, so the
					// next onCreate retries.
					Log.e("BANJIR_ALERTS", e.toString());
				}
			}
		});
	}

	/**
	 * Position 0 is Home; 1, 2, 4, 5 and 6 open fragments that are pushed on the back stack, 3 asks
	 * for a state first, 7 opens the tweet dialog and 8 the sign-in screen. Any other position shows
	 * a toast and leaves the current fragment.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Fragment fragment = null;
		// The title is set before the branch for every position, including 7 and 8, which leave
		// the frame as it was.
		getSupportActionBar().setTitle(drawerTitles[position]);
		if ( position > 0 ) {
			switch (position) {
				case 1 : // favourite
					fragment = new FavouriteFragment();
					break;
				case 2 : // recent
					fragment = new RecentAlertFragment();
					break;
				case 3 : // river cameras, of the state the user picks
					// fragment stays null here, so the shared transaction below is skipped; the
					// dialog commits its own replacement only when a state is tapped, and
					// dismissing it leaves the old screen under the new title.
					final String[] states = getResources().getStringArray(R.array.states_array);
					new AlertDialog.Builder(this).setItems(states, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSupportFragmentManager().beginTransaction()
									.replace(R.id.frame_container, RiverCamFragment.newInstance(states[which]))
									.addToBackStack(null)
									.commit();
						}
					}).show();
					break;
				case 4 : // road cameras
					fragment = new RoadCamFragment();
					break;
				case 5 : // tips & advisories
					fragment = new TipsFragment();
					break;
				case 6 : // my contacts
					fragment = new MyContactFragment();
					break;
				case 7 : // tweet
					// Shown through the framework fragment manager rather than the support one
					// that every other screen uses.
					new TweetDialogFragment().show(getFragmentManager(), "tweet");
					break;
				case 8 : // sign in
					startActivity(new Intent(MyActivity.this, LoginActivity.class));
					break;
				default:
					Toast.makeText(this, "Feature is coming soon..", Toast.LENGTH_LONG).show();
					break;
			}
			// Null for positions 3, 7 and 8 and for the default case, each of which handles the
			// screen itself.
			if (fragment != null) {
				FragmentManager fragmentManager = getSupportFragmentManager();
				fragmentManager.beginTransaction()
						.replace(R.id.frame_container, fragment)
						.addToBackStack(null)
						.commit();
			}
		}
		else {
			// home
			// check if location is enabled
			CommonFunctions commonFunctions = new CommonFunctions(MyActivity.this);
			// analyse results
			if ( commonFunctions.isLocationServiceEnabled() > -1 ) {
				// The Home fragment is then shown from onLocationChanged once a fix arrives. A client
				// still connected from an earlier pick reports no onConnected again, so the updates
				// are asked for here.
				if ( locationClient.isConnected() ) {
					startPeriodicUpdates();
				}
				else {
					locationClient.connect();
				}
			}
			else {
				// With location off, Home is shown at once with latitude and longitude both 0
				// instead of waiting for a fix.
				FragmentManager fragmentManager = getSupportFragmentManager();

				HomeFragment homeFragment = new HomeFragment();
				Bundle b = new Bundle();
				b.putDouble("lat", 0);
				b.putDouble("long", 0);
				homeFragment.setArguments(b);

				// Committed without addToBackStack, unlike the other screens, so this Home is not
				// put on the back stack.
				fragmentManager.beginTransaction().replace(R.id.frame_container, homeFragment).commit();
			}
		}
		// Closed for every position, including the default case and position 3 while its dialog is
		// still open.
		drawerLayout.closeDrawer(drawerListView);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		Log.d("BANJIR_ALERTS", "RC: " + requestCode + ", REC: " + resultCode + "; i: " + i);

		switch ( requestCode ) {
			// The request code passed to SearchActivity in onOptionsItemSelected.
			case Constants.REQUEST_CODE_SEARCH_ACTIVITY :
				// Only RESULT_OK replaces the frame; a cancelled search leaves the current screen.
				if ( resultCode == RESULT_OK ) {
					// replace fragment
					FragmentManager fragmentManager = getSupportFragmentManager();

					HomeFragment fragment = new HomeFragment();
					// The search result's extras become the Home arguments unchanged, in place of
					// the "lat"/"long" bundle that this class builds elsewhere.
					fragment.setArguments(i.getExtras());

					fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
				}
				break;

			// The result of the resolution started in onConnectionFailed is only logged and the
			// client is not reconnected here, so Home must be picked again to retry.
			case CONNECTION_FAILURE_RESOLUTION_REQUEST :
				switch ( resultCode ) {
					case RESULT_OK :
						Log.d("BANJIR_ALERTS", "@@@@@@@@@@ Connected");
						break;
					default:
						Log.d("BANJIR_ALERTS", "OTHERS - disconnected");
				}
				break;
			default:
				Log.d("BANJIR_ALERTS", "UNKNOWN REQUEST CODE");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.my, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		switch ( id ) {
			case R.id.action_search :
				Intent intent = new Intent(MyActivity.this, SearchActivity.class);
				// The request code routes the answer to the search branch of onActivityResult, and
				// returning true skips super.
				startActivityForResult(intent, Constants.REQUEST_CODE_SEARCH_ACTIVITY);
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Reached after connect() in the Home branch; onLocationChanged removes the updates
		// requested here after its first call.
		startPeriodicUpdates();
	}

	@Override
	public void onDisconnected() {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if ( connectionResult.hasResolution() ) {
			// The resolution screen reports back to onActivityResult under
			// CONNECTION_FAILURE_RESOLUTION_REQUEST; a failure with no resolution is ignored, and
			// Home then gets no fix.
			try {
			/*
			 * Thrown if Google Play services canceled the original
			 * PendingIntent
			 */
				connectionResult.startResolutionForResult(
						MyActivity.this,
						CONNECTION_FAILURE_RESOLUTION_REQUEST
				);
			} catch (IntentSender.SendIntentException e) {
				// Log the error
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onStop() {
		// disconnect client
		if (locationClient.isConnected() ) {
			// Removing updates is tried only on a connected client; disconnect runs either way.
			stopPeriodicUpdates();
		}
		locationClient.disconnect();

		// Zeroing on every stop means readers of these keys see 0 until the next fix arrives.
		editor.putFloat("current_latitude", 0);
		editor.putFloat("current_longitude", 0);
		editor.commit();

		super.onStop();
	}

	@Override
	protected void onStart() {
		// The location client is not reconnected on restart; it connects only when Home is picked
		// in the drawer.
		super.onStart();


	}

	private void startPeriodicUpdates() {
		// The activity itself is the listener, so fixes arrive in onLocationChanged.
		locationClient.requestLocationUpdates(locationRequest, this);
	}

	private void stopPeriodicUpdates() {
		locationClient.removeLocationUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("BANJIR_ALERTS", "LOCATION CHANGED");
		if ( location != null ) {
			// Stored as float, which keeps about seven significant digits, while the Home fragment
			// below gets the full double values.
			editor.putFloat("current_latitude", (float) location.getLatitude());
			editor.putFloat("current_longitude", (float) location.getLongitude());
			editor.commit();
			Log.d("BANJIR_ALERTS", "lat: " + prefs.getFloat("current_latitude", 0) + ", long: " + prefs.getFloat("current_longitude", 0));

			FragmentManager fragmentManager = getSupportFragmentManager();

			HomeFragment fragment = new HomeFragment();
			Bundle b = new Bundle();
			b.putDouble("lat", location.getLatitude());
			b.putDouble("long", location.getLongitude());
			fragment.setArguments(b);

			// Each fix replaces the frame without a back stack entry, even if another screen was
			// opened while waiting.
			fragmentManager.beginTransaction().replace(R.id.frame_container, fragment).commit();
		}

		// Stops even when location is null, so each pick of Home yields at most one update.
		stopPeriodicUpdates();
	}

	/**
	 * Must not equal Constants.REQUEST_CODE_SEARCH_ACTIVITY, or resolution results would be treated
	 * as search results.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
}

/*
 * Tests the map and place search screens from the main screen. Without a fix, the locate button
 * only shows a toast. After a simulated GPS fix, it opens place search in the fix's city. Picking
 * a place returns result 1, and the map then starts navigation from the fix to that place. The
 * search screen's city field opens the area list, and its pick changes which places the keyword
 * finds.
 */
package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.navi.model.NaviLatLng;
import com.gl.mlsj.mapnav.Gl_GOTO_NaviActivity;
import com.gl.mlsj.mapnav.Gl_LocationMap;
import com.gl.mlsj.mapnav.Gl_PoiListViewAdapter;
import com.gl.mlsj.mapnav.Gl_PoiSearch;
import com.gl.mlsj.service.Gl_Service;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My location on the map, place search in the fix's city, navigation to the picked place. */
public class MapTest extends JobTest {

	@Test
	public void myLocationSearchesPlaceAndNavigatesThere() {
		loginDriver();
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		main.findViewById(R.id.Start_Nav).performClick();
		// The map is opened with the stored user's id as M_ID.
		assertEquals("1", shadowOf(main).peekNextStartedActivity().getStringExtra("M_ID"));
		Gl_LocationMap map = next(main, Gl_LocationMap.class);

		map.findViewById(R.id.title_more).performClick();
		assertEquals("正在定位，请稍后！", ShadowToast.getTextOfLatestToast());
		// No screen is started before a fix arrives.
		assertNull(shadowOf(map).getNextStartedActivity());

		fix(23.1291, 113.2644, "广州市", "广东省广州市越秀区中山五路");
		// The map view shows the fix with five decimals: 23.1291 becomes 23.12910.
		assertEquals("我的位置 23.12910,113.26440", text(map, R.id.map_view));
		map.findViewById(R.id.title_more).performClick();
		Gl_PoiSearch search = next(map, Gl_PoiSearch.class);
		// The city comes from the fix's extras and is passed to the search as City.
		assertEquals("广州市", search.getIntent().getStringExtra("City"));
		ListView list = (ListView) search.findViewById(R.id.listView);
		// Before any keyword is typed, the search lists three places for the city.
		waitFor(() -> list.getAdapter() instanceof Gl_PoiListViewAdapter && list.getAdapter().getCount() == 3);

		((EditText) search.findViewById(R.id.keyword)).setText("南站");
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		// texts gives every TextView in the row followed by one space, so the expected string ends
		// with a space.
		assertEquals("广州南站 番禺区南站北路 22.9893 113.26896 ", texts(row));
		list.performItemClick(row, 0, 0);
		assertEquals(1, shadowOf(search).getResultCode());
		returnResult(map, search);

		// The map starts navigation as soon as it gets the search result, with no further click.
		Intent nav = shadowOf(map).getNextStartedActivity();
		assertEquals(Gl_GOTO_NaviActivity.class.getName(), nav.getComponent().getClassName());
		NaviLatLng from = nav.getParcelableExtra("statePoint"), to = nav.getParcelableExtra("endPoint");
		assertEquals(23.1291, from.getLatitude(), 1e-6);
		assertEquals(113.2644, from.getLongitude(), 1e-6);
		assertEquals(22.9893, to.getLatitude(), 1e-6);
		assertEquals(113.26896, to.getLongitude(), 1e-6);
		// The destination label is formatted as the name followed by the address in parentheses.
		assertEquals("广州南站(番禺区南站北路)", nav.getStringExtra("T_Termini"));
	}

	@Test
	public void placeSearchCityFieldOpensCityPicker() {
		loginDriver();
		Gl_PoiSearch search = launch(Gl_PoiSearch.class, new Intent().putExtra("City", "广州市")).get();
		search.findViewById(R.id.ucitynames).performClick();
		GL_AreaActivity area = next(search, GL_AreaActivity.class);
		ListView cities = (ListView) area.findViewById(R.id.list_view);
		waitFor(() -> cities.getAdapter() != null && cities.getAdapter().getCount() == 3);
		// Index 1 of the area list is 深圳, the same list the car form uses.
		cities.performItemClick(null, 1, 1);
		returnResult(search, area);
		assertEquals("深圳", text(search, R.id.ucitynames));
		ListView list = (ListView) search.findViewById(R.id.listView);
		((EditText) search.findViewById(R.id.keyword)).setText("北站");
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// Searching the same kind of keyword now finds a station in the newly picked city.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).startsWith("深圳北站 "));
	}

	/** The phone's GPS reports a fix, with the address parts the location service adds. */
	private static void fix(double lat, double lon, String city, String address) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		// The fix gets an accuracy and a current time, along with the extras that the location
		// service adds.
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putString("city", city);
		extras.putString("address", address);
		l.setExtras(extras);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		// Idling delivers the simulated fix to the listeners before the caller checks the map.
		shadowOf(app.getMainLooper()).idle();
	}
}

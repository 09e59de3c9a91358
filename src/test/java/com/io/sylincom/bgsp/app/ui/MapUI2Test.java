/*
 * Tests the map tab, MapUI2, and its hand-overs from tab 2. Before each test a user with a bike
 * logs in, the server's bike record is kept and fine location is granted. The fix helper stores a
 * GPS position in the location shadow. Markers are found on the AMap by title: dqcl for the bike,
 * wxd for repair points, jxs for dealers and no title for the phone. Positions are compared after
 * converting the server's GPS coordinates with CoordinateConverter. Navigation tests install a map
 * app package, tap through the marker pop-up and read the URI of the intent that gets started.
 */
package com.io.sylincom.bgsp.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.io.sylincom.bgsp.app.AppConfig;
import com.io.sylincom.bgsp.app.AppTestBase;
import com.io.sylincom.bgsp.app.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Job 11 (repair points and find-my-bike from tab 2, acted on the map) and job 12 (the map, tab 3). */
public class MapUI2Test extends AppTestBase {
    /** Where the phone is (WGS-84), a few km from the stand-in's bikes in Xi'an. */
    private static final double PHONE_LAT = 34.2300, PHONE_LON = 108.9000;

    /**
     * The application whose shadow holds the permissions, location, installed packages and
     * pop-ups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The server's record of the logged-in user's bike, keyed lat and longitude for its position.
     */
    private Map<String, Object> bike;

    @Before
    public void userWithBikeAndLocationPermission() throws Exception {
        bike = server.bikeOf(loggedInWithBike().imei);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The phone's GPS gets a fix. */
    private void fix() {
        // A WGS-84 fix at PHONE_LAT, PHONE_LON, stamped with the current time and stored as the
        // GPS provider's last known location.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(PHONE_LAT);
        fix.setLongitude(PHONE_LON);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /**
     * Tab screens are local activities of TabUI, so the shown one comes from its activity manager.
     */
    private static Activity shown(TabUI tabs) {
        return tabs.getLocalActivityManager().getCurrentActivity();
    }

    /**
     * The AMap inside the screen's gaode_map view, where markers, lines and the camera live.
     */
    private static AMap map(Activity ui) {
        return ((MapView) ui.findViewById(R.id.gaode_map)).getMap();
    }

    private static List<Marker> titled(Activity ui, String title) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map(ui).getMapScreenMarkers()) {
            // A null title selects markers without one, which is how the phone's marker is found.
            if (title == null ? m.getTitle() == null : title.equals(m.getTitle())) {
                found.add(m);
            }
        }
        return found;
    }

    /** The phone has a fix; tab 3 is tapped; waits until the bike is drawn. */
    private MapUI2 openMap() throws Exception {
        fix();
        TabUI tabs = start(TabUI.class);
        click(tabs.findViewById(R.id.rb_tab_3));
        MapUI2 ui = (MapUI2) shown(tabs);
        // Waits for the single bike marker, then lets any remaining queued map work finish.
        waitFor(() -> titled(ui, "dqcl").size() == 1);
        idle();
        return ui;
    }

    private static LatLng gcj(Object lat, Object lon) {
        // Converts raw GPS input into the map's coordinates, the frame every drawn position is
        // checked in.
        return new CoordinateConverter(null).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(Double.parseDouble(lat.toString()), Double.parseDouble(lon.toString()))).convert();
    }

    private LatLng bikeAt() {
        // The server keeps the bike's position under the lat and longitude keys.
        return gcj(bike.get("lat"), bike.get("longitude"));
    }

    private TextView inPopup(int id) {
        // The current pop-up is taken as the application's latest popup window.
        return (TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Taps the marker, then 查看路线 in its pop-up: the navigation chooser opens. */
    private void chooserFor(MapUI2 ui, Marker marker) throws Exception {
        ui.onMarkerClick(marker);
        click(inPopup(R.id.tv_cklx));
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** The URI of the next started intent that carries one. */
    private static Uri nextUri(Activity ui) {
        Intent next;
        // Skips started intents without data; if none carries a URI, the loop ends in a
        // NullPointerException.
        do {
            next = shadowOf(ui).getNextStartedActivity();
        } while (next.getData() == null);
        return next.getData();
    }

    /**
     * Compares latitude and longitude separately within the same tolerance.
     */
    private static void assertAt(LatLng expected, double lat, double lon, double delta) {
        assertEquals(expected.latitude, lat, delta);
        assertEquals(expected.longitude, lon, delta);
    }

    @Test
    public void findBikeButtonOnTab2NavigatesToTheBike() throws Exception {
        fix();
        TabUI tabs = start(TabUI.class);
        click(tabs.findViewById(R.id.rb_tab_2));
        click(shown(tabs).findViewById(R.id.ivCldh));
        // The find button switches the tab bar to tab 3.
        assertTrue(((RadioButton) tabs.findViewById(R.id.rb_tab_3)).isChecked());
        MapUI2 ui = (MapUI2) shown(tabs);
        waitFor(() -> titled(ui, "dqcl").size() == 1);
        idleFor(3000); // the map may have been drawn only after the hand-over: its retry runs
        // With the Gaode package installed, its button starts navigation instead of showing the
        // not-installed toast.
        install("com.autonavi.minimap");
        click(inPopup(R.id.tv_gdmap));
        Uri uri = nextUri(ui);
        // The navigation target is the bike's converted position.
        assertAt(bikeAt(), Double.parseDouble(uri.getQueryParameter("dlat")),
                Double.parseDouble(uri.getQueryParameter("dlon")), 1e-9);
    }

    @Test
    public void handOverFromTab2RetriesOnceWhileTheMapIsNotReady() throws Exception {
        // No fix is set, so the map never draws the bike and the hand-over fails after 3 s.
        TabUI tabs = start(TabUI.class);
        click(tabs.findViewById(R.id.rb_tab_2));
        click(shown(tabs).findViewById(R.id.ivCldh));
        idleFor(3000);
        assertEquals("寻车导航启动失败,请重试", toast());

        click(tabs.findViewById(R.id.rb_tab_2));
        click(shown(tabs).findViewById(R.id.ivClwx));
        MapUI2 ui = (MapUI2) shown(tabs);
        fix(); // arrives within the 3 s the map tab waits
        idleFor(2500);
        waitFor(() -> titled(ui, "dqcl").size() == 1);
        idleFor(1000);
        // All five repair points show once the map is ready.
        assertEquals(5, titled(ui, "wxd").size());
    }

    @Test
    public void repairPointsFromTab2ShowAtOnceOnADrawnMap() throws Exception {
        MapUI2 ui = openMap();
        TabUI tabs = TabUI.getTabUI();
        click(tabs.findViewById(R.id.rb_tab_2));
        click(shown(tabs).findViewById(R.id.ivClwx));
        // On an already drawn map the points show without any wait.
        assertEquals(5, titled(ui, "wxd").size());
    }

    @Test
    public void mapShowsBikeAndPhoneAndHandsRouteToGaode() throws Exception {
        MapUI2 ui = openMap();
        Marker bikeMarker = titled(ui, "dqcl").get(0);
        assertAt(bikeAt(), bikeMarker.getPosition().latitude, bikeMarker.getPosition().longitude, 1e-9);
        // The untitled marker is the phone, placed at its converted fix.
        Marker phone = titled(ui, null).get(0);
        assertAt(gcj(PHONE_LAT, PHONE_LON), phone.getPosition().latitude, phone.getPosition().longitude, 1e-9);

        ui.onMarkerClick(phone); // a marker without a title: nothing to show
        ui.onMarkerClick(bikeMarker);
        String address = inPopup(R.id.tv_address).getText().toString();
        // The address in the pop-up is built from coordinates, and the same text is passed later
        // as dname.
        assertTrue(address, address.startsWith("北纬"));
        click(inPopup(R.id.tv_cklx));
        click(inPopup(R.id.tv_gdmap));
        // Without the package installed, the Gaode button only shows a toast.
        assertEquals("高德地图未安装", toast());

        install("com.autonavi.minimap");
        chooserFor(ui, bikeMarker);
        click(inPopup(R.id.tv_gdmap));
        Uri uri = nextUri(ui);
        assertEquals("androidamap", uri.getScheme());
        assertEquals("智能电动车", uri.getQueryParameter("sourceApplication"));
        assertEquals(address, uri.getQueryParameter("dname"));
        assertAt(bikeAt(), Double.parseDouble(uri.getQueryParameter("dlat")),
                Double.parseDouble(uri.getQueryParameter("dlon")), 1e-9);
    }

    @Test
    public void dealerAndRepairTogglesAndRouteToADealer() throws Exception {
        MapUI2 ui = openMap();
        click(ui.findViewById(R.id.rlJxs));
        assertEquals(5, titled(ui, "jxs").size());
        // A second tap hides the dealers, leaving just the bike and phone markers, two in all.
        click(ui.findViewById(R.id.rlJxs));
        assertEquals(0, titled(ui, "jxs").size());
        assertEquals(2, map(ui).getMapScreenMarkers().size());
        click(ui.findViewById(R.id.rlWxd));
        assertEquals(5, titled(ui, "wxd").size());
        // Opening dealers hides the repair points, so only one list shows at a time.
        click(ui.findViewById(R.id.rlJxs));
        assertEquals(0, titled(ui, "wxd").size());
        List<Marker> dealers = titled(ui, "jxs");
        assertEquals(5, dealers.size());

        Marker dealer = dealers.get(2);
        chooserFor(ui, dealer);
        // The in-app route draws a polyline from the phone's position to the dealer and hides the
        // dealer markers.
        click(inPopup(R.id.tv_xslx));
        List<LatLng> line = map(ui).getPolylines().get(0).getPoints();
        LatLng phone = gcj(PHONE_LAT, PHONE_LON);
        assertAt(phone, line.get(0).latitude, line.get(0).longitude, 1e-9);
        LatLng end = line.get(line.size() - 1);
        assertAt(dealer.getPosition(), end.latitude, end.longitude, 1e-9);
        assertEquals(0, titled(ui, "jxs").size());

        // The location button clears the route and centres the camera on the phone.
        click(ui.findViewById(R.id.map_location));
        assertEquals(0, map(ui).getPolylines().size());
        LatLng centre = map(ui).getCameraPosition().target;
        assertAt(phone, centre.latitude, centre.longitude, 1e-9);
    }

    @Test
    public void failedReverseGeocodeKeepsTheBikesAddress() throws Exception {
        MapUI2 ui = openMap();
        ui.onRegeocodeSearched(null, 1804); // no network: no result, an error code
        ui.onMarkerClick(titled(ui, "dqcl").get(0));
        // The address still starts from the coordinate text after the failure.
        assertTrue(inPopup(R.id.tv_address).getText().toString().startsWith("北纬"));
    }

    @Test
    public void failedPoiSearchLeavesTheDealerButtonToSearchAgain() throws Exception {
        MapUI2 ui = openMap();
        ui.onPoiSearched(null, 1804); // no network: no result, an error code
        click(ui.findViewById(R.id.rlJxs));
        // A failed search does not stop the dealer toggle, which still shows five dealers.
        assertEquals(5, titled(ui, "jxs").size());
    }

    @Test
    public void baiduGetsItsOwnCoordinatesTencentTheMapsOnes() throws Exception {
        MapUI2 ui = openMap();
        install("com.baidu.BaiduMap");
        install("com.tencent.map");
        Marker bikeMarker = titled(ui, "dqcl").get(0);
        chooserFor(ui, bikeMarker);
        click(inPopup(R.id.tv_bdmap));
        String destination = nextUri(ui).getQueryParameter("destination");
        // The destination holds "latlng:" followed by latitude and longitude; 7 skips that prefix.
        String[] bd = destination.substring(destination.indexOf("latlng:") + 7).split(",");
        // Baidu's coordinates sit about 0.006 north and 0.0065 east of the map's, so the tolerance
        // is loosened to 0.0005.
        LatLng shifted = new LatLng(bikeAt().latitude + 0.006, bikeAt().longitude + 0.0065);
        assertAt(shifted, Double.parseDouble(bd[0]), Double.parseDouble(bd[1]), 0.0005);

        chooserFor(ui, bikeMarker);
        click(inPopup(R.id.tv_txmap));
        String[] tx = nextUri(ui).getQueryParameter("tocoord").split(",");
        // Tencent gets the map's coordinates unchanged.
        assertAt(bikeAt(), Double.parseDouble(tx[0]), Double.parseDouble(tx[1]), 1e-9);
    }

    @Test
    public void trackButtonOpensHistoryPageWithTheSession() throws Exception {
        MapUI2 ui = openMap();
        // The track button starts CalendarUI2, which is launched here with the started intent.
        click(ui.findViewById(R.id.map_trajectory));
        CalendarUI2 track = start(CalendarUI2.class, nextStarted(ui));
        WebView web = track.findViewById(R.id.mWebview);
        String url = shadowOf(web).getLastLoadedUrl();
        // The history page is loaded over https at a path ending in /app/historicalTraces.
        assertTrue(url, url.startsWith("https://") && url.endsWith("/app/historicalTraces"));
        String cookies = CookieManager.getInstance().getCookie(url);
        // The session token reaches the page as a cookie for its URL.
        assertTrue(cookies, cookies.contains("token=" + AppConfig.getInstance().getmToken()));

        // a missing icon leaves the page; the page itself failing shows the error panel
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        for (boolean mainFrame : new boolean[]{false, true}) {
            // The proxy's getUrl gives a favicon URL and every other method answers mainFrame, so
            // isForMainFrame reports this pass's case.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class},
                    (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(url + "/favicon.ico") : mainFrame);
            shadowOf(web).getWebViewClient().onReceivedError(web, request, error);
            // Only a main-frame error shows the error panel; a sub-resource error keeps it hidden.
            assertEquals(mainFrame ? View.VISIBLE : View.GONE, track.findViewById(R.id.ll_error).getVisibility());
        }
    }
}

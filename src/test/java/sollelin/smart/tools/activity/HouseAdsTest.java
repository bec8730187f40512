/*
 * Robolectric tests of the home-screen ad grid and the exit dialog's ad list against a local
 * AdsService listening on the port of the app's configured ads URL. They wait for replies by
 * sleeping and idling the main looper, then count the forms the service recorded for each page to
 * check which requests went out. One test covers the grid, another the dialog and its three
 * buttons, and a third checks that no network, a failure reply and a non-JSON reply all leave both
 * views hidden.
 */
package sollelin.smart.tools.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;

import adsservice.AdsService;
import sollelin.smart.tools.R;

@RunWith(RobolectricTestRunner.class)
public class HouseAdsTest {

    private int port;
    private AdsService service;

    @Before
    public void setUp() throws IOException {
        // The server must listen where the app sends its requests, so the port comes from the
        // app's own ADS_SERVICE_URL string.
        port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.ADS_SERVICE_URL)).getPort();
        service = new AdsService(port);
        service.start();
    }

    @After
    public void tearDown() {
        // Null when a test has already stopped it.
        if (service != null) service.stop();
    }

    /**
     * Polls up to 200 times, 50 ms apart, which is about 10 seconds. Each round idles the main
     * looper so Volley's responses, delivered there, reach the views; the final assert fails if
     * the condition never held.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Counts recorded forms for the page whose key equals value, holding the list's lock while
     * iterating; a form without that key does not count.
     */
    private int posts(String page, String key, String value) {
        int count = 0;
        synchronized (service.posts) {
            for (Map<String, String> form : service.posts) {
                if (form.get("page").equals(page) && value.equals(form.get(key))) count++;
            }
        }
        return count;
    }

    /**
     * Checks that three apps are listed, the first row carries the expected name, and its icon
     * loads. A tap then opens the app's market link and posts exactly one click naming both the
     * tapped package and this app's package.
     */
    private void assertShowsAppsAndOpensTapped(final AbsListView adsView) throws Exception {
        waitFor(() -> adsView.getAdapter() != null);
        assertEquals(View.VISIBLE, adsView.getVisibility());
        assertEquals(3, adsView.getAdapter().getCount());
        // No recycled row is passed, so a fresh row is inflated, which also requests its icon.
        View first = adsView.getAdapter().getView(0, null, adsView);
        assertEquals("Smart Compass", ((TextView) first.findViewById(R.id.txt_appname_adsitem)).getText().toString());
        final ImageView icon = (ImageView) first.findViewById(R.id.img_appicon_adsitem);
        waitFor(() -> icon.getDrawable() != null);

        adsView.performItemClick(first, 0, 0);
        assertEquals("market://details?id=sollelin.smart.compass",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        waitFor(() -> posts("updatecount.php", "clickedpackagename", "sollelin.smart.compass") == 1);
        assertEquals(1, posts("updatecount.php", "frompackagename", "sollelin.smart.tools"));
    }

    @Test
    public void homeGridShowsServedAppsAndOpensTappedOne() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertShowsAppsAndOpensTapped((AbsListView) main.findViewById(R.id.grid_adsview_main));
        // The grid's request carries adtype 3; the download count is posted once.
        assertEquals(1, posts("getad.php", "adtype", "3"));
        assertEquals(1, posts("updatedownloadcount.php", "packagename", "sollelin.smart.tools"));

        // A second launch requests ads again but does not post the download count again.
        Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> posts("getad.php", "adtype", "3") == 2);
        assertEquals(1, posts("updatedownloadcount.php", "packagename", "sollelin.smart.tools"));
    }

    @Test
    public void exitDialogListsAppsAndItsButtonsWork() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertShowsAppsAndOpensTapped((AbsListView) dialog.findViewById(R.id.list_adsview_backdialog));
        // The dialog's request carries adtype 4.
        assertEquals(1, posts("getad.php", "adtype", "4"));

        // No closes the dialog and keeps the activity running; More closes it and opens the
        // publisher search; Yes closes it and finishes the activity.
        dialog.findViewById(R.id.btn_no_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_more_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("market://search?q=pub:Sollelin", shadowOf(main).getNextStartedActivity().getDataString());

        main.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_yes_backadsdialog).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void noNetworkOrBadRepliesShowNoAds() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        // With no active network, no request may be sent at all.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertNoAdsShown();
        assertTrue(service.posts.isEmpty());
        // Restores the network for the reply checks that follow.
        shadowOf(connectivity).setActiveNetworkInfo(connected);

        // Replaces the service with bare servers on the same port, each answering every path with
        // one fixed body: first a JSON failure, then HTML.
        service.stop();
        service = null;
        for (final String reply : new String[]{"{\"success\":0}", "<html>busy</html>"}) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> {
                // The declared length is the string length, which equals the byte count because
                // both replies are ASCII.
                exchange.sendResponseHeaders(200, reply.length());
                exchange.getResponseBody().write(reply.getBytes());
                exchange.close();
            });
            server.start();
            assertNoAdsShown();
            // A zero delay frees the port at once, so the next server can bind it.
            server.stop(0);
        }
    }

    // Opens the home screen and its exit dialog, lets any reply arrive, and checks that neither shows ads.
    private void assertNoAdsShown() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();
        // A fixed wait of about one second rather than waitFor, since the check is that nothing
        // becomes visible.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, main.findViewById(R.id.grid_adsview_main).getVisibility());
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.list_adsview_backdialog).getVisibility());
    }
}

/*
 * Robolectric tests of the launcher login screen, driven through Start's helpers against a
 * StubServer started on a free port for each test, checking toasts, saved preferences and the
 * intent the screen starts. Start.logIn returns the next started intent, so null means no screen
 * opened. tearDown stops the server and clears server.url, which startServer sets and
 * AppController reads when it builds its request queue.
 */
package com.taltatro.taltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private HttpServer server;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = Start.startServer();
        login = (LoginActivity) Start.launch();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("server.url");
    }

    private Intent logIn(String email, String password) throws Exception {
        return Start.logIn(login, email, password);
    }

    @Test
    public void startOpensTheLoginScreen() {
        assertTrue(login.getApplication() instanceof AppController);
        assertEquals("Login", ((TextView) login.findViewById(R.id.loginactivity_textview_login)).getText().toString());
        assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
    }

    @Test
    public void distributorLogsInAndHomeScreenShowsItsPage() throws Exception {
        // The stub server answers with user_id and type, which the screen saves as Id and usertype
        // in the value preferences.
        Intent home = logIn("distributor@example.com", "secret123");

        SharedPreferences saved = login.getSharedPreferences("value", Context.MODE_PRIVATE);
        assertEquals("42", saved.getString("Id", null));
        assertEquals("distributor", saved.getString("usertype", null));
        assertTrue(saved.getBoolean("logged_in", false));
        assertEquals("Logged in successfully", Start.toastText());
        assertEquals(HomescreenActivity.class.getName(), home.getComponent().getClassName());
        // The home address keeps the fixed https server even though requests went to localhost,
        // since AppController's rewriter only changes requests sent through its queue; here it is
        // that server plus /admin/vendor-homepage/distributor/42, built from the saved type and
        // id.
        String url = "https://taltatro.example/admin/vendor-homepage/distributor/42";
        assertEquals(url, home.getStringExtra("url"));

        HomescreenActivity screen = (HomescreenActivity) Start.open(home);
        assertEquals(url, shadowOf(screen.webView).getLastLoadedUrl());
    }

    @Test
    public void checksBeforeSending() throws Exception {
        // Expected toasts keep the screen's own leading and trailing spaces; a 5-character and a
        // 20-character password are both refused, while the 9-character secret123 passes.
        String[][] cases = {
                {"", "secret123", "Please enter email id."},
                {"distributor", "secret123", "Please enter valid email id."},
                {"distributor@example.com", "", " Please enter password."},
                {"distributor@example.com", "12345", " Password must be greater than 6 characters. "},
                {"distributor@example.com", "12345678901234567890", "Password must be less than 20 characters."},
        };
        for (String[] c : cases) {
            // Refused input starts no screen and leaves the spinner hidden.
            assertNull(logIn(c[0], c[1]));
            assertEquals(c[2], Start.toastText());
            assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
        }
    }

    @Test
    public void wrongPasswordAndUnknownEmailOpenNothing() throws Exception {
        // The toast is not the stub's own message for a wrong password, so the screen shows its
        // own text for this reply rather than echoing the server's.
        assertNull(logIn("distributor@example.com", "wrong-one"));
        assertEquals("Please enter correct login credentials.", Start.toastText());
        assertNull(logIn("nobody@example.com", "secret123"));
        assertEquals("Email id is not registered.", Start.toastText());
        // Neither failure writes the logged_in flag.
        assertFalse(login.getSharedPreferences("value", Context.MODE_PRIVATE).contains("logged_in"));
    }

    @Test
    public void retailerOpensItsPageAndOtherRolesOpenNothing() throws Exception {
        assertEquals("https://taltatro.example/admin/retailer-homepage/retailer/7",
                logIn("retailer@example.com", "secret123").getStringExtra("url"));
        // An admin login succeeds and saves its type but opens no screen.
        assertNull(logIn("admin@example.com", "secret123"));
        assertEquals("Logged in successfully", Start.toastText());
        assertEquals("admin", login.getSharedPreferences("value", Context.MODE_PRIVATE).getString("usertype", null));
    }

    @Test
    public void failedRequestOrBadReplyShowsConnectionError() throws Exception {
        server.createContext("/bad/admin/user-login", exchange -> {
            byte[] body = "<html>not json</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Appending /bad makes the rewriter send a request for the fixed server's
        // /admin/user-login to the handler above, which answers 200 with HTML.
        System.setProperty("server.url", System.getProperty("server.url") + "/bad");
        // A reply that is not JSON shows the same toast as an unreachable server.
        assertNull(logIn("distributor@example.com", "secret123"));
        assertEquals("Connection Error.", Start.toastText());

        server.stop(0);
        // Reset so the next check reads a new toast, not the one already shown.
        ShadowToast.reset();
        assertNull(logIn("distributor@example.com", "secret123"));
        assertEquals("Connection Error.", Start.toastText());
    }

    @Test
    public void noNetworkOrUnconnectedNetworkShowsNoInternet() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        // First no active network at all, then one that exists but is disconnected; both end in
        // the same toast.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(logIn("distributor@example.com", "secret123"));
        assertEquals("No Internet Connection.", Start.toastText());

        ShadowToast.reset();
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertNull(logIn("distributor@example.com", "secret123"));
        assertEquals("No Internet Connection.", Start.toastText());
    }
}

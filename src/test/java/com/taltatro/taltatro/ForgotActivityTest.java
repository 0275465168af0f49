/*
 * Robolectric tests of the forgot-password screen, reached by tapping the launcher login screen's
 * forgot text, each run against a fresh StubServer on a free port. Because every test reloads the
 * users file, a password reset by one test does not carry into the next; tearDown stops the server
 * and clears server.url so no later test reaches an old port.
 */
package com.taltatro.taltatro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ForgotActivityTest {
    private HttpServer server;
    private LoginActivity login;
    private ForgotActivity forgot;

    @Before
    public void setUp() throws Exception {
        server = Start.startServer();
        login = (LoginActivity) Start.launch();
        forgot = (ForgotActivity) Start.openForgot(login);
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("server.url");
    }

    private EditText email() {
        return (EditText) forgot.findViewById(R.id.forgotactivity_edittext_emailid);
    }

    private void send(String address) throws Exception {
        Start.askForPassword(forgot, address);
    }

    @Test
    public void registeredEmailGetsANewPasswordOnce() throws Exception {
        email().setText("retailer@example.com");
        View sendButton = forgot.findViewById(R.id.forgotactivity_textview_login);
        // Two taps before the reply arrives must still end in a single toast, which the count
        // check below relies on.
        sendButton.performClick();
        sendButton.performClick();
        Start.waitUntilHidden(forgot.progressBar);
        // After the spinner hides, the pause and idle give a second reply, had one been sent, time
        // to show its toast before the count is read.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Your new password has been sent to your registered email id successfully", Start.toastText());
        assertEquals(1, ShadowToast.shownToastCount());
        // A successful send clears the field, while an unregistered address stays in it, as the
        // next test checks.
        assertEquals("", email().getText().toString());
        assertEquals(View.INVISIBLE, forgot.progressBar.getVisibility());
    }

    @Test
    public void checksBeforeSendingAndServerReplies() throws Exception {
        send("");
        assertEquals("Please enter email id.", Start.toastText());
        send("retailer");
        assertEquals("Please enter valid email id.", Start.toastText());
        send("nobody@example.com");
        assertEquals("Email id is not registered.", Start.toastText());
        assertEquals("nobody@example.com", email().getText().toString());
    }

    @Test
    public void serverDownShowsConnectionError() throws Exception {
        // With the server stopped the request cannot connect, so the error path shows the toast.
        server.stop(0);
        send("retailer@example.com");
        assertEquals("Connection Error.", Start.toastText());
        // The failed request clears the pending flag, so the next tap sends again.
        ShadowToast.reset();
        send("retailer@example.com");
        assertEquals("Connection Error.", Start.toastText());
    }

    @Test
    public void backTextOpensLoginAndBackKeyMovesTaskToBack() throws Exception {
        forgot.findViewById(R.id.back_textview).performClick();
        assertTrue(Start.open(shadowOf(forgot).getNextStartedActivity()) instanceof LoginActivity);
        // The back key on either screen sends the whole task to the back.
        forgot.onBackPressed();
        assertTrue(shadowOf(forgot).isTaskMovedToBack());
        login.onBackPressed();
        assertTrue(shadowOf(login).isTaskMovedToBack());
    }
}

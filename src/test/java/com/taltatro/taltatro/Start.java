package com.taltatro.taltatro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/**
 * The app's start, outside the default test run: Robolectric creates the Application that the
 * manifest names, then this opens the launcher activity and prints what it shows. With -Demail
 * and -Dpassword it logs in; with -Dforgot it asks for a new password for that email.
 * Run: mvn test -Dtest=Start [-Dserver.url=http://localhost:8080] [-Demail=.. -Dpassword=..] [-Dforgot=..]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Activity login = launch();
        System.out.println("Application " + login.getApplication().getClass().getSimpleName()
                + " opened " + login.getClass().getSimpleName() + ":");
        print(login.findViewById(android.R.id.content));
        if (System.getProperty("email") != null) {
            Intent next = logIn(login, System.getProperty("email"), System.getProperty("password"));
            System.out.println("Toast: " + toastText());
            if (next == null) {
                System.out.println("No screen opened.");
            } else {
                HomescreenActivity home = (HomescreenActivity) open(next);
                System.out.println("HomescreenActivity shows " + shadowOf(home.webView).getLastLoadedUrl());
            }
        }
        if (System.getProperty("forgot") != null) {
            askForPassword(openForgot(login), System.getProperty("forgot"));
            System.out.println("Toast: " + toastText());
        }
    }

    /** Opens the activity that the manifest names as the launcher, as a device's launcher does. */
    static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher intent comes from the manifest, so the tests reach the declared launcher
        // rather than naming a screen.
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Creates, starts and resumes the activity that a started intent names. */
    @SuppressWarnings("unchecked")
    static Activity open(Intent intent) throws ClassNotFoundException {
        Class<?> screen = Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume; the intent is passed so its
        // extras reach getIntent().
        return Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
    }

    /** Types the email and password, taps login and waits for the reply; returns the started screen. */
    static Intent logIn(Activity login, String email, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.loginactivity_edittext_emailid)).setText(email);
        ((EditText) login.findViewById(R.id.loginactivity_edittext_password)).setText(password);
        login.findViewById(R.id.loginactivity_textview_login).performClick();
        // The reply is delivered only while the main looper is idled, so waiting must go through
        // waitUntilHidden.
        waitUntilHidden(login.findViewById(R.id.progressbar));
        // Robolectric removes the intent it returns, so each call sees only screens started since
        // the last one; null when none was started.
        return shadowOf(login).getNextStartedActivity();
    }

    /** Taps the login screen's forgot text and opens the screen that it starts. */
    static Activity openForgot(Activity login) throws ClassNotFoundException {
        login.findViewById(R.id.loginactivity_textview_forgottext).performClick();
        return open(shadowOf(login).getNextStartedActivity());
    }

    /** Types the email on the forgot screen, taps send and waits for the reply. */
    static void askForPassword(Activity forgot, String email) throws InterruptedException {
        ((EditText) forgot.findViewById(R.id.forgotactivity_edittext_emailid)).setText(email);
        forgot.findViewById(R.id.forgotactivity_textview_login).performClick();
        waitUntilHidden(forgot.findViewById(R.id.progressbar));
    }

    /** Starts the server stand-in on a free port and points the app's requests at it. */
    static HttpServer startServer() throws IOException {
        // Port 0 lets the system pick a free port. The users file path is relative to the working
        // directory.
        HttpServer server = new StubServer(Paths.get("stubs/server/users.txt")).start(0);
        System.setProperty("server.url", "http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /** Lets Volley's reply arrive on the main looper until the spinner hides, for at most 10 s. */
    static void waitUntilHidden(View spinner) throws InterruptedException {
        // 500 rounds of 20 ms gives about 10 s. Volley's network thread runs while the loop
        // sleeps, and idle() delivers its reply. A spinner that never showed ends the loop at
        // once; a timeout returns without failing.
        for (int i = 0; i < 500 && spinner.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The text of the latest toast, custom or plain. */
    static String toastText() {
        View view = ShadowToast.getLatestToast() == null ? null : ShadowToast.getLatestToast().getView();
        // A custom toast carries its own view, whose TextView R.id.text holds the message; a plain
        // toast has no view.
        return view == null ? ShadowToast.getTextOfLatestToast() : ((TextView) view.findViewById(R.id.text)).getText().toString();
    }

    private static void print(View view) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead.
            System.out.println("  " + view.getClass().getSimpleName() + " \"" + (text.length() > 0 ? text.getText() : text.getHint()) + "\"");
        } else {
            System.out.println("  " + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? " shown" : " hidden"));
        }
    }
}

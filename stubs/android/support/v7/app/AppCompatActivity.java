package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's AppCompatActivity, which no registry here serves: the app
 * uses only what the framework's Activity has.
 */
public class AppCompatActivity extends Activity {
}

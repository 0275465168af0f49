/*
 * Signs a user in with email and password and opens the home screen for their account type. The
 * login tap reads both fields, checks connectivity and Validation(), then sets loginPending and
 * calls Login(), which posts the credentials and switches on the error_code in the reply. On
 * success the user id, the type and a logged-in flag are written to the private preferences file
 * value, and HomescreenActivity is started with a url built from the type. loginPending blocks
 * duplicate requests and is cleared as soon as any response or error arrives. All messages go
 * through showToast, which reuses one custom toast layout.
 */
package com.taltatro.taltatro;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    Context context;
    private EditText emailET,pwdET;
    private TextView loginTV,forgotTV;
    TextView text;
    Typeface font , droidboldfont,ebrima;
    private View layout;
    private Toast toast;
    public AVLoadingIndicatorView progressBar;
    /**
     * url starts empty and is set only on a successful distributor or retailer login, just before
     * it is handed to the home screen; Loginurl is the fixed login endpoint.
     */
    String email,password,url="",Loginurl="https://taltatro.example/admin/user-login",user_id,usertype;

    /**
     * Assigned only on a successful login, right before the session keys are written.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPreferences;
    // set while a login request is pending so repeated taps don't send it again
    private boolean loginPending = false;

    /**
     * The annotation covers the status bar calls below, which also sit behind a runtime SDK check,
     * so older devices skip them.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context =this;
        font = Typeface.createFromAsset(context.getAssets(), "CORBEL.TTF");
        droidboldfont = Typeface.createFromAsset(getAssets(), "droid-sans.bold.ttf");
        ebrima = Typeface.createFromAsset(getAssets(), "EBRIMA.TTF");

        LayoutInflater li = getLayoutInflater();
        layout = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
        text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(font);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressbar);

        emailET=(EditText)findViewById(R.id.loginactivity_edittext_emailid);
        pwdET=(EditText)findViewById(R.id.loginactivity_edittext_password);
        loginTV=(TextView)findViewById(R.id.loginactivity_textview_login);
        forgotTV=(TextView)findViewById(R.id.loginactivity_textview_forgottext);

        emailET.setTypeface(ebrima);
        pwdET.setTypeface(ebrima);
        forgotTV.setTypeface(ebrima);
        loginTV.setTypeface(font);
        forgotTV.setTypeface(font);

        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Fields are read before the connectivity check, so email and password hold the
                // latest typed values when Login() builds its parameters.
                email=emailET.getText().toString();
                password=pwdET.getText().toString();
                if(CheckNetwork.isInternetAvailable(LoginActivity.this))
                {
                    // Validation runs first, so warnings still appear while a request is pending;
                    // only the request itself is skipped while loginPending is true.
                    if(Validation() && !loginPending){
                        loginPending=true;
                        progressBar.setVisibility(View.VISIBLE);
                        Login();
                    }
                }else {
                    // Without a connected network only a standard system toast is shown; nothing
                    // is validated or sent.
                    Toast.makeText(context, "No Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });

        forgotTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reset screen on top of this one; this activity stays on the back
                // stack.
                Intent i=new Intent(LoginActivity.this.context,ForgotActivity.class);
                startActivity(i);
            }
        });

        // Status bar color needs API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            // clear FLAG_TRANSLUCENT_STATUS flag:
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Both flag changes are needed for setStatusBarColor to take effect: translucent
            // status must be off and the window must draw the system bar background.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimary));

        }

    }

    /**
     * Posts email and password as form parameters and queues the request on the app-wide queue;
     * all handling happens in the listeners.
     */
    private void Login(){



        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("password", password);


        System.out.println("username"+email);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, Loginurl, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Cleared before parsing, so every reply, including one that throws below,
                        // unblocks the login tap.
                        loginPending=false;
                        try {
                            Log.e("responsenn", "" + response);
                            // The outcome code is read from the error_code key; it and message
                            // must both be present, otherwise the catch shows Connection Error.
                            String status = response.getString("error_code");
                            System.out.println("user id status : " + status);
                            String message = response.getString("message");
                            System.out.println("message : " + message);

                            // Code 1 is success; user_id and type are required here as well, or
                            // the catch runs.
                            if (status.equalsIgnoreCase("1")) {
                                progressBar.setVisibility(View.INVISIBLE);
                                user_id = response.getString("user_id");
                                usertype = response.getString("type");
                                Log.e("responsenn", "user_id" + user_id + " usertype " + usertype);


                                // commit() writes synchronously, so the keys are saved before the
                                // home screen starts.
                                sharedPreferences = getSharedPreferences("value", MODE_PRIVATE);
                                editor = sharedPreferences.edit();

                                // Id, usertype and logged_in are the session keys this flow
                                // stores; MODE_PRIVATE keeps the file value readable only by this
                                // app.
                                editor.putString("Id", user_id);
                                editor.putString("usertype", usertype);
                                editor.putBoolean("logged_in", true);
                                editor.commit();


                                // The type picks the home page: for a distributor with id 42 the
                                // url ends in vendor-homepage/distributor/42, for a retailer in
                                // retailer-homepage/retailer/42. Any other type still stores the
                                // session and shows the success toast but opens no screen.
                                if(usertype.equalsIgnoreCase("distributor")){

                                    url="https://taltatro.example/admin/vendor-homepage/distributor/"+user_id;
                                    Intent i = new Intent(LoginActivity.this.context, HomescreenActivity.class);
                                    // This flag and overridePendingTransition(0, 0) below make the
                                    // switch to the home screen happen without animation.
                                    i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                                    // The id, type and url are passed as extras alongside the
                                    // values just written to preferences.
                                    i.putExtra("Id",user_id);
                                    i.putExtra("usertype",usertype);
                                    i.putExtra("url",url);
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                    progressBar.setVisibility(View.GONE);

                                }
                                else if(usertype.equalsIgnoreCase("retailer")){

                                    url="https://taltatro.example/admin/retailer-homepage/retailer/"+user_id;
                                    Intent i = new Intent(LoginActivity.this.context, HomescreenActivity.class);
                                    i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
                                    i.putExtra("Id",user_id);
                                    i.putExtra("usertype",usertype);
                                    i.putExtra("url",url);
                                    startActivity(i);
                                    overridePendingTransition(0, 0);
                                }

                                // Shown for every code-1 reply, after any home screen has been
                                // started.
                                showToast("Logged in successfully");
                            }
                            else if(status.equalsIgnoreCase("0")){

                                // Code 0 shows the server's message; code 2 shows a fixed
                                // contact-admin text instead.
                                progressBar.setVisibility(View.INVISIBLE);
                                showToast(message);

                            }
                            else if (status.equalsIgnoreCase("2")) {
                                progressBar.setVisibility(View.INVISIBLE);
                                showToast("Something went wrong. Please contact admin to proceed.");

                            }
                            else if (status.equalsIgnoreCase("3")) {
                                // Code 3 logs the server message but shows a fixed credentials
                                // text; code 4 shows the server message itself.
                                progressBar.setVisibility(View.INVISIBLE);
								System.out.println("--mesage "+message);
								showToast("Please enter correct login credentials.");

                            }
                            else if (status.equalsIgnoreCase("4")) {
									progressBar.setVisibility(View.INVISIBLE);
									System.out.println("--mesage "+message);
									showToast(message);

                            }

                        } catch (Exception e) {
                            // Parsing failures hide the progress bar; loginPending was already
                            // cleared at the top of onResponse.
                            progressBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            showToast("Connection Error.");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport or server error clears the guard too, so the user can tap login
                // again.
                loginPending=false;
                progressBar.setVisibility(View.INVISIBLE);
                error.printStackTrace();
                showToast("Connection Error.");
            }
        }
        );
        AppController.getInstance().addToRequestQueue(jsObjRequest);



    }

    private void showToast(final String msg) {
        // Cancelling first means a new message replaces the one on screen rather than waiting
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        // The toast is built and the shared TextView updated on the UI thread, so callers need not
        // be on it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                text.setText(msg);
                toast = new Toast(getApplicationContext());
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(layout);
                toast.show();
                toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back pushes the whole task to the background instead of leaving the login screen.
        moveTaskToBack(true);

    }
    /**
     * Checks run in order and stop at the first failure: empty email, email pattern, empty
     * password, then length. Accepted passwords have 6 to 19 characters: one of 5 characters fails
     * the first length check and one of 20 the second.
     */
    private boolean Validation() {
        boolean isValid=true;

        if(emailET.getText().toString().length()==0) {
            showToast("Please enter email id.");
            isValid=false;
        }
        else {
            if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
                showToast("Please enter valid email id.");
                isValid=false;
            }
            else if (pwdET.getText().toString().length()==0) {
                showToast(" Please enter password.");
                isValid=false;
            }
            else if (pwdET.length() < 6) {
                showToast(" Password must be greater than 6 characters. ");
                isValid=false;
            }
            else if (pwdET.length() >=20) {
                showToast("Password must be less than 20 characters.");
                isValid=false;
            }
        }
        return isValid;
    }

}

/*
 * Lets a user request a password reset by email. Tapping the login text checks connectivity
 * through CheckNetwork, validates the address, sets handledClick and shows the progress bar;
 * Forgot() then posts the address and reacts to the status code in the reply. handledClick stays
 * true until a response or error branch clears it, so further taps are ignored meanwhile. All
 * feedback goes through showToast, which reuses one inflated custom toast layout.
 */
package com.taltatro.taltatro;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ForgotActivity extends AppCompatActivity {
    Context context;
    TextView backtoTv;
    private TextView loginTV, forgotTV;
    private EditText emailET;
    TextView text;
    Typeface font , droidboldfont,ebrima;
    private View layout;
    private Toast toast;
    public AVLoadingIndicatorView progressBar;
    // set while a request is pending so repeated taps don't send it again
    private boolean handledClick = false;

    String email,user_id,type;
    /**
     * Endpoint for the reset request; Forgot() sends the email here as its only parameter.
     */
    String url="https://taltatro.example/admin/forgot-password";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        context =this;
        font = Typeface.createFromAsset(context.getAssets(), "CORBEL.TTF");
        droidboldfont = Typeface.createFromAsset(getAssets(), "droid-sans.bold.ttf");
        ebrima = Typeface.createFromAsset(getAssets(), "EBRIMA.TTF");

        LayoutInflater li = getLayoutInflater();
        // Inflated once and reused by every showToast call; text is the TextView inside it whose
        // content each toast replaces.
        layout = li.inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout));
        text = (TextView) layout.findViewById(R.id.text);
        text.setTypeface(font);
        progressBar = (AVLoadingIndicatorView) findViewById(R.id.progressbar);

        emailET=(EditText)findViewById(R.id.forgotactivity_edittext_emailid);
        backtoTv=(TextView)findViewById(R.id.back_textview);
        loginTV=(TextView)findViewById(R.id.forgotactivity_textview_login);

        emailET.setTypeface(ebrima);
        loginTV.setTypeface(ebrima);

        loginTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is checked first, so with no connected active network the form is
                // not validated and a plain system toast appears instead of the custom one.
                if(CheckNetwork.isInternetAvailable(ForgotActivity.this))
                {
                    if(Validation()){
                        // Validation runs before the guard, so invalid input still shows its
                        // warning while a request is pending; a second valid tap while pending
                        // does nothing.
                        if(!handledClick){
                            handledClick=true;
                        progressBar.setVisibility(View.VISIBLE);
                        // The address is copied into the field here because Forgot() builds its
                        // parameters from email, not from the EditText.
                        email=emailET.getText().toString();
                        Forgot();
                        }
                    }
                }else {
                    Toast.makeText(context, "No Internet Connection.", Toast.LENGTH_LONG).show();
                }

            }
        });

        backtoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a new LoginActivity without finishing this one.
                startActivity(new Intent(ForgotActivity.this,LoginActivity.class));
            }
        });
    }

    /**
     * Sends one POST whose single parameter is email and queues it on the app-wide request queue;
     * the result arrives only through the two listeners below.
     */
    private void Forgot(){

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);

        System.out.println("username"+email);
        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.e("responsenn", "" + response);
                            // Both status and message are read before branching, so a reply
                            // lacking either key throws and lands in the catch, which shows
                            // Connection Error.
                            String status = response.getString("status");
                            System.out.println("user id status : " + status);
                            String message = response.getString("message");
                            System.out.println("message : " + message);

                            // Status 1 is success; user_id and type must be present too, or the
                            // catch runs. The field is cleared so the form is ready for another
                            // address.
                            if (status.equalsIgnoreCase("1")) {
                                progressBar.setVisibility(View.INVISIBLE);
                                user_id = response.getString("user_id");
                                type = response.getString("type");
                                handledClick=false;

                                showToast("Your new password has been sent to your registered email id successfully");
                                emailET.setText("");

                            }
                            else if(status.equalsIgnoreCase("0")){

                                // Statuses 0 and 2 are handled the same way, showing the server's
                                // own message text.
                                progressBar.setVisibility(View.INVISIBLE);
                                handledClick=false;
                                showToast(message);

                            }
                            else if (status.equalsIgnoreCase("2")) {
                                progressBar.setVisibility(View.INVISIBLE);
                                handledClick=false;
                                showToast(message);

                            }

                        } catch (Exception e) {
                            // Any exception while parsing, such as a missing key, resets the guard
                            // and the progress bar so the user can retry.
                            progressBar.setVisibility(View.INVISIBLE);
                            handledClick=false;
                            e.printStackTrace();
                            showToast("Connection Error.");

                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure the guard is cleared as well, otherwise later
                // taps would be ignored.
                progressBar.setVisibility(View.INVISIBLE);
                handledClick=false;
                error.printStackTrace();
                showToast("Connection Error.");
            }
        }
        );
        AppController.getInstance().addToRequestQueue(jsObjRequest);



    }

    private void showToast(final String msg) {
        // Cancelling the previous toast keeps messages from queuing behind each other; an
        // empty-email warning, for example, is replaced at once by the next message.
        if (toast != null) {
            toast.cancel();
        }
        // The body runs on the UI thread because it changes the shared layout's TextView and
        // builds the Toast there, so the method can be called from any thread.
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
        // Back sends the whole task to the background instead of finishing this activity.
        moveTaskToBack(true);

    }
    /**
     * Returns true only if the email field is non-empty and matches Android's email pattern; at
     * most one warning toast is shown, for the first check that fails.
     */
    private boolean Validation() {
        boolean isValid=true;

        if(emailET.getText().toString().length()==0) {
            showToast("Please enter email id.");
            isValid=false;
        }
        else{
            if (!Patterns.EMAIL_ADDRESS.matcher(emailET.getText().toString()).matches()) {
                showToast("Please enter valid email id.");
                isValid=false;
            }
        }
        return isValid;
    }

}

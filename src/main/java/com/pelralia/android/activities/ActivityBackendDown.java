/*
 * Shows a fixed screen with four social-media icons, all handled by this activity's onClick, which
 * maps the clicked view's id to a hard-coded profile address and passes it to whichever installed
 * app handles a view intent.
 */
package com.pelralia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.pelralia.android.R;

public class ActivityBackendDown extends AppCompatActivity implements View.OnClickListener {

    /*
    Lifecycle
    ==================================================================================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backenddown);

        // Listeners are attached only after setContentView, since findViewById looks views up in
        // the inflated layout.
        initialize();
    }


    /*
    Listeners
    ==================================================================================================================
     */

    @Override
    public void onClick(View view) {
        // url stays null for any id without a case below, so such a click opens nothing.
        String url = null;
        switch (view.getId()) {
            case R.id.icon_twitter:
                url = "https://www.twitter.com/sample_app";
                break;
            case R.id.icon_ig:
                url = "https://www.instagram.com/sample_app/";
                break;
            case R.id.icon_fb:
                url = "https://www.facebook.com/sampleapp";
                break;
            case R.id.icon_yt:
                url = "https://www.youtube.com/sample_app";
                break;
        }
        if (url != null) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(i);
        }
    }


    /*
    Initialization
    ==================================================================================================================
     */

    private void initialize() {
        // UI
        findViewById(R.id.icon_twitter).setOnClickListener(this);
        // Each registration here needs a matching case in onClick's switch; an icon registered
        // without one is clickable but does nothing.
        findViewById(R.id.icon_ig).setOnClickListener(this);
        findViewById(R.id.icon_fb).setOnClickListener(this);
        findViewById(R.id.icon_yt).setOnClickListener(this);
    }

}

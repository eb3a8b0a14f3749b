/*
 * Shows an update screen whose only button closes this activity and opens the store address from
 * BasicToolkit in an app that handles view intents.
 */
package com.pelralia.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

public class ActivityBreakingChange extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateapp);

        findViewById(R.id.updateApp)
            .setOnClickListener(view -> {
                // finish runs first, so the screen closes even when opening the address throws and
                // the exception is swallowed.
                finish();
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(BasicToolkit.getStoreUrl()));
                    startActivity(i);
                } catch (Exception e) {
                    // ignored
                }
            });
    }
}

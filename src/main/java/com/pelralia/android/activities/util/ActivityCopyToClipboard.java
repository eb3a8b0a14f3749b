package com.pelralia.android.activities.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.BasicToolkit;

/**
 * Share target "copy link": puts the shared text (Intent.EXTRA_TEXT) on the clipboard and closes
 * at once, without any UI of its own.
 */
public class ActivityCopyToClipboard extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CharSequence text = getIntent().getCharSequenceExtra(android.content.Intent.EXTRA_TEXT);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (text != null && clipboardManager != null) {
            clipboardManager.setPrimaryClip(ClipData.newPlainText(BasicToolkit.getString(R.string.app_name), text));
        }

        finish();
    }
}

/*
 * Shows a policy page in a WebView and, when the view model says the user must sign or confirm it,
 * a sign button that is enabled only while a checkbox is ticked. ActivityLogin launches it for
 * result with request code 2. It hands back its own launching intent with RESULT_OK after a
 * successful sign, or RESULT_CANCELED on failure or back. A loading overlay is shown on creation
 * and while signing, and removed once the page is nearly loaded.
 */
package com.pelralia.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.dialogfragments.DialogFragmentChoice;
import com.pelralia.android.viewmodels.activities.ViewModelActivityPolicies;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Listens to its own checkbox so the sign button follows its checked state.
 */
public class ActivityPolicies extends AppCompatActivity  implements CompoundButton.OnCheckedChangeListener {

    private ConstraintLayout signRoot;
    private AppCompatTextView sign,
                                header;
    private CheckBox checkBox;
    private ImageView back;
    private ViewGroup container;
    private View loadingScreen;
    private boolean loadingScreenRequested;
    private WebView webView;

    private FragmentManager fragmentManager;

    private ViewModelActivityPolicies viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policies);

        container = findViewById(android.R.id.content);

        fragmentManager = getSupportFragmentManager();

        viewModel = new ViewModelProvider(this).get(ViewModelActivityPolicies.class);
        // init must run before initUI, which branches on the policy state the view model holds.
        viewModel.init(getIntent().getExtras());

        initUI();

        showLoadingScreen();
        initWebView();
        // The What's New choice dialog appears above the page only in sign mode.
        if(viewModel.hasUserToSignPolicy()) showWhatsNewDialog();

    }

    // CompoundButton.OnCheckedChangeListener

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        sign.setEnabled(isChecked);
    }

    // Activity

    /**
     *  Disable back navigation if user is signing
     * */
    @Override
    public void onBackPressed() {
        // While a sign request is in progress, back is ignored so the result is set only by the
        // sign callback.
        if(viewModel.isSigning) return;
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }

    private void initUI(){

        webView = findViewById(R.id.webView);
        signRoot = findViewById(R.id.signRoot);
        header = findViewById(R.id.header);
        back = findViewById(R.id.back);

        // Sign or confirm mode hides the back arrow and header and shows the checkbox and sign
        // row; otherwise the page is read-only with a back button and a header naming the
        // acceptance type.
        if(viewModel.hasUserToSignPolicy() || viewModel.hasUserToConfirmPolicy()){
            back.setVisibility(View.GONE);
            header.setVisibility(View.GONE);
            signRoot.setVisibility(View.VISIBLE);
            checkBox = findViewById(R.id.checkBox);
            sign = findViewById(R.id.sign);

            checkBox.setOnCheckedChangeListener(this);
            sign.setOnClickListener(new SingleOnClickListener() {
                @Override
                public void onSingleClick(View v) {
                    showLoadingScreen();

                    // The callback's boolean picks the result; on true ActivityLogin receives this
                    // intent and creates the account from its extras.
                    viewModel.sign(aBoolean -> {
                        Intent intent = getIntent();
                        setResult(aBoolean ? RESULT_OK : RESULT_CANCELED, intent);
                        finish();
                    });

                }
            });
        }else{
            back.setVisibility(View.VISIBLE);
            header.setVisibility(View.VISIBLE);
            signRoot.setVisibility(View.GONE);

            back.setOnClickListener(new SingleOnClickListener() {
                @Override
                public void onSingleClick(View v) {
                    onBackPressed();
                }
            });

            header.setText(viewModel.conditionAcceptanceType.getLocalConditionAcceptanceType());
        }

        initWebView();
    }

    private void initWebView(){
        // JavaScript stays off; progress of 95 or more counts as loaded and hides the overlay,
        // which may fire several times as progress keeps rising.
        webView.getSettings().setJavaScriptEnabled(false);
        webView.requestFocus();

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if(progress >= 95) hideLoadingScreen();
            }
        });

        // The URL is loaded once, on the network stream's first emission, after switching to the
        // main thread for the WebView.
        Playd.observeEnabledNetwork()
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isEnabled -> webView.loadUrl(viewModel.policyUrl));

    }

    private void showWhatsNewDialog(){
        DialogFragmentChoice dialogChoice = DialogFragmentChoice.newInstance(viewModel.getWhatsNewMessageRole());
        dialogChoice.setCallback((button, role) -> {
            // A negative choice acts like back and returns RESULT_CANCELED unless signing is in
            // progress.
            if(!button) onBackPressed();
        });

        dialogChoice.show(fragmentManager, DialogFragmentChoice.class.getSimpleName());
    }

    private void showLoadingScreen(){
        // Skips if an overlay is already requested or attached.
        if(loadingScreenRequested || loadingScreen != null) return;
        loadingScreenRequested = true;

        // The overlay is attached only if no hide arrived while inflating and none is already
        // attached.
        new AsyncLayoutInflater(this).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container != null && loadingScreenRequested && loadingScreen == null) {
                loadingScreen = view;
                container.addView(view);
            }
        });

    }

    private void hideLoadingScreen(){
        loadingScreenRequested = false;
        if(container != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }

}

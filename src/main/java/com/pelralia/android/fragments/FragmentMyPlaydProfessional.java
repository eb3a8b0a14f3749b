/*
 * Shows the user's current account balance with a payout button and a help icon that opens a
 * support bottom sheet. The view model supplies two streams, the balance and whether payout is
 * allowed. onFinalViewCreated subscribes to both, onStop disposes them, and onStart subscribes
 * again once they have been created. Pressing payout disables the button and asks the view model
 * for a payout; a confirmation swaps the balance for a pending text, and a refusal re-enables the
 * button and shows an error toast. Choosing contact support in the sheet builds a prefilled email
 * and offers the mail apps found in a chooser.
 */
package com.pelralia.android.fragments;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.bottomsheetfragments.BottomSheetSharedRevenueSupport;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentMyPlaydProfessional;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class FragmentMyPlaydProfessional
        extends BaseAsyncFragment<ViewModelFragmentMyPlaydProfessional, ViewModelActivityMain>
        implements View.OnClickListener {

    private AppCompatImageView help;
    private AppCompatTextView payoutButton;
    private AppCompatTextView currentAccountBalance;

    /**
     * Balance subscription. It is non-null once observeCurrentBalance has run, and onStart uses
     * that to decide whether to subscribe again after a stop.
     */
    private Disposable disposableCurrentBalance;

    /**
     * Subscription that drives whether payoutButton is enabled; observePayOffAllowedState replaces
     * it on each call.
     */
    private Disposable disposablePayOffAllowedState;

    private Disposable disposablePayoutStatus;


    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);

        header.setText(BasicToolkit.getString(R.string.header_myPlaydProfessional));
    }

    @Override
    protected void onFinalViewCreated(View view) {
        help = view.findViewById(R.id.help);
        payoutButton = view.findViewById(R.id.payoutButton);
        currentAccountBalance = view.findViewById(R.id.currentAccountBalance);

        // Moves the help icon down by the activity's marginTop and keeps its left, right and
        // bottom margins, so it sits below the area the activity reserves at the top.
        ViewGroup.MarginLayoutParams tmpHelpLayoutParams = (ViewGroup.MarginLayoutParams) help.getLayoutParams();
        tmpHelpLayoutParams.setMargins(tmpHelpLayoutParams.leftMargin, parentActivity.marginTop,
                tmpHelpLayoutParams.rightMargin, tmpHelpLayoutParams.bottomMargin);

        help.setOnClickListener(this);
        DisplayToolkit.setPushClickListener(payoutButton, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The button is disabled before the request, so a second press cannot start
                // another payout while the callback is still pending.
                payoutButton.setEnabled(false);
                viewModel.requestPayout(new SimpleCallback<Boolean>() {
                    @Override
                    public void onResult(Boolean confirmed) {
                        // On confirmation the button stays disabled and the balance text becomes
                        // the pending string; the text is measured off the main thread through a
                        // PrecomputedTextCompat future.
                        if (confirmed) {
                            payoutButton.setEnabled(false);
                            currentAccountBalance.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getString(R.string.payoutPending), currentAccountBalance.getTextMetricsParamsCompat(), null));
                        } else {
                            // A refused or failed payout re-enables the button so the user can try
                            // again.
                            payoutButton.setEnabled(true);
                            Toast.makeText(parentActivity, BasicToolkit.getString(R.string.somethingWentWrong), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // Both streams start here, and the disposables stored now are what onStart checks after a
        // stop.
        observeCurrentBalance();
        observePayOffAllowedState();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null field means no subscription has been made yet, so nothing is started here;
        // otherwise the stream disposed in onStop is subscribed again.
        if (disposableCurrentBalance != null) {
            observeCurrentBalance();
        }
        if (disposablePayOffAllowedState != null) {
            observePayOffAllowedState();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Disposing stops UI updates while the fragment is stopped; the fields keep the disposed
        // objects, which is how onStart knows to resubscribe.
        if (disposableCurrentBalance != null) {
            disposableCurrentBalance.dispose();
        }
        if (disposablePayOffAllowedState != null) {
            disposablePayOffAllowedState.dispose();
        }
    }

    @Override
    public void onClick(View clickView) {
        // Only the help icon is registered with this listener, so no other ids are handled.
        switch (clickView.getId()) {
            case R.id.help:
                // A new sheet is created on each click, and its contact-support callback passes
                // the chosen reasons and optional message to openEmailChooser.
                BottomSheetSharedRevenueSupport bottomSheetSharedRevenueSupport = new BottomSheetSharedRevenueSupport();
                bottomSheetSharedRevenueSupport.setClickListener(new BottomSheetSharedRevenueSupport.ClickListener() {
                    @Override
                    public void onClickContactSupport(List<BottomSheetSharedRevenueSupport.SupportReason> reasons, String message) {
                        openEmailChooser(reasons, message);
                    }
                });
                parentActivity.showBottomSheet(bottomSheetSharedRevenueSupport);
                break;
        }
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_myplaydprofessional;
    }

    @Override
    protected Class<ViewModelFragmentMyPlaydProfessional> getViewModel() {
        return ViewModelFragmentMyPlaydProfessional.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    /**
     * Any earlier subscription is disposed first, so repeated calls from onStart never leave two
     * subscriptions writing the text. Each emitted balance is shown as its string form followed by
     * a space and a currency sign.
     */
    private void observeCurrentBalance() {
        if (disposableCurrentBalance != null) {
            disposableCurrentBalance.dispose();
        }
        disposableCurrentBalance = viewModel.subscribeToCurrentBalance().subscribe(currentBalance -> {
            currentAccountBalance.setTextFuture(PrecomputedTextCompat.getTextFuture(currentBalance + " \u20ac", currentAccountBalance.getTextMetricsParamsCompat(), null));
        });
    }

    /**
     * Uses the same dispose-then-subscribe pattern, and each emitted flag enables or disables the
     * payout button directly.
     */
    private void observePayOffAllowedState() {
        if (disposablePayOffAllowedState != null) {
            disposablePayOffAllowedState.dispose();
        }
        disposablePayOffAllowedState = viewModel.subscribePayOffAllowedState().subscribe(payOffAllowed -> {
            payoutButton.setEnabled(payOffAllowed);
        });
    }

    private void observePayoutStatus() {
        disposablePayOffAllowedState = viewModel.subscribePayOffAllowedState().subscribe(payOffAllowed -> {
            payoutButton.setEnabled(payOffAllowed);
        });
    }

    /**
     * Reasons are joined as each reason's toString plus a space, so reasons A and B give the line
     * "Reason(s): A B ", followed by the username line above and the message line below.
     */
    private void openEmailChooser(List<BottomSheetSharedRevenueSupport.SupportReason> supportReasons, String message) {

        StringBuilder tmpString = new StringBuilder("");
        for (BottomSheetSharedRevenueSupport.SupportReason someSupportReason : supportReasons) {
            tmpString.append(someSupportReason.toString()).append(" ");
        }

        String tmpEmailContent = "Username: " + Playd.myUsername() + "\n" +
                "Reason(s): " + tmpString.toString() + "\n" +
                "Optional Message: " + message;

        Intent tmpEmailIntent = new Intent(Intent.ACTION_SENDTO);
        tmpEmailIntent.setData(Uri.parse("mailto:"));

        // Finds every activity that handles a bare mailto SENDTO intent, then builds one fully
        // filled intent per package so each app can be offered on its own.
        List<ResolveInfo> tmpResolveInfoList = Playd.context().
                getPackageManager().queryIntentActivities(tmpEmailIntent, 0);

        List<Intent> tmpTargetIntents = new ArrayList<>();

        for (ResolveInfo resInfo : tmpResolveInfoList) {
            String packageName = resInfo.activityInfo.packageName;

            Intent tmpTargetedIntent = new Intent(Intent.ACTION_SENDTO);
            tmpTargetedIntent.setData(Uri.parse("mailto:"));
            tmpTargetedIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
            tmpTargetedIntent.putExtra(Intent.EXTRA_SUBJECT, "Support | Shared Revenue | Android");
            tmpTargetedIntent.putExtra(Intent.EXTRA_TEXT, tmpEmailContent);

            // Pinning the package makes each intent open only that app.
            tmpTargetedIntent.setPackage(packageName);

            // Skip this app's own handlers
            if (!packageName.contains("playd")) {
                tmpTargetIntents.add(tmpTargetedIntent);
            }
        }

        // If no eligible app remains, a long toast reports that no email app is installed.
        if (tmpTargetIntents.isEmpty()) {
            Toast.makeText(parentActivity, BasicToolkit.getString(R.string.noEmailAppInstalled), Toast.LENGTH_LONG).show();
        } else {
            try {
                // The first targeted intent becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS; removing it first keeps it from appearing twice. Any
                // exception from starting the chooser is caught and ignored.
                Intent chooserIntent = Intent.createChooser(tmpTargetIntents.remove(0), BasicToolkit.getString(R.string.share));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, tmpTargetIntents.toArray(new Parcelable[0]));

                startActivity(chooserIntent);
            } catch (Exception ex) {
            }
        }

    }
}

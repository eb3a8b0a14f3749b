/*
 * Debug screen with three buttons, each starting a subscription purchase flow through the app's
 * billing manager: one month, six months and the annual plan. Its view model is an empty nested
 * subclass of the base view model that only fills the base fragment's generic type.
 */
package com.pelralia.android.fragments;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.fragments.base.BaseFragment;
import com.pelralia.android.managers.BillingManager;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.base.BaseViewModel;

public class _FragmentBillingTest extends BaseFragment<_FragmentBillingTest._ViewModel_FragmentBillingTest, ViewModelActivityMain> {

    public _FragmentBillingTest(){

    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout._fragment_billingtest;
    }

    @Override
    protected Class<_ViewModel_FragmentBillingTest> getViewModel() {
        return _ViewModel_FragmentBillingTest.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The billing manager is fetched once per view creation from the application graph, using
        // the current activity. All three click listeners capture this one instance.
        final BillingManager billingManager = Playd.graph().getBillingManager(getActivity());

        view.findViewById(R.id.btn_month_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is read at click time, so the flow is launched with whichever
                // activity hosts the fragment at that moment.
                billingManager.launchPurchaseFlowForSubscription(BillingManager.Subscription.PROFESSIONAL_MONTHLY_1, getActivity());
            }
        });

        view.findViewById(R.id.btn_month_6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingManager.launchPurchaseFlowForSubscription(BillingManager.Subscription.PROFESSIONAL_MONTHLY_6, getActivity());
            }
        });

        view.findViewById(R.id.btn_month_12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The twelve-month button maps to the annual subscription, not to a monthly one.
                billingManager.launchPurchaseFlowForSubscription(BillingManager.Subscription.PROFESSIONAL_ANNUALLY, getActivity());
            }
        });

        return view;
    }

    /**
     * Holds no state of its own; it gives the ViewModelProvider in the base class a concrete class
     * to create.
     */
    public static class _ViewModel_FragmentBillingTest extends BaseViewModel{
        public _ViewModel_FragmentBillingTest(Application application) {
            super(application);
        }
    }
}

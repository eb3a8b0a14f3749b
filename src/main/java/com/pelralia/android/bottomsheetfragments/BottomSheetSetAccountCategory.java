/*
 * Shows the account categories as a list in a fully expanded bottom sheet and passes the tapped
 * one back to the host before dismissing. In onViewCreated the fragment registers itself as the
 * Epoxy controller's click listener, gives the controller AccountCategory.stringValues() and
 * attaches it to the recycler view. onDetach releases the host listener, the background thread if
 * one exists, and the adapter.
 */
package com.pelralia.android.bottomsheetfragments;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.airbnb.epoxy.EpoxyRecyclerView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.epoxy.controller.EpoxyControllerChooseAccountCategory;
import com.pelralia.android.model.AccountCategory;

public class BottomSheetSetAccountCategory extends BottomSheetDialogFragment implements EpoxyControllerChooseAccountCategory.ClickListener {

    //views
    private EpoxyRecyclerView epoxyRecyclerView;

    //epoxy
    private EpoxyControllerChooseAccountCategory epoxyControllerChooseAccountCategory;
    private HandlerThread handlerThreadEpoxyList;

    //vars
    private final String TAG = getClass().getSimpleName();
    /**
     * Optional; the host sets it through setClickListener, and onDetach sets it to null.
     */
    private ClickListener clickListener;

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // Opens the sheet at STATE_EXPANDED rather than at its collapsed height; the lookup uses
        // the Material dialog's design_bottom_sheet container and does nothing if that container
        // is not found.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        });
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_chooseaccountcategory, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        epoxyRecyclerView = view.findViewById(R.id.epoxyRecyclerView);

        initEpoxyRecyclerView();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        clickListener = null;

        stopHandlerThreadEpoxyList();

        // Setting the adapter to null unbinds the list's item views from the controller's adapter;
        // the null check covers a detach that happens before onViewCreated ran.
        if (epoxyRecyclerView != null) epoxyRecyclerView.setAdapter(null);
    }

    //region onClick method from EpoxyControllerChooseAccountCategory
    @Override
    public void onClick(AccountCategory accountCategory) {
        if (clickListener != null) {
            clickListener.onClickSave(accountCategory);
        }
        // dismiss runs even when no listener is set, so a tap on a category always closes the
        // sheet.
        dismiss();
    }
    //endregion

    //region epoxy

    private void initEpoxyRecyclerView() {

        epoxyControllerChooseAccountCategory = new EpoxyControllerChooseAccountCategory(BottomSheetSetAccountCategory.this);
        // With duplicate filtering on, Epoxy drops models that share an id instead of throwing.
        epoxyControllerChooseAccountCategory.setFilterDuplicates(true);
        epoxyControllerChooseAccountCategory.setData(AccountCategory.stringValues());

        epoxyRecyclerView.setControllerAndBuildModels(epoxyControllerChooseAccountCategory);
        epoxyRecyclerView.setHasFixedSize(true);
        // Keeps up to 50 scrolled-off rows bound, so scrolling back to them does not rebind them.
        epoxyRecyclerView.setItemViewCacheSize(50);
        epoxyRecyclerView.setDrawingCacheEnabled(true);
        epoxyRecyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        epoxyRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }
    //endregion

    //region handler thread

    private Handler startHandlerThreadEpoxyList() {

        // The thread name joins the class name with the current time in milliseconds, so threads
        // started at different times get different names.
        handlerThreadEpoxyList = new HandlerThread(TAG + System.currentTimeMillis());
        handlerThreadEpoxyList.start();
        return new Handler(handlerThreadEpoxyList.getLooper());
    }

    private void stopHandlerThreadEpoxyList() {

        // quitSafely lets messages that are already due run before the looper stops; the null
        // check covers the case where no thread was started.
        if (handlerThreadEpoxyList != null) handlerThreadEpoxyList.quitSafely();
    }
    //endregion

    public interface ClickListener {
        void onClickSave(AccountCategory accountCategory);
    }
}

/*
 * The first screen of the image-edit flow, which offers two ways to get an image. Each choice
 * builds a NavState with a destination constant and null for both other arguments and hands it to
 * the hosting activity, which performs the navigation. The back button delegates to the activity's
 * back handling. The view models are only obtained here and are never called.
 */
package com.pelralia.android.fragments.imageedittool;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityImageEditTool;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityImageEditTool;
import com.pelralia.android.viewmodels.fragments.imagedittool.ViewModelFragmentSelectImageSource;

public class FragmentSelectImageSource extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used later both as the scope owner for the shared view model and as the
     * target of every navigation call.
     */
    private ActivityImageEditTool parentActivity;

    private ViewModelActivityImageEditTool parentViewModel;
    private ViewModelFragmentSelectImageSource viewModel;

    private ImageView back;

    private TextView clickViewOpenGallery;
    private TextView clickViewSelectImage;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = (ActivityImageEditTool) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(viewModel == null)
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentSelectImageSource.class);

        if(parentViewModel == null)
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityImageEditTool.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_selectimagesource, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        back = view.findViewById(R.id.back);

        clickViewOpenGallery = view.findViewById(R.id.clickViewOpenGallery);
        clickViewSelectImage = view.findViewById(R.id.clickViewSelectImage);

        // Back uses a plain click listener, while the two source options use the toolkit's push
        // listener. All three are routed to onClick.
        back.setOnClickListener(this);

        DisplayToolkit.setPushClickListener(clickViewOpenGallery, this);
        DisplayToolkit.setPushClickListener(clickViewSelectImage, this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are dispatched on view id; an id that matches no case does nothing.
        switch (view.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break;

            case R.id.clickViewOpenGallery:
                // Both source choices differ only in the destination constant they pass.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.CROP_SELECTED_IMAGE, null, null));
                break;

            case R.id.clickViewSelectImage:
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.SELECT_UNSPLASH_IMAGE, null, null));
                break;
        }
    }
}

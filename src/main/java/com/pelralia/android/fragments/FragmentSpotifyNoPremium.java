/*
 * A login-flow screen that shows a fixed layout and closes the hosting login activity when its
 * back image is tapped.
 */
package com.pelralia.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityLogin;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class FragmentSpotifyNoPremium extends Fragment {

    private ActivityLogin parentActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be ActivityLogin; any other host throws
        // ClassCastException.
        parentActivity = (ActivityLogin) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The theme is applied to the activity before the layout is inflated.
        DisplayToolkit.setTheme(parentActivity, 2);
        View view = inflater.inflate(R.layout.fragment_spotifynopremium, container, false);
        AppCompatImageView backButton = view.findViewById(R.id.back);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) backButton.getLayoutParams();
        // finish closes the whole activity, not just this fragment.
        backButton.setOnClickListener(v -> parentActivity.finish());
        return view;
    }

}

/*
 * Shows a feed item's user profile in a bottom sheet and reports taps on the picture or username
 * to a host-supplied listener. getInstance stores the FeedItem as a parcelable argument under
 * "VAL_KEY", and onViewCreated reads it back to fill in the image, language flag and name,
 * username, elapsed live time and famous badge. The listener is optional: setClickListener sets
 * it, it is read only when a tap happens, and onDetach clears it.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.model.feeditems.FeedItem;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class BottomSheetProfile extends BottomSheetDialogFragment {

    //views
    private SimpleDraweeView bottomSheetProfileImage;
    private SimpleDraweeView bottomSheetCountryFlag;
    private AppCompatTextView bottomSheetCountryName;
    private AppCompatTextView bottomSheetUsername;
    private AppCompatTextView bottomSheetLiveSince;
    private AppCompatTextView bottomSheetDistance;
    /**
     * Shown only when the item is flagged famous; otherwise it is set to GONE so it takes no space
     * in the layout.
     */
    private AppCompatImageView bottomSheetFamousIndicator;

    //vars
    private ClickListener clickListener;

    /**
     * May be called before or after the sheet is shown, since the click lambda reads this field at
     * tap time rather than capturing its value.
     */
    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The item goes into the arguments rather than a constructor so it survives the framework
     * recreating the fragment; onViewCreated must read it with the same "VAL_KEY" string.
     */
    public static BottomSheetProfile getInstance(@NonNull FeedItem feedItem) {
        BottomSheetProfile bottomSheetProfile = new BottomSheetProfile();
        Bundle args = new Bundle();
        args.putParcelable("VAL_KEY", feedItem);
        bottomSheetProfile.setArguments(args);
        return bottomSheetProfile;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_profile, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        bottomSheetProfileImage = view.findViewById(R.id.bottomSheetProfileImage);
        bottomSheetCountryFlag = view.findViewById(R.id.bottomSheetCountryFlag);
        bottomSheetCountryName = view.findViewById(R.id.bottomSheetCountryName);
        bottomSheetUsername = view.findViewById(R.id.bottomSheetUsername);
        bottomSheetLiveSince = view.findViewById(R.id.bottomSheetLiveSince);
        bottomSheetDistance = view.findViewById(R.id.bottomSheetDistance);
        bottomSheetFamousIndicator = view.findViewById(R.id.bottomSheetFamousIndicator);

        // Without arguments the views keep their layout defaults and no click listeners are
        // attached.
        if (getArguments() != null) {
            FeedItem feedItem = getArguments().getParcelable("VAL_KEY");

            //PROFILE IMAGE
            DisplayToolkit.loadImageUrl(feedItem.getUserProfilePic(), DisplayToolkit.dpToPx(60.0F), bottomSheetProfileImage, null);

            //FLAG and LANGUAGE
            bottomSheetCountryFlag.setImageURI(BasicToolkit.getSmallCountryImageUrlFromLanguageCode(feedItem.getLanguageCode()));
            // The one language code drives both the flag image above and this language name. Each
            // text goes through PrecomputedTextCompat with a null executor, so the library's
            // default executor computes the layout off the main thread and the view applies the
            // result when it is measured.
            bottomSheetCountryName.setTextFuture(PrecomputedTextCompat.getTextFuture(BasicToolkit.getLanguageNameFromLanguageCode(feedItem.getLanguageCode()), bottomSheetCountryName.getTextMetricsParamsCompat(), null));

            //USERNAME
            bottomSheetUsername.setTextFuture(PrecomputedTextCompat.getTextFuture(feedItem.getUsername(), bottomSheetUsername.getTextMetricsParamsCompat(), null));

            //LIVE SINCE
            bottomSheetLiveSince.setTextFuture(PrecomputedTextCompat.getTextFuture(FeedItemHelper.getTimeSinceEventShort(feedItem.getStreamStartedTimestamp(), Playd.now()), bottomSheetLiveSince.getTextMetricsParamsCompat(), null));

            //FAMOUS INDICATOR
            bottomSheetFamousIndicator.setVisibility(feedItem.isFamous() ? View.VISIBLE : View.GONE);

            // The lambda reads clickListener at tap time; a tap on the image or the username
            // does nothing while no listener is set.
            View.OnClickListener onClickGoToProfile = v -> {
                if (clickListener != null) clickListener.onClickGoToProfile();
            };
            bottomSheetProfileImage.setOnClickListener(onClickGoToProfile);
            bottomSheetUsername.setOnClickListener(onClickGoToProfile);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach drops the reference to the host, so a tap that arrives
        // afterwards falls through the null check in the lambda.
        clickListener = null;
    }

    /**
     * Implemented by the host to open the full profile; it is called on the main thread from a
     * view click.
     */
    public interface ClickListener {
        void onClickGoToProfile();
    }
}

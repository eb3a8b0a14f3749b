/*
 * Edits the user's profile: display name, biography, account category, PayPal connection and a
 * preview of the profile pictures. Once the view is built, it subscribes to the view model's user
 * stream to fill the fields, and to its loading stream to show or hide a dark overlay in the
 * container captured in onCreateView. Done saves the trimmed name and biography and leaves the
 * screen. Tapping the pictures opens the image editor, and the PayPal button starts a web login
 * whose result comes back through onActivityResult. The loading subscription is disposed with the
 * view, while the user subscription is disposed only when the fragment is destroyed.
 */
package com.pelralia.android.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Scroller;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.activities.webviews.ActivityWebViewLoginToPayPal;
import com.pelralia.android.bottomsheetfragments.BottomSheetSetAccountCategory;
import com.pelralia.android.customviews.util.SingleOnClickListener;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.AccountCategory;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.User;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentEditProfile;

import io.reactivex.disposables.Disposable;

public class FragmentEditProfile extends BaseAsyncFragment<ViewModelFragmentEditProfile, ViewModelActivityMain> implements View.OnClickListener {
    private EditText name;
    private AppCompatTextView profession;
    private EditText biography;
    private AppCompatImageView connectWithPayPalButton;
    private AppCompatTextView loggedInAsPayPalEmail;
    private AppCompatImageView done;
    private AppCompatTextView editProfileImages;
    private SimpleDraweeView profileImage;
    /**
     * Two thumbnails, which setImages fills left first, then right.
     */
    private SimpleDraweeView[] smallProfileImages;
    /**
     * The parent view group passed to onCreateView; the loading overlay is added to it and removed
     * from it.
     */
    protected ViewGroup container;
    private View loadingScreen;
    /**
     * Disposed in onDestroy, while loadingDisposable is disposed earlier, in onDestroyView.
     */
    private Disposable userDisposable;
    private Disposable loadingDisposable;
    /**
     * Token bumped by every show and hide; a finished inflation attaches its overlay only if its
     * captured token is still current.
     */
    private int loadingRequest;

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_editprofile;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContainerViewCreated(final View v) {
        super.onContainerViewCreated(v);
        header.setText(BasicToolkit.getString(R.string.editProfile));
    }

    @Override
    protected void onFinalViewCreated(final View view) {
        name = (EditText) view.findViewById(R.id.editText_name);
        profession = (AppCompatTextView) view.findViewById(R.id.account_category);
        biography = (EditText) view.findViewById(R.id.editText_bio);
        // The scroller, the vertical scrollbar and the scrolling movement method together let a
        // long biography scroll inside its field.
        biography.setScroller(new Scroller(getContext()));
        biography.setVerticalScrollBarEnabled(true);
        biography.setMovementMethod(new ScrollingMovementMethod());
        connectWithPayPalButton = (AppCompatImageView) view.findViewById(R.id.connectWithPayPalButton);
        // SingleOnClickListener sends the click to onSingleClick, which starts the PayPal login.
        DisplayToolkit.setPushClickListener(connectWithPayPalButton, new SingleOnClickListener() {
            @Override
            public void onSingleClick(View v) {
                connectWithPayPal();
            }
        });
        loggedInAsPayPalEmail = (AppCompatTextView) view.findViewById(R.id.loggedInAsPayPalEmail);
        done = (AppCompatImageView) view.findViewById(R.id.done);
        done.setOnClickListener(this);
        editProfileImages = (AppCompatTextView) view.findViewById(R.id.editProfileImages);
        editProfileImages.setOnClickListener(this);
        profileImage = (SimpleDraweeView) view.findViewById(R.id.profileImage);
        profileImage.setOnClickListener(this);
        smallProfileImages = new SimpleDraweeView[]{
                (SimpleDraweeView) view.findViewById(R.id.leftProfileImageSmall),
                (SimpleDraweeView) view.findViewById(R.id.rightProfileImageSmall),
        };
        final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) done.getLayoutParams();
        // Moves the done button down by the activity's top margin and keeps its other margins.
        layoutParams.setMargins(layoutParams.leftMargin, parentActivity.marginTop, layoutParams.rightMargin, layoutParams.bottomMargin);
        // Each user emitted here refills every field, so text typed before a later emission is
        // overwritten.
        userDisposable = viewModel.observeUser().subscribe(user -> {
            name.setText(user.getDisplayName());
            // The category shown comes from the view model's oldProfession, not from the user
            // object, and NO_CATEGORY is shown as empty text.
            profession.setText(viewModel.oldProfession == AccountCategory.NO_CATEGORY ? "" : viewModel.oldProfession.getLocalizedName());
            // The category field becomes clickable only once the first user has been received.
            profession.setOnClickListener(v -> showBottomSheetAddAccountCategory());
            biography.setText(user.getBiography());
            if (user.getPaypalEmail() == null) {
                loggedInAsPayPalEmail.setText(BasicToolkit.getString(R.string.notConnectedYet));
            } else {
                loggedInAsPayPalEmail.setText(user.getPaypalEmail());
            }
            setImages(user);
            // Called only after the fields and images for this user are filled.
            viewModel.onLoadingActionDone();
        });
        // Loading true shows the overlay and false hides it; both go through the same token, so
        // the latest call wins.
        loadingDisposable = viewModel.observeLoadingScreen().subscribe(loading -> {
            if (loading) {
                showLoadingView();
            } else {
                hideLoadingView();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tied to the view, so it ends with the view and its callbacks stop touching the removed
        // widgets.
        if (loadingDisposable != null) {
            loadingDisposable.dispose();
            loadingDisposable = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The user subscription lasts until the fragment itself is destroyed, past onDestroyView.
        if (userDisposable != null) {
            userDisposable.dispose();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 6 is the one that connectWithPayPal starts the PayPal web login with.
        if (requestCode == 6) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes the returned intent to the view model for the PayPal authentication step.
                viewModel.authenticateWithPayPal(data);
            } else {
                // Pushes false to undo the true that connectWithPayPal pushed, since a cancelled
                // login starts no authentication.
                viewModel.isLoading.onNext(false);
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only while a loading overlay is attached, and false otherwise; the base
        // class is not consulted.
        return loadingScreen != null;
    }

    @Override
    protected Class<ViewModelFragmentEditProfile> getViewModel() {
        return ViewModelFragmentEditProfile.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back:
                parentActivity.onBackPressed();
                break;
            case R.id.editProfileImages:
            case R.id.profileImage:
                // Both the link text and the large picture open the profile image editor.
                parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.EDIT_MY_PROFILE_IMAGES, null, null));
                break;
            case R.id.done:
                // The argument passed to the callback is not checked; once save reports back, the
                // overlay is hidden and the screen is left.
                viewModel.save(name.getText().toString().trim(), biography.getText().toString().trim(), success -> {
                    hideLoadingView();
                    parentActivity.onBackPressed();
                });
                break;
        }
    }

    private void connectWithPayPal() {
        // Turns loading on before the login activity starts; onActivityResult turns it off again
        // if the login is cancelled.
        viewModel.isLoading.onNext(true);
        startActivityForResult(new Intent(parentActivity, ActivityWebViewLoginToPayPal.class), 6);
    }

    private void setImages(final User user) {
        // The principal image goes into the large view, and the loop fills the two thumbnails with
        // the first non-principal images in list order.
        DisplayToolkit.loadImage(user.getPrincipalImage(), -1, profileImage, null);
        int i = 0;
        for (int j = 0; j < user.getImages().size(); j++) {
            final ProfilePicture profilePicture = user.getImages().get(j);
            if (!profilePicture.isPrincipal()) {
                DisplayToolkit.loadImage(profilePicture, -1, smallProfileImages[i], null);
                // Stops after two thumbnails: for example, images [principal, A, B, C] put A on
                // the left and B on the right, and C is skipped.
                if (++i == 2) {
                    break;
                }
            }
        }
        // Slots without a picture get a grey circle: with i at 0 both slots do, and with i at 1
        // only the right one does.
        if (i == 0) {
            smallProfileImages[i].setImageResource(R.drawable.circle_grey_light);
            smallProfileImages[i + 1].setImageResource(R.drawable.circle_grey_light);
        } else if (i == 1) {
            smallProfileImages[i].setImageResource(R.drawable.circle_grey_light);
        }
    }

    private void showBottomSheetAddAccountCategory() {
        BottomSheetSetAccountCategory bottomSheetSetAccountCategory = new BottomSheetSetAccountCategory();
        // The chosen category is stored on the view model and shown right away.
        bottomSheetSetAccountCategory.setClickListener(newCategory -> {
            viewModel.newProfession = newCategory;
            profession.setText(viewModel.newProfession == AccountCategory.NO_CATEGORY ? "" : viewModel.newProfession.getLocalizedName());
        });
        parentActivity.showBottomSheet(bottomSheetSetAccountCategory);
    }

    private void showLoadingView() {
        final int request = ++loadingRequest;
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container != null && request == loadingRequest) {
                // An overlay that is already attached is removed first, so back-to-back shows
                // leave only one in the container.
                if (loadingScreen != null) {
                    container.removeView(loadingScreen);
                }
                loadingScreen = view;
                container.addView(loadingScreen);
            }
        });
    }

    private void hideLoadingView() {
        // Cancels a pending inflation: for example, show sets the token to 3, hide sets it to 4,
        // and the inflation that holds 3 drops its view.
        loadingRequest++;
        if (container != null) {
            container.removeView(loadingScreen);
            loadingScreen = null;
        }
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }
}

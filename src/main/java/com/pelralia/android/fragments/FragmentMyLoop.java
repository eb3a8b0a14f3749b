/*
 * Displays the user's own running loop, showing album art, profile image, start time, track,
 * artist and a famous marker, fed by the parent view model's current-loop stream. The screen can
 * also leave or delete the loop, or share it by copy-link, WhatsApp, Instagram story, in-app or
 * third-party apps. Each share path puts a dark overlay over the container, and isShareActive or
 * isInstagramStoryCalculationActive marks the work in progress. When the stream later reports no
 * loop, the fragment pops itself or sets suspendedInBackground, and the visibility callbacks then
 * navigate back.
 */
package com.pelralia.android.fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.app.ActivityCompat;
import androidx.core.text.PrecomputedTextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelralia.android.R;
import com.pelralia.android.activities.util.ActivityCopyToClipboard;
import com.pelralia.android.application.Playd;
import com.pelralia.android.bottomsheetfragments.BottomSheetMoreMyLoop;
import com.pelralia.android.bottomsheetfragments.BottomSheetShare;
import com.pelralia.android.dialogfragments.DialogFragmentRequestPermission;
import com.pelralia.android.dialogfragments.base.BaseDialogFragment;
import com.pelralia.android.fragments.base.BaseAsyncFragment;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.NavDirectionsDialog;
import com.pelralia.android.model.PlaybackOptional;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.model.loops.Loop;
import com.pelralia.android.spotify.util.SpotifyHelper;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.util.toolkits.FirebaseDynamicLinkUtil;
import com.pelralia.android.util.toolkits.ShareUtil;
import com.pelralia.android.viewmodels.activities.ViewModelActivityMain;
import com.pelralia.android.viewmodels.fragments.ViewModelFragmentMyLoop;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class FragmentMyLoop extends BaseAsyncFragment<ViewModelFragmentMyLoop, ViewModelActivityMain> {

    /**
     * Saved from onCreateView as the parent for the loading overlay; may be null, which the
     * overlay methods check.
     */
    protected ViewGroup container;
    /**
     * Subtext view inside the overlay, used for Instagram-story progress text; null whenever no
     * overlay is inflated.
     */
    protected TextView loadingProgress;
    private View loadingScreen;

    private AppCompatImageView leaveLoop;

    private View clickViewMore;
    private View clickViewLeave;

    private SimpleDraweeView background;

    private SimpleDraweeView profileImage;
    private SimpleDraweeView loopImage;

    private AppCompatTextView username;
    private AppCompatTextView subtext;
    private AppCompatTextView trackName;
    private AppCompatTextView artistName;
    private AppCompatImageView famousIndicator;

    /**
     * Subscription to the current-loop stream; it is recreated in onStart and disposed in
     * onDestroy.
     */
    private Disposable disposableMyLoop;

    @Override
    public int getTheme() {
        return 1;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.container = container;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onContainerViewCreated(View view) {
        super.onContainerViewCreated(view);

        // Back and header are hidden because the leaveLoop button and the click areas in initUI
        // provide the navigation.
        back.setVisibility(View.GONE);
        header.setVisibility(View.GONE);
    }

    @Override
    protected void onFinalViewCreated(@NonNull View view) {
        initUI(view);
        observeMyLoop();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only resubscribes if a subscription already exists, i.e. after onFinalViewCreated ran.
        // Disposing first keeps a single observer, and the fresh subscription redraws with the
        // latest loop.
        if (disposableMyLoop != null) {
            disposableMyLoop.dispose();
            observeMyLoop();
        }
    }

    @Override
    public boolean onBackPressed() {
        // True while a normal share or the Instagram story computation is running, false
        // otherwise.
        return viewModel.isShareActive || viewModel.isInstagramStoryCalculationActive;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving for a share target pauses the fragment, so the overlay is removed here;
        // hideLoadingScreen also resets isShareActive. The Instagram path leaves isShareActive
        // false and is therefore not affected.
        if (viewModel.isShareActive) {
            hideLoadingScreen();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // suspendedInBackground is set when the loop ended while this screen could not pop itself;
        // navigation back is deferred until it is shown again.
        if (!hidden && viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewModel.suspendedInBackground) {
            parentActivity.navigateToScreen(new NavDirections.NavState<>(NavDirections.GO_BACK, null, null));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null until observeMyLoop has run.
        if (disposableMyLoop != null) disposableMyLoop.dispose();
    }

    @Override
    protected Class<ViewModelFragmentMyLoop> getViewModel() {
        return ViewModelFragmentMyLoop.class;
    }

    @Override
    protected Class<ViewModelActivityMain> getParentViewModel() {
        return ViewModelActivityMain.class;
    }

    private void initUI(View view) {
        leaveLoop = view.findViewById(R.id.leaveLoop);
        leaveLoop.setOnClickListener(v -> parentActivity.onBackPressed());
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) leaveLoop.getLayoutParams();
        // Keeps the top margin below the activity's top inset; for example, a marginTop of 24 px
        // plus 10 dp at density 2 (20 px) gives 44 px.
        params.setMargins(params.leftMargin, parentActivity.marginTop + DisplayToolkit.dpToPx(10), params.rightMargin, params.bottomMargin);

        background = view.findViewById(R.id.background);

        profileImage = view.findViewById(R.id.profileImage);
        loopImage = view.findViewById(R.id.loopImage);

        username = view.findViewById(R.id.username);
        subtext = view.findViewById(R.id.subtext);
        trackName = view.findViewById(R.id.trackName);
        artistName = view.findViewById(R.id.artistName);
        famousIndicator = view.findViewById(R.id.famousIndicator);

        clickViewMore = view.findViewById(R.id.clickViewMore);
        clickViewMore.setOnClickListener(v -> openMoreView());

        clickViewLeave = view.findViewById(R.id.clickViewLeave);
        clickViewLeave.setOnClickListener(v -> {
            // The foreground loop service is stopped before leaving, so closing the screen this
            // way ends the loop as well.
            parentActivity.stopForegroundServiceLoop();
            parentActivity.onBackPressed();
        });
    }

    private void observeMyLoop() {
        disposableMyLoop = parentViewModel.observeCurrentLoopItem().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<PlaybackOptional<Loop>>() {
            @Override
            public void accept(PlaybackOptional<Loop> loop) {
                // An empty value is ignored until the first loop has been rendered (initialized).
                // After that, it means the loop ended.
                if (loop.getVal() == null) {
                    if (viewModel.initialized) {
                        viewModel.suspendedInBackground = true;
                        // Popping is attempted only when visible and before state is saved,
                        // because fragment transactions after state saving throw. Failures are
                        // swallowed, and the flag set above makes onResume or onHiddenChanged
                        // navigate back instead.
                        if (isVisible() && !isStateSaved()) {
                            try {
                                parentActivity.popFragment();
                            } catch (Exception e) {
                            }
                        }
                    }
                    return;
                }

                Loop myLoop = loop.getVal();
                // Loops that are not the user's own are skipped, leaving the previous content on
                // screen.
                if(!myLoop.isMyLoop()) return;

                DisplayToolkit.loadImageUrl(myLoop.getCurrentTrack().getAlbumArtUrl(), -1, background, true, null);

                int radius = DisplayToolkit.dpToPx(40);
                DisplayToolkit.loadImageUrl(myLoop.getProfileImage(), radius, profileImage, null);
                loopImage.setImageURI(myLoop.getCurrentTrack().getAlbumArtUrl());

                // The text layout is precomputed off the main thread using each view's own
                // metrics; a null executor makes the library use its default background executor.
                username.setTextFuture(PrecomputedTextCompat.getTextFuture(myLoop.getUsername(), username.getTextMetricsParamsCompat(), null));
                // The stored start-timestamp string is parsed to a Unix timestamp and rendered as
                // relative text against Playd.now().
                subtext.setTextFuture(PrecomputedTextCompat.getTextFuture(FeedItemHelper.getPastSpotStartedTimestampAsText(viewModel.dateTimeManager.parseTimestampStringToUnixTimestamp(myLoop.getPlaydListStartedTimestamp()), Playd.now()), subtext.getTextMetricsParamsCompat(), null));

                trackName.setTextFuture(PrecomputedTextCompat.getTextFuture(myLoop.getCurrentTrack().getName(), trackName.getTextMetricsParamsCompat(), null));
                artistName.setTextFuture(PrecomputedTextCompat.getTextFuture(SpotifyHelper.getTrackArtistName(myLoop.getCurrentTrack().getArtists()), artistName.getTextMetricsParamsCompat(), null));
                famousIndicator.setVisibility(myLoop.isFamous() ? View.VISIBLE : View.GONE);

                // initialized is set only after a full render, so a later empty emission is
                // treated as the loop ending.
                viewModel.onLoadingActionDone();
                viewModel.initialized = true;
            }
        });
    }

    private void openMoreView() {
        BottomSheetMoreMyLoop bottomSheetMoreMyLoop = BottomSheetMoreMyLoop.getInstance();
        parentActivity.showBottomSheet(bottomSheetMoreMyLoop);

        // The listener is attached after the sheet is passed to showBottomSheet.
        bottomSheetMoreMyLoop.setClickListener(new BottomSheetMoreMyLoop.ClickListener() {
            @Override
            public void onClickDeleteLoop() {
                // The callback's boolean is not inspected; whenever it fires, the service is
                // stopped and the screen is left.
                viewModel.deleteLoop(aBoolean -> {
                    parentActivity.stopForegroundServiceLoop();
                    parentActivity.onBackPressed();
                });
            }

            @Override
            public void onClickShareLoop() {
                onClickShare();
            }
        });
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.fragment_myloop;
    }

    @Override
    public boolean showBottomBar() {
        return false;
    }

    private void showLoadingScreen() {
        // Inflated asynchronously; the callback also captures the progress subtext, and it skips
        // adding if the container is null.
        new AsyncLayoutInflater(parentActivity).inflate(R.layout.include_loadingscreen_darktransparent, container, (view, resid, parent) -> {
            if (container != null) {
                loadingScreen = view;
                loadingProgress = loadingScreen.findViewById(R.id.optionalSubtext);
                container.addView(loadingScreen);
            }
        });
    }

    private void hideLoadingScreen() {
        if (container != null) {
            if (loadingProgress != null) {
                loadingProgress.setText("");
            }
            // Clears isShareActive along with the views, so onBackPressed stops reporting true
            // once the overlay is gone.
            container.removeView(loadingScreen);
            loadingScreen = null;
            loadingProgress = null;
            viewModel.isShareActive = false;
        }
    }

    private void onClickShare() {
        BottomSheetShare sheet = new BottomSheetShare();
        sheet.setClickListener(new BottomSheetShare.ClickListener() {
            // Every option builds a loop deep link for the signed-in user's name; only the
            // Instagram path uses a different flag and flow.
            @Override
            public void onClickCopyLink() {
                // The overlay stays until the clipboard activity pauses this fragment, and onPause
                // then removes it.
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLoop(parentActivity, Playd.myUsername(), link -> {
                    Intent intent = new Intent(parentActivity, ActivityCopyToClipboard.class);
                    intent.putExtra(Intent.EXTRA_TEXT, link);
                    parentActivity.startActivity(intent);
                });
            }

            @Override
            public void onClickShareWithWhatsapp() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLoop(parentActivity, Playd.myUsername(), link -> {
                    // If starting WhatsApp throws, for example when no activity can handle the
                    // intent, the overlay is removed here; otherwise onPause removes it.
                    try {
                        parentActivity.startActivity(ShareUtil.shareWithWhatsapp(link));
                    } catch (Exception ignored) {
                        hideLoadingScreen();
                    }
                });
            }

            @Override
            public void onClickShareWithInstagramStory() {
                Runnable performShare = () -> {
                    // Uses its own flag rather than isShareActive, so onPause does not remove the
                    // overlay while the story image is being prepared.
                    viewModel.isInstagramStoryCalculationActive = true;

                    showLoadingScreen();
                    viewModel.shareLoop(
                            text -> {
                                // Progress text from shareLoop is written into the overlay subtext
                                // once inflation has produced it.
                                if (loadingProgress != null)
                                    loadingProgress.setText(text);
                            },
                            intent -> {
                                viewModel.isInstagramStoryCalculationActive = false;
                                hideLoadingScreen();
                                // A null intent means no story could be produced, and a toast is
                                // shown; otherwise the intent is started with request code 7, and
                                // launch errors are ignored.
                                if (intent == null) {
                                    Toast.makeText(parentActivity, BasicToolkit.getString(R.string.site_not_found_infoText), Toast.LENGTH_SHORT).show();
                                } else {
                                    try {
                                        parentActivity.startActivityForResult(intent, 7);
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                };

                // Both storage read and write permissions must be granted. Otherwise the
                // permission dialog is opened with READ_AND_WRITE_STORAGE under the key "dfp", and
                // the share runs only if it reports success.
                if ((ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                        && (ActivityCompat.checkSelfPermission(parentActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    performShare.run();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dfp", DialogFragmentRequestPermission.Permission.READ_AND_WRITE_STORAGE);
                    parentActivity.navigateToDialog(new NavDirectionsDialog.NavState<>(NavDirectionsDialog.PERMISSION, bundle, (BaseDialogFragment.BaseDialogFragmentCallback<Object>) (success, returnBundle) -> {
                        if (success) {
                            performShare.run();
                        }
                    }));
                }
            }

            @Override
            public void onClickShareWithPlayd() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLoop(parentActivity, Playd.myUsername(), link -> {
                    // The overlay is removed as soon as the link arrives, because the link is
                    // handled in-app through extractDeeplink rather than by another app.
                    hideLoadingScreen();

                    Intent intent = ShareUtil.shareWithPlayd(link);
                    parentViewModel.extractDeeplink(intent);
                });
            }

            @Override
            public void onClickShareWithOthers() {
                viewModel.isShareActive = true;

                showLoadingScreen();
                FirebaseDynamicLinkUtil.createDeeplinkLoop(parentActivity, Playd.myUsername(), link -> {
                    // The overlay remains until the chooser or target app pauses this fragment.
                    ShareUtil.shareWithThirdPartyApps(parentActivity, link);
                });
            }
        });

        // The listener is set before the sheet is shown, so every option is wired when it first
        // appears.
        parentActivity.showBottomSheet(sheet);
    }
}

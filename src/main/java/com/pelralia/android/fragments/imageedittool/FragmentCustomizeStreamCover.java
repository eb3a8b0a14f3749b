/*
 * Lets the user restyle a cover image and shows a live preview of the result. Each control writes
 * one setting (position, text form, font size, font, color or text) into viewModel.currentState
 * and then calls viewModel.onLayoutChanged with that state. The rendered drawable comes back
 * through observeBitmap, replaces the preview and hides the activity's loading screen. onAttach
 * must run before onCreate, because onCreate needs parentActivity to get the activity-scoped view
 * model. onViewCreated wires every view and subscribes before it calls viewModel.init, and the
 * Done button hands the result to viewModel.save, whose callback decides whether the workflow
 * ends.
 */
package com.pelralia.android.fragments.imageedittool;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityImageEditTool;
import com.pelralia.android.adapter.SpinnerFontAdapter;
import com.pelralia.android.model.imageedittool.DesignState;
import com.pelralia.android.model.imageedittool.Font;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.activities.ViewModelActivityImageEditTool;
import com.pelralia.android.viewmodels.fragments.imagedittool.ViewModelFragmentCustomizeStreamCover;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class FragmentCustomizeStreamCover extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and used from onCreate onward, both as the scope owner for parentViewModel
     * and as the target of navigation, loading-screen and back calls.
     */
    private ActivityImageEditTool parentActivity;

    /**
     * Scoped to the hosting activity, so any fragment that asks the same provider for this class
     * gets this same instance.
     */
    private ViewModelActivityImageEditTool parentViewModel;
    /**
     * Scoped to this fragment; its currentState is the one mutable design that every control edits
     * and every onLayoutChanged call receives.
     */
    private ViewModelFragmentCustomizeStreamCover viewModel;

    /**
     * The bitmap and credits subscriptions update views, so they are disposed in onDestroyView.
     * The navigation subscription is tied to the fragment and is disposed only in onDestroy.
     */
    private Disposable disposableCurrentBitmap;
    private Disposable disposableUnsplashCredits;
    private Disposable disposableScreenNavigation;

    private ImageView back;
    private ImageView done;

    private AppCompatTextView optionalCreditsUnsplash;

    private ImageView streamCover;

    /**
     * Three position buttons that act as one exclusive choice. onClick gives the selected one the
     * white background and recolors the other two.
     */
    private TextView top;
    private TextView bottom;
    private TextView center;

    private ImageView leftAligned;
    private ImageView rightAligned;
    private ImageView centerAligned;

    private ImageView smallFont;
    private ImageView mediumFont;
    private ImageView largeFont;

    private EditText coverText;
    private Spinner fontSpinner;

    /**
     * Color swatches only set the text color in the state; onClick does not mark which swatch is
     * selected.
     */
    private ImageView colorWhite;
    private ImageView colorLightGrey;
    private ImageView colorMediumGrey;
    private ImageView colorGrey;
    private ImageView colorDarkGrey;
    private ImageView colorBlack;

    private ImageView colorYellow;
    private ImageView colorOrange;
    private ImageView colorPink;
    private ImageView colorRed;
    private ImageView colorDarkRed;

    private ImageView colorPurple;
    private ImageView colorMintGreen;
    private ImageView colorGreen;
    private ImageView colorDarkGreen;
    private ImageView colorLightBlue;
    private ImageView colorBlue;
    private ImageView colorDarkBlue;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = (ActivityImageEditTool) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null checks keep an existing reference. ViewModelProvider also returns the same
        // stored instance for the same owner and class.
        if(viewModel == null)
            viewModel = new ViewModelProvider(this).get(ViewModelFragmentCustomizeStreamCover.class);

        if(parentViewModel == null)
            parentViewModel = new ViewModelProvider(parentActivity).get(ViewModelActivityImageEditTool.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any earlier navigation subscription is disposed before a new one is made, so a repeated
        // call cannot leave two subscribers that each navigate once per event.
        if(disposableScreenNavigation != null)
            disposableScreenNavigation.dispose();

        // Navigation states from the view model go straight to the activity. There is no observeOn
        // here, so the call runs on whichever thread emits.
        disposableScreenNavigation = viewModel.observeScreenNavigation()
                .subscribe(navState -> parentActivity.navigateToScreen(navState));

        // onActivityCreated runs after onViewCreated, so the loading screen goes up after init has
        // been called. The first preview bitmap hides it again, and that bitmap is delayed by 400
        // ms.
        parentActivity.showLoadingScreen();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_customizestreamcover, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        back = view.findViewById(R.id.back);
        back.setOnClickListener(view1 -> parentActivity.onBackPressed());

        done = view.findViewById(R.id.done);
        // The loading screen stays up while saving. A null navState from the save callback means
        // there is no next screen, so the screen is hidden and editing continues. Any other value
        // ends the workflow with that state.
        done.setOnClickListener(view1 -> {
            parentActivity.showLoadingScreen();

            viewModel.save(navState -> {
                if(navState == null)
                    parentActivity.hideLoadingScreen();
                else
                    parentActivity.finishWorkflow(navState);
            });

        });

        optionalCreditsUnsplash = view.findViewById(R.id.optionalCreditsUnsplash);

        streamCover = view.findViewById(R.id.streamCover);

        top = view.findViewById(R.id.top);
        bottom = view.findViewById(R.id.bottom);
        center = view.findViewById(R.id.center);

        leftAligned = view.findViewById(R.id.leftAligned);
        rightAligned = view.findViewById(R.id.rightAligned);
        centerAligned = view.findViewById(R.id.centerAligned);

        smallFont = view.findViewById(R.id.smallFont);
        mediumFont = view.findViewById(R.id.mediumFont);
        largeFont = view.findViewById(R.id.largeFont);

        coverText = view.findViewById(R.id.coverText);
        fontSpinner = view.findViewById(R.id.fontSpinner);


        colorWhite = view.findViewById(R.id.colorWhite);
        colorLightGrey = view.findViewById(R.id.colorLightGrey);
        colorMediumGrey = view.findViewById(R.id.colorMediumGrey);
        colorGrey = view.findViewById(R.id.colorGrey);
        colorDarkGrey = view.findViewById(R.id.colorDarkGrey);
        colorBlack = view.findViewById(R.id.colorBlack);

        colorYellow = view.findViewById(R.id.colorYellow);
        colorOrange = view.findViewById(R.id.colorOrange);
        colorPink = view.findViewById(R.id.colorPink);
        colorRed = view.findViewById(R.id.colorRed);
        colorDarkRed = view.findViewById(R.id.colorDarkRed);

        colorPurple = view.findViewById(R.id.colorPurple);
        colorMintGreen = view.findViewById(R.id.colorMintGreen);
        colorGreen = view.findViewById(R.id.colorGreen);
        colorDarkGreen = view.findViewById(R.id.colorDarkGreen);
        colorLightBlue = view.findViewById(R.id.colorLightBlue);
        colorBlue = view.findViewById(R.id.colorBlue);
        colorDarkBlue = view.findViewById(R.id.colorDarkBlue);

        // The position buttons use the toolkit's push click listener; the other controls get plain
        // click listeners. Both routes end in onClick below.
        DisplayToolkit.setPushClickListener(top, this);
        DisplayToolkit.setPushClickListener(bottom, this);
        DisplayToolkit.setPushClickListener(center, this);

        leftAligned.setOnClickListener(this);
        rightAligned.setOnClickListener(this);
        centerAligned.setOnClickListener(this);

        smallFont.setOnClickListener(this);
        mediumFont.setOnClickListener(this);
        largeFont.setOnClickListener(this);

        colorWhite.setOnClickListener(this);
        colorLightGrey.setOnClickListener(this);
        colorMediumGrey.setOnClickListener(this);
        colorGrey.setOnClickListener(this);
        colorDarkGrey.setOnClickListener(this);
        colorBlack.setOnClickListener(this);

        colorYellow.setOnClickListener(this);
        colorOrange.setOnClickListener(this);
        colorPink.setOnClickListener(this);
        colorRed.setOnClickListener(this);
        colorDarkRed.setOnClickListener(this);

        colorPurple.setOnClickListener(this);
        colorMintGreen.setOnClickListener(this);
        colorGreen.setOnClickListener(this);
        colorDarkGreen.setOnClickListener(this);
        colorLightBlue.setOnClickListener(this);
        colorBlue.setOnClickListener(this);
        colorDarkBlue.setOnClickListener(this);

        // reject input containing surrogate (emoji) or other symbol characters
        coverText.setFilters(new InputFilter[] { (source, start, end, dest, dstart, dend) -> {
            // If any character in the inserted range matches, the whole insertion is replaced with
            // an empty string. For example, pasting five letters followed by one emoji inserts
            // nothing at all, not just the five letters.
            for (int i = start; i < end; i++) {
                int type = Character.getType(source.charAt(i));
                if (type == Character.SURROGATE || type == Character.OTHER_SYMBOL) {
                    return "";
                }
            }

            // Returning null tells the framework to accept the source text unchanged.
            return null; // keep original
        } });

        coverText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Every edit, including each keystroke and each deletion, writes the full current
                // text and triggers a re-render. Nothing here batches or debounces those calls.
                viewModel.currentState.setCoverText(text.toString());
                viewModel.onLayoutChanged(viewModel.currentState);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The flag must be reset before the adapter is set below, so that the automatic first
        // selection callback of this view is the one that gets swallowed.
        viewModel.spinnerInitialized = false;
        fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int itemPosition, long id) {

                // Android reports a selection once when the adapter is first laid out; that first
                // callback is swallowed so it does not overwrite the font already in the state.
                // The flag is reset whenever the view is created, so the initial callback of a
                // recreated view is swallowed as well.
                if(viewModel.spinnerInitialized) {
                    // itemPosition indexes the same array that was handed to the adapter, so the
                    // font picked in the list is the font stored in the state. This holds only
                    // while getFontData keeps that order.
                    Font font = viewModel.getFontData()[itemPosition];
                    viewModel.currentState.setFontResId(font.getFontResId());
                    viewModel.onLayoutChanged(viewModel.currentState);
                }
                else {
                    viewModel.spinnerInitialized = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
        });

        SpinnerFontAdapter spinnerFontAdapter = new SpinnerFontAdapter(
                parentActivity,
                R.id.fontSpinner,
                viewModel.getFontData());

        spinnerFontAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        fontSpinner.setAdapter(spinnerFontAdapter);

        // Both subscriptions are made before init, so anything init emits finds its subscriber
        // already in place.
        observeCurrentBitmap();
        observeUnsplashCredits();

        // The fragment arguments go to the view model, which builds its initial state from them.
        viewModel.init(getArguments());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These subscriptions touch views that are released here. The view model can outlive the
        // view, so leaving them live would update detached views.
        if(disposableCurrentBitmap != null)
            disposableCurrentBitmap.dispose();

        if(disposableUnsplashCredits != null)
            disposableUnsplashCredits.dispose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Disposing again is harmless because a second RxJava dispose on the same Disposable is a
        // no-op. This also covers a path where onDestroyView did not run.
        if(disposableCurrentBitmap != null)
            disposableCurrentBitmap.dispose();

        if(disposableUnsplashCredits != null)
            disposableUnsplashCredits.dispose();

        if(disposableScreenNavigation != null)
            disposableScreenNavigation.dispose();
    }

    @Override
    public void onClick(View view) {
        // Each case changes only currentState and the look of its own button group. The single
        // onLayoutChanged call after the switch then re-renders for every click, including an id
        // that matches no case.
        switch (view.getId()) {
            // The selected position gets the white background with colorPrimarySecond text, and
            // the other two get the inverse. Exactly one of the three is highlighted after any
            // position click.
            case R.id.top:
                viewModel.currentState.setAlignment(DesignState.Alignment.TOP);
                top.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_purewhite_special));
                center.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_colorprimarysecond_with_whiteborder));
                bottom.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_colorprimarysecond_with_whiteborder));
                top.setTextColor(BasicToolkit.getColor(R.color.colorPrimarySecond));
                center.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                bottom.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                break;

            case R.id.center:
                viewModel.currentState.setAlignment(DesignState.Alignment.CENTER);
                top.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_colorprimarysecond_with_whiteborder));
                center.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_purewhite_special));
                bottom.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_colorprimarysecond_with_whiteborder));
                top.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                center.setTextColor(BasicToolkit.getColor(R.color.colorPrimarySecond));
                bottom.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                break;

            case R.id.bottom:
                viewModel.currentState.setAlignment(DesignState.Alignment.BOTTOM);
                top.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_colorprimarysecond_with_whiteborder));
                center.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_colorprimarysecond_with_whiteborder));
                bottom.setBackground(BasicToolkit.getDrawable(R.drawable.rounded_rectangle_purewhite_special));
                top.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                center.setTextColor(BasicToolkit.getColor(R.color.colorPerfectWhite));
                bottom.setTextColor(BasicToolkit.getColor(R.color.colorPrimarySecond));
                break;


            // Text form buttons follow one tint rule: the selected icon is tinted pure white and
            // the other two are tinted black.
            case R.id.leftAligned:
                viewModel.currentState.setForm(DesignState.Form.LEFT);
                leftAligned.setColorFilter(BasicToolkit.getColor(R.color.colorPureWhite));
                centerAligned.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                rightAligned.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                break;

            case R.id.rightAligned:
                viewModel.currentState.setForm(DesignState.Form.RIGHT);
                leftAligned.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                centerAligned.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                rightAligned.setColorFilter(BasicToolkit.getColor(R.color.colorPureWhite));
                break;

            case R.id.centerAligned:
                viewModel.currentState.setForm(DesignState.Form.CENTER);
                leftAligned.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                centerAligned.setColorFilter(BasicToolkit.getColor(R.color.colorPureWhite));
                rightAligned.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                break;


            // Font size uses the same white and black tint rule as the form buttons, over the
            // three DesignState size constants.
            case R.id.smallFont:
                viewModel.currentState.setFontSize(DesignState.FONT_SMALL);
                smallFont.setColorFilter(BasicToolkit.getColor(R.color.colorPureWhite));
                mediumFont.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                largeFont.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                break;

            case R.id.mediumFont:
                viewModel.currentState.setFontSize(DesignState.FONT_MEDIUM);
                smallFont.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                mediumFont.setColorFilter(BasicToolkit.getColor(R.color.colorPureWhite));
                largeFont.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                break;

            case R.id.largeFont:
                viewModel.currentState.setFontSize(DesignState.FONT_LARGE);
                smallFont.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                mediumFont.setColorFilter(BasicToolkit.getColor(R.color.colorBlack));
                largeFont.setColorFilter(BasicToolkit.getColor(R.color.colorPureWhite));
                break;


            // Every color case resolves a color resource to a color value and stores it. The
            // swatch views themselves are left unchanged.
            case R.id.colorWhite:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPureWhite));
                break;

            case R.id.colorLightGrey:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorLightestGrey));
                break;

            case R.id.colorMediumGrey:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorMediumGrey));
                break;

            case R.id.colorGrey:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorGrey));
                break;

            case R.id.colorDarkGrey:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorDarkGrey));
                break;

            case R.id.colorBlack:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorBlack));
                break;

            case R.id.colorYellow:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectYellow));
                break;

            case R.id.colorOrange:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectOrange));
                break;

            case R.id.colorPink:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectPink));
                break;


            case R.id.colorRed:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectRed));
                break;

            case R.id.colorDarkRed:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkRed));
                break;


            case R.id.colorPurple:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectPurple));
                break;

            case R.id.colorMintGreen:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectMintGreen));
                break;

            case R.id.colorGreen:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectGreen));
                break;

            case R.id.colorDarkGreen:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkGreen));
                break;

            case R.id.colorLightBlue:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectLightBlue));
                break;

            case R.id.colorBlue:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectBlue));
                break;

            case R.id.colorDarkBlue:
                viewModel.currentState.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkBlue));
                break;
        }

        viewModel.onLayoutChanged(viewModel.currentState);
    }

    /**
     * Each emitted drawable waits 400 ms, then is moved to the main thread before it touches the
     * ImageView. Every new preview also hides the loading screen, including the one shown by the
     * Done button.
     */
    private void observeCurrentBitmap() {
        disposableCurrentBitmap = viewModel.observeBitmap()
                .delay(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(drawable -> {
                    streamCover.setImageDrawable(drawable);
                    parentActivity.hideLoadingScreen();
                });
    }

    /**
     * The credits view stays hidden until a credits string is emitted. LinkMovementMethod makes
     * any links in that text clickable. PrecomputedTextCompat computes the text layout off the
     * main thread, and the view applies the result before it next measures.
     */
    private void observeUnsplashCredits() {
        disposableUnsplashCredits = viewModel.observeUnsplashCredits()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(creditsString -> {
                    optionalCreditsUnsplash.setMovementMethod(LinkMovementMethod.getInstance());
                    optionalCreditsUnsplash.setVisibility(View.VISIBLE);
                    optionalCreditsUnsplash.setTextFuture(PrecomputedTextCompat.getTextFuture(creditsString,
                            optionalCreditsUnsplash.getTextMetricsParamsCompat(), null));
                });
    }
}

/*
 * Bottom sheet for renaming a stream. It shows the current name in an edit field with the keyboard
 * raised, tracks how many of 50 characters remain as the user types, and hands the trimmed text to
 * a ClickListener on Save. The current name travels in the fragment arguments under VAL_KEY, set
 * by getInstance, so it survives recreation; the listener does not and is cleared on detach. Both
 * Abort and Save close the sheet.
 */
package com.pelralia.android.bottomsheetfragments;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.PrecomputedTextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelralia.android.R;
import com.pelralia.android.util.toolkits.DisplayToolkit;

public class BottomSheetEditStreamName extends BottomSheetDialogFragment {

    private ClickListener clickListener;

    private EditText edit;
    private TextView abort;
    private TextView save;

    /**
     * The code here only counts against this limit; it doesn't truncate input that goes past it.
     */
    public static final int STREAMNAME_MAXIMUMLENGTH = 50;
    private AppCompatTextView charCounter;

    // =====================================================================================
    public static BottomSheetEditStreamName getInstance(String currentStreamName) {
        // currentStreamName must not be null, because onViewCreated calls length() on it.
        BottomSheetEditStreamName bottomSheetEditStreamName = new BottomSheetEditStreamName();

        final Bundle args = new Bundle();
        args.putString("VAL_KEY", currentStreamName);
        bottomSheetEditStreamName.setArguments(args);

        return bottomSheetEditStreamName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard dialog style has to be set before the dialog is built, which is why this
        // happens in onCreate.
        setStyle(STYLE_NORMAL, R.style.KeyboardDialogStyle);
    }

    // =====================================================================================
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // BottomSheet Dialog does not show keyboard --> force keyboard to show
        DisplayToolkit.showKeyboard(getActivity());
    }

    // =====================================================================================
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottomsheet_editstreamname, container, false);
    }

    // =====================================================================================
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initialize variables
        this.edit = view.findViewById(R.id.edit);
        this.save = view.findViewById(R.id.save);
        this.abort = view.findViewById(R.id.abort);
        this.charCounter = view.findViewById(R.id.charCounter);

        save.setOnClickListener(v -> {
            // Without a listener, Save only closes the sheet.
            // Leading and trailing whitespace is removed before passing the name.
            if (clickListener != null) {
                clickListener.onClickSave(edit.getText().toString().trim());
            }
            dismiss();
        });

        abort.setOnClickListener(v -> {
            dismiss();
        });

        //--------------------------------------------------------------
        String currentStreamName = getArguments().getString("VAL_KEY");

        edit.setText(currentStreamName);
        // Puts the cursor after the existing name so typing appends to it.
        edit.setSelection(edit.getText().length());

        // Characters remaining: an 11-character name gives 50 - 11 = 39, and a name longer than 50
        // characters shows a negative number.
        final int textLengthBeforeEdit = STREAMNAME_MAXIMUMLENGTH - currentStreamName.length();
        // PrecomputedTextCompat measures the text with the view's own metrics; the null executor
        // lets the library choose its own.
        charCounter.setTextFuture(PrecomputedTextCompat.getTextFuture(String.valueOf(textLengthBeforeEdit),
                charCounter.getTextMetricsParamsCompat(),
                null));

        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed from the whole current text on every change, so pasting or deleting
                // several characters at once still shows the right count.
                int textLength = STREAMNAME_MAXIMUMLENGTH - s.length();
                charCounter.setTextFuture(PrecomputedTextCompat.getTextFuture(String.valueOf(textLength),
                        charCounter.getTextMetricsParamsCompat(),
                        null));
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    //-----------------------------------------------------------------------------------
    @Override
    public void onDetach() {
        super.onDetach();
        // The listener isn't saved with the arguments, so after recreation Save only closes the
        // sheet until setClickListener is called again.
        this.clickListener = null;
    }

    //-----------------------------------------------------------------------------------
    public void setClickListener(ClickListener clickListeners) {
        this.clickListener = clickListeners;
    }

    public interface ClickListener {
        void onClickSave(String streamName);
    }
}

/*
 * Base for app dialogs whose content comes from a layout chosen by the subclass, carrying a
 * Serializable payload of type T. onCreateView inflates the layout, applies the cancelable setting
 * and a transparent title-less window, restores the payload from the "dfp" argument and binds the
 * shared header, content and button views. It then hands off to onFinalDialogViewCreated.
 * Subclasses report outcomes through update, which forwards to the callback set by the caller.
 */
package com.pelralia.android.dialogfragments.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.pelralia.android.R;

import java.io.Serializable;

public abstract class BaseDialogFragment<T> extends DialogFragment {

    /**
     * Receives whether the dialog's action succeeded, together with the payload it concerned.
     */
    public interface BaseDialogFragmentCallback<T> {
        void onUpdate(boolean success, T payload);
    }

    protected final String TAG = getClass().getSimpleName();
    protected Activity parentActivity;
    private BaseDialogFragmentCallback<T> callback;
    protected T payload;
    protected TextView textHeader, textContent;
    protected TextView confirm, abort;

    protected abstract boolean isDialogCancelable();

    protected abstract boolean showAbortButton();

    protected abstract boolean showConfirmButton();

    protected abstract int getDialogLayoutResourceId();

    protected abstract void onFinalDialogViewCreated(View v);


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses that need an Activity, for example for permission checks.
        this.parentActivity = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the dialog and its window already exist when the enter and
        // exit animation style is applied.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.GrowingDialogFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getDialogLayoutResourceId(), container, false);

        setCancelable(isDialogCancelable());

        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The payload is restored from arguments on each view creation, so it survives recreation
        // of the fragment. An unchecked cast means a wrong type only fails where the payload is
        // used.
        if (getArguments() != null) {
            Serializable s = getArguments().getSerializable("dfp");
            if (s != null) {
                payload = (T) s;
            }
        }

        // When a button is disabled, its field stays null, so subclasses may touch confirm or
        // abort only if they return true here.
        if (showConfirmButton()) {
            confirm = view.findViewById(R.id.confirm);
        }
        if (showAbortButton()) {
            abort = view.findViewById(R.id.abort);
        }
        textHeader = view.findViewById(R.id.textHeader);
        textContent = view.findViewById(R.id.textContent);

        // Called last, so subclasses see every shared view and the payload already set.
        onFinalDialogViewCreated(view);
        return view;
    }

    public void setCallback(BaseDialogFragmentCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Stores the given payload before notifying. With no callback set, the outcome is silently
     * dropped.
     */
    public void update(boolean success, T payload) {
        this.payload = payload;
        if (callback != null) {
            callback.onUpdate(success, payload);
        }
    }
}

/*
 * Supplies a spinner with one row per Font, each row showing the font's name drawn in that font.
 * The closed spinner view and each drop-down row go through the same inflate-then-fill path, so
 * they look alike.
 */
package com.pelralia.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.res.ResourcesCompat;

import com.pelralia.android.R;
import com.pelralia.android.model.imageedittool.Font;

public class SpinnerFontAdapter extends ArrayAdapter<Font> {
    public SpinnerFontAdapter(Context context, int resource, Font[] fonts) {
        super(context, resource, fonts);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View response = getCustomView(parent);
        setText(position, response);
        return response;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View response = getCustomView(parent);
        setText(position, response);
        return response;
    }

    private View getCustomView(ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater.inflate(R.layout.scrollable_simplelargertext, parent, false);
    }

    private void setText(int position, View view) {
        Font item = getItem(position);
        // A null item leaves the freshly inflated row with its layout's default text.
        if (item == null) return;
        final AppCompatTextView text = view.findViewById(R.id.text);
        // The typeface is looked up from the font resource id each time a row is filled.
        text.setTypeface(ResourcesCompat.getFont(getContext(), item.getFontResId()));
        text.setText(item.getName());
    }
}

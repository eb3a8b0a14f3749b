/*
 * Holds the data for one account category row in an Epoxy controller: a category and a click
 * listener set through chained setters, plus four optional lifecycle listeners called around the
 * base class's bind, unbind and visibility callbacks. addTo records the model's state, and
 * handlePreBind and handlePostBind check that it has not changed since. The row view comes from
 * the scrollable_accountcategory layout unless layout(int) sets another, with a Holder from
 * createNewHolder. equals and hashCode use the category's value but only the presence of each
 * listener, so rebuilding rows with fresh lambdas does not count as a change.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.airbnb.epoxy.WrappedEpoxyModelClickListener;
import com.pelralia.android.R;
import com.pelralia.android.model.AccountCategory;

/**
 * Model for one account category row. Setters call onMutation() before writing, so Epoxy
 * can flag a change made after the model was added to a controller.
 */
public class EpoxyModelChooseAccountCategory_ extends EpoxyModelChooseAccountCategory
        implements GeneratedModel<EpoxyModelChooseAccountCategory.Holder>, EpoxyModelChooseAccountCategoryBuilder {
    /**
     * Each of these four listeners is optional and set through its chained method. A null value
     * means the matching callback does nothing beyond the superclass, and reset nulls all four.
     */
    private OnModelBoundListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> onModelVisibilityChangedListener_epoxyGeneratedModel;

    @Override
    public void addTo(EpoxyController controller) {
        // The state is recorded at add time, so the bind-time checks below can detect a mutation.
        super.addTo(controller);
        addWithDebugValidation(controller);
    }

    /**
     * This runs before the row is bound and fails with the given message if any setter ran between
     * addTo and now.
     */
    @Override
    public void handlePreBind(final EpoxyViewHolder holder, final EpoxyModelChooseAccountCategory.Holder object,
            final int position) {
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    @Override
    public void handlePostBind(final EpoxyModelChooseAccountCategory.Holder object, int position) {
        // The bound listener runs before the check, so a listener that changes this model during
        // bind is reported.
        if (onModelBoundListener_epoxyGeneratedModel != null) {
            onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    /**
     * The stored listener is called from handlePostBind with this model, the holder and the
     * adapter position.
     */
    @Override
    public EpoxyModelChooseAccountCategory_ onBind(
            OnModelBoundListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener) {
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelChooseAccountCategory.Holder object) {
        // The superclass unbinds the holder before the listener is told. There is no extra
        // clean-up step after the listener.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
    }

    @Override
    public EpoxyModelChooseAccountCategory_ onUnbind(
            OnModelUnboundListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelChooseAccountCategory.Holder object) {
        // The listener is notified before the superclass handler.
        if (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, object, visibilityState);
        }
        super.onVisibilityStateChanged(visibilityState, object);
    }

    @Override
    public EpoxyModelChooseAccountCategory_ onVisibilityStateChanged(
            OnModelVisibilityStateChangedListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth,
            int visibleHeight, int visibleWidth, EpoxyModelChooseAccountCategory.Holder object) {
        // The order matches the state callback: the listener first, then the superclass with the
        // same four measurements.
        if (onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, object, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, object);
    }

    @Override
    public EpoxyModelChooseAccountCategory_ onVisibilityChanged(
            OnModelVisibilityChangedListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ category(AccountCategory category) {
        onMutation();
        this.category = category;
        return this;
    }

    /**
     * This returns the field set by category(AccountCategory), or null if it was never set.
     */
    public AccountCategory category() {
        return category;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ clickListener(
            OnModelClickListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> clickListener) {
        onMutation();
        // A null clears the listener. Any other value is wrapped, so the field always holds a
        // View.OnClickListener.
        if (clickListener == null) {
            this.clickListener = null;
        } else {
            // The wrapper adapts the model-aware callback to View.OnClickListener so that both
            // overloads share one field.
            this.clickListener = new WrappedEpoxyModelClickListener<>(clickListener);
        }
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ clickListener(View.OnClickListener clickListener) {
        onMutation();
        this.clickListener = clickListener;
        return this;
    }

    /**
     * This returns whichever listener was stored last, wrapped or plain, or null.
     */
    public View.OnClickListener clickListener() {
        return clickListener;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ id(CharSequence key1, CharSequence... keys) {
        super.id(key1, keys);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ id(CharSequence key, long id) {
        super.id(key, id);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ layout(int layoutRes) {
        super.layout(layoutRes);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ spanSizeOverride(EpoxyModel.SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ hide() {
        super.hide();
        return this;
    }

    @Override
    protected EpoxyModelChooseAccountCategory.Holder createNewHolder() {
        return new EpoxyModelChooseAccountCategory.Holder();
    }

    @Override
    protected int getDefaultLayout() {
        // Used when no layout is set through layout(int).
        return R.layout.scrollable_accountcategory;
    }

    @Override
    public EpoxyModelChooseAccountCategory_ reset() {
        // Every listener and attribute goes back to its default before super.reset(), so a reused
        // instance carries no earlier state.
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.category = null;
        this.clickListener = null;
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof EpoxyModelChooseAccountCategory_)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        EpoxyModelChooseAccountCategory_ that = (EpoxyModelChooseAccountCategory_) o;
        // Listeners count only by whether they are set, so a new lambda on each build is no
        // change.
        if ((onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        if ((onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null)) {
            return false;
        }
        // For example, two rows both built for NO_CATEGORY are equal here when the remaining
        // checks also match, and null equals only null.
        if (category != null ? !category.equals(that.category) : that.category != null) {
            return false;
        }
        // A click listener counts only as present or absent. Rows that capture different
        // categories still differ through the category check above.
        if ((clickListener == null) != (that.clickListener == null)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Mirrors equals: each listener adds 1 when set and 0 when unset.
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        // The category adds its own hashCode, or 0 when null, matching the null-aware check in
        // equals.
        result = 31 * result + (category != null ? category.hashCode() : 0);
        // The click listener adds 1 or 0, in line with equals, which ignores which listener it is.
        result = 31 * result + (clickListener != null ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // The lifecycle listeners are left out, and the superclass description follows the
        // closing brace.
        return "EpoxyModelChooseAccountCategory_{" +
                "category=" + category +
                ", clickListener=" + clickListener +
                "}" + super.toString();
    }
}

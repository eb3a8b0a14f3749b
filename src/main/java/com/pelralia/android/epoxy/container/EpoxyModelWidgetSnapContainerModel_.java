/*
 * Describes one carousel row for an Epoxy controller: chained setters store attribute values and
 * mark one bit each in a BitSet, and bind pushes those values onto an
 * EpoxyModelWidgetSnapContainer that buildView creates in code. Padding is chosen from three
 * competing forms and item sizing from two, and each setter clears its rivals so that bind, equals
 * and hashCode see only the latest choice. addTo requires models and records the model's state,
 * which handlePreBind and handlePostBind check to catch later changes. The two-argument bind
 * compares against the previous model of the same class and calls view setters only for values
 * that differ, while unbind runs the listener and then clears the view.
 */
package com.pelralia.android.epoxy.container;

import android.view.ViewGroup;

import com.airbnb.epoxy.Carousel;
import com.airbnb.epoxy.EpoxyController;
import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.EpoxyViewHolder;
import com.airbnb.epoxy.GeneratedModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;

import java.util.BitSet;
import java.util.List;

/**
 * The view itself is the bound object, so no holder class is involved. Each override returns this
 * typed as the subclass so that chained calls keep their type.
 */
public class EpoxyModelWidgetSnapContainerModel_ extends EpoxyModel<EpoxyModelWidgetSnapContainer> implements GeneratedModel<EpoxyModelWidgetSnapContainer>, EpoxyModelWidgetSnapContainerModelBuilder {
    /**
     * Each optional lifecycle listener is set through its matching chained method and nulled by
     * reset. equals and hashCode look only at whether it is null.
     */
    private OnModelBoundListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> onModelBoundListener_epoxyGeneratedModel;
    private OnModelUnboundListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> onModelUnboundListener_epoxyGeneratedModel;
    private OnModelVisibilityStateChangedListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> onModelVisibilityStateChangedListener_epoxyGeneratedModel;
    private OnModelVisibilityChangedListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> onModelVisibilityChangedListener_epoxyGeneratedModel;
    /**
     * One bit per attribute: 0 hasFixedSize, 1 numViewsToShowOnScreen, 2 initialPrefetchItemCount,
     * 3 paddingRes, 4 paddingDp, 5 padding, 6 models. Bits 1–2 form one group and bits 3–5
     * another; the setters keep at most one bit set in each group.
     */
    private final BitSet assignedAttributes_epoxyGeneratedModel = new BitSet(7);
    /**
     * These defaults are what bind falls back to when a bit is clear, and reset writes the same
     * values back. So an unset attribute still reaches the view as false, 0.0f or 0.
     */
    private boolean hasFixedSize_Boolean = false;
    private float numViewsToShowOnScreen_Float = 0.0f;
    private int initialPrefetchItemCount_Int = 0;
    /**
     * paddingRes holds 0 whenever paddingDp or padding was the last padding setter called.
     */
    private int paddingRes_Int = 0;
    /**
     * -1 is the value given to setPaddingDp when no padding attribute is set. The other padding
     * setters and reset restore it.
     */
    private int paddingDp_Int = -1;
    /**
     * This holds null unless padding(Padding) was the last padding setter. A null argument to
     * padding still sets bit 5.
     */
    private Carousel.Padding padding_Padding = null;
    /**
     * This is null only on a fresh or reset model. Once bit 6 is set it holds the caller's list
     * itself, with no copy made.
     */
    private List<? extends EpoxyModel<?>> models_List;

    /**
     * addWithDebugValidation records the snapshot that handlePreBind and handlePostBind later
     * compare against, so it must follow super.addTo.
     */
    @Override
    public void addTo(EpoxyController controller) {
        super.addTo(controller);
        addWithDebugValidation(controller);
        // The check runs after the add, so a model without models still fails with an
        // IllegalStateException.
        if (!this.assignedAttributes_epoxyGeneratedModel.get(6)) {
            throw new IllegalStateException("A value is required for setModels");
        }
    }

    @Override
    protected EpoxyModelWidgetSnapContainer buildView(ViewGroup parent) {
        // The view is built from the parent's context with no layout inflation, which is why
        // layout(int) and getDefaultLayout throw.
        EpoxyModelWidgetSnapContainer epoxyModelWidgetSnapContainer = new EpoxyModelWidgetSnapContainer(parent.getContext());
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with height taken from content.
        epoxyModelWidgetSnapContainer.setLayoutParams(new ViewGroup.MarginLayoutParams(-1, -2));
        return epoxyModelWidgetSnapContainer;
    }

    @Override
    public void handlePreBind(EpoxyViewHolder holder, EpoxyModelWidgetSnapContainer object, int position) {
        // Compares the current hash with the one taken when the model was added, catching setter
        // calls made after adding.
        validateStateHasNotChangedSinceAdded("The model was changed between being added to the controller and being bound.", position);
    }

    /**
     * The full bind runs for a fresh view or when the previous model is of another class. Every
     * attribute is pushed, with defaults for any that were never set. For example, a model with
     * only models set calls setPaddingDp(-1), setHasFixedSize(false),
     * setNumViewsToShowOnScreen(0.0f) and setModels(list), in that order.
     */
    @Override
    public void bind(EpoxyModelWidgetSnapContainer object) {
        super.bind(object);
        // The precedence is paddingRes, then paddingDp, then padding. Since the setters keep only
        // one set, the order matters only for the fallback, which applies paddingDp -1.
        if (this.assignedAttributes_epoxyGeneratedModel.get(3)) {
            object.setPaddingRes(this.paddingRes_Int);
        } else if (this.assignedAttributes_epoxyGeneratedModel.get(4)) {
            object.setPaddingDp(this.paddingDp_Int);
        } else if (this.assignedAttributes_epoxyGeneratedModel.get(5)) {
            object.setPadding(this.padding_Padding);
        } else {
            object.setPaddingDp(this.paddingDp_Int);
        }
        // hasFixedSize has no group and no bit check, so its value, false by default, is always
        // applied.
        object.setHasFixedSize(this.hasFixedSize_Boolean);
        // numViewsToShowOnScreen wins over initialPrefetchItemCount. With neither set, 0.0f is
        // applied.
        if (this.assignedAttributes_epoxyGeneratedModel.get(1)) {
            object.setNumViewsToShowOnScreen(this.numViewsToShowOnScreen_Float);
        } else if (this.assignedAttributes_epoxyGeneratedModel.get(2)) {
            object.setInitialPrefetchItemCount(this.initialPrefetchItemCount_Int);
        } else {
            object.setNumViewsToShowOnScreen(this.numViewsToShowOnScreen_Float);
        }
        // models_List is non-null here because addTo refuses a model whose bit 6 is clear and
        // models refuses null.
        object.setModels(this.models_List);
    }

    /**
     * This partial rebind assumes the view still holds the previous model's values, so it calls a
     * setter only where this model's value differs from previousModel.
     */
    @Override
    public void bind(EpoxyModelWidgetSnapContainer object, EpoxyModel previousModel) {
        // Any other class, and null, fails the instanceof test and gets a full bind, since there
        // are no fields to compare.
        if (!(previousModel instanceof EpoxyModelWidgetSnapContainerModel_)) {
            bind(object);
            return;
        }
        EpoxyModelWidgetSnapContainerModel_ that_ = (EpoxyModelWidgetSnapContainerModel_) previousModel;
        super.bind(object);
        // Padding follows the same precedence as the full bind. For example, previous paddingDp 8
        // and this paddingDp 12 gives 12 != 8, so setPaddingDp(12) runs, while 8 and 8 skips the
        // call.
        if (this.assignedAttributes_epoxyGeneratedModel.get(3)) {
            if ((this.paddingRes_Int != that_.paddingRes_Int)) {
                object.setPaddingRes(this.paddingRes_Int);
            }
        } else if (this.assignedAttributes_epoxyGeneratedModel.get(4)) {
            if ((this.paddingDp_Int != that_.paddingDp_Int)) {
                object.setPaddingDp(this.paddingDp_Int);
            }
        } else if (this.assignedAttributes_epoxyGeneratedModel.get(5)) {
            // The previous model may have used paddingRes or paddingDp, so a Padding object is
            // applied whenever the previous one did not use it, even if both values are null.
            if (that_.assignedAttributes_epoxyGeneratedModel.get(5)) {
                if ((this.padding_Padding != null) ? !this.padding_Padding.equals(that_.padding_Padding) : that_.padding_Padding != null) {
                    object.setPadding(this.padding_Padding);
                }
            } else {
                object.setPadding(this.padding_Padding);
            }
        } else if ((that_.assignedAttributes_epoxyGeneratedModel.get(3) || that_.assignedAttributes_epoxyGeneratedModel.get(4))
                || that_.assignedAttributes_epoxyGeneratedModel.get(5)) {
            object.setPaddingDp(this.paddingDp_Int);
        }
        // hasFixedSize has no bit, so a plain value comparison covers both the set case and the
        // default case.
        if ((this.hasFixedSize_Boolean != that_.hasFixedSize_Boolean)) {
            object.setHasFixedSize(this.hasFixedSize_Boolean);
        }
        if (this.assignedAttributes_epoxyGeneratedModel.get(1)) {
            // Float.compare matches the check in equals. For example, 2.5f against 2.5f skips the
            // call, and NaN against NaN also counts as unchanged.
            if ((Float.compare(that_.numViewsToShowOnScreen_Float, this.numViewsToShowOnScreen_Float) != 0)) {
                object.setNumViewsToShowOnScreen(this.numViewsToShowOnScreen_Float);
            }
        } else if (this.assignedAttributes_epoxyGeneratedModel.get(2)) {
            if ((this.initialPrefetchItemCount_Int != that_.initialPrefetchItemCount_Int)) {
                object.setInitialPrefetchItemCount(this.initialPrefetchItemCount_Int);
            }
        } else if (that_.assignedAttributes_epoxyGeneratedModel.get(1)
                || that_.assignedAttributes_epoxyGeneratedModel.get(2)) {
            object.setNumViewsToShowOnScreen(this.numViewsToShowOnScreen_Float);
        }
        // This uses list equality, so a new list holding equal models does not call setModels.
        if ((this.models_List != null) ? !this.models_List.equals(that_.models_List) : that_.models_List != null) {
            object.setModels(this.models_List);
        }
    }

    @Override
    public void handlePostBind(EpoxyModelWidgetSnapContainer object, int position) {
        // The listener runs before the validation, so a listener that changes this model makes the
        // bind fail.
        if (this.onModelBoundListener_epoxyGeneratedModel != null) {
            this.onModelBoundListener_epoxyGeneratedModel.onModelBound(this, object, position);
        }
        validateStateHasNotChangedSinceAdded("The model was changed during the bind call.", position);
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ onBind(OnModelBoundListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener) {
        // onMutation lets the base class report changes made after the model was added to a
        // controller.
        onMutation();
        this.onModelBoundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void unbind(EpoxyModelWidgetSnapContainer object) {
        // super.unbind runs first, then the listener, then clear.
        super.unbind(object);
        if (onModelUnboundListener_epoxyGeneratedModel != null) {
            onModelUnboundListener_epoxyGeneratedModel.onModelUnbound(this, object);
        }
        // The unbind listener still sees the view before clear runs.
        object.clear();
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ onUnbind(OnModelUnboundListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener) {
        onMutation();
        this.onModelUnboundListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityStateChanged(int visibilityState, EpoxyModelWidgetSnapContainer view) {
        if (this.onModelVisibilityStateChangedListener_epoxyGeneratedModel != null) {
            // The listener receives this model, the view and the new state value unchanged.
            this.onModelVisibilityStateChangedListener_epoxyGeneratedModel.onVisibilityStateChanged(this, view, visibilityState);
        }
        // The listener is told before the base class handles the change.
        super.onVisibilityStateChanged(visibilityState, view);
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ onVisibilityStateChanged(OnModelVisibilityStateChangedListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener) {
        onMutation();
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public void onVisibilityChanged(float percentVisibleHeight, float percentVisibleWidth, int visibleHeight, int visibleWidth, EpoxyModelWidgetSnapContainer view) {
        if (this.onModelVisibilityChangedListener_epoxyGeneratedModel != null) {
            // The order matches the state callback: the listener goes first, then the base handler
            // with the same four measurements.
            this.onModelVisibilityChangedListener_epoxyGeneratedModel.onVisibilityChanged(this, view, percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth);
        }
        super.onVisibilityChanged(percentVisibleHeight, percentVisibleWidth, visibleHeight, visibleWidth, view);
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ onVisibilityChanged(OnModelVisibilityChangedListener<EpoxyModelWidgetSnapContainerModel_, EpoxyModelWidgetSnapContainer> listener) {
        onMutation();
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = listener;
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ hasFixedSize(boolean hasFixedSize) {
        // Bit 0 is recorded, but bind applies hasFixedSize_Boolean whether or not the bit is set.
        this.assignedAttributes_epoxyGeneratedModel.set(0);
        onMutation();
        this.hasFixedSize_Boolean = hasFixedSize;
        return this;
    }

    public boolean hasFixedSize() {
        return this.hasFixedSize_Boolean;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ numViewsToShowOnScreen(float numViewsToShowOnScreen) {
        this.assignedAttributes_epoxyGeneratedModel.set(1);
        // Clearing bit 2 and zeroing its value keeps a stale prefetch count out of bind, equals
        // and hashCode.
        this.assignedAttributes_epoxyGeneratedModel.clear(2);
        this.initialPrefetchItemCount_Int = 0;
        onMutation();
        this.numViewsToShowOnScreen_Float = numViewsToShowOnScreen;
        return this;
    }

    public float numViewsToShowOnScreenFloat() {
        return this.numViewsToShowOnScreen_Float;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ initialPrefetchItemCount(int initialPrefetchItemCount) {
        this.assignedAttributes_epoxyGeneratedModel.set(2);
        this.assignedAttributes_epoxyGeneratedModel.clear(1);
        this.numViewsToShowOnScreen_Float = 0.0f;
        onMutation();
        this.initialPrefetchItemCount_Int = initialPrefetchItemCount;
        return this;
    }

    public int initialPrefetchItemCountInt() {
        return this.initialPrefetchItemCount_Int;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ paddingRes(int paddingRes) {
        this.assignedAttributes_epoxyGeneratedModel.set(3);
        // Clears the competing padding attributes and restores their defaults, so only paddingRes
        // counts in bind, equals and hashCode.
        this.assignedAttributes_epoxyGeneratedModel.clear(4);
        this.paddingDp_Int = -1;
        this.assignedAttributes_epoxyGeneratedModel.clear(5);
        this.padding_Padding = null;
        onMutation();
        this.paddingRes_Int = paddingRes;
        return this;
    }

    public int paddingResInt() {
        return this.paddingRes_Int;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ paddingDp(int paddingDp) {
        this.assignedAttributes_epoxyGeneratedModel.set(4);
        this.assignedAttributes_epoxyGeneratedModel.clear(3);
        this.paddingRes_Int = 0;
        this.assignedAttributes_epoxyGeneratedModel.clear(5);
        this.padding_Padding = null;
        onMutation();
        this.paddingDp_Int = paddingDp;
        return this;
    }

    public int paddingDpInt() {
        return this.paddingDp_Int;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ padding(Carousel.Padding padding) {
        this.assignedAttributes_epoxyGeneratedModel.set(5);
        this.assignedAttributes_epoxyGeneratedModel.clear(3);
        this.paddingRes_Int = 0;
        this.assignedAttributes_epoxyGeneratedModel.clear(4);
        this.paddingDp_Int = -1;
        onMutation();
        this.padding_Padding = padding;
        return this;
    }

    public Carousel.Padding paddingPadding() {
        return this.padding_Padding;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ models(List<? extends EpoxyModel<?>> models) {
        // Null is refused at once, so bit 6 is never set for a null list.
        if (models == null) {
            throw new IllegalArgumentException("models cannot be null");
        }
        this.assignedAttributes_epoxyGeneratedModel.set(6);
        onMutation();
        this.models_List = models;
        return this;
    }

    public List<? extends EpoxyModel<?>> models() {
        // This returns the stored list itself. hashCode includes the list's contents, so changing
        // them after addTo can trip the bind-time state checks.
        return this.models_List;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ id(long id) {
        super.id(id);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ id(Number... ids) {
        super.id(ids);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ id(long id1, long id2) {
        super.id(id1, id2);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ id(CharSequence key) {
        super.id(key);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ id(CharSequence key1, CharSequence... key2) {
        super.id(key1, key2);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ id(CharSequence key1, long id2) {
        super.id(key1, id2);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ layout(int layoutRes) {
        // Views come from buildView, so a layout resource has no use here.
        throw new UnsupportedOperationException("Layout resources are unsupported with programmatic views.");
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ spanSizeOverride(SpanSizeOverrideCallback spanSizeCallback) {
        super.spanSizeOverride(spanSizeCallback);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ show() {
        super.show();
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ show(boolean show) {
        super.show(show);
        return this;
    }

    @Override
    public EpoxyModelWidgetSnapContainerModel_ hide() {
        super.hide();
        return this;
    }

    @Override
    public int getSpanSize(int spanCount, int position, int totalSpanCount)
    {
        // Fills a whole grid row regardless of position.
        return spanCount;
    }

    @Override
    protected int getViewType() {
        // A fixed type is returned because this model has no layout resource to take one from;
        // getDefaultLayout throws.
        return 0;
    }

    @Override
    protected int getDefaultLayout() {
        throw new UnsupportedOperationException("Layout resources are unsupported for views created programmatically.");
    }

    /**
     * Restores every field to its initial value and clears all attribute bits, so addTo will again
     * demand models.
     */
    @Override
    public EpoxyModelWidgetSnapContainerModel_ reset() {
        this.onModelBoundListener_epoxyGeneratedModel = null;
        this.onModelUnboundListener_epoxyGeneratedModel = null;
        this.onModelVisibilityStateChangedListener_epoxyGeneratedModel = null;
        this.onModelVisibilityChangedListener_epoxyGeneratedModel = null;
        this.assignedAttributes_epoxyGeneratedModel.clear();
        this.hasFixedSize_Boolean = false;
        this.numViewsToShowOnScreen_Float = 0.0f;
        this.initialPrefetchItemCount_Int = 0;
        this.paddingRes_Int = 0;
        this.paddingDp_Int = -1;
        this.padding_Padding = null;
        this.models_List = null;
        // super.reset runs after this class's fields are restored and its result is discarded, so
        // the method returns this with its own type.
        super.reset();
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof EpoxyModelWidgetSnapContainerModel_)) return false;
        // The base model's own fields are compared first, before any field of this class.
        if (!super.equals(o)) return false;
        EpoxyModelWidgetSnapContainerModel_ that = (EpoxyModelWidgetSnapContainerModel_) o;
        // Only whether a listener is set counts here. Replacing one listener with another leaves
        // the models equal.
        if (((this.onModelBoundListener_epoxyGeneratedModel == null) != (that.onModelBoundListener_epoxyGeneratedModel == null))) {
            return false;
        }
        if (((this.onModelUnboundListener_epoxyGeneratedModel == null) != (that.onModelUnboundListener_epoxyGeneratedModel == null))) {
            return false;
        }
        if (((this.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityStateChangedListener_epoxyGeneratedModel == null))) {
            return false;
        }
        if (((this.onModelVisibilityChangedListener_epoxyGeneratedModel == null) != (that.onModelVisibilityChangedListener_epoxyGeneratedModel == null))) {
            return false;
        }
        if ((this.hasFixedSize_Boolean != that.hasFixedSize_Boolean)) {
            return false;
        }
        // Float.compare treats -0.0f and 0.0f as different and NaN as equal to itself.
        if ((Float.compare(that.numViewsToShowOnScreen_Float, this.numViewsToShowOnScreen_Float) != 0)) {
            return false;
        }
        if ((this.initialPrefetchItemCount_Int != that.initialPrefetchItemCount_Int)) {
            return false;
        }
        if ((this.paddingRes_Int != that.paddingRes_Int)) {
            return false;
        }
        if ((this.paddingDp_Int != that.paddingDp_Int)) {
            return false;
        }
        if ((this.padding_Padding != null) ? !this.padding_Padding.equals(that.padding_Padding) : that.padding_Padding != null) {
            return false;
        }
        // List.equals compares element by element, so this depends on each child model's equals.
        if ((this.models_List != null) ? !this.models_List.equals(that.models_List) : that.models_List != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (onModelBoundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelUnboundListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityStateChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (onModelVisibilityChangedListener_epoxyGeneratedModel != null ? 1 : 0);
        result = 31 * result + (hasFixedSize_Boolean ? 1 : 0);
        // Both 0.0f and -0.0f hash to 0, because -0.0f != +0.0f is false. Models that
        // Float.compare calls equal therefore still share a hash.
        result = 31 * result + ((numViewsToShowOnScreen_Float != +0.0f ? Float.floatToIntBits(numViewsToShowOnScreen_Float) : 0));
        result = 31 * result + initialPrefetchItemCount_Int;
        result = 31 * result + paddingRes_Int;
        // The paddingDp default of -1 is added as is, so a model with no padding set still hashes
        // differently from one that called paddingDp(0).
        result = 31 * result + paddingDp_Int;
        result = 31 * result + (padding_Padding != null ? padding_Padding.hashCode() : 0);
        // A null list adds 0. This only happens before models is set or after reset.
        result = 31 * result + (models_List != null ? models_List.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Listeners are left out of the text.
        return "EpoxyModelWidgetSnapContainerModel_{" +
                "hasFixedSize_Boolean=" + hasFixedSize_Boolean +
                ", numViewsToShowOnScreen_Float=" + numViewsToShowOnScreen_Float +
                ", initialPrefetchItemCount_Int=" + initialPrefetchItemCount_Int +
                ", paddingRes_Int=" + paddingRes_Int +
                ", paddingDp_Int=" + paddingDp_Int +
                ", padding_Padding=" + padding_Padding +
                ", models_List=" + models_List +
                "}" + super.toString();
    }
}

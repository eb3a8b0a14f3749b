/*
 * Chainable setter interface for the account category row, in which each method returns the
 * builder so calls can be strung together before the model is added to a controller. It covers the
 * category and click listener, Epoxy's id, layout and span options, and bind, unbind and
 * visibility callbacks typed to EpoxyModelChooseAccountCategory_ and its Holder.
 */
package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.AccountCategory;

/**
 * Builder interface for the account category model.
 */
public interface EpoxyModelChooseAccountCategoryBuilder {
  EpoxyModelChooseAccountCategoryBuilder category(AccountCategory category);

  /**
   * The plain overload receives only the clicked view.
   */
  EpoxyModelChooseAccountCategoryBuilder clickListener(View.OnClickListener clickListener);

  /**
   * This listener also receives the model and holder for the clicked row.
   */
  EpoxyModelChooseAccountCategoryBuilder clickListener(
      OnModelClickListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener);

  /**
   * These overloads build one id from numbers or text keys. Ids should stay stable and unique
   * across rebuilds so the diff can match rows.
   */
  EpoxyModelChooseAccountCategoryBuilder id(long id);

  EpoxyModelChooseAccountCategoryBuilder id(long id1, long id2);

  EpoxyModelChooseAccountCategoryBuilder id(CharSequence key);

  EpoxyModelChooseAccountCategoryBuilder id(CharSequence key1, long key2);

  EpoxyModelChooseAccountCategoryBuilder id(CharSequence key1, CharSequence... key2);

  EpoxyModelChooseAccountCategoryBuilder id(Number... ids);

  /**
   * Overrides the model's default layout resource.
   */
  EpoxyModelChooseAccountCategoryBuilder layout(int layoutRes);

  /**
   * Callbacks set here run for each bind, unbind or visibility change of this row.
   */
  EpoxyModelChooseAccountCategoryBuilder onBind(
      OnModelBoundListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener);

  EpoxyModelChooseAccountCategoryBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener);

  EpoxyModelChooseAccountCategoryBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener);

  EpoxyModelChooseAccountCategoryBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelChooseAccountCategory_, EpoxyModelChooseAccountCategory.Holder> listener);

  /**
   * Lets the row choose its own span count when shown in a grid.
   */
  EpoxyModelChooseAccountCategoryBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeOverride);
}

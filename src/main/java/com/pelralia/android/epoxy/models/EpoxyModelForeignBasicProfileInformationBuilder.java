package com.pelralia.android.epoxy.models;

import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.OnModelBoundListener;
import com.airbnb.epoxy.OnModelClickListener;
import com.airbnb.epoxy.OnModelUnboundListener;
import com.airbnb.epoxy.OnModelVisibilityChangedListener;
import com.airbnb.epoxy.OnModelVisibilityStateChangedListener;
import com.pelralia.android.model.ForeignProfileInformation;

/**
 * A builder interface for constructing models of type
 * {@link EpoxyModelForeignBasicProfileInformation}.
 */
public interface EpoxyModelForeignBasicProfileInformationBuilder {
  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder foreignProfileInformation(
      ForeignProfileInformation foreignProfileInformation);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder clickListenerSubscribe(
      View.OnClickListener clickListenerSubscribe);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder clickListenerSubscribe(
      OnModelClickListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> clickListenerSubscribe);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder clickListenerMessage(
      View.OnClickListener clickListenerMessage);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder clickListenerMessage(
      OnModelClickListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> clickListenerMessage);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder id(long id);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder id(long id1, long id2);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder id(CharSequence key);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder id(CharSequence key1, CharSequence... key2);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder id(CharSequence key, long id1);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder id(Number... id);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder layout(int layoutRes);

  /**
   * Add an attribute to this model
   */
  EpoxyModelForeignBasicProfileInformationBuilder spanSizeOverride(
      EpoxyModel.SpanSizeOverrideCallback spanSizeCallback);

  /**
   * A listener that will be called when this model is bound to a view.
   */
  EpoxyModelForeignBasicProfileInformationBuilder onBind(
      OnModelBoundListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelBoundListener);

  /**
   * A listener that will be called when this model is unbound from a view.
   */
  EpoxyModelForeignBasicProfileInformationBuilder onUnbind(
      OnModelUnboundListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelUnboundListener);

  /**
   * A listener that will be called when this model's visibility on screen changes.
   */
  EpoxyModelForeignBasicProfileInformationBuilder onVisibilityChanged(
      OnModelVisibilityChangedListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelVisibilityChangedListener);

  /**
   * A listener that will be called when this model's visibility on screen state changes.
   */
  EpoxyModelForeignBasicProfileInformationBuilder onVisibilityStateChanged(
      OnModelVisibilityStateChangedListener<EpoxyModelForeignBasicProfileInformation_, EpoxyModelForeignBasicProfileInformation.Holder> onModelVisibilityStateChangedListener);
}

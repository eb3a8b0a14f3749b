/*
 * Abstract asynchronous Epoxy controller that holds three loading flags for subclasses to read
 * while building models. Each setter stores its flag and then schedules a fresh model build.
 */
package com.pelralia.android.epoxy.controller.base;

import com.airbnb.epoxy.AsyncEpoxyController;

public abstract class LoadingEpoxyController extends AsyncEpoxyController
{
    protected boolean loadingTop;
    protected boolean loadingBottom;
    protected boolean loadingFullscreen;

    public void setLoadingTop( boolean loadingTop )
    {
        this.loadingTop = loadingTop;
        // Cancelling any queued build before requesting a new one leaves one rebuild that reads
        // the new flag value.
        cancelPendingModelBuild();
        requestModelBuild();
    }

    public void setLoadingBottom( boolean loadingBottom )
    {
        this.loadingBottom = loadingBottom;
        cancelPendingModelBuild();
        requestModelBuild();
    }

    public void setLoadingFullscreen( boolean loadingFullscreen )
    {
        this.loadingFullscreen = loadingFullscreen;
        cancelPendingModelBuild();
        requestModelBuild();
    }
}

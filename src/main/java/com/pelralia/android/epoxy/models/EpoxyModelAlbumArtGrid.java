/*
 * Renders up to four album covers as grid cells inside a list item. On bind it walks the grid's
 * items, shows the matching image view and subscribes to that item's drawable stream, keeping one
 * subscription per cell in the model's fields. Unbind releases the views, disposes those
 * subscriptions and hides every cell and the second container again. This means bind and unbind
 * must alternate on a holder for it to start blank each time.
 */
package com.pelralia.android.epoxy.models;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.pelralia.android.R;
import com.pelralia.android.customviews.FadingImageView;
import com.pelralia.android.model.AlbumArtGrid;

import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class EpoxyModelAlbumArtGrid extends EpoxyModelWithHolder<EpoxyModelAlbumArtGrid.Holder> {
    /**
     * This is the source of the grid cells, set through the image setter and read on every bind,
     * so it must be non-null by then.
     */
    AlbumArtGrid<BitmapDrawable> image;

    /**
     * There is one subscription per cell, and each stays null until that cell is first bound.
     * Unbind disposes whichever are set.
     */
    private Disposable disposableFirst;
    private Disposable disposableSecond;
    private Disposable disposableThird;
    private Disposable disposableFourth;

    @Override
    public void bind(Holder holder) {
        // Indices past 3 match no case and are ignored, so a six-item grid still shows four cells.
        // With two items, only first and second become visible and the second container stays
        // hidden.
        for (int i = 0; i < image.getGridItems().size(); i++) {
            switch (i) {
                case 0:
                    holder.first.setVisibility(View.VISIBLE);

                    disposableFirst = image.getGridItems().get(i)
                            .observeOn(Schedulers.io())
                            .subscribe(drawable -> holder.first.setFadingImage(drawable));
                    break;
                case 1:
                    holder.second.setVisibility(View.VISIBLE);

                    disposableSecond = image.getGridItems().get(i)
                            .observeOn(Schedulers.io())
                            .subscribe(drawable -> holder.second.setFadingImage(drawable));
                    break;
                case 2:
                    // The container is revealed only once a third item exists. For example, three
                    // items show first, second, the container and third, while fourth stays gone.
                    holder.secondContainer.setVisibility(View.VISIBLE);
                    holder.third.setVisibility(View.VISIBLE);

                    disposableThird = image.getGridItems().get(i)
                            .observeOn(Schedulers.io())
                            .subscribe(drawable -> holder.third.setFadingImage(drawable));
                    break;
                case 3:
                    holder.fourth.setVisibility(View.VISIBLE);

                    disposableFourth = image.getGridItems().get(i)
                            .observeOn(Schedulers.io())
                            .subscribe(drawable -> holder.fourth.setFadingImage(drawable));
                    break;
            }
        }


    }

    /**
     * The views are released and the subscriptions disposed before the cells are set to GONE. A
     * disposed stream can then no longer set images on a holder that may be reused, and the next
     * bind starts from all-hidden cells.
     */
    @Override
    public void unbind(Holder holder) {
        super.unbind(holder);
        holder.first.release(-1);
        holder.second.release(-1);
        holder.third.release(-1);
        holder.fourth.release(-1);

        // The null checks cover cells that were never bound. For example, a first bind with a
        // two-item grid leaves the third and fourth subscriptions null.
        if (disposableFirst !=null) disposableFirst.dispose();
        if (disposableSecond !=null) disposableSecond.dispose();
        if (disposableThird !=null) disposableThird.dispose();
        if (disposableFourth !=null) disposableFourth.dispose();

        holder.first.setVisibility(View.GONE);
        holder.second.setVisibility(View.GONE);
        holder.third.setVisibility(View.GONE);
        holder.fourth.setVisibility(View.GONE);



        holder.secondContainer.setVisibility(View.GONE);



    }

    @Override
    protected int getViewType() {
        // Every instance reports the same fixed view type, 0.
        return 0;
    }


    static class Holder extends EpoxyHolder {

        FadingImageView first;
        FadingImageView second;
        FadingImageView third;
        FadingImageView fourth;
        LinearLayout secondContainer;

        /**
         * Looks up the four image views and the container once per holder and disables loading on
         * each image view. Bind then only toggles visibility and sets images.
         */
        @Override
        protected void bindView(View itemView) {
            first = itemView.findViewById(R.id.firstAlbumArt);
            first.setLoadingEnabled(false);
            second = itemView.findViewById(R.id.secondAlbumArt);
            second.setLoadingEnabled(false);
            third = itemView.findViewById(R.id.thirdAlbumArt);
            third.setLoadingEnabled(false);
            fourth = itemView.findViewById(R.id.fourthAlbumArt);
            fourth.setLoadingEnabled(false);

            secondContainer = itemView.findViewById(R.id.secondAlbumArtContainer);
        }
    }
}

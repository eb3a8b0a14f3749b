/*
 * Holds one Unsplash image: its id, two image URLs, the creator's name and link, and a download
 * link. It implements Parcelable so it can travel between Android components. writeToParcel and
 * the private Parcel constructor must handle the same fields in the same order.
 */
package com.pelralia.android.model.imageedittool;

import android.os.Parcel;
import android.os.Parcelable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UnsplashImage implements Parcelable {

    private String id;

    private String imageUrlSmall;
    private String imageUrlRegular;
    private String creatorName;
    private String creatorLink;

    private String downloadLink; //ダウンロード用リンク

    /**
     * Android looks up this static CREATOR field to rebuild instances, or arrays of them, from a
     * Parcel.
     */
    public static final Parcelable.Creator<UnsplashImage> CREATOR = new Parcelable.Creator<UnsplashImage>() {
        public UnsplashImage createFromParcel(Parcel in) {
            return new UnsplashImage(in);
        }

        public UnsplashImage[] newArray(int size) {
            return new UnsplashImage[size];
        }
    };

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding a field means
     * changing both methods in step.
     */
    private UnsplashImage(Parcel in) {
        id              = in.readString();
        imageUrlSmall   = in.readString();
        imageUrlRegular = in.readString();
        creatorName     = in.readString();
        creatorLink     = in.readString();
        downloadLink    = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.id);
        out.writeString(this.imageUrlSmall);
        out.writeString(this.imageUrlRegular);
        out.writeString(this.creatorName);
        out.writeString(this.creatorLink);
        out.writeString(this.downloadLink);
    }

}

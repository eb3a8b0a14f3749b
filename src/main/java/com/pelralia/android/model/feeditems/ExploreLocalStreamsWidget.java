/*
 * Holds one explore tile for local streams: a country code and name, a type code, an image URL or
 * a lazily supplied one, and a nearby flag. Jackson fills it through the no-arg constructor, and
 * code builds it with the other two constructors. Parcelable carries part of it between Android
 * components. The country code alone serves as id, equality key and hash.
 */
package com.pelralia.android.model.feeditems;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.pelralia.android.model.base.IScrollable;

import io.reactivex.Observable;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class ExploreLocalStreamsWidget implements IScrollable, Parcelable {
  /**
   * These are the codes stored in type. Since type is a String, compare with equals.
   */
  public static final String TYPE_NEARBY = "01";
  public static final String TYPE_COUNTRY = "02";
  public static final String TYPE_SHUFFLE_ALL = "03";

  private String countryCode, type, countryName, imageUrl;

  private boolean nearby;

  /**
   * Skipped by Jackson and not parceled, so it is set only through the six-argument constructor or
   * the Lombok setter.
   */
  @JsonIgnore
  private Observable<String> lazyImageUrl;

  public ExploreLocalStreamsWidget(String countryCode, String type, String countryName, String imageUrl, boolean nearby, Observable<String> lazyImageUrl) {
    this.countryCode = countryCode;
    this.type = type;
    this.countryName = countryName;
    this.imageUrl = imageUrl;
    this.nearby = nearby;
    this.lazyImageUrl = lazyImageUrl;
  }

  /**
   * Leaves countryCode null. Two widgets built this way with different types are therefore equal
   * and hash alike, because Objects.equals(null, null) is true.
   */
  public ExploreLocalStreamsWidget(String type, String countryName) {
    this.type = type;
    this.countryName = countryName;
  }

  public static final Parcelable.Creator<ExploreLocalStreamsWidget> CREATOR = new Parcelable.Creator<ExploreLocalStreamsWidget>() {
    @Override
    public ExploreLocalStreamsWidget createFromParcel(Parcel source) {
      return new ExploreLocalStreamsWidget(source);
    }

    @Override
    public ExploreLocalStreamsWidget[] newArray(int size) {
      return new ExploreLocalStreamsWidget[size];
    }
  };

  /**
   * Reads only countryCode, countryName and imageUrl, in writeToParcel's order. Type, nearby and
   * lazyImageUrl keep their defaults of null, false and null.
   */
  private ExploreLocalStreamsWidget(Parcel in) {
    countryCode = in.readString();
    countryName = in.readString();

    imageUrl = in.readString();
  }

  @Override
  public String getId() {
    return countryCode;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(countryCode);
    dest.writeString(countryName);

    dest.writeString(imageUrl);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    ExploreLocalStreamsWidget that = (ExploreLocalStreamsWidget) o;
    return Objects.equals(countryCode, that.countryCode);
  }

  @Override
  public int hashCode() {
    return Objects.hash(countryCode);
  }
}

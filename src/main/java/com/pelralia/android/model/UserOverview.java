/*
 * Models a user summary for lists: username, display name, profile image, famous and live flags, a
 * loop flag and a followed-state stream. Jackson fills the plain fields and calls two private
 * setters that unpack nested JSON. Parcelable carries the five stored fields between Android
 * components. The username serves as id, equality key and hash.
 */
package com.pelralia.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.pelralia.android.model.base.IScrollable;

import io.reactivex.subjects.BehaviorSubject;

import java.util.Map;
import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class UserOverview implements IScrollable, Parcelable {
  /**
   * These start as empty strings, so a no-arg instance has non-null text until Jackson or a setter
   * replaces it.
   */
  private String username = "", displayName = "", profileImage = "";

  private boolean famous, live;

  @JsonIgnore
  private boolean loop;

  /**
   * Each instance gets its own subject with no initial value. It is not read from JSON or
   * parceled, so an unparceled copy starts with no followed value.
   */
  @JsonIgnore
  private BehaviorSubject<Boolean> followed = BehaviorSubject.create();

  public static final Parcelable.Creator<UserOverview> CREATOR = new Parcelable.Creator<UserOverview>() {
    @Override
    public UserOverview createFromParcel(Parcel source) {
      return new UserOverview(source);
    }

    @Override
    public UserOverview[] newArray(int size) {
      return new UserOverview[size];
    }
  };

  /**
   * Reads in the same order writeToParcel writes, with booleans stored as 1/0 ints. The loop flag
   * stays false and followed stays a fresh subject.
   */
  private UserOverview(Parcel in) {
    username = in.readString();
    displayName = in.readString();
    profileImage = in.readString();

    famous = in.readInt() == 1;
    live = in.readInt() == 1;
  }

  public UserOverview(String username) {
    this.username = username;
  }

  @JsonProperty("principalImage")
  private void unpackNameFromNestedObject(Map<String, String> principalImage) {
    if (principalImage != null) {
      profileImage = principalImage.get("url");
    }
  }

  @JsonProperty("playdListId")
  private void unpackLoopFromNestedObject(String playdListId) {
    // Any non-null playdListId, even an empty string, sets loop to true.
    loop = playdListId != null;
  }

  @Override
  public String getId() {
    return username;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(username);
    dest.writeString(displayName);
    dest.writeString(profileImage);

    dest.writeInt(famous ? 1 : 0);
    dest.writeInt(live ? 1 : 0);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UserOverview that = (UserOverview) o;
    return Objects.equals(username, that.username);
  }

  @Override
  public int hashCode() {
    return Objects.hash(username);
  }
}

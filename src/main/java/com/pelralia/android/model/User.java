/*
 * Models a user profile as Jackson binds it: Lombok generates accessors, equality and toString.
 * Several text fields and the image list default to empty values, so they are not null when the
 * JSON omits them, and playback is parsed by a custom deserializer.
 */
package com.pelralia.android.model;

import com.fasterxml.jackson.annotation.JsonAlias;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.pelralia.android.util.json.CustomDeserializerPlayback;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.NonNull;

@Data
public class User {
    private String id;
    private String username;
    /**
     * Accepts displayName, display_name or the field's own name, and stays empty when none is
     * present.
     */
    @JsonAlias({"displayName", "display_name"})
    private String displayName = "";
    private String email;
    private String paypalEmail;
    private String userSubtext = "";
    private String biography = "";
    private String spotifyUserId;
    private String streamId;
    private String streamToken;
    private String streamName;
    private long streamStartedTimestamp;
    private String playdListId;
    private String playdListStartedTimestamp;
    private ProfilePicture streamCover;
    private String streamCountryCode;
    private String languageCode;
    private double[] loc;
    private boolean suggested;
    private boolean live;
    private boolean famous;
    private boolean playdPlus;
    private boolean following;
    private boolean recording;
    @NonNull
    private List<ProfilePicture> images = new ArrayList<>();
    private ProfilePicture principalImage;
    /**
     * Parsed by CustomDeserializerPlayback instead of Jackson's default bean mapping.
     */
    @JsonDeserialize(using = CustomDeserializerPlayback.class)
    private Playback playback;
}

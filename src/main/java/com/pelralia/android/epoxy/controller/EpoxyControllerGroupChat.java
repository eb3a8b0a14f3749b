/*
 * Turns a list of Message objects into chat rows. An optional typing indicator comes first, then
 * one bubble per message, time-period dividers, and a trailing spacer that triggers paging. Each
 * bubble uses either the own or the foreign layout, and either a plain or a Spotify-link variant.
 * buildModels makes two passes over a snapshot of the messages: the first records the last message
 * id seen for each period label, and the second emits bubbles plus a divider right after each
 * recorded message. preparePossibleSpotifyLink builds clickable spans and, for Spotify links, a
 * metadata Observable. The base-class flag loadingBottom lets the spacer ask for more only once
 * until setData clears it.
 */
package com.pelralia.android.epoxy.controller;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.airbnb.epoxy.VisibilityState;
import com.pelralia.android.Globals;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessageGroupForeignSpotifyLink_;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessageGroupForeign_;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessageMeSpotifyLink_;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessageMe_;
import com.pelralia.android.epoxy.models.EpoxyModelChatTimeperiodDivider_;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem;
import com.pelralia.android.epoxy.models.EpoxyModelEmptyFeedItem_;
import com.pelralia.android.epoxy.models.EpoxyModelTypingEvent_;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.LinkMetaData;
import com.pelralia.android.model.Message;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.spotify.interactors.SpotifySDKManager;
import com.pelralia.android.util.toolkits.BasicToolkit;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Triple;

import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;

/**
 * Note:
 * This {@link com.airbnb.epoxy.EpoxyController} shows chat messages and adds time period dividers
 * depending on their timestamp.
 */

public class EpoxyControllerGroupChat extends LoadingEpoxyController {

    private List<Message> data;
    private String djUsername;
    private String isTypingUsername;
    private IDateTimeManager dateTimeManager;

    private EventListener eventListener;
    private final String myUsername;
    /**
     * The map is never cleared, so entries persist across builds; each build overwrites every
     * label that still occurs, so only current ids are ever matched.
     */
    private Map<String, String> timeHeaderPositions = new HashMap<>(); // time period -> id of the last message in that period

    /**
     * Only stores the value without requesting a build, so a new DJ shows at the next rebuild
     * triggered by setData or setTypingUsername.
     */
    public void setDjUsername(String djUsername) {
        this.djUsername = djUsername;
    }

    public EpoxyControllerGroupChat(EventListener eventListener) {
        this.data = new ArrayList<>();
        this.myUsername = Playd.myUsername();

        this.eventListener = eventListener;

        dateTimeManager = Playd.graph().getDateTimeManager();
    }

    /**
     * A pending build is cancelled first so one queued with the old state does not run. Clearing
     * loadingBottom lets the spacer request another page once it becomes fully visible again.
     */
    public void setData(List<Message> data) {
        this.data = data;
        this.cancelPendingModelBuild();
        requestModelBuild();
        loadingBottom = false;
    }

    /**
     * A null username removes the typing row at the next build.
     */
    public void setTypingUsername(String typingUsername) {
        this.isTypingUsername = typingUsername;
        this.cancelPendingModelBuild();
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        ArrayList<EpoxyModel<?>> models = new ArrayList<>();
        // Both passes iterate this copy, so they see the same messages even if the caller's list
        // is changed after the build starts.
        List<Message> messages = new ArrayList<>(data);

        // Added before any message, with a fixed id so Epoxy keeps it as the same row between
        // rebuilds.
        if (isTypingUsername != null) {
            models.add(new EpoxyModelTypingEvent_()
                    .id(Integer.MAX_VALUE + "__" + "END")
                    .username(isTypingUsername)
            );
        }

        for (Message message : messages) {
            // Later messages of the same period overwrite earlier ones. Example: messages A and B
            // in period p1 followed by C in p2 leave the map as p1→B and p2→C, so the dividers
            // follow B and C.
            String realTimePeriod = FeedItemHelper.getRealTimePeriodSinceEvent(dateTimeManager.parseTimestampStringToUnixTimestamp(message.getDateTime()));
            timeHeaderPositions.put(realTimePeriod, message.getMessageId()); // Add positions for that divider
        }

        for (Message message : messages) {
            String messageText = message.getMessage();

            // Passing false means only Spotify links and app deep links become clickable. The
            // third element is non-null exactly when a Spotify URL was found, which picks the link
            // variant.
            Triple<SpannableString, String, Observable<LinkMetaData>> spotifyLinkObjects = preparePossibleSpotifyLink(messageText, false);
            boolean isSpotifyLink = spotifyLinkObjects.getThird() != null;

            if (myUsername.equals(message.getSender())) {
                if (isSpotifyLink) {
                    // Only the link variants get the span with clickable ranges attached before
                    // being bound.
                    message.setMessageSpan(spotifyLinkObjects.getFirst());
                    models.add(new EpoxyModelChatMessageMeSpotifyLink_()
                            .id(message.getMessageId())
                            .message(message)
                            .linkMetaData(spotifyLinkObjects.getThird())
                            .clickListenerCopyMessage(v -> eventListener.onCopyText(message.getMessage()))
                            .clickListenerOutside(v -> eventListener.onClickOutside())
                            .clickListenerLink(v -> {
                                // The second element holds the Spotify URL and is set whenever the
                                // third is, so in this branch the click forwards that URL.
                                if (spotifyLinkObjects.getSecond() != null) {
                                    eventListener.onClickLink(spotifyLinkObjects.getSecond());
                                }
                            })
                    );
                }
                else {
                    models.add(new EpoxyModelChatMessageMe_()
                            .id(message.getMessageId())
                            .message(message)
                            .clickListenerOutside(v -> eventListener.onClickOutside())
                            .clickListenerCopyMessage(v -> eventListener.onCopyText(message.getMessage()))
                    );
                }
            }

            else {
                if (isSpotifyLink) {
                    message.setMessageSpan(spotifyLinkObjects.getFirst());
                    models.add(new EpoxyModelChatMessageGroupForeignSpotifyLink_()
                            .id(message.getMessageId())
                            .message(message)
                            .linkMetaData(spotifyLinkObjects.getThird())
                            .isDJ(message.getSender().equals(djUsername))
                            .clickListenerOutside(v -> eventListener.onClickOutside())
                            .clickListenerUsername(v -> eventListener.onClickUsername(message.getSender()))
                            .clickListenerCopyMessage(v -> eventListener.onCopyText(message.getMessage()))
                            .clickListenerLink(v -> {
                                if (spotifyLinkObjects.getSecond() != null) {
                                    eventListener.onClickLink(spotifyLinkObjects.getSecond());
                                }
                            })
                    );
                }
                else {
                    models.add(new EpoxyModelChatMessageGroupForeign_()
                            .id(message.getMessageId())
                            .message(message)
                            .isDJ(message.getSender().equals(djUsername))
                            .clickListenerOutside(v -> eventListener.onClickOutside())
                            .clickListenerUsername(v -> eventListener.onClickUsername(message.getSender()))
                            .clickListenerCopyMessage(v -> eventListener.onCopyText(message.getMessage()))
                    );
                }
            }

            // Check if a new group dividers needs to be added
            if (timeHeaderPositions.size() > 0) {
                // The period is recomputed exactly as in the first pass, so the lookup key matches
                // the stored one.
                String realTimePeriod = FeedItemHelper.getRealTimePeriodSinceEvent(dateTimeManager.parseTimestampStringToUnixTimestamp(message.getDateTime()));
                String hasMessageId = timeHeaderPositions.get(realTimePeriod);
                // The divider is emitted only for the message whose id the map holds for its
                // period, which gives one divider per period in this build.
                if (message.getMessageId().equals(hasMessageId)){
                    // The id is the period label itself, which keeps the divider stable across
                    // rebuilds while its period still exists.
                    EpoxyModelChatTimeperiodDivider_ model = new EpoxyModelChatTimeperiodDivider_()
                            .id(realTimePeriod)
                            .headerInput(realTimePeriod)
                            .clickListenerOutside(v -> eventListener.onClickOutside());

                    models.add(model);
                }
            }
        }

        EpoxyModelEmptyFeedItem_ emptyFeedItem = new EpoxyModelEmptyFeedItem_()
                .size(EpoxyModelEmptyFeedItem.Size.SMALL)
                .id("end_" + Integer.MAX_VALUE)
                .onVisibilityStateChanged((model, view, visibilityState) -> {
                    // The flag is set before calling onLoadMoreData, so repeated visibility events
                    // cause no further requests until setData clears it.
                    if (visibilityState == VisibilityState.FULL_IMPRESSION_VISIBLE && !loadingBottom) {
                        loadingBottom = true;
                        eventListener.onLoadMoreData();
                    }
                });

        models.add(emptyFeedItem);

        add(models);
    }

    public interface EventListener {
        void onClickUsername(String username);
        void onClickLink(String link);
        void onClickOutside();
        void onCopyText(String message);
        void onLoadMoreData();
    }


    /**
     * Returns the message as a SpannableString, the last Spotify URL found (or null), and a
     * metadata Observable that exists only when that URL exists. A null message gives an empty
     * span and two nulls, so the caller picks the plain variant.
     */
    private Triple<SpannableString, String, Observable<LinkMetaData>> preparePossibleSpotifyLink(String message, boolean showGenericLinkSpans) {

        if (message == null) {
            return new Triple<>(new SpannableString(""), null, null);
        }

        SpannableString spannableMessage = new SpannableString(message);
        // A new extractor is built on every call, and the method runs once per message on every
        // rebuild, so spans and Observables are recreated each build.
        LinkExtractor lx = LinkExtractor.builder().linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW, LinkType.EMAIL)).build();

        String spotifyUrl = null;

        for (LinkSpan span : lx.extractLinks(message)) {
            String link = message.substring(span.getBeginIndex(), span.getEndIndex());
            // Recognised by prefix; a later Spotify link in the same text replaces an earlier one
            // in spotifyUrl.
            final boolean isSpotifyLink = link.startsWith("https://open.spotify.com");
            final boolean isPlayDeepLink = link.startsWith(Globals.DEEPLINK_PLAYD_OPEN_CONTENT);

            if (isSpotifyLink) {
                spotifyUrl = link;
            }

            if (isSpotifyLink || isPlayDeepLink || showGenericLinkSpans) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkBlue));
                        ds.setUnderlineText(false);
                    }

                    @Override
                    public void onClick(View view) {
                        String parsedUrl;
                        if (link.startsWith("http://") || link.startsWith("https://")) {
                            parsedUrl = link;
                        } else {
                            parsedUrl = "http://" + link;
                        }

                        eventListener.onClickLink(parsedUrl);
                    }
                };
                // With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge of the range does
                // not become part of the link.
                spannableMessage.setSpan(clickableSpan, span.getBeginIndex(), span.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // fetchMetaDataFromSpotifyLink is called only when a Spotify URL was found, which keeps
        // the third element null for every other message.
        return new Triple<>(spannableMessage, spotifyUrl, spotifyUrl != null ? SpotifySDKManager.fetchMetaDataFromSpotifyLink(spotifyUrl) : null);
    }
}

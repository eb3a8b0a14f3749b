/*
 * Turns a private conversation's message list into Epoxy chat rows. It adds a typing row while the
 * other user types, one bubble per message, a time-period divider after the last message of each
 * period, and an end spacer that asks for older messages. Each bubble is mine or foreign depending
 * on whether the sender equals the signed-in username. Each message text passes through
 * preparePossibleSpotifyLink, which makes detected links clickable and picks the Spotify bubble
 * variant when an open.spotify.com link is found. Callers push state with setData and setTyping,
 * and taps and paging go back through EventListener.
 */
package com.pelralia.android.epoxy.controller;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.airbnb.epoxy.EpoxyModel;
import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.epoxy.controller.base.LoadingEpoxyController;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessageMeSpotifyLink_;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessageMe_;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessagePrivateForeignSpotifyLink_;
import com.pelralia.android.epoxy.models.EpoxyModelChatMessagePrivateForeign_;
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

public class EpoxyControllerPrivateChat extends LoadingEpoxyController {

    /**
     * Callbacks to the hosting screen: copy requests carry the raw message text, link taps carry a
     * normalized URL, and onLoadMoreData fires at most once per page, guarded by loadingBottom.
     */
    public interface EventListener {
        void onCopyText(String text);

        void onClickLink(String link);

        void onLoadMoreData();
    }

    private EventListener eventListener;
    private List<Message> data;
    private final String myUsername;
    private final String foreignUsername;
    /**
     * Converts each message's timestamp string into a Unix time, which FeedItemHelper then maps to
     * a human-readable period label.
     */
    private IDateTimeManager dateTimeManager;

    //Map that holds Map<WhenLastChatEvent,MessageId>. (Key represents a period in human speak)
    private Map<String, String> timeHeaderPositions = new HashMap<>();

    /**
     * While true, buildModels puts a typing row first in the model list.
     */
    private boolean isTyping;

    /**
     * The signed-in username and date-time manager are read from Playd once, here; every build
     * compares senders against this stored username.
     */
    public EpoxyControllerPrivateChat(EventListener eventListener, String foreignUsername) {
        this.eventListener = eventListener;
        this.data = new ArrayList<>();
        this.myUsername = Playd.myUsername();
        this.foreignUsername = foreignUsername;
        this.dateTimeManager = Playd.graph().getDateTimeManager();
    }

    /**
     * Clearing loadingBottom lets the end spacer fire onLoadMoreData again the next time it
     * becomes visible, so one request is made per delivered page.
     */
    public void setData(List<Message> data) {
        this.data = data;
        requestModelBuild();
        this.loadingBottom = false;
    }

    public void setTyping(boolean isTyping) {
        this.isTyping = isTyping;
        requestModelBuild();
    }

    @Override
    protected void buildModels() {
        List<EpoxyModel<?>> models = new ArrayList<>();
        // The fixed id keeps the typing row the same Epoxy item across rebuilds.
        if (isTyping) models.add(new EpoxyModelTypingEvent_()
                .id("2147483647__END")
                .username(foreignUsername));
        //Prepare messages and insert date headers if time range is significant
        //Prepare time headers
        for (Message message : data) {
            // First pass: later messages overwrite earlier ones under the same period key, so each
            // period ends up mapped to its last message in list order. For example, A(today),
            // B(today), C(yesterday) gives {today: B, yesterday: C}.
            String realTimePeriodOfLastEvent = FeedItemHelper.getRealTimePeriodSinceEvent(
                    dateTimeManager.parseTimestampStringToUnixTimestamp(message.getDateTime()));
            timeHeaderPositions.put(realTimePeriodOfLastEvent, message.getMessageId());
        }
        // Second pass: emits each bubble and, right after it, a divider if this message is the one
        // recorded for its period; the example above yields A, B, divider today, C, divider
        // yesterday.
        for (Message message : data) {
            final String messageText = message.getMessage();
            Triple<SpannableString, String, Observable<LinkMetaData>> spotifyLinkTriple =
                    preparePossibleSpotifyLink(messageText, true);
            // The third value is non-null only when a Spotify link was found, so this decides
            // between the Spotify bubble and the plain one.
            boolean validSpotifyLink = spotifyLinkTriple.getThird() != null;
            // The span carries the clickable links for the bubble; a null message text becomes an
            // empty span.
            message.setMessageSpan(spotifyLinkTriple.getFirst());
            // A sender that is null or differs from the signed-in user falls through to the
            // foreign bubbles.
            if (myUsername.equals(message.getSender())) {
                if (validSpotifyLink) {
                    models.add(new EpoxyModelChatMessageMeSpotifyLink_()
                            .id(message.getMessageId())
                            .message(message)
                            .linkMetaData(spotifyLinkTriple.getThird())
                            .clickListenerCopyMessage(view -> eventListener.onCopyText(message.getMessage()))
                            .clickListenerLink(view -> {
                                // The link listener opens the found Spotify URL; taps on other
                                // links inside the text go through the clickable spans instead.
                                if (spotifyLinkTriple.getSecond() != null)
                                    eventListener.onClickLink(spotifyLinkTriple.getSecond());
                            }));
                } else {
                    models.add(new EpoxyModelChatMessageMe_()
                            .id(message.getMessageId())
                            .message(message)
                            .clickListenerCopyMessage(view -> eventListener.onCopyText(message.getMessage())));
                }
            } else {
                if (validSpotifyLink) {
                    models.add(new EpoxyModelChatMessagePrivateForeignSpotifyLink_()
                            .id(message.getMessageId())
                            .message(message)
                            .linkMetaData(spotifyLinkTriple.getThird())
                            .clickListenerCopyMessage(view -> eventListener.onCopyText(message.getMessage()))
                            .clickListenerLink(view -> {
                                if (spotifyLinkTriple.getSecond() != null)
                                    eventListener.onClickLink(spotifyLinkTriple.getSecond());
                            }));
                } else {
                    models.add(new EpoxyModelChatMessagePrivateForeign_()
                            .id(message.getMessageId())
                            .message(message)
                            .clickListenerCopyMessage(view -> eventListener.onCopyText(message.getMessage())));
                }
            }

            //Check if current message is designated to be matching with a time header
            if (timeHeaderPositions.size() > 0) {
                String currentMessageRealTimePeriod =
                        FeedItemHelper.getRealTimePeriodSinceEvent(dateTimeManager.parseTimestampStringToUnixTimestamp(message.getDateTime()));
                String messageIdOfCurrentHeaderPeriod = timeHeaderPositions.get(currentMessageRealTimePeriod);
                // Using the period label as the divider id gives one divider per period, placed
                // after the bubble, so it follows the last message of its period.
                if (message.getMessageId().equals(messageIdOfCurrentHeaderPeriod)) {
                    //Yes, it's the right message ID based on the map, so add a header model for it
                    models.add(new EpoxyModelChatTimeperiodDivider_()
                            .id(currentMessageRealTimePeriod)
                            .headerInput(currentMessageRealTimePeriod));
                }
            }
        }

        // In this controller the end spacer always carries the paging trigger, whatever the
        // message count.
        models.add(new EpoxyModelEmptyFeedItem_()
                .size(EpoxyModelEmptyFeedItem.Size.SMALL)
                .id("end_2147483647")
                .onVisibilityStateChanged((model, view, visibilityState) -> {
                    // Only visibility state 4 triggers a load; setting loadingBottom first blocks
                    // repeated requests until setData resets it.
                    if (visibilityState == 4 && !loadingBottom) {
                        loadingBottom = true;
                        eventListener.onLoadMoreData();
                    }
                }));
        add(models);
    }

    /**
     * Returns the message text with clickable link spans, the last Spotify link found or null, and
     * a metadata observable for that link or null.
     */
    private Triple<SpannableString, String, Observable<LinkMetaData>> preparePossibleSpotifyLink(final String messageText, boolean clickAllLinks) {
        if (messageText == null) return new Triple<>(new SpannableString(""), null, null);
        final SpannableString messageSpanToReturn = new SpannableString(messageText);
        String spotifyLinkToReturn = null;

        // URLs, bare www links and email addresses are all detected, so each of them can become
        // clickable.
        LinkExtractor linkExtractor =
                LinkExtractor.builder()
                        .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW, LinkType.EMAIL))
                        .build();
        Iterable<LinkSpan> links = linkExtractor.extractLinks(messageText);

        for (LinkSpan span : links) {
            // The extractor's indices refer to this same messageText, so the substring is exactly
            // the link text.
            final String linkUrl = messageText.substring(span.getBeginIndex(), span.getEndIndex());
            final boolean spotifyLink = linkUrl.startsWith("https://open.spotify.com");
            // A later Spotify link overwrites an earlier one, so with two Spotify links in one
            // message the second is returned.
            if (spotifyLink) spotifyLinkToReturn = linkUrl;
            // With clickAllLinks false only Spotify links get spans; the single caller here passes
            // true, so every detected link becomes clickable.
            if (!spotifyLink && !clickAllLinks) continue;

            ClickableSpan clickSpan = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Links are drawn in the app's dark blue without underline, overriding the
                    // default link styling set by super.
                    ds.setColor(BasicToolkit.getColor(R.color.colorPerfectDarkBlue));
                    ds.setUnderlineText(false);
                }


                @Override
                public void onClick(View widget) {
                    String url = linkUrl;
                    if (span.getType() == LinkType.EMAIL) {
                        url = "mailto:" + url;
                    } else if (!url.startsWith("http://") && !url.startsWith("https://")) {
                        url = "http://" + url;
                    }
                    eventListener.onClickLink(url);
                }
            };

            //Span the complete range of the link
            messageSpanToReturn.setSpan(clickSpan, span.getBeginIndex(), span.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Metadata is requested only when a Spotify link was found; otherwise the third value
        // stays null.
        Observable<LinkMetaData> linkMetaDataObservable = spotifyLinkToReturn != null ?
                SpotifySDKManager.fetchMetaDataFromSpotifyLink(spotifyLinkToReturn) : null;
        return new Triple<>(messageSpanToReturn, spotifyLinkToReturn, linkMetaDataObservable);
    }
}

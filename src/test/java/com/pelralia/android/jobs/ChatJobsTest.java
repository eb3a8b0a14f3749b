/*
 * Drives the chat and notification center screens from end to end. Each test seeds the backend
 * replacement first, often through StompPeer clients that act as the other users, then signs in
 * through the app with signInAndSkip, taps through the screens via AppHost and checks both the
 * views and the backend's stored messages, follows and subscriptions. The helpers at the end read
 * what the screens show: badge visibility, the number on a tab badge, rows of the activities list
 * and the chat's list models. The backend is started before each test and stopped after it.
 */
package com.pelralia.android.jobs;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelralia.android.AppHost;
import com.pelralia.android.R;
import com.pelralia.android.activities.ActivityMain;
import com.pelralia.android.fragments.FragmentForeignProfile;
import com.pelralia.android.fragments.FragmentNotificationCenter;
import com.pelralia.android.fragments.FragmentPrivateChat;
import com.pelralia.android.fragments.FragmentSendMessageToUser;
import com.pelralia.android.fragments.NestedFragmentMyActivities;
import com.pelralia.android.fragments.NestedFragmentPrivateChatsOverview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static com.pelralia.android.AppHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Chat and notification center, each run from the launcher through the app's own login
 * against the backend replacement; the other user of a chat is a STOMP client of the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

    /**
     * A new host for each test, built after the backend is up.
     */
    private AppHost host;

    @Before
    public void setUp() {
        BackendServer.start();
        host = new AppHost();
    }

    @After
    public void tearDown() {
        BackendServer.stop();
    }

    // =====================================================================================
    // notification center

    @Test
    public void theNotificationCenterShowsItsTabsAndTheUnreadBadgeUntilTheChatIsRead() throws Exception {
        // ben has a new follower and an unread chat
        BackendServer.follow("hexer", "ben");
        // The message is sent and stored before the sign-in, so the app finds an unread chat when
        // it loads.
        try (StompPeer clara = StompPeer.connect("clara", "clara-pass-1")) {
            clara.send("/ws/chat.private", "PRIVATE", privateMessage("clara", "ben", "Are you live tonight?"));
            BackendServer.awaitPrivateMessages("ben", "clara", 1);
        }
        host.signInAndSkip("code-ben", "ben-pass-1");
        // The notification center badge has to appear before the tab is opened.
        host.waitFor("badge of the notification center", () -> badgeShown(R.id.badgeNotifications));

        host.click(text(R.string.activityMain_tabNotifications));
        host.waitFor("notification center", () -> host.shows(FragmentNotificationCenter.class));
        assertTrue(host.visibleTexts().contains(text(R.string.activities)));
        assertTrue(host.visibleTexts().contains(text(R.string.privateMessages)));
        host.waitFor("the new follower", () -> followingEvent(String.format(text(R.string.x_is_now_following_you), "hexer")) != null);
        // Tab 1 is the private messages tab; one unread chat gives a badge number of 1.
        host.waitFor("badge of the messages tab", () -> tabBadge(1) == 1);

        host.click(text(R.string.privateMessages));
        host.waitFor("chats", () -> host.shows(NestedFragmentPrivateChatsOverview.class) && host.listShows("clara"));
        host.clickRow("clara");
        host.waitFor("chat", () -> host.shows(FragmentPrivateChat.class) && host.listShows("Are you live tonight?"));
        host.back();
        // Reading the chat and coming back brings the tab's badge to 0, which tabBadge also
        // returns when the badge is hidden.
        host.waitFor("no badge of the messages tab", () -> host.shows(FragmentNotificationCenter.class) && tabBadge(1) == 0);

        // Everything is read: back at home, the notification center's badge is gone
        host.click(text(R.string.activityMain_tabHome));
        host.waitFor("no badge", () -> !badgeShown(R.id.badgeNotifications));
    }

    // =====================================================================================
    // activities tab

    @Test
    public void aNewFollowerShowsInTheActivitiesAndIsFollowedBack() {
        // The arguments are follower then followed, so clara follows david here and the check
        // below expects david to follow clara.
        BackendServer.follow("clara", "david");
        host.signInAndSkip("code-david", "david-pass-1");
        host.waitFor("badge of the notification center", () -> badgeShown(R.id.badgeNotifications));

        host.click(text(R.string.activityMain_tabNotifications));
        String follows = String.format(text(R.string.x_is_now_following_you), "clara");
        host.waitFor("the new follower", () -> host.shows(NestedFragmentMyActivities.class) && followingEvent(follows) != null);
        // The subscribe button inside the row that holds clara's follow event follows her back.
        host.clickInRow(followingEvent(follows), text(R.string.subscribe));

        host.waitFor("followed back", () -> BackendServer.follows("david", "clara"));
    }

    // =====================================================================================
    // private chats overview

    @Test
    public void theChatsOverviewListsTheConversationsAndOpensOne() throws Exception {
        // Both peers send before the sign-in; only clara's message is awaited in the backend, and
        // the wait below covers both chats showing.
        try (StompPeer ben = StompPeer.connect("ben", "ben-pass-1"); StompPeer clara = StompPeer.connect("clara", "clara-pass-1")) {
            ben.send("/ws/chat.private", "PRIVATE", privateMessage("ben", "anna", "Guitar later?"));
            clara.send("/ws/chat.private", "PRIVATE", privateMessage("clara", "anna", "Merci pour hier"));
            BackendServer.awaitPrivateMessages("anna", "clara", 1);
        }
        host.signInAndSkip("code-anna", "anna-pass-1");
        host.click(text(R.string.activityMain_tabNotifications));
        host.click(text(R.string.privateMessages));

        host.waitFor("both chats", () -> host.listShows("Guitar later?") && host.listShows("Merci pour hier"));
        host.clickRow("clara");

        host.waitFor("clara's chat", () -> host.shows(FragmentPrivateChat.class) && host.listShows("Merci pour hier"));
        // The chat opened from the row belongs to clara, whose name shows in the chat's header
        // text.
        assertEquals("clara", host.shown(R.id.text));
    }

    // =====================================================================================
    // private chat

    @Test
    public void sendAndReceiveInAPrivateChatWithTypingAndPresence() throws Exception {
        try (StompPeer ben = StompPeer.connect("ben", "ben-pass-1")) {
            // Ben subscribes to his inbox and typing topics before anna signs in, so he receives
            // her typing and her message.
            ben.subscribe("/topic/chat.private.ben");
            ben.subscribe("/topic/chat.private.typing.ben");
            host.signInAndSkip("code-anna", "anna-pass-1");
            openChatFromProfile("ben");
            // The backend counts anna as present only once the chat is open.
            host.waitFor("present", () -> BackendServer.connected("anna"));

            // anna types and sends: ben sees her typing, then gets the message, which the backend stores
            host.field(R.id.messageInput).setText("Hello ben");
            // Setting the text makes the app send a typing event; the idle lets it go out.
            host.idle();
            // The typing event must come as type "PRIVATE_TYPING" with typing set to true.
            ben.await(body -> "PRIVATE_TYPING".equals(body.path("type").asText()) && body.path("message").path("typing").asBoolean());
            host.clickId(R.id.sendMessage);
            ben.await(body -> "Hello ben".equals(body.path("message").path("message").asText()));
            // The backend has stored exactly this one message from anna to ben.
            assertEquals(List.of("Hello ben"), BackendServer.privateMessages("anna", "ben"));
            assertTrue(host.listShows("Hello ben"));

            // ben types and answers
            ben.send("/ws/chat.private.typing", "PRIVATE_TYPING", Map.of("sender", "ben", "receiver", "anna", "typing", true));
            host.waitFor("ben typing", () -> host.listShows(String.format(text(R.string.x_is_typing), "ben")));
            ben.send("/ws/chat.private", "PRIVATE", privateMessage("ben", "anna", "Hi anna!"));
            host.waitFor("ben's answer", () -> host.listShows("Hi anna!"));

            // Leaving the chat with back ends anna's presence in the backend.
            host.current.onBackPressed();
            host.waitFor("absent", () -> !BackendServer.connected("anna"));
            // leaving the chat ends its subscriptions of anna's inbox
            host.waitFor("no subscription", () -> BackendServer.subscribers("/topic/chat.private.anna") == 0
                    && BackendServer.subscribers("/topic/chat.private.typing.anna") == 0);
        }
    }

    @Test
    public void anEmptyMessageIsNotSent() throws Exception {
        host.signInAndSkip("code-anna", "anna-pass-1");
        openChatFromProfile("ben");

        // A text of only spaces is sent first; only the message after it must reach the backend.
        host.field(R.id.messageInput).setText("   ");
        host.clickId(R.id.sendMessage);
        host.field(R.id.messageInput).setText("Now a real one");
        host.clickId(R.id.sendMessage);

        BackendServer.awaitPrivateMessages("anna", "ben", 1);
        // The list holds just "Now a real one", so the blank message was never stored.
        assertEquals(List.of("Now a real one"), BackendServer.privateMessages("anna", "ben"));
    }

    @Test
    public void theChatHistoryLoadsOlderMessagesAtItsTop() throws Exception {
        try (StompPeer ben = StompPeer.connect("ben", "ben-pass-1")) {
            // 30 messages from ben, all stored before anna signs in.
            for (int i = 1; i <= 30; i++) ben.send("/ws/chat.private", "PRIVATE", privateMessage("ben", "anna", "Message " + i));
            BackendServer.awaitPrivateMessages("anna", "ben", 30);
        }
        host.signInAndSkip("code-anna", "anna-pass-1");
        openChatFromProfile("ben");
        // The chat first shows 20 of the 30 messages.
        host.waitFor("latest messages", () -> chatMessages() == 20);

        // Scrolling to the list's end loads the next page: 20 and the remaining 10 make 30.
        host.scrollToEnd(R.id.epoxyChatHistory);

        host.waitFor("older messages", () -> chatMessages() == 30);
    }

    @Test
    public void aLongPressCopiesAMessageAndALinkOpens() throws Exception {
        try (StompPeer ben = StompPeer.connect("ben", "ben-pass-1")) {
            ben.send("/ws/chat.private", "PRIVATE", privateMessage("ben", "anna", "See https://example.org/setlist"));
            BackendServer.awaitPrivateMessages("anna", "ben", 1);
        }
        host.signInAndSkip("code-anna", "anna-pass-1");
        openChatFromProfile("ben");
        host.waitFor("ben's message", () -> host.listShows("See https://example.org/setlist"));
        TextView message = (TextView) host.inList("See https://example.org/setlist");

        // a finger held on the message until the copy is confirmed
        long down = SystemClock.uptimeMillis();
        // A down event with no up: the waits keep idling while the finger is held, until the copy
        // toast appears.
        message.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        host.waitFor("copied", () -> text(R.string.activityMain_copiedToClipboard).equals(ShadowToast.getTextOfLatestToast()));
        // The up event ends the press only after the copy, then the clipboard must hold the whole
        // message text.
        message.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        ClipData clip = ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("See https://example.org/setlist", clip.getItemAt(0).getText().toString());

        // The message text carries a clickable link span; clicking the first one must start a view
        // intent for the link's address.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.getText().length(), ClickableSpan.class);
        links[0].onClick(message);
        host.idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/setlist", opened.getDataString());
    }

    // =====================================================================================
    // send shared text to a followed user

    @Test
    public void sharedTextIsSentToAFollowedUser() throws Exception {
        try (StompPeer clara = StompPeer.connect("clara", "clara-pass-1")) {
            clara.subscribe("/topic/chat.private.clara");
            host.signInAndSkip("code-anna", "anna-pass-1");

            Intent share = new Intent(Intent.ACTION_SEND);
            share.setClassName(host.current, ActivityMain.class.getName());
            share.setType("text/plain");
            share.setClipData(ClipData.newPlainText(null, "Listen to this tonight"));
            share.putExtra(Intent.EXTRA_TEXT, "Listen to this tonight");
            host.deliver(share);

            host.waitFor("followed users", () -> host.shows(FragmentSendMessageToUser.class) && host.listShows("clara"));
            host.clickInRow("clara", text(R.string.lyt_message));

            clara.await(body -> "Listen to this tonight".equals(body.path("message").path("message").asText()));
            host.waitFor("the chat", () -> host.shows(FragmentPrivateChat.class) && host.listShows("Listen to this tonight"));
        }
    }

    // =====================================================================================
    // Spotify links in chat

    @Test
    public void aSpotifyLinkShowsAsACardFromItsPage() throws Exception {
        try (StompPeer ben = StompPeer.connect("ben", "ben-pass-1")) {
            // The message is just a track link; the app shows it as a card whose description the
            // wait below expects.
            ben.send("/ws/chat.private", "PRIVATE", privateMessage("ben", "anna", "https://open.spotify.com/track/tr0IndieSunrise0000001"));
            BackendServer.awaitPrivateMessages("anna", "ben", 1);
        }
        host.signInAndSkip("code-anna", "anna-pass-1");
        openChatFromProfile("ben");

        host.waitFor("link card", () -> "The Lanterns · Paper Skies · Song".equals(host.shown(R.id.description)));
    }

    // =====================================================================================
    private static Map<String, Object> privateMessage(String sender, String receiver, String text) {
        // The client id joins sender, receiver and System.nanoTime(), e.g. "ben_to_anna_" and a
        // number, so the 30 messages of the history test get 30 different ids.
        return Map.of("clientId", sender + "_to_" + receiver + "_" + System.nanoTime(), "sender", sender, "receiver", receiver, "message", text);
    }

    /** From the search tab to the user's profile, then its message button. */
    private void openChatFromProfile(String username) {
        host.click(text(R.string.activityMain_tabSearch));
        host.type(text(R.string.lyt_search), username);
        host.waitFor("search result", () -> host.listShows(username));
        host.clickRow(username);
        host.waitFor(username + "'s profile", () -> host.shows(FragmentForeignProfile.class) && host.showsId(R.id.messageButtonForeign));
        host.clickId(R.id.messageButtonForeign);
        // The chat counts as open only once its message input is shown, which the chat tests type
        // into next.
        host.waitFor("chat with " + username, () -> host.shows(FragmentPrivateChat.class) && host.showsId(R.id.messageInput));
    }

    private boolean badgeShown(int id) {
        // Looks the badge up in the current activity's views and counts it as shown only when it
        // is visible.
        return host.current.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The number on the badge of the notification center's tab, 0 when none shows. */
    private int tabBadge(int index) {
        TabLayout tabs = (TabLayout) host.view(R.id.tabLayout);
        // Returns 0 when the tab layout is not on screen, or when the tab has no badge or a hidden
        // one.
        if (tabs == null || tabs.getTabAt(index).getBadge() == null || !tabs.getTabAt(index).getBadge().isVisible()) return 0;
        return tabs.getTabAt(index).getBadge().getNumber();
    }

    /** The text of the activity row that starts with this text, or null. */
    private String followingEvent(String start) {
        // Searches the whole window for the first activity row with this id whose text starts with
        // the given phrase, so the row's text may go on after it.
        View found = AppHost.first(host.current.getWindow().getDecorView(), view -> view.getId() == R.id.followingEventText && ((TextView) view).getText().toString().startsWith(start));
        return found == null ? null : ((TextView) found).getText().toString();
    }

    /** The message bubbles the chat shows (all its rows but the typing row, dividers and the end). */
    private int chatMessages() {
        RecyclerView list = (RecyclerView) host.view(R.id.epoxyChatHistory);
        // -1 while the chat list is not on screen, so waits for a count of 20 or 30 cannot pass
        // before it appears.
        if (list == null) return -1;
        int count = 0;
        // Counts the models whose class name begins with EpoxyModelChatMessage in the adapter's
        // copy of its models; other rows, such as typing, dividers and the list end, are left out.
        for (com.airbnb.epoxy.EpoxyModel<?> model : ((com.airbnb.epoxy.EpoxyControllerAdapter) list.getAdapter()).getCopyOfModels()) {
            if (model.getClass().getSimpleName().startsWith("EpoxyModelChatMessage")) count++;
        }
        return count;
    }
}

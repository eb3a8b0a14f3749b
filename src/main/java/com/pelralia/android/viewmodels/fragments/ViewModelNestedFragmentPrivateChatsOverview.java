package com.pelralia.android.viewmodels.fragments;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.pelralia.android.application.Playd;
import com.pelralia.android.database.ConversationDatabase;
import com.pelralia.android.database.MessageDatabase;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.Conversation;
import com.pelralia.android.model.LiveState;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.repositories.base.IMessageRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Mirrors the stored conversations into chatOverviewItems and the unread query into the chat badge
 * count.
 */
public class ViewModelNestedFragmentPrivateChatsOverview extends BaseViewModel {

    private IUserRepository userRepository;
    private IMessageRepository messageRepository;
    private ExecutorService executorService;
    private MessageDatabase messageDatabase;
    ConversationDatabase conversationDatabase;
    private IDateTimeManager dateTimeManager;

    private PublishSubject<Integer> chatBadgeNumber;
    //Holding the view items for loading
    private BehaviorSubject<List<Conversation>> chatOverviewItems;
    private LiveData<List<Conversation>> overviewLiveData;
    private Observer<List<Conversation>> overviewLiveDataObserver;
    private LiveData<List<Boolean>> unreadMessagesCountLiveData;
    private Observer<List<Boolean>> unreadMessagesCountLiveDataObserver;
    private Map<String, UserOverview> userData;

    public ViewModelNestedFragmentPrivateChatsOverview(Application application) {
        super(application);
        userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
        messageRepository = Playd.graph().getMessageRepository(application.getApplicationContext());
        executorService = Playd.graph().getExecutorService();
        messageDatabase = Playd.graph().getMessageDatabase(application.getApplicationContext());
        conversationDatabase = Playd.graph().getConversationDatabase(application.getApplicationContext());
        dateTimeManager = Playd.graph().getDateTimeManager();

        // PublishSubject does not replay, so a badge subscriber sees only counts emitted after it
        // subscribes. The conversation list, by contrast, replays its latest value.
        chatBadgeNumber = PublishSubject.create();
        chatOverviewItems = BehaviorSubject.create();
        userData = new HashMap<>();

        init();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        // Completes each conversation's subjects off the main thread; null entries in the list are
        // skipped.
        executorService.submit(() -> {
            final List<Conversation> value = chatOverviewItems.getValue();
            if (value == null) {
                return;
            }
            final int size = value.size();

            for (int i = 0; i < size; i++) {
                final Conversation conversation = value.get(i);
                if (conversation != null) {
                    value.get(i).getFamous().onComplete();
                    value.get(i).getLive().onComplete();
                    value.get(i).getProfileImage().onComplete();
                }
            }
        });

        chatOverviewItems.onComplete();
        chatBadgeNumber.onComplete();


        // Both LiveData observers were attached with observeForever and must be removed
        // explicitly.
        if (overviewLiveData != null && overviewLiveDataObserver != null) {
            overviewLiveData.removeObserver(overviewLiveDataObserver);
        }

        if (unreadMessagesCountLiveData != null && unreadMessagesCountLiveDataObserver != null) {
            unreadMessagesCountLiveData.removeObserver(unreadMessagesCountLiveDataObserver);
        }

    }

    private void init() {
        overviewLiveData = conversationDatabase.conversationDao().getAll();

        overviewLiveDataObserver = new Observer<List<Conversation>>() {
            @Override
            public void onChanged(List<Conversation> conversations) {
                // The list is built on the executor, so it is emitted from a background thread;
                // observeChatOverviewItems moves delivery to the main thread.
                executorService.submit(() -> chatOverviewItems.onNext(calculateValidConversations(conversations)));
            }
        };

        overviewLiveData.observeForever(overviewLiveDataObserver);

        unreadMessagesCountLiveData = conversationDatabase.conversationDao().getUnreadMessagesCount();

        unreadMessagesCountLiveDataObserver = new Observer<List<Boolean>>() {
            @Override
            public void onChanged(List<Boolean> booleans) {
                // The badge shows the number of rows the query returns; a null result counts as 0.
                chatBadgeNumber.onNext(booleans == null ? 0 : booleans.size());
            }
        };

        unreadMessagesCountLiveData.observeForever(unreadMessagesCountLiveDataObserver);
    }

    private List<Conversation> calculateValidConversations(final List<Conversation> conversations) {
        final List<Conversation> newConversations = new ArrayList<>();
        final Map<String, Conversation> unknownUsers = new HashMap<>();

        for (Conversation conversation : conversations) {
            // The relative time is recomputed against the current clock on every database change.
            conversation.getLatestMessageTimestampAsText().onNext(
                    FeedItemHelper.getTimeSinceEventShort(
                            dateTimeManager.parseTimestampStringToUnixTimestamp(conversation.getLastMessageTimestamp()),
                            System.currentTimeMillis()
                    )
            );

            // userData is filled only by the fetch callback below. Once cached, a user's famous
            // and live state is reused on every recompute.
            UserOverview user = userData.get(conversation.getForeignUsername());
            if (user == null) {
                // If several conversations share a foreign username, only the last one is kept
                // here, and only that one is updated when the fetch returns.
                unknownUsers.put(conversation.getForeignUsername(), conversation);
            } else {
                conversation.getFamous().onNext(user.isFamous());

                if (user.isLive()) {
                    conversation.getLive().onNext(LiveState.LIVE);
                } else if (user.isLoop()) {
                    conversation.getLive().onNext(LiveState.LOOP);
                } else {
                    conversation.getLive().onNext(LiveState.NOTHING);
                }

                conversation.getProfileImage().onNext(user.getProfileImage() == null ? "" : user.getProfileImage());
            }

            // Conversations with an empty last message still get their state set but are left out
            // of the emitted list.
            if (!conversation.getLastMessage().isEmpty()) {
                newConversations.add(conversation);
            }
        }

        if (!unknownUsers.isEmpty()) {
            //User is not available locally, he has to be loaded...
            userRepository.getUserOverviewsByUsernames(new ArrayList<>(unknownUsers.keySet()), users -> {
                for (UserOverview user : users) {
                    userData.put(user.getUsername(), user);

                    Conversation conversation = unknownUsers.get(user.getUsername());
                    if (conversation != null) {
                        conversation.getFamous().onNext(user.isFamous());

                        if (user.isLive()) {
                            conversation.getLive().onNext(LiveState.LIVE);
                        } else if (user.isLoop()) {
                            conversation.getLive().onNext(LiveState.LOOP);
                        } else {
                            conversation.getLive().onNext(LiveState.NOTHING);
                        }

                        conversation.getProfileImage().onNext(user.getProfileImage() == null ? "" : user.getProfileImage());
                    }
                }
            });
        }

        // Order comes from Conversation's own compareTo.
        Collections.sort(newConversations);

        return newConversations;
    }


    /********************************************************************************/
    /**************************************  GETTER  ********************************/
    /********************************************************************************/


    public Observable<List<Conversation>> observeChatOverviewItems() {
        return chatOverviewItems
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace);
    }

    public Observable<Integer> observeChatBadge() {
        return chatBadgeNumber
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace);
    }

    //Fetches the newest conversation_overview entries from server and persists them
    public void fetchLatestConversations() {
        executorService.submit(() -> {
            messageRepository = Playd.graph().getMessageRepository(getApplication().getApplicationContext());

            // Only conversations newer than the newest stored last-message date are requested.
            // Inserting them triggers the overview LiveData, which re-emits the list.
            String latestLastMessageDate = conversationDatabase.conversationDao().getLatestLastMessageDate();

            messageRepository.getConversationsAfter(latestLastMessageDate)
                    .subscribe(conversations -> {
                        //Persist new conversations
                        if (!conversations.isEmpty()) {
                            conversationDatabase.conversationDao().insertConversations(conversations);
                        }
                    });
        });
    }

}

/*
 * Builds the list of "new follower" activities shown to the user and keeps each row's details
 * current. The constructor registers with the follower manager and starts observing a database
 * query of FOLLOW activities capped at currentLimit rows. Each list the query emits becomes a
 * fresh list of ActivityNewFollower items published through a BehaviorSubject. For followers
 * missing from userData, user overviews are requested and their famous flag, live state, image and
 * styled text are pushed into each row's own streams. fetchLatestActivities writes server
 * activities into the same table, onLoadNextPage widens the query, and follow events flip the
 * followed flag of matching rows on the executor.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.database.ActivityDatabase;
import com.pelralia.android.managers.FollowerManager;
import com.pelralia.android.managers.base.IDateTimeManager;
import com.pelralia.android.model.ActivityNewFollower;
import com.pelralia.android.model.LiveState;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.model.activities.Activity;
import com.pelralia.android.model.activities.ActivityType;
import com.pelralia.android.model.feeditems.FeedItemHelper;
import com.pelralia.android.repositories.ActivityRepository;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class ViewModelNestedFragmentMyActivities extends BaseViewModel implements FollowerManager.FollowEvent {

    private IUserRepository userRepository;
    private ActivityRepository activityRepository;
    private FollowerManager followerManager;
    private IDateTimeManager dateTimeManager;
    private ExecutorService executorService;
    private ActivityDatabase activityDatabase;
    //Holding the view items for loading
    private BehaviorSubject<List<ActivityNewFollower>> activityItems;
    /**
     * Keyed by follower username; calculateActivities only requests overviews for followers
     * without an entry here.
     */
    private Map<String, UserOverview> userData;
    private LiveData<List<Activity>> overviewLiveData;
    private Observer<List<Activity>> overviewLiveDataObserver;
    /**
     * Row cap passed to the DAO query; it starts at 20 and grows by 20 on each onLoadNextPage
     * call.
     */
    private int currentLimit = 20;

    public ViewModelNestedFragmentMyActivities(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        userRepository = Playd.graph().getUserRepository(applicationContext);
        activityRepository = Playd.graph().getActivityRepository(applicationContext);
        followerManager = Playd.graph().getFollowerManager(applicationContext);
        // Registration makes this object receive onFollow and onUnfollow; onCleared removes it
        // again.
        followerManager.add(this);
        dateTimeManager = Playd.graph().getDateTimeManager();
        executorService = Playd.graph().getExecutorService();
        activityDatabase = Playd.graph().getActivityDatabase(applicationContext);

        activityItems = BehaviorSubject.create();
        userData = new HashMap<>();

        // Runs the first query with the initial limit of 20.
        observeActivities();
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        followerManager.remove(this);

        // The last published list is captured before the subject is completed below, so the
        // executor task can still complete each row's streams.
        final List<ActivityNewFollower> value = activityItems.getValue();
        executorService.submit(() -> {
            if (value == null) {
                return;
            }
            final int size = value.size();

            for (int i = 0; i < size; i++) {
                value.get(i).getText().onComplete();
                value.get(i).getFollowed().onComplete();
                value.get(i).getLive().onComplete();
                value.get(i).getProfileImage().onComplete();
            }
        });

        // Completing the subject ends every subscription made through observeActivityItems.
        activityItems.onComplete();


        // observeForever is not bound to a lifecycle, so the observer has to be detached by hand
        // here.
        if (overviewLiveData != null && overviewLiveDataObserver != null) {
            overviewLiveData.removeObserver(overviewLiveDataObserver);
        }
    }

    public void subscribe(String username) {
        // The second argument is passed as null.
        followerManager.followUser(username, null);
    }

    @Override
    public void onFollow(String username) {
        // Reads whatever list is current when the task runs, so rows published after the event
        // arrived are also updated.
        executorService.submit(() -> {
            final List<ActivityNewFollower> value = activityItems.getValue();
            if (value == null) {
                return;
            }
            final int size = value.size();

            for (int i = 0; i < size; i++) {
                ActivityNewFollower activityFollow = value.get(i);
                // The loop does not stop at the first match, because the same follower can appear
                // in several rows, one per follow activity.
                if (activityFollow.getUsername().equals(username)) {
                    activityFollow.getFollowed().onNext(true);
                }
            }
        });
    }

    @Override
    public void onUnfollow(String username) {
        executorService.submit(() -> {
            final List<ActivityNewFollower> value = activityItems.getValue();
            if (value == null) {
                return;
            }
            final int size = value.size();

            for (int i = 0; i < size; i++) {
                ActivityNewFollower activityFollow = value.get(i);
                if (activityFollow.getUsername().equals(username)) {
                    activityFollow.getFollowed().onNext(false);
                }
            }
        });
    }

    @Override
    public String getIdentifier() {
        // The current time in milliseconds is appended, so calls made at different milliseconds
        // return different identifiers.
        return CLASS_ID + System.currentTimeMillis();
    }

    private void observeActivities() {
        //Detach the previous observer from the previous query before replacing it
        if (overviewLiveData != null && overviewLiveDataObserver != null) {
            overviewLiveData.removeObserver(overviewLiveDataObserver);
        }

        // Each call builds a new query with the current limit; it replaces the previous one
        // instead of extending it.
        overviewLiveData = activityDatabase.activityNewFollowerDao().getAllAsLiveDataByType(ActivityType.FOLLOW.toString(), currentLimit);

        overviewLiveDataObserver = new Observer<List<Activity>>() {
            @Override
            public void onChanged(List<Activity> activities) {
                calculateActivities(activities);
            }
        };

        // LiveData delivers changes on the main thread, so calculateActivities runs there for the
        // first result and for every later change to the queried data.
        overviewLiveData.observeForever(overviewLiveDataObserver);
    }

    public void onLoadNextPage() {
        // For example, after two calls the limit goes 20 → 40 → 60, and the new query emits all 60
        // rows, from which a complete new list is built.
        currentLimit += 20;
        Log.d(CLASS_ID, "Load next Page, new Limit is "+currentLimit);

        observeActivities();
    }

    /**
     * Every emission produces brand-new row objects; rows from earlier emissions are not reused.
     */
    private void calculateActivities(final List<Activity> activities) {
        final HashMap<String, Activity> unknownUsers = new HashMap<>();
        final List<ActivityNewFollower> activityItemsList = new ArrayList<>();

        for (Activity activity : activities) {
            ActivityNewFollower activityNewFollower = new ActivityNewFollower(
                    activity.getFollower() + activity.getActivityType() + activity.getTimestamp(),
                    activity.getFollower(),
                    dateTimeManager.parseTimestampStringToUnixTimestamp(activity.getTimestamp())
            );
            activityItemsList.add(activityNewFollower);

            UserOverview user = userData.get(activity.getFollower());
            //If there is no data about the user available, we fetch them later
            if (user == null) {
                // Keying by follower means a user who appears in several activities is requested
                // only once.
                unknownUsers.put(activity.getFollower(), activity);
            }
        }

        if (!unknownUsers.isEmpty()) {
            //User is not available locally, he has to be loaded...
            userRepository.getUserOverviewsByUsernames(new ArrayList<>(unknownUsers.keySet()), users -> {
                for (UserOverview user : users) {
                    // Every row is scanned for each returned user, so all rows of a follower with
                    // several activities get the same data.
                    for (ActivityNewFollower activityNewFollower : activityItemsList) {
                        if (user.getUsername().equals(activityNewFollower.getUsername())) {
                            activityNewFollower.getFamous().onNext(user.isFamous());


                            // Live takes precedence over loop; a user flagged as both is shown as
                            // LIVE.
                            if (user.isLive()) {
                                activityNewFollower.getLive().onNext(LiveState.LIVE);
                            } else if (user.isLoop()) {
                                activityNewFollower.getLive().onNext(LiveState.LOOP);
                            } else {
                                activityNewFollower.getLive().onNext(LiveState.NOTHING);
                            }

                            // A missing profile image is sent as an empty string.
                            activityNewFollower.getProfileImage().onNext(user.getProfileImage() == null ? "" : user.getProfileImage());

                            activityNewFollower.getText().onNext(generateText(user.getUsername(), user.isFamous(), activityNewFollower.getTimestamp()));
                        }
                    }
                }
            });
        }

        // Replaces the previously published list; subscribers and later follow events see only
        // this one.
        activityItems.onNext(activityItemsList);
    }

    private Spannable generateText(String username, boolean famous, long eventDate) {
        // The span ranges below rely on the formatted sentence starting with the username.
        String text = String.format(BasicToolkit.getString(R.string.x_is_now_following_you), username);
        String timeSinceEventShort = FeedItemHelper.getTimeSinceEventShort(eventDate, System.currentTimeMillis());
        // Three spaces separate the sentence from the elapsed-time text. For example, a username
        // of length 3, a sentence of length 24 and a time string of length 2 give a total length
        // of 29, with spans [0,3) black, [3,24) grey and [24,29) medium grey.
        Spannable spannable = new SpannableString(text + "   " + timeSinceEventShort);
        spannable.setSpan(
                new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextColor_Black),
                0,
                username.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextColor_Grey),
                username.length(),
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannable.setSpan(
                new TextAppearanceSpan(getApplication().getApplicationContext(), R.style.TextColor_MediumGrey),
                text.length(),
                spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannable;
    }

    private void updateAllUsersState(final List<ActivityNewFollower> userItems) {
        // If several rows share a username, a later put overwrites an earlier one, so only the
        // last row for that user is updated.
        final HashMap<String, ActivityNewFollower> userMap = new HashMap<>();
        final List<String> usernames = new ArrayList<>();
        for (ActivityNewFollower userItem : userItems) {
            userMap.put(userItem.getUsername(), userItem);
            usernames.add(userItem.getUsername());
        }

        // Unlike calculateActivities, this requests every username in the list and updates only
        // the live state and the image, passing the image through unchanged.
        userRepository.getUserOverviewsByUsernames(usernames, users -> {
            for (UserOverview overview : users) {
                ActivityNewFollower userItem = userMap.get(overview.getUsername());
                if (userItem != null) {
                    //User is now live or is now not live
                    if (overview.isLive()) {
                        userItem.getLive().onNext(LiveState.LIVE);
                    } else if (overview.isLoop()) {
                        userItem.getLive().onNext(LiveState.LOOP);
                    } else {
                        userItem.getLive().onNext(LiveState.NOTHING);
                    }

                    userItem.getProfileImage().onNext(overview.getProfileImage());
                }
            }
        });
    }

    /********************************************************************************/
    /*************************************  GETTER  *********************************/
    /********************************************************************************/

    public Observable<List<ActivityNewFollower>> observeActivityItems() {
        // Being a BehaviorSubject, it replays the most recent list to each new subscriber;
        // emissions are moved to the main thread before they reach it.
        return activityItems
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace);
    }

    //Fetches the newest activity_overview entries from server and persists them
    public void fetchLatestActivities() {
        executorService.submit(() -> {
            activityRepository = Playd.graph().getActivityRepository(getApplication().getApplicationContext().getApplicationContext());
            // The newest stored timestamp among FOLLOW activities decides between a first full
            // load and an incremental one.
            String latestTimestamp = activityDatabase.activityNewFollowerDao().getLatestActivityTimestamp(ActivityType.FOLLOW.toString());
            // An empty table gives null, so activities before the current time are requested
            // instead.
            if (latestTimestamp == null) {
                activityRepository.getActivitiesBefore(dateTimeManager.parseUnixTimestampToTimestampString(System.currentTimeMillis()))
                        .subscribe(newActivities -> {
                            if (!newActivities.isEmpty()) {
                                // Empty results are not inserted; the stored rows are the ones
                                // observeActivities reads back.
                                activityDatabase.activityNewFollowerDao().insertAll(newActivities);
                            }
                        }, Throwable::printStackTrace);
            } else {
                // Only activities newer than the latest stored one are requested.
                activityRepository.getActivitiesAfter(latestTimestamp)
                        .subscribe(newActivities -> {
                            if (!newActivities.isEmpty()) {
                                activityDatabase.activityNewFollowerDao().insertAll(newActivities);
                            }
                        }, Throwable::printStackTrace);

            }
        });
    }
}

/*
 * Backs the user's own profile screen. It loads the followed, follower and live-minute counts
 * through the user repository and reads the cached user from shared preferences. Each value is
 * exposed as an observable that delivers on the main thread. Loading starts in the constructor
 * through initMe on the shared executor. Later preference changes, and follow or unfollow events
 * from FollowerManager, update the same subjects, so open subscriptions see new values. onCleared
 * detaches both listeners and completes every subject.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.managers.FollowerManager;
import com.pelralia.android.model.MyProfileInformation;
import com.pelralia.android.model.NavDirections;
import com.pelralia.android.model.User;
import com.pelralia.android.model.base.IScrollable;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.util.toolkits.DisplayToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.nibor.autolink.LinkExtractor;
import org.nibor.autolink.LinkSpan;
import org.nibor.autolink.LinkType;

public class ViewModelFragmentMyProfile extends BaseAsyncViewModel implements FollowerManager.FollowEvent, SharedPreferences.OnSharedPreferenceChangeListener {

    private IUserRepository userRepository;
    private FollowerManager followerManager;
    private ExecutorService executorService;
    private SharedPreferences sharedPreferencesMyUser;
    private SharedPreferences sharedPreferencesMyData;
    private BehaviorSubject<User> user;
    private BehaviorSubject<Integer> followedCount;
    private BehaviorSubject<Integer> followersCount;
    private BehaviorSubject<Long> minsLiveCount;
    private BehaviorSubject<List<IScrollable>> myProfileFeed;
    private MyProfileInformation myProfileInformation;
    /**
     * Whether the stored first-start flag was still set when this instance was built; isFirstStart
     * consumes it.
     */
    private boolean firstStart;

    public ViewModelFragmentMyProfile(Application application) {
        super(application);
        Context applicationContext = application.getApplicationContext();
        userRepository = Playd.graph().getUserRepository(applicationContext);
        followerManager = Playd.graph().getFollowerManager(applicationContext);
        // Because the listener is registered here, follow events can arrive before any count has
        // loaded; onFollow and onUnfollow ignore them until a count exists.
        followerManager.add(this);
        executorService = Playd.graph().getExecutorService();
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(applicationContext);
        sharedPreferencesMyUser.registerOnSharedPreferenceChangeListener(this);
        sharedPreferencesMyData = Playd.graph().getSharedPreferencesMyData(application.getApplicationContext());
        // The flag is read and then cleared at once, so only the first instance sees true. A
        // missing key counts as a first start.
        firstStart = sharedPreferencesMyData.getBoolean("FirstStartMyProfile", true);
        sharedPreferencesMyData.edit()
                .putBoolean("FirstStartMyProfile", false)
                .apply();
        followedCount = BehaviorSubject.create();
        followersCount = BehaviorSubject.create();
        minsLiveCount = BehaviorSubject.create();
        user = BehaviorSubject.create();
        myProfileFeed = BehaviorSubject.create();

        // The subjects must exist before initMe runs, since its callbacks and the preference
        // listener push into them.
        initMe();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Both listeners are removed so the manager and preferences stop calling into a cleared
        // view model. Completing the subjects ends every open subscription.
        followerManager.remove(this);
        sharedPreferencesMyUser.unregisterOnSharedPreferenceChangeListener(this);
        followedCount.onComplete();
        followersCount.onComplete();
        minsLiveCount.onComplete();
        user.onComplete();
        myProfileFeed.onComplete();
    }

    private void initMe() {
        // All loading is submitted to the shared executor, so it runs off the constructing thread;
        // the observe methods move delivery to the main thread.
        executorService.submit(() -> {
            String myUsername = Playd.myUsername();

            userRepository.getAllFollowedCount(myUsername, count -> {
                // A null count is dropped without calling onLoadingActionDone or emitting, so the
                // subject keeps no value or its previous one.
                if (count == null)
                    return;
                onLoadingActionDone();
                followedCount.onNext(count);
            });
            userRepository.getAllFollowersCount(myUsername, count -> {
                if (count == null)
                    return;
                onLoadingActionDone();
                followersCount.onNext(count);
            });
            userRepository.getLiveMinutesCount(myUsername, count -> {
                if (count == null)
                    return;
                onLoadingActionDone();
                minsLiveCount.onNext(count);
            });
            // The cached user is stored as JSON under the MyUsername key. If nothing is stored, no
            // user or feed is emitted here; onSharedPreferenceChanged can supply them once that
            // key is written.
            User myUser = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            if (myUser != null) {
                // The feed item is built before the user is emitted because the switchMap in
                // observeUser writes into myProfileInformation.
                initForeignProfileFeed(myUser);
                user.onNext(myUser);
            }
        });
    }

    /**
     * Replaces the feed with a one-item list and keeps that item in myProfileInformation. Its
     * three subjects start empty, and observeUser fills them.
     */
    private void initForeignProfileFeed(User myUser) {
        List<IScrollable> data = new ArrayList<>();
        data.add(myProfileInformation = new MyProfileInformation(null, BehaviorSubject.create(), BehaviorSubject.create(), BehaviorSubject.create()));
        myProfileFeed.onNext(data);
    }

    public Observable<String> observeFollowedCount() {
        // Each count becomes one display string delivered on the main thread. Only the replay of
        // the current count at subscription runs on the computation scheduler.
        return followedCount
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(count -> Observable.just(DisplayToolkit.getNumberAsDisplayStringDetail(count)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> observeFollowersCount() {
        return followersCount
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(count -> Observable.just(DisplayToolkit.getNumberAsDisplayStringDetail(count)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<String> observeMinsLiveCount() {
        return minsLiveCount
                .subscribeOn(Schedulers.computation())
                .doOnError(Throwable::printStackTrace)
                .switchMap(count -> Observable.just(DisplayToolkit.getNumberAsDisplayString(count)))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * For each user, pushes the display name and subtext (null becomes empty) and the linked bio
     * into myProfileInformation. It then sorts the user's image list in place by natural order
     * before passing the user on.
     */
    public Observable<User> observeUser() {
        return user.doOnError(Throwable::printStackTrace)
                .switchMap(usr -> {
                    myProfileInformation.getDisplayName().onNext(usr.getDisplayName() == null ? "" : usr.getDisplayName());
                    myProfileInformation.getSubtext().onNext(usr.getUserSubtext() != null ? usr.getUserSubtext() : "");
                    myProfileInformation.getBio().onNext(prepareBio(usr.getBiography()));
                    List images = usr.getImages();
                    Collections.sort(images);
                    usr.setImages(images);
                    return Observable.just(usr);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Turns the biography into text with a clickable span over each URL, WWW or email match, drawn
     * in the primary colour without underline. A null biography gives empty text.
     */
    private SpannableString prepareBio(String bio) {
        if (bio == null)
            return new SpannableString("");
        SpannableString spannableString = new SpannableString(bio);
        LinkExtractor extractor = LinkExtractor.builder()
                .linkTypes(EnumSet.of(LinkType.URL, LinkType.WWW, LinkType.EMAIL))
                .build();
        Iterable<LinkSpan> links = extractor.extractLinks(bio);
        for (LinkSpan link : links) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(BasicToolkit.getColor(R.color.colorPrimaryFirst));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View view) {
                    String val = bio.substring(link.getBeginIndex(), link.getEndIndex());
                    if (link.getType() == LinkType.EMAIL) {
                        val = "mailto:" + val;
                    } else if (!val.startsWith("http://") && !val.startsWith("https://")) {
                        val = "http://" + val;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("VAL_KEY", val);
                    // Opening is left to navigation, with the finished link under VAL_KEY.
                    navigateToScreen(NavDirections.OPEN_LINK, bundle, false, null);
                }
            }, link.getBeginIndex(), link.getEndIndex(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    public Observable<List<IScrollable>> observeMyProfileFeed() {
        return myProfileFeed.doOnError(Throwable::printStackTrace).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only changes to MyUsername matter here. An existing feed item is reused, so feed
        // subscribers keep the same item while the user subject emits the new user.
        executorService.submit(() -> {
            if (key.equals("MyUsername")) {
                User user = JacksonFactory.fromString(User.class, sharedPreferences.getString("MyUsername", null));
                if (user != null) {
                    if (myProfileInformation == null)
                        initForeignProfileFeed(user);
                    this.user.onNext(user);
                }
            }
        });
    }

    @Override
    public void onFollow(String username) {
        // If no count has loaded yet, the event is ignored. Otherwise the cached count moves by
        // one without a reload, so 10 becomes 11 on follow and 9 on unfollow.
        Integer followedCountValue = followedCount.getValue();
        if (followedCountValue == null)
            return;
        followedCount.onNext(followedCountValue + 1);
    }

    @Override
    public void onUnfollow(String username) {
        Integer followedCountValue = followedCount.getValue();
        if (followedCountValue == null)
            return;
        followedCount.onNext(followedCountValue - 1);
    }

    @Override
    public String getIdentifier() {
        return CLASS_ID;
    }

    /**
     * Returns true at most once per instance, because the first call clears the field: a stored
     * flag of true answers true, then false.
     */
    public boolean isFirstStart() {
        if (firstStart) {
            firstStart = false;
            return true;
        }
        return false;
    }

    @Override
    public int getPromiseSize() {
        return 4;
    }
}

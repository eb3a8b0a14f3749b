/*
 * Feeds a paged list of either the users a profile follows or its followers, and each entry
 * carries a live follow flag. The list type and username come from the arguments. Loads run on the
 * shared executor and append each page to the list held by listItems. The view model registers
 * with FollowerManager on construction, so follow and unfollow events raised elsewhere update the
 * flags of matching entries. onCleared unregisters it and completes both the per-entry streams and
 * the list stream.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.os.Bundle;

import com.pelralia.android.R;
import com.pelralia.android.application.Playd;
import com.pelralia.android.graphql.model.FollowerFollowingUsernameList;
import com.pelralia.android.managers.FollowerManager;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.util.toolkits.BasicToolkit;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentSubscriptions extends BaseAsyncViewModel implements FollowerManager.FollowEvent {

	//Repositories or Managers
	private ExecutorService executorService;
	private IUserRepository userRepository;
	private FollowerManager followerManager;

	//Streams
	private BehaviorSubject<List<UserOverview>> listItems;

	public String currentSubscriptionTypeText;
	private String username;
	private int subscriptionType;
	private int currentPage = 0;
	/**
	 * Holds the reported total of entries. It is -1 until a page arrives, which keeps
	 * loadMoreSubscriptions idle before the first load.
	 */
	private long pageTotalSize = -1;

	public ViewModelFragmentSubscriptions(Application application) {
		super(application);
		this.userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
		this.followerManager = Playd.graph().getFollowerManager(application.getApplicationContext());
		followerManager.add(this);
		this.executorService = Playd.graph().getExecutorService();

		listItems = BehaviorSubject.create();
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		followerManager.remove(this);
		// Completion runs on the executor, so it happens after any loads or follow updates already
		// queued there.
		executorService.submit(() -> {
			List<UserOverview> list = listItems.getValue();
			if (list != null) {
				for (UserOverview user : list) {
					user.getFollowed().onComplete();
				}
			}
			listItems.onComplete();
		});
	}

	public void initSubscriptionList(Bundle data) {
		// Type 1 selects the followed header, and any other value selects the followers header.
		// This text is set on the calling thread, while the type and username are stored inside
		// the executor task just before loading.
		currentSubscriptionTypeText = (data.getInt("SUBSCRIPTION_TYPE") == 1) ? BasicToolkit.getString(R.string.header_followed) : BasicToolkit.getString(R.string.header_followers);
		executorService.submit(() -> {
			subscriptionType = data.getInt("SUBSCRIPTION_TYPE");
			username = data.getString("USERNAME", null);
			loadData();
		});
	}

	public void loadMoreSubscriptions() {
		executorService.submit(() -> {
			// Further pages load only while the reported total exceeds the entries held; for
			// example, a total of 30 with 20 held fetches the next page.
			if (listItems.getValue() != null && pageTotalSize > listItems.getValue().size()) {
				loadData();
			}
		});
	}

	private void loadData() {
		if (subscriptionType == 1) {
			userRepository.getAllFollowed(username, currentPage, p -> {
				if (p == null || p.getAll() == null) {
					return;
				}
				pageTotalSize = p.getAll().getTotalSize();
				currentPage++;
				listItems.onNext(extractFollowerFollowingUsernameList(p));
			});
		} else {
			userRepository.getAllFollowers(username, currentPage, p -> {
				if (p == null || p.getAll() == null) {
					return;
				}
				pageTotalSize = p.getAll().getTotalSize();
				currentPage++;
				listItems.onNext(extractFollowerFollowingUsernameList(p));
			});
		}
	}

	/**
	 * Builds on the existing list rather than replacing it. Each user other than the signed-in one
	 * gets a fresh follow flag seeded from p.getFollowing(), and the signed-in user is moved to
	 * the front without a flag. Example: held [x], page [a, me, b], with b in following, gives
	 * [me, x, a(false), b(true)].
	 */
	private List<UserOverview> extractFollowerFollowingUsernameList(FollowerFollowingUsernameList p) {
		List<UserOverview> list = listItems.getValue();
		if (list == null) {
			list = new ArrayList<>();
		}
		UserOverview myUser = null;
		for (UserOverview user : p.getAll().getContent()) {
			if (user.getUsername().equals(Playd.myUsername())) {
				myUser = user;
			} else {
				user.setFollowed(BehaviorSubject.createDefault(p.getFollowing().contains(user.getUsername())));
				list.add(user);
			}
		}

		if (myUser != null) {
			list.add(0, myUser);
		}
		return list;
	}

	public void subscribe(String username) {
		followerManager.followUser(username, null);
	}

	public Observable<List<UserOverview>> observeListItems() {
		return listItems
				.subscribeOn(Schedulers.computation())
				.doOnError(Throwable::printStackTrace)
				.observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public void onFollow(String username) {
		// Every entry with a matching username is updated, so duplicates across pages all switch
		// to true.
		executorService.submit(() -> {
			List<UserOverview> list = listItems.getValue();
			if (list != null) {
				for (UserOverview user : list) {
					if (user.getUsername().equals(username)) {
						user.getFollowed().onNext(true);
					}
				}
			}
		});
	}

	@Override
	public void onUnfollow(String username) {
		// Mirrors onFollow, pushing false to each matching entry.
		executorService.submit(() -> {
			List<UserOverview> list = listItems.getValue();
			if (list != null) {
				for (UserOverview user : list) {
					if (user.getUsername().equals(username)) {
						user.getFollowed().onNext(false);
					}
				}
			}
		});
	}

	@Override
	public String getIdentifier() {
		// Appending the current time makes calls return different values, unless two calls fall in
		// the same millisecond.
		return CLASS_ID + System.currentTimeMillis();
	}

	@Override
	public int getPromiseSize() {
		return 1;
	}
}

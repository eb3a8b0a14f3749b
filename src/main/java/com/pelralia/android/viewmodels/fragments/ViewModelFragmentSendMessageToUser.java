/*
 * Backs a screen that lists the users the signed-in user follows, and carries the message text
 * passed in through the arguments. init records the message and loads the first page from the user
 * repository. loadMoreData fetches further pages while the total reported with a page exceeds what
 * is already held. Every page is appended to one list that is re-emitted through listItems, and
 * observeListItems delivers it on the main thread.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.os.Bundle;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.UserOverview;
import com.pelralia.android.repositories.base.IUserRepository;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentSendMessageToUser extends BaseAsyncViewModel {

	//Repositories or APIs
	private ExecutorService executorService;
	private IUserRepository userRepository;

	//Streams
	private BehaviorSubject<List<UserOverview>> listItems;

	/**
	 * Defaults to empty when the bundle has no MESSAGE entry, so it is never null after init.
	 */
	public String messageToSend = "";

	private int currentPage = 0;

	/**
	 * Stays -1 until the first page arrives, which keeps loadMoreData from firing before then.
	 */
	private long pageTotalSize = -1;

	public ViewModelFragmentSendMessageToUser(Application application) {
		super(application);
		this.userRepository = Playd.graph().getUserRepository(application.getApplicationContext());
		this.executorService = Playd.graph().getExecutorService();

		listItems = BehaviorSubject.create();
	}

	public void init(Bundle data) {
		messageToSend = data.getString("MESSAGE", "");
		executorService.submit(() -> {
			loadData();
		});
	}

	public void loadMoreData() {
		executorService.submit(() -> {
			// Example: with a reported total of 45 and 20 users held, the next page loads; once 45
			// are held, nothing more is fetched.
			if (listItems.getValue() != null && pageTotalSize > listItems.getValue().size()) {
				loadData();
			}
		});
	}

	private void loadData() {
		userRepository.getAllFollowed(Playd.myUsername(), currentPage, p -> {
			if (p == null || p.getAll() == null) {
				return;
			}
			pageTotalSize = p.getAll().getTotalSize();
			currentPage++;
			List<UserOverview> list = listItems.getValue();
			if (list == null) {
				list = new ArrayList<>();
			}
			// The same list object is extended and re-emitted, so subscribers see earlier pages
			// plus this one. Null content adds nothing but still emits the list.
			list.addAll(p.getAll().getContent() == null ? new ArrayList<>() : p.getAll().getContent());
			listItems.onNext(list);
		});
	}

	public Observable<List<UserOverview>> observeListItems() {
		return listItems
				.subscribeOn(Schedulers.computation())
				.doOnError(Throwable::printStackTrace)
				.observeOn(AndroidSchedulers.mainThread());
	}

	@Override
	public int getPromiseSize() {
		return 1;
	}
}

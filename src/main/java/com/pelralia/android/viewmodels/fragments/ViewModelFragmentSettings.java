/*
 * Holds the settings screen's state: notification flags read from and written back to shared
 * preferences as JSON, the stored user exposed as a stream, and an export of the user's data to a
 * text file. The constructor restores the settings synchronously and starts loading the stored
 * user on the executor, and observeUser delivers that user on the main thread. saveSettings
 * rewrites the whole serialized Settings object. downloadMyData fetches the user from the
 * repository and reports the outcome through a callback posted to the main looper.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.Settings;
import com.pelralia.android.model.User;
import com.pelralia.android.util.callbacks.SimpleCallback;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.base.BaseAsyncViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentSettings extends BaseAsyncViewModel {

	//Preferences
	private SharedPreferences sharedPreferencesMyUser;
	private SharedPreferences sharedPreferencesMySettings;

	//Streams
	private BehaviorSubject<User> user;

	//Api, Cache and Repositories
	private ExecutorService executorService;

	//Others
	public Settings mySettings;

	public ViewModelFragmentSettings(Application application) {
		super(application);
		this.sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());
		this.sharedPreferencesMySettings = Playd.graph().getSharedPreferencesMySettings(application.getApplicationContext());
		this.executorService = Playd.graph().getExecutorService();
		// When nothing is stored or parsing yields null, a default Settings is used, so mySettings
		// is non-null once the constructor finishes.
		this.mySettings = JacksonFactory.fromString(Settings.class, sharedPreferencesMySettings.getString("MySettings", null));
		if (this.mySettings == null) {
			mySettings = new Settings();
		}
		user = BehaviorSubject.create();

		initMe();
	}

	@Override
	protected void onCleared() {
		super.onCleared();
		// Completing the stream ends every subscription made through observeUser when the view
		// model is cleared.
		user.onComplete();
	}

	private void initMe() {
		executorService.submit(() -> {
			// Parses the JSON stored under MyUsername as a User. If that yields null, nothing is
			// emitted and observers simply receive no value.
			User u = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
			if (u != null) {
				user.onNext(u);
			}
		});
	}

	public void saveSettings(boolean notificationForNewLiveListener, boolean notificationForNewStreamChatMessage, boolean notificationForNewStreamsOnline) {
		mySettings.setNotificationForNewLiveListenerEnabled(notificationForNewLiveListener);
		mySettings.setNotificationForNewStreamChatMessageEnabled(notificationForNewStreamChatMessage);
		mySettings.setNotificationForNewStreamsOnlineEnabled(notificationForNewStreamsOnline);

		// All three flags are written as one JSON string under MySettings, and apply() commits in
		// the background without waiting.
		sharedPreferencesMySettings.edit().putString("MySettings", JacksonFactory.fromObject(mySettings)).apply();
	}

	public Observable<User> observeUser() {
		return user
				.subscribeOn(Schedulers.computation())
				.doOnError(Throwable::printStackTrace)
				.observeOn(AndroidSchedulers.mainThread());
	}

	private File myFile;

	public void downloadMyData(SimpleCallback<Boolean> callback) {
		Playd.graph().getUserRepository(getApplication().getApplicationContext()).getUserByUsername(Playd.myUsername())
				.subscribe(user -> {
					// When the repository finds no user, nothing is written and the callback is
					// not invoked.
					if (user.isPresent()) {
						String filepath = Environment.getExternalStorageDirectory().toString();
						File myExternalFile = new File(filepath + "/playd/myUserData");
						if (!myExternalFile.exists()) {
							myExternalFile.mkdirs();
						}

						myFile = new File(myExternalFile, "playd_mydata.txt");
						try {
							// Passing false truncates any earlier export, so the file holds only
							// the latest user text. try-with-resources closes the writer before
							// success is reported.
							try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(myFile, false))) {
								bufferedWriter.append(user.getVal().toString());
							}
							// Results are posted to the main looper, so the callback runs on the
							// UI thread whichever thread the subscription runs on.
							new Handler(Looper.getMainLooper()).post(() -> callback.onResult(true));
						} catch (IOException e) {
							e.printStackTrace();
							new Handler(Looper.getMainLooper()).post(() -> callback.onResult(false));
						}
					}
				});
	}

	@Override
	public int getPromiseSize() {
		return 1;
	}
}

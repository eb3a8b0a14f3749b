/*
 * Manages the user's profile picture list for an editing screen. The constructor reads the stored
 * user JSON on the executor, marks the principal image as selected (or the first image if none is
 * principal) and emits the list through profileImages. upload, removeSelected and setPrincipal
 * each raise isLoading, call the picture repository, then change the same list instance held by
 * profileImages, save it into the stored user, re-emit it and lower isLoading; a false result or
 * an error only lowers isLoading. selectedProfilePicture is shared by these actions and by
 * observeProfileImages, which derives each item's selected flag from it before sorting.
 */
package com.pelralia.android.viewmodels.fragments;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.Uri;

import com.pelralia.android.application.Playd;
import com.pelralia.android.model.ProfilePicture;
import com.pelralia.android.model.User;
import com.pelralia.android.repositories.base.IPictureUploadRepository;
import com.pelralia.android.util.json.JacksonFactory;
import com.pelralia.android.viewmodels.base.BaseViewModel;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

public class ViewModelFragmentEditProfileImages extends BaseViewModel {

    private IPictureUploadRepository pictureUploadRepository;
    private SharedPreferences sharedPreferencesMyUser;
    /**
     * The image the user is acting on: removeSelected and setPrincipal send its id, and
     * observeProfileImages compares each item to it with equals to set the selected flags.
     */
    private ProfilePicture selectedProfilePicture;
    private ExecutorService executorService;

    /**
     * A BehaviorSubject, so getValue gives the actions the latest list; they change that same list
     * object in place and emit it again.
     */
    private BehaviorSubject<List<ProfilePicture>> profileImages;
    /**
     * A PublishSubject, so a subscriber sees only loading changes emitted after it subscribed.
     */
    private PublishSubject<Boolean> isLoading;

    public ViewModelFragmentEditProfileImages(Application application) {
        super(application);
        pictureUploadRepository = Playd.graph().getPictureUploadRepository(application.getApplicationContext());
        sharedPreferencesMyUser = Playd.graph().getSharedPreferencesMyUser(application.getApplicationContext());

        executorService = Playd.graph().getExecutorService();

        profileImages = BehaviorSubject.create();
        isLoading = PublishSubject.create();

        // Runs off the caller's thread, so profileImages has no value until this task emits; the
        // actions call getValue and need that value to be present.
        executorService.submit(() -> {
            User myUser = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
            List<ProfilePicture> images = myUser.getImages();
            // Every principal image is marked selected, and the last principal one in list order
            // becomes selectedProfilePicture.
            for (ProfilePicture image : images) {
                if (image.isPrincipal()) {
                    image.setSelected(true);
                    selectedProfilePicture = image;
                }
            }
            // With an empty list nothing is selected, and removeSelected would then fail in
            // requireNonNull.
            if (selectedProfilePicture == null && !images.isEmpty()) {
                // There is no selected profile picture
                // Set first picture as selected
                images.get(0).setSelected(true);
                selectedProfilePicture = images.get(0);
            }
            profileImages.onNext(images);
        });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        profileImages.onComplete();
        isLoading.onComplete();
    }

    public void upload(Uri uri) {
        isLoading.onNext(true);
        List<ProfilePicture> currentList = profileImages.getValue();
        // When the list is empty, the upload is sent as the first image and is also made principal
        // on the server.
        boolean isFirstImage = currentList.isEmpty();


        pictureUploadRepository.uploadImage(uri, isFirstImage).subscribe(result -> {
            // The principal flag is set locally before the server confirms it, so a later
            // setToPrincipal failure leaves the result flagged but never added to the list.
            result.setPrincipal(isFirstImage);
            selectedProfilePicture = result;
            if (isFirstImage) {
                pictureUploadRepository.setToPrincipal(result.getId()).subscribe(principalResult -> {
                    if (!principalResult) { isLoading.onNext(false); return; }
                    // Only the image equal to the new selection stays principal, and every other
                    // image in the list is cleared.
                    for (ProfilePicture image : currentList) {
                        if (image.equals(selectedProfilePicture)) {
                            image.setPrincipal(true);
                        } else {
                            image.setPrincipal(false);
                        }
                    }
                    currentList.add(result);
                    saveSharedPrefs(currentList);
                    profileImages.onNext(currentList);
                    isLoading.onNext(false);
                }, error -> isLoading.onNext(false));
            } else {
                // A later upload is appended without changing principal flags, but it becomes the
                // selection because selectedProfilePicture was set to it above.
                currentList.add(result);
                saveSharedPrefs(currentList);
                profileImages.onNext(currentList);
                isLoading.onNext(false);
            }
        }, error -> isLoading.onNext(false));
    }

    public void removeSelected() {
        isLoading.onNext(true);
        List<ProfilePicture> currentList = profileImages.getValue();
        // Both values are captured before the request, so they describe the list as it was when
        // the user asked to delete; requireNonNull throws if nothing is selected.
        boolean wasPrincipal = Objects.requireNonNull(selectedProfilePicture).isPrincipal();
        // This index is taken from the list in its sorted order, because observeProfileImages
        // sorts the same list object in place.
        int oldIndex = currentList.indexOf(selectedProfilePicture);
        pictureUploadRepository.deleteImage(selectedProfilePicture.getId()).subscribe(result -> {
            if (!result) { isLoading.onNext(false); return; }
            currentList.remove(oldIndex);
            // The selection moves to a neighbour: from [A,B,C], removing B at index 1 leaves [A,C]
            // and selects C; removing C at index 2 leaves [A,B], so index 1 selects B.
            if (currentList.size() > oldIndex) {
                selectedProfilePicture = currentList.get(oldIndex);
            } else if (currentList.size() > 0) {
                selectedProfilePicture = currentList.get(oldIndex - 1);
            } else {
                // No picture remaining
                selectedProfilePicture = null;
                saveSharedPrefs(currentList);
                profileImages.onNext(currentList);
                isLoading.onNext(false);
                return;
            }
            // Deleting the principal image promotes the new selection to principal on the server,
            // and the local flag is set only once the server agrees.
            if (wasPrincipal) {
                pictureUploadRepository.setToPrincipal(selectedProfilePicture.getId()).subscribe(setPrincipalResult -> {
                    if (!setPrincipalResult) { isLoading.onNext(false); return; }
                    selectedProfilePicture.setPrincipal(true);
                    saveSharedPrefs(currentList);
                    profileImages.onNext(currentList);
                    isLoading.onNext(false);
                }, error -> isLoading.onNext(false));
            } else {
                saveSharedPrefs(currentList);
                profileImages.onNext(currentList);
                isLoading.onNext(false);
            }
        }, error -> isLoading.onNext(false));
    }

    /**
     * Makes the current selection the only principal image; a null selection throws at getId.
     */
    public void setPrincipal() {
        isLoading.onNext(true);
        List<ProfilePicture> currentList = profileImages.getValue();
        pictureUploadRepository.setToPrincipal(selectedProfilePicture.getId()).subscribe(result -> {
            if (!result) { isLoading.onNext(false); return; }
            for (ProfilePicture image : currentList) {
                if (image.equals(selectedProfilePicture)) {
                    image.setPrincipal(true);
                } else {
                    image.setPrincipal(false);
                }
            }
            saveSharedPrefs(currentList);
            profileImages.onNext(currentList);
            isLoading.onNext(false);
        }, error -> isLoading.onNext(false));
    }

    public void selectImage(ProfilePicture profilePicture) {
        // Nothing is sent or saved; re-emitting the unchanged list makes the observer recompute
        // the selected flags.
        selectedProfilePicture = profilePicture;
        // Trigger another event for adapter update
        profileImages.onNext(profileImages.getValue());
    }

    /**
     * Reloads the stored user, clears selected on every image so the stored copy carries no
     * selection, and sets the principal image to the last principal in the list, or null when the
     * list is empty. A non-empty list with no principal leaves the stored principal image
     * unchanged. Callers emit the list only after this, so the observer can mark the selection
     * again.
     */
    private void saveSharedPrefs(List<ProfilePicture> profilePictures) {
        User myUser = JacksonFactory.fromString(User.class, sharedPreferencesMyUser.getString("MyUsername", null));
        if (profilePictures.isEmpty()) {
            myUser.setPrincipalImage(null);
        } else {
            for (ProfilePicture image : profilePictures) {
                image.setSelected(false);
                if (image.isPrincipal()) myUser.setPrincipalImage(image);
            }
        }
        myUser.setImages(profilePictures);
        // commit writes synchronously on the calling thread before the list is re-emitted.
        sharedPreferencesMyUser.edit().putString("MyUsername", JacksonFactory.fromObject(myUser)).commit();
    }

    public Observable<List<ProfilePicture>> observeProfileImages() {
        return profileImages
                .subscribeOn(Schedulers.io())
                .switchMap(pictures -> {
                    // The selected flags are derived here from selectedProfilePicture, so they
                    // match the current selection on every emission.
                    for (ProfilePicture image : pictures) {
                        if (image.equals(selectedProfilePicture)) {
                            image.setSelected(true);
                        } else {
                            image.setSelected(false);
                        }
                    }
                    // The sort is done in place on the shared list, so indexes read later by
                    // removeSelected follow this order.
                    Collections.sort(pictures);
                    return Observable.just(pictures);
                })
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Boolean> observeLoadingScreen() {
        return isLoading
                .subscribeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .observeOn(AndroidSchedulers.mainThread());
    }
}

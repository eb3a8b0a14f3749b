package com.pelralia.android.viewmodels.fragments.base;

import androidx.lifecycle.Observer;

import com.pelralia.android.model.Message;

import java.util.List;

/**
 * Forwards each Room LiveData emission into chatMessages. Every change replaces the whole list
 * held there.
 */
class ChatMessagesObserver implements Observer<List<Message>> {

    final BaseViewModelFragmentStream owner;

    /**
     * Forwards the observed messages to the chat messages of the given view model.
     * @param viewModel as the owner of the observable.
     */
    ChatMessagesObserver(BaseViewModelFragmentStream viewModel) {
        super();
        this.owner = viewModel;
    }


    @Override
    public void onChanged(List<Message> messages) {
        this.owner.chatMessages.onNext(messages);
    }
}

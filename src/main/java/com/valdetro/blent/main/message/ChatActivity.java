/*
 * Chat screen for one recipient. It binds the layout, toolbar and message list, then sends each
 * submitted text through the message loader it inherits. super.onCreate runs first because it
 * reads the recipient extras, sets senderId and starts loadMessages. The toolbar title and the
 * adapter built afterwards depend on those values.
 */
package com.valdetro.blent.main.message;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.valdetro.blent.R;
import com.valdetro.blent.models.Message;
import com.stfalcon.chatkit.messages.MessageInput;
import com.stfalcon.chatkit.messages.MessagesList;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatActivity extends ChatModelActivity implements MessageInput.InputListener {

    private Toolbar toolbar;
    private MessagesList messagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        toolbar = findViewById(R.id.chat_bar);
        messagesList = findViewById(R.id.messagesList);
        configureToolBar();
        initAdapter();

        MessageInput input = findViewById(R.id.input);
        // The activity is its own input listener, so every submit reaches onSubmit below.
        input.setInputListener(this);
    }

    @Override
    public boolean onSubmit(CharSequence input) {

        // Seconds since the epoch, cut to an int: 1700000000123 ms becomes 1700000000.
        int timestamp = (int) (System.currentTimeMillis()/1000);

        // Uses the same pattern that loadMessages parses back into a Date, so the two must stay in
        // step or loaded messages fall back to the current time.
        final SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US);
        String dateString = formatter.format(new Date());
        // This message records the current user as sender and idRecip as recipient.
        final Message myMessage = new Message("text", input.toString(), timestamp, false, dateString, preferencesRepository.getUserId(), idRecip);

        messageDataLoader.sendMessage(myMessage, idRecip, picRecip, unameRecip, preferencesRepository.getThumbPhotoUrl(), preferencesRepository.getFullName(), new UploadMessageInt() {
            @Override
            public void onComplete(boolean done) {

            }

            @Override
            public void onError(String error) {
                // The input is already cleared, so the user is told the message was not sent.
                showToast(getResources().getString(R.string.errorHoustonWeHaveAProblem));
            }

            @Override
            public void onNewConversation(boolean isNew) {
                // For a new conversation the messages are loaded again, so the list starts
                // following the newly created thread.
                if(isNew){
                    loadMessages();
                }
            }
        });

        // Returning true tells the ChatKit input to clear its text right away, before the send
        // completes.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void configureToolBar() {
        toolbar = findViewById(R.id.chat_bar);

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        // The title is the recipient's user name, read from the intent extras in the parent's
        // onCreate.
        getSupportActionBar().setTitle(unameRecip);

    }


    private void initAdapter() {

        // ChatKit compares each message author's id with senderId to tell outgoing from incoming
        // messages; the null image loader means no avatar images are loaded.
        messagesAdapter = new MessagesListAdapter<>(senderId, null);
        messagesList.setAdapter(messagesAdapter);
    }
}

/*
 * Abstract base for chat screens that reads the recipient from intent extras, prepares Firebase
 * Realtime Database references and a Message loader, and streams the conversation into a ChatKit
 * adapter. onCreate must finish before subclass setup, because it fills senderId, idRecip,
 * picRecip and unameRecip and starts loadMessages. Each downloaded message arrives through the
 * DownloadAllMessagesInt callback. It gets an author and a parsed date, then goes into both the
 * local list and messagesAdapter, which subclasses must create. onDestroy clears the loader's
 * observers.
 */
package com.valdetro.blent.main.message;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;

import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.main.base.BaseActivity;
import com.valdetro.blent.models.Message;
import com.valdetro.blent.models.MessageChatKit;
import com.valdetro.blent.models.UserChatKit;
import com.valdetro.blent.repositories.SharedPreferencesRepository;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class ChatModelActivity extends BaseActivity {

    /**
     * Intent extra keys under which callers pass the recipient's id, picture and user name.
     */
    public static final String EXTRA_ID_OF_RECIPIENT = "recipientId";
    public static final String EXTRA_PIC_OF_RECIPIENT = "recipientPic";
    public static final String EXTRA_USERNAME_OF_RECIPIENT = "recipientName";
    private static final int TOTAL_MESSAGES_COUNT = 100;

    protected ImageLoader imageLoader;
    protected MessagesListAdapter<MessageChatKit> messagesAdapter;
    /**
     * Holds "0" only until onCreate replaces it with the stored user id.
     */
    protected String senderId = "0";
    protected String picRecip = "";
    protected String unameRecip = "";
    protected String prueba;
    protected String idRecip = "";
    protected String tokenRecip = "";
    private SharedPreferences sharedPreferences;
    private Menu menu;
    private int selectionCount;
    private Date lastLoadedDate;
    private ArrayList<MessageChatKit> messagesList = new ArrayList<>();
    private MessageChatKit myMessage;

    protected DatabaseReference databaseReference;
    protected DatabaseReference notificationRef;
    protected DatabaseReference myChatsReference;
    protected DatabaseReference globalChatsRef;
    Message messageDataLoader;
    String conversationId;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferencesRepository = new SharedPreferencesRepository(this);
        messageDataLoader = new Message();

        databaseReference = FirebaseDatabase.getInstance().getReference();
        // Points at my_conversations/<current user id>/active_conversations.
        myChatsReference = databaseReference.child("my_conversations").child(FirebaseUtil.getCurrentUserId()).child("active_conversations");
        globalChatsRef = databaseReference.child("messages");

        senderId = preferencesRepository.getUserId();

        notificationRef = databaseReference.child("queue_chat").child("tasks");


        // Only the id is required; a missing picture or name extra just leaves that field null.
        idRecip = getIntent().getStringExtra(EXTRA_ID_OF_RECIPIENT);

        if (idRecip == null) {
            throw new IllegalArgumentException("Must pass EXTRA_event_KEY");
        }

        picRecip = getIntent().getStringExtra(EXTRA_PIC_OF_RECIPIENT);
        unameRecip = getIntent().getStringExtra(EXTRA_USERNAME_OF_RECIPIENT);

        // Starts the download; messagesAdapter must exist before the first message callback runs,
        // or addToStart fails.
        loadMessages();
    }



    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (messageDataLoader!=null) {
            // Detaches the loader's listeners so no callback reaches a destroyed screen.
            messageDataLoader.clearAllObservers();
        }
    }

    protected void loadMessages() {

        messageDataLoader.downloadAllMessages(idRecip, new DownloadAllMessagesInt() {
            @Override
            public void onComplete(Message message, String idOfMessage) {

                final UserChatKit author;

                // A message marked RECEIVER is drawn as written by the current user, with the
                // stored name and thumbnail. Every other owner maps to the recipient.
                if (message.owner == Constants.MessageOwner.RECEIVER) {
                    author = new UserChatKit(FirebaseUtil.getCurrentUserId(), preferencesRepository.getFullName(), preferencesRepository.getThumbPhotoUrl());
                } else {
                    author = new UserChatKit(idRecip, unameRecip, picRecip);
                }

                // If the stored string is missing or does not match the pattern, the parse throws
                // and the message keeps the current time as its date.
                Date fechaTemp = new Date();
                String fechaString = message.dateString;
                DateFormat formatter = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US);
                try {
                    fechaTemp = formatter.parse(fechaString);
                } catch (Exception e) {
                    System.out.println("Execpcion tomada " + e.getLocalizedMessage());
                }


                myMessage = new MessageChatKit(idOfMessage, author, message.messageContent, fechaTemp);
                messagesList.add(myMessage);
                // Passing true makes the list scroll to the message just added.
                messagesAdapter.addToStart(myMessage, true);
            }

            @Override
            public void onError(String error) {

            }
        });
    }


    /**
     * Formats a message as "name: text (created time)" in the device locale. A null text is shown
     * as "[attachment]".
     */
    private MessagesListAdapter.Formatter<MessageChatKit> getMessageStringFormatter() {
        return new MessagesListAdapter.Formatter<MessageChatKit>() {
            @Override
            public String format(MessageChatKit message) {
                String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                        .format(message.getCreatedAt());

                String text = message.getText();
                if (text == null) text = "[attachment]";

                return String.format(Locale.getDefault(), "%s: %s (%s)",
                        message.getUser().getName(), text, createdAt);
            }
        };
    }

}

/*
 * Holds one chat conversation and also loads the current user's active conversations.
 * showConversations listens to my_conversations/<uid>/active_conversations; for each child it
 * builds a Conversation with a placeholder last message, asks that message to download the real
 * one, and on completion inserts or replaces the entry in a shared list that it passes to the
 * callback. Each listener is kept in a map keyed by its reference, and each last-message object is
 * kept too, so clearAllObservers can detach both when the loader is no longer needed.
 */
package com.valdetro.blent.models;

import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.main.message.DonwloadAllConversations;
import com.valdetro.blent.main.message.DownloadLastMessageInt;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class is the type of Conversation that is saved as a node in the App Realtime Database
 */

public class Conversation {
    public String receiverUserName;
    public String receiverUserPic;
    public String receiverId;
    public String conversationId;
    public Message lastMessage;

    /**
     * Messages whose downloads this loader started; clearAllObservers asks each one to drop its
     * own listeners.
     */
    private List<Message> observersMessages = new ArrayList<>();
    /**
     * Listeners registered by showConversations, keyed by the reference they listen on, so
     * clearAllObservers can detach each one.
     */
    private HashMap<DatabaseReference,ChildEventListener> mListenerMap = new HashMap<>();

    /**
     * Firebase needs this no-argument constructor so snapshot.getValue(Conversation.class) can
     * create instances.
     */
    public Conversation() {
    }

    public Conversation(String receiverUserName, String receiverUserPic) {
        this.receiverUserName = receiverUserName;
        this.receiverUserPic = receiverUserPic;
    }

    public Conversation(String receiverUserName,String receiverUserPic, Message lastMessage,String receiverId,String conversationId) {
        this.lastMessage = lastMessage;
        this.receiverUserName = receiverUserName;
        this.receiverUserPic = receiverUserPic;
        this.receiverId = receiverId;
        this.conversationId = conversationId;
    }

    //Getter and setters
    public Message getLastMessage() {
        return lastMessage;
    }
    public void setLastMessage(Message lastMessage) {
        this.lastMessage = lastMessage;
    }
    public void setReceiverUserName(String receiverUserName) {
        this.receiverUserName = receiverUserName;
    }
    public String getReceiverUserName() {
        return receiverUserName;
    }
    public void setReceiverUserPic(String receiverUserPic) {
        this.receiverUserPic = receiverUserPic;
    }
    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
    public String getReceiverId() {
        return receiverId;
    }
    public String getConversationId() {
        return conversationId;
    }
    public String getReceiverUserPic() {
        return receiverUserPic;
    }

    //Realtime Database METHODS


    /**
     * @param completionHandler is the callBack that is called when the process is complete
     *                          This function downloads all the conversations in which
     *                          the user is involved
     */

    public void showConversations(final DonwloadAllConversations completionHandler){
        // Captured by the listener and shared by all child events, so every callback receives the
        // same growing list rather than a fresh one.
        final List<Conversation> conversations = new ArrayList<>();
        final DatabaseReference conversationsRef = FirebaseUtil.getBaseRef()
                .child("my_conversations")
                .child(FirebaseUtil.getCurrentUserId())
                .child("active_conversations");

        ChildEventListener listener = conversationsRef.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // Each child is keyed by the other user's id and holds conversation entries keyed
                // by conversation id.
                String receiverId = dataSnapshot.getKey();
                String conversationId = "";
                Conversation myConversation = new Conversation();

                // If the child holds several entries only the last one iterated is used; if it
                // holds none, the conversation id stays empty and the name and picture stay null
                // from the empty Conversation.
                for (DataSnapshot snapshot:dataSnapshot.getChildren()){
                    myConversation = snapshot.getValue(Conversation.class);
                    conversationId = snapshot.getKey();
                }

                final String receiverUserPic = myConversation.getReceiverUserPic();
                final String receiverUserName = myConversation.getReceiverUserName();
                String date = new SimpleDateFormat("hh:mm a dd-MM-yyyy", Locale.US).format(new Date());
                // Placeholder last message shown until the real one arrives; its date is the
                // current local time in the fixed hh:mm a dd-MM-yyyy pattern with US locale.
                final Message message = new Message("text","loading", Constants.MessageOwner.SENDER,0, true,date);
                final Conversation conversation = new Conversation(receiverUserName,receiverUserPic,message,receiverId,conversationId);

                conversation.lastMessage.downloadLastMessage(conversationId,new DownloadLastMessageInt() {
                    @Override
                    public void onComplete() {
                        // Recorded so clearAllObservers can also stop this message's listeners.
                        observersMessages.add(conversation.lastMessage);
                        if (!conversations.isEmpty()) {
                            int counter = 0;
                            // An entry with the same conversation id is replaced by removing it
                            // and appending the new one, so an updated conversation moves to the
                            // end: with [A, B, C] and B updated, counter reaches 1, B is removed
                            // and B' appended, giving [A, C, B']. Returning right after the change
                            // stops the for-each loop from going on over a list that was just
                            // modified.
                            for (Conversation activeConversation : conversations) {
                                if (activeConversation.conversationId.equals(conversation.conversationId)) {
                                    conversations.remove(counter);
                                    conversations.add(conversation);
                                    completionHandler.onComplete(conversations);
                                    return;
                                }else{
                                    counter++;
                                }
                            }

                        }
                        // Reached when the list was empty or no id matched, so the conversation is
                        // new and is appended.
                        conversations.add(conversation);
                        completionHandler.onComplete(conversations);
                    }
                });

            }

            // Only additions reach the callback; changes, removals, moves and cancellations do
            // nothing here.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Stored so clearAllObservers can detach it later.
        mListenerMap.put(conversationsRef,listener);
    }

    /**
     * This function is called in order to remove the observers
     */

    public void clearAllObservers(){
        //First we check if there's any active listener
        if (mListenerMap.isEmpty()){
            // With no listeners registered, the message observers are not cleared either; messages
            // are only recorded after a listener exists.
            return;
        }else{
            //If yes, we iterate all listeners
            for (Map.Entry<DatabaseReference, ChildEventListener> entry : mListenerMap.entrySet()) {

                //And we remove each of the listeners
                entry.getKey().removeEventListener(entry.getValue());
            }

            //An then we check if there's other observers in other objects
            if (!observersMessages.isEmpty()){
                // Delegates to each message so the listeners it registered while downloading are
                // detached too.
                for (Message message:observersMessages){
                    message.clearAllObservers();
                }
            }
        }
    }
}

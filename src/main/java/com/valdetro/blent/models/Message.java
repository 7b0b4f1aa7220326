/*
 * Message is both a chat message record and the entry point for the chat operations on Firebase
 * Realtime Database. The other party's conversation id is found under my_conversations/{current
 * user}/active_conversations/{receiverId}, and that id's key names the list under messages/{id}.
 * The download methods attach child listeners and record them in mListenerMap, so
 * clearAllObservers can later detach them. downloadLastMessage writes the newest message into this
 * instance's own fields instead of building a new object. sendMessage either appends a message to
 * an existing conversation or creates the conversation, and markMessagesRead sets isRead on the
 * other party's messages.
 */
package com.valdetro.blent.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valdetro.blent.helpers.Constants;
import com.valdetro.blent.helpers.ToolBoxUtil;
import com.valdetro.blent.main.message.DownloadAllMessagesInt;
import com.valdetro.blent.main.message.DownloadLastMessageInt;
import com.valdetro.blent.main.message.UploadMessageInt;
import com.valdetro.blent.util.FirebaseUtil;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class Message {
    /**
     * Derived by comparing fromID with the current user id: RECEIVER when the current user wrote
     * the message, SENDER otherwise.
     */
    public Constants.MessageOwner owner;
    public String messageContent, messageType, dateString, fromID, toID;
    /**
     * Whole numbers come back from the database as long, and downloadAllMessages narrows them to
     * fit this int.
     */
    public int timestamp;
    public boolean isRead;
    /**
     * Needed by getValue(Message.class), which builds the object through a public no-argument
     * constructor before filling fields by name.
     */
    public Message() {
    }
    public Message(String messageType, String messageContent, int timestamp, boolean isRead, String dateString,String fromID, String toID) {
        this.messageType = messageType;
        this.messageContent = messageContent;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.dateString = dateString;
        this.fromID = fromID;
        this.toID = toID;
    }
    /**
     * Leaves fromID and toID null; downloadAllMessages uses it because it computes owner itself.
     */
    public Message(String messageType, String messageContent, Constants.MessageOwner owner, int timestamp, boolean isRead, String dateString) {
        this.messageType = messageType;
        this.messageContent = messageContent;
        this.owner = owner;
        this.timestamp = timestamp;
        this.isRead = isRead;
        this.dateString = dateString;
    }
    /**
     * Keyed by the reference the listener is attached to, so put replaces any earlier listener
     * recorded for the same reference.
     */
    private HashMap<DatabaseReference, ChildEventListener> mListenerMap = new HashMap<>();
    /**
     * Delivers the newest 30 messages of the conversation with receiverId, then every later one.
     * Each message gets its own onComplete call.
     */
    public void downloadAllMessages(String receiverId, final DownloadAllMessagesInt completionHandler){
        // A single read of the current user's entry for receiverId; its child keys are
        // conversation ids.
        FirebaseUtil.getBaseRef().child("my_conversations").child(FirebaseUtil.getCurrentUserId()).child("active_conversations").child(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()){
                    String id = "";
                    // Keeps the last child key, so with several entries the last one in snapshot
                    // order is used.
                    for (DataSnapshot d : dataSnapshot.getChildren()){
                        id = d.getKey();
                    }
                    final DatabaseReference messagesRef = FirebaseUtil.getBaseRef().child("messages").child(id);
                    // limitToLast(30) makes onChildAdded fire once for each of the newest 30
                    // stored messages, then once for every message appended afterwards while the
                    // listener stays attached.
                    ChildEventListener childEventListener = messagesRef.limitToLast(30).addChildEventListener(new ChildEventListener() {
                        @Override
                        public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                            if (dataSnapshot.exists()) {

                                // Each child is read as a raw map rather than through
                                // getValue(Message.class).
                                Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue();

                                String messageType = (String) value.get("messageType");
                                String messageContent = (String) value.get("messageContent");
                                // Firebase returns integers as Long; the cast to int below keeps
                                // only the low 32 bits, so 2147483648 becomes -2147483648.
                                long temp_time = (long) value.get("timestamp");
                                String fromID = (String) value.get("fromID");
                                String dateString = (String) value.get("dateString");
                                int timestamp = (int) temp_time;
                                // A message the current user wrote becomes RECEIVER. Both branches
                                // pass isRead as true to the handler, whatever is stored.
                                if (fromID.equals(FirebaseUtil.getCurrentUserId())) {
                                    Message message = new Message(messageType, messageContent, Constants.MessageOwner.RECEIVER, timestamp, true, dateString);
                                    completionHandler.onComplete(message,dataSnapshot.getKey());
                                }
                                else{
                                    Message message = new Message(messageType, messageContent, Constants.MessageOwner.SENDER, timestamp, true, dateString);
                                    completionHandler.onComplete(message,dataSnapshot.getKey());
                                    // Only messages from the other party are flagged read in the
                                    // database, after being handed to the handler.
                                    messagesRef.child(dataSnapshot.getKey()).child("isRead").setValue(true);
                                }

                            }
                        }

                        @Override
                        public void onChildChanged(@NonNull DataSnapshot snapshot, String previousChildName) {

                        }

                        @Override
                        public void onChildRemoved(@NonNull DataSnapshot snapshot) {

                        }

                        @Override
                        public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {

                        }
                    });
                    // A listener from an earlier call for this conversation is detached, not lost.
                    ChildEventListener earlier = mListenerMap.put(messagesRef,childEventListener);
                    if (earlier != null) messagesRef.removeEventListener(earlier);
                }
                else{
                    // This is reached only when the current user has no entry for receiverId.
                    completionHandler.onError("No hay mensajes en este chat");
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    /**
     * Listens on the last child of messages/{conversationID}. onChildAdded fires for the current
     * newest message and again for each newer one, and onChildChanged fires when that message is
     * edited, for example when its isRead is set to true. Both copy it into this object.
     */
    public void downloadLastMessage(final String conversationID, final DownloadLastMessageInt completionHandler){
        final DatabaseReference dReference = FirebaseUtil.getBaseRef().child("messages").child(conversationID);
        ChildEventListener listener = dReference.limitToLast(1).addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, String s) {
                if (dataSnapshot.exists()) {
                    // getValue fills the fields by name; owner is not stored, so it is computed
                    // below, and toID is not copied.
                    Message m = dataSnapshot.getValue(Message.class);

                    messageContent = m.messageContent;
                    timestamp = m.timestamp;
                    isRead = m.isRead;
                    messageType = m.messageType;
                    fromID = m.fromID;
                    dateString = m.dateString;

                    if (FirebaseUtil.getCurrentUserId().equals(m.fromID)) {
                        owner = Constants.MessageOwner.RECEIVER;
                    } else owner = Constants.MessageOwner.SENDER;
                    // The handler gets no arguments; the caller reads the result from this
                    // Message's fields.
                    completionHandler.onComplete();
                }
            }
            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, String s) {
                // Same copying as onChildAdded, so a changed isRead on the last message reaches
                // the caller.
                if (dataSnapshot.exists()) {
                    Message m = dataSnapshot.getValue(Message.class);

                    messageContent = m.messageContent;
                    timestamp = m.timestamp;
                    isRead = m.isRead;
                    messageType = m.messageType;
                    fromID = m.fromID;
                    dateString = m.dateString;

                    if (FirebaseUtil.getCurrentUserId().equals(m.fromID)) {
                        owner = Constants.MessageOwner.RECEIVER;
                    } else owner = Constants.MessageOwner.SENDER;
                    completionHandler.onComplete();
                }
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        // Recorded so clearAllObservers can detach it.
        mListenerMap.put(dReference,listener);
    }
    /**
     * If a conversation with receiverId exists, the message is appended under it. Otherwise the
     * conversation and both users' entries are created in one update, and onNewConversation is
     * reported instead of onComplete.
     */
    public void sendMessage(final Message message, final String receiverId, final String userPicUrl, final String chatName, final String myPic, final String myUsername, final UploadMessageInt completionHandler){

        // Same lookup as downloadAllMessages; whether the entry exists decides between appending
        // and creating.
        FirebaseUtil.getBaseRef().child("my_conversations").child(FirebaseUtil.getCurrentUserId()).child("active_conversations").child(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final @NonNull DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()){
                    String id = "";
                    for (DataSnapshot d : dataSnapshot.getChildren()){
                        id = d.getKey();
                    }
                    final DatabaseReference messagesRef = FirebaseUtil.getBaseRef().child("messages").child(id);
                    // push().getKey() creates a unique, time-ordered key on the client. setValue
                    // serializes the whole message there, and the callback runs once the server
                    // accepts or rejects it.
                    messagesRef.child(messagesRef.push().getKey()).setValue(message, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (databaseError == null)
                            {
                                completionHandler.onComplete(true);
                            }
                            else completionHandler.onError(databaseError.getMessage());
                        }
                    });
                }
                else {
                    // New-conversation branch: nothing is written under conversationRef itself,
                    // which is used only to generate conversationPushKey.
                    final DatabaseReference messagesRef = FirebaseUtil.getBaseRef().child("messages");
                    final DatabaseReference conversationRef = FirebaseUtil.getBaseRef().child("my_conversations");
                    // pushKey names the first message; conversationPushKey becomes the
                    // conversation id in all three paths below.
                    final String pushKey = messagesRef.push().getKey();
                    final String conversationPushKey = conversationRef.push().getKey();
                    // Null picture URLs are stored as empty strings.
                    String pic = myPic;
                    if (pic == null) pic = "";
                    String tempUserPic = userPicUrl;
                    if (tempUserPic == null) tempUserPic = "";

                    // Each user's entry describes the other party: the current user's entry gets
                    // chatName and the receiver's picture, and the receiver's entry gets
                    // myUsername and myPic.
                    Conversation conv1 = new Conversation(chatName, tempUserPic);
                    Conversation conv2 = new Conversation(myUsername, pic);
                    // The three paths are listed in the same order as the three values: the
                    // message, conv1 for the current user, and conv2 for the receiver.
                    Map<String, Object> myMap = ToolBoxUtil.getMyMap(new ArrayList<>(Arrays.asList("messages/" + conversationPushKey + "/" + pushKey, "my_conversations/" + FirebaseUtil.getCurrentUserId() + "/" + "active_conversations" + "/" + receiverId + "/" + conversationPushKey, "my_conversations/" + receiverId + "/" + "active_conversations" + "/" + FirebaseUtil.getCurrentUserId() + "/" + conversationPushKey)), new ArrayList<>(Arrays.asList(message, conv1, conv2)));
                    // A multi-path updateChildren is applied atomically, so either the message and
                    // both entries are written, or none of them is.
                    FirebaseUtil.getBaseRef().updateChildren(myMap, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                completionHandler.onNewConversation(true);
                            }
                            else completionHandler.onError(databaseError.getMessage());
                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // Raised if the initial read is refused, so the send fails without writing
                // anything.
                completionHandler.onError(databaseError.getMessage());
            }
        });

    }
    /**
     * Detaches every recorded listener. The entries stay in the map, so calling this again
     * detaches them again.
     */
    public void clearAllObservers() {
        if (mListenerMap.isEmpty()) return;
        for (Map.Entry<DatabaseReference, ChildEventListener> entry : mListenerMap.entrySet()) {
            entry.getKey().removeEventListener(entry.getValue());
        }
    }

    public void markMessagesRead(final String receiverId) {
        // Same lookup of the conversation entry for receiverId.
        FirebaseUtil.getBaseRef().child("my_conversations").child(FirebaseUtil.getCurrentUserId()).child("active_conversations").child(receiverId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Conversation conversation = new Conversation();
                    for (DataSnapshot d : dataSnapshot.getChildren()) {
                        // The key is not part of the stored value, so it is copied into
                        // conversationId by hand.
                        conversation = d.getValue(Conversation.class);
                        conversation.conversationId = d.getKey();
                    }
                    // As in downloadAllMessages, the id is the entry's key, which sendMessage writes
                    // as the conversation push key. With several entries, the last one is used.
                    final String id = conversation.conversationId;
                    // Reads every message in the conversation once, not only the newest 30.
                    FirebaseUtil.getBaseRef().child("messages").child(id).addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                            if (dataSnapshot.exists()) {
                                for (DataSnapshot d : dataSnapshot.getChildren()) {
                                    Message m = d.getValue(Message.class);
                                    // Messages the current user wrote are left as they are; each
                                    // other message gets its own isRead write, even if it is
                                    // already true.
                                    if (!m.fromID.equals(FirebaseUtil.getCurrentUserId())) {
                                        FirebaseUtil.getBaseRef().child("messages").child(id).child(d.getKey()).child("isRead").setValue(true);
                                    }
                                }
                            }
                        }
                        @Override
                        public void onCancelled(@NonNull DatabaseError databaseError) {

                        }
                    });
                }
            }
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
    public void markSingleMessageRead(Message message){

    }
}

// Stand-in for ChatKit's message adapter (com.stfalcon.chatkit.messages.MessagesListAdapter): rows
// built in code show the text, author name and time; the sender's own messages sit on the right
// on another colour. Avatars are not shown, so the image loader is not used.
package com.stfalcon.chatkit.messages;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MessagesListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_INCOMING = 0;
    private static final int VIEW_TYPE_OUTCOMING = 1;

    private final String senderId;
    // Index 0 is the newest message, shown at the bottom.
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView recyclerView;

    public MessagesListAdapter(String senderId, ImageLoader imageLoader) {
        this.senderId = senderId;
    }

    /**
     * ChatKit's addToStart also puts a date header row above the message when the day changes;
     * this stub inserts only the message, so every position in items is a message.
     */
    public void addToStart(MESSAGE message, boolean scroll) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scroll && recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * There are only two view types here, own and other messages, whereas ChatKit also has types
     * for date headers and image messages.
     */
    @Override
    public int getItemViewType(int position) {
        boolean own = TextUtils.equals(items.get(position).getUser().getId(), senderId);
        return own ? VIEW_TYPE_OUTCOMING : VIEW_TYPE_INCOMING;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setPadding(padding, padding / 2, padding, padding / 2);
        TextView text = new TextView(parent.getContext());
        text.setPadding(padding, padding, padding, padding);
        boolean own = viewType == VIEW_TYPE_OUTCOMING;
        text.setBackgroundColor(own ? 0xFFFFE082 : 0xFFEEEEEE);
        row.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, own ? Gravity.END : Gravity.START));
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MESSAGE message = items.get(position);
        TextView text = (TextView) ((ViewGroup) holder.itemView).getChildAt(0);
        text.setText(message.getText() + "\n" + message.getUser().getName() + " · "
                + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(message.getCreatedAt()));
    }

    public interface Formatter<MESSAGE> {

        String format(MESSAGE message);
    }
}

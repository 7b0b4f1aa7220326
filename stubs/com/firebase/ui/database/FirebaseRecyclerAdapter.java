// Stand-in for FirebaseUI's live list adapter (com.firebase.ui.database.FirebaseRecyclerAdapter)
// on the support RecyclerView: rows follow the query's child events in query order; with an indexed
// query each key's node under the data reference is read live and shown while it exists.
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> options;
    // Every key of the query, in query order; a row is shown for the keys that have a snapshot.
    private final List<String> keys = new ArrayList<>();
    private final Map<String, DataSnapshot> rows = new HashMap<>();
    private final Map<String, ValueEventListener> dataListeners = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private boolean listening;
    private boolean keysLoaded;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot snapshot, String previousChildName) {
            String key = snapshot.getKey();
            keys.add(keys.indexOf(previousChildName) + 1, key);
            if (options.dataRef == null) {
                rows.put(key, snapshot);
                notifyItemInserted(position(key));
            } else {
                pending.add(key);
                ValueEventListener listener = dataListener(key);
                dataListeners.put(key, listener);
                options.dataRef.child(key).addValueEventListener(listener);
            }
        }

        @Override
        public void onChildChanged(DataSnapshot snapshot, String previousChildName) {
            if (options.dataRef == null) {
                rows.put(snapshot.getKey(), snapshot);
                notifyItemChanged(position(snapshot.getKey()));
            }
        }

        @Override
        public void onChildRemoved(DataSnapshot snapshot) {
            String key = snapshot.getKey();
            int position = position(key);
            keys.remove(key);
            rows.remove(key);
            pending.remove(key);
            ValueEventListener listener = dataListeners.remove(key);
            if (listener != null) {
                options.dataRef.child(key).removeEventListener(listener);
            }
            if (position >= 0) {
                notifyItemRemoved(position);
            }
        }

        @Override
        public void onChildMoved(DataSnapshot snapshot, String previousChildName) {
            String key = snapshot.getKey();
            int from = position(key);
            keys.remove(key);
            keys.add(keys.indexOf(previousChildName) + 1, key);
            if (options.dataRef == null) {
                rows.put(key, snapshot);
            }
            if (from >= 0) {
                notifyItemMoved(from, position(key));
            }
        }

        // Query errors are dropped in this stub, whereas FirebaseUI's adapter passes them to its
        // onError method.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    // Fires after the query's child events of each change, so the rows are up to date.
    private final ValueEventListener loadListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            keysLoaded = true;
            dataChanged();
        }

        // Errors from the load listener are dropped here too, unlike FirebaseUI, which reports
        // them through onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (listening) {
            return;
        }
        listening = true;
        options.query.addChildEventListener(childListener);
        options.query.addValueEventListener(loadListener);
    }

    public void stopListening() {
        if (!listening) {
            return;
        }
        listening = false;
        options.query.removeEventListener(childListener);
        options.query.removeEventListener(loadListener);
        for (Map.Entry<String, ValueEventListener> entry : dataListeners.entrySet()) {
            options.dataRef.child(entry.getKey()).removeEventListener(entry.getValue());
        }
        dataListeners.clear();
        pending.clear();
        keys.clear();
        rows.clear();
        keysLoaded = false;
        notifyDataSetChanged();
    }

    public void onDataChanged() {
    }

    public T getItem(int position) {
        return rows.get(keyAt(position)).getValue(options.modelClass);
    }

    public DatabaseReference getRef(int position) {
        return rows.get(keyAt(position)).getRef();
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    private ValueEventListener dataListener(final String key) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                boolean shown = rows.containsKey(key);
                if (snapshot.exists()) {
                    rows.put(key, snapshot);
                    if (shown) {
                        notifyItemChanged(position(key));
                    } else {
                        notifyItemInserted(position(key));
                    }
                } else if (shown) {
                    int position = position(key);
                    rows.remove(key);
                    notifyItemRemoved(position);
                }
                pending.remove(key);
                dataChanged();
            }

            // A failed read of a row's data node is ignored here, so the row stays pending and
            // onDataChanged does not fire; FirebaseUI would report the error through onError.
            @Override
            public void onCancelled(DatabaseError error) {
            }
        };
    }

    private void dataChanged() {
        if (keysLoaded && pending.isEmpty()) {
            onDataChanged();
        }
    }

    // Position of a shown row among the shown rows, or -1.
    private int position(String key) {
        if (!rows.containsKey(key)) {
            return -1;
        }
        int position = 0;
        for (String k : keys) {
            if (k.equals(key)) {
                return position;
            }
            if (rows.containsKey(k)) {
                position++;
            }
        }
        return -1;
    }

    private String keyAt(int position) {
        int i = 0;
        for (String k : keys) {
            if (rows.containsKey(k) && i++ == position) {
                return k;
            }
        }
        throw new IndexOutOfBoundsException("Index: " + position);
    }
}

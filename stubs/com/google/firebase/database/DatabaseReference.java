// Stands in for the Firebase Realtime Database client: a location in the in-process database.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {
    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String pathString) {
        List<String> p = new ArrayList<>(path);
        p.addAll(Repo.split(pathString));
        return new DatabaseReference(p);
    }

    public DatabaseReference push() {
        return child(Repo.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public Task<Void> setValue(Object value) {
        return write(Collections.singletonMap("", value), null);
    }

    public void setValue(Object value, CompletionListener listener) {
        write(Collections.singletonMap("", value), listener);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return write(update, null);
    }

    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        write(update, listener);
    }

    public void runTransaction(final Transaction.Handler handler) {
        Repo.onMain(new Runnable() {
            @Override
            public void run() {
                Repo.transact(DatabaseReference.this, handler);
            }
        });
    }

    /** Converts every value first (a bad value throws before anything is written), then writes them as one update. */
    private Task<Void> write(Map<String, Object> values, final CompletionListener listener) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        long now = System.currentTimeMillis();
        Map<String, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) nodes.put(e.getKey(), Mapper.toNode(e.getValue(), now));
        Repo.write(path, nodes, new Runnable() {
            @Override
            public void run() {
                source.setResult(null);
                // Only a null error is ever passed here, so callers never see a failed write,
                // whereas Firebase passes a DatabaseError when the server rejects a write, for
                // example because of its rules.
                if (listener != null) listener.onComplete(null, DatabaseReference.this);
            }
        });
        return source.getTask();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && path.equals(((DatabaseReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}

// Stands in for the Firebase Realtime Database server: the in-process data tree, its writes, and listener events.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Pattern;

/**
 * Nodes are null (absent), Long, Double, String, Boolean or a TreeMap in key order that is never
 * changed once stored: a write copies the maps along its path, so unrelated nodes keep their
 * identity and snapshots can share them.
 */
final class Repo {
    private static final int VALUE = 0, ADDED = 1, MOVED = 2, CHANGED = 3, REMOVED = 4;
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Pattern INT = Pattern.compile("-?\\d{1,10}");
    private static final Object LOCK = new Object();
    /**
     * Always reports connected as true; the real client updates .info/connected as the connection
     * to the server comes and goes.
     */
    private static final Map<String, Object> INFO = Collections.<String, Object>singletonMap("connected", true);
    private static final List<Reg> regs = new ArrayList<>();
    private static final Random random = new Random();
    private static final int[] lastRand = new int[12];
    private static long lastPush;
    private static Object root;

    /** Keys that are 32-bit integers first, numerically, then the others as strings. */
    static final Comparator<String> KEYS = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Long x = intKey(a), y = intKey(b);
            if (x == null || y == null) return x != null ? -1 : y != null ? 1 : a.compareTo(b);
            int c = x.compareTo(y);
            if (c == 0) c = a.length() - b.length();
            return c != 0 ? c : a.compareTo(b);
        }
    };

    private static final class Reg {
        final Query query;
        final Object listener;
        Object node, result;
        volatile boolean live = true;

        Reg(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    private static Long intKey(String k) {
        if (!INT.matcher(k).matches()) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? v : null;
    }

    /** Orders values as the database does: absent, false, true, numbers, strings, then objects. */
    static int compareValues(Object a, Object b) {
        int c = rank(a) - rank(b);
        if (c != 0) return c;
        if (a instanceof Number) {
            Number x = (Number) a, y = (Number) b;
            return a instanceof Long && b instanceof Long ? Long.compare(x.longValue(), y.longValue())
                    : Double.compare(x.doubleValue(), y.doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        return v instanceof Number ? 3 : v instanceof String ? 4 : 5;
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) parts.add(s);
        return parts;
    }

    static Object read(Object node, List<String> path, int from) {
        for (int i = from; i < path.size() && node != null; i++) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(path.get(i)) : null;
        }
        return node;
    }

    private static Object at(List<String> path) {
        return !path.isEmpty() && path.get(0).equals(".info") ? read(INFO, path, 1) : read(root, path, 0);
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) return value;
        TreeMap<String, Object> m = new TreeMap<>(KEYS);
        if (node instanceof Map) m.putAll((Map<String, Object>) node);
        Object child = put(m.get(path.get(i)), path, i + 1, value);
        if (child == null) m.remove(path.get(i));
        else m.put(path.get(i), child);
        return m.isEmpty() ? null : m;
    }

    /** Fixed-length keys, strictly increasing: 8 characters of time in ms, then 12 random ones. */
    static String pushKey() {
        synchronized (LOCK) {
            long now = Math.max(System.currentTimeMillis(), lastPush);
            if (now == lastPush) {
                int i = 11;
                while (lastRand[i] == 63) lastRand[i--] = 0;
                lastRand[i]++;
            } else {
                for (int i = 0; i < 12; i++) lastRand[i] = random.nextInt(64);
            }
            lastPush = now;
            char[] id = new char[20];
            for (int i = 7; i >= 0; i--, now /= 64) id[i] = PUSH_CHARS.charAt((int) (now % 64));
            for (int i = 0; i < 12; i++) id[8 + i] = PUSH_CHARS.charAt(lastRand[i]);
            return new String(id);
        }
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Writes each node at base + its relative path as one update, then raises the events and calls done. */
    static void write(List<String> base, Map<String, Object> nodes, Runnable done) {
        synchronized (LOCK) {
            for (Map.Entry<String, Object> e : nodes.entrySet()) {
                List<String> path = new ArrayList<>(base);
                path.addAll(split(e.getKey()));
                root = put(root, path, 0, e.getValue());
            }
            for (Reg r : regs) {
                Object node = at(r.query.path);
                if (node == r.node) continue;
                r.node = node;
                Object old = r.result;
                r.result = r.query.result(node);
                if (old == null ? r.result != null : !old.equals(r.result)) events(r, old, r.result);
            }
            // done runs as soon as the in-memory tree holds the write, whereas the real client
            // calls its completion listener only after the server acknowledges the write.
            if (done != null) onMain(done);
        }
    }

    /**
     * doTransaction is called exactly once, under the lock, and its result is committed at once;
     * the real client may call it several times, retrying when the stored value changed in the
     * meantime.
     */
    static void transact(final DatabaseReference ref, final Transaction.Handler handler) {
        DatabaseError error = null;
        boolean committed = false;
        Object node;
        synchronized (LOCK) {
            try {
                Transaction.Result result = handler.doTransaction(new MutableData(at(ref.path)));
                write(ref.path, Collections.singletonMap("", result.node), null);
                committed = true;
            } catch (Throwable t) {
                Log.e("Repo", "Caught Throwable.", t);
                error = DatabaseError.fromException(t);
            }
            node = at(ref.path);
        }
        final DatabaseError e = error;
        final boolean c = committed;
        final DataSnapshot snapshot = new DataSnapshot(ref, node);
        onMain(new Runnable() {
            @Override
            public void run() {
                handler.onComplete(e, c, snapshot);
            }
        });
    }

    static void listen(Query query, Object listener) {
        synchronized (LOCK) {
            Reg r = new Reg(query, listener);
            r.node = at(query.path);
            r.result = query.result(r.node);
            regs.add(r);
            events(r, null, r.result);
        }
    }

    static void once(Query query, final ValueEventListener listener) {
        synchronized (LOCK) {
            final DataSnapshot snapshot = new DataSnapshot(query.getRef(), query.result(at(query.path)));
            onMain(new Runnable() {
                @Override
                public void run() {
                    listener.onDataChange(snapshot);
                }
            });
        }
    }

    /** On a plain reference this removes the listener from every query at that path, as the real client does. */
    static void unlisten(Query query, Object listener) {
        synchronized (LOCK) {
            for (Iterator<Reg> it = regs.iterator(); it.hasNext(); ) {
                Reg r = it.next();
                if (r.listener == listener && r.query.path.equals(query.path)
                        && (query.plain() || query.spec().equals(r.query.spec()))) {
                    r.live = false;
                    it.remove();
                }
            }
        }
    }

    /** Posts a value event, or the per-child events (removed, added, moved, changed) from old to now. */
    @SuppressWarnings("unchecked")
    private static void events(Reg r, Object old, Object now) {
        DatabaseReference ref = r.query.getRef();
        if (r.listener instanceof ValueEventListener) {
            post(r, VALUE, new DataSnapshot(ref, now), null);
            return;
        }
        Map<String, Object> before = old instanceof Map ? (Map<String, Object>) old : Collections.<String, Object>emptyMap();
        Map<String, Object> after = now instanceof Map ? (Map<String, Object>) now : Collections.<String, Object>emptyMap();
        for (Map.Entry<String, Object> e : before.entrySet()) {
            if (!after.containsKey(e.getKey())) post(r, REMOVED, new DataSnapshot(ref.child(e.getKey()), e.getValue()), null);
        }
        for (int kind = ADDED; kind <= CHANGED; kind++) {
            String prev = null;
            for (Map.Entry<String, Object> e : after.entrySet()) {
                String key = e.getKey();
                Object was = before.get(key);
                boolean raise = kind == ADDED ? was == null : was != null && !was.equals(e.getValue())
                        && (kind == CHANGED || r.query.moved(was, e.getValue()));
                if (raise) post(r, kind, new DataSnapshot(ref.child(key), e.getValue()), prev);
                prev = key;
            }
        }
    }

    private static void post(final Reg r, final int kind, final DataSnapshot s, final String prev) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!r.live) return;
                // Nothing in this stub ever calls onCancelled; the real client calls it when a
                // listener is cancelled, for example by a permission failure.
                if (kind == VALUE) {
                    ((ValueEventListener) r.listener).onDataChange(s);
                    return;
                }
                ChildEventListener l = (ChildEventListener) r.listener;
                if (kind == ADDED) l.onChildAdded(s, prev);
                else if (kind == MOVED) l.onChildMoved(s, prev);
                else if (kind == CHANGED) l.onChildChanged(s, prev);
                else l.onChildRemoved(s);
            }
        });
    }
}

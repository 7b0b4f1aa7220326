// Stands in for the Firebase Realtime Database client: a sorted, filtered and limited view of a node.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final String VALUE = "$value";

    final List<String> path;
    private String orderBy;
    private Object start, end;
    private int limit;
    private boolean last;

    Query(List<String> path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.last = last;
        return q;
    }

    /**
     * Replaces any earlier ordering, whereas the real client throws IllegalArgumentException when
     * a second orderBy call is made on the same query.
     */
    private Query order(String by) {
        Query q = copy();
        q.orderBy = by;
        return q;
    }

    /**
     * A later startAt, endAt or equalTo just overwrites the bound, whereas the real client throws
     * when the same bound is set twice.
     */
    private Query range(Object from, Object to) {
        Query q = copy();
        if (from != null) q.start = from;
        if (to != null) q.end = to;
        return q;
    }

    /**
     * Zero or negative limits are accepted here, and zero means no limit; the real client rejects
     * a non-positive limit and any second limit call.
     */
    private Query limit(int n, boolean fromEnd) {
        Query q = copy();
        q.limit = n;
        q.last = fromEnd;
        return q;
    }

    public Query orderByChild(String path) {
        return order(path);
    }

    public Query orderByValue() {
        return order(VALUE);
    }

    public Query startAt(String value) {
        return range(value, null);
    }

    public Query startAt(double value) {
        return range(value, null);
    }

    public Query startAt(boolean value) {
        return range(value, null);
    }

    public Query endAt(String value) {
        return range(null, value);
    }

    public Query endAt(double value) {
        return range(null, value);
    }

    public Query endAt(boolean value) {
        return range(null, value);
    }

    public Query equalTo(String value) {
        return range(value, value);
    }

    public Query equalTo(double value) {
        return range(value, value);
    }

    public Query equalTo(boolean value) {
        return range(value, value);
    }

    public Query limitToFirst(int limit) {
        return limit(limit, false);
    }

    public Query limitToLast(int limit) {
        return limit(limit, true);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Repo.listen(this, listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Repo.listen(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Repo.once(this, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        Repo.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Repo.unlisten(this, listener);
    }

    boolean plain() {
        return orderBy == null && start == null && end == null && limit == 0;
    }

    String spec() {
        return orderBy + "|" + start + "|" + end + "|" + limit + "|" + last;
    }

    /** The value the child sorts by: nothing (key order), itself or the value at orderBy. */
    private Object sortValue(Object node) {
        if (orderBy == null) return null;
        return orderBy.equals(VALUE) ? node : Repo.read(node, Repo.split(orderBy), 0);
    }

    private int compare(Object a, Object b) {
        return Repo.compareValues(a, b);
    }

    boolean moved(Object before, Object after) {
        return orderBy != null && compare(sortValue(before), sortValue(after)) != 0;
    }

    /** The query's result for the node at its path: the node itself, or its matching children in order. */
    @SuppressWarnings("unchecked")
    Object result(Object node) {
        if (plain()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            Object v = sortValue(e.getValue());
            if ((start == null || compare(v, start) >= 0) && (end == null || compare(v, end) <= 0)) {
                children.add(e);
            }
        }
        Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
            @Override
            public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                int c = Query.this.compare(sortValue(a.getValue()), sortValue(b.getValue()));
                return c != 0 ? c : Repo.KEYS.compare(a.getKey(), b.getKey());
            }
        });
        if (limit > 0 && children.size() > limit) {
            children = last ? children.subList(children.size() - limit, children.size()) : children.subList(0, limit);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }
}

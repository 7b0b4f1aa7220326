// Stands in for the Firebase Realtime Database client: the value a transaction reads and replaces.
package com.google.firebase.database;

public class MutableData {
    Object node;

    MutableData(Object node) {
        this.node = node;
    }

    public Object getValue() {
        return Mapper.plain(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Mapper.fromNode(node, valueType);
    }

    public void setValue(Object value) {
        node = Mapper.toNode(value, System.currentTimeMillis());
    }
}

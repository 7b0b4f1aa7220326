// Stand-in for FirebaseUI's adapter options (com.firebase.ui.database.FirebaseRecyclerOptions):
// the query (or key query plus data reference) and the model class.
package com.firebase.ui.database;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

public class FirebaseRecyclerOptions<T> {

    final Query query;
    final DatabaseReference dataRef;
    final Class<T> modelClass;

    private FirebaseRecyclerOptions(Query query, DatabaseReference dataRef, Class<T> modelClass) {
        this.query = query;
        this.dataRef = dataRef;
        this.modelClass = modelClass;
    }

    public static class Builder<T> {

        private Query query;
        private DatabaseReference dataRef;
        private Class<T> modelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            this.query = query;
            this.modelClass = modelClass;
            return this;
        }

        // Each child key of keyQuery names the row's node under dataRef.
        public Builder<T> setIndexedQuery(Query keyQuery, DatabaseReference dataRef, Class<T> modelClass) {
            this.query = keyQuery;
            this.dataRef = dataRef;
            this.modelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            return new FirebaseRecyclerOptions<>(query, dataRef, modelClass);
        }
    }
}

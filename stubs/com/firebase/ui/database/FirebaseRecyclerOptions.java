/*
 * Stand-in for FirebaseUI Database's FirebaseRecyclerOptions: the query a FirebaseRecyclerAdapter
 * listens to and the class each child is mapped to. Not the FirebaseUI implementation.
 */
package com.firebase.ui.database;

import com.google.firebase.database.Query;

/**
 * Carries the query and model class set by Builder.setQuery, which rejects nulls; build throws
 * IllegalStateException until setQuery is called.
 */
public class FirebaseRecyclerOptions<T> {

    private final Query mQuery;
    private final Class<T> mModelClass;

    private FirebaseRecyclerOptions(Query query, Class<T> modelClass) {
        mQuery = query;
        mModelClass = modelClass;
    }

    Query getQuery() {
        return mQuery;
    }

    Class<T> getModelClass() {
        return mModelClass;
    }

    public static class Builder<T> {

        private Query mQuery;
        private Class<T> mModelClass;

        public Builder<T> setQuery(Query query, Class<T> modelClass) {
            if (query == null || modelClass == null) {
                throw new NullPointerException("query and modelClass must not be null");
            }
            mQuery = query;
            mModelClass = modelClass;
            return this;
        }

        public FirebaseRecyclerOptions<T> build() {
            if (mQuery == null) {
                throw new IllegalStateException("Call setQuery before build");
            }
            return new FirebaseRecyclerOptions<>(mQuery, mModelClass);
        }
    }
}

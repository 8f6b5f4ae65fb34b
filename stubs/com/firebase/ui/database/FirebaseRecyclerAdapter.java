/*
 * Stand-in for FirebaseUI Database's FirebaseRecyclerAdapter: while listening it holds the query's
 * children in query order, maps each with DataSnapshot.getValue(modelClass) when first asked for
 * it, and calls notifyDataSetChanged() after every change. Not the FirebaseUI implementation.
 */
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final FirebaseRecyclerOptions<T> mOptions;
    private final List<DataSnapshot> mSnapshots = new ArrayList<>();
    private final List<T> mItems = new ArrayList<>();
    private boolean mListening;

    /**
     * Each change reloads the whole query result here, whereas FirebaseUI's adapter follows
     * children one at a time and reports item-level changes.
     */
    private final ValueEventListener mListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            mSnapshots.clear();
            mItems.clear();
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                mSnapshots.add(child);
                // Mapped on first getItem, as FirebaseUI parses lazily.
                mItems.add(null);
            }
            notifyDataSetChanged();
        }

        // A cancelled listen is ignored here; FirebaseUI's adapter passes the error to its
        // overridable onError.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        mOptions = options;
    }

    public void startListening() {
        if (!mListening) {
            mListening = true;
            mOptions.getQuery().addValueEventListener(mListener);
        }
    }

    public void stopListening() {
        if (mListening) {
            mListening = false;
            mOptions.getQuery().removeEventListener(mListener);
            mSnapshots.clear();
            mItems.clear();
            notifyDataSetChanged();
        }
    }

    public T getItem(int position) {
        T item = mItems.get(position);
        if (item == null) {
            item = mSnapshots.get(position).getValue(mOptions.getModelClass());
            mItems.set(position, item);
        }
        return item;
    }

    /** The reference of the child shown at position. */
    public DatabaseReference getRef(int position) {
        return mSnapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return mListening ? mSnapshots.size() : 0;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}

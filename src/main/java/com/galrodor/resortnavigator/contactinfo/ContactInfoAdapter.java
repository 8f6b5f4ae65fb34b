/*
 * Shows each contact's name, position and phone in a RecyclerView row, fed by a FirebaseUI query.
 * onCreateViewHolder stores the parent's Context and an analytics instance in fields, and
 * onBindViewHolder passes both to ResortNavigatorUtils.manageCallButton. RecyclerView creates a
 * holder before it binds one, so the fields are set by the time any row is bound. MyHolder looks
 * up its four views once for each inflated row.
 */
package com.galrodor.resortnavigator.contactinfo;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.ContactInfo;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

class ContactInfoAdapter extends FirebaseRecyclerAdapter<ContactInfo, ContactInfoAdapter.MyHolder> {

    /**
     * Set in onCreateViewHolder, not in the constructor, so it is null until the first row has
     * been created.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Taken from the RecyclerView's parent in onCreateViewHolder, so every row in one list shares
     * it.
     */
    private Context mContext;

    ContactInfoAdapter(FirebaseRecyclerOptions<ContactInfo> options) {
        super(options);
    }

    @Override
    protected void onBindViewHolder(@NonNull MyHolder holder, int position, @NonNull ContactInfo model) {
        holder.nameTextView.setText(model.getName());
        holder.positionTextView.setText(model.getPosition());

        // A true result means the phone icon handles calling, or there is no phone and
        // manageCallButton hid the icon. Both views' visibility is set each time because a
        // recycled holder may still hold the other state.
        holder.phoneImageView.setVisibility(View.VISIBLE);
        if (ResortNavigatorUtils.manageCallButton(model.getPhone(), mContext,
                holder.phoneImageView, model.getName(),
                mFirebaseAnalytics)) {
            //We can make the call so hide the view
            holder.phoneTextView.setVisibility(View.GONE);
        } else {
            // The number text is written only in this branch. In the other branch the view may
            // keep a recycled row's old number, but it is hidden there.
            holder.phoneTextView.setText(model.getPhone());
            //Otherwise display the number so it can be read
            holder.phoneTextView.setVisibility(View.VISIBLE);
            holder.phoneImageView.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public ContactInfoAdapter.MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each new holder overwrites both fields. Rows of the same RecyclerView get the same
        // parent context, so the overwrite changes nothing.
        mContext = parent.getContext();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the layout parameters from the XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_contact, parent, false);
        return new ContactInfoAdapter.MyHolder(view);
    }

    public static class MyHolder extends RecyclerView.ViewHolder {

        TextView nameTextView;
        TextView positionTextView;
        TextView phoneTextView;
        ImageView phoneImageView;

        /**
         * The view lookups run once per holder, and each later bind reuses these references.
         */
        public MyHolder(View itemView) {
            super(itemView);

            nameTextView = itemView.findViewById(R.id.list_name);
            positionTextView = itemView.findViewById(R.id.list_position);
            phoneTextView = itemView.findViewById(R.id.list_phone);
            phoneImageView = itemView.findViewById(R.id.list_phone_icon);
        }
    }
}

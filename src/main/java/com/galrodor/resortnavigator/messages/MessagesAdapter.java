/*
 * Binds a Firebase query of Message objects to collapsible list rows. The constructor sets the
 * date formatters to the location's time zone and stores the member-hosted setting, scan
 * permission, topic set and the message id to open. Each bind collapses rows outside the topic
 * set, and expired rows on the "messages" menu or where member hosting is off. For the others it
 * sets the title, a live read-state color, an optional scanner button and a header click that
 * marks the message read and fills the body on first open. Each holder keeps its read listener so
 * a reused row drops the old one before listening again.
 */
package com.galrodor.resortnavigator.messages;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.Message;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.QRCodeScannerActivity;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Calendar;
import java.util.Set;

import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

class MessagesAdapter extends FirebaseRecyclerAdapter<Message, MessagesAdapter.MyHolder> {
    private RecyclerView mRecyclerView;
    private Activity mContext;
    private String mUserId;
    private String mNode;
    private DateTimeFormatter df = DateTimeFormat.forPattern("h:mm a");
    /**
     * Used for the effective and end dates shown in an opened row; the constructor moves it to the
     * location's time zone.
     */
    private DateTimeFormatter day = DateTimeFormat.forPattern("E M/d h:mm a");
    /**
     * Milliseconds before a message's effective time from which the QR code and scanner appear; 0
     * means from any time.
     */
    private long mMinutesBefore;
    private int mColorAccent;
    private Boolean canScan;
    private String messageId;
    private String mLocationID;
    private CampgroundLocation mLocation;
    private Boolean allowMemberHosted;
    private StyleUtils su;
    private Boolean sentOldEventCall = false;
    private Set<String> topics;
    private static final String TAG = "MessagesAdapter";

    MessagesAdapter(FirebaseRecyclerOptions<Message> options, Activity context, String node, Boolean userCanScan,
                    String messageId, CampgroundLocation locationObj, Set<String> topics){
        super(options);
        mContext = context;
        mLocationID = locationObj.getID();
        mLocation = locationObj;
        DateTimeZone timezone = DateTimeZone.forID(locationObj.getTimeZone());
        df = df.withZone(timezone);
        day = day.withZone(timezone);
        allowMemberHosted = locationObj.getAllowMemberHosted();
        mUserId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        mNode = node;
        su = new StyleUtils(context);
        mColorAccent = su.getColorAccent();
        canScan = userCanScan;
        // The resource holds minutes, converted to milliseconds: a value of 30 gives 30 * 60 *
        // 1000 = 1,800,000.
        mMinutesBefore = Long.parseLong(mContext.getString(R.string.time_to_display_qr)) * 60 * 1000;
        this.messageId = messageId;
        this.topics = topics;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so an opened row can be scrolled into view.
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        // Forwards to the three-argument bind with the item for that position.
        onBindViewHolder(holder, position, getItem(position));
    }

    @Override
    protected void onBindViewHolder(@NonNull final MyHolder holder, final int position, @NonNull final Message model) {
        // Filters - Topics and endDate
        if (!topics.contains(model.getUserGroup()) || !topics.contains(model.getCategory())) { // Collapse messages outside the user's topics
            // Collapsing to zero height instead of leaving the item out keeps positions aligned
            // with the query's snapshots. Both the user group and the category must be in the set:
            // "all" with "currentGuest" shows, an unknown category hides.
            holder.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        } else {
            // Full height is restored because a reused holder may have been collapsed for an
            // earlier message.
            holder.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            String prefix = "";
            // An end time of 0 means no end. A past end time adds the expired prefix; on other
            // menus with member hosting allowed the row stays visible with that prefix.
            if ((model.getEndTime() < Calendar.getInstance().getTimeInMillis()) && model.getEndTime() != 0) {
                prefix = mContext.getString(R.string.expired_text);
                //      Collapse expired messages
                if (mNode.equals("messages") || !allowMemberHosted) {
                    holder.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
                    if (!sentOldEventCall) {
                        sentOldEventCall = true;
                    }
                }
            }
            // With no prefix the title starts with a single space.
            holder.titleTextView.setText(prefix + " " + model.getTitle());
            // Cleared and closed so the header click sees an empty body and loads the details once.
            holder.descriptionTextView.setText("");
            holder.bodyRelativeLayout.setVisibility(View.GONE);
            // The scanner shows when the user may scan, the message wants a QR code and now is
            // past effective time minus the lead time. With a 10:00 effective time and a 30-minute
            // lead it appears from 9:30.
            if (((Calendar.getInstance().getTimeInMillis() > model.getEffectiveTime() - mMinutesBefore) || mMinutesBefore == 0) && canScan && model.getDisplayQR()) {
                holder.scannerImageView.setVisibility(View.VISIBLE);
                holder.scannerImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, QRCodeScannerActivity.class);
                        intent.putExtra("qrCodeType", "message-scan");
                        intent.putExtra("currentLocationParcel", mLocation);
                        // The key is read at click time from the holder's current position,
                        // because the bound position can shift after items change.
                        intent.putExtra("qrCodeID", MessagesAdapter.this.getRef(holder.getAdapterPosition()).getKey());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.scannerImageView.setVisibility(View.GONE);
            }
            // Per user, location and message read flag; the header click sets it and the listener
            // below follows it.
            final DatabaseReference dbRef = FirebaseUtils.getDatabaseRef(mContext).child("users/" + mUserId + "/campground-locations/" + mLocationID + "/messages/" + MessagesAdapter.this.getRef(position).getKey() + "/read");

            // Keeps the title color live: a missing or false flag shows the accent color (unread),
            // true shows the read color. The listener of the holder's earlier message goes first.
            if (holder.readListener != null) {
                holder.readRef.removeEventListener(holder.readListener);
            }
            holder.readRef = dbRef;
            holder.readListener = dbRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    if (dataSnapshot == null || dataSnapshot.getValue() == null || !(Boolean) dataSnapshot.getValue()) {
                        holder.titleTextView.setTextColor(mColorAccent);
                    } else {
                        holder.titleTextView.setTextColor(ContextCompat.getColor(mContext, R.color.app_color_accent_text));
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });

            holder.headerRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every header click marks the message read, and the live listener then
                    // switches the title to the read color.
                    dbRef.setValue(true);

                    if (holder.bodyRelativeLayout.getVisibility() == View.GONE) { // Show it
                        holder.bodyRelativeLayout.setVisibility(View.VISIBLE);
                        // The body is filled only on the first open after a bind, because binding
                        // clears the description.
                        if (holder.descriptionTextView.getText() == null || holder.descriptionTextView.getText().equals("")) {
                            holder.descriptionTextView.setText(model.getDescription());
                            // Unlike the scanner button, the QR code does not depend on scan
                            // permission; it encodes the user id and the message key as JSON.
                            if (((Calendar.getInstance().getTimeInMillis() > model.getEffectiveTime() - mMinutesBefore) || mMinutesBefore == 0) && model.getDisplayQR()) {
                                JSONObject jsonObject = new JSONObject();
                                try {
                                    jsonObject.put("qrCodeUser", mUserId);
                                    jsonObject.put("qrCodeID", MessagesAdapter.this.getRef(holder.getAdapterPosition()).getKey());
                                    ResortNavigatorUtils.getQRCode(jsonObject.toString(), holder.qrCodeImageView, mContext);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                holder.qrCodeImageView.setVisibility(View.VISIBLE);

                            } else {
                                holder.qrCodeImageView.setVisibility(View.GONE);
                            }
                            holder.effectiveDateValueTextView.setText(day.print(model.getEffectiveTime()));

                            // Only a positive end time shows the end-date label and value.
                            if (model.getEndTime() > 0) {
                                holder.endDateLabelTextView.setVisibility(View.VISIBLE);
                                holder.endDateValueTextView.setVisibility(View.VISIBLE);
                                holder.endDateValueTextView.setText(day.print(model.getEndTime()));

                            } else {
                                holder.endDateLabelTextView.setVisibility(View.GONE);
                                holder.endDateValueTextView.setVisibility(View.GONE);

                            }

                            su.wrapHours(holder.contentWrapperRelativeLayout);

                            ResortNavigatorUtils.insertDrawable(model.getDrawable(), holder.drawableImageView);
                            // The row is scrolled into view once its body has content.
                            ResortNavigatorUtils.scrollToItem(holder.titleTextView, mRecyclerView, holder.getAdapterPosition());
                        }
                    } else { // Hide it
                        holder.bodyRelativeLayout.setVisibility(View.GONE);
                    }
                }
            });
            // Expand the message this screen was opened for
            if (MessagesAdapter.this.getRef(position).getKey().equals(messageId)) {
                holder.headerRelativeLayout.performClick();
            }
        }
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_messages, parent, false);
        return new MyHolder(v);
    }

    /**
     * Holds the views of one row, found once by id, and the read listener attached to the message
     * it was last bound to.
     */
    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;
        TextView descriptionTextView;
        RelativeLayout bodyRelativeLayout;
        ImageView qrCodeImageView;
        ImageView scannerImageView;
        TextView effectiveDateValueTextView;
        TextView endDateLabelTextView;
        TextView endDateValueTextView;
        RelativeLayout contentWrapperRelativeLayout;
        public View view;
        RelativeLayout headerRelativeLayout;
        ImageView expandImageView;
        SimpleDraweeView drawableImageView;
        // the read flag listened to for the message bound last
        DatabaseReference readRef;
        /**
         * Returned by addValueEventListener and kept so the next bind can remove it from readRef.
         */
        ValueEventListener readListener;

        public MyHolder(View v) {
            super(v);
            view = v;
            titleTextView = v.findViewById(R.id.list_title);
            descriptionTextView = v.findViewById(R.id.description);
            expandImageView = v.findViewById(R.id.list_expand_image);
            headerRelativeLayout = v.findViewById(R.id.list_header);
            bodyRelativeLayout = v.findViewById(R.id.list_body);
            contentWrapperRelativeLayout = v.findViewById(R.id.content);
            qrCodeImageView = v.findViewById(R.id.qr_code);
            scannerImageView = v.findViewById(R.id.scanner);
            drawableImageView = v.findViewById(R.id.drawable);
            effectiveDateValueTextView = v.findViewById(R.id.effective_date_value);
            endDateLabelTextView = v.findViewById(R.id.end_date_label);
            endDateValueTextView = v.findViewById(R.id.end_date_value);
        }
    }
}

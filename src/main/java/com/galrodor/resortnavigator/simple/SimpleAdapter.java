/*
 * Binds each Simple entry to a collapsible row: the header shows the title and an expander icon,
 * and tapping it reveals the description and, when the entry has opening hours, a list of day
 * ranges with their times. On each expand the hours text is rebuilt by walking from Mon to Sun and
 * merging consecutive days whose hour lists hoursListEqual reports as equal. Label and time lines
 * go in order into the hours layout's existing TextView children through createTextView. The
 * static dateIndex holds that write position, is shared by every row, and is reset before each
 * fill.
 */
package com.galrodor.resortnavigator.simple;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Hours;
import com.galrodor.resortnavigator.model.Simple;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

import java.util.LinkedHashMap;
import java.util.List;

public class SimpleAdapter extends FirebaseRecyclerAdapter<Simple, SimpleAdapter.MyHolder> {

    /**
     * Index of the next hoursLayout child that createTextView fills; being static, one counter
     * serves every row and every adapter instance.
     */
    private static int dateIndex = 0;
    /**
     * Replaced on every onCreateViewHolder with a helper for the parent's context;
     * onBindViewHolder reads it, which works because a holder is always created before it is
     * bound.
     */
    private StyleUtils su;
    /**
     * Null until onAttachedToRecyclerView runs; it is used only to scroll an expanded row into
     * view.
     */
    private RecyclerView mRecyclerView;

    public SimpleAdapter(FirebaseRecyclerOptions<Simple> options) {
        super(options);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        su = new StyleUtils(parent.getContext());
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_simple, parent, false);
        return new MyHolder(v);
    }

    @Override
    protected void onBindViewHolder(@NonNull final MyHolder holder, int position,
                                    @NonNull final Simple model) {
        holder.titleTextView.setText(model.getTitle());
        holder.descriptionTextView.setText(model.getDescription());
        holder.expandImageView.setColorFilter(su.getColorAccent());
        // A recycled holder may still be expanded for its earlier item: every row starts collapsed.
        holder.contentWrapperRelativeLayout.setVisibility(View.GONE);
        holder.expandImageView.setImageResource(R.drawable.ic_expand_more_white_24dp);

        // Each bind installs a new listener, so a recycled holder's click always acts on the model
        // bound last.
        holder.headerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Change visibility and wrapping, as well as the image.
                if (holder.contentWrapperRelativeLayout.getVisibility() == View.GONE) {
                    holder.contentWrapperRelativeLayout.setVisibility(View.VISIBLE);
                    holder.expandImageView.setImageResource(R.drawable.ic_expand_less_white_24dp);

                    // Uses the holder's current adapter position, which can differ from the
                    // position passed to onBindViewHolder if rows have moved since.
                    ResortNavigatorUtils.scrollToItem(holder.descriptionTextView, mRecyclerView, holder.getAdapterPosition());


                    /* Start of code to handle the hours layout
                     * This will execute only if the current menu item has
                     * hours data associated with it */
                    LinkedHashMap<String, String> weekLayout = new LinkedHashMap<String, String>();
                    // The LinkedHashMap's insertion order fixes the walk from Mon to Sun, and its
                    // keys are the lookup keys into model.getHours().
                    weekLayout.put("Mon", "Monday");
                    weekLayout.put("Tue", "Tuesday");
                    weekLayout.put("Wed", "Wednesday");
                    weekLayout.put("Thu", "Thursday");
                    weekLayout.put("Fri", "Friday");
                    weekLayout.put("Sat", "Saturday");
                    weekLayout.put("Sun", "Sunday");

                    String textViewTitle = "";
                    String lastDay = "";
                    List<Hours> current_hours = null;
                    // Restart at the first child with every line hidden, so no line from an
                    // earlier fill (of this item or of a recycled row's earlier item) stays shown.
                    dateIndex = 0;
                    holder.hoursLayout.setVisibility(View.GONE);
                    for (int i = 0; i < holder.hoursLayout.getChildCount(); i++) {
                        holder.hoursLayout.getChildAt(i).setVisibility(View.GONE);
                    }
                    // Example: hoursListEqual matches Mon to Fri and Sat to Sun, but not Fri with
                    // Sat. Mon sets current_hours, and Tue to Fri only move lastDay to Fri. Sat
                    // writes "Mon - Fri" and its times, then takes Sat's list, and Sun moves
                    // lastDay. After the loop, "Sat - Sun" and its times are written: four lines
                    // in all.
                    if (model.getHours() != null) {
                        holder.hoursLayout.setVisibility(View.VISIBLE);

                        // Get each of the days (Mon, Tue, etc. ) from the shorthand weekLayout to loop through
                        for(String key : weekLayout.keySet()){
                            List<Hours> iteration_hours = null;

                            // An empty title marks only the first day, because every pass that
                            // gets past the comparison ends by setting textViewTitle to the key.
                            if (textViewTitle.equals("")) {
                                // first iteration, set current hours to the iteration hours
                                current_hours = model.getHours().get(key);
                            } else {
                                iteration_hours = model.getHours().get(key);
                                if (Hours.hoursListEqual(current_hours, iteration_hours)) {
                                    // if the current hours equal to the iteration hours, set the last day to key (building range)
                                    lastDay = key;
                                    // continue skips the title update, so textViewTitle keeps the
                                    // first day of the running range.
                                    continue;
                                } else {
                                    if (!lastDay.equals("")) {
                                        // if lastDay is not empty, the previous iteration(s) had the the same hours
                                        // Here is where we write the day - same_day TextView
                                        textViewTitle += " - " + lastDay;
                                    }

                                    // The range label is written before its times, so the filled
                                    // children alternate between label and times.
                                    createTextView(holder.hoursLayout, textViewTitle);

                                    // Then we write the hours values to a new TextView
                                    if (current_hours == null) {
                                        // A range whose list is missing from the map is shown as
                                        // "Closed".
                                        createTextView(holder.hoursLayout, "Closed");
                                    } else {
                                        StringBuilder dayHours = null;
                                        // Several periods in one day are joined with newlines,
                                        // e.g. 8:00–11:00 and 17:00–21:00 give "8:00 -
                                        // 11:00\n17:00 - 21:00"; an empty list leaves dayHours
                                        // null, so that label gets no time line.
                                        for (Hours time : current_hours) {
                                            if (dayHours == null) {
                                                dayHours = new StringBuilder();
                                            } else {
                                                dayHours.append("\n");
                                            }
                                            dayHours.append(time.getOpen());
                                            dayHours.append(" - ");
                                            dayHours.append(time.getClose());
                                        }
                                        if (dayHours != null) {
                                            createTextView(holder.hoursLayout, dayHours.toString());
                                        }
                                    }

                                    // After that is done, set our hours to our iteration hours
                                    current_hours = iteration_hours;
                                    // The day that broke the range becomes the new range, carrying
                                    // its own list and no end day yet.
                                    lastDay = "";
                                }
                            }
                            textViewTitle = key;
                        }

                        // Inside the loop a range is only written once a later day differs, so the
                        // last range, which always includes Sun, is written here.
                        String finalDay;
                        if (!lastDay.equals("")) {
                            finalDay = textViewTitle + " - " + lastDay;

                        } else {
                            finalDay = textViewTitle;
                        }
                        createTextView(holder.hoursLayout, finalDay);

                        if (current_hours == null) {
                            createTextView(holder.hoursLayout, "Closed");
                        } else {
                            StringBuilder dayHours = null;
                            for (Hours time : current_hours) {
                                if (dayHours == null) {
                                    dayHours = new StringBuilder();
                                } else {
                                    dayHours.append("\n");
                                }
                                dayHours.append(time.getOpen());
                                dayHours.append(" - ");
                                dayHours.append(time.getClose());
                            }
                            if (dayHours != null) {
                                createTextView(holder.hoursLayout, dayHours.toString());
                            }
                        }
                    }
                    // End of code that handles hours

                    su.wrapHours(holder.contentWrapperRelativeLayout);

                } else {
                    holder.contentWrapperRelativeLayout.setVisibility(View.GONE);
                    holder.expandImageView.setImageResource(R.drawable.ic_expand_more_white_24dp);
                }
            }
        });


    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    /**
     * Looks up the row's views once per holder so every bind reuses them; hoursLayout's children
     * are the TextViews that createTextView fills by index.
     */
    public class MyHolder extends RecyclerView.ViewHolder {

        public ImageView expandImageView;
        public TextView titleTextView;
        public TextView descriptionTextView;
        public RelativeLayout contentWrapperRelativeLayout;
        public ViewGroup hoursLayout;
        RelativeLayout headerRelativeLayout;

        public MyHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.list_title);
            descriptionTextView = (TextView) itemView.findViewById(R.id.description);
            expandImageView = (ImageView) itemView.findViewById(R.id.list_expand_image);
            headerRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.list_header);
            contentWrapperRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.content);
            hoursLayout = (ViewGroup) itemView.findViewById(R.id.hours);
        }
    }

    /**
     * Precondition: the child at dateIndex must be a TextView, and the layout needs one child per
     * line written, up to 14 when all seven days differ. Each call uses one child and advances
     * dateIndex.
     */
    private static void createTextView(ViewGroup hoursView, String text) {
        TextView tv = (TextView) hoursView.getChildAt(dateIndex);
        tv.setText(text);
        tv.setVisibility(View.VISIBLE);
        dateIndex++;
    }

}

/*
 * Binds each menu item from the Firebase query to a tile with its name and an icon taken from the
 * app's own drawables, chosen by the location's icon set plus the item's icon name. Tapping the
 * icon opens the activity whose class name the item stores, passing the location, item id and item
 * name. The context captured in onCreateViewHolder is the one that starts that activity.
 */
package com.galrodor.resortnavigator.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.GridMenuItem;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;

class GridMenuAdapter extends FirebaseRecyclerAdapter<GridMenuItem, GridMenuAdapter.MyHolder> {

    /**
     * Taken from the parent in onCreateViewHolder, which runs before a holder is bound, so it is
     * set when a click arrives.
     */
    private Context mContext;
    private CampgroundLocation mLocation;

    GridMenuAdapter(FirebaseRecyclerOptions<GridMenuItem> gridMenuItems, CampgroundLocation location)
    {
        super(gridMenuItems);
        mLocation = location;
    }

    @Override
    protected void onBindViewHolder(@NonNull MyHolder holder, final int position,
                                    @NonNull final GridMenuItem model) {
        holder.nameTextView.setText(model.getName());

        Context context = holder.draweeView.getContext();

        // E.g. icon set "summer" and icon "map" look up drawable "summer_map"; its numeric id
        // becomes the path of a "res" URI for the drawee. A name with no drawable yields id 0.
        Uri uri = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(context.getResources().getIdentifier(
                        mLocation.getIconSet() + "_" + model.getIcon(),
                        "drawable", context.getPackageName())))
                .build();

        holder.draweeView.setImageURI(uri);
        holder.draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainMenuIntent = null;
                String menuActivity = model.getActivity();
                try {
                    // The item's activity value must be a fully qualified class name; an unknown
                    // one prints a stack trace, leaves the intent null and nothing opens.
                    Class<?> c = Class.forName(menuActivity);
                    mainMenuIntent = new Intent(v.getContext(), c);
                    mainMenuIntent.putExtra("currentLocationParcel", mLocation);
                    mainMenuIntent.putExtra("menuId", model.getId());
                    // MapsActivity reads "menuName" as its toolbar title.
                    mainMenuIntent.putExtra("menuName", model.getName());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                if (mainMenuIntent != null) {
                    mContext.startActivity(mainMenuIntent);
                }
            }
        });
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        // Inflate the custom layout
        View gridMenuItemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_grid_menu, parent, false);
        // Return a new holder instance
        return new MyHolder(gridMenuItemView);
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView draweeView;
        TextView nameTextView;

        public MyHolder(View gridMenuItemView) {
            super(gridMenuItemView);
            draweeView = (SimpleDraweeView) gridMenuItemView.findViewById(R.id.menu_icon);
            nameTextView = (TextView) gridMenuItemView.findViewById(R.id.menu_text);
        }
    }
}

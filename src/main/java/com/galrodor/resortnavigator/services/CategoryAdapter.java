/*
 * Shows a grid of Firebase categories as icons with names. Tapping an icon hides the grid and
 * fills a second RecyclerView with the businesses stored under dbContext/categoryId. The
 * categoryView flag records which of the two lists is showing: a tap sets it false, and the owner
 * reads and resets it through the getter and setter when it returns to the grid. The icon set
 * stored in shared preferences is read once in the constructor and prefixes every icon name.
 */
package com.galrodor.resortnavigator.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.business.BusinessAdapter;
import com.galrodor.resortnavigator.model.Business;
import com.galrodor.resortnavigator.model.Category;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.database.DatabaseReference;

public class CategoryAdapter extends FirebaseRecyclerAdapter<Category, CategoryAdapter.MyHolder> {
    /**
     * Static, so all instances share it and each constructor overwrites it; clicks in any instance
     * use the most recently set reference.
     */
    private static DatabaseReference mLocationDatabase;
    private RecyclerView categoryRecyclerView;
    private RecyclerView servicesRecyclerView;
    private String dbContext;
    /**
     * True while the grid is showing, false once a category has been tapped.
     */
    private Boolean categoryView = true;
    private String iconSet;


    public CategoryAdapter(FirebaseRecyclerOptions<Category> options, final RecyclerView servicesRecyclerView, final RecyclerView categoryRecyclerView, final String dbContext) {
        super(options);
        this.categoryRecyclerView = categoryRecyclerView;
        this.servicesRecyclerView = servicesRecyclerView;
        // The business list gets its layout manager here, so each tap only has to set an adapter
        // on it.
        this.servicesRecyclerView.setLayoutManager(new LinearLayoutManager(this.servicesRecyclerView.getContext()));
        mLocationDatabase = FirebaseUtils.getDatabaseLocationRef(this.categoryRecyclerView.getContext());
        this.dbContext = dbContext;

        SharedPreferences sharedPreferences = categoryRecyclerView.getContext().getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        // Reads "iconSet" from the "resort_navigator" preferences, defaulting to "vintage". The
        // underscore appended next means icon "spa" resolves to the drawable "vintage_spa".
        iconSet = sharedPreferences.getString("iconSet", "vintage");
        iconSet += "_";
    }

    @Override
    protected void onBindViewHolder(@NonNull MyHolder viewHolder, int i, @NonNull final Category category) {
        // Rows whose category has no id are left unbound, so a recycled holder keeps the text and
        // icon of the row it last showed.
        if (category.getId() != null) {
            viewHolder.nameTextView.setText(category.getName());
            Context context = viewHolder.draweeView.getContext();

            // Looks up the drawable by name and wraps its numeric id in a "res" URI path, which
            // the SimpleDraweeView loads. getIdentifier returns 0 when no drawable has that name,
            // which gives path "0".
            Uri uri = new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(context.getResources().getIdentifier(iconSet + category.getIcon(), "drawable", context.getPackageName())))
                    .build();
            viewHolder.draweeView.setImageURI(uri);

            viewHolder.draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Clearing the flag first lets the owner tell that the business list is
                    // showing, which is how back and tab changes know to restore the grid.
                    categoryView = false;
                    categoryRecyclerView.setVisibility(View.GONE);
                    // For example, "services-local" with category id c7 reads services-local/c7.
                    DatabaseReference mDatabase = mLocationDatabase.child(dbContext).child(category.getId());
                    FirebaseRecyclerOptions<Business> options =
                            new FirebaseRecyclerOptions.Builder<Business>()
                                    .setQuery(mDatabase, Business.class)
                                    .build();
                    // Each tap builds and starts a new BusinessAdapter for the tapped category;
                    // the one it replaces stops listening.
                    if (servicesRecyclerView.getAdapter() != null) {
                        ((BusinessAdapter) servicesRecyclerView.getAdapter()).stopListening();
                    }
                    BusinessAdapter adapter = new BusinessAdapter(options, dbContext);
                    // The adapter listens from creation. It stops when the next tap replaces it or
                    // when its owner stops it. The replacement step casts any adapter already on
                    // the list to BusinessAdapter.
                    adapter.startListening();
                    servicesRecyclerView.setVisibility(View.VISIBLE);
                    servicesRecyclerView.setAdapter(adapter);
                }
            });
        }
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.list_item_grid_menu, viewGroup, false);
        return new MyHolder(view);
    }

    public static class MyHolder extends RecyclerView.ViewHolder {
        TextView nameTextView;
        SimpleDraweeView draweeView;

        public MyHolder(View itemView) {
            super(itemView);
            nameTextView = itemView.findViewById(R.id.menu_text);
            draweeView = itemView.findViewById(R.id.menu_icon);
        }
    }

    /**
     * The owner reads this to decide whether back should leave the screen or return to the grid.
     */
    public Boolean getCategoryView() {
        return categoryView;
    }

    public void setCategoryView(Boolean categoryView) {
        this.categoryView = categoryView;
    }
}

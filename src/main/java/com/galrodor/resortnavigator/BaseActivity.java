/*
 * Base activity that wraps each subclass layout in a navigation drawer and fills the drawer from
 * the current campground location. A subclass calls setContentView, which inflates the shared
 * drawer frame, nests the subclass layout in it and runs onCreateDrawer. onCreateDrawer finds the
 * location in the launching intent, the saved preferences or a one-time database read, and then
 * setActivityTheme builds the drawer header and footer. onResume rebuilds the menu rows for the
 * current sign-in state through DrawerAdapter. The toggle is created inside setContentView and
 * later used by onPostCreate, onConfigurationChanged, onOptionsItemSelected and onBackPressed, so
 * setContentView(int) must run first.
 */
package com.galrodor.resortnavigator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.model.CampgroundLocation;
import com.galrodor.resortnavigator.model.SocialMedia;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused","FieldCanBeLocal","Convert2Lambda"})
public class BaseActivity extends AppCompatActivity {
  private static final String TAG = "BaseActivity";
  // Campground whose details fill the drawer header; it stays null if none of the three sources in
  // onCreateDrawer yields one.
  protected CampgroundLocation mLocation;
  // Protected so DrawerAdapter rows can close the drawer after a choice.
  protected DrawerLayout drawerLayout;
  private ActionBarDrawerToggle drawerToggle;
  private Activity mContext;
  private ListView drawerList;
  // Shared by every BaseActivity instance and replaced each time a drawer is set up.
  protected static StyleUtils su;

  private void onCreateDrawer() {
    mContext = this;
    drawerLayout = findViewById(R.id.drawer_layout);
    Toolbar toolbar = findViewById(R.id.toolbar);
    su = new StyleUtils(this);

    setSupportActionBar(toolbar);
    // The title falls back to the app name unless the intent carries a menuName extra.
    String appTitle = getString(R.string.app_name);;
    if (getIntent().getExtras() != null) {
      if (getIntent().hasExtra("menuName")) {
        appTitle = getIntent().getStringExtra("menuName");
      }
    }
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setTitle(appTitle);
    }

    drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, 0, 0) {
    };

    // Registering the toggle as a drawer listener keeps the home icon in step with the drawer's
    // open state.
    drawerLayout.addDrawerListener(drawerToggle);

    // Set up menu
    drawerList = findViewById(R.id.left_drawer);
    SharedPreferences mPref = mContext.getSharedPreferences("resort_navigator",MODE_PRIVATE);
    SharedPreferences.Editor mEditor = mPref.edit();
    DatabaseReference mDbRef = FirebaseUtils.getDatabaseRef(this);
    String mJson = mPref.getString("currentLocationJson",null);
    String mLocationId = getString(R.string.app_db_location);
    // Source order: an intent parcel wins and is written back to preferences, then cached JSON
    // from an earlier run, then a database read of the configured location id; if the id resource
    // is empty too, no header is built.
    if (getIntent().getExtras() != null && getIntent().hasExtra("currentLocationParcel")) {
      mLocation = getIntent().getParcelableExtra("currentLocationParcel");
      // Both the JSON and the id are stored, so later activities started without the parcel take
      // the cached branch.
      mEditor.putString("currentLocationJson",new Gson().toJson(mLocation));
      mEditor.putString("currentLocationID",mLocation.getID());
      mEditor.apply();
      setActivityTheme();
    } else if (mJson != null && !mJson.equals("")) {
      mLocation = new Gson().fromJson(mJson,CampgroundLocation.class);
      setActivityTheme();
    } else if (!mLocationId.equals("")) {
      // Single-value read: the callback runs later, so the header appears asynchronously and
      // mLocation is still null when onCreateDrawer returns.
      mDbRef.child("campground-locations").child(mLocationId).addListenerForSingleValueEvent(new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
          mLocation = dataSnapshot.getValue(CampgroundLocation.class);
          if (mLocation != null) {
            // setID stores the snapshot key on the object before it is themed and cached.
            mLocation.setID(dataSnapshot.getKey());
            setActivityTheme();
            // Marked favorite after the header is built but before caching, so the cached JSON
            // carries the flag.
            mLocation.setFavorite(true);
            mEditor.putString("currentLocationJson", new Gson().toJson(mLocation));
            mEditor.putString("currentLocationID", mLocation.getID());
            mEditor.apply();
          }
        }

        // A cancelled read leaves mLocation null and the drawer without a header.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
      });
    }

  }

  // Requires mLocation to be set, since every header field is read from it; each call adds one
  // more header and one more footer to the drawer list.
  protected void setActivityTheme() {
    FirebaseUtils.updateLocationRef(this);
    FirebaseUtils.getDatabaseLocationRef(this);

    //Set up header
    View headerView = getLayoutInflater().inflate(R.layout.drawer_list_header, null);
    View headerBackground = headerView.findViewById(R.id.drawer_background_header);
    // The background color comes from su, which onCreateDrawer sets before any call here.
    headerBackground.setBackgroundColor(su.getColorBackground());
    SimpleDraweeView mDrawerLogo = headerView.findViewById(R.id.header_image);

    ResortNavigatorUtils.setLocalOrRemoteDrawable(mDrawerLogo, this, mLocation.getLocalDrawerLogo(), mLocation.getDrawerLogo());

    //Header text
    TextView mName = headerView.findViewById(R.id.header_resort_name);
    mName.setText(mLocation.getName());

    //Header address
    TextView mAddress = headerView.findViewById(R.id.header_address);
    // Formats two lines, e.g. address 1 Lake Rd, city Bend, state OR, zip 97701 gives "1 Lake Rd"
    // then "Bend, OR 97701".
    mAddress.setText(mLocation.getAddress() + "\n" + mLocation.getCity() + ", " + mLocation.getState() + " " + mLocation.getZip());

    //Header phone number
    TextView phone = headerView.findViewById(R.id.header_phone);
    SpannableString phoneText = new SpannableString(mLocation.getPhone());
    // The underline spans the whole number so it reads as a link.
    phoneText.setSpan(new UnderlineSpan(),0,phoneText.length(),0);
    phone.setText(phoneText);
    phone.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // ACTION_VIEW with a tel: URI opens the dialer with the number filled in rather than
        // placing the call.
        String phoneUri = "tel:" + mLocation.getPhone();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(phoneUri));
        startActivity(intent);
      }
    });

    //Social Media links
    if (mLocation.getSocialMedia() != null) {
      if (mLocation.getSocialMedia().size() > 0) {
        LinearLayout mSocialMediaBar = headerView.findViewById(R.id.social_media_bar);
        for (final SocialMedia socialMedia : mLocation.getSocialMedia()) {
          SimpleDraweeView mSocialLink = new SimpleDraweeView(this);

          // Zero width with weight 1 splits the bar evenly, e.g. four links each take a quarter;
          // height is 80 pixels and the 1:1 aspect ratio keeps icons square.
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 80, 1);
          mSocialLink.setLayoutParams(layoutParams);
          mSocialLink.setAspectRatio(1);
          mSocialLink.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

          // A null entry still adds an empty view, which takes its share of the bar width.
          if (socialMedia != null) {
            if (socialMedia.getDrawable() == null || socialMedia.getDrawable().equals("")) {
              // With no drawable URL the icon is a bundled resource named from the site, e.g. site
              // "Facebook" looks up ic_facebook; getIdentifier returns 0 when no such resource
              // exists.
              int drawableResourceId = this.getResources().getIdentifier("ic_" + socialMedia.getSite().toLowerCase(), "drawable", this.getPackageName());
              mSocialLink.setActualImageResource(drawableResourceId);
            } else {
              mSocialLink.setImageURI(Uri.parse(socialMedia.getDrawable()));
            }

            mSocialLink.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(socialMedia.getUrl()));
                startActivity(intent);
              }
            });
          }

          mSocialMediaBar.addView(mSocialLink);
        }
      }
    }

    // Passing isSelectable false keeps taps on the header from counting as list item clicks.
    drawerList.addHeaderView(headerView, null, false);

    //Set up footer
    LayoutInflater footerInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    View footerView = footerInflater.inflate(R.layout.drawer_list_footer, null, false);
    drawerList.addFooterView(footerView);

  }

  @Override
  protected void onResume() {
    // The menu is rebuilt on every resume so the login or logout row follows the current sign-in
    // state, e.g. after returning from the sign-in screen.
    FirebaseAuth auth = FirebaseAuth.getInstance();
    FirebaseUser user = auth.getCurrentUser();

    List<Integer> menuItems = new ArrayList<>();
    // The selector row is a resource switch: the string must equal "true" exactly.
    if (getString(R.string.campground_selector_enable).equals("true"))
      menuItems.add(DrawerAdapter.FIND_ANOTHER_RESORT);
    // Anonymous users count as signed out and see Login.
    if (user == null || user.isAnonymous())
      menuItems.add(DrawerAdapter.LOGIN);
    else
      menuItems.add(DrawerAdapter.LOGOUT);
    // Row order is find another resort, login or logout, notifications, then staff view.
    menuItems.add(DrawerAdapter.NOTIFICATIONS);
    if (user != null && user.getEmail() != null) {
      // Staff view is added only when the signed-in email matches this address exactly.
      if (user.getEmail().equals("staff@example.com"))
        menuItems.add(DrawerAdapter.STAFF_VIEW);
    }
    DrawerAdapter drawerAdapter = new DrawerAdapter(this, R.layout.drawer_list_item, menuItems);
    drawerList.setAdapter(drawerAdapter);
    drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's items are Integer codes: the row's label is the text to show (the footer
        // has none).
        TextView label = view.findViewById(R.id.textview_menu_item);
        String item = label != null ? label.getText().toString() : null;
        Toast.makeText(getBaseContext(), item, Toast.LENGTH_SHORT).show();

      }
    });
    super.onResume();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The toggle consumes the home button tap to open or close the drawer; other items go to the
    // superclass.
    if (drawerToggle.onOptionsItemSelected(item)) {
      return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * When using the ActionBarDrawerToggle, you must call it during
   * onPostCreate() and onConfigurationChanged()...
   */

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Sync the toggle state after onRestoreInstanceState has occurred.
    drawerToggle.syncState();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Pass any configuration change to the drawer toggles
    drawerToggle.onConfigurationChanged(newConfig);
  }

  @Override
  public void setContentView(int layoutResID) {
    // Inflated with no parent; the subclass layout is then attached inside content_frame and the
    // whole drawer frame becomes the content view.
    DrawerLayout fullView = (DrawerLayout) getLayoutInflater().inflate(R.layout.activity_base, null);
    FrameLayout activityContainer = fullView.findViewById(R.id.content_frame);
    getLayoutInflater().inflate(layoutResID, activityContainer, true);
    super.setContentView(fullView);
    // Drawer setup runs last because it looks up views that exist only once the drawer frame is
    // the content view.
    onCreateDrawer();
  }

  @Override
  public void onBackPressed() {
    // Back closes an open drawer first and leaves the activity only when the drawer is already
    // closed.
    if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
      drawerLayout.closeDrawer(GravityCompat.START);
    } else {
      super.onBackPressed();
    }
  }

}

/*
 * Turns the integer menu codes chosen by BaseActivity into drawer rows, each with an icon and
 * label, and launches the matching screen when a row is tapped. The constructor fills static
 * code-to-label and code-to-icon-name maps. getView looks up both for the row's code and tints
 * them with the style's primary color, and the row's click listener closes the drawer before
 * starting the target activity. The context must be a BaseActivity, since getView casts it to
 * Activity and the click handler reaches its drawerLayout.
 */
package com.galrodor.resortnavigator;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.support.annotation.NonNull;
import android.support.v4.view.GravityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galrodor.resortnavigator.locations.LocationSelector;
import com.galrodor.resortnavigator.mainmenu.SettingsActivity;
import com.galrodor.resortnavigator.menu.GridMenuActivity;
import com.galrodor.resortnavigator.user.AuthUIActivity;
import com.galrodor.resortnavigator.utils.StyleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings({"FieldCanBeLocal", "WeakerAccess", "Convert2Lambda"})
public class DrawerAdapter extends ArrayAdapter<Integer> {
  private final Context mContext;
  private final int layoutResourceId;
  private StyleUtils su;
  private List<Integer> data = null;
  // Static maps are rebuilt by each constructor, so labels follow the resources of the latest
  // context passed in.
  private static Map<Integer,String> textMap;
  private static Map<Integer,String> iconMap;

  // These codes are the list items; BaseActivity picks which ones to show, and each code has an
  // entry in both maps.
  public static final int FIND_ANOTHER_RESORT = 1;
  public static final int STAFF_VIEW = 2;
  public static final int GUEST_VIEW = 3;
  public static final int LOGIN = 4;
  public static final int LOGOUT = 5;
  public static final int NOTIFICATIONS = 6;

  public DrawerAdapter(Context context, int layoutResourceId, List<Integer> data) {
    super(context, layoutResourceId, data);
    textMap = new HashMap<>();
    textMap.put(FIND_ANOTHER_RESORT,context.getString(R.string.drawer_item_find_another_resort));
    textMap.put(STAFF_VIEW,context.getString(R.string.drawer_item_staff_view));
    textMap.put(GUEST_VIEW,context.getString(R.string.drawer_item_guest_view));
    textMap.put(LOGIN,context.getString(R.string.drawer_item_login));
    textMap.put(LOGOUT,context.getString(R.string.drawer_item_logout));
    textMap.put(NOTIFICATIONS,context.getString(R.string.drawer_item_notifications));

    iconMap = new HashMap<>();
    iconMap.put(FIND_ANOTHER_RESORT,"ic_map_white_36dp");
    iconMap.put(STAFF_VIEW,"ic_map_white_36dp");
    iconMap.put(GUEST_VIEW,"ic_map_white_36dp");
    iconMap.put(LOGIN,"ic_power_settings_new_white_24dp");
    iconMap.put(LOGOUT,"ic_power_settings_new_white_24dp");
    iconMap.put(NOTIFICATIONS,"ic_notifications_white_24dp");

    mContext = context;
    su = new StyleUtils(context);
    this.layoutResourceId = layoutResourceId;
    this.data = data;
  }

  @Override
  @NonNull
  public View getView(int position, View convertView, @NonNull ViewGroup parent) {
    final Activity context = (Activity) mContext;
    LayoutInflater inflater = context.getLayoutInflater();
    // A fresh row is inflated for each call; convertView is not reused.
    View rowView = inflater.inflate(layoutResourceId, parent, false);

    ImageView iv = rowView.findViewById(R.id.imageview_cover_art);
    TextView tv = rowView.findViewById(R.id.textview_menu_item);

    // Final so the click listener below captures this row's code.
    final int option = data.get(position);

    // The icon name is resolved to a drawable id at bind time, e.g. LOGIN gives
    // ic_power_settings_new_white_24dp.
    iv.setImageResource(mContext.getResources().getIdentifier(iconMap.get(option),"drawable",mContext.getPackageName()));
    tv.setText(textMap.get(option));
    // Icon and text share the primary color from StyleUtils.
    iv.setColorFilter(su.getColorPrimary());
    tv.setTextColor(su.getColorPrimary());

    rowView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        ((BaseActivity) mContext).drawerLayout.closeDrawer(GravityCompat.START);
        Intent intent;
        switch (option) {
          case FIND_ANOTHER_RESORT:
            intent = new Intent(mContext,LocationSelector.class);
            // CLEAR_TOP plus finish removes this screen, so backing out of the selector does not
            // return to the old location.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(intent);
            ((Activity) mContext).finish();
            break;
          case STAFF_VIEW:
            intent = new Intent(mContext, GridMenuActivity.class);
            // The staff-menu value goes in the gridDbContext extra; GUEST_VIEW starts the same
            // activity without it.
            intent.putExtra("gridDbContext","staff-menu");
            mContext.startActivity(intent);
            break;
          case GUEST_VIEW:
            intent = new Intent(mContext,GridMenuActivity.class);
            mContext.startActivity(intent);
            break;
          case LOGIN:
            mContext.startActivity(new Intent(mContext, AuthUIActivity.class));
            break;
          case LOGOUT:
            intent = new Intent(mContext, AuthUIActivity.class);
            // Sign-out is handed to AuthUIActivity through the signout extra, and the toast shows
            // at once without waiting for it.
            intent.putExtra("signout",true);
            mContext.startActivity(intent);
            Toast.makeText(mContext, mContext.getString(R.string.toast_after_logout), Toast.LENGTH_SHORT).show();
            break;
          case NOTIFICATIONS:
            intent = new Intent(mContext, SettingsActivity.class);
            // Opens settings directly on the notification fragment with the header list hidden.
            intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SettingsActivity.NotificationPreferenceFragment.class.getName());
            intent.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
            mContext.startActivity(intent);
            break;
        }
      }
    });



    return rowView;
  }
}

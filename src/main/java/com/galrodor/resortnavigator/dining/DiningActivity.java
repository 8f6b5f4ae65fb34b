/*
 * Shows a tabbed dining screen built from three Firebase restaurant lists: resort, delivery and
 * local. onCreate stores the three queries and the styling and analytics helpers in static fields.
 * It then reads at most two resort entries, and only inside that callback does it attach the pager
 * adapter, so the tab count and titles already know whether a resort tab exists. Each
 * PlaceholderFragment reads the same static count to map its section number to a query. A single
 * resort restaurant is drawn as a full detail page; every other tab becomes a Firebase-backed
 * RecyclerView list.
 */
package com.galrodor.resortnavigator.dining;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.business.BusinessAdapter;
import com.galrodor.resortnavigator.business.SpecialDialog;
import com.galrodor.resortnavigator.model.Business;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.ResortNavigatorUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.firebase.ui.database.FirebaseRecyclerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

public class DiningActivity extends AppCompatActivity {
	/**
	 * Children counted from the two-item limited read, so the value is 0, 1 or 2, and 2 means
	 * "more than one" rather than a true total. The pager adapter and every fragment read it to
	 * decide tab layout, so it must be set before the adapter is attached.
	 */
	private static int queryResortSize;
	/**
	 * First tab title: the generic resort string when the count is 2, or the lone restaurant's
	 * title when it is 1. It is not assigned when the count is 0, and in that case no resort tab
	 * exists.
	 */
	private static String resortTabName;
	/**
	 * The lone resort restaurant, filled only when the count is 1. The detail page and its click
	 * listeners read it, and it is shared across all fragment instances.
	 */
	private static Business business;
	private ViewPager mViewPager;
	/**
	 * These static queries are assigned in onCreate before the pager exists, so fragments can read
	 * them in onCreateView without holding a reference to the activity.
	 */
	private static Query queryResort;
	private static Query queryDelivery;
	private static Query queryDining;
	/**
	 * The helpers are static so that the static nested fragment class can reach them.
	 */
	private static StyleUtils su;
	private static FirebaseAnalytics mFirebaseAnalytics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dining);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// setDisplayHomeAsUpEnabled enables the toolbar's up arrow; the title line below also goes
		// through getSupportActionBar, which is non-null once setSupportActionBar has run.
		if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// The title comes from the launching intent's "menuName" extra when one is present;
		// otherwise the default title stays.
		if (getIntent().getExtras() != null && getIntent().hasExtra("menuName"))
			getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));

		// Initiate StyleUtils for setting style values on widgets
		su = new StyleUtils(this);
		// Set toolbar and application background values
		su.setToolbarAndBackground(toolbar);

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		// Get a reference to the database for this location
		DatabaseReference databaseReference = FirebaseUtils.getDatabaseLocationRef(this);

		// Unlike the probe below, these queries have no limit, so the list tabs show every child
		// under each node.
		queryResort = databaseReference.child("dining-resort/restaurants");
		queryDelivery = databaseReference.child("dining-delivery/restaurants");
		queryDining = databaseReference.child("dining-local/restaurants");

		// Fetch the data with a ValueEventListener
		Query hasItems = databaseReference.child("dining-resort/restaurants").orderByKey().limitToFirst(2);
		// Fetching only the first two keys is enough to tell none, one and several resort
		// restaurants apart without loading the whole list. Building the pager inside this
		// callback means getCount and getPageTitle see the final count.
		hasItems.addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Create the adapter that will return a fragment for each of the
				// primary sections of the activity.
				SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

				// Set up the ViewPager with the sections adapter.
				mViewPager = findViewById(R.id.container);

				// Set up the TabLayout
				TabLayout tabLayout = findViewById(R.id.tabs);
				su.setTabLayout(tabLayout);

				// For example, one child gives a count of 1 and leads to the detail page, two
				// children give 2 and lead to a list, and an empty node gives 0 and drops the
				// resort tab.
				queryResortSize = (int) dataSnapshot.getChildrenCount();

				if (queryResortSize > 1) {
					resortTabName = getString(R.string.title_section_dining_resort);
				} else if (queryResortSize == 1) {
					// With a count of 1 this loop runs exactly once. The key is copied into the id
					// because the special-popup preference key is built from it later.
					for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
						business = postSnapshot.getValue(Business.class);
						if (business != null) business.setId(postSnapshot.getKey());
						if (business != null) resortTabName = business.getTitle();
					}
				}

				// The adapter is attached only after the count and title are set; attaching it
				// earlier would let getCount return 2 before the resort tab is known.
				mViewPager.setAdapter(mSectionsPagerAdapter);
				tabLayout.setupWithViewPager(mViewPager);
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
			}
		});

		// The ad placement runs right away, without waiting for the resort probe to finish.
		ResortNavigatorUtils.displayAd(findViewById(R.id.container), "dining", databaseReference, this);
	}

	// A FragmentPagerAdapter that returns a fragment corresponding to one of the primary sections of the activity.
	private class SectionsPagerAdapter extends FragmentPagerAdapter {
		private SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Return the PlaceholderFragment.
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			// A resort tab, whether a single restaurant or a list, adds one page at the front,
			// giving 3 pages instead of 2.
			return queryResortSize > 0 ? 3 : 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles shift by one position depending on whether the resort tab exists, mirroring
			// the section mapping in onCreateView.
			if (queryResortSize > 0) {
				switch (position) {
					case 0:
						return resortTabName;
					case 1:
						return getString(R.string.title_section_dining_delivery);
					case 2:
						return getString(R.string.title_section_dining_local);
				}
			} else {
				switch (position) {
					case 0:
						return getString(R.string.title_section_dining_delivery);
					case 1:
						return getString(R.string.title_section_dining_local);
				}
			}
			// Positions outside the switch get a null title.
			return null;
		}
	}

	public static class PlaceholderFragment extends Fragment {
		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";
		private BusinessAdapter adapter;

		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The section number is the pager position plus one, so it runs from 1 to 3.
			int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

			Query query;
			String mListType;
			// With a resort tab, section 1 is resort, 2 is delivery and 3 is local. Without one,
			// section 1 is delivery and 2 is local. Any remaining case falls through to resort.
			if ((sectionNumber == 2 && queryResortSize > 0) || (sectionNumber == 1 && queryResortSize == 0)) {
				query = queryDelivery;
				mListType = "dining-delivery";
			} else if (sectionNumber == 3 || (sectionNumber == 2 && queryResortSize == 0)) {
				query = queryDining;
				mListType = "dining-local";
			} else {
				query = queryResort;
				mListType = "dining-resort";

				// A single resort restaurant is shown as a detail page instead of a list
				if (queryResortSize == 1) {
					final View rootView = inflater.inflate(R.layout.activity_business_detail, container, false);

					((Toolbar) rootView.findViewById(R.id.toolbar)).setVisibility(View.GONE);

					// If the lone entry failed to deserialize, the bare inflated detail layout is
					// returned.
					if (business != null) {
						LinearLayout callButton = rootView.findViewById(R.id.call_button);
						callButton.setBackgroundColor(su.getColorAccent());
						final LinearLayout mapButton = rootView.findViewById(R.id.map_button);
						mapButton.setBackgroundColor(su.getColorAccent());
						LinearLayout menuButton = rootView.findViewById(R.id.menu_button);
						menuButton.setBackgroundColor(su.getColorAccent());
						LinearLayout websiteButton = rootView.findViewById(R.id.website_button);
						websiteButton.setBackgroundColor(su.getColorAccent());
						LinearLayout specialButton = rootView.findViewById(R.id.special_button);
						specialButton.setBackgroundColor(su.getColorAccent());

						rootView.findViewById(R.id.scrim_bottom).setVisibility(View.GONE);
						rootView.findViewById(R.id.scrim_top).setVisibility(View.GONE);

						// A drawable value that parses as a URL is loaded by URI. If URL parsing
						// throws, the value is instead looked up as a drawable resource name in
						// this package. An empty or null value collapses the app bar and turns off
						// nested scrolling.
						if (business.getDrawable() != null && !business.getDrawable().equals("")) {
							try {
								//noinspection ResultOfMethodCallIgnored
								new URL(business.getDrawable());
								Uri imageUri = Uri.parse(business.getDrawable());

								((SimpleDraweeView) rootView.findViewById(R.id.expandedImage)).setImageURI(imageUri);
							} catch (MalformedURLException ignored) {
								((SimpleDraweeView) rootView.findViewById(R.id.expandedImage))
										.setImageResource(getResources().getIdentifier(business.getDrawable(), "drawable", rootView.getContext().getPackageName()));
							}
						} else {
							((AppBarLayout) rootView.findViewById(R.id.app_bar_layout)).setExpanded(false);
							((NestedScrollView) rootView.findViewById(R.id.nested_scroll_view)).setNestedScrollingEnabled(false);
						}

						// The map listener is attached only when an address, a city or both
						// coordinates exist; otherwise the button stays visible with no click
						// action.
						if (business.getAddress() != null || business.getCity() != null || (business.getLatitude() != null && business.getLongitude() != null)) {
							mapButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Build analytics bundle
									Bundle bundle = new Bundle();
									bundle.putString("map_click", business.getTitle());
									mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

									String uri = null;
									try {
										StringBuilder query = new StringBuilder();
										// Coordinates take priority and produce "lat, lng".
										// Without them, the available parts are joined as address,
										// space, city, comma-space, state, space, zip, with
										// missing parts skipped.
										if (business.getLatitude() != null && business.getLongitude() != null) {
											query.append(business.getLatitude());
											query.append(", ");
											query.append(business.getLongitude());
										} else {
											if (business.getAddress() != null) {
												query.append(business.getAddress());
												query.append(" ");
											}
											if (business.getCity() != null) {
												query.append(business.getCity());
												query.append(", ");
											}
											if (business.getState() != null) {
												query.append(business.getState());
												query.append(" ");
											}
											if (business.getZip() != null) {
												query.append(business.getZip());
											}
										}
										// The joined text is URL-encoded as UTF-8 into a Google
										// Maps search URL, and the resulting view intent is opened
										// by whatever app handles it.
										uri = String.format(Locale.ENGLISH, "https://www.google.com/maps/search/?api=1&query=%s", URLEncoder.encode(query.toString(), "UTF-8"));
									} catch (UnsupportedEncodingException encodingException) {
										encodingException.printStackTrace();
									}
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
									rootView.getContext().startActivity(intent);
								}
							});
						}

						// Phone handling, including analytics logging, is delegated to
						// manageCallButton together with the call button.
						ResortNavigatorUtils.manageCallButton(business.getPhone(), rootView.getContext(), callButton, business.getTitle(), mFirebaseAnalytics);

						// A website consisting only of whitespace counts as absent, and the button
						// is hidden.
						if (business.getWebsite() != null && !business.getWebsite().trim().equals("")) {
							websiteButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Build analytics bundle
									Bundle bundle = new Bundle();
									bundle.putString("website_click", business.getTitle());
									mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

									String uri = business.getWebsite();
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
									rootView.getContext().startActivity(intent);
								}
							});
						} else {
							websiteButton.setVisibility(View.GONE);
						}

						// When a menu link exists, the website button is hidden even if a website
						// is set, so at most one of the two links is shown.
						if (business.getMenu() != null && !business.getMenu().trim().equals("")) {
							menuButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Build analytics bundle
									Bundle bundle = new Bundle();
									bundle.putString("menu_click", business.getTitle());
									mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

									String uri = business.getMenu();
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
									rootView.getContext().startActivity(intent);
								}
							});
							websiteButton.setVisibility(View.GONE);
						} else {
							menuButton.setVisibility(View.GONE);
						}

						// The popup behaviour decides whether the special opens automatically. A
						// value of 0 never opens it. A value of 1 opens it once per special,
						// recorded in preferences. A value of 2 opens it every time this view is
						// created.
						if (business.getHasSpecial()) {
							if (business.getSpecialPopupBehavior() != 0) {
								SharedPreferences preferences = rootView.getContext().getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
								// The key combines the id with the description's hashCode, so
								// editing the description produces a new key and the once-only
								// popup appears again.
								String specialKey = business.getId() + "_" + String.valueOf(business.getSpecialDescription().hashCode());
								if (!preferences.contains(specialKey) || business.getSpecialPopupBehavior() == 2) {
									// Build analytics bundle
									Bundle bundle = new Bundle();
									bundle.putString("special_display", business.getTitle());
									mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);
									openSpecialAlert(business);
									if (business.getSpecialPopupBehavior() == 1) {
										SharedPreferences.Editor editor = preferences.edit();
										editor.putBoolean(specialKey, true);
										editor.apply();
									}
								}
							}
							// Whatever the popup setting, the special button always reopens the
							// dialog on tap.
							specialButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Build analytics bundle
									Bundle bundle = new Bundle();
									bundle.putString("special_click", business.getTitle());
									bundle.putString("special_display", business.getTitle());
									mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

									openSpecialAlert(business);
								}
							});
						} else {
							specialButton.setVisibility(View.GONE);
						}

						///Business hours
						TextView hours = rootView.findViewById(R.id.hours);
						TextView days = rootView.findViewById(R.id.days);
						// Both fields start hidden and are then handed to buildHoursText along
						// with the hours data.
						hours.setVisibility(View.GONE);
						days.setVisibility(View.GONE);
						su.buildHoursText(business.getHours(), hours, days, false);

						// Build the address
						su.buildAddress(business, rootView.findViewById(R.id.address_container));
						// Fill in the description
						TextView description = rootView.findViewById(R.id.description);
						su.htmlToTextView(description, business.getDescription());
					}

					return rootView;
				}
			}

			// This is the list path, used for delivery, local, and resort when there are several
			// resort entries.
			View rootView = inflater.inflate(R.layout.fragment_dining, container, false);
			// Set the adapter
			Context context = rootView.getContext();
			RecyclerView recyclerView = rootView.findViewById(R.id.recycler_view);
			recyclerView.setLayoutManager(new LinearLayoutManager(context));

			// Instantiate the Adapter object from BusinessAdapter.java
			FirebaseRecyclerOptions<Business> options =
					new FirebaseRecyclerOptions.Builder<Business>()
							.setQuery(query, Business.class)
							.build();
			adapter = new BusinessAdapter(options, mListType);
			// Listening starts here and is paired with stopListening in onDestroyView, so the
			// adapter's Firebase updates are tied to the fragment's view lifecycle.
			adapter.startListening();
			recyclerView.setAdapter(adapter);

			return rootView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();
			// The list stops listening once its view is gone; a detail page has no adapter.
			if (adapter != null) {
				// The adapter field stays null on the detail-page path, so the null check skips it
				// there.
				adapter.stopListening();
			}
		}

		/**
		 * The dialog is shown through the host activity's fragment manager, with the Business
		 * passed as a Parcelable under the package-style key that SpecialDialog reads back.
		 */
		private void openSpecialAlert(Business item) {
			// Create a new instance of SpecialDialog, then display the dialog.
			FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
			// Add a Bundle with the 'Business' object
			Bundle args = new Bundle();
			args.putParcelable("com.galrodor.resortnavigator.business", item);
			// Instantiate the SpecialDialog class and show it
			SpecialDialog myDialog = new SpecialDialog();
			myDialog.setArguments(args);
			myDialog.show(fragmentManager, "Special Dialog");
		}
	}

}

/*
 * Applies a colour theme saved per install to views, and builds the address and opening-hours text
 * for business pages. The constructor reads three colours from the "resort_navigator" shared
 * preferences. The toolbar and background setters treat a stored 0 as "not set" and leave the view
 * alone, while the tab, button, spinner and rating bar setters apply the value as it is. wrapHours
 * acts only after a layout pass, once sizes are known. buildHoursText folds consecutive days with
 * matching hours into ranges and writes day labels and hours into two TextViews whose lines must
 * stay aligned.
 */
package com.galrodor.resortnavigator.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatRatingBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Layout;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Business;
import com.galrodor.resortnavigator.model.Hours;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StyleUtils {
    /**
     * Colour ints as stored in preferences; 0 stands for an absent key and is checked before most
     * uses.
     */
    private int colorPrimary;
    private int colorBackground;
    private int colorAccent;
    /**
     * Built lazily on the first setSpinner call and reused afterwards, so a later
     * setColorBackground does not change the spinner drawable.
     */
    private ColorDrawable backgroundDrawable;
    private ColorDrawable accentDrawable;

    public StyleUtils(Context context) {
        // A missing preference key yields the default 0, which the setters below read as "no
        // custom colour".
        SharedPreferences prefs = context.getSharedPreferences("resort_navigator", Context.MODE_PRIVATE);
        this.colorPrimary = prefs.getInt("colorPrimary", 0);
        this.colorBackground = prefs.getInt("colorBackground", 0);
        this.colorAccent = prefs.getInt("colorAccent", 0);
    }

    /**
     * Uses reflection because TextInputLayout keeps its label colours in private fields. A
     * ColorStateList with one empty state set matches every state, so focused and default labels
     * get the same colour. updateLabelState(true) is then called so the label redraws at once. Any
     * reflection failure is caught and printed, and the layout keeps its existing colours.
     */
    public static void setInputTextLayoutColor(int color, TextInputLayout til) {
        try {
            Field fFocusedTextColor = til.getClass().getDeclaredField("mFocusedTextColor");
            fFocusedTextColor.setAccessible(true);

            ColorStateList csl = new ColorStateList(new int[][]{new int[0]}, new int[]{color});
            fFocusedTextColor.set(til, csl);

            Field fDefaultTextColor = TextInputLayout.class.getDeclaredField("mDefaultTextColor");
            fDefaultTextColor.setAccessible(true);
            fDefaultTextColor.set(til, csl);

            Method method = til.getClass().getDeclaredMethod("updateLabelState", boolean.class);
            method.setAccessible(true);
            method.invoke(til, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours the toolbar and the whole window root view; each part is skipped when its colour is
     * 0.
     */
    public void setToolbarAndBackground(Toolbar toolbar){
        if (this.colorPrimary != 0) {
            toolbar.setBackgroundColor(this.colorPrimary);
        }
        if (this.colorBackground != 0) {
            View rootView = toolbar.getRootView();
            rootView.setBackgroundColor(this.colorBackground);
        }
    }

    public void setBackground(View backgroundView){
        if (this.colorBackground != 0) {
            backgroundView.setBackgroundColor(this.colorBackground);
        }
    }

    /**
     * The content scrim gets the primary colour too, so the bar looks the same when collapsed as
     * when expanded.
     */
    public void setCollapsableToolbarAndBackground(CollapsingToolbarLayout collapsingToolbarLayout) {
        if (this.colorPrimary != 0) {
            collapsingToolbarLayout.setBackgroundColor(this.colorPrimary);
            collapsingToolbarLayout.setContentScrimColor(this.colorPrimary);
        }
        if (this.colorBackground != 0) {
            View rootView = collapsingToolbarLayout.getRootView();
            rootView.setBackgroundColor(this.colorBackground);
        }
    }

    /**
     * Applied without a 0 check, so an unset colour gives a fully transparent background and
     * indicator.
     */
    public void setTabLayout(TabLayout tabLayout) {
        tabLayout.setBackgroundColor(this.colorPrimary);
        tabLayout.setSelectedTabIndicatorColor(this.colorAccent);
    }

    public void setSpinner(Spinner spinner) {
        // The cached drawable keeps the background colour current at its first creation.
        if (this.backgroundDrawable == null) {
            this.backgroundDrawable = new ColorDrawable(this.colorBackground);
        }
        spinner.setPopupBackgroundDrawable(this.backgroundDrawable);
    }

    public void setButtonColor(Button button) {
        button.setBackgroundColor(this.colorAccent);
    }

    public int getColorPrimary() {
        return colorPrimary;
    }

    public void setColorPrimary(int colorPrimary) {
        this.colorPrimary = colorPrimary;
    }

    public int getColorBackground() {
        return colorBackground;
    }

    public void setColorBackground(int colorBackground) {
        this.colorBackground = colorBackground;
    }

    public int getColorAccent() {
        return colorAccent;
    }

    public void setColorAccent(int colorAccent) {
        this.colorAccent = colorAccent;
    }

    public void setRatingBar(AppCompatRatingBar ratingBar) {
        if (this.accentDrawable == null) {
            this.accentDrawable = new ColorDrawable(this.colorAccent);
        }
        // Progress tint lists exist only from API 21, so earlier versions keep the default rating
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(this
                    .colorAccent));
        }
    }

    /**
     * FROM_HTML_MODE_LEGACY on API 24+ matches the older one-argument behaviour;
     * LinkMovementMethod makes links in the HTML clickable.
     */
    public void htmlToTextView(TextView textView, String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView.setText(Html.fromHtml(html));
        }
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }


    /**
     * Makes the description text wrap beside the hours block. Line positions and measured heights
     * exist only after layout, so the work runs in a global layout listener.
     */
    public void wrapHours(final RelativeLayout contentLayout) {
        ViewTreeObserver vto = contentLayout.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the setText below, which causes another layout pass, does not
                // run this rewrite a second time.
                contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                TextView descriptionView = (TextView) contentLayout.findViewById(
                        R.id.description);
                Layout descriptionLayout = descriptionView.getLayout();
                RelativeLayout.LayoutParams marginParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
                // 8dp converted to pixels with integer maths; at densityDpi 480 this gives 8 * 480
                // / 160 = 24px.
                int marginEnd = 8 * contentLayout.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT;
                LinearLayout hoursLayout = (LinearLayout) contentLayout.findViewById(R.id.hours);
                // When the hours block is hidden, the text is left as it is and only the end
                // margin below is applied.
                if (hoursLayout.getVisibility() != View.GONE) {
                    int hoursHeight = hoursLayout.getMeasuredHeight();
                    int[] layoutPos = new int[2];
                    int[] textPos = new int[2];
                    contentLayout.getLocationInWindow(layoutPos);
                    descriptionView.getLocationInWindow(textPos);
                    // Vertical offset of the description's top inside contentLayout, found by
                    // subtracting two window positions.
                    int yTextStart = textPos[1] - layoutPos[1];
                    int yTextEnd = yTextStart;
                    String text = descriptionView.getText().toString();
                    String newText = "";
                    if (text.length() != 0 && descriptionLayout != null) {
                        int lineNo = 0;
                        int startLineIndex = 0;
                        int endLineIndex = 0;
                        // Break the lines that sit beside the hours block explicitly
                        while (yTextEnd < hoursHeight + marginEnd && lineNo < descriptionLayout.getLineCount()) {
                            endLineIndex = descriptionLayout.getLineEnd(lineNo);
                            // Lines are trimmed and end with an explicit newline, so the breaks
                            // computed beside the hours block are fixed in the text. Slices that
                            // already hold a newline are copied unchanged to avoid a doubled
                            // break, and empty slices are dropped.
                            if (startLineIndex >= 0 && endLineIndex > 0 && !text.substring(startLineIndex, endLineIndex).contains("\n") && startLineIndex != endLineIndex) {
                                newText += text.substring(startLineIndex, endLineIndex).trim() + "\n";
                            } else if (text.substring(startLineIndex, endLineIndex).contains("\n")) {
                                newText += text.substring(startLineIndex, endLineIndex);
                            }
                            yTextEnd += descriptionView.getLineHeight();
                            lineNo++;
                            startLineIndex = endLineIndex;
                        }
                        // The remaining text is appended as one trimmed piece, so it can reflow
                        // across the full width.
                        newText += text.substring(startLineIndex).trim();
                        descriptionView.setText(newText);
                    }

                }
                // The end margin is set both as a right margin and, from API 17 where setMarginEnd
                // exists, as a relative end margin.
                marginParams.setMargins(marginParams.leftMargin, marginParams.topMargin, marginEnd, marginParams.bottomMargin);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                    marginParams.setMarginEnd(marginEnd);
                descriptionView.setLayoutParams(marginParams);
            }
        });
    }


    /**
     * The address view is hidden when blank. City, state and zip are filled only when the address
     * or the city is non-blank.
     */
    public void buildAddress(Business business, View parent) {

        // Address
        if (business.getAddress() == null || business.getAddress().trim().equals(""))

            parent.findViewById(R.id.address).setVisibility(View.GONE);
        else {
            TextView addressTextView = (TextView) parent.findViewById(R.id.address);
            addressTextView.setText(business.getAddress().trim());
        }
        if ((business.getAddress() != null && !business.getAddress().trim().equals("")) || (business
                .getCity() != null && !business.getCity().trim().equals(""))) {
            // City gets a trailing comma only when a non-blank state follows it.
            if (business.getCity() != null && !business.getCity().trim().equals("") && business
                    .getState() != null && !business.getState().trim().equals("")) {
                TextView city = (TextView) parent.findViewById(R.id.city);
                String cityStr = business.getCity().trim() + ",";
                city.setText(cityStr);
            } else if (business.getCity() != null && !business.getCity().trim().equals("")) {
                String cityStr = business.getCity().trim();
                ((TextView) parent.findViewById(R.id.city)).setText(cityStr);
            }
            // State and zip are set whenever they are non-null, even if they trim to empty.
            if (business.getState() != null) {
                ((TextView)parent.findViewById(R.id.state)).setText(business.getState().trim());
            }

            if (business.getZip() != null) {
                ((TextView)parent.findViewById(R.id.zip)).setText(business.getZip().trim());
            }
        }
    }

    /**
     * Walks Mon to Sun in the LinkedHashMap's insertion order. Each day is compared with the first
     * day of the current range using Hours.hoursListEqual, and a differing day closes the range.
     * Example: Mon–Fri "9 - 5" and Sat–Sun "10 - 2" give open "Mon - Fri\nSat - Sun" and closed "9
     * - 5\n10 - 2".
     */
    public void buildHoursText(Map<String, List<Hours>> hoursByDay, TextView closed, TextView open,
                               Boolean hideUnknownHours) {
        LinkedHashMap<String, String> days = new LinkedHashMap<>();
        days.put("Mon", "Monday");
        days.put("Tue", "Tuesday");
        days.put("Wed", "Wednesday");
        days.put("Thu", "Thursday");
        days.put("Fri", "Friday");
        days.put("Sat", "Saturday");
        days.put("Sun", "Sunday");
        // An empty dayBeginStr means no range is open yet, which is true only on the first day.
        String dayBeginStr = "";
        String dayEndStr = "";
        StringBuilder openStr = new StringBuilder();
        StringBuilder closedStr = new StringBuilder();
        List<Hours> dayBegin = null;
        if (hoursByDay != null) {
            for (String day : days.keySet()) {
                Boolean multiLine = false;
                if (dayBeginStr.equals("")) {
                    //Start of a date range if any
                    //this will be the Mon entry
                    dayBeginStr = day;
                    dayBegin = hoursByDay.get(day);
                } else {
                    if (!Hours.hoursListEqual(dayBegin, hoursByDay.get(day))) {
                        //Not in range, let's go to the next
                        Boolean unknownHours = false;
                        if (dayBegin == null) {
                            // A day with no hours list gets a "Closed" line, and its label is
                            // still written.
                            closedStr.append("Closed\n");
                        } else {
                            StringBuilder closedBuilder = null;
                            for (Hours hours : dayBegin) {
                                if (closedBuilder == null) {
                                    closedBuilder = new StringBuilder();
                                } else {
                                    closedBuilder.append("\n");
                                    // A day with several intervals spans several lines in the
                                    // hours column, so multiLine adds one blank line to the labels
                                    // column to keep the rows aligned.
                                    multiLine = true;
                                }
                                // Both open and close set to "?" marks unknown hours; with
                                // hideUnknownHours the whole range is left out of both columns.
                                if (hours.getOpen().equals("?") && hours.getClose().equals("?")) {
                                    closedBuilder.append("?");
                                    unknownHours = true;
                                } else {
                                    closedBuilder.append(hours.getOpen());
                                    closedBuilder.append(" - ");
                                    closedBuilder.append(hours.getClose());
                                }
                            }
                            if (closedBuilder != null && (!hideUnknownHours || !unknownHours)) {
                                closedStr.append(closedBuilder.toString() + "\n");
                            }
                        }
                        if (!hideUnknownHours || !unknownHours) {
                            if (!dayEndStr.equals("")) {
                                //If there is a dayEnd, then add dayEndStr to make the date range str
                                // (Mon - Tue)
                                dayBeginStr += " - " + dayEndStr;
                            }
                            //If the range is still just 1 day (Monday) we can just use the entry from
                            // the days map where "Mon" equals"Monday"
                            if (!dayBeginStr.contains("-")) {
                                // A single-day label is expanded through the map, for example
                                // "Mon" to "Monday"; ranges keep the short names.
                                dayBeginStr = days.get(dayBeginStr);
                            }


                            openStr.append(dayBeginStr + "\n");
                            if (multiLine) {
                                openStr.append("\n");
                            }
                        }
                        //This will be the first day in the next range (Wednesday)
                        dayBeginStr = day;
                        dayBegin = hoursByDay.get(dayBeginStr);
                        dayEndStr = "";
                    } else {
                        //Same hours, so extend the current range to this day
                        dayEndStr = day;
                    }
                }

            }
            // Flushes the last range still open after the loop, with the same rules but no
            // trailing newline.
            Boolean unknownHours = false;
            Boolean multiLine = false;
            if (dayBegin == null) {
                closedStr.append("Closed");
            } else {
                StringBuilder closedBuilder = null;
                for (Hours hours : dayBegin) {
                    if (closedBuilder == null) {
                        closedBuilder = new StringBuilder();
                    } else {
                        closedBuilder.append("\n");
                        multiLine = true;
                    }
                    if (hours.getOpen().equals("?") && hours.getClose().equals("?")) {
                        closedBuilder.append("?");
                        unknownHours = true;
                    } else {
                        closedBuilder.append(hours.getOpen());
                        closedBuilder.append(" - ");
                        closedBuilder.append(hours.getClose());
                    }
                }
                if (closedBuilder != null && (!hideUnknownHours || !unknownHours)) {
                    closedStr.append(closedBuilder.toString());
                }

            }
            if (!hideUnknownHours || !unknownHours) {
                if (!dayEndStr.equals("")) {
                    //If there is a dayEnd, then add dayEndStr to make the date range str (Mon - Tue)
                    dayBeginStr += " - " + dayEndStr;
                }

                //If the range is still just 1 day (Monday) we can just use the entry from the days
                // map where "Mon" equals"Monday"
                if (!dayBeginStr.contains("-")) {
                    dayBeginStr = days.get(dayBeginStr);

                }
                openStr.append(dayBeginStr);
                if (multiLine) {
                    openStr.append("\n");
                }
            }

            // The two views are shown only when hoursByDay is non-null; a null map leaves them
            // untouched.
            open.setText(openStr);
            closed.setText(closedStr);
            open.setVisibility(View.VISIBLE);
            closed.setVisibility(View.VISIBLE);
        }
    }

}

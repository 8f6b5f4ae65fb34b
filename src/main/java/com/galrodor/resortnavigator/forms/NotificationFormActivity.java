/*
 * Lets a signed-in user compose a message and writes it to the Firebase database under messages.
 * onCreate starts two one-shot reads, of locations and of messages-config/topics, which fill the
 * picker option lists and the title-to-key maps. Each read's success callback decrements a shared
 * counter, and the one that brings it to zero calls buildForm, so the form appears only after both
 * reads succeed. Pressing submit runs submitForm, which reads each element back by its numeric
 * tag, turns chosen titles into database keys and date strings into epoch milliseconds, pushes a
 * Message and closes the screen.
 */
package com.galrodor.resortnavigator.forms;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.widget.Toast;

import com.galrodor.resortnavigator.R;
import com.galrodor.resortnavigator.model.Message;
import com.galrodor.resortnavigator.utils.FirebaseUtils;
import com.galrodor.resortnavigator.utils.StyleUtils;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.riddhimanadib.formmaster.FormBuilder;
import me.riddhimanadib.formmaster.listener.OnFormSubmitListener;
import me.riddhimanadib.formmaster.model.BaseFormElement;
import me.riddhimanadib.formmaster.model.FormElementPickerDate;
import me.riddhimanadib.formmaster.model.FormElementPickerSingle;
import me.riddhimanadib.formmaster.model.FormElementSubmit;
import me.riddhimanadib.formmaster.model.FormElementTextMultiLine;
import me.riddhimanadib.formmaster.model.FormElementTextSingleLine;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class NotificationFormActivity extends AppCompatActivity {

    /**
     * Null until buildForm runs; submitForm is reached only through the submit listener this
     * builder installs, so it never sees a null builder.
     */
    private FormBuilder mFormBuilder = null;
    FirebaseAuth mAuth;
    /**
     * Number of database reads still pending; it starts at 2 for the two listeners registered in
     * onCreate, and whichever callback brings it to zero builds the form.
     */
    private int totalAsyncs = 2;

    /**
     * Maps each location title shown in the picker to its database key, so submitForm stores the
     * key and not the display text; if two locations share a title, the later key wins.
     */
    private Map<String, String> locationsMap = new HashMap<String, String>();
    /**
     * Maps both user-group and category titles to topic keys, plus the fixed All and Current
     * Guests entries; the two kinds share one map, so equal titles overwrite each other.
     */
    private Map<String, String> topicsMap = new HashMap<String, String>();
    private List<String> locations = new ArrayList<String>();
    private List<String> userGroups = new ArrayList<String>();
    private List<String> types = new ArrayList<String>();
    /**
     * Category titles whose isGiveaway flag is true; submitForm marks a message as a giveaway when
     * its chosen category is in this list.
     */
    private List<String> giveawayTypes = new ArrayList<String>();

    private String TAG = "NotificationFormActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.form);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The calling screen may pass its menu label as menuName to title the toolbar.
        if (getIntent().getExtras() != null && getIntent().hasExtra("menuName")) {
            getSupportActionBar().setTitle(getIntent().getExtras().getString("menuName"));
        }
        StyleUtils styleUtils = new StyleUtils(this);
        styleUtils.setToolbarAndBackground(toolbar);

        mAuth = FirebaseAuth.getInstance();

        // Both reads below start from this same reference.
        DatabaseReference dbRef = FirebaseUtils.getDatabaseLocationRef(this);

        dbRef.child("locations").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                for (DataSnapshot dataRow : dataSnapshot.getChildren()) {
                    // The title is what the picker shows, while the node key is what ends up in
                    // the message.
                    locations.add((String) dataRow.child("title").getValue());
                    locationsMap.put((String) dataRow.child("title").getValue(), dataRow.getKey());
                }
                totalAsyncs--;
                if (totalAsyncs == 0) { buildForm(); }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The form is never built without this read: tell the user instead of a blank screen.
                Toast.makeText(NotificationFormActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        });

        dbRef.child("messages-config/topics").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The two fixed audiences are added first so they head the picker, and their topic
                // keys all and currentGuest come from here, not from the database.
                userGroups.add("All");
                topicsMap.put("All", "all");
                userGroups.add("Current Guests");
                topicsMap.put("Current Guests", "currentGuest");
                for (DataSnapshot dataRow : dataSnapshot.getChildren()) {
                    Log.d(TAG, dataRow.toString());
                    // Rows without a type are skipped, and a type other than user-group or
                    // category is ignored too.
                    if (dataRow.hasChild("type")) {
                        if ("user-group".equals(dataRow.child("type").getValue())) {
                            userGroups.add((String)dataRow.child("title").getValue());
                            topicsMap.put((String)dataRow.child("title").getValue(), dataRow.getKey());
                        } else if ("category".equals(dataRow.child("type").getValue())) {
                            types.add((String)dataRow.child("title").getValue());
                            topicsMap.put((String)dataRow.child("title").getValue(), dataRow.getKey());
                            // The flag is read only when present, so a category without isGiveaway
                            // counts as not a giveaway.
                            if (dataRow.hasChild("isGiveaway") && (Boolean) dataRow.child("isGiveaway").getValue()) {
                                giveawayTypes.add((String)dataRow.child("title").getValue());
                            }
                        }
                    }
                }
                // Decremented only on success, so if either read fails the count never reaches
                // zero and the form stays unbuilt.
                totalAsyncs--;
                if (totalAsyncs == 0) { buildForm(); }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                // The form is never built without this read: tell the user instead of a blank screen.
                Toast.makeText(NotificationFormActivity.this, getString(R.string.unknown_error), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void buildForm() {
        RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mFormBuilder = new FormBuilder(this, mRecyclerView, new OnFormSubmitListener() {
            @Override
            public void onSubmit(BaseFormElement baseFormElement) {
                submitForm();
            }
        });

        // Tags 1 to 7 are the keys submitForm passes to getFormElement to read values back, so any
        // tag changed here must change there as well.
        FormElementTextSingleLine notificationTitle = FormElementTextSingleLine.createInstance()
                .setTag(1)
                .setTitle(this.getString(R.string.form_notification_title))
                .setHint(this.getString(R.string.form_notification_title_hint))
                .setRequired(true);

        FormElementTextMultiLine notificationBody = FormElementTextMultiLine.createInstance()
                .setTag(2)
                .setTitle(this.getString(R.string.form_notification_description))
                .setHint(this.getString(R.string.form_notification_description_hint))
                .setRequired(true);

        // These option lists are complete by now, because buildForm runs only after both reads
        // have filled them.
        FormElementPickerSingle notificationType = FormElementPickerSingle.createInstance()
                .setTag(3)
                .setTitle(this.getString(R.string.form_notification_type))
                .setHint(this.getString(R.string.form_notification_type_hint))
                .setPickerTitle(this.getString(R.string.form_notification_type_hint))
                .setRequired(true)
                .setOptions(types);

        FormElementPickerSingle notificationUserGroup = FormElementPickerSingle.createInstance()
                .setTag(4)
                .setTitle(this.getString(R.string.form_notification_user_group))
                .setHint(this.getString(R.string.form_notification_user_group_hint))
                .setPickerTitle(this.getString(R.string.form_notification_user_group_hint))
                .setRequired(true)
                .setOptions(userGroups);

        // The only picker not marked required, so a message can be saved without a location.
        FormElementPickerSingle notificationLocation = FormElementPickerSingle.createInstance()
                .setTag(5)
                .setTitle(this.getString(R.string.form_notification_location))
                .setHint(this.getString(R.string.form_notification_location_hint))
                .setPickerTitle(this.getString(R.string.form_notification_location_hint))
                .setOptions(locations);

        // Must match the pattern used to parse the dates in submitForm()
        FormElementPickerDate notificationStartDate = FormElementPickerDate.createInstance()
                .setTag(6)
                .setTitle(this.getString(R.string.form_notification_start_date))
                .setHint(this.getString(R.string.form_notification_start_date_hint))
                .setDateFormat("MM/dd/yyyy");

        // Uses the same pattern as the start date, since submitForm parses both with one
        // formatter.
        FormElementPickerDate notificationEndDate = FormElementPickerDate.createInstance()
                .setTag(7)
                .setTitle(this.getString(R.string.form_notification_end_date))
                .setHint(this.getString(R.string.form_notification_end_date_hint))
                .setDateFormat("MM/dd/yyyy");

        // Tag 20 is never read back in submitForm.
        FormElementSubmit submitElement = FormElementSubmit.createInstance()
                .setTag(20)
                .setTitle(this.getString(R.string.form_notification_submit));

        List<BaseFormElement> formElements = new ArrayList<>();
        formElements.add(notificationTitle);
        formElements.add(notificationBody);
        formElements.add(notificationType);
        formElements.add(notificationUserGroup);
        formElements.add(notificationLocation);
        formElements.add(notificationStartDate);
        formElements.add(notificationEndDate);
        formElements.add(submitElement);

        // The list order is the order in which the fields appear on screen.
        mFormBuilder.addFormElements(formElements);
    }

    public void submitForm() {
        // isValidForm checks the required flags set in buildForm; on failure nothing is written
        // and the screen stays open.
        if (mFormBuilder.isValidForm()) {
            long currentTime = System.currentTimeMillis();
            DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("MM/dd/yyyy");
            String startDateString = mFormBuilder.getFormElement(6).getValue();
            // With no start date the message takes effect at once: startDate becomes the same
            // currentTime used as the delivery time.
            long startDate = -1L;
            if (startDateString != null && !startDateString.equals("")) {
                // Without a zone, Joda parses in the device's default zone and gives the start of
                // that day; text not matching the pattern makes parseDateTime throw
                // IllegalArgumentException.
                DateTime startDateParsed = dateFormatter.parseDateTime(startDateString);
                startDate = startDateParsed.getMillis();
            } else {
                startDate = currentTime;
            }
            String endDateString = mFormBuilder.getFormElement(7).getValue();
            long endDate = -1L;
            if (endDateString != null && !endDateString.equals("")) {
                DateTime endDateParsed = dateFormatter.parseDateTime(endDateString);
                endDate = endDateParsed.getMillis();
            } else {
                // 0 stands for no end time.
                endDate = 0L;
            }
            DatabaseReference dbRef = FirebaseUtils.getDatabaseLocationRef(NotificationFormActivity.this);
            Message newMessage = new Message();
            BaseFormElement titleElement = mFormBuilder.getFormElement(1);
            newMessage.setTitle(titleElement.getValue());

            BaseFormElement bodyElement = mFormBuilder.getFormElement(2);
            newMessage.setDescription(bodyElement.getValue());

            BaseFormElement typeElement = mFormBuilder.getFormElement(3);
            // Stores the topic key, not the title; a title missing from topicsMap gives null.
            newMessage.setCategory(topicsMap.get(typeElement.getValue()));

            BaseFormElement userGroupElement = mFormBuilder.getFormElement(4);
            newMessage.setUserGroup(topicsMap.get(userGroupElement.getValue()));

            BaseFormElement locationElement = mFormBuilder.getFormElement(5);
            newMessage.setResortLocationId(locationsMap.get(locationElement.getValue()));

            // The same tag-3 element as above, read again to decide the giveaway flag from
            // giveawayTypes.
            BaseFormElement typeDetailElement = mFormBuilder.getFormElement(3);
            newMessage.setGiveaway(giveawayTypes.contains(typeDetailElement.getValue()));

            newMessage.setDeliveryTime(currentTime);
            newMessage.setEffectiveTime(startDate);
            newMessage.setEndTime(endDate);
            newMessage.setSendNotification(true);
            // Every message written by this form carries both of these flags set to true.
            newMessage.setNeedsSentViaCF(true);
            // getUid gives the signed-in user's id, or null when nobody is signed in.
            newMessage.setCreator(mAuth.getUid());

            // push creates a child with a generated key, so each submission adds a new record; the
            // write is not awaited, so the success toast shows before the server confirms it.
            dbRef.child("messages").push().setValue(newMessage);

            Toast.makeText(NotificationFormActivity.this, this.getString(R.string.form_notification_success_toast), Toast.LENGTH_SHORT).show();
            // Leaves the form as soon as the write has been queued.
            onBackPressed();
        } else {
            Toast.makeText(NotificationFormActivity.this, this.getString(R.string.form_notification_required_toast), Toast.LENGTH_LONG).show();
        }
    }
}

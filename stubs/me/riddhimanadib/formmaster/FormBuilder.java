/*
 * Stand-in for FormMaster's FormBuilder (me.riddhimanadib.formmaster, not served): shows the form
 * elements as rows of the given RecyclerView (a title above a text field, a picker or the submit
 * button), keeps what the user types or picks as the elements' values, checks the required ones
 * and hands the submit row to the listener. Not the FormMaster implementation.
 */
package me.riddhimanadib.formmaster;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.riddhimanadib.formmaster.listener.OnFormSubmitListener;
import me.riddhimanadib.formmaster.model.BaseFormElement;
import me.riddhimanadib.formmaster.model.FormElementPickerDate;
import me.riddhimanadib.formmaster.model.FormElementPickerSingle;
import me.riddhimanadib.formmaster.model.FormElementSubmit;
import me.riddhimanadib.formmaster.model.FormElementTextMultiLine;

/**
 * Shows each element as a row of the RecyclerView, and each row's listener writes back into
 * whichever element is bound to that row. FormAdapter picks the row kind from the element's class:
 * a Button for the submit element, a plain TextView for single or date pickers, and an EditText
 * for anything else. A TextWatcher copies typed text into the element. Picker rows open either an
 * AlertDialog list or a DatePickerDialog that starts on today, then store the choice and show it
 * in the row. The submit row passes its element to the listener. isValidForm fails on the first
 * required element whose value is null or blank, and getFormElement returns the first element with
 * a matching tag.
 */
public class FormBuilder {

    private static final int TEXT = 0;
    private static final int PICKER = 1;
    private static final int SUBMIT = 2;

    private final Context mContext;
    private final OnFormSubmitListener mListener;
    private final List<BaseFormElement> mElements = new ArrayList<>();
    private final FormAdapter mAdapter = new FormAdapter();

    public FormBuilder(Context context, RecyclerView recyclerView, OnFormSubmitListener listener) {
        mContext = context;
        mListener = listener;
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mAdapter);
    }

    public void addFormElements(List<BaseFormElement> formElements) {
        mElements.addAll(formElements);
        mAdapter.notifyDataSetChanged();
    }

    /** The element with this tag, or null. */
    public BaseFormElement getFormElement(int tag) {
        for (BaseFormElement element : mElements) {
            if (element.getTag() == tag) {
                return element;
            }
        }
        return null;
    }

    /** False when a required element has no value (or only blanks). */
    public boolean isValidForm() {
        for (BaseFormElement element : mElements) {
            if (element.isRequired() && (element.getValue() == null || element.getValue().trim().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    private static class Row extends RecyclerView.ViewHolder {
        TextView title;
        TextView field;
        BaseFormElement element;

        Row(LinearLayout view, TextView title, TextView field) {
            super(view);
            this.title = title;
            this.field = field;
        }
    }

    private class FormAdapter extends RecyclerView.Adapter<Row> {

        @Override
        public int getItemCount() {
            return mElements.size();
        }

        @Override
        public int getItemViewType(int position) {
            BaseFormElement element = mElements.get(position);
            if (element instanceof FormElementSubmit) {
                return SUBMIT;
            }
            if (element instanceof FormElementPickerSingle || element instanceof FormElementPickerDate) {
                return PICKER;
            }
            return TEXT;
        }

        @Override
        public Row onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout view = new LinearLayout(mContext);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            int padding = (int) (8 * mContext.getResources().getDisplayMetrics().density);
            view.setPadding(2 * padding, padding, 2 * padding, padding);
            TextView title = new TextView(mContext);
            TextView field;
            if (viewType == SUBMIT) {
                field = new Button(mContext);
            } else if (viewType == PICKER) {
                field = new TextView(mContext);
                field.setPadding(0, padding, 0, padding);
            } else {
                field = new EditText(mContext);
            }
            if (viewType != SUBMIT) {
                view.addView(title);
            }
            view.addView(field);
            final Row row = new Row(view, title, field);
            if (viewType == TEXT) {
                field.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (row.element != null) {
                            row.element.setValue(s.toString());
                        }
                    }
                });
            } else {
                field.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (row.element instanceof FormElementSubmit) {
                            mListener.onSubmit(row.element);
                        } else if (row.element instanceof FormElementPickerSingle) {
                            pickOption(row);
                        } else if (row.element instanceof FormElementPickerDate) {
                            pickDate(row);
                        }
                    }
                });
            }
            return row;
        }

        @Override
        public void onBindViewHolder(Row row, int position) {
            BaseFormElement element = mElements.get(position);
            // Unbound while the field is refilled, so the old element keeps its value.
            row.element = null;
            row.title.setText(element.isRequired() ? element.getTitle() + " *" : element.getTitle());
            row.field.setHint(element.getHint());
            if (element instanceof FormElementSubmit) {
                row.field.setText(element.getTitle());
            } else {
                row.field.setText(element.getValue());
            }
            if (row.field instanceof EditText) {
                boolean multiLine = element instanceof FormElementTextMultiLine;
                row.field.setInputType(multiLine
                        ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
                        : InputType.TYPE_CLASS_TEXT);
                row.field.setMinLines(multiLine ? 3 : 1);
                row.field.setGravity(multiLine ? Gravity.TOP | Gravity.START : Gravity.CENTER_VERTICAL | Gravity.START);
            }
            row.element = element;
        }
    }

    private void pickOption(final Row row) {
        final FormElementPickerSingle element = (FormElementPickerSingle) row.element;
        final String[] options = element.getOptions().toArray(new String[0]);
        new AlertDialog.Builder(mContext)
                .setTitle(element.getPickerTitle())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        element.setValue(options[which]);
                        row.field.setText(options[which]);
                    }
                })
                .show();
    }

    private void pickDate(final Row row) {
        final FormElementPickerDate element = (FormElementPickerDate) row.element;
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                String value = new SimpleDateFormat(element.getDateFormat(), Locale.US).format(picked.getTime());
                element.setValue(value);
                row.field.setText(value);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }
}

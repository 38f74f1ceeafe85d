package com.leaf.library.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.leaf.library.util.CommonUtil;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker. Arguments: FORMATE, the date format; DATE, the date shown first in that format
 * (today when missing or unreadable). The picked date goes to OnDatePicked in that format.
 */
public class DatePickDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Not kept in the arguments, so it must be set again when the fragment is recreated.
     */
    private OnDatePicked onDatePicked;

    public void setOnDatePicked(OnDatePicked onDatePicked) {
        this.onDatePicked = onDatePicked;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = Calendar.getInstance();
        // With no arguments the picker opens on today and getFormat is not reached here.
        String date = getArguments() == null ? null : getArguments().getString("DATE");
        Date shown = date == null ? null : CommonUtil.toDate(date, getFormat());
        if (shown != null) {
            calendar.setTime(shown);
        }
        return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * FORMATE must be given: onDateSet reads it even when DATE was not.
     */
    private String getFormat() {
        return getArguments().getString("FORMATE");
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Clearing drops the time of day, so the picked date is formatted at local midnight.
        calendar.clear();
        // month is zero-based, as the dialog reports it.
        calendar.set(year, month, day);
        if (onDatePicked != null) {
            onDatePicked.onDatePicked(getTag(), CommonUtil.formateDateToString(calendar.getTime(), getFormat()));
        }
    }

    public interface OnDatePicked {
        void onDatePicked(String tag, String date);
    }
}

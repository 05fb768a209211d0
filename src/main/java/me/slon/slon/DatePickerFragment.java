/*
 * Shows a date-picker dialog preset to a date given in a Bundle under the int keys "year", "month"
 * and "day", and reports the picked date to a listener set by the caller. Both setArguments and
 * setOnDateSetListener have to be called before the dialog is created, because onCreateDialog
 * reads the stored fields at that moment.
 */
package me.slon.slon;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

public class DatePickerFragment extends DialogFragment {
    // date pick
    private int year;
    private int month;
    private int day;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, dateSetListener, year, month, day);
    }


    DatePickerDialog.OnDateSetListener dateSetListener;


    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener listener) {
        dateSetListener = listener;
    }

    @SuppressLint("NewApi")
    @Override
    public void setArguments(Bundle b) {
        super.setArguments(b);
        // A missing key reads as 0 through getInt's default; month goes straight to
        // DatePickerDialog, which counts months from 0 for January.
        year = b.getInt("year");
        month = b.getInt("month");
        day = b.getInt("day");

    }
}

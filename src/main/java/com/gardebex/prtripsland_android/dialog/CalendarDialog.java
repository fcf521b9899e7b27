/*
 * Shows a month calendar in a dialog, reports the tapped day to an OnFinishCalendar callback, then
 * closes. initComponent sets Monday as the first day of the week, English three-letter day names
 * and the default time zone. It also keeps a month label in sync as the user scrolls.
 */
package com.gardebex.prtripsland_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.gardebex.prtripsland_android.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarDialog extends Dialog {
    private Context context;

    private Date date;
    private CompactCalendarView compactCalendarView;
    /**
     * Formats the month label with English month abbreviations whatever the device locale,
     * matching the calendar's English locale.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH);

    private OnFinishCalendar onFinish;

    public CalendarDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_calendar);

        this.date = Calendar.getInstance().getTime();
        initComponent();
    }

    private void initComponent() {
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setLocale(TimeZone.getDefault(), Locale.ENGLISH);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // setOnFinish must be called before a day is tapped, since onFinish is used
                // without a null check. The callback runs before the dialog is dismissed.
                onFinish.onSelected(dateClicked);
                dismiss();
            }

            // Relabels the header on each scroll. The label is also set once after the listener is
            // installed, because this method fires only on scrolls.
            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                ((TextView) findViewById(R.id.tvMonth)).setText(dateFormatForMonth.format(firstDayOfNewMonth));
            }
        });

        ((TextView) findViewById(R.id.tvMonth)).setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));
    }

    public void setOnFinish(OnFinishCalendar onFinish) {
        this.onFinish = onFinish;
    }

    public interface OnFinishCalendar {
        void onSelected(Date dateSelected);
    }
}

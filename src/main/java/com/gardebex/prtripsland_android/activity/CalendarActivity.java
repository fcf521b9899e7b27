/*
 * Shows a month calendar for a journey's towns. The spinner picks a town, each day of the shown
 * month covered by that town's activities gets a red event, and tapping a day lists that day's
 * activities below the calendar. The listeners share three fields: tripTown (the selected town),
 * date (the month to mark) and lstActivity (the last loaded list). loadSpinnerTriptown runs before
 * initComponent, but its selection callback, which needs compactCalendarView, is delivered only
 * after the spinner is laid out.
 */
package com.gardebex.prtripsland_android.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.gardebex.prtripsland_android.R;
import com.gardebex.prtripsland_android.adapter.spinner.GenericSpinnerAdapter;
import com.gardebex.prtripsland_android.data.base.DActivity;
import com.gardebex.prtripsland_android.data.base.DTriptown;
import com.gardebex.prtripsland_android.entity.base.Activity;
import com.gardebex.prtripsland_android.entity.base.Journey;
import com.gardebex.prtripsland_android.entity.base.TripTown;
import com.gardebex.prtripsland_android.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarActivity extends AppCompatActivity{

    private CompactCalendarView compactCalendarView;
    /**
     * Gives the heading as an English three-letter month, a dash and a four-digit year.
     */
    private SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("MMM - yyyy", Locale.ENGLISH);
    private Toolbar toolbar;
    private Spinner spTripTown;
    private List<TripTown> lstTripTowns=new ArrayList<>();
    /**
     * Shared between day clicks and month loading. A day click with no town selected shows
     * whatever this list last held, which is empty at start.
     */
    private List<Activity> lstActivity=new ArrayList<>();
    private Date date;
    private TripTown tripTown;
    private Journey journey;
    private LinearLayout linearLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        journey=(Journey)getIntent().getExtras().getSerializable("journey");
        // A null journey gives no towns, so tripTown stays null and nothing is ever marked.
        lstTripTowns=journey==null?new ArrayList<TripTown>():new DTriptown(this).listFromJourney(journey.getIdJourney());
        Utils utils=new Utils(this);
        utils.setStatusColorBar(R.color.bag_color);

        // The month to mark with events: the one open at start, then the one scrolled to.
        date= Calendar.getInstance().getTime();
        linearLayout=(LinearLayout)findViewById(R.id.lytScheduler);
        loadSpinnerTriptown();
        initComponent();
    }

    private void initComponent()
    {
        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);
        // Weeks start on Monday, and day names are English three-letter abbreviations in the
        // device time zone.
        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setLocale(TimeZone.getDefault(), Locale.ENGLISH);
        compactCalendarView.setUseThreeLetterAbbreviation(true);
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                // Only with a town selected is the list re-queried for that town and the clicked
                // day.
                if(tripTown!=null)
                    lstActivity=new DActivity(CalendarActivity.this).list(tripTown.getIdTriptown(),dateClicked);
                loadListActivity(lstActivity);
            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                TextView tvMonth=(TextView)findViewById(R.id.tvMonth);
                tvMonth.setText(dateFormatForMonth.format(firstDayOfNewMonth));
                // The scrolled-to month is remembered, so a later town change marks the month
                // being viewed and not the starting one.
                date=firstDayOfNewMonth;
                loadCalendarMonth(tripTown, date);
            }
        });
        ((TextView)findViewById(R.id.tvMonth)).setText(dateFormatForMonth.format(compactCalendarView.getFirstDayOfCurrentMonth()));
        findViewById(R.id.ivAdd).setOnClickListener(onClickListenerAddActivity);
    }

    private void loadSpinnerTriptown()
    {
        spTripTown=(Spinner)findViewById(R.id.spTriptown);
        spTripTown.setAdapter(new GenericSpinnerAdapter<TripTown>(this, R.layout.spinner_item_triptown, R.layout.spinner_item_triptown_dropdown, lstTripTowns, Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf")));
        spTripTown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Storing the town lets later day clicks and month scrolls use it.
                tripTown=((TripTown)view.getTag());
                loadCalendarMonth((TripTown) view.getTag(), date);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Clears the calendar's events and adds one for every day an activity of the town spans within
     * the month of the given date. A null town changes nothing.
     */
    private void loadCalendarMonth(TripTown tripTown,Date date)
    {
        if(tripTown!=null) {
            // Only the selected town's days stay marked.
            compactCalendarView.removeAllEvents();
            lstActivity = new DActivity(this).listOfMonth(tripTown.getIdTriptown(), date);
            for (Activity activity : lstActivity) {
                Date dateStart = activity.getStartHour();
                Date dateEnd = activity.getEndHour();
                // GregorianCalendar uses the default time zone, the same one given to the calendar
                // view.
                GregorianCalendar gcal = new GregorianCalendar();
                gcal.setTime(dateStart);
                // one event per day from start to end; counting from the start day's midnight also
                // marks the end day when the activity ends at an earlier hour than it began
                gcal.set(Calendar.HOUR_OF_DAY, 0);
                gcal.set(Calendar.MINUTE, 0);
                // Example: an activity from 22:00 on day 1 to 01:00 on day 3 starts at 00:00 on
                // day 1 and marks days 1, 2 and 3. Midnight of day 4 is after the end, so the loop
                // stops.
                while (gcal.getTime().compareTo(dateEnd) <= 0) {
                    // Each event carries the colour, the day's timestamp in milliseconds and the
                    // activity title.
                    compactCalendarView.addEvent(new Event(Color.RED, gcal.getTime().getTime(), activity.getTitle()));
                    gcal.add(Calendar.DAY_OF_YEAR,1);
                }
            }

            compactCalendarView.refreshDrawableState();
        }
    }

    /**
     * Rebuilds the rows under the calendar from the given list. The lytEmpty placeholder is
     * visible only when the list is empty.
     */
    private void loadListActivity(List<Activity> lstActivity)
    {
        linearLayout.removeAllViews();

        if(lstActivity.isEmpty())
            findViewById(R.id.lytEmpty).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.lytEmpty).setVisibility(View.GONE);

        for (Activity activity : lstActivity) {
            LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.linear_item_calendar, linearLayout, false);
            // The params are replaced so each row spans the full width and wraps its height.
            row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            row.setOnClickListener(onClickListener);

            Calendar calendar=Calendar.getInstance();
            calendar.setTime(activity.getStartHour());
            ((TextView)row.findViewById(R.id.tvDay)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
            ((TextView)row.findViewById(R.id.tvDay)).setText((new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(calendar.getTime())));

            // tvDay shows the start as 24-hour HH:mm and tvMonth adds the half of day, so a 14:30
            // start reads "14:30" and "PM".
            int amPm=calendar.get(Calendar.AM_PM);
            if(amPm==java.util.Calendar.AM)
                ((TextView)row.findViewById(R.id.tvMonth)).setText("AM");
            else
                ((TextView)row.findViewById(R.id.tvMonth)).setText("PM");

            ((TextView)row.findViewById(R.id.tvTitle)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Bold.ttf"));
            ((TextView)row.findViewById(R.id.tvTitle)).setText(activity.getTitle());
            ((TextView)row.findViewById(R.id.tvDateRange)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf"));
            ((TextView)row.findViewById(R.id.tvDateRange)).setText((new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(activity.getStartHour())+"~"+ new SimpleDateFormat("EEE, d MMM yyyy HH:mm", Locale.ENGLISH).format(activity.getEndHour())));

            // Rows are added in the list's order, with start and end joined by "~" in the same
            // long format.
            linearLayout.addView(row);
        }
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

        }
    };

    private View.OnClickListener onClickListenerAddActivity=new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // The add button forwards the current journey to FlagshipActivity.
            Intent i=new Intent(CalendarActivity.this, FlagshipActivity.class);
            i.putExtra("journey",journey);
            startActivity(i);
        }
    };
}

/*
 * Shows one time zone in detail: its current UTC offset, a city name taken from the zone ID, the
 * time, the weekday and the date. The zone ID arrives in the launching intent under
 * "timezone_name". onCreate fills every view once. While the screen is resumed, a receiver for the
 * per-minute ACTION_TIME_TICK broadcast rewrites only the time view.
 */
package pl.melmerix.worldtime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class DetailedTimeZone extends Activity {

    /**
     * Resolved from the ID in the intent; TimeZone.getTimeZone returns GMT for an ID it does not
     * recognize.
     */
    TimeZone timeZone;
    /**
     * Built once in onCreate, so it holds the moment the screen was created; updateTime builds its
     * own fresh calendar instead of reusing this one.
     */
    Calendar calendar;
    BroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailed_time_zone_view);

        TextView TVday;
        TextView TVdate;
        TextView TVname;
        TextView TVtime;
        TextView TVdifference;

        Bundle extras = getIntent().getExtras();
        // The key must match the one MainWorldTimeViewActivity.onClick puts into the extras
        // bundle.
        String input_tz_name = extras.getString("timezone_name");
        timeZone = TimeZone.getTimeZone(input_tz_name);
        calendar = new GregorianCalendar(timeZone);

        ////////////// Zone difference ///////////////////
        TVdifference = (TextView) findViewById(R.id.detailedDiff);
        TVdifference.setText(String.format("UTC%s", zoneOffset()));

        ////////////// Zone name///////////////////
        TVname = (TextView) findViewById(R.id.detailedName);
        TVname.setText(convertName(timeZone.getID()));

        ////////////// Zone hour //////////////////
        TVtime = (TextView) findViewById(R.id.detailedTime);
        // HOUR_OF_DAY gives 0 to 23, and %02d pads the minutes, so 9 hours 5 minutes shows as
        // "9:05".
        TVtime.setText(String.format("%d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));

        ////////////// Zone date /////////////////
        SimpleDateFormat month = new SimpleDateFormat("MMMM", Locale.US);
        String month_name = month.format(calendar.getTime());

        ///////////// Day of week ///////////////////////
        TVday = (TextView) findViewById(R.id.detailedDay);
        TVday.setText(dateOfWeek());

        ///////////// Zone date ///////////////////////
        TVdate = (TextView) findViewById(R.id.detailedDate);
        TVdate.setText(String.format("%d %s %d", calendar.get(Calendar.DAY_OF_MONTH), month_name, calendar.get(Calendar.YEAR)));

    }

    /**
     * A new receiver is made and registered on every resume, and onPause unregisters it, so ticks
     * are only handled while the screen is in front.
     */
    public void onResume() {
        super.onResume();
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // compareTo returning 0 means the action string equals ACTION_TIME_TICK.
                if(intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    updateTime();
                }
            }
        };
        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void onPause() {
        super.onPause();
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Keeps the text after the first "/" and turns underscores into spaces: "America/New_York"
     * becomes "New York". With no "/", indexOf gives -1, so the substring starts at 0 and the
     * whole ID is kept.
     */
    private String convertName(String inputName){
        String finalName = inputName.substring(inputName.indexOf("/") + 1, inputName.length());
        finalName = finalName.replace('_', ' ');
        return finalName;
    }

    /**
     * Only the time view is refreshed; the day, date and offset keep the values set in onCreate.
     */
    private void updateTime(){
        Calendar cal = new GregorianCalendar(timeZone);
        TextView TVtime = (TextView) findViewById(R.id.detailedTime);
        TVtime.setText(String.format("%d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
    }


    private String zoneOffset(){
        String difference;

        // Integer division truncates toward zero. For +5:30 the offset is 19800000 ms, so hours =
        // 5 and the remainder 1800000 / 60000 = 30, giving "+5:30". For -3:30 the offset is
        // -12600000, so hours = -3, and abs of the remainder gives 30, giving "-3:30".
        int diff_hours = timeZone.getOffset(System.currentTimeMillis())/3600000;
        // minutes are shown without sign; the sign is carried by the hours
        int diff_minutes = Math.abs(timeZone.getOffset(System.currentTimeMillis())%3600000)/60000;

        if(diff_hours < 0) {
            difference = String.format("%d:%02d", diff_hours, diff_minutes);
        }else{
            difference = String.format("+%d:%02d", diff_hours, diff_minutes);
        }

        return difference;
    }

    private String dateOfWeek(){

        String day = "";
        // Each DAY_OF_WEEK constant maps to an English day name; the switch does not depend on the
        // device locale.
        int dayNumber = calendar.get(Calendar.DAY_OF_WEEK);
        switch (dayNumber){
            case Calendar.SUNDAY:
                day = "Sunday";
                break;
            case Calendar.MONDAY:
                day = "Monday";
                break;
            case Calendar.TUESDAY:
                day = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                day = "Wednesday";
                break;
            case Calendar.THURSDAY:
                day = "Thursday";
                break;
            case Calendar.FRIDAY:
                day = "Friday";
                break;
            case Calendar.SATURDAY:
                day = "Saturday";
                break;
        }

        return day;

    }
}

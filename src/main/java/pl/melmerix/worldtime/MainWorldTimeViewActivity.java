/*
 * Main screen: a list of chosen time zones, each row showing the local time, a city name and the
 * date. The list is kept in tz_list, sorted by current UTC offset, and is read by position by the
 * inner adapter. Zones are added through SelectTimeZone and removed through RemoveTimeZone; both
 * return a zone ID through onActivityResult. A per-minute time tick rebinds the rows while the
 * screen is resumed. The list is saved as a set of IDs in onStop and restored in onCreate.
 */
package pl.melmerix.worldtime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

public class MainWorldTimeViewActivity extends Activity implements WearableListView.ClickListener {

    private MyAdapter adapter;
    /**
     * The adapter reads this list by index, so after any change the list must be re-sorted and
     * notifyDataSetChanged must be called for the rows to match.
     */
    private ArrayList<TimeZone> tz_list;
    private WearableListView locationsListView;
    BroadcastReceiver broadcastReceiver;
    /**
     * Both request codes are matched in onActivityResult to tell an added zone from a removed one.
     */
    static final int PICK_NEW_LOCATION_REQUEST = 1;  // The request code
    static final int PICK_LOCATION_TO_REMOVE_REQUEST = 2;
    int insetSize = 0;

    @Override
    public void onPause() {
        super.onPause();
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
    }

    /**
     * Saves the IDs as a HashSet, so their order and any duplicate IDs are lost. Order does not
     * matter, because onCreate sorts the list again after loading. commit writes the preferences
     * before returning.
     */
    public void onStop() {
        super.onStop();
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        Set<String> tz_list_ID = new HashSet<>();

        for(int i = 0; i < tz_list.size(); i++){
            TimeZone timeZone = tz_list.get(i);
            tz_list_ID.add(timeZone.getID());
        }
        editor.putStringSet(getString(R.string.saved_locations), tz_list_ID);

        editor.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so ticks only rebind rows while
        // the screen is visible.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent.getAction().compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    updateTime();
                }
            }
        };

        registerReceiver(broadcastReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        // Rebinds right away so the times are current on return, without waiting up to a minute
        // for the next tick.
        updateTime();
    }

    private void updateTime(){

        for(int i = 0; i <tz_list.size(); i++){
            adapter.notifyDataSetChanged();
        }

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_world_time_view);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // With a 320x290 display, width exceeds height by 30, so 30 px is added to the button
        // row's bottom margin; square and portrait displays are left unchanged.
        if(size.x > size.y) { // Current display is either Round or square AND has a CHIN which addition require shifting of buttons
            // Because coordinate systems start from left(x=0) top(y=0))
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.buttonLinearLayout);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();

            params.bottomMargin += (size.x - size.y);
        }



        adapter = new MyAdapter(this);
        tz_list = new ArrayList<>();

        // getPreferences is scoped to this activity, so the saved set is only read and written
        // here.
        SharedPreferences sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        Set<String> defaultValues = new HashSet<>();

            Set<String> tz_list_ID = sharedPreferences.getStringSet(getString(R.string.saved_locations), defaultValues);
            // An empty saved set, including the first launch, falls back to three default zones.
            if(tz_list_ID.size() > 0) {
                tz_list.clear();
                for (String string : tz_list_ID)
                    tz_list.add(TimeZone.getTimeZone(string));
            }else {
                tz_list.add(TimeZone.getTimeZone("Europe/London"));
                tz_list.add(TimeZone.getTimeZone("America/New_York"));
                tz_list.add(TimeZone.getTimeZone("Asia/Shanghai"));
            }
            // The IDs come out of a set in no fixed order, so the list must be sorted before the
            // adapter shows it.
            sortTZs();

            final WatchViewStub stub = (WatchViewStub) findViewById(R.id.stub);
            // The list view only exists once the stub has inflated its round or square layout, so
            // the adapter and click listener are attached here.
            stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                @Override
                public void onLayoutInflated(WatchViewStub stub) {
                    locationsListView = (WearableListView) stub.findViewById(R.id.locationsList);
                    locationsListView.setAdapter(adapter);
                    locationsListView.setClickListener(MainWorldTimeViewActivity.this);
                }
            });

    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {
        // Row positions match tz_list indices because the adapter binds row i from tz_list.get(i).
        TimeZone timeZone = tz_list.get(viewHolder.getAdapterPosition());
        Bundle b = new Bundle();
        String tz_name = timeZone.getID();

        Intent intent = new Intent(this, DetailedTimeZone.class);
        b.putString("timezone_name", tz_name);
        intent.putExtras(b);
        startActivity(intent);

    }

    @Override
    public void onTopEmptyRegionClick() {

    }

    /**
     * SelectTimeZone returns the full zone ID under "result", and onActivityResult handles it.
     */
    public void pickNewLocation(View view) {
        Intent intent = new Intent(this, SelectTimeZone.class);
        startActivityForResult(intent, PICK_NEW_LOCATION_REQUEST);
    }

    /**
     * Passes the current IDs in display order, so a tapped row in RemoveTimeZone maps straight
     * back to an ID in this list.
     */
    public void pickLocationToRemove(View view){
        Bundle b = new Bundle();
        ArrayList<String> listItems = new ArrayList<String>();

        for(int i = 0; i < tz_list.size(); i++){
            TimeZone tz = tz_list.get(i);
            listItems.add(tz.getID());
        }

        b.putStringArrayList("active_locations_list", listItems);
        Intent intent = new Intent(this, RemoveTimeZone.class);

        intent.putExtras(b);
        startActivityForResult(intent, PICK_LOCATION_TO_REMOVE_REQUEST);

    }

    /**
     * Duplicates are not checked; a zone added twice shows twice until onStop saves the IDs as a
     * set.
     */
    private void addNewLocation(String newLocation){
        tz_list.add(TimeZone.getTimeZone(newLocation));
        sortTZs();
        adapter.notifyDataSetChanged();
    }

    private void removeLocation(String location){
        TimeZone tz;
        String id;
        // Removes only the first zone whose ID matches; an ID that is not found leaves the list
        // and the adapter untouched.
        for (int i = 0; i < tz_list.size(); i++){

            tz = tz_list.get(i);
            id = tz.getID();
            if(id.equals(location)){
                tz_list.remove(i);
                sortTZs();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    private void sortTZs() {
        if(tz_list.size() > 1) {
            // Sorts by offset at the current time, so daylight saving is taken into account, and
            // Collections.sort keeps the order of equal offsets. The defaults come out as New
            // York, London, Shanghai.
            Collections.sort(tz_list, new Comparator<TimeZone>() {
                @Override
                public int compare(TimeZone lhs, TimeZone rhs) {
                    return lhs.getOffset(System.currentTimeMillis()) >
                            rhs.getOffset(System.currentTimeMillis()) ?
                            1 : lhs.getOffset(System.currentTimeMillis()) <
                            rhs.getOffset(System.currentTimeMillis()) ? -1 : 0;

                }
            });
        }
    }

    /**
     * "Europe/London" becomes "London", and "America/Argentina/Buenos_Aires" becomes
     * "Argentina/Buenos Aires", since only the first "/" is cut.
     */
    private String convertName(String inputName){

        inputName = inputName.substring(inputName.indexOf("/") + 1, inputName.length());
        inputName = inputName.replace('_', ' ');

        return  inputName;
    }


    private class MyAdapter extends WearableListView.Adapter{

        private final LayoutInflater mInflater;

        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WearableListView.ViewHolder(mInflater.inflate(R.layout.one_location_layout, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {
            Resources resources = MainWorldTimeViewActivity.this.getResources();

            TextView TVtime = (TextView) holder.itemView.findViewById(R.id.zoneTime);
            TextView TVname =  (TextView) holder.itemView.findViewById(R.id.zoneName);
            TextView TVdate = (TextView) holder.itemView.findViewById(R.id.zoneDate);

            TimeZone tz = tz_list.get(position);
            // A new calendar is made at bind time, so each notifyDataSetChanged shows the current
            // time in that zone.
            Calendar cal = new GregorianCalendar(tz);

            TVtime.setText(String.format("%d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)));
            TVname.setText(convertName(tz.getID()));
            // Calendar.MONTH counts from 0, so 1 is added; the R.string.date resource supplies the
            // pattern for day, month and year.
            TVdate.setText(String.format(resources.getString(R.string.date), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH)+1, cal.get(Calendar.YEAR)));

            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return tz_list.size();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both results carry the full zone ID under "result"; a cancelled pick, or any result
        // other than RESULT_OK, changes nothing.
        if (requestCode == PICK_NEW_LOCATION_REQUEST) {
            if (resultCode == RESULT_OK) {

                String newLocation = data.getExtras().getString("result");
                addNewLocation(newLocation);
            }
        }
        if(requestCode == PICK_LOCATION_TO_REMOVE_REQUEST){
            if(resultCode == RESULT_OK){
                String rmLocation = data.getExtras().getString("result");
                removeLocation(rmLocation);
            }
        }
    }
}

/*
 * Lists the zone IDs handed over by the main screen and returns the tapped one as the ID to
 * remove. The IDs arrive under "active_locations_list" and are shown with the region prefix
 * dropped. A tap puts the ID under "result", sets RESULT_OK and closes the screen.
 */
package pl.melmerix.worldtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class RemoveTimeZone extends Activity implements WearableListView.ClickListener{

    private MyAdapter adapter;
    /**
     * Kept in the order the main screen sent, so the adapter position of a tapped row indexes the
     * same ID.
     */
    private ArrayList<String> activeTimeZones;
    private WearableListView zonesList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_location_list_view);

        adapter = new MyAdapter(this);

        Bundle extras = getIntent().getExtras();
        // The key must match the one MainWorldTimeViewActivity.pickLocationToRemove uses.
        activeTimeZones = extras.getStringArrayList("active_locations_list");

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.stub2);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                zonesList = (WearableListView) stub.findViewById(R.id.locationsList);
                zonesList.setAdapter(adapter);
                zonesList.setClickListener(RemoveTimeZone.this);
            }
        });


    }

    /**
     * The returned ID is the raw zone ID, not the display name, because the main screen removes a
     * zone by comparing IDs.
     */
    public void onClick(WearableListView.ViewHolder viewHolder){

            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", activeTimeZones.get(viewHolder.getAdapterPosition()));
            setResult(RESULT_OK, returnIntent);
            finish();
    }

    @Override
    public void onTopEmptyRegionClick() {
        //Nothing to do . . .
    }


    private class MyAdapter extends WearableListView.Adapter{
        private final LayoutInflater mInflater;

        private MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public WearableListView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new WearableListView.ViewHolder(mInflater.inflate(R.layout.select_location_layout, null));
        }

        @Override
        public void onBindViewHolder(WearableListView.ViewHolder holder, final int position) {

            TextView name = (TextView) holder.itemView.findViewById(R.id.selectZoneName);
            name.setText(convertName(activeTimeZones.get(position)));

            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return activeTimeZones.size();
        }
    }

    /**
     * Drops everything up to the first "/" and turns underscores into spaces, the same rule the
     * main screen uses for its rows.
     */
    private String convertName(String inputName){
        String finalName = inputName.substring(inputName.indexOf("/") + 1, inputName.length());
        finalName = finalName.replace('_', ' ');
        return finalName;
    }

}

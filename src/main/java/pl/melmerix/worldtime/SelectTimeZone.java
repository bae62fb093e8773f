/*
 * Two-step picker for a new zone. The list first shows the fixed regions; tapping one swaps the
 * same list to the IDs under that region, with the region prefix dropped. A second tap rebuilds
 * "region/area" and returns it under "result" with RESULT_OK. selectionLevel records which step
 * the shared list and adapter are on.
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
import java.util.TimeZone;

public class SelectTimeZone extends Activity implements WearableListView.ClickListener {

    /**
     * Only IDs that start with one of these region names can be picked.
     */
    private String[] regionArray = {"Africa", "America", "Antarctica", "Asia", "Atlantic", "Australia", "Europe"};
    private ArrayList<String> currentListItems;
    private String[] allTimeZones;
    private WearableListView zonesList;
    private MyAdapter adapter;
    /**
     * 1 means regions are shown, and 2 means areas of selectedRegion are shown; onClick branches
     * on it.
     */
    private int selectionLevel = 1;
    private String selectedRegion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_location_list_view);

        adapter = new MyAdapter(this);
        // The full set of IDs known to the runtime; getAreas filters it by region prefix.
        allTimeZones = TimeZone.getAvailableIDs();
        currentListItems = new ArrayList<String>();
        for (int i = 0; i < regionArray.length; i++) currentListItems.add(regionArray[i]);

        final WatchViewStub stub = (WatchViewStub) findViewById(R.id.stub2);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                zonesList = (WearableListView) stub.findViewById(R.id.locationsList);
                zonesList.setAdapter(adapter);
                zonesList.setClickListener(SelectTimeZone.this);
            }
        });
    }

    @Override
    public void onClick(WearableListView.ViewHolder viewHolder) {

        if(selectionLevel == 1){

            // At level 1 the list holds exactly regionArray in order, so the row position indexes
            // regionArray directly.
            selectedRegion = regionArray[viewHolder.getLayoutPosition()];
            selectionLevel = 2;

            currentListItems.clear();
            // The adapter reads currentListItems on each bind, so replacing the field before
            // notifying switches the rows to areas.
            currentListItems = getAreas(selectedRegion);
            adapter.notifyDataSetChanged();
        }
        else if(selectionLevel == 2){
            Intent returnIntent = new Intent();
            // Joins the region and area back into a full ID, for example "Europe" + "/" + "London"
            // gives "Europe/London".
            returnIntent.putExtra("result", selectedRegion+"/"+currentListItems.get(viewHolder.getAdapterPosition()));
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Collects the part after "region/" from every ID that starts with the region. For "Europe" (6
     * chars), "Europe/London" passes the length check, its first 6 chars match, and "London" (from
     * index 7) is added. Deeper IDs keep their inner "/", so "America/Argentina/Buenos_Aires"
     * yields "Argentina/Buenos_Aires".
     */
    private ArrayList<String> getAreas(String activeRegion){
        ArrayList<String> locations = new ArrayList<String>();

        String test_location;

        for(int i = 0; i < allTimeZones.length; i++){
            // Skips any ID no longer than the region name plus two characters, so the prefix
            // substring below always has enough characters to take.
            if(allTimeZones[i].length() <= activeRegion.length()+2) continue;

            test_location = allTimeZones[i].substring(0, activeRegion.length());

            if(test_location.equals(activeRegion)) {
                locations.add(allTimeZones[i].substring(activeRegion.length()+1, allTimeZones[i].length()));
            }

        }

        return locations;
    }

    @Override
    public void onTopEmptyRegionClick() {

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
            name.setText(convertName(currentListItems.get(position)));

            holder.itemView.setTag(position);
        }

        @Override
        public int getItemCount() {
            return currentListItems.size();
        }
    }

    /**
     * Only underscores are replaced; a "/" inside an area name stays visible.
     */
    private String convertName(String inputName){
        return inputName.replace('_', ' ');
    }

}

/*
 * Switches one ListView between the saved Wise lists and the stations of a tapped list, with the
 * phone's videos in a fragment below. The shownList field picks the mode. showLists and
 * showStations both rebuild the names and set a new adapter, so a row's position indexes the list
 * the names came from. Tapping a station starts VideoHandler, and back or a WiseListRefresh event
 * returns to the reloaded list names.
 */
package com.talleza.player;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talleza.player.core.DbHelper;
import com.talleza.player.events.WiseListRefresh;
import com.talleza.player.fragments.LocalVideosFragment;
import com.talleza.player.model.servers.json.Wise;
import com.xinplayer.R;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The start screen: the saved Wise lists, or the stations of the one tapped, above the phone's
 * videos. A tapped station is opened through VideoHandler.
 */
public class MainActivity extends ActionBarActivity {

    private ListView wiseList;

    /**
     * Rows of the list names, kept in the order their names were given to the adapter, so a tapped
     * position indexes it directly.
     */
    private ArrayList<Wise> lists = new ArrayList<Wise>();

    // The list whose stations are shown, or null while the saved lists are shown.
    private Wise shownList = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        this.setContentView(R.layout.activity_main);

        wiseList = (ListView) findViewById(R.id.wise_list);
        wiseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (shownList == null) {
                    // Reads the tapped list again by its url, so its stations come from
                    // getListByUrl, which drops stations without a url.
                    showStations(DbHelper.getListByUrl(MainActivity.this, lists.get(position).url));
                } else {
                    Wise.Station station = shownList.stations.get(position);
                    Intent i = new Intent(MainActivity.this, VideoHandler.class);
                    i.setData(Uri.parse(station.url));
                    // The extra key is spelled referal, and MainActivityTest reads this exact key.
                    i.putExtra("referal", station.referer);
                    startActivity(i);
                }
            }
        });

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second one.
        if (icicle == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.local_videos, new LocalVideosFragment()).commit();
        }

        // An event posted before this activity existed is not delivered, so the lists are loaded
        // here too.
        EventBus.getDefault().register(this);
        showLists();
    }

    /**
     * EventBus finds this handler by its name and parameter type and runs it on the posting
     * thread.
     */
    public void onEvent(WiseListRefresh event) {
        showLists();
    }

    private void showLists() {
        shownList = null;
        lists = DbHelper.getWiseListLight(this);
        List<String> names = new ArrayList<String>();
        for (Wise w : lists)
            names.add(w.name);
        show(names);
    }

    private void showStations(Wise wise) {
        shownList = wise;
        List<String> names = new ArrayList<String>();
        for (Wise.Station s : wise.stations)
            names.add(s.name);
        show(names);
    }

    private void show(List<String> names) {
        wiseList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    public void onBackPressed() {
        // From a list's stations, back returns to the list names instead of leaving the activity.
        if (shownList != null) {
            showLists();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

/*
 * Runs the handset registration settings screen, sending its three clickable entries to listener
 * objects that each hold this activity. A receiver for the register query and register status
 * broadcasts is registered in onCreate and unregistered in onDestroy. A three-entry list of
 * handset labels is built once at creation and kept with the inflater for code holding this
 * activity.
 */
package com.android.phone.sip;

import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;

import com.taltevio.padmobilepstn.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandsetRegActivity extends PreferenceActivity
{
    private StatusReceiver statusReceiver = null;
    LayoutInflater layoutInflater = null;
    List<Map<String, Object>> handsetItems;
    public List<Integer> handsetIds = new ArrayList();

    /**
     * Always returns three single-key maps under "text", in handset order. With a CN locale
     * country the labels come from the handset_reg_title resource; otherwise they are fixed
     * English ordinals.
     */
    private List<Map<String, Object>> buildHandsetList()
    {
        List list = new ArrayList();
    	if(getResources().getConfiguration().locale.getCountry().equals("CN"))
        {
        	String handsetText = getApplication().getString(R.string.handset_reg_title);
        	for(int i = 0; i < 3; i++)
            {
        		Map map = new HashMap();
            	// The placeholder gets the one-based index, so i=0 fills "{0}" with "1".
            	map.put("text", handsetText.replace("{0}", (i+1)+""));
            	list.add(map);
            }
        }
    	else
    	{
    		Map map1 = new HashMap();
    		map1.put("text", "the first handset");
    		list.add(map1);
    		
    		Map map2 = new HashMap();
    		map2.put("text", "the second handset");
    		list.add(map2);
    		
    		Map map3 = new HashMap();
    		map3.put("text", "the third handset");
    		list.add(map3);
    	}
        return list;
    }

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.handset_reg);
        addPreferencesFromResource(R.xml.handset_preferences);
        this.statusReceiver = new StatusReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.phone.RegisterQuery");
        filter.addAction("com.android.phone.RegisterStatus");
        // Must stay paired with the unregisterReceiver call in onDestroy so the receiver is
        // released with the activity.
        registerReceiver(this.statusReceiver, filter);
        this.layoutInflater = getLayoutInflater();
        this.handsetItems = buildHandsetList();
        ((PreferenceScreen)findPreference("handset_register")).setOnPreferenceClickListener(new RegisterClickListener(this));
        ((PreferenceScreen)findPreference("handset_unregister")).setOnPreferenceClickListener(new UnregisterClickListener(this));
        ((PreferenceScreen)findPreference("my_preference")).setOnPreferenceClickListener(new MyPreferenceClickListener(this));
    }

    protected void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(this.statusReceiver);
    }
}

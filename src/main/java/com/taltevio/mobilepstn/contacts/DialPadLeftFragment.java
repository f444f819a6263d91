/*
 * Shows call records in the left pane of the dial page and opens a tapped record in the right
 * pane. onCreateView reads records from EntryStore, drops those whose number starts with two
 * spaces, binds a DialpadAdapter and installs a DialPadLeftHandler as app.networkHandler. That
 * handler reads and replaces the package-private fields contacts, adapter, listView and
 * selectedIndex, so both classes share this state. contacts and adapter are always replaced
 * together, so row indexes match. onResume asks the handler to reload, and onDestroy nulls the
 * fields.
 */
package com.taltevio.mobilepstn.contacts;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.taltevio.mobilepstn.adapter.DialpadAdapter;
import com.taltevio.mobilepstn.application.MyApplication;
import com.taltevio.mobilepstn.database.EntryStore;
import com.taltevio.mobilepstn.model.CallRecord;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.MiscUtils;
import com.taltevio.padmobilepstn.R;

import java.util.List;

public final class DialPadLeftFragment extends TwoPaneFragment implements AdapterView.OnItemClickListener {
    private CallRecord selectedContact;

    private String tag = "DialPadLeftFragment";


    private View rootView;

    ListView listView;
    List<CallRecord> contacts;
    Context context;
    private TextView emptyText;
    /**
     * Scratch slot that the filter loops here and in DialPadLeftHandler overwrite; after a load it
     * holds the last number checked.
     */
    String phoneNumber;
    public DialpadAdapter adapter;

    public MyApplication app;

    EntryStore contactManager;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent, Bundle savedInstanceState) {
        context = getActivity();
        app = (MyApplication) getActivity().getApplication();
        rootView = inflater.inflate(R.layout.dialpad_left_activity, null);
        contactManager = EntryStore.getInstance(getActivity());
        contacts = contactManager.getRecordList();


        Logger.info("dfp", "常用联系人个数：" + contacts.size());

        // Every record's number must be non-null. After a removal, n-- rechecks the index the next
        // record slid into: numbers ["  1", "  2", "3"] lose index 0 twice, leaving ["3"].
        for (int n = 0; n < contacts.size(); n++) {
            phoneNumber = contacts.get(n).getNumber();
            if (phoneNumber.startsWith("  ")) {
                contacts.remove(n);
                n--;
            }
        }

        emptyText = (TextView) rootView.findViewById(R.id.dial_common_tv_null);
        listView = (ListView) rootView.findViewById(R.id.dial_common_lv_list);

        // The empty text stands in for the list while it has no rows, also after the reloads of
        // DialPadLeftHandler, which bind new adapters to this list.
        listView.setEmptyView(emptyText);
        adapter = new DialpadAdapter(getActivity(), contacts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Each new view replaces the application-wide handler, so messages sent to
        // app.networkHandler reach the latest fragment.
        app.networkHandler = new DialPadLeftHandler(DialPadLeftFragment.this);
        return rootView;
    }

    /**
     * -2 means no pending choice, which makes message 2 search by number; -1 means no row is
     * focused.
     */
    int selectedIndex = -2;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
        selectedIndex = index;
        adapter.setFocusedPosition(selectedIndex);
        adapter.notifyDataSetInvalidated();
        // The index comes from the list view and is used on contacts directly, which holds only
        // because the bound adapter was built from this same list.
        selectedContact = contacts.get(index);
        Fragment dialPadPage = new DialPadRightFragment();
        Bundle args = new Bundle();
        args.putString("phonenumber", selectedContact.getNumber());
        args.putSerializable("calllog", selectedContact);
        args.putBoolean("isRefresh", false);
        dialPadPage.setArguments(args);
        android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.dial_right, dialPadPage);
        fragmentTransaction.commit();
        Logger.info(tag, selectedContact.getNumber());
    }


    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        MiscUtils.stopPlayback();
        //Flag indicating contacts must be refreshed
        MemoListFragment.refreshRequired = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.error("lsl", "拨号盘左侧的    onResume()执行了");
        // Message 4 re-reads the store and rebinds, so records added while the page was hidden
        // show when it returns.
        app.networkHandler.sendEmptyMessage(4);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler still holds this fragment after these fields are cleared. Messages 0, 1, 2
        // and 4 check contactManager for null before using them.
        listView = null;
        rootView = null;
        adapter = null;
        selectedContact = null;
        contactManager = null;
        context = null;
        emptyText = null;
        if (null != contacts) {
            contacts.clear();
            contacts = null;
        }
    }
}

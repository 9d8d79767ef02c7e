/*
 * Lets the user choose an NFC device from a two-column grid of Device entries. The entry whose
 * class name matches the NFC_CONTROLLER_CLASS preference is marked selected. onCreate sets the
 * title and builds the preferences wrapper, and afterViews runs after view binding. A tap reported
 * by NFCAdapter schedules NavegationMenuActivity_ through AlarmManager, requests an immediate
 * sync, then kills the process so the app comes back up from that activity.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.activity.NavegationMenuActivity_;
import cl.evravo.autentiamovil.configuration.Device;
import cl.evravo.autentiamovil.configuration.adapter.NFCAdapter;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;

import java.util.List;

public class NFCReaderConfigurationFragment extends Fragment {

    RecyclerView _rvNFCDevices;

    ImageView _btMenu;

    private NFCAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private EvravoPreferences mPreferences;

    public NFCReaderConfigurationFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle("Selección de NFC");
        // afterViews depends on mPreferences, so it must exist before the view fields are bound.
        mPreferences = new EvravoPreferences(getActivity());
    }

    void afterViews() {
        mLayoutManager = new LinearLayoutManager(this.getActivity());

        _rvNFCDevices.setLayoutManager(mLayoutManager);

        // limpiamos la cache para que no reuse los views
        _rvNFCDevices.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // Seteamos modo grilla de 2 columnas
        _rvNFCDevices.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        // Needs a drawer_layout view in the host activity; the listener keeps the reference found
        // here.
        final DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        _btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        List<Device> devicesList = Device.getNFCDevicesList();
        // A null result leaves every entry unselected.
        Device deviceDefinedInPreferences = Device.getNFCDeviceFromPreferences(mPreferences.getString("NFC_CONTROLLER_CLASS", ""));

        // Marcamos como activado en la vista el dispositivo definido en preferencias.
        if (deviceDefinedInPreferences != null) {
            for (Device device : devicesList) {
                // Comparison ignores letter case, and every entry with a matching class name is
                // marked, not just the first.
                if (device.className.equalsIgnoreCase(deviceDefinedInPreferences.className)) {
                    device.selected = true;
                }
            }
        }

        // Flags are set before construction so the current choice is highlighted on first display.
        mAdapter = new NFCAdapter(devicesList);
        NFCAdapter adp = mAdapter;
        adp.setActionListener(new NFCAdapter.NFCItemActionListener() {
            @Override
            public void onItemTap() {
                //force reinit
                int pendingId = android.os.Process.myPid();
                // Both the alarm and the sync request precede killProcess because nothing after it
                // executes; RTC at the current time makes the alarm fire immediately, and it
                // survives the process ending.
                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent il = new Intent(getActivity(), NavegationMenuActivity_.class);
                PendingIntent pil = PendingIntent.getActivity(getActivity(), 0, il, 0);
                am.set(AlarmManager.RTC, System.currentTimeMillis(), pil);
                MyServiceSyncAdapter.syncImmediately(getActivity());
                // Killing the process removes this activity and fragment; the alarm then starts
                // the menu activity in a new process.
                android.os.Process.killProcess(pendingId);
            }
        });

        _rvNFCDevices.setAdapter(mAdapter);
    }
}

/*
 * Lets the user pick a fingerprint reader from a two-column grid of Device entries. The entry
 * whose class name matches the FINGERPRINT_READER_CONTROLLER_CLASS preference is shown as
 * selected. onCreate sets the title and creates the preferences wrapper, and afterViews runs once
 * the view fields are bound. When the adapter reports a tap, the fragment schedules
 * NavegationMenuActivity_ to start through AlarmManager, requests an immediate sync and kills its
 * own process, so the app restarts from that activity.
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
import cl.evravo.autentiamovil.configuration.adapter.FingerprintAdapter;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;

import java.util.List;

public class FingerprintReaderConfigurationFragment extends Fragment {

    RecyclerView _rvFingerprintDevices;

    ImageView _btMenu;

    private FingerprintAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private EvravoPreferences mPreferences;

    public FingerprintReaderConfigurationFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle("Selección de Huellero");
        // afterViews reads mPreferences, so onCreate must run before the view fields are bound and
        // afterViews is called.
        mPreferences = new EvravoPreferences(getActivity());
    }

    void afterViews() {
        mLayoutManager = new LinearLayoutManager(this.getActivity());

        _rvFingerprintDevices.setLayoutManager(mLayoutManager);

        // limpiamos la cache para que no reuse los views
        _rvFingerprintDevices.getRecycledViewPool().setMaxRecycledViews(0, 0);

        // Seteamos modo grilla de 2 columnas
        _rvFingerprintDevices.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        // Requires a view with id drawer_layout in the host activity; the drawer found here is
        // captured by the click listener.
        final DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        _btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        List<Device> devicesList = Device.getDevicesList();
        // When this lookup gives null, no entry is marked and the grid shows nothing selected.
        Device deviceDefinedInPreferences = Device.getDeviceFromPreferences(mPreferences.getString("FINGERPRINT_READER_CONTROLLER_CLASS", ""));

        // Marcamos como activado en la vista el dispositivo definido en preferencias.
        if (deviceDefinedInPreferences != null) {
            for (Device device : devicesList) {
                // Case-insensitive match on className; several entries sharing a class name would
                // all be marked.
                if (device.className.equalsIgnoreCase(deviceDefinedInPreferences.className)) {
                    device.selected = true;
                }
            }
        }

        // The selected flags are set before the adapter is built, so the highlight appears on the
        // first bind.
        mAdapter = new FingerprintAdapter(devicesList);
        FingerprintAdapter adp = mAdapter;
        adp.setFingerPrintItemActionListener(new FingerprintAdapter.FingerPrintItemActionListener() {
            @Override
            public void onItemTap() {
                //force reinit
                int pendingId = android.os.Process.myPid();
                // The alarm and the sync request must be issued before killProcess, since nothing
                // after it runs; RTC with the current time makes the alarm due at once, and the
                // alarm outlives this process.
                AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                Intent il = new Intent(getActivity(), NavegationMenuActivity_.class);
                PendingIntent pil = PendingIntent.getActivity(getActivity(), 0, il, 0);
                am.set(AlarmManager.RTC, System.currentTimeMillis(), pil);
                MyServiceSyncAdapter.syncImmediately(getActivity());
                // Ending the process discards this activity and fragment; the pending alarm then
                // launches the menu activity in a fresh process.
                android.os.Process.killProcess(pendingId);
            }
        });

        _rvFingerprintDevices.setAdapter(mAdapter);

    }
}

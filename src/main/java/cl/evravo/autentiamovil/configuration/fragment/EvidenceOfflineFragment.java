/*
 * Shows the stored offline evidence records in a vertical list, or an empty-state text when there
 * are none. It reloads that list on every resume and whenever a broadcast with the
 * BROADCAST_EVIDENCE action arrives. A subclass fills the view fields and then calls afterViews,
 * which sets the title, does a first load and wires the menu button to open the activity's drawer.
 * The receiver is registered in onResume and removed in onPause, so broadcast-driven reloads
 * happen only while the fragment is resumed.
 */
package cl.evravo.autentiamovil.configuration.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.configuration.adapter.EvidenceOfflineDataAdapter;
import cl.evravo.autentiamovil.realmObjects.Evidence_;

import java.util.List;

public class EvidenceOfflineFragment extends Fragment {

    private static final String TAG = "EvidenceOffline";
    /**
     * Action matched by the receiver's filter; any broadcast carrying it triggers a full reload
     * while the fragment is resumed.
     */
    public static final String BROADCAST_EVIDENCE = "cl.evravo.android.broadcast.processevidence";

    /**
     * View fields are package-private and start null; they must be assigned before afterViews or
     * populateRecicler runs.
     */
    RecyclerView _rvEvidenceOffline;

    TextView _txtVacio;

    ImageView _btMenu;

    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    public EvidenceOfflineFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Needs a support action bar and a view with id drawer_layout in the host activity; the drawer
     * is looked up once here and captured by the listener.
     */
    void afterViews() {
        ((AppCompatActivity) getActivity())
                .getSupportActionBar()
                .setTitle("Evidencias Offline");
        populateRecicler();

        final DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        _btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may update views
     * directly.
     */
    private BroadcastReceiver receiverProcessEvidence = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateRecicler();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BROADCAST_EVIDENCE);
        if (getActivity() != null) {
            // The same receiver instance is removed in onPause under the same null check, keeping
            // registration and removal paired.
            ContextCompat.registerReceiver(getActivity(), receiverProcessEvidence, intentFilter, ContextCompat.RECEIVER_EXPORTED);
        }
        // Broadcasts sent while paused are not received, so resuming reloads unconditionally to
        // catch up.
        populateRecicler();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiverProcessEvidence);
        }
        super.onPause();
    }

    /**
     * Rebuilds everything on each call: a new layout manager and a new adapter over a fresh query,
     * with no diffing. Zero records shows txtVacio and hides the recycler; one or more does the
     * reverse.
     */
    private void populateRecicler() {
        // usamos un layout manager para usar el recycler
        try {
            mLayoutManager = new LinearLayoutManager(this.getActivity());

            _rvEvidenceOffline.setLayoutManager(mLayoutManager);

            // limpiamos la cache para que no reuse los views
            _rvEvidenceOffline.getRecycledViewPool().setMaxRecycledViews(0, 0);

            // A null result would fail at isEmpty and land in the catch, leaving the previous list
            // state on screen.
            List<Evidence_> list = Evidence_.getAllEvicences();
            if (list.isEmpty()) {
                _txtVacio.setVisibility(View.VISIBLE);
                _rvEvidenceOffline.setVisibility(View.GONE);
            } else {
                _txtVacio.setVisibility(View.GONE);
                _rvEvidenceOffline.setVisibility(View.VISIBLE);
            }

            mAdapter = new EvidenceOfflineDataAdapter(list);
            _rvEvidenceOffline.setAdapter(mAdapter);
        } catch (Exception ex) {
            // Any exception while loading or binding is only logged, and whatever
            // the recycler showed before stays on screen.
            Log.e(TAG, "Could not reload offline evidence list", ex);
        }
    }
}

/*
 * Lists the offline evidence records held by Evidence_ in a RecyclerView, or shows an empty-list
 * message when there are none. The list is rebuilt from scratch on every resume and on every
 * BROADCAST_EVIDENCE broadcast. That broadcast's receiver is registered with the activity only
 * between onResume and onPause. onCreateView must run first, because it inflates the binding and
 * caches the views that populateRecyclerView uses.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.configuration.adapter.EvidenceOfflineDataAdapter;
import cl.evravo.autentiamovil.databinding.FragmentPendingEvidenceBinding;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.ui.activity.NavigationMenuActivity;

import java.util.List;

public class EvidenceOfflineFragment extends Fragment {
    public static final String BROADCAST_EVIDENCE = "cl.evravo.android.broadcast.processevidence";
    private static final String TAG = "EvidenceOffline";
    RecyclerView _rvEvidenceOffline;
    TextView _txtVacio;
    ImageView _btMenu;
    private RecyclerView.Adapter mAdapter;
    /**
     * Each broadcast reloads the whole list; no extras are read.
     */
    private final BroadcastReceiver receiverProcessEvidence = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            populateRecyclerView();
        }
    };
    private FragmentPendingEvidenceBinding fragmentPendingEvidenceBinding;

    public EvidenceOfflineFragment() {
    }

    /**
     * Caches the binding's views in fields used later by populateRecyclerView and the menu button.
     */
    private void initiateView() {
        _rvEvidenceOffline = fragmentPendingEvidenceBinding.rvInternalData;
        _txtVacio = fragmentPendingEvidenceBinding.txtVacio;
        _btMenu = fragmentPendingEvidenceBinding.fragmentPendingEvidenceHeader.btMenu;
    }

    private void setOnClickListeners() {
        // The host is cast to NavigationMenuActivity here, and the menu button opens its drawer.
        NavigationMenuActivity navigationMenuActivity = ((NavigationMenuActivity) getActivity());
        _btMenu.setOnClickListener(view -> {
            if (navigationMenuActivity != null) {
                navigationMenuActivity.openDrawer();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentPendingEvidenceBinding = FragmentPendingEvidenceBinding.inflate(inflater, container, false);
        initiateView();
        setOnClickListeners();
        return fragmentPendingEvidenceBinding.getRoot
                ();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentPendingEvidenceBinding = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_EVIDENCE);
        if (getActivity() != null) {
            // Registered on each resume and removed in onPause, so broadcasts are handled only
            // while the fragment is resumed.
            ContextCompat.registerReceiver(getActivity(), receiverProcessEvidence, filter, ContextCompat.RECEIVER_EXPORTED);
        }
        // Loads right after registering, so records added while paused are shown.
        populateRecyclerView();
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            getActivity().unregisterReceiver(receiverProcessEvidence);
        }
        super.onPause();
    }

    private void populateRecyclerView() {
        try {
            // A new layout manager and adapter are set on every reload, replacing any earlier
            // ones.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            _rvEvidenceOffline.setLayoutManager(mLayoutManager);
            // Keeps no recycled views of type 0, so each row is built from a fresh view.
            _rvEvidenceOffline.getRecycledViewPool().setMaxRecycledViews(0, 0);


            List<Evidence_> listEvidences = Evidence_.getAllEvicences();

            // An empty list shows the message and hides the list; a non-empty one does the
            // reverse.
            if (listEvidences.isEmpty()) {
                _txtVacio.setVisibility(View.VISIBLE);
                _rvEvidenceOffline.setVisibility(View.GONE);
            } else {
                _txtVacio.setVisibility(View.GONE);
                _rvEvidenceOffline.setVisibility(View.VISIBLE);
            }

            // The adapter is set even for an empty list, so rows from an earlier load are dropped.
            EvidenceOfflineDataAdapter adapter = new EvidenceOfflineDataAdapter(listEvidences);
            mAdapter = adapter;
            _rvEvidenceOffline.setAdapter(mAdapter);
        } catch (Exception e) {
            // Any failure is logged and the reload stops at the failing step, leaving later steps
            // undone.
            Log.e(TAG, "Could not reload offline evidence list", e);
        }
    }
}

/*
 * Shows the known NFC reader devices in a two-column grid and marks as selected the one whose
 * controller class name is stored in preferences. The preferences wrapper is created in onCreate;
 * onCreateView then inflates the binding and calls initiateView to build the adapter,
 * setOnClickListeners to hook it, and afterViews to attach it, an order each step relies on. When
 * the adapter reports an action, a sync is requested right away and the hosting activity is then
 * finished and relaunched with its own intent.
 */
package cl.evravo.autentiamovil.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.configuration.Device;
import cl.evravo.autentiamovil.configuration.adapter.NFCAdapter;
import cl.evravo.autentiamovil.databinding.FragmentNfcConfigurationBinding;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;
import cl.evravo.autentiamovil.ui.activity.NavigationMenuActivity;

import java.util.List;

public class NFCReaderConfigurationFragment extends Fragment {

    ImageView _btMenu;
    RecyclerView _rvNFCDevices;
    private FragmentNfcConfigurationBinding fragmentNfcConfigurationBinding;
    private NFCAdapter mAdapter;
    private EvravoPreferences mPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned before the helpers because each one reads views from this binding.
        fragmentNfcConfigurationBinding = FragmentNfcConfigurationBinding.inflate(inflater, container, false);
        initiateView();
        setOnClickListeners();
        afterViews();
        return fragmentNfcConfigurationBinding.getRoot();
    }

    private void initiateView() {
        _rvNFCDevices = fragmentNfcConfigurationBinding.rvNfcDevices;
        _btMenu = fragmentNfcConfigurationBinding.fragmentNfcHeader.btMenu;

        List<Device> deviceList = Device.getNFCDevicesList();

        // Reads the stored NFC controller class; the empty default covers the case where none has
        // been chosen yet.
        String nfcClassName = mPreferences.getString("NFC_CONTROLLER_CLASS", "");
        Device deviceRegistered = Device.getNFCDeviceFromPreferences(nfcClassName);
        // With no registered device (null), nothing is marked and the list shows with default
        // selection states.
        if (deviceRegistered != null) {
            for (Device mDevice : deviceList) {
                // Case-insensitive match on class name; every matching entry is marked selected,
                // so duplicates would all show as chosen.
                if (mDevice.className.equalsIgnoreCase(deviceRegistered.className)) {
                    mDevice.selected = true;
                }
            }
        }
        mAdapter = new NFCAdapter(deviceList);
    }

    private void setOnClickListeners() {
        // Requires the host to be a NavigationMenuActivity; the null check inside the handler
        // covers a fragment with no activity at setup time.
        NavigationMenuActivity navigationMenuActivity = (NavigationMenuActivity) getActivity();
        _btMenu.setOnClickListener(view -> {
            if (navigationMenuActivity != null)
                navigationMenuActivity.openDrawer();
        });

        // Runs after initiateView has created mAdapter; the sync is requested before the restart
        // is scheduled.
        mAdapter.setActionListener(() -> {
            MyServiceSyncAdapter.syncImmediately(getActivity());
            restartActivity();
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view hierarchy reference once the view is gone; a new binding is inflated
        // on the next onCreateView.
        fragmentNfcConfigurationBinding = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new EvravoPreferences(getActivity());
    }

    void afterViews() {
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        _rvNFCDevices.setLayoutManager(layoutManager);
        // Zero recycled views for type 0 forces a fresh item view each time instead of a reused
        // one.
        _rvNFCDevices.getRecycledViewPool().setMaxRecycledViews(0, 0);
        // The grid replaces the linear manager set above, so items are laid out two per row.
        _rvNFCDevices.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        _rvNFCDevices.setAdapter(mAdapter);
    }

    private void restartActivity() {
        // Posted so the finish and relaunch happen after the current click callback completes, on
        // the calling thread's looper.
        new Handler().post(() -> {
            final Intent intent = requireActivity().getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Disabling transitions around both finish and start makes the relaunch look like an
            // in-place refresh.
            requireActivity().overridePendingTransition(0, 0);
            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            startActivity(intent);
        });
    }
}

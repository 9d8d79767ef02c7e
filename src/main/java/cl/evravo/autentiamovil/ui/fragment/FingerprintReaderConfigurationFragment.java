/*
 * Shows the known fingerprint reader devices in a two-column grid and marks as selected the one
 * whose controller class name is stored in preferences. onCreate builds the preferences wrapper
 * first, because onCreateView then runs initiateView, setOnClickListeners and afterViews in that
 * order: the first reads preferences and builds the adapter, the second hooks the adapter's
 * listener, and the third attaches the adapter to the list. When the adapter reports an item
 * action, the hosting activity is finished and relaunched with its own intent so the whole screen
 * reloads with the new choice.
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
import cl.evravo.autentiamovil.configuration.adapter.FingerprintAdapter;
import cl.evravo.autentiamovil.databinding.FragmentFingerprintreaderConfigurationBinding;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.ui.activity.NavigationMenuActivity;

import java.util.List;

public class FingerprintReaderConfigurationFragment extends Fragment {

    ImageView _btMenu;
    RecyclerView _rvFingerprintDevices;
    private FragmentFingerprintreaderConfigurationBinding fragmentFingerprintreaderConfigurationBinding;
    private FingerprintAdapter mAdapter;
    private EvravoPreferences mPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The binding must be assigned before the helpers below run, since each of them reads
        // views from it.
        fragmentFingerprintreaderConfigurationBinding = FragmentFingerprintreaderConfigurationBinding.inflate(inflater, container, false);
        initiateView();
        setOnClickListeners();
        afterViews();
        return fragmentFingerprintreaderConfigurationBinding.getRoot();
    }

    private void initiateView() {
        _rvFingerprintDevices = fragmentFingerprintreaderConfigurationBinding.rvFingerprintDevices;
        _btMenu = fragmentFingerprintreaderConfigurationBinding.fragmentFingerprintHeader.btMenu;

        List<Device> deviceList = Device.getDevicesList();

        // mPreferences is set in onCreate, which the fragment lifecycle runs before onCreateView;
        // the empty default is used when no reader has been stored yet.
        String fingerPrintClassName = mPreferences.getString("FINGERPRINT_READER_CONTROLLER_CLASS", "");
        Device deviceRegistered = Device.getDeviceFromPreferences(fingerPrintClassName);
        // When no registered device is found (null), the loop is skipped and every entry keeps its
        // default selection state.
        if (deviceRegistered != null) {
            for (Device mDevice : deviceList) {
                // The match is case-insensitive on the class name, so "a.B" and "A.b" count as the
                // same device; every matching entry is marked, not only the first.
                if (mDevice.className.equalsIgnoreCase(deviceRegistered.className)) {
                    mDevice.selected = true;
                }
            }
        }

        mAdapter = new FingerprintAdapter(deviceList);
    }

    private void setOnClickListeners() {
        // The cast requires the host to be a NavigationMenuActivity; the reference is captured
        // once here and null-checked inside the click handler.
        NavigationMenuActivity navigationMenuActivity = (NavigationMenuActivity) getActivity();
        _btMenu.setOnClickListener(view -> {
            if (navigationMenuActivity != null)
                navigationMenuActivity.openDrawer();
        });

        // mAdapter is built in initiateView, so this must run after it or the call would hit a
        // null adapter.
        mAdapter.setFingerPrintItemActionListener(() -> restartActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding stops the fragment from holding the destroyed view hierarchy;
        // onCreateView inflates a fresh one.
        fragmentFingerprintreaderConfigurationBinding = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPreferences = new EvravoPreferences(getActivity());
    }

    void afterViews() {

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        _rvFingerprintDevices.setLayoutManager(layoutManager);
        // A maximum of zero for view type 0 means the pool keeps no spare item views of that type,
        // so each one is inflated anew instead of reused.
        _rvFingerprintDevices.getRecycledViewPool().setMaxRecycledViews(0, 0);
        // This two-column grid replaces the linear manager set just above and is the layout the
        // list actually uses.
        _rvFingerprintDevices.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        _rvFingerprintDevices.setAdapter(mAdapter);
    }

    private void restartActivity() {
        // Posting defers the restart until the current callback returns; the no-argument Handler
        // binds to the calling thread's looper.
        new Handler().post(() -> {
            final Intent intent = requireActivity().getIntent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            // Zero enter and exit animations around both finish and start make the relaunch appear
            // instant.
            requireActivity().overridePendingTransition(0, 0);
            requireActivity().finish();
            requireActivity().overridePendingTransition(0, 0);
            startActivity(intent);
        });
    }
}

/*
 * Shows the stored configuration: the server host, institution, environment, selected fingerprint
 * reader and NFC device, and the number of pending audit records. Static values are read from
 * EvravoPreferences once, in populateFragmentView. The audit count and a progress bar are
 * refreshed by receiverUpdateQuatityAudit, which is registered with the activity in onResume and
 * removed in onPause. A second receiver on the LocalBroadcastManager, live from onCreate to
 * onDestroy, registers that audit receiver again when a refresh action arrives. mPreferences is
 * created in onCreate, before the view exists, and is shared by both receivers and the view setup.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.evravo.autentiamovil.configuration.Device;
import cl.evravo.autentiamovil.databinding.FragmentCurrentConfigurationBinding;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.ui.activity.NavigationMenuActivity;

import java.util.Map;

public class CurrentConfigurationFragment extends Fragment {
    public static final String BROADCAST_UPDATE_QUANTITY_AUDIT = "cl.evravo.android.broadcast.updatequantity";
    private static final String TAG = "CurrentConfiguration";
    FragmentCurrentConfigurationBinding fragmentCurrentConfigurationBinding;
    LocalBroadcastManager mLocalBroadcastManager;
    private EvravoPreferences mPreferences;


    /**
     * Runs on each quantity broadcast while it is registered.
     */
    private final BroadcastReceiver receiverUpdateQuatityAudit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The bar shows only while the count is strictly between zero and the AUDIT_VALUE
            // preference; with AUDIT_VALUE 10, counts 1 to 9 show it, while 0 or 10 hide it.
            setOnOff(Auditoria_.getAuditCount() < Integer.parseInt(mPreferences.getString("AUDIT_VALUE")) && Auditoria_.getAuditCount() > 0);
            try {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    // The label changes only when the broadcast carries a "quantity" extra; any
                    // exception in this block is logged and the view stays as it was.
                    if (extras.get("quantity") != null) {
                        int dato = extras.getInt("quantity");
                        fragmentCurrentConfigurationBinding.tvPreauditoria.setText(String.format("%s", dato));
                    }
                } else {
                    setOnOff(false);
                }

            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    };

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // On the refresh action, the quantity receiver is registered with the activity, the
            // same registration that onResume makes.
            if (intent.getAction().equals("com.durga.action.refreshAuditCount")) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(BROADCAST_UPDATE_QUANTITY_AUDIT);
                if (getActivity() != null) {
                    ContextCompat.registerReceiver(getActivity(),
                            receiverUpdateQuatityAudit, filter, ContextCompat.RECEIVER_EXPORTED);
                }
            }
        }
    };

    public CurrentConfigurationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentCurrentConfigurationBinding = FragmentCurrentConfigurationBinding.inflate(inflater, container, false);
        setOnClickCurrentConfigHeaderButton();
        return fragmentCurrentConfigurationBinding.getRoot();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        populateFragmentView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentCurrentConfigurationBinding = null;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.durga.action.refreshAuditCount");
        // Stays registered for the fragment's whole life, unlike the quantity receiver, which
        // follows resume and pause.
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, intentFilter);


        // Must exist before onViewCreated and before any broadcast, since populateFragmentView and
        // the audit receiver both read it.
        mPreferences = new EvravoPreferences(getActivity());
    }


    void setOnClickCurrentConfigHeaderButton() {
        // The host is cast to NavigationMenuActivity once, so the button opens the drawer of the
        // activity that was attached when the view was made.
        NavigationMenuActivity navigationMenuActivity = ((NavigationMenuActivity) getActivity());
        fragmentCurrentConfigurationBinding.fragmentCurrentConfigHeader.btMenu.setOnClickListener(view -> {
            if (navigationMenuActivity != null) {
                navigationMenuActivity.openDrawer();
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_UPDATE_QUANTITY_AUDIT);
        if (getActivity() != null) {
            ContextCompat.registerReceiver(getActivity(), receiverUpdateQuatityAudit, filter, ContextCompat.RECEIVER_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        if (getActivity() != null) {
            // Pairs with the registration in onResume.
            getActivity().unregisterReceiver(receiverUpdateQuatityAudit);
        }
        super.onPause();
    }

    public void setOnOff(boolean on) {
        // GONE rather than INVISIBLE, so the bar gives up its space when hidden.
        if (on) {
            fragmentCurrentConfigurationBinding.progressBarAudit.setVisibility(View.VISIBLE);
        } else {
            fragmentCurrentConfigurationBinding.progressBarAudit.setVisibility(View.GONE);
        }
    }

    private void populateFragmentView() {
        // Default for both the URL and the institution when those preferences are missing.
        final String DEFAULT = "EVRAVO";
        String urlText = mPreferences.getString("URL_BASE", DEFAULT);

        // The host segment is taken from URL_BASE. Splitting on "/" gives the scheme, an empty
        // segment, the host and the path, and the first segment with a dot is shown. The default
        // "EVRAVO" has no dot, so the label keeps its layout text.
        for (String u : urlText.split("/")) {
            if (u.contains(".")) {
                fragmentCurrentConfigurationBinding.tvUrlBase.setText(u);
                break;
            }
        }

        fragmentCurrentConfigurationBinding.tvInstitucion.setText(mPreferences.getString("INSTITUTION", DEFAULT));
        fragmentCurrentConfigurationBinding.tvAmbiente.setText(mPreferences.getString("ENVIRONMENT", "PROD"));

        // fingerprint reader
        String fingerPrintDefault = "cl.evravo.autentiamovil.reader.ralletix.RalletixManager";
        // The stored controller class name picks a Device entry, which is marked selected; with no
        // match, the label falls back to the default class name.
        String fingerPrintKey = mPreferences.getString("FINGERPRINT_READER_CONTROLLER_CLASS", fingerPrintDefault);
        Device huellero = Device.getDeviceFromPreferences(fingerPrintKey);
        if (huellero != null) {
            huellero.selected = true;
        }

        String nfcDefault = "cl.evravo.autentiamovil.nfc.NativeNFCManager";
        String nfcKey = mPreferences.getString("NFC_CONTROLLER_CLASS", nfcDefault);
        Device nfc = Device.getNFCDeviceFromPreferences(nfcKey);
        if (nfc != null) {
            nfc.selected = true;
        }

        // Logs every stored preference for debugging.
        Map<String, ?> preferencesAll = mPreferences.getAll();
        for (Map.Entry<String, ?> entry : preferencesAll.entrySet()) {
            Log.d(TAG, entry.getKey() + ": " + entry.getValue().toString());
        }

        fragmentCurrentConfigurationBinding.tvHuellero.setText((huellero != null) ? huellero.desc : fingerPrintDefault);
        fragmentCurrentConfigurationBinding.tvNfc.setText((nfc != null) ? nfc.desc : nfcDefault);

        try {
            // If reading the count throws, the trace is printed and the label keeps its previous
            // text.
            int count = Auditoria_.getAuditCount();

            fragmentCurrentConfigurationBinding.tvPreauditoria.setText(String.format("%s", count));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Shows the active configuration read from EvravoPreferences: the host part of the base URL, the
 * institution, the environment code, the chosen fingerprint and NFC devices, and the audit record
 * count. Two receivers work together. mBroadcastReceiver is registered through
 * LocalBroadcastManager from onCreate to onDestroy and listens for a refresh action. When that
 * action arrives, it registers receiverUpdateQuatityAudit with the activity for
 * BROADCAST_UPDATE_QUANTITY_AUDIT. That second receiver is also registered in onResume and removed
 * in onPause; it updates the count text and toggles the shared progress bar. The subclass binds
 * the views before afterViews runs.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.configuration.Device;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;

import java.util.Map;

public class CurrentConfigurationFragment extends Fragment {

    private static final String TAG = "CurrentConfiguration";
    TextView _etUrlBase;
    TextView _etInstitution;
    TextView _etCodeEnviroment;
    TextView _etFingerprint;
    TextView _etNFCReader;
    TextView _etQuatityAudit;
    ImageView _btMenu;
    /**
     * Static, so every instance of this fragment shares one bar. setOnOff checks it for null,
     * since it is cleared when a view is destroyed.
     */
    static ProgressBar progressBarAudit;
    LocalBroadcastManager mLocalBroadcastManager;
    private EvravoPreferences mPreferences;

    public static final String BROADCAST_UPDATE_QUANTITY_AUDIT = "cl.evravo.android.broadcast.updatequantity";

    /**
     * The bar is shown only while the stored audit count is above zero and below AUDIT_VALUE. For
     * example, with AUDIT_VALUE "50", 12 audits show it, while 0 or 50 hide it. AUDIT_VALUE must
     * parse as an integer, because the parse sits outside the try block.
     */
    private final BroadcastReceiver receiverUpdateQuatityAudit = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Manejar la recepción de la transmisión aquí
            int maxLimit = Integer.parseInt(mPreferences.getString("AUDIT_VALUE"));
            setOnOff(Auditoria_.getAuditCount() < maxLimit && Auditoria_.getAuditCount() > 0);

            try {
                if (intent != null) {
                    Bundle extras = intent.getExtras();
                    // The count shown comes from the intent's "quantity" extra, not from a new
                    // count read. If the extra is absent the text keeps its old value, and any
                    // exception here is only logged.
                    if (extras.get("quantity") != null) {
                        int quantityProgress = extras.getInt("quantity");
                        // Actualizar la interfaz de usuario con el dato recibido

                        _etQuatityAudit.setText(String.format("%s", quantityProgress));
                    }
                } else {
                    // Reached only for a null intent; it hides the bar and overrides the decision
                    // made above.
                    setOnOff(false);
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration lasts from onCreate to onDestroy, separately from the resume and pause
        // registration of receiverUpdateQuatityAudit.
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(getContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.durga.action.refreshAuditCount");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, filter);
        mPreferences = new EvravoPreferences(getActivity());
    }

    @Override
    public void onDestroy() {
        mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }


    void afterViews() {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Configuración actual");
        final DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        _btMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.openDrawer(Gravity.START);
            }
        });

        populatePropertiesView();
    }


    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BROADCAST_UPDATE_QUANTITY_AUDIT);
        // Skipped while the fragment is detached. RECEIVER_EXPORTED lets the broadcast be
        // delivered from outside the app.
        if (getActivity() != null)
            androidx.core.content.ContextCompat.registerReceiver(getActivity(), receiverUpdateQuatityAudit, filter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onPause() {
        // Paired with onResume, so the receiver is registered with the activity while the fragment
        // is resumed.
        if (getActivity() != null)
            getActivity().unregisterReceiver(receiverUpdateQuatityAudit);
        super.onPause();
    }


    public void setOnOff(boolean isOn) {
        if (progressBarAudit != null) {
            if (isOn) {
                progressBarAudit.setVisibility(View.VISIBLE);
            } else {
                progressBarAudit.setVisibility(View.GONE);
            }
        }
    }

    private void populatePropertiesView() {

        String[] urlBase = mPreferences.getString("URL_BASE","").split("/");
        for(String token: urlBase) {
            if(token.contains(".")){
                _etUrlBase.setText(token);
                break;
            }
        }
        _etInstitution.setText(mPreferences.getString("INSTITUTION","Ninguno"));
        _etCodeEnviroment.setText(mPreferences.getString("ENVIROMENT_CODE","Ninguno"));

        // A device found for a stored controller class is marked selected. A missing or unmatched
        // class yields null and is shown as "Ninguno". The NFC lookup falls back to a default
        // class name when none is stored.
        Device fingerprintDevice = Device.getDeviceFromPreferences(mPreferences.getString("FINGERPRINT_READER_CONTROLLER_CLASS",""));
        if(fingerprintDevice!=null)
            fingerprintDevice.selected = true;

        Device nfcDevice = Device.getNFCDeviceFromPreferences(mPreferences.getString("NFC_CONTROLLER_CLASS","evravo.nfc.NativeNFCManager"));
        if(nfcDevice!=null)
            nfcDevice.selected = true;

        Map<String,?> keys = mPreferences.getAll();

        for (Map.Entry<String,?> entry : keys.entrySet())
            Log.d(TAG,entry.getKey() + ": " + entry.getValue().toString());

        _etFingerprint.setText(fingerprintDevice==null ? "Ninguno":fingerprintDevice.desc);
        _etNFCReader.setText(nfcDevice==null ? "Ninguno":nfcDevice.desc);
        // A failure while reading the count is printed and leaves the text unchanged.
        try {
            _etQuatityAudit.setText(String.format("%s", Auditoria_.getAuditCount()));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registers receiverUpdateQuatityAudit with the activity again, so later quantity
            // broadcasts reach it even if onResume has not run since.
            if (intent.getAction().equals("com.durga.action.refreshAuditCount")) {

                IntentFilter filter = new IntentFilter();
                filter.addAction(BROADCAST_UPDATE_QUANTITY_AUDIT);
                if (getActivity() != null)
                    androidx.core.content.ContextCompat.registerReceiver(getActivity(), receiverUpdateQuatityAudit, filter, androidx.core.content.ContextCompat.RECEIVER_EXPORTED);
            }
        }
    };
}

/*
 * Lists selectable fingerprint reader configurations in a RecyclerView and lets the user switch
 * between them. Each row shows a Device's description and image, with a check mark when the device
 * is flagged as selected. Tapping a row at once writes the device's class name to preferences
 * under FINGERPRINT_READER_CONTROLLER_CLASS. It then shows a non-cancelable dialog whose only
 * button calls the registered FingerPrintItemActionListener. The Context and the preferences
 * object are taken in onCreateViewHolder and used later by the click handler.
 */
package cl.evravo.autentiamovil.configuration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.configuration.Device;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;

import java.util.List;

public class FingerprintAdapter extends RecyclerView.Adapter<FingerprintAdapter.ViewHolder> {
    private Context mContext;
    private List<Device> mItems;
    /**
     * Called from the dialog's Aceptar button without a null check, so
     * setFingerPrintItemActionListener has to run before the user can confirm a choice.
     */
    private FingerPrintItemActionListener mFingerPrintItemActionListener;

    public void setFingerPrintItemActionListener(FingerPrintItemActionListener listener){
        mFingerPrintItemActionListener = listener;
    }
    private EvravoPreferences mPreferences;

    public FingerprintAdapter(List<Device> items) {
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_view_firgerprint_devices, parent, false);
        // A new preferences wrapper is built for each created holder and replaces the field, so
        // all rows share whichever wrapper was built last.
        mPreferences = new EvravoPreferences(mContext);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Device item = mItems.get(position);
        holder._desc.setText(item.desc);
        holder._image.setImageResource(item.image);

        // Both branches set visibility because holders are recycled. INVISIBLE keeps the check
        // mark's space, so selected and unselected rows keep the same layout.
        if(item.selected) {
            holder._check.setVisibility(View.VISIBLE);
        } else {
            holder._check.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            // The choice is stored before the dialog appears, so it is already saved whatever
            // happens to the dialog.
            mPreferences.setString("FINGERPRINT_READER_CONTROLLER_CLASS", item.className);

            try {
                // setCancelable(false) and a single positive button mean the dialog closes only
                // through onItemTap. Any exception while building or showing it is swallowed, with
                // the preference already written.
                new AlertDialog.Builder(mContext)
                        .setMessage(String.format("Ha seleccionado la configuración para el huellero \"%s\"." +
                                "\n\nPara un correcto uso, conecte el nuevo huellero y reinicie las apps que se comunican con Evravo Móvil," +
                                "\n\nTras presionar \"Aceptar\" Evravo Móvil se reiniciará.", item.desc))
                        .setTitle("Cambio de configuración")
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", (dialogInterface, j) -> mFingerPrintItemActionListener.onItemTap())
                        .create()
                        .show();
            } catch (Exception e) {

            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView _image;
        TextView _desc;
        ImageView _check;

        public ViewHolder(View view) {
            super(view);
            _image = (ImageView) view.findViewById(R.id.iv_fingerprint);
            _desc = (TextView) view.findViewById(R.id.txt_desc_fingerprint);
            _check = (ImageView) view.findViewById(R.id.iv_selected);
        }
    }

    /**
     * Implemented by the host to react once the user has confirmed a new reader configuration.
     */
    public interface FingerPrintItemActionListener {
        void onItemTap();
    }
}

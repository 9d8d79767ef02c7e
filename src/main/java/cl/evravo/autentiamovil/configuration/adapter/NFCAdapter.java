/*
 * Shows each Device of the list as a card and marks the selected one with a check icon. Views and
 * preferences come from onCreateViewHolder, which runs before any bind, so the click handler can
 * use them. A tap stores the reader's class name at once and then shows a dialog that can only be
 * closed with its button. That button calls the listener given to setActionListener. The listener
 * must be set before a user can confirm, because onItemTap is called without a null check.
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

/**
 * Lists the NFC reader choices, like FingerprintAdapter. Tapping a card saves that reader's
 * controller class name and asks the user to confirm a restart.
 */
public class NFCAdapter extends RecyclerView.Adapter<NFCAdapter.ViewHolder> {
    /**
     * Taken from the parent in each onCreateViewHolder and used as the dialog's context.
     */
    private Context mContext;
    private List<Device> mItems;
    private NFCItemActionListener mNFCItemActionListener;

    public void setActionListener(NFCItemActionListener listener){
        mNFCItemActionListener = listener;
    }
    /**
     * Created again in each onCreateViewHolder, so it exists by the time a bound click runs.
     */
    private EvravoPreferences mPreferences;

    public NFCAdapter(List<Device> items) {
        mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_view_nfc_devices, parent, false);
        mPreferences = new EvravoPreferences(mContext);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Device item = mItems.get(position);
        holder._desc.setText(item.desc);
        holder._image.setImageResource(item.image);

        if(item.selected) {
            holder._check.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so selected and unselected cards
            // align.
            holder._check.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            // Saved on tap, before any confirmation, so the choice stays stored even if the dialog
            // fails.
            mPreferences.setString("NFC_CONTROLLER_CLASS", item.className);

            try {
                // Not cancelable: pressing Aceptar is the only way to close it. Any exception from
                // building or showing it is swallowed.
                new AlertDialog.Builder(mContext)
                        .setMessage(String.format("Ha seleccionado la configuración para el lector NFC \"%s\"." +
                                "\n\nPara un correcto uso, conecte el nuevo lector y reinicie las apps que se comunican con Evravo Móvil," +
                                "\n\nTras presionar \"Aceptar\" Evravo Móvil se reiniciará.", item.desc))
                        .setTitle("Cambio de configuración")
                        .setCancelable(false)
                        .setPositiveButton("Aceptar", (dialogInterface, j) -> mNFCItemActionListener.onItemTap())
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
            // Views are looked up once per holder and reused on every bind.
            _image = (ImageView) view.findViewById(R.id.iv_nfc);
            _desc = (TextView) view.findViewById(R.id.txt_desc_nfc);
            _check = (ImageView) view.findViewById(R.id.iv_selected_nfc);
        }
    }

    public interface NFCItemActionListener {
        void onItemTap();
    }
}

/*
 * Shows pending offline evidence records as cards in a RecyclerView, one card per element of the
 * list given to the constructor. onCreateViewHolder inflates the card layout and stores the
 * parent's Context in a field. onBindViewHolder and its long-click listener later use that Context
 * for the clipboard and the toast. Binding fills three labelled text lines from the record and
 * sets a status icon on the card's button. It also makes a long press copy the record's JSON data
 * to the clipboard.
 */
package cl.evravo.autentiamovil.configuration.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.realmObjects.Evidence_;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EvidenceOfflineDataAdapter extends RecyclerView.Adapter<EvidenceOfflineDataAdapter.ViewHolder> {
    /**
     * Held by reference, and getItemCount and onBindViewHolder read it directly, so the caller's
     * list must not be null.
     */
    private List<Evidence_> items;
    /**
     * Set in onCreateViewHolder. RecyclerView creates a holder before it binds one, so this is set
     * before onBindViewHolder or the long-click listener runs.
     */
    private Context mContext;
    private String TAG="Evidence Offline";

    public EvidenceOfflineDataAdapter(List<Evidence_> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view = LayoutInflater.from(mContext).inflate(R.layout.card_view_pending_evidence, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Evidence_ item = items.get(position);

        holder._process.setText(String.format("Proceso: %s", item.realmGet$type()));
        holder._creationDate.setText(String.format("Fecha creación: %s", item.realmGet$createDate()));
        holder._audit.setText(String.format("Código Auditoria: %s", item.realmGet$audit()));

        try {
            final Calendar cal_A=Calendar.getInstance();
            final SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
            final Date date=new Date();
            cal_A.setTime(date);

            // A new listener is installed on every bind and replaces the one left from the
            // holder's previous item, so a recycled card copies the data of the record it now
            // shows.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    ClipboardManager manager=(ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The plain-text clip carries the record's raw JSON under the label "Copied
                    // Text".
                    ClipData data= ClipData.newPlainText("Copied Text",item.realmGet$jsonData());
                    manager.setPrimaryClip(data);
                    Toast.makeText(mContext,"Datos de evidencia copiados en portapapeles",Toast.LENGTH_SHORT).show();
                    // Returning false reports the long press to the view as not consumed.
                    return false;
                }
            });

            if(date.after(cal_A.getTime())){ //vencida
                holder._btnSent.setBackgroundResource(R.mipmap.ic_excl_red);
            }
            else{//dentro de periodo
                holder._btnSent.setBackgroundResource(R.mipmap.ic_excl_yellow);
            }

        } catch (Exception e) {
            // Failures in the block above are only logged under TAG and not rethrown, so binding
            // does not fail here, and the three text lines are already set by then.
            Log.d(TAG,e.getMessage());
        }
    }

    /**
     * Looks up the card's four child views once per holder, so each bind reuses them instead of
     * searching the view tree again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView _process;
        TextView _creationDate;
        TextView _audit;
        Button _btnSent;


        public ViewHolder(View view) {
            super(view);
            _process = (TextView) view.findViewById(R.id.txt_process);
            _creationDate = (TextView) view.findViewById(R.id.txt_creation_date);
            _audit = (TextView) view.findViewById(R.id.txt_audit);
            _btnSent = (Button) view.findViewById(R.id.btn_sent);
        }
    }
}

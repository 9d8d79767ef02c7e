/*
 * Entry point for links and intents that forwards a result to a web service through
 * EvravoWSClient.browseableMethod. A VIEW link whose action value starts with cl.evravo.operacion.
 * becomes an in-package intent whose extras come from the link's JSON params value. Depending on
 * id and code, it either reports straight to the service or starts that operation for a result.
 * Every other path, and any parse failure, sends the launching intent's extras as JSON instead.
 * Results come back through onRequestViewResult, and every service reply finishes the activity and
 * moves its task to the back.
 */
package cl.evravo.autentiamovil.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseableActivity extends AppCompatActivity {

    private static final String TAG = "BrowseableActivity";

    private ProgressDialog mProgressDialog;
    private EvravoWSClient mEvravoWSClient;
    private static final int REQUEST_VIEW = 153;
    /**
     * Queue id taken from the link's callback parameter and passed to every service call; it stays
     * null when the link has none.
     */
    private String mQueueId;
    /**
     * id and code come from the link parameters, where an empty string and 0 mean not given;
     * onRequestViewResult adds them to the returned result.
     */
    private String id = "";
    private int code = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvravoWSClient = new EvravoWSClient(this);

        // Non-link launches send their own extras at once, with mQueueId still null.
        if (!Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            JSONObject request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }

        Uri uri = getIntent().getData();

        if (uri == null) {
            JSONObject request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }

        String action = uri.getQueryParameter("action");

        // only the app's operations can be run from a link
        if (TextUtils.isEmpty(action) || !action.startsWith("cl.evravo.operacion.")) {
            JSONObject request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }

        // setPackage keeps the operation intent inside this app.
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());

        try {
            // Each params entry becomes an extra, converted by key name first and otherwise by
            // value type; entries of any other type, such as doubles or nested objects, are
            // dropped.
            JSONObject uriParams = new JSONObject(uri.getQueryParameter("params"));
            for (Iterator<String> iter = uriParams.keys(); iter.hasNext(); ) {
                String key = iter.next();
                Object value = uriParams.get(key);

                // This if stands apart from the chain below, so data also passes the type checks:
                // a String value is written again unchanged, while a Boolean or Integer value
                // replaces the string extra.
                if (key.equals("data")){
                    intent.putExtra(key,String.valueOf(value));
                }

                if (key.equals("callback")){
                    // callback only sets the queue id and is not copied into the intent.
                    mQueueId = (String) value;
                }
                else if (key.equals("ICON")) {
                    // ICON arrives as Base64 text and is stored as bytes; DV keeps only its first
                    // character, so an empty DV throws and takes the catch path.
                    intent.putExtra(key, Base64.decode(String.valueOf(value), Base64.DEFAULT));
                } else if (key.equals("DV")) {
                    intent.putExtra(key, String.valueOf(value).charAt(0));
                } else if (key.equals("id")) {
                    intent.putExtra(key, (String) value);
                    id = (String)value;
                } else if (key.equals("code")) {
                    // The cast unboxes an Integer; any other value type throws and ends in the
                    // catch path.
                    intent.putExtra(key, (int)value);
                    code = (int)value;
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else if (value instanceof String) {
                    intent.putExtra(key, (String) value);
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                }

            }

            if (id != null && !id.equals("")){
                // A link with an id and a code outside 1, 3, 4 and 21 reports directly, marked
                // unverified, without starting the operation. For example, id abc with code 7
                // sends the launching extras plus id abc.
                if (code != 1 && code != 3 && code != 4 && code !=21) {
                    JSONObject request = getRequest(getIntent());
                    request.put("id", id);
                    request.put("identidadVerificada","false");
                    evravoWSCaller(mQueueId, request);
                    return;
                }
            }

            // Code 4 also reports directly, whether or not an id was given. It adds the RUT and DV
            // params and the stored serial number, reader type and institution; a missing RUT or
            // DV throws and takes the catch path.
            if(code == 4){

                EvravoPreferences ap = new EvravoPreferences(this);

                JSONObject request = getRequest(getIntent());
                request.put("id", id);
                request.put("code", code);
                request.put("rut", uriParams.getString("RUT"));
                request.put("dv", uriParams.getString("DV"));
                request.put("identidadVerificada","false");
                request.put("serialNumber",ap.getString("FINGERPRINT_SERIAL_NUMBER"));
                request.put("tipoLector",ap.getString("mReaderType"));
                request.put("institucion",ap.getString("INSTITUTION"));

                evravoWSCaller(mQueueId, request);
                return;
            }

        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            JSONObject request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }

        // Only reached for codes 1, 3 and 21 when an id is present, or for any code except 4 when
        // there is no id; the reply arrives as request 153 through onRequestViewResult.
        startActivityForResult(intent, REQUEST_VIEW);
    }

    /**
     * Both outcomes end the same way: the dialog is dismissed, the activity finishes and its task
     * goes to the back, so the user sees no difference between success and failure.
     */
    private synchronized void evravoWSCaller(String mQueueId, JSONObject request) {

        mEvravoWSClient.browseableMethod(mQueueId, request, new ResponseCallback() {
            @Override
            public void onResponseSuccess(Bundle bundle) {
                dismissProgressMessage();
                finish();
                BrowseableActivity.this.moveTaskToBack(true);
            }

            @Override
            public void onResponseError(EvravoMovilException e) {
                dismissProgressMessage();
                finish();
                BrowseableActivity.this.moveTaskToBack(true);
            }
        });
    }

    /**
     * Copies every extra into a JSON object under its own key; a null intent gives null after
     * marking the result as cancelled.
     */
    private JSONObject getRequest(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            JSONObject OJson = new JSONObject();
            try {
                for (Object o : extras.keySet()) {
                    String key = o.toString();
                    Object value = extras.get(key);
                    OJson.put(key, value);
                    Log.d(TAG, String.format("%s : %s", key, value));
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            return OJson;
        } else {
            setResult(RESULT_CANCELED);
        }
        return null;
    }

    void onRequestViewResult(int resultCode, Intent data) {

        // A cancelled operation still reports, using whatever extras it returned, or an empty
        // object if nothing came back.
        if (resultCode == RESULT_CANCELED) {
            JSONObject request = data != null ? getRequest(data) : new JSONObject();
            evravoWSCaller(mQueueId, request);
        } else {
            // Without a queue id, the returned extras are sent as they are, without the link's id
            // or code.
            if (TextUtils.isEmpty(mQueueId)) {
                JSONObject request = getRequest(data);
                evravoWSCaller(mQueueId, request);
                return;
            }

            JSONObject result = getRequest(data);
            if (!id.isEmpty()) {
                try {
                    result.put("id", id);
                } catch (JSONException e) {
                    // ignore
                }
            }

            // 0 is the field's initial value, so code is only added when the link supplied a
            // nonzero one.
            if (code != 0) {
                try {
                    result.put("code", code);
                } catch (JSONException e) {
                    // ignore
                }
            }

            evravoWSCaller(mQueueId, result);
        }

    }

    protected void showProgressMessage(final String title, final String message, boolean showCancel) {
        // replace any dialog that is already showing
        dismissProgressMessage();
        Log.v(TAG, String.format("message: %s: %s", title, message));
        // Touch and back can't dismiss the dialog; it closes only through the optional Cancelar
        // button or dismissProgressMessage.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);

        if (showCancel) {
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Cancelling closes the dialog and then behaves like a back press.
                            BrowseableActivity.this.onBackPressed();
                        }
                    });
        }
        mProgressDialog.setTitle(title);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    /**
     * Dismiss the progress popup.
     */
    protected void dismissProgressMessage() {
        // Does nothing but log when no dialog exists or the dialog is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Log.v(TAG, "dialog dismissed");
    }


}

/*
 * Relays an external request to one of the app's own operations and sends the outcome to a web
 * service. When a VIEW link's action query parameter names an app operation, the JSON in its
 * params parameter becomes extras of a new intent for that operation. The callback, id, code,
 * credential and session values are kept in fields, and the operation is started for a result. Any
 * other launch, a bad link or a parse failure instead sends the launching intent's extras straight
 * to the service. The operation's result is posted with an API key or bearer token when one was
 * given, else through a session id or the queue id; the shared callback closes the activity either
 * way.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.ResponseCallback;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;

import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowsableActivity extends AppCompatActivity {

    private static final String TAG = "BrowseableActivity";
    /**
     * Request code used to recognise the launched operation's answer in onActivityResult.
     */
    private static final int REQUEST_VIEW = 0x99;

    private EvravoWSClient mEvravoWSClient;
    /**
     * Queue id taken from the callback parameter; it stays null when the activity was not started
     * from a valid link, so those sends pass a null queue.
     */
    private String mQueueId;
    private String id = "";
    /**
     * Operation code from params; 0 means none was given, and onRequestViewResult only adds it to
     * the reply when nonzero.
     */
    private int code = 0;
    private String apiKey = "";
    private String bearer = "";
    /**
     * When non-empty, evravoWSCaller posts through the session callback instead of the queue.
     */
    private String sessionId = "";
    /**
     * Flow description text chosen by setFlowAccordingToIntentAction and sent alongside the
     * session id.
     */
    private String flow = "";
    private String mBarcode = "";

    /**
     * Names matched as substrings of the operation action to pick the flow text.
     */
    private enum FLOW {
        VERIFICAR_IDENTIDAD,
        ENROLLMENT_BASE,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEvravoWSClient = new EvravoWSClient(this);
        JSONObject request;
        final String action = getIntent().getAction();
        // Every early exit below sends the launching intent's own extras, turned into JSON by
        // getRequest, instead of running an operation.
        if (!Intent.ACTION_VIEW.equals(action)) {
            request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }
        Intent intent;
        final Uri data = getIntent().getData();
        if (data == null) {
            request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }
        final String act = data.getQueryParameter("action");
        // only the app's operations can be run from a link
        if (TextUtils.isEmpty(act) || !act.startsWith("cl.evravo.operacion.")) {
            request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }
        intent = new Intent(act);
        // Pinning the package makes the action resolve only to a component inside this app.
        intent.setPackage(getPackageName());
        try {
            // A missing params parameter or invalid JSON throws here and lands in the catch, which
            // falls back to sending the launch extras.
            JSONObject json = new JSONObject(data.getQueryParameter("params"));
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                Object value = json.get(key);
                // This check is not part of the else-if chain, so a data key also reaches the
                // generic branch at the end and is put again by type.
                if (key.equals("data")){
                    intent.putExtra(key, String.valueOf(value));
                }
                // The callback value is kept only as the queue id and never becomes an extra.
                if(key.equals("callback")) mQueueId = (String) value;
                else if (key.equals("ICON"))
                    intent.putExtra(key, Base64.decode(String.valueOf(value), Base64.DEFAULT));
                else if (key.equals("DV"))
                    intent.putExtra(key, String.valueOf(value).charAt(0));
                else if (key.equals("id")) {
                    intent.putExtra(key, (String) value);
                    this.id = (String)value;
                }
                else if (key.equals("code")) {
                    // The cast needs a JSON integer; any other numeric type throws and falls to
                    // the catch.
                    intent.putExtra(key, (int) value);
                    this.code = (int)value;
                }
                else if (key.equals("apiKey")) {
                    // Credentials and the session id stay in fields for the reply and are not
                    // passed to the operation.
                    this.apiKey = (String) value;
                }
                else if (key.equals("bearer")) {
                    this.bearer = (String) value;
                }
                else if (key.equals("sessionId")) {
                    this.sessionId = (String) value;
                } else if (key.equals("BARCODE") || key.equals("barcode")) {
                    mBarcode = (String) value;
                    // Both spellings are forwarded under the upper-case key BARCODE, and a
                    // non-empty value switches the verification flow text.
                    intent.putExtra(key.toUpperCase(), (String) value);
                } else {
                    // Remaining keys are copied by type; values that are not boolean, string or
                    // integer, such as nested objects, arrays or decimals, are dropped.
                    if (value instanceof Boolean)
                        intent.putExtra(key, (boolean) value);
                    else if (value instanceof String)
                        intent.putExtra(key, (String) value);
                    else if (value instanceof Integer)
                        intent.putExtra(key, (int) value);
                }
            }
            // This must run after the loop, because the verification flow depends on whether a
            // barcode was seen. The action is non-null here since act was checked non-empty.
            setFlowAccordingToIntentAction(Objects.requireNonNull(intent.getAction()));

            // With an id, only codes 1, 3, 4 and 21 go on. For example, id A1 with code 2 sends
            // the launch extras plus id and identidadVerificada false, and never starts the
            // operation.
            if (this.id != null && !this.id.equals("")) {
                if(this.code != 1 && this.code != 3 && this.code != 4 && this.code != 21){
                    request = getRequest(getIntent());
                    request.put("id", this.id);
                    request.put("identidadVerificada", "false");
                    evravoWSCaller(mQueueId, request);
                    return;
                }
            }
            // Code 4 also skips the operation and answers at once with RUT and DV from params plus
            // the reader serial number, reader type and institution from preferences; params
            // without RUT or DV makes getString throw into the catch.
            if (this.code == 4) {
                EvravoPreferences mPreferences =  new EvravoPreferences(this);
                request = getRequest(getIntent());
                request.put("id", this.id);
                request.put("code", this.code);
                request.put("rut", json.getString("RUT"));
                request.put("dv", json.getString("DV"));
                request.put("identidadVerificada", "false");
                request.put("serialNumber", mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"));
                request.put("tipoLector", mPreferences.getString("mReaderType"));
                request.put("institucion", mPreferences.getString("INSTITUTION"));
                evravoWSCaller(mQueueId, request);
                return;
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
            request = getRequest(getIntent());
            evravoWSCaller(mQueueId, request);
            return;
        }
        // Reached when code is not 4 and either no id was given or the code is 1, 3 or 21; the
        // answer comes back through onActivityResult.
        startActivityForResult(intent, REQUEST_VIEW);
    }

    /**
     * Leaves flow unchanged, empty by default, when the action names neither flow.
     */
    public void setFlowAccordingToIntentAction(String intentActionString) {
        if (intentActionString.contains(FLOW.VERIFICAR_IDENTIDAD.toString()) && this.mBarcode.isEmpty()) {
            this.flow = getString(R.string.flow_base_desc);
        } else if (intentActionString.contains(FLOW.VERIFICAR_IDENTIDAD.toString()) && !this.mBarcode.isEmpty()) {
            this.flow = getString(R.string.flow_moc_desc);
        } else if (intentActionString.contains(FLOW.ENROLLMENT_BASE.toString())){
            this.flow = getString(R.string.flow_enroll_base_desc);
        }
    }

    /**
     * A session id supplied in params takes precedence over the queue id, and the flow text goes
     * with it.
     */
    private synchronized void evravoWSCaller(String queueId, JSONObject request) {

        if (!this.sessionId.isEmpty()) {
            mEvravoWSClient.sendResponseToWsCallback(request, this.sessionId, this.flow, responseCallback);
        } else {
            mEvravoWSClient.browseableMethod(queueId, request, responseCallback);
        }
    }

    private synchronized void sendAppResponseToServiceWithApiKey(final String queueId, final String apiKey, final JSONObject request) {
        mEvravoWSClient.sendResponseWithApiKey(queueId, apiKey, request, responseCallback);
    }

    /**
     * The second argument carries the bearer token that onRequestViewResult passes in.
     */
    private synchronized void sendAppResponseToServiceWithBearerAuth(final String queueId, final String apiKey, final JSONObject request) {
        mEvravoWSClient.sendResponseWithBearerAuth(queueId, apiKey, request, responseCallback);
    }

    /**
     * Copies each extra into a JSON object keyed by its name; a null intent marks the result
     * canceled and returns null.
     */
    private JSONObject getRequest(Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            JSONObject result = new JSONObject();
            try {
                for (Object key : bundle.keySet()) {
                    Object value = bundle.get(key.toString());
                    result.put(key.toString(), value);
                    Log.d(TAG, String.format("%s : %s", key.toString(), value));
                }
            } catch (Exception e) {
                Log.d(TAG, e.getMessage());
            }
            return result;
        }
        setResult(RESULT_CANCELED);
        return null;
    }

    /**
     * Success and failure both end the activity and send its task to the back, so the launching
     * app comes forward again.
     */
    private final ResponseCallback responseCallback = new ResponseCallback() {
        @Override
        public void onResponseSuccess(Bundle result) {
            finish();
            moveTaskToBack(true);
        }

        @Override
        public void onResponseError(EvravoMovilException result) {
            finish();
            moveTaskToBack(true);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIEW) {
            onRequestViewResult(resultCode, data);
        }
    }

    /**
     * A cancel posts whatever the operation returned, or an empty object when it returned nothing,
     * without adding id or code.
     */
    void onRequestViewResult(int resultCode, Intent data) {
        JSONObject jsonData;
        if (resultCode == RESULT_CANCELED) {
            // flujo cancelado: se envían al servicio los datos recibidos
            jsonData = data != null ? getRequest(data) : new JSONObject();
            if(!this.apiKey.isEmpty())
                sendAppResponseToServiceWithApiKey(mQueueId, String.valueOf(this.apiKey), jsonData);
            else
                if(!this.bearer.isEmpty())
                    sendAppResponseToServiceWithBearerAuth(mQueueId, String.valueOf(this.bearer), jsonData);
                else
                    evravoWSCaller(mQueueId, jsonData);
        } else {
            // With no queue id, the reply goes through evravoWSCaller as is, skipping the id, code
            // and credential handling below.
            if (TextUtils.isEmpty(mQueueId)) {
                jsonData = getRequest(data);
                evravoWSCaller(mQueueId, jsonData);
                return;
            }
            jsonData = getRequest(data);
            if (!this.id.isEmpty()) {
                try {
                    jsonData.put("id", this.id);
                } catch (JSONException ignored) { }
            }
            // A zero code counts as absent, so code 0 is never sent.
            if(this.code!=0){
                try {
                    jsonData.put("code", this.code);
                } catch (JSONException ignored) { }
            }
            // An API key is preferred over a bearer token; with neither, evravoWSCaller picks the
            // session or queue route.
            if(!this.apiKey.isEmpty())
                sendAppResponseToServiceWithApiKey(mQueueId, String.valueOf(this.apiKey), jsonData);
            else
                if(!this.bearer.isEmpty())
                    sendAppResponseToServiceWithBearerAuth(mQueueId, String.valueOf(this.bearer), jsonData);
                else
                    evravoWSCaller(mQueueId, jsonData);
        }
    }
}

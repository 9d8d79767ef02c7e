/*
 * Talks to the remote identity web service for fingerprint lookups and matching, NEC checks,
 * enrollment, audit records, device configuration and terms text, and posts result payloads to
 * URLs the caller chooses. Most public methods build a request DTO, turn it into a JSONObject
 * through a Gson round trip, and send it with AndroidNetworking or VolleyHelper. The reply's
 * numeric status then picks either a Bundle or a ReturnCode. Authenticated methods read the bearer
 * token from preferences each time they run, and getToken overwrites that stored value, so
 * re-entering a method after a refresh sends the new token. errorCount and tokenMsgError are
 * shared by every method of one instance.
 */
package cl.evravo.autentiamovil.http;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cl.evravo.autentiamovil.data.remote.models.request.AvailableFingerprintForEnrollmentDto;
import cl.evravo.autentiamovil.data.remote.models.request.AvailableFingerprintRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.CheckFingerprintRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.CheckNECRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.EnrollmentRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.GenAuditRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.GetAuditInfoRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.GetAuditOfflineRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.GetConfigDataRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.GetStatusNECRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.UpdateAuditRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.ValidateFingerprintLightRequestDto;
import cl.evravo.autentiamovil.data.remote.models.request.ValidateFingerprintRequest;
import cl.evravo.autentiamovil.data.remote.models.response.AvailableFingerprintForEnrollmentResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.AvailableFingerprintResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.CheckFingerprintResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.CheckNECResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.EnrollmentResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.TermsAndConditionsResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.TokenResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.UpdateAuditResponseDto;
import cl.evravo.autentiamovil.data.remote.models.response.ValidateFingerprintLightResponseDto;
import cl.evravo.autentiamovil.domain.model.request.TokenRequest;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.preferences.KeyPreferences;
import cl.evravo.autentiamovil.utils.DeviceUtils;
import cl.evravo.common.ResultStatus;
import cl.evravo.common.ReturnCode;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for the web service endpoints used by the app. Every public call reports through
 * ResponseCallback, with a Bundle on success or an EvravoMovilException on error. Authenticated
 * calls share one pattern: on 401 or 5002, and in some methods also 403, the client fetches a new
 * token and repeats the same call with the same arguments. The instance-wide errorCount limits how
 * many times this happens.
 */
public class EvravoWSClient {

    private static final String TAG = "EvravoWSClient";

    /**
     * Base URL fixed at construction from the URL_BASE setting. Every endpoint URL is this value
     * with a UrlList path appended by plain string concatenation, so a later change to the setting
     * only affects clients created afterwards.
     */
    private final String mUrlBase;
    private final Context mContext;
    /**
     * Preference store shared by all methods. It holds the bearer token and expiry written by
     * getToken, the reader serial and institution that some requests read, the callback URL, the
     * cached terms and the LOADED flag written by getConfigData.
     */
    private final EvravoPreferences mPreferences;

    private static final String CONTENT_TYPE_DEFAULT_KEY = "Content-Type";
    private static final String CONTENT_TYPE_DEFAULT_VALUE = "application/json; charset=utf-8";
    private static final String BEARER_DEFAULT_KEY = "Authorization";
    /**
     * Scheme prefix for the Authorization header. The trailing space separates it from the token,
     * which is appended directly, both in getHeaders and in sendResponseWithBearerAuth.
     */
    private static final String BEARER_DEFAULT_VALUE = "Bearer ";
    /**
     * Header name for the API key when the stored institution has no entry in
     * INSTITUTIONS_HEADER_KEYS.
     */
    private static final String APIKEY_DEFAULT_VALUE = "apiKey";
    
    /**
     * Counts token refreshes across every method of this instance. Each 401 or 5002 reply, and 403
     * where a method checks it, raises the count by one before getToken is called, as long as it
     * is below three. Once it reaches three, later auth failures go straight to INVALID_TOKEN.
     * Nothing in this class lowers it, so the three refreshes are a budget for the whole instance.
     * Example: two refreshes in checkAvalaibleFingerprint leave a single refresh for any later
     * method.
     */
    private int errorCount = 0;
    /**
     * Holds the glosa from the last token reply that parsed and stays null until one arrives. A
     * failed refresh leaves the earlier value in place. It becomes the message of each
     * INVALID_TOKEN error, so that message may come from an older token request.
     */
    private String tokenMsgError;

    /**
     * Maps an institution name, as stored under INSTITUTION, to the header name that carries its
     * API key. Map.of makes the map unmodifiable. Institutions not listed fall back to apiKey.
     */
    Map<String, String> INSTITUTIONS_HEADER_KEYS = Map.of(
    "WALMART","ssff-api-key"
    );

    /** The service's address, used while the URL_BASE setting holds none. */
    public static final String DEFAULT_URL_BASE = "https://movil.evravo.cl/autentiaws/";

    /**
     * Reads the base URL once from preferences through the given context. The context is also kept
     * for the Android ID lookup, for each VolleyHelper and for Toasts.
     */
    public EvravoWSClient(Context context)
    {
        mPreferences = new EvravoPreferences(context);
        this.mContext = context;

        this.mUrlBase = mPreferences.getString(KeyPreferences.URL_BASE, DEFAULT_URL_BASE);
    }

    /**
     * Requests a new token from the evravo WS, saves it and its expiration in preferences
     * and then notifies the callback. Does nothing on rooted devices.
     * @param institucion institution requesting the token
     * @param onResponseMethod interface callback
     */
    public void getToken(String institucion, final onResponseMethod onResponseMethod) {

        // When isDeviceRooted reports true, no request is sent and onResponseMethod is not called.
        // The resend that callers place inside action therefore does not run either.
        if(!DeviceUtils.isDeviceRooted()) {

            String url = this.mUrlBase+ UrlList.GET_TOKEN;
            // The token request carries the institution, this device's Android ID and the reader
            // serial stored under FINGERPRINT_SERIAL_NUMBER, with an empty default when none is
            // stored. Any serial passed to the calling method is not used here.
            TokenRequest requestPostObject = new TokenRequest(institucion, getAndroidID(), mPreferences.getString("FINGERPRINT_SERIAL_NUMBER",""));

            try {

                // Gson serializes the DTO to a string and JSONObject parses it back, because
                // addJSONObjectBody takes a JSONObject. A JSONException from this step lands in
                // the catch below, before any request is built.
                JSONObject jsonObject = new JSONObject(new Gson().toJson(requestPostObject));

                // No Authorization or device headers are added: this call obtains the token that
                // getHeaders later puts on the other requests.
                AndroidNetworking.post(url)
                        .addJSONObjectBody(jsonObject)
                        .setUserAgent("Android")
                        .build()
                        .getAsObject(TokenResponseDto.class, new ParsedRequestListener() {
                            // getAsObject has the library parse the reply into TokenResponseDto
                            // before this runs, so the cast below matches that class.
                            @Override
                            public void onResponse(Object response) {

                                //Parsing the response into a Custom POJO
                                TokenResponseDto tokenResponseDto = (TokenResponseDto) response;

                                //get the response message
                                tokenMsgError = tokenResponseDto.getGlosa();

                                //save the token to preferences
                                mPreferences.setString("token", tokenResponseDto.getToken());
                                // The token and its expiry are both stored before action runs, so
                                // a method re-entered from action builds its headers with the new
                                // token. expires is written here but not read anywhere in this
                                // class.
                                mPreferences.setLong("expires", tokenResponseDto.getExpires());
                                // The string passed to action carries no data. Each caller's
                                // action ignores its argument and re-invokes its own method.
                                onResponseMethod.action("");

                            }

                            @Override
                            public void onError(ANError anError) {
                                // The callback still runs when the token request fails, so the
                                // request that asked for the refresh is re-sent with the stored
                                // token and reports its own outcome; errorCount bounds the repeats.
                                anError.printStackTrace();
                                onResponseMethod.action("");
                            }
                        });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the map of headers needed to request evravoWS.
     * @param token jwt needed to request evravoWS
     */
    private Map<String, String> getHeaders(String token, String nroSerie, String institucion) {
        // Builds a new mutable map on each call with four entries: Authorization set to the Bearer
        // prefix plus the token, the reader serial, the institution and the Android ID. Callers
        // pass the token read from preferences at the moment they run. Example: token abc, serial
        // S1 and institution X give Authorization "Bearer abc", nroSerie S1, institucion X, and
        // deviceId from Settings.
        Map<String, String> HEADERS = new HashMap<>();
        HEADERS.put(BEARER_DEFAULT_KEY, BEARER_DEFAULT_VALUE+token);
        HEADERS.put("nroSerie", nroSerie);
        HEADERS.put("institucion", institucion);
        HEADERS.put("deviceId", getAndroidID());

        return HEADERS;
    }

    /**
     *
     * @return the device's android_id
     */
    private String getAndroidID() {
        // Reads Settings.Secure.ANDROID_ID through the context's content resolver. On Android 8
        // and later this value is scoped to the app signing key and user, so other apps on the
        // same device see a different value. It is used both in the token request body and in the
        // deviceId header.
        return Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * Makes a request to the evravo WS to get the available fingerprints from enrolled user.
     *
     * @param rutPersona rut of the person that will be searched in the enrolled database
     * @param institucion institution that's using the lector
     * @param nroSerie serial number of the lector
     * @param responseCallback interface callback
     */
    public void checkAvalaibleFingerprint(final String rutPersona, final String institucion, final String nroSerie, final ResponseCallback responseCallback)
    {

        // Runs again from scratch after a token refresh. The URL, headers and DTO below are
        // rebuilt on each entry, so only the token read from preferences changes between attempts.
        String url = this.mUrlBase + UrlList.GET_AVA_FING;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);

        // The body repeats the institution and serial that are also sent as headers, with the rut
        // under run.
        AvailableFingerprintRequestDto availableFingerprintRequestDto = new AvailableFingerprintRequestDto();
        availableFingerprintRequestDto.setInstitucion(institucion);
        availableFingerprintRequestDto.setNroSerie(nroSerie);
        availableFingerprintRequestDto.setRun(rutPersona);

        try
        {
            // AndroidNetworking takes the body as a JSONObject, so the DTO goes through Gson to a
            // string and back. addHeaders then sends the four entries from getHeaders.
            JSONObject jsonObject = new JSONObject(new Gson().toJson(availableFingerprintRequestDto));
            AndroidNetworking.post(url)
                .addHeaders(HEADERS)
                .addJSONObjectBody(jsonObject)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // JSONObjectRequestListener hands over a parsed JSONObject, which is
                        // turned back into text so Gson can fill AvailableFingerprintResponseDto.
                        // A successful HTTP reply can still carry a service error, so the muestras
                        // field decides which branch runs.
                        AvailableFingerprintResponseDto availableFingerprintResponseDto = new Gson().fromJson(response.toString(), AvailableFingerprintResponseDto.class);
                        Bundle bundle = new Bundle();

                        // requireNonNull turns a reply without muestras into a
                        // NullPointerException raised inside this listener. A present but empty
                        // string takes the error branch instead, where status and glosa are
                        // examined.
                        if(!Objects.requireNonNull(availableFingerprintResponseDto.getMuestrasString()).isEmpty()) {

                            bundle.putString("nombre",availableFingerprintResponseDto.getNombre());
                            bundle.putString("fechaNac",availableFingerprintResponseDto.getFechaNac());

                            // Eleven flags in fixed order: index 0 is unknown, 1 to 5 are the
                            // right thumb, index, middle, ring and pinkie, and 6 to 10 are the
                            // same fingers of the left hand. Each flag is a substring test on the
                            // whole muestras text, so the separators between names do not matter.
                            // Example: muestras "rthumb,lindex" yields true only at indexes 1 and
                            // 7. Readers of the muestras key depend on this order.
                            bundle.putBooleanArray("muestras", new boolean[]{availableFingerprintResponseDto.getMuestrasString().contains("unknown"),
                                availableFingerprintResponseDto.getMuestrasString().contains("rthumb"),
                                availableFingerprintResponseDto.getMuestrasString().contains("rindex"),
                                availableFingerprintResponseDto.getMuestrasString().contains("rmiddle"),
                                availableFingerprintResponseDto.getMuestrasString().contains("rring"),
                                availableFingerprintResponseDto.getMuestrasString().contains("rpinkie"),
                                availableFingerprintResponseDto.getMuestrasString().contains("lthumb"),
                                availableFingerprintResponseDto.getMuestrasString().contains("lindex"),
                                availableFingerprintResponseDto.getMuestrasString().contains("lmiddle"),
                                availableFingerprintResponseDto.getMuestrasString().contains("lring"),
                                availableFingerprintResponseDto.getMuestrasString().contains("lpinkie")});

                            //splits the rut and dv
                            String[] rutNumbers = rutPersona.split("-");
                            // The rut must have the form digits, hyphen, check character. Example:
                            // "12345678-K" gives rut 12345678 and dv K. With no hyphen, the index
                            // 1 access throws ArrayIndexOutOfBoundsException; if the part before
                            // the hyphen is not a decimal int, NumberFormatException is thrown.
                            // Both happen inside this listener. Only the first character after the
                            // first hyphen is kept.
                            bundle.putInt("rut", Integer.parseInt(rutNumbers[0]));
                            bundle.putChar("dv", rutNumbers[1].charAt(0));
                            bundle.putString("serialNumber", nroSerie);

                            responseCallback.onResponseSuccess(bundle);
                        } else {

                            String errMsg = availableFingerprintResponseDto.getGlosa();

                            // Errors are reported only when the reply has both a glosa and a
                            // non-zero status. The checks run in order, so status 5000 wins over
                            // the text test. Example: status 5000 with glosa "Esta persona no
                            // tiene datos" gives VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, while
                            // status 12 with that same glosa gives VERIFICATION_RUT_NO_ENROLADO.
                            if (availableFingerprintResponseDto.getGlosa() != null && availableFingerprintResponseDto.getStatus() != 0) {

                                errMsg = availableFingerprintResponseDto.getGlosa();

                                if(availableFingerprintResponseDto.getStatus() == 5000) {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                                } else if(availableFingerprintResponseDto.getGlosa().equals("Esta persona no tiene datos")){
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_NO_ENROLADO, errMsg));
                                } else if(availableFingerprintResponseDto.getStatus() == 404){
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                                } else if(availableFingerprintResponseDto.getStatus() == 900){
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                                } else {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                                }
                            }
                        }
                    }


                    // Reached for HTTP error statuses and for failures with no response at all.
                    // Without an error body, the library's message is passed on as ERROR_GENERICO
                    // and no refresh is tried.
                    @Override
                    public void onError(ANError anError) {

                        try {
                            if (anError.getErrorBody() == null) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, anError.getMessage()));
                                return;
                            }
                            // The error body is expected to be JSON with a status field. Statuses
                            // other than 401, 403 and 5002 are reported as ERROR_GENERICO.
                            JSONObject errorBodyJsonObject = new JSONObject(anError.getErrorBody());
                            AvailableFingerprintResponseDto availableFingerprintResponseDto = new Gson().fromJson(errorBodyJsonObject.toString(), AvailableFingerprintResponseDto.class);

                            if(availableFingerprintResponseDto.getStatus() == 401 || availableFingerprintResponseDto.getStatus() == 403 || availableFingerprintResponseDto.getStatus() == 5002){
                                    // The counter is checked before it is incremented. With
                                    // errorCount at 0, 1 or 2, a refresh and re-entry follow; the
                                    // auth failure seen at 3 reports INVALID_TOKEN.
                                    if (errorCount < 3) {
                                        errorCount = errorCount + 1;
                                        // Re-entering calls checkAvalaibleFingerprint with the
                                        // original arguments and callback, so the eventual success
                                        // or error reaches the first caller's responseCallback
                                        // through this chain.
                                        getToken(institucion, new onResponseMethod() {
                                            @Override
                                            public void action(String data) {
                                                checkAvalaibleFingerprint(rutPersona, institucion, nroSerie, responseCallback);
                                            }
                                        });
                                    } else {
                                        // tokenMsgError may still be null here if no token reply
                                        // has parsed on this instance.
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                }
                            } else {
                                // Statuses other than the auth codes pass the body's glosa, which
                                // is null when the body lacks one.
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, availableFingerprintResponseDto.getGlosa()));
                            }
                        } catch (JSONException e) {
                            // An error body that is not JSON ends here, and its parse message is
                            // reported as ERROR_GENERICO.
                            e.printStackTrace();
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                        }
                    }
                });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a request to the evravo WS to get the available fingerprints for a user
     * to prepare an enrollment process.
     *
     * @param rutPersona rut of the person that will be searched in the enrolled database
     * @param institucion institution that's using the lector
     * @param nroSerie serial number of the lector
     * @param responseCallback interface callback
     */
    public void checkAvalaibleFingerprintForEnrollment(final String rutPersona, final String institucion, final String nroSerie, final ResponseCallback responseCallback)
    {

        // Follows the same request and refresh flow as checkAvalaibleFingerprint, against the
        // enrollment endpoint. The reply differs: it carries dedos, fechas and dedoIndex instead
        // of muestras, nombre and fechaNac.
        String url = this.mUrlBase + UrlList.GET_AVA_FING_ENROLL;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);

        AvailableFingerprintForEnrollmentDto availableFingerprintForEnrollmentDto = new AvailableFingerprintForEnrollmentDto();
        availableFingerprintForEnrollmentDto.setInstitucion(institucion);
        availableFingerprintForEnrollmentDto.setNroSerie(nroSerie);
        availableFingerprintForEnrollmentDto.setRun(rutPersona);

        try
        {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(availableFingerprintForEnrollmentDto));
            AndroidNetworking.post(url)
                    .addHeaders(HEADERS)
                    .addJSONObjectBody(jsonObject)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            AvailableFingerprintForEnrollmentResponseDto availableFingerprintForEnrollmentResponseDto = new Gson().fromJson(response.toString(), AvailableFingerprintForEnrollmentResponseDto.class);
                            Bundle bundle = new Bundle();

                            // dedos decides success. requireNonNull throws NullPointerException in
                            // this listener when dedos is absent, and an empty value goes to the
                            // error branch.
                            if(!Objects.requireNonNull(availableFingerprintForEnrollmentResponseDto.getDedos()).isEmpty()) {

                                // fechas and dedoIndex are copied into new ArrayLists because the
                                // Bundle putters take ArrayList. Each is null-checked too, so a
                                // reply with dedos but no fechas or dedoIndex throws inside this
                                // listener.
                                bundle.putStringArrayList("fechas",new ArrayList<>(Objects.requireNonNull(availableFingerprintForEnrollmentResponseDto.getFechas())));

                                // Same eleven-flag order as checkAvalaibleFingerprint, tested here
                                // with contains on dedos.
                                bundle.putBooleanArray("muestras", new boolean[]{availableFingerprintForEnrollmentResponseDto.getDedos().contains("unknown"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("rthumb"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("rindex"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("rmiddle"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("rring"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("rpinkie"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("lthumb"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("lindex"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("lmiddle"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("lring"),
                                        availableFingerprintForEnrollmentResponseDto.getDedos().contains("lpinkie")});

                                bundle.putIntegerArrayList("muestrasIndex", new ArrayList<>(Objects.requireNonNull(availableFingerprintForEnrollmentResponseDto.getDedoIndex())));

                                //splits the rut and dv
                                String[] rutNumbers = rutPersona.split("-");
                                bundle.putInt("rut", Integer.parseInt(rutNumbers[0]));
                                bundle.putChar("dv", rutNumbers[1].charAt(0));
                                bundle.putString("serialNumber", nroSerie);

                                responseCallback.onResponseSuccess(bundle);
                            } else {

                                String errMsg = availableFingerprintForEnrollmentResponseDto.getGlosa();

                                // Unlike checkAvalaibleFingerprint, a null glosa does not block
                                // error reporting here. The text test calls equals on the literal,
                                // so a null glosa falls through to the status checks. Example:
                                // status 404 with no glosa gives VERIFICATION_SIN_INTERNET with a
                                // null message.
                                if (availableFingerprintForEnrollmentResponseDto.getStatus() != 0) {

                                    errMsg = availableFingerprintForEnrollmentResponseDto.getGlosa();

                                    if(availableFingerprintForEnrollmentResponseDto.getStatus() == 5000) {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                                    } else if("Esta persona no tiene datos".equals(availableFingerprintForEnrollmentResponseDto.getGlosa())){
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_NO_ENROLADO, errMsg));
                                    } else if(availableFingerprintForEnrollmentResponseDto.getStatus() == 404){
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                                    } else if(availableFingerprintForEnrollmentResponseDto.getStatus() == 900){
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                                    } else {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                                    }
                                }
                            }
                        }


                        @Override
                        public void onError(ANError anError) {

                            try {

                                if (anError.getErrorBody() == null) {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, anError.getMessage()));
                                    return;
                                }
                                // The error body is read with the non-enrollment response class;
                                // only status and glosa are used from it.
                                JSONObject errorBodyJsonObject = new JSONObject(anError.getErrorBody());
                                AvailableFingerprintResponseDto availableFingerprintResponseDto = new Gson().fromJson(errorBodyJsonObject.toString(), AvailableFingerprintResponseDto.class);

                                // As in checkAvalaibleFingerprint, 401, 403 and 5002 all trigger a
                                // refresh and a re-entry of this method while the shared counter
                                // allows.
                                if(availableFingerprintResponseDto.getStatus() == 401 || availableFingerprintResponseDto.getStatus() == 403 || availableFingerprintResponseDto.getStatus() == 5002){
                                    if (errorCount < 3) {
                                        errorCount = errorCount + 1;
                                        getToken(institucion, new onResponseMethod() {
                                            @Override
                                            public void action(String data) {
                                                checkAvalaibleFingerprintForEnrollment(rutPersona, institucion, nroSerie, responseCallback);
                                            }
                                        });
                                    } else {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                    }
                                } else {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, availableFingerprintResponseDto.getGlosa()));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                            }
                        }
                    });

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a NEC check with the fingerprint WSQ sample, the PDF417 bytes and a bitmap through
     * VolleyHelper, whose reply reaches action as a raw string. Statuses 0 and 1 both produce a
     * success Bundle. The status is stored there as text so the caller can tell them apart. Other
     * statuses that come with a glosa become errors, and only 401 and 5002 lead to a token
     * refresh.
     */
    public void validNEC(final String rut, final String dedoIndex, final byte[] wsqPdf417, final byte[] wsqFingerprint, final String nroSerie, final String descripcionJsonData, final String rutEmpresa, final String versionApp,
                            final String ubicacion, final String textoAdjunto, final String valorAdjunto, final String tipoLector, final String institucion, boolean oti, byte[] bitmap, final ResponseCallback responseCallback) throws Exception {


        String url = this.mUrlBase + UrlList.GET_VAL_NEC;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);


        // Gson returns null for a null descripcionJsonData, which leaves descripcion null in the
        // request. Malformed JSON throws JsonSyntaxException out of validNEC, since this line is
        // outside the try.
        CheckFingerprintRequestDto descripcion2 = new Gson().fromJson(descripcionJsonData, CheckFingerprintRequestDto.class);

        CheckNECRequestDto checkNECRequestDto = new CheckNECRequestDto();
        checkNECRequestDto.setRun(rut);
        checkNECRequestDto.setDedo(dedoIndex);
        checkNECRequestDto.setNroSerie(nroSerie);
        checkNECRequestDto.setDescripcion(descripcion2);
        checkNECRequestDto.setRutOperador(rutEmpresa);
        checkNECRequestDto.setVersionApp(versionApp);
        checkNECRequestDto.setUbicacion(ubicacion);
        checkNECRequestDto.setTextoAdjunto(textoAdjunto);
        checkNECRequestDto.setValorAdjunto(valorAdjunto);
        checkNECRequestDto.setTipoLector(tipoLector);
        checkNECRequestDto.setInstitucion(institucion);
        // Base64.DEFAULT breaks its output into lines, so the newlines are stripped to send one
        // continuous string per field. encodeToString dereferences each byte array, so a null
        // sample, PDF417 or bitmap throws NullPointerException from validNEC before any request is
        // made.
        checkNECRequestDto.setWsq(Base64.encodeToString(wsqFingerprint, Base64.DEFAULT).replace("\n",""));
        checkNECRequestDto.setPdf417(Base64.encodeToString(wsqPdf417, Base64.DEFAULT).replace("\n",""));
        checkNECRequestDto.setBitmap(Base64.encodeToString(bitmap, Base64.DEFAULT).replace("\n",""));

        // oti is sent as the string true when requested. Otherwise the field stays unset, and Gson
        // leaves null fields out of the JSON by default.
        if (oti) {
            checkNECRequestDto.setOti("true");
        }

        try
        {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(checkNECRequestDto));
            // A new VolleyHelper per request carries these headers and this URL; the callback
            // below receives the reply body as a string.
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
                @Override
                public void action(String data) {

                    try {
                        //Parsing the response into a Custom POJO
                        CheckNECResponseDto checkNECResponseDto = new Gson().fromJson(data, CheckNECResponseDto.class);

                        Bundle bundle = new Bundle();

                        String errMsg = checkNECResponseDto.getGlosa();
                        // The error branch needs a non-null glosa and a status other than 0 or 1.
                        // A reply with a status but no glosa goes to the success branch. Example:
                        // status 401 without glosa yields a Bundle whose status is 401, and no
                        // refresh happens.
                        if (checkNECResponseDto.getGlosa() != null && checkNECResponseDto.getStatus() != 0 && checkNECResponseDto.getStatus() != 1) {

                            errMsg = checkNECResponseDto.getGlosa();

                            // Only 401 and 5002 refresh here; a 403 in the body falls through to
                            // ERROR_GENERICO.
                            if(checkNECResponseDto.getStatus() == 401 || checkNECResponseDto.getStatus() == 5002){
                                    if (errorCount < 3) {
                                        errorCount = errorCount + 1;
                                        getToken(institucion, new onResponseMethod() {
                                            @Override
                                            public void action(String data) {
                                                try {
                                                    // Re-entry passes the same byte arrays and flags, so
                                                    // the request is rebuilt and re-encoded with the
                                                    // token now stored. Any exception it throws
                                                    // synchronously is reported as ERROR_GENERICO.
                                                    validNEC( rut, dedoIndex, wsqPdf417, wsqFingerprint, nroSerie, descripcionJsonData, rutEmpresa, versionApp, ubicacion, textoAdjunto, valorAdjunto, tipoLector, institucion, oti, bitmap, responseCallback);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                                }
                                            }
                                        });
                                    } else {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                    }
                            } else if (checkNECResponseDto.getStatus() == 7) {
                                // Status 7 is reported with a null message, unlike the other
                                // branches, which pass the glosa.
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.HUELLERO_NO_REGISTRADO, null));
                            } else if (checkNECResponseDto.getStatus() == 202) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                            } else if (checkNECResponseDto.getStatus() == 404) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                            }else if (checkNECResponseDto.getStatus() == 900) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                            }
                        } else {

                            // nroAuditoria is always put in this branch and holds null when the
                            // reply has none, so callers can read the key without a containsKey
                            // check.
                            if (checkNECResponseDto.getNroAuditoria() != null) {
                                bundle.putString("nroAuditoria", checkNECResponseDto.getNroAuditoria());
                            } else {
                                bundle.putString("nroAuditoria",null);
                            }

                            // Every level of the oti block is dereferenced without checks. A reply
                            // lacking any part throws, and the catch below reports ERROR_GENERICO.
                            if(oti){
                                bundle.putString("urlOti",checkNECResponseDto.getOti().getUrlOti());
                                bundle.putString("identificacionProveedor", checkNECResponseDto.getOti().getValidacion().getVerificacion().getIdentificacionProveedor());
                                bundle.putString("fechaVerificacion", checkNECResponseDto.getOti().getValidacion().getVerificacion().getFechaVerificacion());
                                bundle.putString("tipoVerificacion", checkNECResponseDto.getOti().getValidacion().getVerificacion().getTipoVerificacion());
                            }

                            // status is stored as text: 0 or 1 here, or any other value when the
                            // reply had no glosa. rut and dv come from splitting the rut argument
                            // at the hyphen. An exception from either step lands in the catch
                            // below.
                            bundle.putString("status",String.valueOf(checkNECResponseDto.getStatus()));
                            bundle.putInt("rut", Integer.parseInt(rut.split("-")[0]));
                            bundle.putChar("dv", rut.split("-")[1].charAt(0));
                            bundle.putString("serialNumber", nroSerie);
                            responseCallback.onResponseSuccess(bundle);

                        }
                    } catch (Exception e) {
                        // Parse and mapping failures are reported as ERROR_GENERICO.
                        e.printStackTrace();
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a fingerprint sample and its bitmap to be matched against the rut, with the same
     * descripcion, oti and refresh handling as validNEC. The outcome is read from nroAuditoria
     * rather than from status: a reply with an audit number is taken as a verified identity.
     * texto3 must not be null, and descripcionJsonData is parsed outside the try, so malformed
     * JSON throws from this method.
     */
    public void ValidFingerprintBitmap(final String rut, final byte[] wsqFingerprint, final byte[] wsqBitmap, final String tipoLector, final String nroSerie, final String descripcionJsonData, final String rutEmpresa, final String versionApp,
                                       final String ubicacion, final String porFirmar, final String textoAdjunto,
                                       final String valorAdjunto, final String institucion, boolean oti, String texto3, final ResponseCallback responseCallback) throws Exception {

        String url = this.mUrlBase + UrlList.GET_MUESTRA;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);

        CheckFingerprintRequestDto descripcion2 = new Gson().fromJson(descripcionJsonData, CheckFingerprintRequestDto.class);

        ValidateFingerprintRequest validateFingerprintRequest = new ValidateFingerprintRequest();
        validateFingerprintRequest.setRun(rut);
        validateFingerprintRequest.setRutOperador(rutEmpresa);
        validateFingerprintRequest.setTipoLector(tipoLector);
        validateFingerprintRequest.setInstitucion(institucion);
        validateFingerprintRequest.setValorAdjunto(valorAdjunto);
        validateFingerprintRequest.setUbicacion(ubicacion);
        validateFingerprintRequest.setVersionApp(versionApp);
        validateFingerprintRequest.setNroSerie(nroSerie);
        validateFingerprintRequest.setTextoAdjunto(textoAdjunto);
        validateFingerprintRequest.setDescripcion(descripcion2);
        validateFingerprintRequest.setMuestra("wsq");
        validateFingerprintRequest.setPorFirmar(porFirmar);
        validateFingerprintRequest.setMuestra(Base64.encodeToString(wsqFingerprint, Base64.DEFAULT).replace("\n",""));
        // Both arrays are Base64-encoded with line breaks removed; a null array throws
        // NullPointerException before the request is built.
        validateFingerprintRequest.setMuestraBitmap(Base64.encodeToString(wsqBitmap, Base64.DEFAULT).replace("\n",""));

        if(oti){
            validateFingerprintRequest.setOti("true");
        }

        // texto3 is set only when non-empty, so an empty value leaves the field out of the body; a
        // null texto3 throws here.
        if (!texto3.isEmpty()){
            validateFingerprintRequest.setTexto3(texto3);
        }

        try
        {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(validateFingerprintRequest));
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
                @Override
                public void action(String data) {

                    try {
                        //Parsing the response into a Custom POJO
                        JSONObject jsonObject = new JSONObject(data);
                        CheckFingerprintResponseDto checkFingerprintResponseDto = new Gson().fromJson(jsonObject.toString(), CheckFingerprintResponseDto.class);

                        Bundle bundle = new Bundle();

                        String errMsg = checkFingerprintResponseDto.getGlosa();
                        // Same error rule as validNEC: the branch needs a glosa and a status other
                        // than 0 or 1.
                        if (checkFingerprintResponseDto.getGlosa() != null && checkFingerprintResponseDto.getStatus() != 0 && checkFingerprintResponseDto.getStatus() != 1) {

                            errMsg = checkFingerprintResponseDto.getGlosa();

                            // 401 and 5002 trigger the shared refresh and a full re-entry with
                            // every original argument, including texto3 and oti.
                            if(checkFingerprintResponseDto.getStatus() == 401 || checkFingerprintResponseDto.getStatus() == 5002){
                                    if (errorCount < 3) {
                                        errorCount = errorCount + 1;
                                        getToken(institucion, new onResponseMethod() {
                                            @Override
                                            public void action(String data) {
                                                try {
                                                    ValidFingerprintBitmap(rut, wsqFingerprint, wsqBitmap, tipoLector, nroSerie, descripcionJsonData, rutEmpresa, versionApp, ubicacion, porFirmar, textoAdjunto,valorAdjunto, institucion, oti, texto3, responseCallback);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                                }
                                            }
                                        });
                                    } else {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                    }
                            } else if (checkFingerprintResponseDto.getStatus() == 7) {
                                // Unlike validNEC, status 7 here passes the glosa as the message.
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.HUELLERO_NO_REGISTRADO, errMsg));
                            } else if (checkFingerprintResponseDto.getStatus() == 202) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                            } else if (checkFingerprintResponseDto.getStatus() == 404) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                            }else if (checkFingerprintResponseDto.getStatus() == 900) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                            }
                        } else {

                            // identidadVerificada is the string true only when an audit number
                            // came back, whatever the status. Example: status 1 with nroAuditoria
                            // A1 gives result A1 and identidadVerificada true, while status 0 with
                            // no audit number gives result null and false.
                            if (checkFingerprintResponseDto.getNroAuditoria() != null) {
                                bundle.putString("result", checkFingerprintResponseDto.getNroAuditoria());
                                bundle.putString("identidadVerificada","true");

                                if(checkFingerprintResponseDto.getJsonUrl() != null) {
                                    // jsonUrl is itself a JSON string, so {"Url":"x"} yields
                                    // urlTraspaso "x". A missing Url key throws JSONException,
                                    // which the catch below reports as ERROR_GENERICO.
                                    if (!checkFingerprintResponseDto.getJsonUrl().equals("")) {
                                        String jsonUrlString = checkFingerprintResponseDto.getJsonUrl();
                                        JSONObject urlJson = new JSONObject(jsonUrlString);
                                        String urlToReturn = urlJson.get("Url").toString();
                                        bundle.putString("urlTraspaso", urlToReturn);
                                    }
                                }

                                if(oti){
                                    bundle.putString("urlOti",checkFingerprintResponseDto.getOti().getUrlOti());
                                    bundle.putString("identificacionProveedor", checkFingerprintResponseDto.getOti().getValidacion().getVerificacion().getIdentificacionProveedor());
                                    bundle.putString("fechaVerificacion", checkFingerprintResponseDto.getOti().getValidacion().getVerificacion().getFechaVerificacion());
                                    bundle.putString("tipoVerificacion", checkFingerprintResponseDto.getOti().getValidacion().getVerificacion().getTipoVerificacion());
                                }

                            } else {

                                bundle.putString("result",null);
                                bundle.putString("identidadVerificada", "false");
                            }
                            //splits the rut and dv
                            bundle.putInt("rut", Integer.parseInt(rut.split("-")[0]));
                            bundle.putChar("dv", rut.split("-")[1].charAt(0));
                            bundle.putString("serialNumber", nroSerie);
                            bundle.putString("status",String.valueOf(checkFingerprintResponseDto.getStatus()));
                            bundle.putString("nroAuditoria",checkFingerprintResponseDto.getNroAuditoria());
                            bundle.putString("jsonUrl",checkFingerprintResponseDto.getJsonUrl());
                            bundle.putString("nombre",checkFingerprintResponseDto.getNombre());
                            bundle.putString("fechaNac",checkFingerprintResponseDto.getFechaNac());
                            responseCallback.onResponseSuccess(bundle);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A lighter match request without descripcion, oti or attached texts; it sends the user's
     * finger id and both encoded samples. Unlike the other match methods, any status other than 0
     * or 1 is an error even without a glosa. The success Bundle stores identidadVerificada as a
     * boolean, not as a string.
     */
    public void ValidFingerprintBitmapLight(final String rut, final byte[] wsqFingerprint, final byte[] wsqBitmap,  final String tipoLector, final String nroSerie, final String rutEmpresa,
                                            final String versionApp, final String dedoUsuario, final String institucion, final ResponseCallback responseCallback) throws Exception
    {

        String url = this.mUrlBase + UrlList.VALIDA_MUESTRA_LIGHT;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);

        ValidateFingerprintLightRequestDto validateFingerprintLightRequestDto = new ValidateFingerprintLightRequestDto();
        validateFingerprintLightRequestDto.setRun(rut);
        validateFingerprintLightRequestDto.setRutOperador(rutEmpresa);
        validateFingerprintLightRequestDto.setTipoLector(tipoLector);
        validateFingerprintLightRequestDto.setInstitucion(institucion);
        validateFingerprintLightRequestDto.setVersionApp(versionApp);
        validateFingerprintLightRequestDto.setNroSerie(nroSerie);
        validateFingerprintLightRequestDto.setDedoUsuario(dedoUsuario);
        validateFingerprintLightRequestDto.setMuestra(Base64.encodeToString(wsqFingerprint, Base64.DEFAULT).replace("\n",""));
        validateFingerprintLightRequestDto.setMuestraBitmap(Base64.encodeToString(wsqBitmap, Base64.DEFAULT).replace("\n",""));

        try
        {

            JSONObject jsonObject = new JSONObject(new Gson().toJson(validateFingerprintLightRequestDto));
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
                @Override
                public void action(String data) {

                    try {
                        // The raw reply is parsed into a JSONObject before Gson maps it, so
                        // non-JSON text throws at this step.
                        JSONObject jsonObject = new JSONObject(data);
                        ValidateFingerprintLightResponseDto validateFingerprintLightResponseDto = new Gson().fromJson(jsonObject.toString(), ValidateFingerprintLightResponseDto.class);

                        String errMsg = validateFingerprintLightResponseDto.getGlosa();
                        // With no glosa test, a reply of status 404 and no glosa still reports
                        // VERIFICATION_SIN_INTERNET, with a null message.
                        if ( validateFingerprintLightResponseDto.getStatus() != 0 &&  validateFingerprintLightResponseDto.getStatus() != 1) {

                            errMsg = validateFingerprintLightResponseDto.getGlosa();

                            if(validateFingerprintLightResponseDto.getStatus() == 401 || validateFingerprintLightResponseDto.getStatus() == 5002){
                                if (errorCount < 3) {
                                    errorCount = errorCount + 1;
                                    getToken(institucion, new onResponseMethod() {
                                        @Override
                                        public void action(String data) {
                                            try {
                                                ValidFingerprintBitmapLight(rut, wsqFingerprint, wsqBitmap, tipoLector, nroSerie, rutEmpresa, versionApp, dedoUsuario, institucion, responseCallback);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                            }
                                        }
                                    });
                                } else {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                }
                            } else if (validateFingerprintLightResponseDto.getStatus() == 7) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.HUELLERO_NO_REGISTRADO, errMsg));
                            } else if (validateFingerprintLightResponseDto.getStatus() == 202) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                            } else if (validateFingerprintLightResponseDto.getStatus() == 404) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                            }else if (validateFingerprintLightResponseDto.getStatus() == 900) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                            }
                        } else {

                            Bundle bundle = new Bundle();
                            // Status 0 marks a match. The Bundle gets true, the finger id reported
                            // by the service, and wsqToSave, which is the submitted sample encoded
                            // exactly as it was sent. Status 1 only sets false; the shared keys
                            // below follow in both cases.
                            if ( validateFingerprintLightResponseDto.getStatus() == 0) {
                                bundle.putBoolean("identidadVerificada", true);
                                bundle.putString("dedoUsuario", validateFingerprintLightResponseDto.getDedoUsuario());
                                bundle.putString("wsqToSave", Base64.encodeToString(wsqFingerprint, Base64.DEFAULT).replace("\n",""));
                            }

                            if( validateFingerprintLightResponseDto.getStatus() ==1){
                                bundle.putBoolean("identidadVerificada", false);
                            }

                            //splits the rut and dv
                            bundle.putInt("rut", Integer.parseInt(rut.split("-")[0]));
                            bundle.putChar("dv", rut.split("-")[1].charAt(0));
                            bundle.putString("serialNumber", nroSerie);
                            bundle.putString("status",String.valueOf(validateFingerprintLightResponseDto.getStatus()));
                            responseCallback.onResponseSuccess(bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Enrolls a finger with four samples that arrive as strings and are sent unchanged, unlike the
     * byte arrays the match methods encode. The serial goes into the body as serieLector as well
     * as into the headers. Status 0 is the only success, and status 1 is turned into
     * ERROR_GENERICO with the service's glosa. Other statuses follow the mapping below, where 401
     * and 5002 refresh the token.
     */
    public void EnrollmentAgainstDatabase(final String rutPersona, final String institucion, final String nroSerie, final String dedo, final String muestra1, final String muestra2, final String muestra3, final String muestra4, final ResponseCallback responseCallback) throws Exception {

        String url = this.mUrlBase + UrlList.ENROLAR_HUELLA;
        
        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);

        EnrollmentRequestDto enrollmentRequestDto = new EnrollmentRequestDto();
        
        enrollmentRequestDto.setRut(rutPersona);
        enrollmentRequestDto.setInstitucion(institucion);
        enrollmentRequestDto.setSerieLector(nroSerie);
        enrollmentRequestDto.setDedo(dedo);
        enrollmentRequestDto.setHuella1(muestra1);
        enrollmentRequestDto.setHuella2(muestra2);
        enrollmentRequestDto.setHuella3(muestra3);
        enrollmentRequestDto.setHuella4(muestra4);

        try
        {

            JSONObject jsonObject = new JSONObject(new Gson().toJson(enrollmentRequestDto));

            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
                @Override
                public void action(String data) {

                    try {
                        //Parsing the response into a Custom POJO
                        JSONObject jsonObject = new JSONObject(data);
                        EnrollmentResponseDto enrollmentResponseDto = new Gson().fromJson(jsonObject.toString(), EnrollmentResponseDto.class);

                        Bundle bundle = new Bundle();

                        String errMsg = enrollmentResponseDto.getGlosa();
                        // Only the status is tested here; an error reply does not need a glosa.
                        if (enrollmentResponseDto.getStatus() != 0 &&  enrollmentResponseDto.getStatus() != 1) {


                            errMsg = enrollmentResponseDto.getGlosa();

                            if(enrollmentResponseDto.getStatus() == 401 || enrollmentResponseDto.getStatus() == 5002){
                                if (errorCount < 3) {
                                    errorCount = errorCount + 1;
                                    getToken(institucion, new onResponseMethod() {
                                        @Override
                                        public void action(String data) {
                                            try {
                                                EnrollmentAgainstDatabase(rutPersona, institucion, nroSerie, dedo, muestra1, muestra2, muestra3, muestra4, responseCallback);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                            }
                                        }
                                    });
                                } else {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                }
                            } else if(enrollmentResponseDto.getStatus() == 5015){
                                // 5015 is specific to enrollment and is reported as
                                // INSTITUTION_NOT_AVAILABLE_FOR_ENROLLMENT.
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INSTITUTION_NOT_AVAILABLE_FOR_ENROLLMENT, errMsg));
                            } else if (enrollmentResponseDto.getStatus() == 7) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.HUELLERO_NO_REGISTRADO, errMsg));
                            } else if (enrollmentResponseDto.getStatus() == 202) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                            } else if (enrollmentResponseDto.getStatus() == 404) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                            }else if (enrollmentResponseDto.getStatus() == 900) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                            }
                        } else {

                            bundle = new Bundle();
                            if (enrollmentResponseDto.getStatus() == 0) {
                                bundle.putBoolean("enrollmentCompleted", true);
                                // dedoUsuario echoes the dedo argument, not a value from the
                                // reply; auditoria is the audit number the service returned.
                                bundle.putString("dedoUsuario", dedo);
                                bundle.putString("auditoria", enrollmentResponseDto.getAuditoria());
                            }

                            // Status 1 passes the first check as a non-error, so it is turned into
                            // an error here, and the method returns before the success callback.
                            if( enrollmentResponseDto.getStatus() ==1){
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, enrollmentResponseDto.getGlosa()));
                                return;
                            }

                            bundle.putString("serialNumber", nroSerie);
                            bundle.putString("status",String.valueOf(enrollmentResponseDto.getStatus()));
                            responseCallback.onResponseSuccess(bundle);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an existing audit record with the verification result, person data, sample and
     * bitmap. The reply is keyed on err rather than status, and the success Bundle holds only the
     * raw reply text under result. The request is built without a try, so malformed
     * descripcionJsonData, a null byte array or a JSONException from the body conversion is thrown
     * to the caller.
     */
    public void updateAudit(final String auditoria,  final String institution, final String origen, final String operacion , final String numSerieLector, final String tipoLector, final String rutOperador, final String resultadoVerificacion,final  String descripcionJsonData,
                            final String versionApp, final String rutPersona, final String nombre, final String dedoId, final String dedoFecha, final String ubicacion, final byte[] muestra, final byte[] wsqBitmap,
                            final String texto1, final String texto2, final ResponseCallback responseCallback) throws Exception
    {

        String url = this.mUrlBase + UrlList.GET_UPD_AUD;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), numSerieLector, institution);

        CheckFingerprintRequestDto descripcion2 = new Gson().fromJson(descripcionJsonData, CheckFingerprintRequestDto.class);

        UpdateAuditRequestDto updateAuditRequestDto = new UpdateAuditRequestDto();

        updateAuditRequestDto.setAuditoria(auditoria);
        updateAuditRequestDto.setInstitucion(institution);
        updateAuditRequestDto.setOrigen(origen);
        updateAuditRequestDto.setOperacion(operacion);
        updateAuditRequestDto.setNroSerie(numSerieLector);
        updateAuditRequestDto.setTipoLector(tipoLector);
        updateAuditRequestDto.setRutOperador(rutOperador);
        updateAuditRequestDto.setResultado(resultadoVerificacion);
        updateAuditRequestDto.setDescripcion(descripcion2);
        updateAuditRequestDto.setVersion(versionApp);
        updateAuditRequestDto.setRutPersona(rutPersona);
        updateAuditRequestDto.setNombre(nombre);
        updateAuditRequestDto.setDedoId(dedoId);
        updateAuditRequestDto.setDedoFecha(dedoFecha);
        updateAuditRequestDto.setUbicacion(ubicacion);
        updateAuditRequestDto.setTexto1(texto1);
        updateAuditRequestDto.setMuestra(Base64.encodeToString(muestra, Base64.DEFAULT).replace("\n",""));
        updateAuditRequestDto.setBitmap(Base64.encodeToString(wsqBitmap, Base64.DEFAULT).replace("\n",""));
        updateAuditRequestDto.setTexto2(texto2);

        JSONObject jsonObject = new JSONObject(new Gson().toJson(updateAuditRequestDto));
        VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

        volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
            @Override
            public void action(String data) {

                //Parsing the response into a Custom POJO
                UpdateAuditResponseDto updateAuditResponseDto = new Gson().fromJson(data, UpdateAuditResponseDto.class);

                String errMsg = updateAuditResponseDto.getGlosa();
                // An error needs a glosa and a non-zero err. A reply with err set but no glosa
                // goes to the success branch with its raw text.
                if (updateAuditResponseDto.getGlosa() != null && updateAuditResponseDto.getErr() != 0) {
                    errMsg = updateAuditResponseDto.getGlosa();
                    // 5007 is checked first and handed back like a success, with the raw reply
                    // under result, so the caller must inspect it.
                    if (updateAuditResponseDto.getErr() == 5007) {

                        Bundle bundle = new Bundle();
                        bundle.putString("result", data );
                        responseCallback.onResponseSuccess(bundle);

                    } else if(updateAuditResponseDto.getErr() == 401 || updateAuditResponseDto.getErr() == 5002){
                        if (errorCount < 3) {
                            errorCount = errorCount + 1;
                            getToken(institution, new onResponseMethod() {
                                @Override
                                public void action(String data) {
                                    try {
                                        updateAudit(auditoria, institution, origen, operacion, numSerieLector, tipoLector, rutOperador, resultadoVerificacion, descripcionJsonData, versionApp, rutPersona, nombre, dedoId, dedoFecha, ubicacion, muestra, wsqBitmap, texto1, texto2, responseCallback);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                    }
                                }
                            });
                        } else {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                        }
                    } else if (updateAuditResponseDto.getErr() == 7) {
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.HUELLERO_NO_REGISTRADO, errMsg));
                    } else if (updateAuditResponseDto.getErr() == 202) {
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_RUT_SIN_HUELLAS_DISPONIBLES, errMsg));
                    } else if (updateAuditResponseDto.getErr() == 404) {
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                    }else if (updateAuditResponseDto.getErr() == 900) {
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                    } else {
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                    }
                } else {

                    Bundle bundle = new Bundle();
                    bundle.putString("result", data );
                    responseCallback.onResponseSuccess(bundle);
                }
            }
        });
    }

    /**
     * Asks the service for cantidad audits for an institution, which is also identified by
     * rutInstitucion. The reply is read as a plain JSONObject instead of a DTO, and its status
     * decides the branch. 0 is a success carrying the raw text; 401, 403 and 5002 refresh; other
     * statuses map to 404, 900 or ERROR_GENERICO.
     */
    public synchronized void getPreAudit(final int cantidad, final String institucion, final String rutInstitucion, final ResponseCallback responseCallback) throws Exception {

        String url = this.mUrlBase + UrlList.GET_PRE_AUD;

        // Unlike the other audit calls, the serial header comes from FINGERPRINT_SERIAL_NUMBER in
        // preferences, the same value getToken sends, so no serial argument is needed.
        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"),mPreferences.getString("FINGERPRINT_SERIAL_NUMBER"), institucion);

        GetAuditOfflineRequestDto getAuditOfflineRequestDto = new GetAuditOfflineRequestDto();
        // cantidad is sent as decimal text: the number 10 goes out as the string 10.
        getAuditOfflineRequestDto.setCantidad(Integer.toString(cantidad));
        getAuditOfflineRequestDto.setInstitucion(institucion);

        getAuditOfflineRequestDto.setRutInstitucion(rutInstitucion);

        try
        {
            JSONObject jsonObject = new JSONObject(new Gson().toJson(getAuditOfflineRequestDto));
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
                @Override
                public void action(String data) {

                    try {
                        JSONObject jsonObject = new JSONObject(data);


                        if(jsonObject.getInt("status") != 0) {

                            // 403 refreshes here too, as in the checkAvalaible methods and
                            // genAudit.
                            if (jsonObject.getInt("status") == 401 || jsonObject.getInt("status") == 403 || jsonObject.getInt("status") == 5002) {

                                if (errorCount < 3) {
                                    errorCount = errorCount + 1;
                                    getToken(institucion, new onResponseMethod() {
                                        @Override
                                        public void action(String data) {
                                            try {
                                                getPreAudit(cantidad, institucion, rutInstitucion, responseCallback);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                            }
                                        }
                                    });
                                } else {

                                    // When no token reply has parsed on this instance, the error
                                    // is CANT_GET_AUDIT with no message instead of INVALID_TOKEN.
                                    if (tokenMsgError != null) {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                                    } else {
                                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.CANT_GET_AUDIT, null));
                                    }
                                }

                            } else {

                                // Other statuses are reported only when the reply has a glosa, and
                                // that glosa is the message passed on.
                                if (jsonObject.has("glosa")) {

                                    if (jsonObject.getString("status") == null || jsonObject.getInt("status") != 0) {


                                        if (jsonObject.getInt("status") == 404) {
                                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, jsonObject.getString("glosa")));
                                        } else if (jsonObject.getInt("status") == 900) {
                                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, jsonObject.getString("glosa")));
                                        } else {
                                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, jsonObject.getString("glosa")));
                                        }
                                    }
                                }
                            }

                        } else {

                            // Status 0 hands back the whole reply text, so the caller parses the
                            // audit data itself.
                            Bundle bundle = new Bundle();
                            bundle.putString("result", data );
                            responseCallback.onResponseSuccess(bundle);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new audit record through AndroidNetworking rather than VolleyHelper, so statuses
     * are read from HTTP error bodies. Any 2xx reply is a success, and its body is passed on as
     * text without inspection. texto2 and valor2 must not be null; a null or empty muestra or
     * evidencia is replaced by the encoding of an empty array.
     */
    public void genAudit(final byte[] muestra, final String formatoMuestra,  final String rutPersona, final String dedo, final String tipoLector, final String nroSerie, final byte[] evidencia, final String resultado, final String nombre,
                         final  String descripcionJsonData, final String rutEmpresa, final String versionApp,
                         final String ubicacion, final String porFirmar, final String textoAdjunto,
                         final String texto2, final String valorAdjunto, final String valor2, final String institucion, boolean oti, final ResponseCallback responseCallback) throws Exception
    {

        String url = this.mUrlBase + UrlList.GEN_AUDIT;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nroSerie, institucion);

        CheckFingerprintRequestDto descripcion2 = new Gson().fromJson(descripcionJsonData, CheckFingerprintRequestDto.class);

        GenAuditRequestDto  genAuditRequestDto = new GenAuditRequestDto();

        genAuditRequestDto.setDedo(dedo);
        genAuditRequestDto.setFormatoMuestra(formatoMuestra);
        genAuditRequestDto.setRun(rutPersona);
        genAuditRequestDto.setTipoLector(tipoLector);
        genAuditRequestDto.setNroSerie(nroSerie);
        genAuditRequestDto.setResultado(resultado);
        genAuditRequestDto.setNombre(nombre);
        genAuditRequestDto.setDescripcion(descripcion2);
        genAuditRequestDto.setRutOperador(rutEmpresa);
        genAuditRequestDto.setTextoAdjunto(textoAdjunto);

        // texto2 and valor2 are optional: empty values leave them unset, and isEmpty makes a null
        // value throw NullPointerException.
        if(!texto2.isEmpty()){
            genAuditRequestDto.setTexto2(texto2);
        }

        genAuditRequestDto.setVersionApp(versionApp);
        genAuditRequestDto.setUbicacion(ubicacion);
        genAuditRequestDto.setPorFirmar(porFirmar);
        genAuditRequestDto.setValorAdjunto(valorAdjunto);
        if(!valor2.isEmpty()) {
            genAuditRequestDto.setValor2(valor2);
        }

        genAuditRequestDto.setInstitucion(institucion);

        // A null or zero-length sample is sent as the Base64 of an empty array instead of being
        // omitted, so the field is present either way; evidencia below follows the same rule.
        if (muestra != null && muestra.length != 0) {
            genAuditRequestDto.setMuestra(Base64.encodeToString(muestra, Base64.DEFAULT).replace("\n",""));
        }else{
            genAuditRequestDto.setMuestra(Base64.encodeToString(new byte[]{}, Base64.DEFAULT));
        }

        if (evidencia != null && evidencia.length != 0) {
            genAuditRequestDto.setEvidencia(Base64.encodeToString(evidencia, Base64.DEFAULT).replace("\n",""));
        } else {
            genAuditRequestDto.setEvidencia(Base64.encodeToString(new byte[]{}, Base64.DEFAULT));
        }

        if (oti) {
            genAuditRequestDto.setOti("true");
        }

        // No try surrounds this conversion, so a JSONException goes to the caller, as the method
        // declares.
        JSONObject jsonObject = new JSONObject(new Gson().toJson(genAuditRequestDto));

        AndroidNetworking.post(url)
            .addHeaders(HEADERS)
            .addJSONObjectBody(jsonObject)
            .build()
            .getAsString(new StringRequestListener() {
                // Any 2xx reply ends here, and the body is handed over unparsed for the caller to
                // interpret.
                @Override
                public void onResponse(String response) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", response);
                    responseCallback.onResponseSuccess(bundle);
                }

                // Without an error body, as for a failure with no response, the library message is
                // reported and no refresh is attempted.
                @Override
                public void onError(ANError anError) {
                    JSONObject errorJsonObject = null;
                    try {
                        if (anError.getErrorBody() == null) {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, anError.getMessage()));
                            return;
                        }
                        errorJsonObject = new JSONObject(anError.getErrorBody());
                        // glosa is read before status, so an error body without glosa throws
                        // JSONException and is reported as ERROR_GENERICO with no refresh.
                        // Example: a body holding only status 401.
                        String errMsg = errorJsonObject.getString("glosa");

                        // 401, 403 and 5002 refresh and re-enter genAudit with all original
                        // arguments, which builds a new body and new headers with the stored
                        // token.
                        if(errorJsonObject.getInt("status") == 401 || errorJsonObject.getInt("status") == 403 || errorJsonObject.getInt("status") == 5002){
                            if(errorCount < 3){
                                errorCount = errorCount + 1;
                                getToken(institucion, new onResponseMethod() {
                                    @Override
                                    public void action(String data) {
                                        try {
                                            genAudit(muestra, formatoMuestra, rutPersona, dedo, tipoLector, nroSerie, evidencia, resultado, nombre, descripcionJsonData, rutEmpresa, versionApp, ubicacion, porFirmar, textoAdjunto, texto2, valorAdjunto, valor2, institucion, oti, responseCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                        }
                                    }
                                });
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                            }

                        }else {
                            if (errorJsonObject.getInt("status") == 404) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                            } else if (errorJsonObject.getInt("status") == 900) {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                    }

                }
            });

    }

    /**
     * Asks for NEC status by rut and numeroSerieCedula. The body's nroSerie is numeroSerieCedula,
     * while the header nroSerie is the reader serial nSerialnumber. A reply without status, or
     * with status 0, is a success holding the raw text. Otherwise glosa is read first, and then
     * the status selects a refresh (401 and 5002), 404, 900 or ERROR_GENERICO.
     */
    public void getStatusNEC(final String rutPersona, final String numeroSerieCedula, final String nSerialnumber,
                             final String institucion, final ResponseCallback responseCallback) throws Exception {

        String url = this.mUrlBase+ UrlList.GET_STA_NEC;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nSerialnumber, institucion);

        GetStatusNECRequestDto getStatusNECRequestDto = new GetStatusNECRequestDto();
        getStatusNECRequestDto.setNroSerie(numeroSerieCedula);
        getStatusNECRequestDto.setRun(rutPersona);

        // No try here: a JSONException while converting the request goes to the caller.
        JSONObject jsonObject = new JSONObject(new Gson().toJson(getStatusNECRequestDto));

        VolleyHelper volleyHelper = new VolleyHelper(mContext,HEADERS,url);

        volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
            @Override
            public void action(String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // has is tested first, so a reply without status never reaches getInt and
                    // counts as a success with the raw text.
                    if (!jsonObject.has("status") || jsonObject.getInt("status") == 0) {

                        Bundle bundle = new Bundle();
                        bundle.putString("result", data);
                        responseCallback.onResponseSuccess(bundle);

                    } else {
                        // An error reply without glosa throws JSONException here, which the catch
                        // below reports as ERROR_GENERICO, skipping any refresh.
                        String errMsg = jsonObject.getString("glosa");
                        if(jsonObject.getInt("status") == 401 || jsonObject.getInt("status") == 5002){
                            if (errorCount < 3) {
                                errorCount = errorCount + 1;
                                getToken(institucion, new onResponseMethod() {
                                    @Override
                                    public void action(String data) {
                                        try {
                                            getStatusNEC(rutPersona,numeroSerieCedula,nSerialnumber,institucion,responseCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                        }
                                    }
                                });
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                            }
                        } else if (jsonObject.getInt("status") == 404) {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                        } else if (jsonObject.getInt("status") == 900) {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                        }else {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                }
            }
        });
    }

    /**
     * Fetches information for one audit number, using the same reply rules as getStatusNEC, except that
     * 5000 (unknown) and 5007 (not registered) are statuses of the audit, passed on as replies.
     */
    public void getStatusAudit(final String nroAuditoria, final String institucion, final String nSerialnumber,
                               final ResponseCallback responseCallback) throws Exception {

        String url = this.mUrlBase+ UrlList.GET_INFO_AUD;

        Map<String, String> HEADERS = getHeaders(mPreferences.getString("token"), nSerialnumber, institucion);

        GetAuditInfoRequestDto getAuditInfoRequestDto = new GetAuditInfoRequestDto();
        // The body carries only the audit number; the institution and serial travel in the
        // headers.
        getAuditInfoRequestDto.setAuditoria(nroAuditoria);

        JSONObject jsonObject = new JSONObject(new Gson().toJson(getAuditInfoRequestDto));
        VolleyHelper volleyHelper = new VolleyHelper(mContext,HEADERS,url);

        volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
            @Override
            public void action(String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);

                    // Example: status 5007 with a glosa returns a Bundle holding the whole reply,
                    // while status 5 with a glosa becomes ERROR_GENERICO with that glosa as its
                    // message.
                    if (!jsonObject.has("status") || jsonObject.getInt("status") == 0 || jsonObject.getInt("status") == 5000 || jsonObject.getInt("status") == 5007) {

                        Bundle bundle = new Bundle();
                        bundle.putString("result", data);
                        responseCallback.onResponseSuccess(bundle);

                    } else {
                        String errMsg = jsonObject.getString("glosa");
                        if(jsonObject.getInt("status") == 401 || jsonObject.getInt("status") == 5002){
                            if (errorCount < 3) {
                                errorCount = errorCount + 1;
                                getToken(institucion, new onResponseMethod() {
                                    @Override
                                    public void action(String data) {
                                        try {
                                            getStatusAudit(nroAuditoria, institucion, nSerialnumber, responseCallback);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                                        }
                                    }
                                });
                            } else {
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.INVALID_TOKEN, tokenMsgError));
                            }
                        } else if (jsonObject.getInt("status") == 404) {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                        } else if (jsonObject.getInt("status") == 900) {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                        }else {
                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, e.getMessage()));
                }
            }
        });
    }

    /**
     * Fetches the configuration for a reader serial without any token, so it can run before one
     * exists and never enters the refresh path. The outcome is also written under LOADED in
     * preferences.
     */
    public void getConfigData(final String nroSerie, final ResponseCallback responseCallback) throws Exception {

        String url = this.mUrlBase+ UrlList.GET_AUTO_CONFIG_DATA;

        GetConfigDataRequestDto getConfigDataRequestDto = new GetConfigDataRequestDto();
        getConfigDataRequestDto.setNroSerie(nroSerie);

        JSONObject jsonObject = new JSONObject(new Gson().toJson(getConfigDataRequestDto));

        // An empty header map: the request carries no token, institution or device id.
        VolleyHelper volleyHelper = new VolleyHelper(mContext, new HashMap<>(), url);

        volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
            @Override
            public void action(String data) {

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // LOADED becomes true only for status 0 and false for any other status. A
                    // reply without status throws here, before LOADED is written, and the catch
                    // reports its fixed message instead.
                    mPreferences.setBoolean("LOADED", jsonObject.getInt("status")==0);

                    // Status 2 is checked before the generic mapping. Example: status 2 gives
                    // ERROR_HUELLERO_BLOQUEADO and status 3 gives ERROR_GENERICO, both carrying
                    // the glosa.
                    if (jsonObject.has("status") && jsonObject.getInt("status") == 2) {
                        responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_HUELLERO_BLOQUEADO, jsonObject.getString("glosa")));
                    } else {
                        if (!jsonObject.has("status") || jsonObject.getInt("status") == 0) {

                            Bundle bundle = new Bundle();
                            bundle.putString("result", data);
                            responseCallback.onResponseSuccess(bundle);

                        } else {

                            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, jsonObject.getString("glosa")));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, "getConfigDataErrorData"));
                }
            }
        });
    }

    /**
     * Posts a JSON body to a full URL given by the caller, with only a Content-Type header and no
     * token. A reply whose status is non-zero becomes ERROR_GENERICO with its glosa. A reply that
     * is not JSON, or has no status, is passed on as a success with the raw text. A null body is
     * rejected without any request.
     */
    public synchronized void browseableMethod(final String url, final JSONObject jsonObject, final ResponseCallback responseCallback) {

        Map<String, String> HEADERS = new HashMap<>();
        HEADERS.put(CONTENT_TYPE_DEFAULT_KEY, CONTENT_TYPE_DEFAULT_VALUE);

        if (jsonObject != null) {
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(jsonObject, new onResponseMethod() {
                @Override
                public void action(String data) {

                    JSONObject jsonObject = null;

                        // JSONException covers both non-JSON text and a missing status; either way
                        // control falls through to the success Bundle below. Example: a plain-text
                        // reply of OK yields result OK.
                        try {
                            jsonObject = new JSONObject(data);
                            if (jsonObject.getInt("status") != 0) {
                                // If glosa is missing, getString throws before the error is sent,
                                // and the reply ends as a success. Example: status 3 with no
                                // glosa.
                                responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, jsonObject.getString("glosa")));
                                return;
                            } else {
                                Log.d(TAG, "La llamada se ejecutó exitosamente.");
                            }
                        } catch (JSONException e) {

                        }

                    Bundle bundle = new Bundle();
                    bundle.putString("result", data );
                    responseCallback.onResponseSuccess(bundle);

                }
            });
        } else {
            // A null body gets the message empty without any network call.
            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, "empty"));
        }
    }

    /**
     * Get the apiKey header name for the respective institution.
     * @param institution name of the institution
     * @return String for use as header key.
     */
    private String getApiKeyHeaderFromInstitution(String institution){
        // Looks the institution up in INSTITUTIONS_HEADER_KEYS and returns apiKey for names not
        // listed. Maps from Map.of reject null lookups, so a null institution throws
        // NullPointerException.
        return INSTITUTIONS_HEADER_KEYS.getOrDefault(institution, APIKEY_DEFAULT_VALUE);
    }

    /**
     * Send response to callback url.
     * @param response data of the response.
     * @param sessionId session id added to the response.
     * @param tipoOperacion operation type added to the response.
     */
    public synchronized void sendResponseToWsCallback(JSONObject response, String sessionId, String tipoOperacion, final ResponseCallback responseCallback) {

        try {
            // The three fields are put into the caller's own JSONObject, so that object keeps them
            // after this call, and any existing institucion, sessionId or tipo_operacion value is
            // overwritten.
            response.put("institucion",mPreferences.getString("INSTITUTION"));
            response.put("sessionId",sessionId);
            response.put("tipo_operacion",tipoOperacion);
            // The target URL comes from URL_WS_CALLBACK in preferences, and browseableMethod
            // applies its own status rules to the reply.
            browseableMethod(mPreferences.getString("URL_WS_CALLBACK"), response ,responseCallback);

        } catch (JSONException e) {
            Log.e(TAG, "Unable to add data to JSONObject: " + e.getMessage());
            // A JSONException from put is rethrown unchecked, so it reaches the caller rather than
            // responseCallback.
            throw new RuntimeException(e);
        }

    }

    /**
     * This method does a POST to the url passed as parameter and passes a header with the apiKey.
     * @param url The url to post to.
     * @param apiKey the apiKey sent in the header.
     */
    public synchronized void sendResponseWithApiKey(final String url, final String apiKey, final JSONObject body, final ResponseCallback responseCallback) {

        // The header name depends on the stored INSTITUTION, while its value is the apiKey
        // argument. Example: an unlisted institution sends the key under the header apiKey.
        String apiKeyHeader = getApiKeyHeaderFromInstitution(mPreferences.getString("INSTITUTION"));

        Map<String, String> HEADERS = new HashMap<>();
        HEADERS.put(CONTENT_TYPE_DEFAULT_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        HEADERS.put(apiKeyHeader,apiKey);

        if (body != null) {
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(body, new onResponseMethod() {
                @Override
                public void action(String data) {

                    JSONObject jsonObject = null;

                        try {
                            jsonObject = new JSONObject(data);
                            // A non-zero status only shows its glosa in a short Toast. The reply
                            // is still handed to onResponseSuccess below, so the caller decides
                            // whether it failed. Non-JSON replies skip the Toast and also succeed.
                            if (jsonObject.getInt("status") != 0) {
                                Toast.makeText(mContext,jsonObject.getString("glosa"),Toast.LENGTH_SHORT).show();
                            } else {
                                Log.d(TAG, "Call successful");
                            }
                        } catch (JSONException e) {

                        }

                    Bundle bundle = new Bundle();
                    bundle.putString("result", data);
                    responseCallback.onResponseSuccess(bundle);

                }
            });
        } else {

            // A null body gets the message empty without any network call.
            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, "empty"));
        }

    }

    /**
     * This method does a POST to the url passed as parameter and passes a bearer authorization header.
     * @param url The url to post to.
     * @param bearerToken the token sent in the authorization header.
     */
    public synchronized void sendResponseWithBearerAuth(final String url, final String bearerToken, final JSONObject body, final ResponseCallback responseCallback) {

        Map<String, String> HEADERS = new HashMap<>();
        HEADERS.put(CONTENT_TYPE_DEFAULT_KEY, CONTENT_TYPE_DEFAULT_VALUE);
        // The token comes from the argument, not from preferences, so this call stays outside the
        // refresh path and does not touch errorCount.
        HEADERS.put(BEARER_DEFAULT_KEY, BEARER_DEFAULT_VALUE + bearerToken);

        if (body != null) {
            VolleyHelper volleyHelper = new VolleyHelper(mContext, HEADERS, url);

            volleyHelper.postRequestVolley(body, new onResponseMethod() {
                @Override
                public void action(String data) {

                    JSONObject jsonObject = null;

                    try {
                        jsonObject = new JSONObject(data);
                        // Same handling as sendResponseWithApiKey: a non-zero status shows a
                        // Toast, and the raw reply still goes to onResponseSuccess.
                        if (jsonObject.getInt("status") != 0) {
                            Toast.makeText(mContext,jsonObject.getString("glosa"),Toast.LENGTH_SHORT).show();
                        } else {
                            Log.d(TAG, "Call successful");
                        }
                    } catch (JSONException e) {

                    }

                    Bundle bundle = new Bundle();
                    bundle.putString("result", data);
                    responseCallback.onResponseSuccess(bundle);

                }
            });
        } else {

            responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, "empty"));
        }

    }


    /**
     * Get Terms and Conditions for applications
     *
     */
    public synchronized void getTyCforApplication(String institucion, ResponseCallback responseCallback) {

        // Needs no token: only the institution is posted, as a string body with an explicit JSON
        // content type.
        String url = this.mUrlBase+ UrlList.TERMS_AND_CONDITION_URL;

        JSONObject requestPostObject = new JSONObject();

            try {
                requestPostObject.put("institucion", institucion);

                AndroidNetworking.post(url)
                        .setUserAgent("Android")
                        .setContentType("application/json")
                        .addStringBody(requestPostObject.toString())
                        .build()
                        .getAsString(new StringRequestListener() {
                            @Override
                            public void onResponse(String response) {

                                // The parsed reply is written back to TERMS_AND_CONDITIONS as
                                // JSON, replacing any earlier cached copy, while the callback
                                // receives only the terminos text.
                                TermsAndConditionsResponseDto termsAndConditionRespse = new Gson().fromJson(response,TermsAndConditionsResponseDto.class);
                                mPreferences.setString("TERMS_AND_CONDITIONS", new Gson().toJson(termsAndConditionRespse));

                                Bundle bundle = new Bundle();
                                bundle.putString("result", termsAndConditionRespse.getTerminos());
                                responseCallback.onResponseSuccess(bundle);
                            }

                            @Override
                            public void onError(ANError anError) {
                                // Gson returns null for a null error body, which covers failures
                                // with no response; those report the library message. A parsed
                                // body maps 404 and 900 as the other methods do, and anything else
                                // to ERROR_GENERICO.
                                TermsAndConditionsResponseDto termsAndConditionRespse = new Gson().fromJson(anError.getErrorBody(),TermsAndConditionsResponseDto.class);
                                if (termsAndConditionRespse == null) {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, anError.getMessage()));
                                    return;
                                }
                                String errMsg = termsAndConditionRespse.getGlosa();

                                if (termsAndConditionRespse.getStatus() == 404) {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VERIFICATION_SIN_INTERNET, errMsg));
                                } else if (termsAndConditionRespse.getStatus() == 900) {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.VOLLEY_PARSE, errMsg));
                                } else {
                                    responseCallback.onResponseError(new EvravoMovilException(ResultStatus.ERROR, ReturnCode.ERROR_GENERICO, errMsg));
                            }
                        }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
}

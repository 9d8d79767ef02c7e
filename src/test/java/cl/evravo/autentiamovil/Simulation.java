package cl.evravo.autentiamovil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.IContentService;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.ui.activity.UsbDeviceAccessRequestActivity;
import cl.evravo.autentiamovil.usb.ShadowUsbPermissionDialog;
import cl.evravo.stubs.ws.WSStubServer;

/**
 * What the tests set around the app: the stand-in server it is pointed at, the simulated U.are.U
 * reader on the USB bus, the finger on that reader, and a main looper that runs until a condition.
 */
public final class Simulation {
    /** The serial that the simulated reader reports, registered to EVRAVO in the seed data. */
    public static final String SERIAL = "{21D72938-58E8-39D8-8C42-1FD3DBE4E395}";
    public static final String FINGERS = "stubs/cl/evravo/stubs/ws/fingers/";
    private static WSStubServer server;

    private Simulation() {
    }

    public static synchronized WSStubServer server() {
        if (server == null) server = WSStubServer.start();
        return server;
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A device whose app is pointed at the stand-in server, before its first start. */
    public static EvravoPreferences pointAtServer() {
        // Robolectric has no content service for ContentResolver.requestSync(SyncRequest): a
        // recording one stands in, as the sync manager would take the request.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[]{IContentService.class}, (proxy, method, args) -> null));
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device");
        EvravoPreferences preferences = new EvravoPreferences(context());
        preferences.setString("URL_BASE", server().baseUrl());
        return preferences;
    }

    /** The configuration that a first start loads from the server, as if it had run. */
    public static EvravoPreferences configured() {
        EvravoPreferences preferences = pointAtServer();
        preferences.setString("INSTITUTION", "EVRAVO");
        preferences.setString("RUN_INSTITUTION", "76123456-0");
        preferences.setString("FINGERPRINT_SERIAL_NUMBER", SERIAL);
        preferences.setString("FINGERPRINT_READER_CONTROLLER_CLASS", "cl.evravo.autentiamovil.reader.uareu.UareUManager");
        preferences.setString("DATA_CONFIGURATION", "00002");
        preferences.setString("FIRST_START", "false");
        preferences.setString("NFC_CONFIGURATION", "1");
        return preferences;
    }

    /** Plugs the simulated U.are.U reader in, with or without the USB permission already given. */
    public static UsbDevice attachReader(boolean permission) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x05BA, 0x000A, 0, 0, 0, "DigitalPersona",
                "U.are.U 4500", "1.0", new UsbConfiguration[0], "UAREU-SIM-0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "UAREU-SIM-0001";
                    }
                });
        shadowOf((UsbManager) context().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    /**
     * Runs the UsbDeviceAccessRequestActivity that the caller started, the user answers Android's
     * dialog (ShadowUsbPermissionDialog), and its result goes back to the caller.
     */
    public static void answerUsbRequest(Activity caller, boolean allow) throws Exception {
        IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(UsbDeviceAccessRequestActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity access = Robolectric.buildActivity(UsbDeviceAccessRequestActivity.class, request.intent).setup().get();
        ShadowUsbPermissionDialog.answer(allow);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(access.isFinishing());
        shadowOf(caller).receiveResult(request.intent, shadowOf(access).getResultCode(), shadowOf(access).getResultIntent());
    }

    /** Puts a finger of the seed data on the simulated reader, e.g. "p12345678_2.png". */
    public static void putFinger(String image) {
        System.setProperty("evravo.reader.finger", new File(FINGERS + image).getAbsolutePath());
    }

    /** Stores the evidence of an offline verification against a reserved audit number, as the app does. */
    public static void storeOfflineEvidence(String audit) throws JSONException {
        Evidence_ evidence = new Evidence_();
        evidence.setJsonData(new JSONObject().put("type", "Verificacion_contra_Base_OFFLINE").put("codigoAuditoria", audit)
                .put("institucion", "EVRAVO").put("origen", "EVRAVO_MOVIL").put("operacion", "VERIFICACION")
                .put("numeroSerieLector", SERIAL).put("rutOperador", "76123456-0").put("resultado", "0000")
                .put("versionApp", "1.0").put("rut", "12345678").put("dv", "5").put("nombre", "MARIA").put("dedoCodificado", "2")
                .put("dedoFecha", "2026-12-17").put("ubicacion", "[]").put("tipoLector", "reader.uareu").put("trackId", "t1").toString());
        evidence.setFingerprint(new byte[]{1, 2, 3});
        evidence.setFingerprintBmp(new byte[]{4, 5, 6});
        evidence.setAudit(audit);
        evidence.setType("Verificacion_contra_Base_OFFLINE");
        evidence.setCreateDate("2026-12-17 10:00");
        int stored = Evidence_.getEvicenceCount();
        Evidence_.addAuditoria(evidence);
        runUntil(() -> Evidence_.getEvicenceCount() == stored + 1);
    }

    /** Runs the main looper until the condition holds or 20 seconds pass. */
    public static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Starts the activity that the intent resolves to, as Android does for another app's intent. */
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        ResolveInfo target = context().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(target.activityInfo.name);
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The visible texts of a screen, in order, each in brackets. */
    public static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder texts = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts.toString();
    }
}

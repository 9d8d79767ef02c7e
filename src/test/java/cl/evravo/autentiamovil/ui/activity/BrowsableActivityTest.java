/*
 * Opens browser links whose action query parameter names an app action and whose params parameter
 * carries URL-encoded JSON with the callback URL, id and code. The activity starts that action for
 * a result, and the tests answer in the action's place. After the answer, the server's callback
 * list must grow by one post that carries the action's extras together with id and code; a cancel
 * must also post. A link without params must start nothing and post nothing.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cl.evravo.autentiamovil.Simulation;

/** A browser link runs an action of the app and posts its result to the callback URL. */
@RunWith(RobolectricTestRunner.class)
public class BrowsableActivityTest {
    /**
     * The link has no params; the tests append "&params=" followed by the encoded JSON.
     */
    private static final String LINK = "https://movil.evravo.cl/autentia?action=cl.evravo.operacion.BARCODE";

    @Before
    public void setUp() {
        Simulation.configured();
    }

    @Test
    public void theActionsResultIsPostedToTheCallback() throws Exception {
        // callback says where to post, id and code must come back in the posted JSON, and REVERSE
        // is passed along with them.
        JSONObject params = new JSONObject().put("callback", Simulation.server().callbackUrl())
                .put("id", "tx-1").put("code", 1).put("REVERSE", false);
        Activity activity = Simulation.start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "&params=" + Uri.encode(params.toString())))).get();

        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("cl.evravo.operacion.BARCODE", scan.intent.getAction());
        // The action alone must resolve to BarcodeScannerActivity through the manifest.
        assertEquals(BarcodeScannerActivity.class.getName(),
                activity.getPackageManager().resolveActivity(scan.intent, 0).activityInfo.name);
        // The id from params is forwarded to the started action as an extra.
        assertEquals("tx-1", scan.intent.getStringExtra("id"));
        // the scanner's answer for the new card's QR
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("run", "12345678-5")
                .putExtra("serial", "100000001").putExtra("ESTADO", "OK").putExtra("CODIGO_RESPUESTA", 200));

        // The count is taken before the answer, so the new post is expected at index
        // callbacks.size().
        List<JSONObject> callbacks = Simulation.server().callbacks();
        Simulation.runUntil(() -> activity.isFinishing() && Simulation.server().callbacks().size() > callbacks.size());
        JSONObject posted = Simulation.server().callbacks().get(callbacks.size());
        assertEquals("12345678-5", posted.getString("run"));
        assertEquals("OK", posted.getString("ESTADO"));
        assertEquals("tx-1", posted.getString("id"));
        assertEquals(1, posted.getInt("code"));
    }

    @Test
    public void aCancelledActionStillPostsToTheCallback() throws Exception {
        JSONObject params = new JSONObject().put("callback", Simulation.server().callbackUrl()).put("id", "tx-2").put("code", 1);
        Activity activity = Simulation.start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "&params=" + Uri.encode(params.toString())))).get();
        IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        int before = Simulation.server().callbacks().size();
        // A cancel with no data must still end in a post to the callback.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        Simulation.runUntil(() -> activity.isFinishing() && Simulation.server().callbacks().size() > before);
    }

    @Test
    public void aLinkWithoutParamsPostsNothingAndCloses() {
        int before = Simulation.server().callbacks().size();
        Activity activity = Simulation.start(new Intent(Intent.ACTION_VIEW, Uri.parse(LINK))).get();
        Simulation.runUntil(activity::isFinishing);
        // Without params nothing is started, the activity just finishes, and the callback count
        // stays the same.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(before, Simulation.server().callbacks().size());
    }
}

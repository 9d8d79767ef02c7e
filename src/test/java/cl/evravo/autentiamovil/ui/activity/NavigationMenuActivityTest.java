/*
 * Robolectric tests of the launcher activity: each starts from a configured app with a reader
 * attached, an empty audit and evidence store, and a stored configuration hash. The helpers drive
 * the activity as a user would: tap fires a drawer item through the navigation view's menu and
 * drains the main looper, shown checks that the fragment with a tag is added, and unlock answers
 * the password screen a protected item opens. The tests then cover the drawer's plain items, the
 * reader choice stored in preferences, and offline evidence being listed and then uploaded by
 * SyncNow.
 */
package cl.evravo.autentiamovil.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.reader.eikon.EikonManager;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;
import cl.evravo.autentiamovil.ui.fragment.FragmentTag;
import cl.evravo.autentiamovil.utils.Utils;

/** The drawer, the settings behind the password and the offline evidence sync. */
@RunWith(RobolectricTestRunner.class)
public class NavigationMenuActivityTest {
    private EvravoPreferences preferences;
    private NavigationMenuActivity menu;

    @Before
    public void startConfigured() throws Exception {
        // Configuration first, so the activity started below reads a configured app rather than a
        // fresh one.
        preferences = Simulation.configured();
        // The hash of a string ending in 1760, the password unlock later types and the lock
        // accepts.
        preferences.setString("HASH_CONFIGURATION", Utils.SHA1("EVRAVO/PROD/1760"));
        Simulation.attachReader(true);
        // Empties both stores so audit counts and evidence lists in each test start from zero.
        Auditoria_.deleteAllAudit();
        Evidence_.deleteAllEvidences();
        menu = Simulation.<NavigationMenuActivity>start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("cl.evravo.autentiamovil")).get();
    }

    @Test
    public void drawerItemsOpenWhatTheyName() {
        assertTrue(text(select(R.id.nav_about, FragmentTag.ABOUT)).contains("Evravo Móvil"));
        assertTrue(text(select(R.id.nav_change_log, FragmentTag.CHANGE_LOG)).contains("Evravo Móvil 1.0"));
        select(R.id.nav_properties, FragmentTag.HOME);

        // This item starts EvravoTesterActivity rather than showing a fragment, so the check is
        // the next started activity.
        tap(R.id.nav_test);
        assertEquals(EvravoTesterActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        tap(R.id.nav_get_config);
        assertTrue(preferences.getBoolean("alertDownload"));

        // The key is removed first, so the runUntil below only ends once loading the configuration
        // has written it back.
        preferences.deleteKey("INSTITUTION");
        tap(R.id.nav_load_config);
        Simulation.runUntil(() -> preferences.getString("INSTITUTION").equals("EVRAVO"));
    }

    @Test
    public void theReaderSettingsOpenWithTheConfiguredPasswordOnlyAndStoreTheChoice() {
        unlock(R.id.nav_fingerprints_config);
        RecyclerView readers = shown(FragmentTag.FINGERPRINT_SELECTION).getView().findViewById(R.id.rv_fingerprint_devices);
        View eikon = row(readers, "Eikon");
        // Clicking the Eikon row stores the controller class in preferences at once; the assertion
        // below reads it back.
        eikon.performClick();
        assertEquals(EikonManager.class.getName(), preferences.getString("FINGERPRINT_READER_CONTROLLER_CLASS"));

        unlock(R.id.nav_nfc_config);
        RecyclerView nfcReaders = shown(FragmentTag.NFC_SELECTION).getView().findViewById(R.id.rv_nfc_devices);
        // Only checks that at least one NFC reader is offered, not which.
        assertTrue(nfcReaders.getAdapter().getItemCount() > 0);
    }

    @Test
    public void offlineEvidenceIsListedThenUploaded() throws Exception {
        // Waits until SyncNow has reserved exactly 20 audit numbers, then ties offline evidence to
        // one of them so it shows in the data list.
        new SyncNow(menu);
        Simulation.runUntil(() -> Auditoria_.getAuditCount() == 20);
        String audit = Auditoria_.getAudit();
        Simulation.storeOfflineEvidence(audit);

        unlock(R.id.nav_data);
        View list = shown(FragmentTag.EVIDENCE_OFFLINE).getView();
        assertTrue(Simulation.texts(list).contains(audit));

        // The second sync uploads the evidence: the server's audit gains a resultado and the local
        // evidence store empties; the list then drops the entry.
        new SyncNow(menu);
        Simulation.runUntil(() -> Simulation.server().audit(audit).has("resultado") && Evidence_.getEvicenceCount() == 0);
        Simulation.runUntil(() -> !Simulation.texts(list).contains(audit));
    }

    /** Opens a drawer item behind the password: a wrong one is refused, the configured one opens it. */
    private void unlock(int item) {
        // Tapping a protected item opens BlockActivity for a result; the test builds that screen
        // itself from the captured intent.
        tap(item);
        IntentForResult block = shadowOf(menu).getNextStartedActivityForResult();
        BlockActivity lock = Robolectric.buildActivity(BlockActivity.class, block.intent).setup().get();
        // A wrong code must leave the lock open and unfinished; only 1760 makes it finish with
        // RESULT_OK.
        type(lock, "1111");
        assertFalse(lock.isFinishing());
        type(lock, "1760");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // Hands the lock's result back to the menu, which then shows the protected fragment once
        // the looper is drained.
        shadowOf(menu).receiveResult(block.intent, Activity.RESULT_OK, shadowOf(lock).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(Activity lock, String digits) {
        // Each digit is clicked as a key of the lock view, found by its label through row.
        for (char digit : digits.toCharArray()) row(lock.findViewById(R.id.blurlockview), String.valueOf(digit)).performClick();
    }

    private void tap(int item) {
        // performIdentifierAction runs the item's handler as a drawer selection would, and the
        // idle lets the fragment transaction commit.
        menu.activityNavegationMenuBinding.navView.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment select(int item, FragmentTag tag) {
        tap(item);
        return shown(tag);
    }

    private Fragment shown(FragmentTag tag) {
        Fragment fragment = menu.getSupportFragmentManager().findFragmentByTag(tag.name());
        // Fails naming the tag when the fragment is missing or not yet added.
        assertTrue(tag + " shown", fragment != null && fragment.isAdded());
        return fragment;
    }

    private static String text(Fragment fragment) {
        // A DialogFragment has no own view here, so its text comes from the dialog window's decor
        // view.
        return Simulation.texts(fragment.getView() != null ? fragment.getView() : ((androidx.fragment.app.DialogFragment) fragment).getDialog().getWindow().getDecorView());
    }

    /** The child of the view whose text contains the given one, clickable as a user would. */
    private static View row(ViewGroup parent, String label) {
        // Depth-first search in child order; the first match wins, so an outer clickable row is
        // returned before its inner text view.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A Button counts only on exact text, so a keypad key "1" doesn't match "11" or "17".
            if (child instanceof Button && ((Button) child).getText().toString().equals(label)) return child;
            // Other views count when their text contains the label and they are clickable or a
            // leaf; a non-clickable group is searched inside instead.
            if (!(child instanceof Button) && Simulation.texts(child).contains(label) && (child.hasOnClickListeners() || !(child instanceof ViewGroup))) return child;
            if (child instanceof ViewGroup) {
                View found = rowOrNull((ViewGroup) child, label);
                if (found != null) return found;
            }
        }
        // Thrown when no child matches; rowOrNull turns it into null so a failed branch lets the
        // search go on with the next sibling.
        throw new AssertionError("no " + label);
    }

    private static View rowOrNull(ViewGroup parent, String label) {
        try {
            return row(parent, label);
        } catch (AssertionError e) {
            return null;
        }
    }
}

package cl.evravo.autentiamovil.sync;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ISyncAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.Simulation;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.process.RequestAuditReserve;

/** The system's sync manager binds the sync service and starts a sync, which uploads the stored evidence. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
    @Test
    public void aSystemSyncUploadsTheStoredEvidence() throws Exception {
        String audit = storedEvidence(false);
        sync();
        Simulation.runUntil(() -> Simulation.server().audit(audit).has("resultado") && Evidence_.getEvicenceCount() == 0);
    }

    @Test
    public void aRecordThatLacksAKeyDoesNotHoldBackTheOthers() throws Exception {
        String audit = storedEvidence(true);
        sync();
        Simulation.runUntil(() -> Simulation.server().audit(audit).has("resultado") && Evidence_.getEvicenceCount() == 1);
    }

    /** Reserves an audit and stores its offline evidence, after a record without its name when asked. */
    private static String storedEvidence(boolean brokenRecordFirst) throws Exception {
        Simulation.configured();
        Auditoria_.deleteAllAudit();
        Evidence_.deleteAllEvidences();
        Simulation.runUntil(() -> Auditoria_.getAuditCount() == 0 && Evidence_.getEvicenceCount() == 0);
        new RequestAuditReserve(Simulation.context()).getAudit(1, 1);
        Simulation.runUntil(() -> Auditoria_.getAuditCount() > 0);
        if (brokenRecordFirst) {
            Evidence_ broken = new Evidence_();
            broken.setJsonData("{\"type\":\"Verificacion_contra_Base_OFFLINE\",\"codigoAuditoria\":\"0\"}");
            broken.setAudit("0");
            Evidence_.addAuditoria(broken);
            Simulation.runUntil(() -> Evidence_.getEvicenceCount() == 1);
        }
        String audit = Auditoria_.getAudit();
        Simulation.storeOfflineEvidence(audit);
        return audit;
    }

    /** As the sync manager does: the service that the manifest names for the action, bound, then told to sync. */
    private static void sync() throws Exception {
        Context context = Simulation.context();
        Intent bind = new Intent("android.content.SyncAdapter").setPackage(context.getPackageName());
        assertEquals(SyncService.class.getName(), context.getPackageManager().queryIntentServices(bind, 0).get(0).serviceInfo.name);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(Robolectric.buildService(SyncService.class, bind).create().get().onBind(bind));
        ShadowBinder.setCallingUid(Process.SYSTEM_UID); // the adapter takes startSync from the system only
        adapter.startSync(null, context.getString(R.string.content_authority), MyServiceSyncAdapter.getSyncAccount(context), new Bundle());
    }
}

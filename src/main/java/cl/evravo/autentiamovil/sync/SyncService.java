/*
 * Builds one MyServiceSyncAdapter when the service is created and returns its binder from each
 * onBind, so every bind reaches that adapter.
 */
package cl.evravo.autentiamovil.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands MyServiceSyncAdapter to the system's sync manager (action android.content.SyncAdapter).
 */
public class SyncService extends Service {
  private MyServiceSyncAdapter mSyncAdapter;

  @Override
  public void onCreate() {
    super.onCreate();
    // The application context outlives this Service, so the adapter does not hold the Service.
    mSyncAdapter = new MyServiceSyncAdapter(getApplicationContext(), true);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mSyncAdapter.getSyncAdapterBinder();
  }
}

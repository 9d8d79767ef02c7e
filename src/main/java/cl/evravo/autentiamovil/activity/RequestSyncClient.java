/*
 * Asks MyServiceSyncAdapter to sync at once with this activity as context, then finishes inside
 * onCreate, so no screen stays visible.
 */
package cl.evravo.autentiamovil.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;

public class RequestSyncClient extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyServiceSyncAdapter.syncImmediately(this);
        finish();
    }
}

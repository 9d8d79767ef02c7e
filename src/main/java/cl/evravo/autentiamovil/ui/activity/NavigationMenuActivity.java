/*
 * Main screen of the app, with a navigation drawer that swaps fragments in the content area and
 * opens dialogs and other activities. The fingerprint, NFC and offline-evidence screens open only
 * after BlockActivity returns RESULT_OK. A new configuration can arrive as a Base64 QR code, which
 * is parsed into Properties and written over all preferences. Several paths end in
 * forceFinishProcess, which writes preferences and extras and then restarts the process through
 * ProcessPhoenix. Fingerprint reader access is tracked in mFingerprintCurrentState across
 * FingerprintManager callbacks. The static mActivityFinal, alertDialog and optionDialog fields let
 * static helpers show dialogs on the latest instance's UI thread.
 */
package cl.evravo.autentiamovil.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cl.evravo.autentiamovil.R;
import cl.evravo.autentiamovil.configuration.ConfigurationHandler;
import cl.evravo.autentiamovil.databinding.ActivityNavegationMenuBinding;
import cl.evravo.autentiamovil.databinding.ContentMainBinding;
import cl.evravo.autentiamovil.helper.EvravoMovilException;
import cl.evravo.autentiamovil.http.EvravoWSClient;
import cl.evravo.autentiamovil.http.NetworkChangeReceiver;
import cl.evravo.autentiamovil.preferences.EvravoPreferences;
import cl.evravo.autentiamovil.reader.FingerprintGrantReceiver;
import cl.evravo.autentiamovil.reader.FingerprintManager;
import cl.evravo.autentiamovil.realmObjects.Auditoria_;
import cl.evravo.autentiamovil.realmObjects.Evidence_;
import cl.evravo.autentiamovil.sync.MyServiceSyncAdapter;
import cl.evravo.autentiamovil.sync.onrequest.SyncNow;
import cl.evravo.autentiamovil.ui.fragment.AboutFragment;
import cl.evravo.autentiamovil.ui.fragment.ChangeLogFragment;
import cl.evravo.autentiamovil.ui.fragment.CurrentConfigurationFragment;
import cl.evravo.autentiamovil.ui.fragment.DialogFragmentListener;
import cl.evravo.autentiamovil.ui.fragment.EvidenceOfflineFragment;
import cl.evravo.autentiamovil.ui.fragment.FingerprintReaderConfigurationFragment;
import cl.evravo.autentiamovil.ui.fragment.FragmentTag;
import cl.evravo.autentiamovil.ui.fragment.NFCReaderConfigurationFragment;
import cl.evravo.autentiamovil.ui.utils.InternalState;
import cl.evravo.autentiamovil.usb.UsbPermissionManager;
import cl.evravo.autentiamovil.utils.DeviceUtils;
import cl.evravo.barcode.QrActivity;
import cl.evravo.common.ReturnCode;

import com.google.android.material.navigation.NavigationView;
import com.jakewharton.processphoenix.ProcessPhoenix;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Acts as the drawer's item listener, the FingerprintGrantReceiver that FingerprintManager reports
 * access results to, and the listener for dialog fragment errors.
 */
public class NavigationMenuActivity extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener, FingerprintGrantReceiver, DialogFragmentListener {
	
	/**
	 * Passed to FingerprintManager.requestAccess; onActivityResult forwards a result with this
	 * code back to the manager.
	 */
	private final static int REQUEST_FINGERPRINT_ACCESS = 49;
	private final static int REQUEST_PERMISSION = 21;
	/**
	 * Request codes for activity results, each routed to its own handler by the switch in
	 * onActivityResult, so the values must stay distinct.
	 */
	private static final int REQUEST_BLOCK_CODE_FINGERPRINT = 17;
	private static final int REQUEST_BLOCK_CODE_NFC = 18;
	private static final int REQUEST_BLOCK_CODE_EVIDENCE_OFFLINE = 19;
	private static final int REQUEST_BLOCK_CODE_NEW_CONFIG = 16;
	private static final int REQUEST_BLOCK_CODE_FINGERPRINT_RALLETIX = 273;
	private static final int REQUEST_CAMERA_BARCODE = 20;

	private static final String TAG = "NavigationMenuActivity";
	/**
	 * Shared by all instances, so static helpers can dismiss or replace them; showProgressAlert
	 * keeps at most one alertDialog showing.
	 */
	static AlertDialog alertDialog;
	static AlertDialog optionDialog;

	/**
	 * Latest instance created, set in onCreate and cleared in onDestroy only by that same
	 * instance; while it is null the static dialog helpers do nothing.
	 */
	static Activity mActivityFinal;

	/**
	 * Action that receiverDownloadConfigFinish listens for between onResume and onPause.
	 */
	public static final String BROADCAST_NOTIFICACION_FINISH = "cl.evravo.android.broadcast.notificationfinish";
	private EvravoPreferences mPreferences;
	//Objeto para monitorear el cambio de conexión a internet
	private NetworkChangeReceiver receiver = new NetworkChangeReceiver();
	//Arreglo de permisos
	private final String[] permission = new String[] {
			Manifest.permission.READ_PHONE_STATE
			, Manifest.permission.CAMERA
			, Manifest.permission.ACCESS_NETWORK_STATE
			, Manifest.permission.ACCESS_FINE_LOCATION
			, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * True when the launch intent carries "mKill" or after a permission round ends; onResume then
	 * offers a restart instead of registering the receiver and syncing.
	 */
	private boolean mKillProcess = false;
	private FingerprintManager mFingerprintManager;
	public UsbManager usbManager;
	EvravoWSClient mEvravoWSClient;
	LocalBroadcastManager mLocalBroadcastManager;
	public ActivityNavegationMenuBinding activityNavegationMenuBinding;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(usbManager == null) {
			usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
		}
		activityNavegationMenuBinding = ActivityNavegationMenuBinding.inflate(getLayoutInflater());
		setContentView(activityNavegationMenuBinding.getRoot());
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.durga.action.close");
		mIntentFilter.addAction("com.durga.action.reserve");
		// A local registration, so only broadcasts sent through LocalBroadcastManager in this
		// process reach mBroadcastReceiver; it is removed in onDestroy.
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
		mPreferences = new EvravoPreferences(this);
		mEvravoWSClient = new EvravoWSClient(this);
		// Assigned before the reader lookup because showDialogError builds its dialog on
		// mActivityFinal.
		mActivityFinal = this;
		mFingerprintManager = FingerprintManager.getInstance(this);
		//Verificar si el dispositivo tiene el lector conectado.
		try {
			// Replaces the getInstance result; if the vendor-id lookup throws, the earlier
			// instance is kept and the message is shown in a dialog.
			mFingerprintManager = FingerprintManager.getFingerprintManagerInstanceFromVendorId(usbManager, this);
		} catch (Exception e) {
			showDialogError(e.getMessage());
		}
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (getIntent().getExtras() != null && getIntent().hasExtra("mKill")) {
			mKillProcess = true;
		}
		//Get TyC
		String mConfiguration = mPreferences.getString("DATA_CONFIGURATION");
		// Terms are fetched only when DATA_CONFIGURATION equals "00003" and TERMS_AND_CONDITIONS
		// is not yet stored.
		if (mConfiguration != null && mConfiguration.equals("00003")) {
			if (!mPreferences.containsKey("TERMS_AND_CONDITIONS")) {
				SyncNow mSyncNow = new SyncNow();
				mSyncNow.getTyC(this);
			}
		}
		// Works on what forceFinishProcess wrote before the restart: after "Service", FIRST_START
		// is "false" and IMFROMSERVICE is "TRUE", so only the state changes; after the default
		// case IMFROMSERVICE is "FALSE", so access is requested; after "Ready", FIRST_START is not
		// "false" and this block is skipped.
		if (mPreferences != null && mPreferences.getString("FIRST_START", "").equals("false")) {
			if (getIntent().hasExtra("IMFROMSERVICE")) {
				if (getIntent().getStringExtra("IMFROMSERVICE").equals("TRUE")) {
					mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
				} else {
					callerFingerprintAccess();
				}
			}
		}
		// Runs on every creation; only permissions not yet granted are requested, and the answer
		// arrives in onRequestPermissionsResult.
		requestPermission(permission, REQUEST_PERMISSION);
		IntentFilter mIntentFilter1 = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		// Unregistered in onDestroy, so it stays active for the whole life of this instance.
		registerReceiver(receiver, mIntentFilter1);
		// Called last because it uses the binding set above and dispatches the first menu item.
		afterViews();
	}
		/**
		 * Collects the entries of data that are not granted and requests only those; for example,
		 * with CAMERA granted and both location permissions denied, two are requested. If every
		 * entry is granted, no request is made and no result callback follows.
		 */
		private void requestPermission(String[] data, int mode) {
	        List<String> permissionList = new ArrayList<>();
	        for (String mPermission : data) {
	            if (ContextCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
					permissionList.add(mPermission);
				}
	        }
	        if (!permissionList.isEmpty()) {
	            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), mode);
	        }
	    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case REQUEST_PERMISSION: {
				List<String> permissionList = new ArrayList<>();
				// permissions and grantResults are parallel arrays, read by the same index.
				for (int i = 0; i < permissions.length; i++) {
					String data = permissions[i];
					int mReturn = grantResults[i];
					if (mReturn != PackageManager.PERMISSION_GRANTED) {
						// A denied permission is asked again only while the platform would show a
						// rationale; when that returns false it is dropped from the retry.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, data)) {
							permissionList.add(data);
						}
					}
				}
				if (!permissionList.isEmpty()) {
					// Denied permissions that can still be asked are asked again under the same
					// code, so the prompt repeats for each such permission still denied.
					ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), requestCode);
				} else {
					// This is reached when every requested permission was granted or can no longer
					// be asked, or when the result arrays are empty. mKillProcess then makes onResume
					// offer a process restart instead of syncing.
					mKillProcess = true;
				}
				return;
			}
			default:
				// Request codes other than REQUEST_PERMISSION go to the default handling.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	/**
	 * Hooks the drawer toggle and menu listener to the binding, then dispatches the first menu
	 * item through onNavigationItemSelected so the start screen appears as if tapped.
	 */
	void afterViews () {
		//Se generan los eventos onClick de la navegación
		ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, activityNavegationMenuBinding.drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		activityNavegationMenuBinding.drawerLayout.addDrawerListener(mDrawerToggle);
		mDrawerToggle.syncState();
		//Se declara el Listener para el onclick del Menú
		activityNavegationMenuBinding.navView.setNavigationItemSelectedListener(this);
        activityNavegationMenuBinding.navView.setCheckedItem(R.id.nav_properties);
		onNavigationItemSelected(activityNavegationMenuBinding.navView.getMenu().getItem(0));
	}

	/**
	 * Reacts to the download-finished broadcast through its extras, where missing booleans read as
	 * false. With alertDownload true a modal dialog reports "Sin cambios" or "Configuración
	 * actualizada" according to wasDownload. Otherwise only wasDownload true shows a toast. With
	 * no extras at all, the properties screen is shown again.
	 */
	private final BroadcastReceiver receiverDownloadConfigFinish = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent){
			Bundle objBundle = intent.getExtras();
			if (objBundle != null) {
				boolean alertDownload = objBundle.getBoolean("alertDownload");
				boolean wasDownload = objBundle.getBoolean("wasDownload");
				if (alertDownload) {
					AlertDialog.Builder builderActivityMessage = new AlertDialog.Builder(NavigationMenuActivity.this);
					builderActivityMessage.setMessage( !wasDownload ? "Sin cambios" : "Configuración actualizada" )
							.setTitle("Sincronización terminada")
							.setCancelable(false)
							.setPositiveButton("Aceptar", null);

					AlertDialog mActivityMessage = builderActivityMessage.create();
					mActivityMessage.show();
					// Clears the flag set by nav_get_config, so later automatic syncs from
					// onResume report only by toast.
					mPreferences.setBoolean("alertDownload", false);
				} else {
					if(wasDownload)
						Toast.makeText(context, "Configuración actualizada", Toast.LENGTH_LONG).show();
				}
			} else {
				//Se fuerza el evento onClick para la ventana de "Propiedades"
				activityNavegationMenuBinding.navView.setCheckedItem(R.id.nav_properties);
				onNavigationItemSelected(activityNavegationMenuBinding.navView.getMenu().getItem(0));
			}
		}
	};

	/**
	 * JUST_STARTING when created; WAITING_FOR_PERMISSION once access is requested or a
	 * configuration is applied; READY after onFingerprintAccessGranted. Since restarts start a new
	 * process, each run begins again at JUST_STARTING unless onCreate sets it.
	 */
	InternalState mFingerprintCurrentState = InternalState.JUST_STARTING;

	/**
	 * "com.durga.action.close" restarts the app in "Service" mode; "com.durga.action.reserve"
	 * shows the "message" extra in a configuration error dialog.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.durga.action.close")) {
				mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
				mPreferences.setString("FIRST_START","false");
				forceFinishProcess("Service");
			} else if (intent.getAction().equals("com.durga.action.reserve")) {
				String data = intent.getStringExtra("message");
				showErrorConfigAlert(data);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the current instance clears the statics, so destroying an older instance leaves a
		// newer one's dialogs and reference in place.
		if (mActivityFinal == this) {
			mActivityFinal = null;
			optionDialog = null;
			alertDialog = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		if (mLocalBroadcastManager != null) {
			mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
		}
	}	
	/*
	Verifica el acceso al lector	
	 */
	public void callerFingerprintAccess() {
		try {
			if (mFingerprintCurrentState == InternalState.READY) {
				forceFinishProcess("Ready");
			} else {
				mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
				if (mFingerprintManager != null) {
					mFingerprintManager.requestAccess(REQUEST_FINGERPRINT_ACCESS);
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
			ex.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		//Verifica que el dispositivo no este rooteado
		if (DeviceUtils.isDeviceRooted()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Su dispositivo se encuentra rooteado")
					.setTitle("Uso desabilitado")
					.setCancelable(false)
					.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			if (mKillProcess) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Se ha aplicado la configuración de permisos, tras presionar \"Aceptar\", Evravo Móvil se reiniciará.")
						.setTitle("Configuración de permisos")
						.setCancelable(false)
						.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								forceFinishProcess("none");
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			} else {
				IntentFilter mFilter = new IntentFilter();
				mFilter.addAction(BROADCAST_NOTIFICACION_FINISH);
				// Registered on every resume that reaches this branch and unregistered in onPause,
				// which keeps registrations balanced.
				ContextCompat.registerReceiver(this, receiverDownloadConfigFinish, mFilter, ContextCompat.RECEIVER_EXPORTED);
				MyServiceSyncAdapter.syncImmediately(this);
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The try is needed because the rooted and mKillProcess branches of onResume never
		// register this receiver, and unregisterReceiver throws for a receiver that is not
		// registered.
		try {
			if (receiverDownloadConfigFinish != null) {
			    unregisterReceiver(receiverDownloadConfigFinish);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		closeDrawer ();
		Fragment mFragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.HOME.name());
		if(mFragment != null && mFragment.isVisible()) {
			moveTaskToBack(true);
			super.onBackPressed();
		} else {
			if (mFragment == null)
				mFragment = new CurrentConfigurationFragment();

			goToFragment(mFragment, FragmentTag.HOME.name());
		}
	}
	/**
	 * Only the root id of a freshly inflated ContentMainBinding is used. The fragment manager
	 * looks that id up in the activity's own layout, and the inflated view is discarded.
	 */
	public void goToFragment(Fragment fragment, String fragmentTag) {
		ContentMainBinding view = ContentMainBinding.inflate(getLayoutInflater());
		getSupportFragmentManager().beginTransaction()
				.replace(view.getRoot().getId(), fragment, fragmentTag)
				.commit();
	}
	/**
	 * The result comes back to onActivityResult under requestCode, and RESULT_OK then opens the
	 * screen that matches it.
	 */
	public void callBlockActivityOnResult (int requestCode) {

		Intent intent = new Intent(this, BlockActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int mID = menuItem.getItemId();

		switch (mID){
			case R.id.nav_about:
				AboutFragment mUpdateAndroidVersionDialogFragment = new AboutFragment();
				mUpdateAndroidVersionDialogFragment.show(getSupportFragmentManager(), FragmentTag.ABOUT.name());
				break;

			case R.id.nav_fingerprints_config: {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.FINGERPRINT_SELECTION.name());
				// An existing fragment with this tag is shown again without unlocking; only the
				// first opening needs BlockActivity. The NFC and data items follow the same rule.
				if (fragment == null) {
					callBlockActivityOnResult(REQUEST_BLOCK_CODE_FINGERPRINT);
				} else
					goToFragment(fragment, FragmentTag.FINGERPRINT_SELECTION.name());
				break;
			}
			case R.id.nav_nfc_config: {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.NFC_SELECTION.name());
				if (fragment == null)
					callBlockActivityOnResult(REQUEST_BLOCK_CODE_NFC);
				else
					goToFragment(fragment, FragmentTag.NFC_SELECTION.name());
				break;
			}
			case R.id.nav_data: {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.EVIDENCE_OFFLINE.name());
					if (fragment == null)
						callBlockActivityOnResult(REQUEST_BLOCK_CODE_EVIDENCE_OFFLINE);
					else
						goToFragment(fragment, FragmentTag.EVIDENCE_OFFLINE.name());

				break;
			}
			
			case R.id.nav_get_config:
				// Makes receiverDownloadConfigFinish report this manual sync with a modal dialog
				// instead of a toast.
				mPreferences.setBoolean("alertDownload", true);
				MyServiceSyncAdapter.syncImmediately(this);
				break;
			
			case R.id.nav_change_log:
				ChangeLogFragment mChangeLogDialog = new ChangeLogFragment();
				mChangeLogDialog.show(getSupportFragmentManager(), FragmentTag.CHANGE_LOG.name());
				break;

			case R.id.nav_properties: {
				Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.HOME.name());
				if (fragment == null)
					fragment = new CurrentConfigurationFragment();

				goToFragment(fragment, FragmentTag.HOME.name());
				break;
			}
			
			case R.id.nav_test: {
				Intent intent = new Intent(this, EvravoTesterActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.nav_load_config: {
				ConfigurationHandler configurationHandler = new ConfigurationHandler(this);
				// Passes true here, while onFingerprintAccessGranted passes false to the same
				// method.
				configurationHandler.loadConfiguration(true);

				break;
			}
			default:
				break;
		}
		closeDrawer();
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Codes that match no case are left to the super call above.
		switch (requestCode) {
			case REQUEST_FINGERPRINT_ACCESS:
				onRequestFingerprintAccessResult(resultCode, data);
				break;

			case REQUEST_BLOCK_CODE_FINGERPRINT:
				onBlockFingerPrintResult(resultCode);
				break;

			case REQUEST_BLOCK_CODE_NFC:
				onBlockNFCResult(resultCode);
				break;

			case REQUEST_BLOCK_CODE_EVIDENCE_OFFLINE:
				onBlockEvidenceOfflineResult(resultCode);
				break;

			case REQUEST_BLOCK_CODE_NEW_CONFIG:
				onBlockNewConfigResult(resultCode, data);
				break;

			case REQUEST_BLOCK_CODE_FINGERPRINT_RALLETIX:
				onBlockFingerRalletix(resultCode, data);
				break;

			case REQUEST_CAMERA_BARCODE:
				onBarcodeResult(resultCode, data);
				break;
		}
	}


	/**
	 * The "barcode" extra is Base64-decoded, turned into a String with the platform default
	 * charset, and parsed as properties text. Activity results arrive on the main thread, so
	 * runOnUiThread runs processProperties at once rather than posting it. Any other result code
	 * is ignored.
	 */
	void onBarcodeResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try {
				String qrValue = data.getStringExtra("barcode");
				if ( qrValue == null )
					throw new Exception("Error en lectura de QR para configuración");
				byte[] qrDecoded = android.util.Base64.decode (qrValue, android.util.Base64.DEFAULT );
				Properties mp = getProperties(new String(qrDecoded));
				runOnUiThread(() -> processProperties(mp));
			} catch (Exception e) {
				// A missing barcode extra or malformed Base64 is reported to the user.
				Log.e(TAG, "onBarcodeResult: " + e.getMessage());
				Toast.makeText(this, "Error al cargar configuración de Evravo Móvil", Toast.LENGTH_LONG).show();
			}
		}
	}

	void onBlockFingerRalletix  (int resultCode, Intent data){
		if (resultCode == RESULT_OK) {
			startActivity(new Intent (this, RegisterFingerPrintRalletixActivity.class));
		}
	}
	/**
	 * Si el desbloqueo fue exitoso, abre el lector QR para leer la nueva configuración
	 */
	void onBlockNewConfigResult  (int resultCode, Intent data){

		if (resultCode == RESULT_OK) {
			Intent mIntent = new Intent(this, QrActivity.class);
			mIntent.putExtra("TYPE", "QR");
			mIntent.putExtra("PORTRAIT", true);
			startActivityForResult(mIntent, REQUEST_CAMERA_BARCODE);
		}
	}

	/**
	 * The transaction is posted to the looper of the calling thread, so it runs after
	 * onActivityResult returns. It targets R.id.content_frame directly, and does nothing if a
	 * fragment with this tag already exists.
	 */
	void onBlockFingerPrintResult(int resultCode) {
		if(resultCode == RESULT_OK) {
			try {
			 new Handler().post (new Runnable() {
				 @Override
				 public void run() {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.FINGERPRINT_SELECTION.name());
					if (fragment == null) {
						//Cargamos el fragmento en el NavegationMenuActivity
						fragment = new FingerprintReaderConfigurationFragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, FragmentTag.FINGERPRINT_SELECTION.name()).commit();
					}
				  }
				});
			} catch (Exception ex)
			{
				Log.e(TAG, "onBlockFingerPrintResult: " + ex.getMessage());
			}
		}
	}

	/**
	 * Same flow as onBlockFingerPrintResult, for the NFC configuration fragment.
	 */
	void onBlockNFCResult (int resultCode) {
		if(resultCode == RESULT_OK) {
			try {
			 new Handler().post (new Runnable() {
				 @Override
				 public void run() {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.NFC_SELECTION.name());
					if (fragment == null) {
						fragment = new NFCReaderConfigurationFragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, FragmentTag.NFC_SELECTION.name()).commit();
					}
				  }
				});
			} catch (Exception ex)
			{
				Log.e("onBlockNFCResult", ex.getMessage());
			}

		}
	}

	/**
	 * Same flow as onBlockFingerPrintResult, for the offline evidence fragment.
	 */
	void onBlockEvidenceOfflineResult (int resultCode) {
		if(resultCode == RESULT_OK) {
			try {
			 new Handler().post (new Runnable() {
				 @Override
				 public void run() {
					Fragment fragment = getSupportFragmentManager().findFragmentByTag(FragmentTag.EVIDENCE_OFFLINE.name());
					if (fragment == null) {
						//Cargamos el fragmento en el NavegationMenuActivity
						fragment = new EvidenceOfflineFragment();
						getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, FragmentTag.EVIDENCE_OFFLINE.name()).commit();
					}
				  }
				});
			} catch (Exception ex)
			{
				Log.e(TAG, "onBlockEvidenceOfflineResult: " + ex.getMessage());
			}
		}
	}

	/**
	 * Encodes the text as UTF-8 and reads it with Properties.load, which reads bytes as ISO
	 * 8859-1. For example, "A=1\nB=2" gives two entries, A to "1" and B to "2", and an empty
	 * string gives an empty Properties.
	 */
	private Properties getProperties(String properties) throws IOException {
		InputStream stream = new ByteArrayInputStream(properties.getBytes(StandardCharsets.UTF_8));
		Properties prop = new Properties();
		prop.load(stream);
		return prop;
	}
	/**
	 * Clears all preferences, audits and evidences, then stores each entry as a string. The reader
	 * found by the current mFingerprintManager is marked PENDING before that field is nulled, so
	 * the order matters. If mFingerprintManager is already null, the call throws after the
	 * preferences were replaced.
	 */
	private void updatePreferences (Properties p) throws Exception {
		int mSize = p.size ();
		mPreferences.deleteAll();
		//Eliminar todas las auditorías
		Auditoria_.deleteAllAudit();
		Evidence_.deleteAllEvidences();
		for (Map.Entry<Object,Object> entry: p.entrySet()) {
			mPreferences.setString(String.valueOf(entry.getKey()) , String.valueOf(entry.getValue()));
		}
		UsbPermissionManager usbPermissionManager = UsbPermissionManager.getInstance();
		usbPermissionManager.updateStatus(mFingerprintManager.findSuitableDevice(), UsbPermissionManager.Permission.PENDING);
		mFingerprintManager = null;
		mPreferences.setString("FIRST_START","false");
		mFingerprintCurrentState = InternalState.WAITING_FOR_PERMISSION;
	}

	/**
	 * Shows the success toast before applying the values; an exception from updatePreferences is
	 * only printed, and the rest still runs.
	 */
	void processProperties(Properties mp) {
		if (mp == null) {
			Toast.makeText(this, "Error al cargar configuración de Evravo Móvil",Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, "Properties Cargado exitosamente",Toast.LENGTH_LONG).show();
		try {
			updatePreferences (mp);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
		ConfigurationHandler ch = new ConfigurationHandler(this);
		String readerSerialNumber = ch.getReaderSerialNumber(usbManager, this, mPreferences, this);
		// For example, an empty serial restarts the app in "GetTyC" mode, while a null or
		// non-empty serial skips the restart; a sync is requested in both cases.
		if ( readerSerialNumber != null && readerSerialNumber.isEmpty()) {
			forceFinishProcess ("GetTyC");
		}
		MyServiceSyncAdapter.syncImmediately(this);

	}

	/**
	 * Builds a relaunch intent for this activity and sets preferences and extras by condition,
	 * which the next onCreate reads. Then ProcessPhoenix.triggerRebirth restarts the process with
	 * that intent. Any condition not listed, such as "none", gets IMFROMSERVICE "FALSE" and
	 * FIRST_START "false".
	 */
	void forceFinishProcess (String condition) {
		Intent intent = new Intent(this, NavigationMenuActivity.class);
				switch ( condition ) {
					case "GetTyC":
						intent.putExtra("TyC", true);
						mPreferences.setString("FIRST_START","false");
						break;
					case "Ready":
						// FIRST_START is set to a value other than "false", so on the next launch
						// the fingerprint block in onCreate is skipped.
						mPreferences.setString("DATA_CONFIGURATION","00002");
						mPreferences.setString("FIRST_START","asdf");
						intent.putExtra("IMFROMSERVICE", "FALSE");
						break;
					case "Service":
						mPreferences.setString("FIRST_START","false");
						intent.putExtra("IMFROMSERVICE", "TRUE");
						break;
					// Reloads default.properties from assets as the whole preference set. The
					// asset stream is closed by try-with-resources. An IOException becomes a
					// RuntimeException and the restart below is not reached.
					case "BadConfig":
						Auditoria_.deleteAllAudit();//Eliminar todas las auditorias
						Evidence_.deleteAllEvidences();
						Properties prop = new Properties();
						try (InputStream defaultStream = getAssets().open("default.properties")) {
							prop.load(defaultStream);
						} catch (IOException e) {
							throw new RuntimeException(e);
						}
						int mSize = prop.size();
						mPreferences.deleteAll();
						Auditoria_.deleteAllAudit();
						Evidence_.deleteAllEvidences();
						for (Map.Entry<Object,Object> entry: prop.entrySet()) {
							mPreferences.setString(String.valueOf(entry.getKey()) , String.valueOf(entry.getValue()));
						}
						break;
					default:
						intent.putExtra("IMFROMSERVICE", "FALSE");
						mPreferences.setString("FIRST_START","false");
						break;
				}
		// CLEAR_TOP together with NEW_TASK lets the intent start from a non-activity context in
		// the new process.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		ProcessPhoenix.triggerRebirth(this, intent);
	}
	@Override
	public void onFingerprintAccessGranted() {
		Log.e(TAG, "onFingerprintAccessGranted: Access Granted" );
		mFingerprintCurrentState = InternalState.READY;
		ConfigurationHandler configurationHandler = new ConfigurationHandler(this);
		configurationHandler.loadConfiguration(false);
	}

	@Override
	public void onFingerprintAccessDenied() {
		Log.e(TAG, "onFingerprintAccessDenied: Access Denied" );
		callerFingerprintAccess();
	}

	@Override
	public void onFingerprintAccessError() {
		Log.e(TAG, "onFingerprintAccessError: Access Error" );
	}
	protected void onRequestFingerprintAccessResult(int resultCode, Intent data) {
		// Passes this activity as the FingerprintGrantReceiver to report to; results arriving
		// while the manager is null are dropped.
		if (mFingerprintManager != null) {
			mFingerprintManager.processAccessGrant(resultCode, data, this);
		}
	}

	public void showErrorConfigAlert(final String data) {
		// Builds the dialog on the static current instance but restarts through this one. The
		// local alertDialog shadows the static field, so showProgressAlert cannot dismiss it.
		if (mActivityFinal != null) {
			mActivityFinal.runOnUiThread(() -> {
				final AlertDialog alertDialog = new AlertDialog.Builder(mActivityFinal).create();
				alertDialog.setTitle("Error de configuración");
				alertDialog.setMessage(data + " La aplicación se reiniciará con su configuración inicial.");
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", (dialog1, which) -> {
					forceFinishProcess("BadConfig");
					dialog1.dismiss();
				});
				alertDialog.show();
			});
		}
	}
	/**
	 * When called on the main thread, dismissDialog runs its work at once, so the old dialog is
	 * dismissed before optionDialog is replaced.
	 */
	private void showDialogError (String data) {
		if (optionDialog != null) {
			dismissDialog ();
		}

		optionDialog = new AlertDialog.Builder(mActivityFinal).create();
		optionDialog.setIcon(R.drawable.evravo_logo_blue);
		optionDialog.setTitle("Verificacion Operador");
		optionDialog.setMessage(data);
		optionDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Aceptar", (dialog, which) -> dialog.dismiss());

		optionDialog.show();
	}
	/**
	 * May be called from any thread; work is moved to the current instance's UI thread, both
	 * shared dialogs are dismissed, and a new alertDialog is shown.
	 */
	public static void showProgressAlert(final String title, final String message) {
		if (mActivityFinal != null) {
			mActivityFinal.runOnUiThread(() -> {
				if (optionDialog != null && optionDialog.isShowing()) {
					optionDialog.dismiss();
				}
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog = new AlertDialog.Builder(mActivityFinal).create();
				alertDialog.setTitle(title);
				alertDialog.setMessage(message);
				alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				alertDialog.show();
			});

		}
	}
	/**
	 * ERROR_HUELLERO_BLOQUEADO gets the title "Huellero Bloqueado" and any other code "Error de
	 * configuración"; the message is the code's description.
	 */
	public static void showProgressAlert(EvravoMovilException e) {
		showProgressAlert(e.getReturnCode().getCode() == ReturnCode.ERROR_HUELLERO_BLOQUEADO.getCode() ? "Huellero Bloqueado" : "Error de configuración" , e.getReturnCode().getDescription());
	}
	public void openDrawer () {
		activityNavegationMenuBinding.drawerLayout.openDrawer(GravityCompat.START);
	}

	public void closeDrawer () {
		// Closing is skipped when the drawer is already closed, so onBackPressed and item handling
		// can call it freely.
		if (activityNavegationMenuBinding.drawerLayout.isDrawerOpen(GravityCompat.START)) {
			activityNavegationMenuBinding.drawerLayout.closeDrawer(GravityCompat.START);
		}
	}
	/**
	 * Reads optionDialog without a null check inside the lambda, so callers check it first, as
	 * showDialogError does.
	 */
	public static void dismissDialog () {
		if (mActivityFinal != null) {
			mActivityFinal.runOnUiThread(() -> {
				if (optionDialog.isShowing())
					optionDialog.dismiss();
			});
		}
	}

	@Override
	public void onError(EvravoMovilException e) {
		Log.e(TAG, "onError calling DialogFragment: " + e.getReturnCode().getDescription());
	}
}

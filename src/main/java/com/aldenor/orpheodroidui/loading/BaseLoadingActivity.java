/*
 * Drives the startup screen: it shows a progress circle or an optional three-stage Lottie
 * animation from assets, binds TriggeringService, then on the first resume registers candidate
 * servers, picks a reachable one and either downloads the application description or reads the
 * saved copy. The resulting Application initialises the theme, fonts, alarm receiver,
 * translations, volume and in-app purchases. Its assets are then downloaded and the outcome is
 * handed to the subclass through onApplicationAssetsDownloaded. From checkAndStartNextActivity the
 * flow checks Bluetooth permissions, recovers the beacon configuration online or offline and
 * starts a BleScan whose success callback moves on. Error dialogs, refused permissions and a
 * declined Bluetooth prompt all end in startNextActivity, which waits on the animation flags from
 * a background thread before opening the activity named in resources.
 */
package com.aldenor.orpheodroidui.loading;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.aldenor.blesdk.BleScan;
import com.aldenor.blesdk.model.Beacon;
import com.aldenor.blesdk.model.Trigger;
import com.aldenor.blesdk.model.Zone;
import com.aldenor.blesdk.service.BleScanServiceCallBack;
import com.aldenor.orpheodroidcontroller.AppId;
import com.aldenor.orpheodroidcontroller.ApplicationIntentFeatures;
import com.aldenor.orpheodroidcontroller.download.DownloadHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadAssetHandler;
import com.aldenor.orpheodroidcontroller.download.bg.DownloadManager;
import com.aldenor.orpheodroidcontroller.download.tourml.TourMLDownload;
import com.aldenor.orpheodroidcontroller.managers.IAPManager;
import com.aldenor.orpheodroidcontroller.managers.server.ServerHandler;
import com.aldenor.orpheodroidcontroller.managers.server.ServerManager;
import com.aldenor.orpheodroidcontroller.managers.theme.ThemeManager;
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager;
import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;
import com.aldenor.orpheodroidcontroller.persistence.IDataPersistence;
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler;
import com.aldenor.orpheodroidcontroller.persistence.files.DataFilesPersistence;
import com.aldenor.orpheodroidmodel.tourml.Property;
import com.aldenor.orpheodroidmodel.tourml.extended.Application;
import com.aldenor.orpheodroidmodel.tourml.extended.Config;
import com.aldenor.orpheodroidmodel.tourml.extended.Server;
import com.aldenor.orpheodroidui.FontSize;
import com.aldenor.orpheodroidui.BrateriaTextView;
import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidui.alarm.AlarmBleReceiver;
import com.aldenor.orpheodroidui.managers.VisioguideManager;
import com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringManager;
import com.aldenor.orpheodroidui.menu.trigger.api.IBleTriggering;
import com.aldenor.orpheodroidui.triggering.service.TriggeringService;
import com.aldenor.orpheodroidutils.ClassUtils;
import com.aldenor.orpheodroidutils.Connection;
import com.aldenor.orpheodroidutils.IO;
import com.elderex.beacon.startup.StartupBroadcastReceiver;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ServiceConnection to receive the TriggeringService binder and BleScanServiceCallBack
 * to learn whether the scan started; subclasses must supply onApplicationAssetsDownloaded and
 * decide what follows the asset download.
 */
public abstract class BaseLoadingActivity extends Activity implements ServiceConnection, BleScanServiceCallBack {

	protected Logger LOG = LoggerFactory.getLogger(BaseLoadingActivity.class);
	
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
	 * carrying another code are ignored.
	 */
	private static final int PERMISSIONS_REQUEST = 1;

	/**
	 * Resolved in loadData and used afterwards for the download URL and persistence lookups, so it
	 * stays null until the first resume.
	 */
	private String applicationID = null;
	protected TourMLDownload dataDownload;
	protected IDataPersistence dataPersistence;

	private BrateriaTextView txtInfo;

	/**
	 * Null until onServiceConnected runs; binding is asynchronous, which is why
	 * onRequestPermissionsResult checks it before notifying.
	 */
	protected TriggeringService.TriggeringBinder triggeringServiceBinder;

	private ProgressBar progressBar;

	/**
	 * Set in startAnimationIfNeeded from whether each animation asset exists; any one of them
	 * switches the screen to the Lottie layout.
	 */
	protected boolean hasIntroAnim = false;
	protected boolean hasLoopAnim = false;
	protected boolean hasOutroAnim = false;

	/**
	 * True when at least one animation asset exists; startNextActivity uses it to decide whether
	 * to wait on the completion flags.
	 */
	private boolean useLottie() {
		return hasIntroAnim || hasLoopAnim || hasOutroAnim;
	}

	protected LottieAnimationView lottieViewIntro;
	protected LottieAnimationView lottieViewLoop;
	protected LottieAnimationView lottieViewOutro;

	/**
	 * Set after the first full cycle of the loop animation, or straight after the intro when there
	 * is no loop asset; read by the waiting thread in startNextActivity.
	 */
	protected boolean lottieAnimationLoopFinished;

	/**
	 * Set when the outro ends, or directly by the waiting thread when there is no outro; the
	 * thread polls it before opening the next activity.
	 */
	protected boolean lottieAnimationOutroFinished;

	/**
	 * Set on the first onResume so later resumes skip loadData.
	 */
	private boolean dataLoadStarted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Immersive sticky hides the navigation bar and lets a swipe show it only briefly.
		if (ApplicationIntentFeatures.instance.hideNavigationBar) {
			LOG.info("Hide navigation bar");
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

		setContentView(R.layout.loading);

		txtInfo = (BrateriaTextView) findViewById(R.id.loading_infos);
		txtInfo.setTextSize(FontSize.body1);
		progressBar = findViewById(R.id.loading_progress_circle);
		progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this, R.color.loading_text), PorterDuff.Mode.SRC_IN);


		lottieViewIntro = (LottieAnimationView) findViewById(R.id.loading_lottie_view_intro);
		lottieViewLoop = (LottieAnimationView) findViewById(R.id.loading_lottie_view_loop);
		lottieViewOutro = (LottieAnimationView) findViewById(R.id.loading_lottie_view_outro);

		// disable the elderex startup receiver when the elderex sdk is not used
		if (!getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
			ComponentName receiver = new ComponentName(this, StartupBroadcastReceiver.class);
			PackageManager pm = this.getPackageManager();
			pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		}

		// The animation starts before the service binding and before any data load, which only
		// begins in onResume.
		startAnimationIfNeeded();

		// BIND_AUTO_CREATE creates the service if needed; the binder arrives later in
		// onServiceConnected and the binding is released in onDestroy.
		bindService(new Intent(this, TriggeringService.class), this, BIND_AUTO_CREATE);
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume runs again after dialogs, permission prompts and settings screens, so the flag
		// keeps loadData to one run unless it is reset.
		if (!dataLoadStarted) {
			dataLoadStarted = true;
			loadData();
		}
		
		// activity viewed tracking
		Bundle bundle = new Bundle();
		bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, getResources().getString(R.string.analytics_screen_loading));
		bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, this.getClass().getSimpleName());
		FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unbindService throws IllegalArgumentException when the service was never bound,
			// hence the broad catch.
			unbindService(this);
		} catch (Exception e) {
			// cannot unbind service if not bound, do nothing
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Disable power button for visioguides
		if (VisioguideManager.isVisioguide(this) && getResources().getBoolean(R.bool.visio_disable_power_button)) {
			// Acts only on losing focus: broadcasting ACTION_CLOSE_SYSTEM_DIALOGS dismisses the
			// system overlay, such as the power menu, that took focus from the window.
			if (!hasFocus) {
				Intent closeDialog = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				sendBroadcast(closeDialog);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Whatever the user answered, the service is told first, then permissions are re-checked
		// as a whole: all three granted leads to the scan setup, anything else skips Bluetooth and
		// continues to the next activity.
		if (requestCode == PERMISSIONS_REQUEST) {
			if (triggeringServiceBinder != null) {
				triggeringServiceBinder.onPermissionGranted();
			}
			if (checkBlePermissions()) {
				initBleSDKScan();
			} else {
				startNextActivity();
			}
		}
	}

	//------------- Lottie animation ------------
	//-------------------------------------------

	private void startAnimationIfNeeded() {
		// Each stage is optional and detected by asset presence, so any combination of the three
		// files works.
		hasIntroAnim = IO.isAssetExists(this, "loading_animation_intro.json");
		hasLoopAnim = IO.isAssetExists(this, "loading_animation_loop.json");
		hasOutroAnim = IO.isAssetExists(this, "loading_animation_outro.json");

		// Without any animation asset the default layout with the progress circle stays visible
		// and the completion flags are never waited on.
		if (!useLottie()) return;

		//have the appropriate layout visible
		findViewById(R.id.loading_default_layout).setVisibility(View.INVISIBLE);
		findViewById(R.id.loading_lottie_layout).setVisibility(View.VISIBLE);

		if (hasIntroAnim) {
			lottieViewIntro.setAnimation("loading_animation_intro.json");
			// Played once; its end hands over to the loop through onIntroAnimationFinished.
			lottieViewIntro.setRepeatCount(0);
			lottieViewIntro.addAnimatorListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onIntroAnimationFinished();
				}
			});
		}

		if (hasLoopAnim) {
			lottieViewLoop.setAnimation("loading_animation_loop.json");
			// The loop repeats forever; its start listener swaps it in over the intro, and its
			// first repeat, one full cycle, marks the loop as finished while it keeps playing
			// until the outro hides it.
			lottieViewLoop.setRepeatCount(ValueAnimator.INFINITE);
			lottieViewLoop.addAnimatorListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					lottieViewLoop.setVisibility(View.VISIBLE);
					lottieViewIntro.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					onLoopAnimationFinished();
				}
			});
		}

		if (hasOutroAnim){
			lottieViewOutro.setAnimation("loading_animation_outro.json");
			// Played once, and only when startNextActivity asks for it after the loop flag is set.
			lottieViewOutro.setRepeatCount(0);
			lottieViewOutro.addAnimatorListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationStart(Animator animation) {
					lottieViewOutro.setVisibility(View.VISIBLE);
					lottieViewLoop.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					onOutroAnimationFinished();
				}
			});
		}

		// With no intro the chain is entered directly, so the loop starts at once or, without a
		// loop asset, the loop flag is set immediately.
		if (hasIntroAnim) {
			lottieViewIntro.playAnimation();
		} else {
			onIntroAnimationFinished();
		}
	}

	/**
	 * Chains intro to loop; when there is no loop asset the loop stage counts as already done, so
	 * the outro may follow right after the intro.
	 */
	private void onIntroAnimationFinished() {
		if (hasLoopAnim) {
			lottieViewLoop.playAnimation();
		} else {
			onLoopAnimationFinished();
		}
	}

	private void onLoopAnimationFinished(){
		lottieAnimationLoopFinished = true;
	}

	private void onOutroAnimationFinished(){
		lottieAnimationOutroFinished = true;
	}

	/**
	 * Called with true from onDownloadedAllAssets and with false from onFailureDownloadTask; the
	 * server and application passed are those the asset download used.
	 */
	protected abstract void onApplicationAssetsDownloaded(final boolean dataFullyLoaded, final Server checkedServer, final Application application);

	/**
	 * Registers candidate servers, then lets ServerManager pick one asynchronously; the handler
	 * chooses between the saved copy and a fresh download.
	 */
	private void loadData() {
		txtInfo.setText(TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_data_synchro"));

		dataPersistence = new DataFilesPersistence(this);
		dataDownload = new TourMLDownload();

		applicationID = AppId.getApplicationID(this);

		// Saved server URIs are added first, then the local URI from resources; all of them are
		// offered to checkServers together.
		String[] serverURIs = dataPersistence.getServerURIs();
		if (serverURIs != null) for (String serverURI : serverURIs) {
			Server server = new Server();
			server.setName("AldeNor");
			server.setUri(serverURI);
			ServerManager.getInstance().addServer(server);
		}

		String serverLocalURI = getResources().getString(R.string.server_uri_local);
		// An empty resource string means no local server is configured.
		if (!serverLocalURI.isEmpty()) {
			Server server = new Server();
			server.setName("Local");
			server.setUri(serverLocalURI);
			ServerManager.getInstance().addServer(server);
		}

		ServerManager.getInstance().checkServers(this, new ServerHandler() {

			@Override
			public void onCheckedServers(final Server checkedServer) {

				// The feature flag forces the saved application even when a server responded.
				if (ApplicationIntentFeatures.instance.shouldNotLoadApplicationData) {
					// do not download data, load it from persistence
					loadApplication();
				} else {
					if (checkedServer != null) {
						downloadApplication();
					} else {
						LOG.debug("NO SERVER AVAILABLE FOUND !");
						// The toast appears only when the device is online; offline, the fallback
						// to saved data happens without it.
						if (Connection.isInternetConnected(getApplicationContext())) {
							String err = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_no_server_found");
							Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
						}
						// Without a server the saved application is used if present; otherwise the
						// error dialog is shown, and dismissing it still calls startNextActivity.
						if (dataPersistence.isApplicationSaved(applicationID)) {
							loadApplication();
						} else {
							String err = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");
							progressBar.setVisibility(View.GONE);
							String internetProblem = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_internet_problem");
							onError(err, internetProblem);
						}
					}

				}
			}
		});

	}

	private void downloadApplication() {
		// Reads the server chosen by the last checkServers call rather than taking it as a
		// parameter.
		Server checkedServer = ServerManager.getInstance().getCheckedServer();
		if (checkedServer == null) {
			return;
		}
		
		// No separator is added, so the server URI must end with one: a URI of base/ and id A1
		// gives base/app/A1, plus ?versionID=V when the theme holds a publication id V.
		String url = checkedServer.getUri() + "app/"+ applicationID ;
		if (! TextUtils.isEmpty(ThemeManager.getInstance().getCmsPublicationId())) {
			url += "?versionID="+ThemeManager.getInstance().getCmsPublicationId();
		}

		LOG.debug("computeApplicationAssetsInfos ***" + url +"***");
		dataDownload.downloadApplication(this, url, dataPersistence, new DownloadHandler() {

			@Override
			public void onFailure(Throwable e) {
				// A failed download falls back to the saved copy when one exists, so the app can
				// still start offline.
				if (dataPersistence.isApplicationSaved(applicationID)) {
					loadApplication();
				} else {
					String err = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");
					LOG.debug(err + e.getMessage());
					progressBar.setVisibility(View.GONE);
					String internetProblem = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_internet_problem");
					onError(err, internetProblem);
				}
				
			}

			@Override
			public void onDownloadedApplication(Application application) {
				LOG.debug("download application success");
				processApplication(application);
				
			}
		});
	}

	/**
	 * Loads the saved application; a null result is dropped without a message, while a failure
	 * shows the error dialog that leads on to the next activity.
	 */
	private void loadApplication() {
		dataPersistence.getApplicationById(applicationID, new PersistenceHandler() {

			@Override
			public void onSuccessLoadApplication(final Application application) {
				if (application != null) {
					processApplication(application);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				String err = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_download_app_failed");

				LOG.debug(err + e.getMessage());
				progressBar.setVisibility(View.GONE);
				String internetProblem = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_internet_problem");
				onError(err, internetProblem);
			}
			
		});
	}

	/* pre-condition : application is not null */
	private void processApplication(final Application application) {
		LOG.debug("application id : "+application.getId());

		LOG.debug("download assets");
		
		// Stored before the managers below are initialised from the same application.
		TourMLManager.getInstance().setCurrentApplication(application);
		
		// process servers list
		boolean serverList = false;
		// Each Config with properties may describe one extra local server through server_local_ip
		// and server_local_uri, matched case-insensitively; when a name repeats, the last value
		// wins.
		if(application.getApplicationMetadata() != null && application.getApplicationMetadata().getConfigList() != null) {

			for(Config c : application.getApplicationMetadata().getConfigList()) {
				if(c.getPropertySet() != null && c.getPropertySet().getList() != null) {
					Server server = new Server();

					for( Property property : c.getPropertySet().getList()) {
						if(property.getName().equalsIgnoreCase("server_local_ip")) {
							server.setIp(property.getProperty());
						}
						if(property.getName().equalsIgnoreCase("server_local_uri")) {
							server.setUri(property.getProperty());
						}
					}
					// A server is added only when both values are present; serverList then forces
					// a new server check so the added entries are considered.
					if(server.getUri() != null && server.getIp() != null) {
						ServerManager.getInstance().addServer(server);
						serverList = true;
					}
				}
			}

		}
		
		// create theme manager once the touml is available
		ThemeManager.getInstance().init(application);

		// reinit font size
		FontSize.initWithTheme(this);

		// init ble triggering
		String alarmBleJson = ThemeManager.getInstance().getPropertyString("alarm_ble_json");
		// The theme must already be initialised because the alarm JSON is read from its
		// alarm_ble_json property.
		AlarmBleReceiver.getInstance().initFromJson(this, alarmBleJson);

		// create translation manager once the touml is available
		TranslationManager.getInstance().init(application);


		// set volume
		if (ThemeManager.getInstance().getProperty("theme_sound_default_volume") != null) {
			try {
				AudioManager audioManager = (AudioManager) this.getSystemService(AUDIO_SERVICE);
				int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int defaultVolume = ThemeManager.getInstance().getProperty("theme_sound_default_volume");

				// The theme value is a percentage of the music stream maximum with integer
				// division: 50 with a maximum of 15 gives 750 / 100 = 7. Any exception is printed
				// and the volume stays unchanged.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolume * maxVolume / 100, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// download server assets
		if (serverList) {
			// Servers learned from the config need a fresh check; otherwise the server chosen
			// during loadData is reused, which may be null.
			ServerManager.getInstance().checkServers(this, new ServerHandler() {
				@Override
				public void onCheckedServers(final Server checkedServer) {
					downloadAssetsApplication(checkedServer, application);
				}
			});
		} else {
			Server checkedServer = ServerManager.getInstance().getCheckedServer();
			downloadAssetsApplication(checkedServer, application);
		}

		// init IAP
		IAPManager.shared.init(this);
	}

	private void downloadAssetsApplication(final Server checkedServer, final Application application) {
		// Without a server no assets are downloaded and the flow goes straight to the Bluetooth
		// checks; onApplicationAssetsDownloaded is not called on this path.
		if (checkedServer == null) {
			LOG.error("NO SERVER AVAILABLE FOUND !");
			if (Connection.isInternetConnected(getApplicationContext())) {
				String err = TranslationManager.getInstance().getTranslationForDefaultLocale(getApplicationContext(), "loading_no_server_found");
				Toast.makeText(this, err, Toast.LENGTH_SHORT).show();
			}
			checkAndStartNextActivity(application);
			return;
		}

		// Download process of the application assets depends on the theme_download_process property
		String downloadProcess = "Complete";
		// Defaults to Complete when the theme has no theme_download_process property.
		if (ThemeManager.getInstance().getPropertyString("theme_download_process") != null) {
			downloadProcess = ThemeManager.getInstance().getPropertyString("theme_download_process");
		}

		// Set on the shared DownloadManager before the download starts so it applies to this run.
		DownloadManager.getInstance().setDownloadProcess(downloadProcess);
		DownloadManager.getInstance().downloadApplicationAssets(getApplicationContext(), application, dataPersistence, new DownloadAssetHandler() {
			@Override
			public void onDownloadedAllAssets() {
				onApplicationAssetsDownloaded(true, checkedServer, application);
			}

			@Override
			public void onFailureDownloadTask(String idTask, Throwable e) {
				// one or multiple assets ko
				onApplicationAssetsDownloaded(false, checkedServer, application);
			}
		});


	}

	/**
	 * Shown through runOnUiThread so it can be called from callbacks on any thread; the title may
	 * be null. Dismissing the dialog, by OK or otherwise, continues to the next activity.
	 */
	protected void onError(final String title, final String error) {
		LOG.error(error);
		runOnUiThread(() -> new AlertDialog.Builder(BaseLoadingActivity.this)
				.setTitle(title)
				.setMessage(error)
				.setPositiveButton(getString(R.string.ui_ok), null)
				.setOnDismissListener(di -> startNextActivity())
				.show()
		);
	}

	protected void startNextActivity() {
		// Lottie Loading Animation
		String json = ThemeManager.getInstance().getPropertyString("theme_loading_animation");
		// A non-empty theme_loading_animation JSON hands over to LottieActivity at once, skipping
		// the wait for the asset animations; NEW_TASK with CLEAR_TOP plus finish keeps this screen
		// off the back stack.
		if (json != null && json.length() > 0) {
			Intent intent = new Intent(BaseLoadingActivity.this, LottieActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("LOTTIE_JSON", json);
			startActivity(intent);
			finish();
		} else {

			// Runs off the UI thread because it blocks while polling; views are touched only
			// through runOnUiThread.
			Thread t = new Thread(() -> {
				if(useLottie()) {
					//waiting loop to end
					while (!lottieAnimationLoopFinished) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					// Without an outro the flag is set here so the second wait ends immediately.
					if (hasOutroAnim) {
						runOnUiThread(() -> {
							lottieViewOutro.playAnimation();
						});
					}else {
						onOutroAnimationFinished();
					}

					//waiting outro to end
					while (!lottieAnimationOutroFinished) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Next Activity
				Class<?> cls = ClassUtils.getClassFromClassName(getResources().getString(R.string.intent_loading_next_activity));
				if (cls == null) {
					return;
				}

				Intent intent = new Intent(BaseLoadingActivity.this, cls);
				startActivity(intent);
				finish();
			});
			t.start();
		}
	}

	/**
	 * All three permissions must be granted; one missing is enough for checkAndStartNextActivity
	 * to request them.
	 */
	private boolean checkBlePermissions() {
		return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Resource flags are checked in order: with ble_use_elderex_sdk only an enabled adapter is
	 * needed, with ble_use_sdk a zone, trigger and beacon config is recovered before scanning, and
	 * with neither the flow moves straight on.
	 */
	private void initBleSDKScan() {
		LOG.debug("initBleSDKScan");
		if (getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
			// Use Elderex SDK
			BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
			if (bluetoothManager != null && bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled()) {
				startNextActivity();
			} else {
				displayPopupBleDisabled();
			}
		} else if (getResources().getBoolean(R.bool.ble_use_sdk)) {
			if (Connection.isInternetConnected(this)) {
				// Use SDK
				IBleTriggering bleTriggering = (IBleTriggering) ClassUtils.newInstanceFromClassName("com.aldenor.orpheodroidui.menu.trigger.api.BleTriggeringV2");
				if (bleTriggering != null) {
					bleTriggering.recoverConfig(this, new IBleTriggering.RecoverBleTriggeringConfigHandler() {

						@Override
						public void onRecoverError() {
							// recover ble config offline
							recoverBLEConfigOffline();
						}

						@Override
						public void onRecoverSuccess(String zonesStr, String triggersStr, String beaconsStr) {
							startBleScan(zonesStr, triggersStr, beaconsStr);
						}
					});
				}
			} else {
				// recover ble config offline
				recoverBLEConfigOffline();
			}
		} else {
			startNextActivity();
		}
	}

	/**
	 * Asks BleTriggeringManager for a config without network; a failure shows an error dialog
	 * whose dismissal continues to the next activity.
	 */
	private void recoverBLEConfigOffline() {
		LOG.debug("Try to recover ble config offline...");
		BleTriggeringManager.getInstance().recoverConfigOffline(this, new IBleTriggering.RecoverBleTriggeringConfigHandler() {

			@Override
			public void onRecoverError() {
				onError(null, "Unable to recover bluetooth triggering config");
			}

			@Override
			public void onRecoverSuccess(String zonesStr, String triggersStr, String beaconsStr) {
				// zonesStr may be null
				if (zonesStr == null || beaconsStr == null || triggersStr == null) {
					// All three strings are required on this path, whereas the online path passes
					// them on unchecked.
					onError(null, "Unable to recover bluetooth triggering config");
				} else {
					startBleScan(zonesStr, triggersStr, beaconsStr);
				}
			}
		});
	}

	/**
	 * Builds and starts a scan only when the adapter exists and is enabled; otherwise the user is
	 * asked to turn Bluetooth on.
	 */
	private void startBleScan(String zonesStr, String triggersStr, String beaconsStr) {
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		if (bluetoothManager != null && bluetoothManager.getAdapter() != null && bluetoothManager.getAdapter().isEnabled()) {
			// start scan
			LOG.debug("startBleScan");

			// stop existing ble scan
			if (BleTriggeringManager.getInstance().getBleScan() != null) {
				// Only one scan is kept: any previous one is stopped before the new scan replaces
				// it in BleTriggeringManager.
				BleTriggeringManager.getInstance().getBleScan().stopScan();
			}

			// Each timing value comes from the theme, falling back to an integer resource when the
			// theme has none.
			Integer exitMuseumNotifDelay = ThemeManager.getInstance().getProperty("exit_museum_notif_delay");
			if (exitMuseumNotifDelay == null)
				exitMuseumNotifDelay = getResources().getInteger(R.integer.ble_triggering_timeout_ble_recently_scanned);
			Integer timeAvoidPingPong = ThemeManager.getInstance().getProperty("ble_triggering_time_avoid_ping_pong");
			if (timeAvoidPingPong == null)
				timeAvoidPingPong = getResources().getInteger(R.integer.ble_triggering_time_avoid_ping_pong);
			Integer timeoutRestartScan = ThemeManager.getInstance().getProperty("ble_triggering_timeout_restart_scan");
			if (timeoutRestartScan == null)
				timeoutRestartScan = getResources().getInteger(R.integer.ble_triggering_timeout_restart_scan);

			Integer periodSendBatterylevels = ThemeManager.getInstance().getProperty("ble_triggering_period_send_battery_levels");
			if (periodSendBatterylevels == null)
				periodSendBatterylevels = getResources().getInteger(R.integer.ble_triggering_period_send_battery_levels);
			Integer periodSendSerialnumbers = ThemeManager.getInstance().getProperty("ble_triggering_period_send_serial_numbers");
			if (periodSendSerialnumbers == null)
				periodSendSerialnumbers = getResources().getInteger(R.integer.ble_triggering_period_send_serial_numbers);

			Gson gson = new Gson();
			List<Zone> zonesList = gson.fromJson(zonesStr, new TypeToken<ArrayList<Zone>>() {
			}.getType());
			List<Beacon> beaconsList = gson.fromJson(beaconsStr, new TypeToken<ArrayList<Beacon>>() {
			}.getType());
			List<Trigger> triggersList = gson.fromJson(triggersStr, new TypeToken<ArrayList<Trigger>>() {
			}.getType());

			// Values are converted to milliseconds: the exit delay and both send periods are
			// minutes times 60000, the ping-pong and restart values seconds times 1000; an exit
			// delay of 5 gives 300000 ms.
			BleScan bleScan = new BleScan(
					getApplicationContext(),
					zonesList, 
					triggersList, 
					beaconsList,
					exitMuseumNotifDelay * 60 * 1000,
					timeAvoidPingPong * 1000,
					timeoutRestartScan * 1000,
					periodSendBatterylevels * 60 * 1000,
					periodSendSerialnumbers * 60 * 1000
				);
			BleTriggeringManager.getInstance().setBleScan(bleScan);

			// This activity receives the start result: success moves on, an error shows a dialog
			// that also leads on.
			bleScan.startScan(this);
		} else {
			displayPopupBleDisabled();
		}
	}

	private void displayPopupBleDisabled() {
		String yes = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_yes");
		String no = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_no");
		String message = TranslationManager.getInstance().getTranslationForDefaultLocale(this, "ui_ble_disabled");
		new AlertDialog.Builder(this)
				.setMessage(message)
				.setPositiveButton(yes, (di, i) -> {
					// Clearing the flag makes onResume run the whole load again when the user
					// returns from Bluetooth settings.
					dataLoadStarted = false;
					startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
				})
				.setNegativeButton(no, (di, i) -> startNextActivity())
				.setOnCancelListener(di -> startNextActivity())
				.show();
	}

	/**
	 * Entry point into the Bluetooth steps once the application is loaded; the application
	 * argument is not read here. When none of the three BLE flags is set, no permission is needed
	 * and the next activity starts directly.
	 */
	protected void checkAndStartNextActivity(Application application) {
		// Check BLE permissions if necessary
		if (getResources().getBoolean(R.bool.ble) || getResources().getBoolean(R.bool.ble_use_sdk) || getResources().getBoolean(R.bool.ble_use_elderex_sdk)) {
			if (checkBlePermissions()) {
				// Posted to the UI thread because initBleSDKScan may show dialogs.
				runOnUiThread(this::initBleSDKScan);
			} else {
				requestNeededPermissions(PERMISSIONS_REQUEST);
			}
		} else {
			startNextActivity();
		}
	}

	private void requestNeededPermissions(int requestCode) {
		// Only the permissions not yet granted are requested; the answer arrives in
		// onRequestPermissionsResult with the same code.
		ArrayList<String> permissionsToRequested = new ArrayList<>();
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
			permissionsToRequested.add(Manifest.permission.BLUETOOTH);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
			permissionsToRequested.add(Manifest.permission.BLUETOOTH_ADMIN);
		}
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionsToRequested.add(Manifest.permission.ACCESS_FINE_LOCATION);
		}
		ActivityCompat.requestPermissions(this, permissionsToRequested.toArray(new String[0]), requestCode);
	}

	@Override
	public void onScanServiceDestroyed() {
		// do nothing
	}

	@Override
	public void onSuccessStartScan() {
		// The scan is running, so continue to the next activity, which still waits for any asset
		// animation.
		startNextActivity();
	}

	@Override
	public void onErrorStartScan(String e) {
		onError(null, "Unable to start scan : " + e);
	}

	@Override
	public void onScanServiceTimedOut() {
		// do nothing
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		// The cast to the service's own binder class works only because the service is bound
		// within the same process.
		triggeringServiceBinder = (TriggeringService.TriggeringBinder) service;
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// do nothing
	}
}

/*
 * Runs the launch screen: it brings up Firebase and the shared Retrofit service, checks Google
 * Play Services, gets location permission and settings, takes one location fix and resolves it to
 * a Localita, then loads the config, the comuni table and the forecasts before opening Home_. Each
 * step starts the next from its own asynchronous callback, so the chain is strictly ordered and
 * any failure either shows a blocking dialog or falls back to startAppWithNoGPS. State passes
 * between steps through the Controller and PositionUtils singletons rather than through fields of
 * this activity. The chain ends in video(), which either plays a raw video chosen from the day's
 * forecast (optionally after an interstitial ad) or goes straight to Home_.
 */
package it.peldatra.meteogiuliacci;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import it.peldatra.meteogiuliacci.db.DbHelper;
import it.peldatra.meteogiuliacci.retrofit.APIResult;
import it.peldatra.meteogiuliacci.retrofit.Config;
import it.peldatra.meteogiuliacci.retrofit.Localita;
import it.peldatra.meteogiuliacci.retrofit.MeteoBase;
import it.peldatra.meteogiuliacci.retrofit.MeteoEsteso;
import it.peldatra.meteogiuliacci.retrofit.test.CustomCallBack;
import it.peldatra.meteogiuliacci.tools.Controller;
import it.peldatra.meteogiuliacci.tools.GraphicTools;
import it.peldatra.meteogiuliacci.tools.Ids;
import it.peldatra.meteogiuliacci.tools.PositionUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements the Play Services connection and location callbacks itself, so setUpLocationApi and
 * startLocationUpdates pass this activity as the listener and the chain continues in onConnected
 * and onLocationChanged.
 */
public class SplashActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,LocationListener{

    /**
     * Request code only passed by checkPlayServices in its direct call to onActivityResult;
     * it must differ from REQUEST_CHECK_SETTINGS so the switch there can tell the two paths apart.
     */
    private static final int REQUEST_GOOGLE_PLAY_SERVICES = 1562456146;

    /**
     * Request code given to startResolutionForResult; the settings dialog's answer comes back
     * through onActivityResult under this code.
     */
    private static final int REQUEST_CHECK_SETTINGS = 150;
    /**
     * Built in createLocationRequest and reused from its settings callback when updates are
     * started, so it must be set before that callback runs.
     */
    private LocationRequest mLocationRequest;

    /**
     * Created anew on every initInterstitial call; its listener decides when video() runs.
     */
    private PublisherInterstitialAd mPublisherInterstitialAd;
    /**
     * Kept invisible while the video prepares and shown again in onPrepared, so the user never
     * sees an empty player.
     */
    private RelativeLayout container;
    private VideoView video;
    MediaPlayer mediaPlayer = null;
    private LinearLayout play;
    private TextView closeVideo;

    boolean mute = false;



    @Override
    @SuppressLint("HardwareIds")
    protected void onCreate(Bundle savedInstanceState) {
        // Firebase must be initialized here because chiamataConfig later asks FirebaseInstanceId
        // for the token.
        super.onCreate(savedInstanceState);
        FirebaseApp.initializeApp(this);
        GraphicTools.setTypeFace(this);
        setContentView(R.layout.activity_splash);
        container = (RelativeLayout) findViewById(R.id.splash_video_container);
        play = (LinearLayout) findViewById(R.id.play_video);
        closeVideo = (TextView) findViewById(R.id.close_video);
        video = (VideoView) findViewById(R.id.splash_video);
        // Every service call in the chain goes through Controller's Retrofit instance, so it has
        // to be initialized before checkPlayServices can reach the network.
        Controller.getInstance().initRetrofit();
        // Starts the whole launch chain; nothing else in onCreate depends on its outcome.
        checkPlayServices();
        // Stores the device's ANDROID_ID in a static field for use outside this activity.
        Ids.DEVICE_ID = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes every notification this app has posted while the app is opening.
        notificationManager.cancelAll();
        // The video is paused after its first frames in onPrepared, so this button resumes it and
        // hides itself; the completion listener then opens Home_.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(video != null){
                    video.start();
                    play.setVisibility(View.GONE);
                }
            }
        });
        // Lets the user skip the video: playback stops and Home_ opens at once, and finish() drops
        // the splash from the back stack.
        closeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(video != null){
                    video.stopPlayback();
                    Intent i = new Intent(SplashActivity.this,Home_.class);
                    startActivity(i);
                    finish();
                }
            }
        });
    }

    /**
     * Every path through the listener ends in video(chiaveVideo): closed ad, failed load, or a
     * load that reports not ready, so the splash always moves on. The caller must have checked
     * that the config is loaded, since the ad unit id is read from it.
     */
    private void initInterstitial(final String chiaveVideo) {
        mPublisherInterstitialAd = new PublisherInterstitialAd(SplashActivity.this);
        mPublisherInterstitialAd.setAdUnitId(Controller.getInstance().getConfig().getSplashInterstitial().getId());
        mPublisherInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                video(chiaveVideo);
            }

            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it is ready; if it is not, the video starts instead so
                // the user is not left on a blank screen.
                if (mPublisherInterstitialAd.isLoaded()) {
                    mPublisherInterstitialAd.show();
                } else {
                    video(chiaveVideo);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                video(chiaveVideo);
            }
        });
        // The listener is set before the load is requested, so no load event can arrive before it
        // exists.
        requestNewInterstitial();
    }

    private void requestNewInterstitial() {
        // A plain request with no targeting; the result is reported to the listener set in
        // initInterstitial.
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
        mPublisherInterstitialAd.loadAd(adRequest);
    }

    /**
     * Three outcomes: Play Services available continues the chain; an update being required shows
     * a dialog whose Yes closes the app; any other code only shows a toast, and no further step is
     * started.
     */
    private void checkPlayServices() {
        // Check device for Play Services. If check succeeds, proceed with
        //  the location setup.
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int resultCode = availability.isGooglePlayServicesAvailable(this);
        if (resultCode == ConnectionResult.SUCCESS) {
            // Calls onActivityResult directly with RESULT_OK so the available case goes through
            // the same branch as a result returned by the system.
            onActivityResult(REQUEST_GOOGLE_PLAY_SERVICES, RESULT_OK, null);
        } else if(resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Per utilizzare l'app devi aggiornare i servizi di Google");
            builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SplashActivity.this.finish();
                }
            });
            builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            // Not cancelable, so the user has to pick a button instead of dismissing the dialog by
            // pressing back.
            builder.setCancelable(false);
            builder.create().show();

        } else {
            // Turns the availability code into readable text for the toast.
            String errorString = GoogleApiAvailability.getInstance().getErrorString(resultCode);
            Toast.makeText(this, errorString, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Handles two sources: the location settings resolution started in createLocationRequest,
        // and the synthetic Play Services result from checkPlayServices. Other codes go to
        // the superclass.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    // The user accepted the settings change; the connected client is
                    // disconnected, a fresh one is built and connected, and onConnected runs
                    // createLocationRequest again, which now starts updates.
                    case RESULT_OK:
                        //SUCCESSO !
                        PositionUtils.getInstance().getGoogleApiClient().disconnect();
                        setUpLocationApi(this,this);
                        break;
                    // The user refused the settings change, so the app goes on with a stored
                    // locality instead of a fix.
                    case RESULT_CANCELED:
                        //CANCELLATO HA DETTO NO !
                        startAppWithNoGPS();
                        break;
                    default:
                        break;
                }
                break;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // If permission is already held the client connects now; otherwise
                // checkForPermission has sent the request and onRequestPermissionsResult continues
                // the chain.
                if (resultCode == RESULT_OK) {
                    if(checkForPermission()){
                        setUpLocationApi(this,this);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, intent);
                break;
        }
    }

    /**
     * Returns true only when fine location is not denied. When it is denied it starts the system
     * permission request and returns false at once, because the answer arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkForPermission() {
        boolean perm = false;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_DENIED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                // Both branches send the same request; they differ only in what they log.
                Log.d(Ids.LOG_TAG, "EXPLAIN");
                //This is called if user has denied the permission before
                //In this case I am just asking the permission again
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
                Log.d(Ids.LOG_TAG, "ASK");
            }
        } else {
            perm = true;
        }
        return perm;
    }

    /**
     * Stores the client in the PositionUtils singleton so that createLocationRequest,
     * startLocationUpdates and onLocationChanged all use this same client. connect() is
     * asynchronous, and its result arrives in onConnected or onConnectionFailed.
     */
    private void setUpLocationApi(GoogleApiClient.ConnectionCallbacks callback, GoogleApiClient.OnConnectionFailedListener connectionFailed) {
        Log.d(Ids.LOG_TAG, "SET UP LOCATION API");
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(callback)
                .addOnConnectionFailedListener(connectionFailed)
                .addApi(LocationServices.API)
                .build();
        PositionUtils.getInstance().setGoogleApiClient(googleApiClient);
        PositionUtils.getInstance().getGoogleApiClient().connect();
    }


    /**
     * The client is connected, so the settings check can run; the chain goes on from there.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(Ids.LOG_TAG, "CONNECTED HOME");
        createLocationRequest();
    }

    /**
     * Only logs; no step of the chain is restarted.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(Ids.LOG_TAG, "CONNECTION SUSPENDED");
    }

    /**
     * Only logs, so a failed connection leaves the splash waiting with no further step.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d(Ids.LOG_TAG, "CONNECTION FAILED");
    }

    /**
     * Only the first fix is used: the position is saved in PositionUtils, updates are removed at
     * once, and one reverse lookup is started, so later fixes cannot start a second chain.
     */
    @Override
    public void onLocationChanged(Location location) {
        PositionUtils.getInstance().updateLocation(location);
        LocationServices.FusedLocationApi.removeLocationUpdates(PositionUtils.getInstance().getGoogleApiClient(),this);
        chiamataListaComuniByLocation(location);
    }

    /**
     * Builds the "lat,lon" query from the raw doubles; for example latitude 41.9 and longitude
     * 12.5 give "41.9,12.5".
     */
    private void chiamataListaComuniByLocation(Location location) {
        chiamataListaComuniByPosizione(String.valueOf(location.getLatitude()) + "," + String.valueOf(location.getLongitude()));
    }

    /**
     * Asks the server for the comuni near the position. A non-empty list makes its first element
     * the current locality and moves on to the config. An empty list falls back to
     * startAppWithNoGPS.
     */
    private void chiamataListaComuniByPosizione(String latLon){
        Call<APIResult<List<Localita>>>call =  Controller.getInstance().getMeteoGiuliacciService().getListaComuniByPosizione(latLon);
        call.enqueue(new CustomCallBack<List<Localita>>(){

            @Override
            public void onResponseOK(Response<APIResult<List<Localita>>> response) {
                Log.d(Ids.LOG_TAG, "RESPONSE OK LISTA COMUNI");
                if (response.body().getData().size() != 0) {
                    // The first element becomes the current locality; the rest of the list is
                    // ignored.
                    Controller.getInstance().setCurrentLocalita(response.body().getData().get(0));
                    chiamataConfig();
                } else {
                    startAppWithNoGPS();
                }
            }

            @Override
            public void onResponseError(String errorMessage) {
                Log.d(Ids.LOG_TAG, "RESPONSE OK LISTA COMUNI");
                // A server error ends the app: the dialog cannot be cancelled and its only button
                // finishes the activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

            }

            @Override
            public void onNetError() {
                Log.d(Ids.LOG_TAG, "RESPONSE NET ERROR");
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                // The dialog is shown only while the activity is not finishing, because showing a
                // dialog on a finishing activity can fail.
                if(!isFinishing()) {
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Sends the Firebase token with the config request. The response is stored in Controller, then
     * the local "comuni" table decides the branch: if it is empty or devoAggiornare says so, the
     * full list is downloaded first. Otherwise the forecasts load at once for the current
     * locality, or the app opens without one.
     */
    private void chiamataConfig(){
        Log.d(Ids.LOG_TAG,"CONFIG TOKEN");
        Call<APIResult<Config>>call = Controller.getInstance().getMeteoGiuliacciService().getConfig(FirebaseInstanceId.getInstance().getToken());
        call.enqueue(new CustomCallBack<Config>(){

            @Override
            public void onResponseOK(Response<APIResult<Config>> response) {
                Controller.getInstance().setConfig(response.body().getData());
                // Counts the rows already in the comuni table; 0 means no list was ever stored and
                // forces a download.
                long entries = DatabaseUtils.queryNumEntries(DbHelper.getInstance(SplashActivity.this).getReadableDatabase(), DbHelper.COMUNI_TABLE_NAME);
                // The push-notification locality is only overwritten when the config has one, so
                // an earlier value in Controller survives a config without it.
                if(response.body().getData().getLocalitaPushNotification() != null) {
                    Controller.getInstance().setLocalitaPushNotification(response.body().getData().getLocalitaPushNotification());
                }
                if (entries == 0 || devoAggiornare(response.body().getData().getUltimoAggiornamentoComuni())) {
                    Log.d(Ids.LOG_TAG,"DEVO AGGIORNARE");
                    chiamataListaComuni();
                }else{
                    Log.d(Ids.LOG_TAG,"NON DEVO AGGIORNARE QUERY");
                    // A null current locality means neither the position nor the stored history
                    // gave one, so the forecast calls are skipped.
                    if(Controller.getInstance().getCurrentLocalita() != null) {
                        startApp(Controller.getInstance().getCurrentLocalita().getCodice());
                    }else{
                        startAppCercaComuni();
                    }
                }
            }

            @Override
            public void onResponseError(String errorMessage){
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

            }

            @Override
            public void onNetError(){
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * Parses the server date as yyyy-MM-dd with the default locale, which gives midnight at the
     * start of that day. It returns true only when the current time is still before that instant,
     * so a date later than today gives true and today or earlier gives false. A string that does
     * not parse is logged and gives false.
     */
    private boolean devoAggiornare(String ultimoAggiornamentoComuni) {
        final String SERVER_AGGIORNAMENTO = "yyyy-MM-dd";
        SimpleDateFormat parserServer = new SimpleDateFormat(SERVER_AGGIORNAMENTO,Locale.getDefault());
        boolean update = false;
        try {
            Date dateServer = parserServer.parse(ultimoAggiornamentoComuni);
            Date now = new Date();
            update = now.before(dateServer);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return  update;
    }

    /**
     * Loads the week forecast first and stores it in Controller, then the day forecast through
     * chiamataHome, so both are in place before Home_ opens. Callers only get here with a non-null
     * current locality.
     */
    private void startApp(final String codice) {
        Controller.getInstance().chiamataDettaglioSettimana(Controller.getInstance().getCurrentLocalita().getCodice(), new CustomCallBack<List<MeteoEsteso>>() {

            @Override
            public void onResponseOK(Response<APIResult<List<MeteoEsteso>>> response) {
                Controller.getInstance().setCurrentWeek(response.body().getData());
                chiamataHome(codice);
            }

            @Override
            public void onResponseError(String errorMessage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }

            @Override
            public void onNetError() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * Stores the day list and today's date, records the locality in the history table, picks a
     * video key from the day list, then swaps the current locality for the row read from the
     * database by the same code before going on to the ad and the video.
     */
    private void chiamataHome(final String codice) {
        Controller.getInstance().chiamataHome(codice,Controller.getInstance().getToday(), new CustomCallBack<List<MeteoBase>>() {

            @Override
            public void onResponseOK(Response<APIResult<List<MeteoBase>>> response) {
                Controller.getInstance().setCurrentDate(new Date());
                Controller.getInstance().setCurrentDay(response.body().getData());
                // The second flag passed to insertOrUpdateComuneStorico is true only when a
                // push-notification locality exists and its code matches the current one, ignoring
                // case; the third flag is always true.
                if(Controller.getInstance().getLocalitaPushNotification() != null){
                    if(Controller.getInstance().getCurrentLocalita().getCodice().equalsIgnoreCase(Controller.getInstance().getLocalitaPushNotification().getCodice())){
                        DbHelper.getInstance(SplashActivity.this).insertOrUpdateComuneStorico(Controller.getInstance().getCurrentLocalita().getCodice(),true,true);
                    }else{
                        DbHelper.getInstance(SplashActivity.this).insertOrUpdateComuneStorico(Controller.getInstance().getCurrentLocalita().getCodice(),false,true);
                    }
                }else{
                    DbHelper.getInstance(SplashActivity.this).insertOrUpdateComuneStorico(Controller.getInstance().getCurrentLocalita().getCodice(),false,true);
                }
                // Finds the first entry for which Controller.isBefore is true and takes the key of
                // the entry just before it, wrapping to the last entry when the match is at index
                // 0. With four entries, a first match at index 2 takes index 1's key and a match
                // at index 0 takes index 3's. When nothing matches, the key stays empty.
                boolean trovato = false;
                String chiaveVideo = "";
                for(int i = 0;i < Controller.getInstance().getCurrentDay().size();i++){
                    MeteoBase current = Controller.getInstance().getCurrentDay().get(i);
                    // The trovato flag keeps later matches from overwriting the key chosen for the
                    // first one.
                    if(!trovato && Controller.getInstance().isBefore(current.getData())){
                        if(i==0){
                            chiaveVideo = Controller.getInstance().getCurrentDay().get(Controller.getInstance().getCurrentDay().size() - 1).getChiaveVideo();
                        }else{
                            chiaveVideo = Controller.getInstance().getCurrentDay().get(i - 1).getChiaveVideo();
                        }
                        trovato = true;
                    }
                }
                // Replaces the server's Localita with the database row for the same code, so Home_
                // gets the locally stored record.
                Localita localita = DbHelper.getInstance(SplashActivity.this).queryLocalitaByIstat(Controller.getInstance().getCurrentLocalita().getCodice());
                Controller.getInstance().setCurrentLocalita(localita);
                startAppCheckInterstitial(chiaveVideo);
            }

            @Override
            public void onResponseError(String errorMessage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }

            @Override
            public void onNetError() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }


    /**
     * Downloads the full comuni list and stores it in the database, then takes the same branch as
     * chiamataConfig does when no download is needed.
     */
    private void chiamataListaComuni(){
        Call<APIResult<List<Localita>>>call = Controller.getInstance().getMeteoGiuliacciService().getListaComuni();
        call.enqueue(new CustomCallBack<List<Localita>>(){

            @Override
            public void onResponseOK(Response<APIResult<List<Localita>>> response) {
                // The list is inserted before any forecast call, so the queryLocalitaByIstat
                // lookup in chiamataHome can find the current code.
                DbHelper.getInstance(SplashActivity.this).insertComuni(response.body().getData());
                if(Controller.getInstance().getCurrentLocalita() != null) {
                    startApp(Controller.getInstance().getCurrentLocalita().getCodice());
                }else{
                    startAppCercaComuni();
                }
            }

            @Override
            public void onResponseError(String errorMessage){
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(errorMessage);
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();

            }

            @Override
            public void onNetError(){
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage(getString(R.string.net_error));
                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                });
                builder.setCancelable(false);
                builder.create().show();
            }
        });
    }

    /**
     * Used when there is no current locality: no forecast is loaded and an empty video key goes on
     * to the ad check.
     */
    private void startAppCercaComuni() {
        startAppCheckInterstitial("");
    }

    /**
     * The interstitial runs only when the config is loaded and its splash interstitial is marked
     * visible; in every other case the video step starts directly.
     */
    private void startAppCheckInterstitial(String chiaveVideo){
        if(Controller.getInstance().getConfig() != null && Controller.getInstance().getConfig().getSplashInterstitial().isVisible()) {
            initInterstitial(chiaveVideo);
        }else{
            video(chiaveVideo);
        }
    }

    /**
     * Looks up a raw resource by name in this package; getIdentifier returns 0 when no such
     * resource exists.
     */
    private int checkVideoExistence(String videoFileName) {
        return getResources().getIdentifier(videoFileName, "raw", getPackageName());
    }

    /**
     * A key with no matching raw resource opens Home_ at once. Otherwise the video is prepared,
     * shown briefly and paused for the play button. Its end, an error, or the close button all
     * open Home_ and finish this activity.
     */
    private void video(String chiaveVideo) {
        Log.d(Ids.LOG_TAG,"RESOURCE VIDEO: " + chiaveVideo);
        int res = checkVideoExistence(chiaveVideo);
        if(res == 0){
            Log.d(Ids.LOG_TAG,"START NO VIDEO: ");
            Intent i = new Intent(SplashActivity.this,Home_.class);
            startActivity(i);
            finish();
        }else{
            // Hidden until onPrepared, so the layout does not show before the first frame is
            // ready.
            container.setVisibility(View.INVISIBLE);
            String videoPath = "android.resource://" + getPackageName() + "/" + res;
            video.setVideoURI(Uri.parse(videoPath));
            video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer = mp;
                    Log.d(Ids.LOG_TAG,"PREPARED VIDEO");
                    container.setVisibility(View.VISIBLE);
                    // Playing and then pausing after 500 ms puts the first frames on screen
                    // without running the whole video; the play button resumes it.
                    video.start();
                    // Show the first frames, then wait for the user to press play
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            video.pause();
                        }
                    }, 500);
                }
            });
            video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    Intent i = new Intent(SplashActivity.this, Home_.class);
                    startActivity(i);
                    finish();
                }
            });
            // Returning true marks the error as handled, so VideoView shows no error dialog of its
            // own and Home_ is started only once, from here.
            video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    Log.d(Ids.LOG_TAG,"ERRORE VIDEO");
                    video.stopPlayback();
                    Intent intent = new Intent(SplashActivity.this,Home_.class);
                    startActivity(intent);
                    finish();
                    return true;
                }
            });
        }
    }



    /**
     * Asks for high-accuracy updates every 10000 ms and first checks whether the device settings
     * allow them. Success starts the updates; a fixable setting opens the system dialog, whose
     * answer returns to onActivityResult; an unfixable setting shows an alert whose OK button does
     * nothing, so the chain stops there.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10 * 1000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(PositionUtils.getInstance().getGoogleApiClient(), builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.d(Ids.LOG_TAG, "CONNECTED SUCCESS");
                        startLocationUpdates(mLocationRequest);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.d(Ids.LOG_TAG, "CONNECTED RESOLUTION");
                        try {
                            // The dialog's answer arrives in onActivityResult under
                            // REQUEST_CHECK_SETTINGS; if the intent cannot be sent, the exception
                            // is only printed.
                            status.startResolutionForResult(SplashActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.d(Ids.LOG_TAG, "CONNECTED UNAVAILABLE");
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                        builder.setMessage("Hai scelto di non condividere la tua posizione. Senza la tua posizione non possiamo far funzionare l'app");
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        builder.setCancelable(false);
                        // Same guard as in the network error dialog: nothing is shown on an
                        // activity that is already finishing.
                        if(!isFinishing()) {
                            builder.create().show();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The permission check is repeated because requestLocationUpdates needs fine or coarse
     * location; with neither granted no update is requested and no fix ever arrives. Fixes are
     * delivered to onLocationChanged.
     */
    private void startLocationUpdates(LocationRequest mLocationRequest) {
        Log.d(Ids.LOG_TAG, "CONNECTED START");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(PositionUtils.getInstance().getGoogleApiClient(),mLocationRequest, this);
        }
    }


    //METODO PER GESTIRE RISULTATO VERIFICA PERMESSO POSIZIONE
    public final static int MY_PERMISSIONS_REQUEST_LOCATION = 121;

    /**
     * Only the location request code is handled, and the superclass is not called. A grant builds
     * and connects the location client; a denial, or an empty result array from a cancelled
     * request, opens the app without a position.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: set up the location API
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        setUpLocationApi(this,this);
                    }

                } else {
                    // permission denied: start without the position
                    startAppWithNoGPS();
                }
                return;
            }

    }

    /**
     * Takes the first row returned by queryLocalitaJoin as the current locality when there is one.
     * The config is fetched in both cases, and with no locality set the chain later reaches
     * startAppCercaComuni.
     */
    private void startAppWithNoGPS() {
        Log.d(Ids.LOG_TAG, "START NO GPS");
        LinkedList<Localita> localitas = DbHelper.getInstance(this).queryLocalitaJoin();
        if (localitas.size() != 0) {
            // Only set when the list is not empty, because getFirst on an empty LinkedList throws
            // NoSuchElementException.
            Controller.getInstance().setCurrentLocalita(localitas.getFirst());
            chiamataConfig();
        } else {
            chiamataConfig();
        }
    }
}

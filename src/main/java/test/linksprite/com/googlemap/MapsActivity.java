/*
 * Tracks one device on a Google Map by polling its info from the cloud and showing its position
 * and battery level. A background HandlerThread fires a poll 1 s after creation and again 20 s
 * after each response or error. Each poll calls getHttpDevinfo with the deviceid and jwt from the
 * intent. The inner location source turns reported coordinates into location updates, markers and
 * camera moves, and the same response sets the battery icon and percentage. Lifecycle methods
 * pause and resume that source and quit the polling thread on destroy.
 */
package test.linksprite.com.googlemap;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

import test.linksprite.com.googlemap.APP.App;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private GoogleMap mMap;

    private LongPressLocationSource mLocationSource;

    private HttpUtils mHttps;

    private String jwt;

    private TextView tv_enery;
    private ImageView img_enery;
    private String deviceid;
    private SweetAlertDialog loading;
    private Handler handler;
    /**
     * Started in onCreate before the handler is built on its looper, and quit in onDestroy, which
     * drops polls still queued.
     */
    private HandlerThread handlerThread = new HandlerThread("map_tracker");
    /**
     * Last parsed device coordinate; kept even while updates are not pushed to the map.
     */
    LatLng position;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
        //通过handler获取下一个数据
        handlerThread.start();
        // Runs on the background HandlerThread. initdata only queues a Volley request, and Volley
        // delivers the listener calls on the main thread, which is where the views are updated.
        // Offline, HttpUtils calls the error listener here at once.
        handler=new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                mLocationSource.initdata();
                return false;
            }
        });
        mLocationSource = new LongPressLocationSource();
        // Shown until the first poll answers or fails; both listeners dismiss it.
        loading=new SweetAlertDialog(MapsActivity.this, SweetAlertDialog.PROGRESS_TYPE);
        loading.setTitleText("Loading...");
        loading.show();
        deviceid=getIntent().getStringExtra("deviceid");
        jwt=getIntent().getStringExtra("jwt");
        App app=(App) getApplication();
        mHttps=app.getHttpUtils();
        img_enery=(ImageView)findViewById(R.id.top_text);
        tv_enery=(TextView)findViewById(R.id.tv_enery);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // The first poll runs after 1 s. Later polls are scheduled from a parsed response or an
        // error, so a missing JSON key stops polling.
        handler.sendEmptyMessageDelayed(1,1000);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        mMap = map;
        map.setLocationSource(mLocationSource);

        // Either fine or coarse permission is enough, and below API 23 no runtime check is made.
        // Without permission the location layer stays off, so the map never activates the source,
        // mListener stays null, and polls only refresh the battery display.
        if (Build.VERSION.SDK_INT < 23 ||
                checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                ||checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
            map.setMyLocationEnabled(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLocationSource.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mLocationSource.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handlerThread.quit();
    }

    /**
     * Supplies the map's my-location layer with positions from the server instead of the phone's
     * own location.
     */
    private class LongPressLocationSource implements LocationSource{
        private OnLocationChangedListener mListener;

        /**
         * Set by the activity's onPause and cleared by onResume; while true, polls still run but
         * the map is not updated.
         */
        private boolean mPaused;

        @Override
        public void activate(OnLocationChangedListener listener) {
            mListener = listener;
        }

        @Override
        public void deactivate() {
            mListener=null;
        }

        /**
         * Called on the polling thread for each message. It only queues the request, and the next
         * message is posted from inside the callbacks, so at most one poll is pending at a time.
         */
        public void initdata(){
            mHttps.getHttpDevinfo(new Response.Listener<JSONObject>(){

                @Override
                public void onResponse(JSONObject s) {
                    try {
                        if(loading!=null)
                        loading.dismiss();
                        // Coordinates are read only when params.tp is "A"; any other value skips
                        // to the battery reading and keeps the last marker.
                        if(s.getJSONObject("params").getString("tp").equals("A")){
                            String latitude=s.getJSONObject("params").getString("latitude");
                            String longitude=s.getJSONObject("params").getString("longitude");

                            double la=setLatLonPoint(latitude);
                            double lo=setLatLonPoint(longitude);
                            Log.e("MAIN","la="+la+" lo="+lo);
                            position = new LatLng(la, lo);
                            // While paused, or before activate, it is only kept in position.
                            // Each update adds a new marker and leaves the earlier ones in place.
                            if (mListener != null && !mPaused) {
                                Location location = new Location("LongPressLocationProvider");
                                location.setLatitude(position.latitude);
                                location.setLongitude(position.longitude);
                                location.setAccuracy(100);
                                mListener.onLocationChanged(location);
                                // Each update recentres the camera at zoom level 12, overriding
                                // any zoom the user set.
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 12));
                                mMap.addMarker(new MarkerOptions().position(new LatLng(la, lo)).title("Marker"));
                            }
                        }
                        String cbc = s.getJSONObject("params").getString("cbc");
                        // Battery level bands: 45 passes the 30 check and meets i <= 50, giving
                        // anim3 and the text "45%". Values of 0 or less give anim0; values above
                        // 100 leave the previous image while the text still shows the number.
                        int i = Integer.parseInt(cbc);
                        if (i <= 0) {
                            img_enery.setImageResource(R.drawable.anim0);
                        } else if (i <= 10) {
                            img_enery.setImageResource(R.drawable.anim1);
                        } else if (i <= 30) {
                            img_enery.setImageResource(R.drawable.anim2);
                        } else if (i <= 50) {
                            img_enery.setImageResource(R.drawable.anim3);
                        } else if (i <= 80) {
                            img_enery.setImageResource(R.drawable.anim4);
                        } else if (i <= 100) {
                            img_enery.setImageResource(R.drawable.anim5);
                        }
                        tv_enery.setText(i + "%");
                        handler.sendEmptyMessageDelayed(1,20000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if(loading!=null)
                    loading.dismiss();
                    // Errors, including the offline NoConnectionError, retry on the same 20 s
                    // cadence.
                    handler.sendEmptyMessageDelayed(1,20000);
                }
            }, deviceid,jwt);
        }

        // Converts a ddmm.mmmm style coordinate to decimal degrees
        private double setLatLonPoint(String re) {
            // Converts only when the dot is followed by at least three digits: "3723.2475" gives a
            // = 37.232475, b = 37, c = 23.2475 / 60 ≈ 0.387458, so 37.387458. "37.5" or "3723" is
            // returned as parsed, and an empty or null string gives 0. Negative input keeps its
            // sign, since the int cast truncates toward zero.
            double lon;
            if(!TextUtils.isEmpty(re)){
                String gpsPoint = re.contains(".") ? re.substring(re.indexOf(".")) : "";
                lon = Double.parseDouble(re);
                if (gpsPoint.length() >= 4 ) {
                    double a = (lon / 100);
                    int b = (int) a;
                    double c = (a - b) * 100 / 60;
                    lon = b + c;
                }
            }
            else{
                lon=0;
            }
            return lon;
        }

        public void onPause(){
            mPaused=true;
        }

        public void onResume(){
            mPaused=false;
        }

    }
}

/*
 * Sends the four device-cloud calls used by the app: login POST, device add POST, device list GET
 * and single device GET, all against Constant.URL. Every instance queues into the one static
 * RequestQueue. The context field serves both the connectivity check and the offline toast. Calls
 * other than login carry the caller's token as an Authorization Bearer header. Results and errors
 * reach callers only through the listeners they pass, so callers manage their own dialogs and
 * navigation.
 */
package test.linksprite.com.googlemap;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Wraps the device-cloud Volley calls. Each call first checks connectivity and, when offline,
 * shows a toast and hands errorListener a NoConnectionError instead of sending. Otherwise it
 * queues the request 200 ms later from a new Timer thread.
 */
public class HttpUtils {
    /**
     * Static and replaced by each constructor call, so all instances use the queue built by the
     * most recently created one.
     */
    public static RequestQueue mRequestQueue;

    private JsonObjectRequest loginInfo;

    private JSONObject loginJson;

    private ImageRequest imageRequest;

    private int languageType = 1;

    private boolean isAvailable = true;

    private static HttpUtils mHttp;

    /**
     * Used for the connectivity check and the toast; setContext swaps it and returns this so calls
     * can be chained.
     */
    private Context context;

    public HttpUtils(Context context) {
        this.context = context;
        mRequestQueue = Volley.newRequestQueue(context);
    }

    public HttpUtils setContext(Context context) {
        this.context = context;
        return this;
    }

    public void getHttpData(JSONObject jsonData,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        if (NetWorkConnectionsUtils.getNetWorkConn(context).isNetworkAvailable()) {
            // Login posts jsonData as the body with no Authorization header.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.URL + Constant.LOGIN, jsonData, listener,
                    errorListener);
            // Each call creates its own Timer, whose thread adds the request to the queue after
            // 200 ms; Volley then delivers the listener calls on the main thread.
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.e("adad", "qingqiu");
                    mRequestQueue.add(jsonObjectRequest);
                }
            };
            timer.schedule(task, 200);
        } else {
            Toast.makeText(context, "无网", Toast.LENGTH_SHORT).show();
            // The offline path calls errorListener synchronously on the caller's thread before
            // returning, so callers see a NoConnectionError just as they would a failed request.
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    public void addDevice( JSONObject jsonData,
                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
                           final String awt) {
        // Posts jsonData to URL + DEV + ADD; the token is final so the anonymous request can read
        // it later, when Volley asks for headers.
        if (NetWorkConnectionsUtils.getNetWorkConn(context).isNetworkAvailable()) {
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, Constant.URL + Constant.DEV + Constant.ADD, jsonData, listener,
                    errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + awt);
                    return params;
                }
            };
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.e("adad", "qingqiu");
                    mRequestQueue.add(jsonObjectRequest);
                }
            };
            timer.schedule(task, 200);
        } else {
            Toast.makeText(context, "无网", Toast.LENGTH_SHORT).show();
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    public void getHttpDeivelist(Response.Listener<String> listener,
                                 Response.ErrorListener errorListener,
                                 final String awt) {
        if (NetWorkConnectionsUtils.getNetWorkConn(context).isNetworkAvailable()) {
            // The device list comes back as the raw response string; callers parse it themselves.
            final StringRequest stringRequest = new StringRequest(Request.Method.GET, Constant.URL + Constant.DEV,listener,
                    errorListener){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer "+awt);
                    return params;
                }
            };
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.e("adad", "qingqiu");
                    mRequestQueue.add(stringRequest);
                }
            };
            timer.schedule(task, 200);
        } else {
            Toast.makeText(context, "无网", Toast.LENGTH_SHORT).show();
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

    public void getHttpDevinfo(Response.Listener<JSONObject> listener,
                               Response.ErrorListener errorListener, String deviceid,
                               final String awt) {
        if (NetWorkConnectionsUtils.getNetWorkConn(context).isNetworkAvailable()) {
            // deviceid is appended unencoded: "abc" requests Constant.URL +
            // "/api/user/device/abc". No body is sent.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, Constant.URL + Constant.DEV+"/"+deviceid,
                    null, listener, errorListener
            ) {
                @Override
                public Map<String, String> getHeaders()
                        throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    // This GET also sets Content-Type explicitly alongside the bearer token.
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", "Bearer "+ awt);
                    return params;
                }
            };
            Timer timer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    Log.e("adad", "qingqiu");
                    mRequestQueue.add(jsonObjectRequest);
                }
            };
            timer.schedule(task, 200);
        } else {
            Toast.makeText(context, "无网", Toast.LENGTH_SHORT).show();
            errorListener.onErrorResponse(new NoConnectionError());
        }
    }

}

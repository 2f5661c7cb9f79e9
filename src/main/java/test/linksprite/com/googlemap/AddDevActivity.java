/*
 * Adds a device to the user's cloud account, either from a scanned QR code or from values typed
 * in. The camera scanner starts on resume. Its first result stops scanning, swaps the preview for
 * the form and fills the device id and key; the user supplies the name. The next button posts all
 * three values with the jwt from the launching intent, through the shared HttpUtils held by App,
 * while a progress dialog shows. Once the server answers, or the user confirms a server error, it
 * opens MainActivity with the same jwt and closes itself.
 */
package test.linksprite.com.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.yoojia.zxing.qrcode.QRCodeSupport;

import org.json.JSONException;
import org.json.JSONObject;

import test.linksprite.com.googlemap.APP.App;

public class AddDevActivity extends AppCompatActivity {

    private QRCodeSupport mQRCodeScanSupport;

    private FrameLayout scan;
    private LinearLayout afterScanContainer;
    EditText deviceIdField;
    EditText keyField;
    EditText nameField;
    CardView qrNextButton;
    private HttpUtils mHttps;
    /**
     * Bearer token from the "jwt" intent extra; sent with addDevice and handed on to MainActivity.
     */
    private String jwt;
    /**
     * Progress dialog shared by the click handler and both network callbacks, which dismiss it.
     */
    private SweetAlertDialog addDialog=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qr_capture);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        jwt = getIntent().getStringExtra("jwt");
        App app = (App) getApplication();
        mHttps = app.getHttpUtils();
        scan = (FrameLayout) findViewById(R.id.scanner_frame);
        deviceIdField = (EditText) findViewById(R.id.macField);
        keyField = (EditText) findViewById(R.id.keyField);
        nameField = (EditText) findViewById(R.id.nameField);
        qrNextButton = (CardView) findViewById(R.id.qr_next_button);

        qrNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed; if any is empty after trimming the click does
                // nothing and shows no message, so the dialog only appears when a request is
                // actually sent.
                String deviceid=deviceIdField.getText().toString().trim();
                String key=keyField.getText().toString().trim();
                String name=nameField.getText().toString().trim();
                Log.e("AddDevActivity",deviceid+" "+name);
                if (addDialog == null) {
                    addDialog = new SweetAlertDialog(AddDevActivity.this, SweetAlertDialog
                            .PROGRESS_TYPE);
                }
                addDialog.setTitleText("Loading...");
                if (!TextUtils.isEmpty(deviceid) && !TextUtils.isEmpty(key) && !TextUtils.isEmpty(name)){
                    addDialog.show();
                    addDev(name,deviceid,key);
                }
            }
        });

        afterScanContainer = (LinearLayout) findViewById(R.id.afterScanContainer);
        addDialog = new SweetAlertDialog(AddDevActivity.this, SweetAlertDialog
                .PROGRESS_TYPE);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
        // The listener only receives a non-null result; it stops auto scanning before showing the
        // form and filling the fields.
        mQRCodeScanSupport = new QRCodeSupport(surfaceView, new QRCodeSupport.OnResultListener() {
            @Override
            public void onScanResult(String notNullResult) {
                mQRCodeScanSupport.stopAuto();
                showResults(); // 显示界面
                handleDecodeInternally(notNullResult);
            }
        });

    }

    /**
     * Expects at least two comma-separated parts, each four or more characters long, and drops the
     * first three characters of each: "XX=12345,YY=abcde" fills "12345" and "abcde". Extra parts
     * are ignored. Data with no comma or with a shorter part leaves both fields unchanged, so the
     * user can type them. The name field is never touched.
     */
    private boolean handleDecodeInternally(String data) {
        boolean hasMsg = false;

        if (data.contains(",")){
            String [] splitContents = data.split(",");
            if(splitContents.length>=2&&splitContents[0].length()>=4&&splitContents[1].length()>=4) {
                String deviceid = splitContents[0].substring(3);
                String key = splitContents[1].substring(3);
                deviceIdField.setText(deviceid);
                keyField.setText(key);
            }
        }
        return hasMsg;
    }

    /**
     * Shows the form and removes the scanner frame from the layout.
     */
    protected void showResults() {
        afterScanContainer.setVisibility(View.VISIBLE);
        scan.setVisibility(View.GONE);
    }

    /**
     * Posts name, the fixed group, deviceid and apikey, with jwt as the bearer token. A response
     * with an "error" key shows an error dialog and still moves on to MainActivity once
     * confirmed. Any other response moves on at once. A network failure keeps the user on this
     * screen.
     */
    private void addDev(String name,String deviceid,String key){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            // The group is always Constant.DEVICENAME, so every device added here goes into the
            // same group.
            jsonObject.put("group", Constant.DEVICENAME);
            jsonObject.put("deviceid", deviceid);
            jsonObject.put("apikey", key);
            Log.e("Add",name+" "+deviceid);
            mHttps.addDevice(jsonObject, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    Log.e("add",jsonObject.toString());
                    // Dismissed before either outcome so the progress dialog never stays over the
                    // error dialog or the next screen.
                    if (addDialog!=null)
                        addDialog.dismiss();
                    if (jsonObject.has("error")){
                        try {
                            SweetAlertDialog sd=new SweetAlertDialog(AddDevActivity.this,SweetAlertDialog.ERROR_TYPE);
                            sd.setTitleText(jsonObject.getString("error"));
                            sd.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    startNext();
                                }
                            });
                            sd.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }else{
                        startNext();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (addDialog != null)
                        addDialog.dismiss();
                    // Also reached at once when HttpUtils finds no network, right after its toast;
                    // no retry is offered, so the user taps next again.
                    SweetAlertDialog sd=new SweetAlertDialog(AddDevActivity.this,SweetAlertDialog.ERROR_TYPE);
                    sd.setTitleText(getResources().getString(R.string.network_fail));
                    sd.show();
                }
            }, jwt);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Passes the jwt on and finishes this activity, so Back from MainActivity does not return to
     * the scanner.
     */
    private void startNext(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("jwt", jwt);
        startActivity(intent);
        finish();
    }

    /**
     * Created on the main thread while the activity is constructed, so the delayed start runs on
     * the main looper.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mDelayAutoTask = new Runnable() {

        @Override
        public void run() {
            if (mQRCodeScanSupport != null) {
                mQRCodeScanSupport.startAuto(500);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        mQRCodeScanSupport.onResume();
        // Auto scanning starts 500 ms after resume, once the scanner has had its own onResume;
        // onPause removes this pending start so it cannot fire on released camera resources.
        mHandler.postDelayed(mDelayAutoTask, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        /**
         * 重要：回收各种资源，不能使用已被释放的资源
         */
        mQRCodeScanSupport.onPause();
        mHandler.removeCallbacks(mDelayAutoTask);
    }

}

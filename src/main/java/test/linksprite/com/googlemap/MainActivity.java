/*
 * Shows the user's devices by name, using the jwt from the launching intent to fetch the device
 * list through the shared HttpUtils. Each reply entry adds its deviceid to deviceids and its name
 * to the adapter in the same step, so the two lists stay index-aligned. A tap uses the tapped
 * position to look up the deviceid for MapsActivity. The add button opens AddDevActivity. Both
 * pass the jwt along. A network error shows a failure dialog.
 */
package test.linksprite.com.googlemap;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import test.linksprite.com.googlemap.APP.App;

/**
 * Lists the user's devices by name. A tap opens the device on the map; the button opens the QR
 * scanner to add one.
 */
public class MainActivity extends AppCompatActivity {

    private String jwt;
    /**
     * This list runs parallel to the adapter: entry i here is the deviceid of the name shown at
     * row i.
     */
    private final List<String> deviceids = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        jwt = getIntent().getStringExtra("jwt");
        App app = (App) getApplication();
        // The adapter starts empty and is filled only when the device-list reply arrives, so taps
        // are possible only after that.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView deviceList = (ListView) findViewById(R.id.device_list);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MainActivity.this, MapsActivity.class);
                // The row position indexes the parallel list. For example, if the reply lists Car
                // then Bike, tapping row 1 sends Bike's deviceid.
                intent.putExtra("deviceid", deviceids.get(position));
                intent.putExtra("jwt", jwt);
                startActivity(intent);
            }
        });
        findViewById(R.id.add_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, AddDevActivity.class);
                intent.putExtra("jwt", jwt);
                startActivity(intent);
            }
        });
        // The list is requested on every onCreate. A fresh screen re-queries the server rather
        // than reusing an earlier reply.
        app.getHttpUtils().getHttpDeivelist(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONArray devices = new JSONArray(s);
                    for (int i = 0; i < devices.length(); i++) {
                        JSONObject device = devices.getJSONObject(i);
                        // getString throws if a key is missing, which ends the loop at that entry.
                        // Entries already added stay listed.
                        deviceids.add(device.getString("deviceid"));
                        adapter.add(device.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                SweetAlertDialog sd = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE);
                sd.setTitleText(getResources().getString(R.string.network_fail));
                sd.show();
            }
        }, jwt);
    }
}

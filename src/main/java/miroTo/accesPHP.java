/*
 * Four static helpers that each build one Volley request to a fixed endpoint on the same server
 * and add it to the activity's postQueue. Replies arrive later on the listeners and only reach the
 * log. rereadVolley GETs JSON directly, while kensaku POSTs and parses the string reply itself;
 * both pass the object to ChangeListView, which walks the SQL_TEST array. startVolley and
 * updateData POST fixed form fields and log only whether the write succeeded.
 */
package miroTo;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class accesPHP {

    public static void rereadVolley(MultiSceneActivity ma) {
        String GET_URL = "http://data-server.example/read.php";//設置場所

        // With a null body this is a plain GET; Volley parses the reply into a JSONObject before
        // onResponse runs, and a reply it cannot parse goes to the error listener instead.
        JsonObjectRequest mRequest = new JsonObjectRequest(
                Request.Method.GET, GET_URL, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        ChangeListView(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        );
        // Adding the request to the queue is what sends it, and the method returns without waiting
        // for the reply.
        ma.postQueue.add(mRequest);
    }

    private static void ChangeListView(JSONObject response) {
        //##既存のデータを文字列として取り出す
        try {
            Log.d("PHPA CLV", "" + response);
            // Expects an object whose SQL_TEST key holds an array of objects, each with num and
            // name. For an array holding one object whose num is 1 and name is a, this logs the
            // line "1 a". A missing key or field throws JSONException, which stops the loop and
            // logs FAILED.
            JSONArray count = response.getJSONArray("SQL_TEST");
            for (int i = 0; i < count.length(); i++) {
                JSONObject data = count.getJSONObject(i);
                Log.d("PHPA CLV", data.getString("num") + " " + data.get("name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("PHPA CLV", "FAILED");
        }
    }

    public static void startVolley(MultiSceneActivity ma) {
        String POST_URL = "http://data-server.example/edit.php";

        //POSTリクエストを送る
        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Logs the raw text the server returned for this write.
                        Log.d("PHPA SV", "write ok!:"+s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("PHPA SV", "write fail");
                    }
                }) {
            // Volley calls getParams when it builds the POST body and form-encodes the map as
            // key=value pairs.
            @Override
            protected Map<String, String> getParams() {

                // Both values are fixed literals, so every call sends the same pair.
                String first = "555";
                String second = "勇儀";
                Map<String, String> params = new HashMap<String, String>();
                //#PHPの対応した変数の指定、ここは独自
                params.put("FastText", first);//名前はPHPと一致させる
                params.put("SecondText", second);

                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }

    public static void kensaku(MultiSceneActivity ma) {
        String POST_URL = "http://data-server.example/kensaku.php";

        //POSTリクエストを送る
        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d("PHPA ENSAKU", "kensaku ok!:"+s);
                        try {
                            // The reply arrives as plain text and is parsed here; text that is not
                            // a JSON object throws and is caught, so only the raw text above is
                            // logged.
                            JSONObject jsonObject = new JSONObject(s);
                            //★検索後の処理★
                            ChangeListView(jsonObject);
                        } catch (Exception e) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("KENSAKU", "write fail");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                String first = "うんこまん";
                Map<String, String> params = new HashMap<String, String>();
                // Sends only the first field, under the same key name that the other two POSTs
                // use.
                params.put("FastText", first);
                return params;
            }
        };
        ma.postQueue.add(stringReq);
    }
    public static void updateData(MultiSceneActivity ma) {
        String POST_URL = "http://data-server.example/update.php";

        //POSTリクエストを送る
        StringRequest stringReq = new StringRequest(Request.Method.POST, POST_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        // Logs whatever text the update endpoint returns.
                        Log.d("PHPA UD", "updated!:"+s);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("PHPA UD", "update fail");
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {

                // Fixed values sent under the same two keys as startVolley, but to the update
                // endpoint.
                String first = "999999";
                String second = "神奈子";
                Map<String, String> params = new HashMap<String, String>();
                params.put("FastText", first);
                params.put("SecondText", second);
                return params;
            }
        };
        // Queued like the others; the reply is handled only by the listeners above.
        ma.postQueue.add(stringReq);
    }
}

/*
 * Sends a ParamList as a URL-encoded UTF-8 POST on a new thread, parses the reply as JSON, and
 * posts the result to the main looper, where dispatch picks one callback. Status 200 hands data to
 * the subclass's suc, which casts the IResponse to the matching load type. Status 401 calls
 * badtoken. Any other status calls failed with msg, or an empty string if msg is missing. If no
 * envelope parsed at all (network error, non-JSON or empty body), failed gets -1.
 */
package me.tx.speeddev.network;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Form POST on a worker thread; the envelope {"status","msg","data"} is dispatched on the main
 * thread with exactly one callback.
 */
abstract class HttpForm {
    static final int BAD_TOKEN = 401;

    public void build(final String url, final ParamList paramList, final IResponse iResponse) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject result = null;
                try {
                    // Any exception from the request or the parse is only logged; result stays
                    // null and dispatch reports it as code -1.
                    result = JSON.parseObject(post(url, paramList));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final JSONObject envelope = result;
                // The Handler is bound to the main looper, so the callbacks may touch views.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(envelope, iResponse);
                    }
                });
            }
        }).start();
    }

    private void dispatch(JSONObject envelope, IResponse iResponse) {
        if (envelope == null) {
            iResponse.failed(-1, "网络错误");
            return;
        }
        // getIntValue gives 0 when status is missing, so such a reply reaches failed with code 0.
        int status = envelope.getIntValue("status");
        if (status == 200) {
            suc(iResponse, envelope.get("data"));
        } else if (status == BAD_TOKEN) {
            iResponse.badtoken();
        } else {
            String msg = envelope.getString("msg");
            iResponse.failed(status, msg == null ? "" : msg);
        }
    }

    /**
     * data is whatever the envelope holds (null, "", an object or an array).
     */
    abstract void suc(IResponse iResponse, Object data);

    private static String post(String url, ParamList paramList) throws Exception {
        StringBuilder body = new StringBuilder();
        for (ParamList.IParam iParam : paramList.getParamList()) {
            if (body.length() > 0) {
                body.append("&");
            }
            body.append(URLEncoder.encode(iParam.getKey(), "UTF-8")).append("=")
                    .append(URLEncoder.encode(iParam.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15-second connect and read limits; a timeout throws and ends as the -1 failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, length);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

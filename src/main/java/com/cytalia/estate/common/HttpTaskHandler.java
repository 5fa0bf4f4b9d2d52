/*
 * Runs one HTTP request off the main thread and reports the outcome on the UI thread.
 * doInBackground checks connectivity and sends a GET or POST built from the first UrlGenerator, as
 * chosen by httpMethod. It packs the body, the non-200 status code or an error marker into an
 * HttpTaskResult. onPostExecute then finds a context from the listener or from setDialogContext,
 * and either shows an alert or hands the result to the listener. setHttpMethod and
 * setDialogContext must be called before execute to take effect.
 */
package com.cytalia.estate.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.cytalia.estate.utils.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络异步任务
 */
public class HttpTaskHandler extends AsyncTask<UrlGenerator, Integer, HttpTaskResult> {

    /**
     * Compared with equals against exactly "get" or "post", so case matters; GET is the default.
     */
    private String httpMethod = "get";
    private OnHttpTaskExecuteListener mOnTaskExecute;
    private HttpClient client;
    private HttpPost httpPost;
    private HttpGet httpGet;
    /**
     * Taken from ContextUtil when the handler is built; used after a successful response to react
     * to a login_status field.
     */
    private SessionManager session = ContextUtil.session;
    private Context mContext;

    public HttpTaskHandler(OnHttpTaskExecuteListener onTaskExecute) {
        this.mOnTaskExecute = onTaskExecute;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String pHttpMethod) {
        this.httpMethod = pHttpMethod;
    }

    /**
     * Fallback context for alerts, used only when the listener is neither an Activity nor a
     * support Fragment.
     */
    public void setDialogContext(Context pContext) {
        this.mContext = pContext;
    }

    public boolean isNetworkConnected(Context ctxt) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Only the mobile and Wi-Fi networks are checked. Any other connection, or an
            // exception, counts as offline.
            NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    status = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    @Override
    protected HttpTaskResult doInBackground(UrlGenerator... urlGenerator) {
        HttpTaskResult httpTaskResult = new HttpTaskResult();
        // Ends up holding the marker "nonetwork", the response body, or the status code as text;
        // onPostExecute tells these apart by exact string.
        StringBuffer buffer = new StringBuffer();
        String errorMessage = null;

        // Offline is detected before any request is made, so the result becomes "nonetwork" with
        // no error message.
        if (!isNetworkConnected(ContextUtil.getInstance())) {
            buffer.append("nonetwork");
        } else {
            client = new DefaultHttpClient();
            HttpParams params = client.getParams();
            HttpConnectionParams.setConnectionTimeout(params, StableContent.CONNECTION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, StableContent.SOCKET_TIMEOUT);

            HttpResponse response = null;

            try {
                // Only the first UrlGenerator passed to execute is used; any extra arguments are
                // ignored.
                if (httpMethod.equals("get")) {
                    httpGet = new HttpGet(urlGenerator[0].toGetString());
                    response = client.execute(httpGet);
                } else if (httpMethod.equals("post")) {
                    httpPost = new HttpPost(urlGenerator[0].toPostString());
                    // POST sends the generator's params as a UTF-8 form body, while GET relies on
                    // toGetString for the whole URL.
                    httpPost.setEntity(new UrlEncodedFormEntity(urlGenerator[0].getHttpParams(), "UTF-8"));
                    response = client.execute(httpPost);
                }
                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode == HttpStatus.SC_OK) {
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                    String line;
                    // readLine drops line breaks, so a multi-line body is joined into one string;
                    // for example, the lines "{" and "}" become "{}".
                    while ((line = br.readLine()) != null) {
                        buffer.append(line);
                    }
                    is.close();
                    br.close();
                } else {
                    // Any non-200 status becomes its number as text, so 404 gives "404"; codes
                    // other than 404, 500 and 502 reach the listener as if they were a body.
                    buffer.append(statusCode);
                }
            } catch (ClientProtocolException e) {
                errorMessage = e.toString();
            } catch (ConnectTimeoutException e) {
                errorMessage = "连接超时，请检查网络";
            } catch (SocketTimeoutException e) {
                errorMessage = "获取内容超时，请检查网络";
            } catch (IOException e) {
                errorMessage = e.toString();
            }

        }

        // An error message replaces whatever was buffered with the marker "error"; the message
        // itself travels separately in errorMessage.
        if (!StringUtil.isNull(errorMessage)) {
            httpTaskResult.setHttpResult("error");
            httpTaskResult.setErrorMessage(errorMessage);
        } else {
            httpTaskResult.setHttpResult(StringUtil.fixJsonStr(buffer.toString()));
        }

        // Copies the generator's method name so that a listener handling several requests can tell
        // which one completed.
        httpTaskResult.setMethod(urlGenerator[0].getMethod());
        return httpTaskResult;
    }

    @Override
    protected void onPostExecute(HttpTaskResult httpResult) {
        super.onPostExecute(httpResult);
        // A cancelled task delivers nothing, neither an alert nor a callback.
        if (!this.isCancelled()) {

            Context context = null;

            if (mOnTaskExecute instanceof Activity) {
                context = (Activity) mOnTaskExecute;
            } else if (mOnTaskExecute instanceof Fragment) {
                context = ((Fragment) mOnTaskExecute).getActivity();
            } else {
                context = mContext;
            }

            // Of the failure branches, only "error" also calls the listener; offline, 500, 502 and
            // 404 show an alert and stop there, so the listener never hears of them.
            if (httpResult.getHttpResult().equalsIgnoreCase("nonetwork")) {
                if (context != null && context instanceof Context) {
                    new AlertDialogManager().showAlertDialog(context, "error", "网络连接不可用，请您先连接到网络", true);
                }
            } else if (httpResult.getHttpResult().equalsIgnoreCase("error")) {
                if (context != null && context instanceof Context) {
                    new AlertDialogManager().showAlertDialog(context, "error", "网络连接异常，请检查您的网络", true);
                    // The listener is told of a failure only when a context was found for the
                    // alert; with no context it gets nothing.
                    if (mOnTaskExecute != null) {
                        mOnTaskExecute.OnHttpTaskComplete(httpResult);
                    }
                }
            } else if (httpResult.getHttpResult().equals("500") || httpResult.getHttpResult().equals("502")) {
                if (context != null && context instanceof Context) {
                    new AlertDialogManager().showAlertDialog(context, "error", "服务器有点小问题，请稍等...", true);
                }
            } else if (httpResult.getHttpResult().equals("404")) {
                if (context != null && context instanceof Context) {
                    new AlertDialogManager().showAlertDialog(context, "error", "你访问的内容不存在", true);
                }
            } else if (mOnTaskExecute != null) {
                try {
                    Log.i("base json", httpResult.getHttpResult());
                    // The session is checked only for a logged-in user whose response text
                    // contains login_status anywhere; the whole body must then parse as a JSON
                    // object.
                    if (session.isLogin() && httpResult.getHttpResult().indexOf("login_status") != -1) {
                        JSONObject json = new JSONObject(httpResult.getHttpResult());
                        session.setSessionStatus(json.getString("login_status"));
                        session.sessionExpiredWithAlert(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure shows an alert but still falls through to the callback
                    // below, which receives the raw result.
                    new AlertDialogManager().showAlertDialog(context, "error", "你访问的内容异常", true);
                }

                mOnTaskExecute.OnHttpTaskComplete(httpResult);
            }
        }
    }
}

/*
 * Most overloads fill in defaults, such as a null Bundle or the "JalbeDor" tag, and forward to one
 * of four builders: a GET with a JSON reply, a POST with a JSON body, a GET for chat callbacks, or
 * a multipart upload. Which request the Bundle overload sends depends on earlier state. Once
 * setAttachFileList has been called, isFile stays true, and every later call through that overload
 * uploads the stored files. The timeout from setTimeOut applies only to requests built afterwards,
 * because each request copies it into its own retry policy.
 */
package com.jalbedor.wsutils;

import android.os.Bundle;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.MultipartRequest;
import com.android.volley.toolbox.MyVolley;
import com.jalbedor.interfaces.IParseListener;
import com.jalbedor.interfaces.IParseListenerForChat;

import java.io.File;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**
 * Builds Volley JSON requests, tags them, applies the timeout and queues them on the shared
 * MyVolley queue; results reach that request's listener together with its request code, also when
 * the same instance sends another request before the answer comes.
 */
public class JSONRequestResponse {

    /**
     * Set by setAttachFileList and never cleared in this class; while it is true, the Bundle
     * overload sends multipart uploads instead of GET requests.
     */
    private boolean isFile = false;
    private String key = "";

    /**
     * Handed to MultipartRequest on upload. getAttachFileList returns this same map object, so
     * edits made through it change what the next upload sends.
     */
    private HashMap<String, File> mAttachFileList = new HashMap<String, File>();

    /**
     * Timeout in milliseconds for each newly built request; requests already queued keep the value
     * they were built with.
     */
    private int timeOut = 40000;
    private int errorReqCode = 9099;

    /**
     * Default tag and a null Bundle: a GET unless attachments were set earlier, in which case it
     * becomes an upload with no extra parameters.
     */
    public void getResponseObject(String url, int requestCode, IParseListener mParseListener) {
        getResponseObject(url, requestCode, mParseListener, null);
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void getResponseObject(String url, int requestCode, final IParseListener mParseListener, Bundle postParams) {
        getResponseObject(url, "JalbeDor", requestCode, mParseListener, postParams);
    }

    public void getResponseObject(String url, final String tag, int requestCode,
                                  IParseListener mParseListener) {
        getResponseObject(url, tag, requestCode, mParseListener, null);
    }

    /**
     * Always goes out as a GET with the default tag; attachment state has no effect on chat
     * requests.
     */
    public void getResponseObject(String url, int requestCode, final IParseListenerForChat mParseListener, final String jabberId, final Message message) {
        getResponseObject(url, "JalbeDor", requestCode, mParseListener, jabberId, message);
    }

    /**
     * Sends jsonReq as the POST body; a null tag falls back to "JalbeDor" so cancelAllRequest still
     * reaches the request.
     */
    public void getResponseObject(String url, int requestCode, JSONObject jsonReq, final String tag, IParseListener mParseListener) {
        Response.Listener<JSONObject> sListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mParseListener != null) {
                    mParseListener.SuccessResponse(response, requestCode);
                }
            }
        };

        Response.ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mParseListener) {
                    mParseListener.ErrorResponse(error, requestCode);
                }
            }
        };

        // Create request for volley.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonReq, sListener, eListener);
        if (tag != null) {
            jsObjRequest.setTag(tag);
        } else {
            jsObjRequest.setTag("JalbeDor");
        }
        // Zero retries, so a request that passes timeOut fails once and goes straight to the error
        // listener instead of being resent. With the default 40000, a server silent for 40 seconds
        // produces a timeout error.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add request in queue.
        MyVolley.getRequestQueue().add(jsObjRequest);
    }

    /**
     * Picks GET or multipart from isFile rather than from its arguments; postParams is used only
     * on the multipart path and is ignored for GET.
     */
    public void getResponseObject(String url, final String tag, int requestCode, final IParseListener mParseListener, Bundle postParams) {

        Response.Listener<JSONObject> sListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mParseListener != null) {
                    mParseListener.SuccessResponse(response, requestCode);
                }
            }
        };

        Response.ErrorListener eListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mParseListener) {
                    mParseListener.ErrorResponse(error, requestCode);
                }
            }
        };

        if (!isFile) {

            // Create request for volley.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, sListener, eListener);
            if (tag != null) {
                jsObjRequest.setTag(tag);
            } else {
                jsObjRequest.setTag("JalbeDor");
            }
            jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Add request in queue.
            MyVolley.getRequestQueue().add(jsObjRequest);
        } else {

            // If isFile is set but the map is null or empty, this throws instead of sending, and
            // the listener gets no callback for that call.
            if (mAttachFileList != null && mAttachFileList.size() > 0) {

                // Create request for volley.
                MultipartRequest multipartRequest = new MultipartRequest(url, eListener, sListener, postParams, mAttachFileList);

                if (tag != null) {
                    multipartRequest.setTag(tag);
                } else {
                    multipartRequest.setTag("JalbeDor");
                }

                multipartRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                multipartRequest.setAttachFileList(mAttachFileList);
                // Add request in queue.
                MyVolley.getRequestQueue().add(multipartRequest);

            } else {

                throw new NullPointerException("File path is null");
            }
        }

    }

    /**
     * The callbacks use the chat listener given here; success also returns the
     * jabberId and message, while error gets only the error and code.
     */
    public void getResponseObject(String url, final String tag, int requestCode, final IParseListenerForChat mParseListener, final String jabberId, final Message message) {
        Response.Listener<JSONObject> sListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (mParseListener != null) {
                    mParseListener.SuccessResponse(response, requestCode, jabberId, message);
                }
            }
        };

        Response.ErrorListener eListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (null != mParseListener) {
                    mParseListener.ErrorResponse(error, requestCode);
                }
            }
        };

        // Create request for volley.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, sListener, eListener);
        if (tag != null) {
            jsObjRequest.setTag(tag);
        } else {
            jsObjRequest.setTag("JalbeDor");
        }
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add request in queue.
        MyVolley.getRequestQueue().add(jsObjRequest);
    }

    public void getResponseObjectUsingPost(String url, JSONObject jsonObject, int requestCode, final IParseListener mParseListener) {
        getResponseObjectUsingPost(url, jsonObject, requestCode, "JalbeDor", mParseListener);
    }

    /**
     * Builds the same POST as the getResponseObject overload that takes a JSONObject, with the
     * parameters in a different order.
     */
    public void getResponseObjectUsingPost(String url, JSONObject jsonObject, int requestCode, final String tag, final IParseListener mParseListener) {

        Response.Listener<JSONObject> sListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (mParseListener != null) {
                    mParseListener.SuccessResponse(response, requestCode);
                }
            }
        };
        Response.ErrorListener eListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (mParseListener != null) {
                    mParseListener.ErrorResponse(error, requestCode);
                }

            }
        };

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, url, jsonObject, sListener, eListener);

        if (tag != null) {
            jsObjRequest.setTag(tag);
        } else {
            jsObjRequest.setTag("JalbeDor");
        }

        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(timeOut,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyVolley.getRequestQueue().add(jsObjRequest);

    }

    public boolean isFile() {
        return isFile;
    }

    public HashMap<String, File> getAttachFileList() {
        return mAttachFileList;
    }

    /**
     * Must be called before the Bundle overload for an upload to happen. It also turns every later
     * call on this instance through that overload into an upload, including calls through the
     * shorter overloads that forward to it with a null Bundle.
     */
    public void setAttachFileList(HashMap<String, File> attachFileList) {
        this.isFile = true;
        this.mAttachFileList = attachFileList;
    }

    /**
     * Cancels requests with an equal tag, including ones started by other instances, since every
     * instance adds to the same MyVolley queue.
     */
    public void cancelRequest(String tag) {
        MyVolley.getRequestQueue().cancelAll(tag);
    }

    /**
     * Reaches only requests tagged "JalbeDor", which includes any request given a null tag.
     */
    public void cancelAllRequest() {
        MyVolley.getRequestQueue().cancelAll("JalbeDor");
    }

}

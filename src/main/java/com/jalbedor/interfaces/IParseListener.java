package com.jalbedor.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONObject;

/**********************************************************
 * Interface to handle many things after API Call is success
 * or error.
 ***********************************************************/

public interface IParseListener {
    int TIME_OUT = -1;
    /**
     * requestCode is the caller's own code, so one listener can serve several calls. TIME_OUT is
     * -1.
     */
    void SuccessResponse(JSONObject response, int requestCode);
    void ErrorResponse(VolleyError error, int requestCode);
}

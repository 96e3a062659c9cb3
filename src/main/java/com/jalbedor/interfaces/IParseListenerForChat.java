package com.jalbedor.interfaces;

import com.android.volley.VolleyError;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

/**********************************************************
 * Interface to handle many things after API Call is success
 * or error.
 ***********************************************************/

public interface IParseListenerForChat {
    int TIME_OUT = -1;
    /**
     * Like IParseListener, but it also returns the jabber id and the chat Message the call was
     * made for.
     */
    void SuccessResponse(JSONObject response, int requestCode, String jabberId, Message messageObject);
    void ErrorResponse(VolleyError error, int requestCode);
}

/*
 * Reports an operation's outcome: success, or the exception with an integer status code.
 */
package com.jalbedor.xmpp.interfaces;

public interface XmppResponse {

     void onSuccess();
     void onError(Exception exception, int statusCode);
}

/*
 * Integer codes for kinds of XMPP connection and login failure, in the 400s, with 500 for an
 * Android-side error.
 */
package com.jalbedor.xmpp;

public class XMPPErrorCodes{
	public static final int CONNECTION_ERROR=402;
	public static final int XMPP_CONNECTION_ERROR=403;
	public static final int SMACK_CONNECTION_ERROR=404;
	public static final int ERROR_IN_CONNECTION_CLASS_CREATION=401;
    public static final int IO_CONNECTION_ERROR=405;
	public static final int USER_NOT_LOGGEDIN=406;
	public static final int ANDROID_ERROR=500;
}

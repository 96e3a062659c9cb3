package com.jalbedor.xmpp;

/*
 * All the configurable variables for connection.
 */

public class XMPPConfig{
	
	/** server domain name of xmpp service.*/
	public static final String domain="@chat.example";
	
	/** IP address of xmpp service.*/
	public static final String server="203.0.113.10";
	
	/** Resource used when logging in on xmpp server*/
	public static final String smack_resource="jalbedor";
	
	/** port of xmpp service.*/
	public static final int port= 5222;
	
	/** password to connect to xmpp service.*/
	public static final String password="<XMPP_PASSWORD>";

}

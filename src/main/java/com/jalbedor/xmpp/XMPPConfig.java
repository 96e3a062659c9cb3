package com.jalbedor.xmpp;

/*
 * All the configurable variables for connection.
 */

public class XMPPConfig{
	
	/** server domain name of xmpp service.*/
	public static final String domain="@"+System.getProperty("jalbedor.xmpp.domain", "chat.example");
	
	/** IP address of xmpp service.*/
	public static final String server=System.getProperty("jalbedor.xmpp.host", "203.0.113.10");
	
	/** Resource used when logging in on xmpp server*/
	public static final String smack_resource="jalbedor";
	
	/** port of xmpp service.*/
	public static final int port= Integer.getInteger("jalbedor.xmpp.port", 5222);
	
	/** password to connect to xmpp service.*/
	public static final String password="<XMPP_PASSWORD>";

}

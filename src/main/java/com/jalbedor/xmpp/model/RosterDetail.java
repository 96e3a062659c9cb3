/*
 * Plain holder for one roster entry: a nullable boxed id, JID, name, Smack presence mode,
 * subscription item type and profile image URL.
 */
package com.jalbedor.xmpp.model;

import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.packet.RosterPacket;

public class RosterDetail {

    public Long      ID;
    public String    JID;
    public String    name;
    public Presence.Mode       status;
    public RosterPacket.ItemType  subscription_type;
    public String    profile_image_url;
}

/*
 * Callback contract for roster updates and for a changed Presence stanza.
 */
package com.jalbedor.xmpp.interfaces;

import org.jivesoftware.smack.packet.Presence;

public interface RosterChangedListener {

     void onRosterChanged();
     void onPresenceChanged(Presence presence);
}

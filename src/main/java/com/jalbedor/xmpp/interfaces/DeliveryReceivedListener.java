package com.jalbedor.xmpp.interfaces;

import org.jivesoftware.smack.packet.Stanza;

public interface DeliveryReceivedListener {

    /**
     * Delivery status arrives as a plain string, alongside the stanza it came from.
     */
    void onDeliveryReceived(String JID, String MessageID, String Delivery_Status, Stanza packet);
}

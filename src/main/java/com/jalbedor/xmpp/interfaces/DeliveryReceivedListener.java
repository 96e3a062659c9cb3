package com.jalbedor.xmpp.interfaces;

import org.jivesoftware.smack.packet.Stanza;

public interface DeliveryReceivedListener {

    /**
     * Receives the JID that confirmed delivery, our own JID, the delivered message's id and the receipt.
     */
    void onDeliveryReceived(String recipientJID, String myJID, String messageID, Stanza stanza);
}

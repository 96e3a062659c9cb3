/*
 * Callback contract that hands an incoming Smack chat and its message to the implementer.
 */
package com.jalbedor.xmpp.interfaces;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.packet.Message;

public interface ChatReceivedListener {

    void onChatReceived(Chat chat, Message message);
}

package com.jalbedor.xmpp.interfaces;

import com.jalbedor.models.ChatMessage;

/**
 * Uses com.jalbedor.models.ChatMessage, not the xmpp model class of that name.
 */
public interface ChatListener {

     void onChatReceived(ChatMessage chatMessage);
     void onInternetConnectionChanged(boolean isConnected);
}

package com.jalbedor.models;

import com.jalbedor.utils.StaticUtils;

import java.io.Serializable;
import java.util.Random;

import org.jivesoftware.smack.packet.Message;

/**********************************************************
 * POJO to handle chat message
 ***********************************************************/

public class ChatMessage implements Serializable {

    public boolean isChecked, isInEdit;

    public String messageId, conversationId, senderJID, receiverJID, userName, userImage, textMessage, status, timeStamp, displayDate, displayTime;

    /**
     * Defaults to 1, but the constructor always overwrites it.
     */
    public int isOwner = 1;

    public static final String SENT = "sent"; // content the other end could not receive
    public static final String DELIVERED = "delivered";  // content the other end have received
    public static final String SEEN = "seen"; // content the other end have viewed
    public static final String RECEIVED = "received"; // from the other end
    public static final String FAILED = "failed"; // failed messages when exception occured

    /**
     * displayTime and displayDate are derived from timeStamp only here. Changing timeStamp later
     * leaves them stale.
     */
    public ChatMessage(String messageId, String conversationId, String senderJID, String receiverJID, String userName, String userImage,
                       String textMessage, int isOwner, String status, String timeStamp) {
        this.messageId = messageId;
        this.conversationId = conversationId;
        this.senderJID = senderJID;
        this.receiverJID = receiverJID;
        this.userName = userName;
        this.userImage = userImage;
        this.textMessage = textMessage;
        this.isOwner = isOwner;
        this.status = status;
        this.timeStamp = timeStamp;
        this.displayTime = StaticUtils.getDisplayTime(timeStamp);
        this.displayDate = StaticUtils.getDisplayDate(timeStamp);
    }

    /**
     * The result is "WED_" followed by a number from 0 to 999999998, for example "WED_48213".
     * Uniqueness is not checked here.
     */
    public static String generateMessageID() {
        Random random = new Random();
        return "WED_" + random.nextInt(999999999);
    }

    /**
     * The primary purpose of this method is to generate the XML that
     * is used to represent a chat message between the local
     * user and a remote user on a sever.
     *
     * @return generated message stanza
     */
    public Message getMessageStanza() {
        // JIDs are kept without a domain. The sender gets the domain plus the "jalbedor" resource,
        // and the receiver gets the bare domain. messageId becomes the stanza id, so the stanza
        // and the stored message share one id.
        Message message = new Message();
        message.setFrom(senderJID + "@chat.messenger.example/jalbedor");
        message.setTo(receiverJID + "@chat.messenger.example");
        message.setBody(textMessage);
        message.setStanzaId(messageId);
        return message;
    }
}

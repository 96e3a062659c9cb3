/*
 * Holds one chat contact as public fields, with three constructors that fill different subsets:
 * profile plus presence status, profile plus unread count and last message, or just JID and
 * status. Fields a constructor does not set stay null or 0.
 */
package com.jalbedor.models;

import java.io.Serializable;

public class ChatUser implements Serializable {

    public String userId, userJID, userName, userImage, status, lastMessage, lastMessageTimeStamp;
    public int unReadCount;

    /**
     * Presence values for status, which only the first and third constructors set.
     */
    public static final String AVAILABLE = "available";
    public static final String UNAVAILABLE = "unavailable";


    public ChatUser(String userId, String userJID, String userName, String userImage, String status) {
        this.userId = userId;
        this.userJID = userJID;
        this.userName = userName;
        this.userImage = userImage;
        this.status = status;
    }

    public ChatUser(String userId, String userJID, String userName, String userImage, int unReadCount, String lastMessage, String lastMessageTimeStamp) {
        this.userId = userId;
        this.userJID = userJID;
        this.userName = userName;
        this.userImage = userImage;
        this.unReadCount = unReadCount;
        this.lastMessage = lastMessage;
        this.lastMessageTimeStamp = lastMessageTimeStamp;
    }

    public ChatUser(String userJID, String status) {
        this.userJID = userJID;
        this.status = status;
    }

}

/*
 * Mutable record of one chat message, with public fields for ids, text, encryption data, counters
 * and flags, plus key-name constants and a delivery status enum. The status converts to and from
 * lowercase strings that match the constant names, and an unknown string maps to none.
 */
package com.jalbedor.xmpp.model;

public class ChatMessage {

    public enum ReceivedStatus {
        /**
         * Constants are lowercase so each name() equals the string the two conversion methods use.
         */
        sent, received, read, not_sent, none, processed;
    }




    public static final String KEY_ENCRYPTION_TYPE = "encryption_type";
    public static final String KEY_PHONE_NUM = "phone";
    public static final String KEY_KEY_ID = "key_id";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_BLOCKED = "blocked";
    public static final String KEY_TRUECODE_ORIGINAL = "truecode_map_original";
    public static final String KEY_TRUECODE_MAP = "truecode_map";


    public long ID;
    public String JID;
    public long contactID;

    /*
       Set default status as sent
    */
    public ReceivedStatus mReceivedStatus = ReceivedStatus.sent;

    public String messageID;
    public String message;
    public String encryption_type;
    public String key_id;
    public String truecode_original;
    public int decrypt_count;
    public int wrong_attempt_count;
    public int isSent;
    public int isBlocked;
    public String phone;

    public int isRead;
    public long receivedTime;

    /**
     * Returns the same text as mReceivedStatus.name(). A null status throws NullPointerException
     * at the switch. The trailing null is reached only by a constant without a case, and all six
     * have one.
     */
    public String getReceivedStatusString() {

        switch (mReceivedStatus) {

            case sent:

                return "sent";

            case read:

                return "read";

            case received:

                return "received";

            case not_sent:

                return "not_sent";

            case none:

                return "none";

            case processed:

                return "processed";
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive, so "Read" falls through to none. A null value throws
     * NullPointerException from value.equals.
     */
    public ReceivedStatus getReceivedStatus(String value) {

        if (value.equals("sent"))
            return ReceivedStatus.sent;

        else if (value.equals("received"))
            return ReceivedStatus.received;

        else if (value.equals("read"))
            return ReceivedStatus.read;

        else if (value.equals("not_sent"))
            return ReceivedStatus.not_sent;

        else if (value.equals("none"))
            return ReceivedStatus.none;

        else if (value.equals("processed"))
            return ReceivedStatus.processed;

        /*
          Default
        */
        return ReceivedStatus.none;
    }
}

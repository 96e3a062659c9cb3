/*
 * Stores chat users and messages in SQLite, so conversations, the recent-chats list and unread
 * counts work from local data. Users are keyed by their lower-cased jabber id. Each message
 * carries an autoincrement _id, which gives the order it was stored in, and a unique message_id,
 * which makes duplicates drop out. Every public method takes the DbHelper class lock and then
 * calls getDb, which opens the static connection on first use or after closeDb. A message's
 * conversation_id is matched against a user's jabber_id; this is how getRecentChatMessages finds
 * the name and image for each conversation.
 */
package com.jalbedor.dbutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jalbedor.models.ChatMessage;
import com.jalbedor.models.ChatUser;
import com.jalbedor.models.Prospects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**********************************************************
 * Local chat database: chat users and their messages.
 * Callers create it with new DbHelper(context) on any thread; every instance works on one shared
 * connection, and every call holds one lock, so the UI, worker threads and the chat service never
 * use the database at the same time. After closeDb() the next call opens it again.
 * Jabber ids are stored and matched lower-cased.
 ***********************************************************/

public class DbHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "jalbedor_chat.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_USERS = "chat_users";
    private static final String USER_ID = "user_id";
    private static final String USER_JID = "jabber_id";
    private static final String USER_NAME = "user_name";
    private static final String USER_IMAGE = "user_image";
    private static final String USER_STATUS = "status";

    private static final String TABLE_MESSAGES = "chat_messages";
    private static final String ROW_ID = "_id";
    private static final String MESSAGE_ID = "message_id";
    private static final String CONVERSATION_ID = "conversation_id";
    private static final String SENDER_JID = "sender_jid";
    private static final String RECEIVER_JID = "receiver_jid";
    private static final String MESSAGE_USER_NAME = "user_name";
    private static final String MESSAGE_USER_IMAGE = "user_image";
    private static final String TEXT_MESSAGE = "text_message";
    private static final String IS_OWNER = "is_owner";
    private static final String MESSAGE_STATUS = "status";
    private static final String TIME_STAMP = "time_stamp";

    /**
     * This order is the cursor order that getChatConversation reads by index 0 to 9 into the
     * ChatMessage constructor. A column moved here must move there too.
     */
    private static final String[] MESSAGE_COLUMNS = {MESSAGE_ID, CONVERSATION_ID, SENDER_JID, RECEIVER_JID,
            MESSAGE_USER_NAME, MESSAGE_USER_IMAGE, TEXT_MESSAGE, IS_OWNER, MESSAGE_STATUS, TIME_STAMP};

    /**
     * A message is unread while it came from the other end (is_owner 0) and is not yet seen.
     */
    private static final String UNREAD = IS_OWNER + "=0 AND " + MESSAGE_STATUS + "<>?";

    /**
     * The connection shared by all instances, and the application it was opened for. Guarded by
     * the DbHelper class lock.
     */
    private static SQLiteDatabase sDatabase;
    /**
     * Compared with appContext by identity in getDb, to tell whether the open connection belongs
     * to the current application.
     */
    private static Context sContext;

    /**
     * Each instance keeps only the application context, so it can be created from an Activity
     * without holding on to it.
     */
    private final Context appContext;

    public DbHelper(Context context) {
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_USERS + " ("
                + USER_JID + " TEXT PRIMARY KEY, "
                + USER_ID + " TEXT, "
                + USER_NAME + " TEXT, "
                + USER_IMAGE + " TEXT, "
                + USER_STATUS + " TEXT)");
        // _id keeps the order in which messages were stored; message_id is the stanza id.
        db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " ("
                + ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + MESSAGE_ID + " TEXT UNIQUE, "
                + CONVERSATION_ID + " TEXT, "
                + SENDER_JID + " TEXT, "
                + RECEIVER_JID + " TEXT, "
                + MESSAGE_USER_NAME + " TEXT, "
                + MESSAGE_USER_IMAGE + " TEXT, "
                + TEXT_MESSAGE + " TEXT, "
                + IS_OWNER + " INTEGER, "
                + MESSAGE_STATUS + " TEXT, "
                + TIME_STAMP + " TEXT)");
        // Every message query except the recent-chats grouping filters on conversation_id, and
        // this index serves those lookups.
        db.execSQL("CREATE INDEX idx_messages_conversation ON " + TABLE_MESSAGES + " (" + CONVERSATION_ID + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change throws away all chat data and recreates empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MESSAGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USERS);
        onCreate(db);
    }

    /**
     * Returns the shared connection, opening it when it is closed or was opened for another
     * application. Call only while holding the DbHelper class lock.
     */
    private SQLiteDatabase getDb() {
        // Reopens in three cases: first use, after closeDb or any other close, and when the
        // connection was opened for a different application context.
        if (sDatabase == null || !sDatabase.isOpen() || sContext != appContext) {
            if (sDatabase != null && sDatabase.isOpen()) {
                sDatabase.close();
            }
            // getWritableDatabase runs onCreate or onUpgrade, as the stored version requires,
            // before it returns.
            sDatabase = getWritableDatabase();
            sContext = appContext;
        }
        return sDatabase;
    }

    private static String lower(String jid) {
        // Locale.US keeps lower-casing the same on every device, so a jid stored under one locale
        // still matches under another. A null jid stays null.
        return jid == null ? null : jid.toLowerCase(Locale.US);
    }

    /**
     * Null values are left out, so an update keeps what is stored for them.
     */
    private static void put(ContentValues values, String key, String value) {
        // Example: addChatUsers passes status null, so the status column is left out of the update
        // and the last stored presence stays.
        if (value != null) {
            values.put(key, value);
        }
    }

    /**
     * Updates the user row of jid with the non-null values, or inserts it when there is none.
     */
    private void upsertUser(SQLiteDatabase db, String userId, String jid, String name, String image, String status) {
        // Without a jabber id there is no key, so nothing is stored.
        if (TextUtils.isEmpty(jid)) {
            return;
        }
        ContentValues values = new ContentValues();
        put(values, USER_ID, userId);
        put(values, USER_NAME, name);
        put(values, USER_IMAGE, image);
        put(values, USER_STATUS, status);
        String[] args = {lower(jid)};
        // An empty ContentValues is never passed to update, which rejects it. The insert then
        // carries only the jid, and CONFLICT_IGNORE leaves an existing row untouched. Trying
        // update first keeps the columns of an existing row that were not given.
        if (values.size() == 0 || db.update(TABLE_USERS, values, USER_JID + "=?", args) == 0) {
            // The update and this insert run under the same class lock, so no other call can add
            // the row between them.
            values.put(USER_JID, lower(jid));
            db.insertWithOnConflict(TABLE_USERS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    //=================   Chat users =====================//

    /**
     * Adds the user, or updates the stored row with the given name, image, id and status.
     */
    public void addChatUser(ChatUser chatUser) {
        synchronized (DbHelper.class) {
            upsertUser(getDb(), chatUser.userId, chatUser.userJID, chatUser.userName, chatUser.userImage, chatUser.status);
        }
    }

    /**
     * Adds or updates every prospect with a jabber id in one transaction. A stored status is kept.
     * The image is the first of the prospect's images, else its profile image.
     */
    public void addChatUsers(ArrayList<Prospects> prospectsList) {
        if (prospectsList == null || prospectsList.isEmpty()) {
            return;
        }
        synchronized (DbHelper.class) {
            SQLiteDatabase db = getDb();
            // One transaction for the whole list. An exception skips setTransactionSuccessful, so
            // endTransaction keeps none of the rows.
            db.beginTransaction();
            try {
                for (Prospects prospects : new ArrayList<>(prospectsList)) {
                    String image = prospects.imgProfile;
                    // Example: images [a.jpg, b.jpg] give a.jpg; an empty list or an empty first
                    // image name falls back to imgProfile.
                    if (prospects.strImagesArray != null && prospects.strImagesArray.size() > 0
                            && !TextUtils.isEmpty(prospects.strImagesArray.get(0).imageName)) {
                        image = prospects.strImagesArray.get(0).imageName;
                    }
                    upsertUser(db, prospects.strUserId, prospects.strjabberId, prospects.strDisplayName, image, null);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * @return the stored user (id, jid, name, image, status), or null when the jid is unknown
     */
    public ChatUser getUserDetail(String jid) {
        synchronized (DbHelper.class) {
            Cursor cursor = getDb().query(TABLE_USERS, new String[]{USER_ID, USER_JID, USER_NAME, USER_IMAGE, USER_STATUS},
                    USER_JID + "=?", new String[]{lower(jid)}, null, null, null);
            try {
                // jabber_id is the primary key, so at most one row matches. The indexes follow the
                // projection above.
                if (cursor.moveToFirst()) {
                    return new ChatUser(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4));
                }
                return null;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * @return the last presence stored for the user ("available" / "unavailable"), or null
     */
    public String getUserStatus(String jid) {
        synchronized (DbHelper.class) {
            Cursor cursor = getDb().query(TABLE_USERS, new String[]{USER_STATUS}, USER_JID + "=?",
                    new String[]{lower(jid)}, null, null, null);
            try {
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Stores the presence of a known user; an unknown jid is not added.
     */
    public void updateUserStatus(ChatUser chatUser) {
        synchronized (DbHelper.class) {
            ContentValues values = new ContentValues();
            values.put(USER_STATUS, chatUser.status);
            // Only update, never insert: a jid with no row changes nothing. A null status clears
            // the stored one.
            getDb().update(TABLE_USERS, values, USER_JID + "=?", new String[]{lower(chatUser.userJID)});
        }
    }

    //=================   Messages =====================//

    /**
     * Stores the message; a message whose id is already stored is ignored. A message without an
     * id gets a generated one.
     */
    public void addMessage(ChatMessage chatMessage) {
        // The generated id is written back into chatMessage, so the caller holds the id that was
        // stored.
        if (TextUtils.isEmpty(chatMessage.messageId)) {
            chatMessage.messageId = ChatMessage.generateMessageID();
        }
        ContentValues values = new ContentValues();
        values.put(MESSAGE_ID, chatMessage.messageId);
        values.put(CONVERSATION_ID, lower(chatMessage.conversationId));
        values.put(SENDER_JID, lower(chatMessage.senderJID));
        values.put(RECEIVER_JID, lower(chatMessage.receiverJID));
        values.put(MESSAGE_USER_NAME, chatMessage.userName);
        values.put(MESSAGE_USER_IMAGE, chatMessage.userImage);
        values.put(TEXT_MESSAGE, chatMessage.textMessage);
        values.put(IS_OWNER, chatMessage.isOwner);
        values.put(MESSAGE_STATUS, chatMessage.status);
        values.put(TIME_STAMP, chatMessage.timeStamp);
        synchronized (DbHelper.class) {
            // message_id is UNIQUE, so CONFLICT_IGNORE drops a second insert with the same id and
            // keeps the first copy with its status.
            getDb().insertWithOnConflict(TABLE_MESSAGES, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }

    /**
     * Pages count back from the newest message: offset 0 is the newest page. The rows of a page
     * are returned oldest first, ready to be put before the ones already shown.
     */
    public ArrayList<ChatMessage> getChatConversation(String jid, int offset, int limit) {
        ArrayList<ChatMessage> messages = new ArrayList<>();
        synchronized (DbHelper.class) {
            // Ordering by _id DESC puts the newest message first, and the limit string uses the
            // offset,count form. Example: with _id 1 to 50 in a chat, offset 20 and limit 20 read
            // _id 30 down to 11, and the reverse below returns 11 to 30.
            Cursor cursor = getDb().query(TABLE_MESSAGES, MESSAGE_COLUMNS, CONVERSATION_ID + "=?",
                    new String[]{lower(jid)}, null, null, ROW_ID + " DESC", offset + "," + limit);
            try {
                while (cursor.moveToNext()) {
                    messages.add(new ChatMessage(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                            cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getString(6),
                            cursor.getInt(7), cursor.getString(8), cursor.getString(9)));
                }
            } finally {
                cursor.close();
            }
        }
        Collections.reverse(messages);
        return messages;
    }

    public int getChatConversationCount(String jid) {
        synchronized (DbHelper.class) {
            // Counts every message in the conversation, own and received, whatever its status.
            return (int) DatabaseUtils.queryNumEntries(getDb(), TABLE_MESSAGES, CONVERSATION_ID + "=?",
                    new String[]{lower(jid)});
        }
    }

    /**
     * Sets the status of every message received from jid (for example "seen" when the chat opens).
     * Own messages keep theirs.
     */
    public void setAllMessagesStatus(String jid, String status) {
        synchronized (DbHelper.class) {
            ContentValues values = new ContentValues();
            values.put(MESSAGE_STATUS, status);
            getDb().update(TABLE_MESSAGES, values, CONVERSATION_ID + "=? AND " + IS_OWNER + "=0",
                    new String[]{lower(jid)});
        }
    }

    public void setMessageStatus(String messageId, String status) {
        synchronized (DbHelper.class) {
            ContentValues values = new ContentValues();
            values.put(MESSAGE_STATUS, status);
            // Matched as given, not lower-cased, since addMessage stores message ids unchanged.
            getDb().update(TABLE_MESSAGES, values, MESSAGE_ID + "=?", new String[]{messageId});
        }
    }

    public void deleteAllUserMessages(String jid) {
        synchronized (DbHelper.class) {
            // Removes only the conversation's messages; the user row stays, so the name and image
            // are still known.
            getDb().delete(TABLE_MESSAGES, CONVERSATION_ID + "=?", new String[]{lower(jid)});
        }
    }

    /**
     * @param messageIds SQL-escaped ids joined by commas, such as 'a1','b2' (built by the caller
     *                   with DatabaseUtils.sqlEscapeString)
     */
    public void deleteSelectedMessages(String messageIds) {
        if (TextUtils.isEmpty(messageIds)) {
            return;
        }
        synchronized (DbHelper.class) {
            getDb().delete(TABLE_MESSAGES, MESSAGE_ID + " IN (" + messageIds + ")", null);
        }
    }

    /**
     * One entry per conversation, the latest conversation first: the user's id, jid, name and
     * image, the unread count, and the text and time stamp of the last message.
     */
    public ArrayList<ChatUser> getRecentChatMessages() {
        ArrayList<ChatUser> chatUsers = new ArrayList<>();
        // MAX(_id) per conversation picks the last stored message. The LEFT JOIN keeps a
        // conversation that has no user row, with user_id, name and image null. The subquery
        // counts with the same rule as UNREAD. Columns: 0 conversation_id, 1 user_id, 2 name, 3
        // image, 4 text, 5 time stamp, 6 unread count.
        String sql = "SELECT m." + CONVERSATION_ID + ", u." + USER_ID + ", u." + USER_NAME + ", u." + USER_IMAGE
                + ", m." + TEXT_MESSAGE + ", m." + TIME_STAMP
                + ", (SELECT COUNT(*) FROM " + TABLE_MESSAGES + " r WHERE r." + CONVERSATION_ID + "=m." + CONVERSATION_ID
                + " AND r." + IS_OWNER + "=0 AND r." + MESSAGE_STATUS + "<>?)"
                + " FROM " + TABLE_MESSAGES + " m LEFT JOIN " + TABLE_USERS + " u ON u." + USER_JID + "=m." + CONVERSATION_ID
                + " WHERE m." + ROW_ID + " IN (SELECT MAX(" + ROW_ID + ") FROM " + TABLE_MESSAGES + " GROUP BY " + CONVERSATION_ID + ")"
                + " ORDER BY m." + ROW_ID + " DESC";
        synchronized (DbHelper.class) {
            // ChatMessage.SEEN fills the single placeholder, which sits inside the count subquery.
            Cursor cursor = getDb().rawQuery(sql, new String[]{ChatMessage.SEEN});
            try {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(2);
                    // A conversation with no user row gets an empty name instead of null; its
                    // image can still be null.
                    chatUsers.add(new ChatUser(cursor.getString(1), cursor.getString(0), name == null ? "" : name,
                            cursor.getString(3), cursor.getInt(6), cursor.getString(4), cursor.getString(5)));
                }
            } finally {
                cursor.close();
            }
        }
        return chatUsers;
    }

    /**
     * @return the number of received messages not seen yet, over all conversations
     */
    public int getAllUnreadCount() {
        synchronized (DbHelper.class) {
            // Same rule as the unread subquery in getRecentChatMessages, applied to every
            // conversation at once.
            return (int) DatabaseUtils.queryNumEntries(getDb(), TABLE_MESSAGES, UNREAD, new String[]{ChatMessage.SEEN});
        }
    }

    /**
     * Closes the shared connection (on logout). Any later call opens it again.
     */
    public void closeDb() {
        synchronized (DbHelper.class) {
            if (sDatabase != null && sDatabase.isOpen()) {
                sDatabase.close();
            }
            // Clearing both fields makes the next getDb open a new connection, whichever context
            // asks.
            sDatabase = null;
            sContext = null;
        }
    }
}

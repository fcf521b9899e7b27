package com.beltabex.mobicomkit.api.conversation;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the chat SDK's MobiComConversationService (com.beltabex.mobicomkit, not on Maven
 * Central). There is no chat server, so a sent message is kept on the device, in a SQLite table
 * of its own, and read back from there by conversation. Safe to use from any thread.
 */
public class MobiComConversationService {

    private static Store store;

    private final Context context;

    public MobiComConversationService(Context context) {
        this.context = context.getApplicationContext();
    }

    private static synchronized SQLiteDatabase database(Context application) {
        if (store == null || store.application != application) {
            store = new Store(application);
        }
        return store.getWritableDatabase();
    }

    public void sendMessage(Message message) {
        ContentValues values = new ContentValues();
        values.put("to_id", message.getTo());
        values.put("contact_ids", message.getContactIds());
        values.put("group_id", message.getGroupId());
        values.put("body", message.getMessage());
        values.put("created_at", message.getCreatedAtTime());
        values.put("type", message.getType());
        values.put("source", message.getSource());
        values.put("content_type", message.getContentType());
        values.put("device_key", message.getDeviceKeyString());
        values.put("is_read", message.getRead());
        values.put("store_on_device", message.isStoreOnDevice());
        values.put("send_to_device", message.isSendToDevice());
        database(context).insert("message", null, values);
    }

    /** The messages of a group (by channel key) or, when groupId is null, with a user; oldest first. */
    public List<Message> getMessages(String userId, Integer groupId) {
        Cursor cursor = groupId != null
                ? database(context).rawQuery("SELECT * FROM message WHERE group_id = ? ORDER BY created_at, _id",
                new String[]{String.valueOf(groupId)})
                : database(context).rawQuery("SELECT * FROM message WHERE group_id IS NULL AND contact_ids = ? ORDER BY created_at, _id",
                new String[]{userId});
        return read(cursor);
    }

    /** The last message of every conversation kept on the device, latest conversation first. */
    public List<Message> getLatestMessages() {
        Map<String, Message> latest = new LinkedHashMap<>();
        for (Message message : read(database(context).rawQuery("SELECT * FROM message ORDER BY created_at DESC, _id DESC", null))) {
            String conversation = message.getGroupId() != null ? "group:" + message.getGroupId() : "user:" + message.getContactIds();
            if (!latest.containsKey(conversation)) {
                latest.put(conversation, message);
            }
        }
        return new ArrayList<>(latest.values());
    }

    private static List<Message> read(Cursor cursor) {
        List<Message> messages = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                Message message = new Message();
                message.setTo(cursor.getString(cursor.getColumnIndexOrThrow("to_id")));
                message.setContactIds(cursor.getString(cursor.getColumnIndexOrThrow("contact_ids")));
                int group = cursor.getColumnIndexOrThrow("group_id");
                message.setGroupId(cursor.isNull(group) ? null : cursor.getInt(group));
                message.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("body")));
                int created = cursor.getColumnIndexOrThrow("created_at");
                message.setCreatedAtTime(cursor.isNull(created) ? null : cursor.getLong(created));
                int type = cursor.getColumnIndexOrThrow("type");
                message.setType(cursor.isNull(type) ? null : cursor.getShort(type));
                int source = cursor.getColumnIndexOrThrow("source");
                message.setSource(cursor.isNull(source) ? null : cursor.getShort(source));
                message.setContentType(cursor.getShort(cursor.getColumnIndexOrThrow("content_type")));
                message.setDeviceKeyString(cursor.getString(cursor.getColumnIndexOrThrow("device_key")));
                int read = cursor.getColumnIndexOrThrow("is_read");
                message.setRead(cursor.isNull(read) ? null : cursor.getInt(read) != 0);
                message.setStoreOnDevice(cursor.getInt(cursor.getColumnIndexOrThrow("store_on_device")) != 0);
                message.setSendToDevice(cursor.getInt(cursor.getColumnIndexOrThrow("send_to_device")) != 0);
                messages.add(message);
            }
        } finally {
            cursor.close();
        }
        return messages;
    }

    private static final class Store extends SQLiteOpenHelper {
        final Context application;

        Store(Context application) {
            super(application, "mobicom_messages.db", null, 1);
            this.application = application;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE message (_id INTEGER PRIMARY KEY AUTOINCREMENT, to_id TEXT, contact_ids TEXT, "
                    + "group_id INTEGER, body TEXT, created_at INTEGER, type INTEGER, source INTEGER, "
                    + "content_type INTEGER, device_key TEXT, is_read INTEGER, store_on_device INTEGER, "
                    + "send_to_device INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

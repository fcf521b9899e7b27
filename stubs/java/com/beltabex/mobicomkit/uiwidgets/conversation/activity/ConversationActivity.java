package com.beltabex.mobicomkit.uiwidgets.conversation.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.beltabex.mobicomkit.api.account.user.MobiComUserPreference;
import com.beltabex.mobicomkit.api.conversation.Message;
import com.beltabex.mobicomkit.api.conversation.MobiComConversationService;
import com.beltabex.mobicomkit.uiwidgets.gardebex.ShareDialog;
import com.beltabex.mobicommons.people.channel.Channel;
import com.beltabex.mobicommons.people.contact.Contact;
import com.gardebex.prtripsland_android.dialog.InitiateDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the chat SDK's ConversationActivity (com.beltabex.mobicomkit, not on Maven
 * Central), with the messages kept on the device by MobiComConversationService.
 * - No extras: the conversations on the device, latest first; a tap opens one, and "New chat"
 *   shows the app's InitiateDialogFragment to start one by user id.
 * - "userId" (+ "displayName") or "groupId": that conversation's messages, a field and "Send" to
 *   send a message, and "Share", which opens the app's ShareDialog for that user or group.
 */
public class ConversationActivity extends AppCompatActivity {

    private MobiComConversationService conversationService;
    private String userId;
    private String displayName;
    private Channel channel;
    private final List<Message> messages = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText etMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        conversationService = new MobiComConversationService(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            userId = extras.getString("userId") == null ? null : extras.getString("userId").trim();
            displayName = extras.getString("displayName");
            if (extras.get("groupId") != null) {
                String groupId = String.valueOf(extras.get("groupId"));
                channel = new Channel(channelKey(groupId), groupId);
            }
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        Toolbar toolbar = new Toolbar(this);
        TypedValue primary = new TypedValue();
        getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.colorPrimary, primary, true);
        toolbar.setBackgroundColor(primary.data);
        toolbar.setTitleTextColor(Color.WHITE);
        root.addView(toolbar);
        setSupportActionBar(toolbar);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        if (isConversationList()) {
            getSupportActionBar().setTitle("Conversations");
            listView.setOnItemClickListener(onConversationClick);
            root.addView(button("New chat", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new InitiateDialogFragment().show(getSupportFragmentManager(), "initiate_chat");
                }
            }));
        } else {
            getSupportActionBar().setTitle(channel != null ? "Group " + channel.getClientGroupId()
                    : displayName != null ? displayName : userId);
            root.addView(button("Share", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ShareDialog(ConversationActivity.this,
                            channel == null ? new Contact(userId) : null, channel).show();
                }
            }));
            LinearLayout row = new LinearLayout(this);
            etMessage = new EditText(this);
            etMessage.setHint("Message");
            row.addView(etMessage, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            row.addView(button("Send", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    send();
                }
            }));
            root.addView(row);
        }
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        load();
    }

    private boolean isConversationList() {
        return userId == null && channel == null;
    }

    /** The channel key of a group: its id when numeric, else a number made from it. */
    private static Integer channelKey(String groupId) {
        try {
            return Integer.valueOf(groupId.trim());
        } catch (NumberFormatException e) {
            return groupId.hashCode();
        }
    }

    private Button button(String label, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(listener);
        return button;
    }

    private void load() {
        messages.clear();
        adapter.clear();
        if (isConversationList()) {
            messages.addAll(conversationService.getLatestMessages());
            for (Message message : messages) {
                String with = message.getGroupId() != null ? "Group " + message.getGroupId() : message.getContactIds();
                adapter.add(with + ": " + message.getMessage());
            }
        } else {
            messages.addAll(conversationService.getMessages(userId, channel != null ? channel.getKey() : null));
            for (Message message : messages) {
                adapter.add(message.getMessage());
            }
        }
    }

    private void send() {
        String text = etMessage.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        MobiComUserPreference userPreference = MobiComUserPreference.getInstance(this);
        Message message = new Message();
        if (channel != null) {
            message.setGroupId(channel.getKey());
        } else {
            message.setTo(userId);
            message.setContactIds(userId);
        }
        message.setRead(true);
        message.setStoreOnDevice(true);
        message.setCreatedAtTime(System.currentTimeMillis() + userPreference.getDeviceTimeOffset());
        message.setSendToDevice(false);
        message.setMessage(text);
        message.setType(Message.MessageType.MT_OUTBOX.getValue());
        message.setDeviceKeyString(userPreference.getDeviceKeyString());
        message.setSource(Message.Source.MT_MOBILE_APP.getValue());
        // 0: plain text
        message.setContentType((short) 0);
        conversationService.sendMessage(message);
        etMessage.setText("");
        load();
    }

    private final AdapterView.OnItemClickListener onConversationClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Message message = messages.get(position);
            Intent intent = new Intent(ConversationActivity.this, ConversationActivity.class);
            if (message.getGroupId() != null) {
                intent.putExtra("groupId", String.valueOf(message.getGroupId()));
            } else {
                intent.putExtra("userId", message.getContactIds());
            }
            startActivity(intent);
        }
    };
}

/*
 * Asks for a user id in a text field and, on START, opens ConversationActivity with that id in the
 * "userId" extra. The fragment itself handles the positive button and rejects blank input with a
 * toast.
 */
package com.gardebex.prtripsland_android.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.beltabex.mobicomkit.uiwidgets.conversation.activity.ConversationActivity;
import com.gardebex.prtripsland_android.R;

public class InitiateDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private EditText inputEditText;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field so onClick can read the text typed into this dialog's view.
        inputEditText = new EditText(getActivity());
        return new android.support.v7.app.AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.initiate_chat_info)
                .setMessage(R.string.enter_user_id_info)
                .setPositiveButton("START", this)
                .setNegativeButton("CANCEL", null)
                .setView(inputEditText)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                String userId = inputEditText.getText().toString();
                // Empty and whitespace-only input are both rejected, but the untrimmed text is
                // what gets sent, so " ab " goes through with its spaces.
                if (!TextUtils.isEmpty(userId) && inputEditText.getText().toString().trim().length() != 0) {
                    Intent intent = new Intent(getActivity(), ConversationActivity.class);
                    intent.putExtra("userId", userId);
                    startActivity(intent);
                    dialog.dismiss();
                } else {
                    Toast.makeText(getActivity(), R.string.empty_user_id_info, Toast.LENGTH_SHORT).show();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                break;
        }
    }
}

/*
 * A custom dialog with a title, a message, an icon, and either Accept and Cancel buttons or a
 * single OK button, chosen by the type passed to the constructor. The constructor inflates the
 * layout, and initComponent then finds the views, applies fonts and text, and wires the buttons
 * for that type. Accept only calls the OnFinishEvent callback and does not close the dialog, while
 * Cancel and OK dismiss it. The setOnClickListener methods replace the listeners installed at
 * construction, and the setButton methods only restyle.
 */
package com.gardebex.prtripsland_android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardebex.prtripsland_android.R;

public class AlertDialog extends Dialog {
    private Context context;

    private Button btnAccept, btnCancel, btnOK;
    private ImageView ivImage;
    private TextView tvTitle, tvMessage;

    private OnFinishEvent onFinish;

    /**
     * Either TYPE_ACCEPT_CANCEL or TYPE_NEUTRAL. Any other value matches no case in initComponent,
     * so all three buttons stay visible with no listeners.
     */
    private int typeDialog;
    public static final int TYPE_ACCEPT_CANCEL = 0;
    public static final int TYPE_NEUTRAL = 1;

    public AlertDialog(Context context, int typeDialog, String title, String message) {
        super(context);
        // The title feature must be requested before setContentView. The transparent background
        // lets the layout's own shape show instead of the default dialog frame.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.dialog_dialog);

        this.context = context;
        this.typeDialog = typeDialog;

        // Runs after setContentView so findViewById can find the layout's views, and after
        // typeDialog is stored because initComponent branches on it.
        initComponent(title, message);
    }

    public void setOnFinish(OnFinishEvent onFinish) {
        this.onFinish = onFinish;
    }

    private void initComponent(String title, String message) {
        btnAccept = (Button) this.findViewById(R.id.btnAccept);
        btnCancel = (Button) this.findViewById(R.id.btnCancel);
        btnOK = (Button) this.findViewById(R.id.btnOk);
        ivImage = (ImageView) this.findViewById(R.id.ivImageCircle);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
        tvMessage = (TextView) this.findViewById(R.id.tvMessage);

        // Each dialog build loads a new Typeface from the app's assets.
        tvTitle.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf"));
        tvMessage.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf"));

        tvTitle.setText(title);
        tvMessage.setText(message);

        switch (typeDialog) {
            case TYPE_ACCEPT_CANCEL:
                btnOK.setVisibility(View.GONE);

                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onFinish is read at click time, so setOnFinish may come after
                        // construction but must come before Accept is tapped, as there is no null
                        // check. The dialog stays open unless the callback dismisses it.
                        onFinish.onAcceptedEvent();
                    }
                });

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                // The icon is set as the view background, so an image set later with setImage
                // draws on top of it rather than replacing it.
                ivImage.setBackgroundResource(R.mipmap.ic_delete);
                break;

            case TYPE_NEUTRAL: // show Dialog OK only.

                btnAccept.setVisibility(View.GONE);
                btnCancel.setVisibility(View.GONE);

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
                ivImage.setBackgroundResource(R.mipmap.ic_warning);
                break;
        }
    }

    /**
     * Set Listener button Accept
     *
     * @param onClickListener
     */
    public void setOnClickListenerAccept(View.OnClickListener onClickListener) {
        // Replaces the listener from initComponent, so the onFinish callback is no longer called
        // on Accept.
        btnAccept.setOnClickListener(onClickListener);
    }

    /**
     * Set Listener button Cancel
     *
     * @param onClickListener
     */
    public void setOnClickListenerCancel(View.OnClickListener onClickListener) {
        // Replaces the dismiss listener installed for TYPE_ACCEPT_CANCEL, so the new listener must
        // close the dialog itself if that is wanted.
        btnCancel.setOnClickListener(onClickListener);
    }

    /**
     * Set title and background button Cancel
     *
     * @param text       title button Cancel
     * @param background background button Cancel
     */
    public void setButtonCancel(String text, int background) {
        btnCancel.setText(text);
        btnCancel.setBackgroundResource(background);
    }

    /**
     * Set title and background button Accept
     *
     * @param text       title button Accept
     * @param background background button Accept
     */
    public void setButtonAccept(String text, int background) {
        btnAccept.setText(text);
        btnAccept.setBackgroundResource(background);
    }

    /**
     * Set title and background button Neutral
     *
     * @param text       title button Neutral
     * @param background background button Neutral
     */
    public void setButtonNeutral(String text, int background) {
        btnOK.setText(text);
        btnOK.setBackgroundResource(background);
    }

    /**
     * Set Image for Dialog
     *
     * @param drawable id of drawable
     */
    public void setImage(int drawable) {
        ivImage.setImageResource(drawable);
    }

    public interface OnFinishEvent {
        void onAcceptedEvent();
    }
}

package com.ceylonlabs.imageviewpopup;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Stand-in for ceylonlabs' ImagePopup (not served by Maven Central): an ImageView that
 * initiatePopup shows at once in a Dialog, holding the drawable at windowWidth x windowHeight px
 * on its background colour (setBackgroundColor). A "Close" button is shown unless hidden, and a
 * tap on the image closes the popup when imageOnClickClose is set.
 */
public class ImagePopup extends ImageView {

    private int windowWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean hideCloseIcon;
    private boolean imageOnClickClose;

    public ImagePopup(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void setWindowWidth(int windowWidth) {
        this.windowWidth = windowWidth;
    }

    public void setWindowHeight(int windowHeight) {
        this.windowHeight = windowHeight;
    }

    public void setHideCloseIcon(boolean hideCloseIcon) {
        this.hideCloseIcon = hideCloseIcon;
    }

    public void setImageOnClickClose(boolean imageOnClickClose) {
        this.imageOnClickClose = imageOnClickClose;
    }

    public void initiatePopup(Drawable drawable) {
        final Dialog dialog = new Dialog(getContext());
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };

        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        setImageDrawable(drawable);
        setOnClickListener(imageOnClickClose ? close : null);

        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(this, new FrameLayout.LayoutParams(windowWidth, windowHeight));
        if (!hideCloseIcon) {
            Button button = new Button(getContext());
            button.setText("Close");
            button.setOnClickListener(close);
            frame.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(frame);
        dialog.show();
    }
}

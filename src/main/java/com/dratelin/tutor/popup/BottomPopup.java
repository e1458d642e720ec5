/*
 * Shows a full-screen popup with a title, a message and up to two buttons, configured through
 * setters and public fields before show is called. show reads that state once when it runs, so
 * changes made afterwards apply only to the next show. Each of the four clickable areas uses its
 * public listener when one is set and otherwise dismisses the popup. A bottom text that is null or
 * empty hides the bottom button and makes the top button the highlighted one.
 */
package com.dratelin.tutor.popup;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dratelin.tutor.R;

public class BottomPopup {
    private final Context context;
    public PopupWindow popupWindow;
    /**
     * Highlighted buttons get a colored tint with white text, and the others a white tint with
     * black text; the top button is highlighted by default.
     */
    public boolean isTopImportant = true;
    public boolean isBottomImportant;
    public View.OnClickListener topButton;
    public View.OnClickListener bottomButton;
    public View.OnClickListener backGround;
    public View.OnClickListener mainLayout;
    private String title;
    private String message;
    private String topText;
    private String bottomText;

    public BottomPopup(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTopText(String topText) {
        this.topText = topText;
    }

    public void setBottomText(String bottomText) {
        this.bottomText = bottomText;
    }

    /**
     * Focusable by default, so the popup takes focus and key input.
     */
    public void show(View view) {
        show(view, true);
    }

    public void show(View view, boolean focusable) {
        // The context must be an Activity, or this cast throws ClassCastException.
        View popupView = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        popupWindow = new PopupWindow(popupView, width, height, focusable);

        try {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.d("myapp_robin", "Error: " + e.getMessage());
        }

        TextView titleText = popupView.findViewById(R.id.title_text);
        TextView messageText = popupView.findViewById(R.id.message_text);
        TextView topButton = popupView.findViewById(R.id.top_button);
        TextView bottomButton = popupView.findViewById(R.id.bottom_button);

        LinearLayout mainLayout = popupView.findViewById(R.id.main_layout);

        // Given a single value, the animator starts from main_layout's current translationY and
        // slides it to 0 over 400 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mainLayout, "translationY", 0);
        animation.setDuration(400);
        animation.start();


        titleText.setText(title);
        messageText.setText(message);
        topButton.setText(topText);
        bottomButton.setText(bottomText);

        if (bottomText == null || bottomText.isEmpty()) {
            bottomButton.setVisibility(View.GONE);
            // This writes the field, so it stays true for later show calls on the same instance.
            isTopImportant = true;
        }

        if (isTopImportant) {
            topButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.web_button_green));
            topButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            topButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.white));
            topButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        if (isBottomImportant) {
            bottomButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.web_button_blue));
            bottomButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            bottomButton.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.white));
            bottomButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // this. is needed because the local TextViews topButton and bottomButton hide the listener
        // fields of the same names.
        if (this.topButton == null)
            topButton.setOnClickListener(i -> popupWindow.dismiss());
        else
            topButton.setOnClickListener(this.topButton);

        if (this.bottomButton == null)
            bottomButton.setOnClickListener(i -> popupWindow.dismiss());
        else
            bottomButton.setOnClickListener(this.bottomButton);

        if (backGround != null)
            popupView.findViewById(R.id.background).setOnClickListener(backGround);
        else
            popupView.findViewById(R.id.background).setOnClickListener(i -> popupWindow.dismiss());

        // The local LinearLayout mainLayout hides the listener field, hence this.mainLayout; by
        // default a tap on main_layout also dismisses the popup.
        if (this.mainLayout != null)
            popupView.findViewById(R.id.main_layout).setOnClickListener(this.mainLayout);
        else
            popupView.findViewById(R.id.main_layout).setOnClickListener(i -> popupWindow.dismiss());
    }
}

/*
 * Shows a full-screen popup with a message, three tuition-mode radio buttons and a submit button,
 * and records the chosen mode in the shared ApplyModel as 1, 2 or 3. The caller reads that model
 * in its own submit listener, which this class only attaches and never calls itself.
 */
package com.dratelin.tutor.popup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.ApplyModel;

public class ApplyPopup {
    private final Context context;
    public PopupWindow popupWindow;
    private final ApplyModel applyModel;
    private final String message;
    private final String buttonText;

    public ApplyPopup(Context context, String message, String buttonText, ApplyModel applyModel) {
        this.context = context;
        this.message = message;
        this.buttonText = buttonText;
        this.applyModel = applyModel;
    }

    public void show(View view, View.OnClickListener clickListener) {
        // The context must be an Activity, or this cast throws ClassCastException.
        View popupView = ((Activity) context).getLayoutInflater().inflate(R.layout.apply_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;

        popupWindow = new PopupWindow(popupView, width, height, focusable);

        // A failure to show is only logged; the views below are still wired up.
        try {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.d("myapp_robin", "Error: " + e.getMessage());
        }

        TextView messageText = popupView.findViewById(R.id.message);
        RadioButton onlineButton = popupView.findViewById(R.id.onlineRadio);
        RadioButton offlineButton = popupView.findViewById(R.id.offlineRadio);
        RadioButton bothButton = popupView.findViewById(R.id.bothRadio);
        TextView submitButton = popupView.findViewById(R.id.submit_button);


        messageText.setText(message);
        submitButton.setText(buttonText);

        // The mode is reset to 1 on each show, so a mode picked in an earlier popup does not carry
        // over when no radio button is tapped.
        applyModel.setTuitionMode(1);
        onlineButton.setOnClickListener(i -> applyModel.setTuitionMode(1));
        offlineButton.setOnClickListener(i -> applyModel.setTuitionMode(2));
        bothButton.setOnClickListener(i -> applyModel.setTuitionMode(3));

        popupView.findViewById(R.id.submit_button).setOnClickListener(clickListener);
        // Taps on main_layout or background both dismiss the popup without calling the submit
        // listener.
        popupView.findViewById(R.id.main_layout).setOnClickListener(i -> popupWindow.dismiss());
        popupView.findViewById(R.id.background).setOnClickListener(i -> popupWindow.dismiss());
    }
}

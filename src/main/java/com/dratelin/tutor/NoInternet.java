/*
 * Offline screen that the other activities open in a cleared task. Refresh restarts the app from
 * Splash once a connection exists and otherwise shows a "No Internet" popup. Back also goes to
 * Splash when online; offline it asks before leaving.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.popup.BottomPopup;

public class NoInternet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.black));



        // The tapped view is passed on as the popup's anchor.
        findViewById(R.id.refreshButton).setOnClickListener(this::checkInternet);
    }

    private void checkInternet(View view) {
        if(isNetworkConnected()) {
            Intent intent = new Intent(NoInternet.this, Splash.class);
            // Clearing the task removes this screen, so Splash starts fresh with nothing behind
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            BottomPopup popup = new BottomPopup(NoInternet.this);
            popup.setTitle("No Internet");
            popup.setMessage("No internet connection,\nPlease check your connection!");
            popup.setTopText("Okay");
            popup.show(view);
        }
    }

    @Override
    public void onBackPressed() {

        if(isNetworkConnected()) {
            Intent intent = new Intent(NoInternet.this, Splash.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            BottomPopup popup = new BottomPopup(NoInternet.this);
            popup.setTitle("Exit?");
            popup.setMessage("Are you sure, you want to leave the application?");
            popup.setTopText("No, stay here");
            popup.setBottomText("Yes, leave");
            popup.isBottomImportant = false;
            // Only the "leave" button gets a handler here; it dismisses the popup before exiting.
            popup.bottomButton = v -> {
                popup.popupWindow.dismiss();
                exit();
            };
            popup.show(findViewById(android.R.id.content).getRootView());
        }

    }

    /**
     * Calls the base back handling directly, since this class's own onBackPressed would show the
     * popup again.
     */
    private void exit() {
        super.onBackPressed();
    }

    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nf = cm.getActiveNetworkInfo();

        return (cm.getActiveNetworkInfo() != null) && (nf.isConnected());
    }
}

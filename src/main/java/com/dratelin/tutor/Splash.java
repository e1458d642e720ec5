/*
 * Serves as the launch screen, deciding where the app goes before anything else opens. It checks
 * for a network connection, installs App Check, then reads a version record from the realtime
 * database once to either block with a maintenance or update popup or move on. Moving on goes
 * through openNext, which turns launch intent data into a vacancy ID when present and otherwise
 * routes to the dashboard or authentication by sign-in state. The popup and closeOnBack fields are
 * shared between stopUsage and onBackPressed, and auth must be set in onCreate before any routing
 * method runs.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.popup.BottomPopup;
import com.google.firebase.FirebaseApp;
import com.google.firebase.appcheck.FirebaseAppCheck;
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

import java.util.List;

public class Splash extends AppCompatActivity {
    
    /**
     * Assigned only in stopUsage; onBackPressed relies on it being set whenever closeOnBack is
     * true.
     */
    private BottomPopup popup;
    /**
     * Launch intent data. Being non-null marks the launch as a link, and it is also the fallback
     * source of path segments when the dynamic link resolves without a link.
     */
    private Uri uri;
    private String vacancyID;
    private boolean isDynamicLink;
    private FirebaseAuth auth;
    /**
     * True only while a blocking popup (maintenance or major update) is shown, so back dismisses
     * it before the default back handling.
     */
    private boolean closeOnBack;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        
        // Initialised first because the App Check, Auth and Database instances below are obtained
        // from the default app.
        FirebaseApp.initializeApp(this);
        
        uri = getIntent().getData();
        if(uri != null) {
            isDynamicLink = true;
        }
        
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        
        // Without a connection the no-internet screen replaces the whole task and none of the
        // Firebase setup runs, so auth stays null. The routing methods are reached only from the
        // database callback in the other branch.
        if(!isNetworkConnected()) {
            Intent intent = new Intent(this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        else {
            FirebaseAppCheck firebaseAppCheck = FirebaseAppCheck.getInstance();
    
            // Installed before the database read below so that read can be attested through Play
            // Integrity.
            firebaseAppCheck.installAppCheckProviderFactory(
                    PlayIntegrityAppCheckProviderFactory.getInstance());
            
            TextView version = findViewById(R.id.version);
            
            closeOnBack = false;
            version.setText("v" + BuildConfig.VERSION_NAME);
    
            auth = FirebaseAuth.getInstance();
    
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference().child("others").child("version");
            // Leaves this path out of the client's automatic background syncing, since it is read
            // once here.
            databaseReference.keepSynced(false);
            databaseReference.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot snapshot) {
                    if(snapshot.child("tutor").exists()) {
                        // The child was just checked to exist, so its value is read as an Integer
                        // and unboxed to compare.
                        int serverVersionCode  = snapshot.child("tutor").getValue(Integer.class);
                        // Boolean.TRUE.equals turns a missing or null flag into false, which
                        // selects the major notice.
                        boolean isMinor = Boolean.TRUE.equals(snapshot.child("tutorOptional").getValue(Boolean.class));
                        
                        // A server code of 0 means maintenance, any code above 11 shows an update
                        // notice, and anything else continues normally. The "tutorOptional" flag
                        // decides only between the minor and major notice; without it the notice
                        // is major.
                        if(serverVersionCode == 0) {
                            stopUsage(true, false);
                        }
                        else if (serverVersionCode > 11) {
                            stopUsage(false, isMinor);
                        }
                        else {
                            openNext();
                        }
                    }
                    else {
                        // With no version code on the server, the check is skipped and the app
                        // continues.
                        openNext();
                    }
                }
        
                @Override
                public void onCancelled(DatabaseError error) {
                    Log.d("myapp_dev", "Database error in tutor splash: "+ error.getMessage());
                    // A failed read neither routes nor blocks; the error popup is shown and the
                    // splash screen stays open.
                    databaseError(error);
                }
            });
        }
    }
    
    /**
     * Resolves the launch link through Dynamic Links and takes the last path segment as the
     * vacancy ID. For example, a link path /v/42 gives segments [v, 42], lastPath 1 and vacancyID
     * "42".
     */
    private void openNext() {
        if(isDynamicLink) {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, data -> {
                        Uri deepLink = null;
                        if (data != null) {
                            deepLink = data.getLink();
                        }
        
                        List<String> paths;
                        if(deepLink != null) {
                            paths = deepLink.getPathSegments();
                        } else {
                            // The dynamic link resolved without a link, so the raw intent data is
                            // parsed instead.
                            paths = uri.getPathSegments();
                        }
                        int lastPath = paths.size() - 1;
                        vacancyID = paths.get(lastPath);
        
                        Intent intent;
                        // Signed-out users go to authentication with the vacancy ID carried along;
                        // signed-in users open the vacancy directly. Unlike openDashboard no
                        // task-clearing flags are set, and finish() removes only the splash.
                        if(auth.getCurrentUser() == null)
                            intent = new Intent(Splash.this, Authentication.class);
                        else
                            intent = new Intent(Splash.this, VacancyProfile.class);
        
                        intent.putExtra("vacancyID", vacancyID);
                        startActivity(intent);
                        finish();
                    })
                    .addOnFailureListener(this, e -> openDashboard());
        }
        else {
            openDashboard();
        }
    }

    // Shows a maintenance notice, or an optional (minor) or required (major) update notice
    private void stopUsage(boolean maintenance, boolean isMinor) {
        // A fresh popup is built on each call, and the field is replaced so onBackPressed
        // dismisses the current one.
        popup = new BottomPopup(this);
        // Dismisses the popup and closes the app
        View.OnClickListener onClick = v -> {
            popup.popupWindow.dismiss();
            exit();
            finish();
        };

        popup.isBottomImportant = false;
        if (maintenance) {
            popup.setTitle("Maintenance");
            popup.setMessage("Dear user, app is under maintenance, feel free to contact us for any related query.");

            popup.setTopText("Contact Us");

            popup.setBottomText("Okay");

            popup.topButton = view -> {
                popup.popupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+10000000000"));
                startActivity(intent);
                finish();
            };

            popup.bottomButton = onClick;
            // Tapping outside closes the app just like the Okay button.
            popup.backGround = onClick;
            closeOnBack = true;
        }
        else {
            popup.setTopText("Update Now");
            popup.topButton = view -> {
                popup.popupWindow.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.dratelin.tutor" ));
                startActivity(intent);
                finish();
            };
            
            popup.isBottomImportant = false;
            if(isMinor) {
                popup.setTitle("Minor Update");
                popup.setMessage("Dear user, a minor update for the application has be released, we recommend you to update it for seamless experience!");

                popup.setBottomText("Update Later");

                // The minor notice lets the user continue through openNext. It sets no background
                // handler and leaves closeOnBack false.
                popup.bottomButton = v -> {
                    popup.popupWindow.dismiss();
                    openNext();
                };
            }
            else {
                popup.setTitle("Major Update");
                popup.setMessage("Dear user, the developers has release major update for the application, please update it for seamless experience!");

                // For a major update, tapping outside closes the app and no button leads on to the
                // app.
                popup.backGround = onClick;
                popup.setBottomText("Need help!");

                popup.bottomButton = view -> {
                    popup.popupWindow.dismiss();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("https://api.whatsapp.com/send?phone=+10000000000"));
                    startActivity(intent);
                    finish();
                };
                closeOnBack = true;
            }
        }

        popup.show(findViewById(android.R.id.content).getRootView());
    }
    
    @Override
    public void onBackPressed() {
        // closeOnBack becomes true only after stopUsage has assigned popup. The popup is dismissed
        // first so the default back handling can then finish the activity.
        if(closeOnBack)
            popup.popupWindow.dismiss();
        super.onBackPressed();
    }
    
    private void openDashboard() {
        Intent intent;
        if(auth.getCurrentUser() == null)
            intent = new Intent(Splash.this, Authentication.class);
        else
            intent = new Intent(Splash.this, Dashboard.class);
        
        // Clearing the task means back from the destination cannot return to the splash screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void exit() {
        // Calls the superclass back handling directly, skipping this class's override so the popup
        // is not dismissed a second time.
        super.onBackPressed();
    }
    
    private void databaseError(DatabaseError error) {
        // A local popup separate from the field. Only the top text is set and no button handlers
        // are assigned here.
        BottomPopup popup = new BottomPopup(this);
        
        popup.setTitle("Database Error");
        
        popup.setMessage("Message: " + error.getMessage());
        
        popup.setTopText("Okay");
        popup.show(findViewById(android.R.id.content).getRootView());
    }
    
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Returns false when there is no active network or the active one is not connected.
        return cm.getActiveNetworkInfo() != null && activeNetwork.isConnected();
    }
}

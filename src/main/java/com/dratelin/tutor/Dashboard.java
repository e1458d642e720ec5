/*
 * Builds the tutor's home screen once the tutor's profile has been read from the database.
 * onCreate sends an offline device to NoInternet. If the intent carries a vacancy ID, it opens
 * that vacancy on top. It then starts a single read of the profile. When the read returns, the
 * profile is copied into the static fields and the name is saved to default shared preferences.
 * Only then are the three tabs and the drawer built, since both depend on the loaded tutor. A
 * failed read shows a popup with the database message.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.dratelin.tutor.fragment.DashboardList;
import com.dratelin.tutor.model.Tutor;
import com.dratelin.tutor.popup.BottomPopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Home screen: three vacancy tabs (for this tutor, all not applied, applied) under one search
 * field, and a drawer leading to the other screens. The static fields are read by DashboardList.
 */
public class Dashboard extends AppCompatActivity {

    /**
     * Shared with DashboardList through static access, so it holds the search view of whichever
     * Dashboard most recently got this far in onCreate.
     */
    public static EditText searchEditText;
    /**
     * Filled from the profile in onDataChange and left at their defaults (empty strings, false)
     * until then. The read happens once, so later profile edits do not reach these while this
     * screen lives.
     */
    public static String state = "", countryCode = "", locationPref = "", tutorNumber = "";
    public static boolean isMale, profileCreated, isHomeTutor;

    private DrawerLayout drawerLayout;
    private ViewPager viewPager;
    /**
     * Set only in onDataChange and never null after it. The drawer click handlers read it, which
     * is why setDrawer runs there and not in onCreate.
     */
    private Tutor tutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        if (!isNetworkConnected()) {
            Intent intent = new Intent(Dashboard.this, NoInternet.class);
            // NEW_TASK with CLEAR_TASK empties the task, so Back from NoInternet does not return
            // here. The return skips all further setup.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // A vacancy link opened while signed out arrives here through Authentication.
        String vacancyID = getIntent().getStringExtra("vacancyID");
        // The vacancy screen is started on top while setup here carries on, so leaving it lands on
        // a built dashboard.
        if (vacancyID != null && !vacancyID.isEmpty()) {
            Intent intent = new Intent(Dashboard.this, VacancyProfile.class);
            intent.putExtra("vacancyID", vacancyID);
            startActivity(intent);
        }

        searchEditText = findViewById(R.id.searchEditText);
        drawerLayout = findViewById(R.id.drawerLayout);
        viewPager = findViewById(R.id.viewPager);
        PagerTabStrip tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabIndicatorColor(ContextCompat.getColor(this, R.color.web_blue));

        findViewById(R.id.menu).setOnClickListener(view -> drawerLayout.openDrawer(GravityCompat.START));

        FirebaseAuth auth = FirebaseAuth.getInstance();

        // The tabs filter by the tutor's profile, so they are made only once it is read.
        FirebaseDatabase.getInstance().getReference().child("tutor").child("account").child(auth.getUid())
                .child("data").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        tutor = dataSnapshot.getValue(Tutor.class);
                        // A tutor with no data node gets a blank Tutor, so the tabs and drawer are
                        // still built with default values.
                        if (tutor == null) {
                            tutor = new Tutor();
                        }

                        // These are written before setTabs creates the fragments, so the values
                        // are already in place when the fragments read them.
                        state = tutor.getState() == null ? "" : tutor.getState();
                        countryCode = tutor.getIsoCode();
                        isMale = tutor.isMale();
                        profileCreated = tutor.isProfileCreated();
                        isHomeTutor = tutor.isHomeTutor();
                        // "[A, B]", the form DashboardList strips and matches areas in
                        locationPref = (tutor.getLocationPref() == null || tutor.getLocationPref().isEmpty()) ?
                                "" : tutor.getLocationPref().toString();
                        tutorNumber = tutor.getNumber() == null ? "" : tutor.getNumber();

                        // apply() saves in the background, so this callback is not blocked by the
                        // write.
                        PreferenceManager.getDefaultSharedPreferences(Dashboard.this).edit()
                                .putString("tutorName", tutor.getName()).apply();

                        setTabs();
                        // Must follow the assignment of tutor, because every handler it installs
                        // for wallet and contacts reads that field.
                        setDrawer();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("myapp_dev", "Database error in dashboard: " + databaseError.getMessage());
                        databaseError(databaseError);
                    }
                });
    }

    /**
     * Three pages, each a DashboardList told its tab by a 1-based tabNumber: position 0 gives 1
     * (For You), 1 gives 2 (All), 2 gives 3 (Applied).
     */
    private void setTabs() {
        String[] titles = {"For You", "All", "Applied"};

        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // pages are held no further than started.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The adapter calls getItem only when the fragment manager has no fragment for
                // that position, so each call builds a new instance with fresh arguments.
                Bundle bundle = new Bundle();
                bundle.putInt("tabNumber", position + 1);
                DashboardList dashboardList = new DashboardList();
                dashboardList.setArguments(bundle);
                return dashboardList;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Nullable
            @Override
            public CharSequence getPageTitle(int position) {
                // Indexes line up with getItem positions, so the title and tabNumber of a page
                // always match.
                return titles[position];
            }
        });
        // Every tab keeps its view, so none adds a second search listener when shown again.
        viewPager.setOffscreenPageLimit(2);
    }

    /**
     * Every item goes through openScreen, so the drawer is closed before the next screen starts.
     */
    private void setDrawer() {
        findViewById(R.id.nav_profile).setOnClickListener(view ->
                openScreen(new Intent(Dashboard.this, TutorEditProfile.class)));

        findViewById(R.id.nav_earning).setOnClickListener(view -> {
            Intent intent = new Intent(Dashboard.this, WalletActivity.class);
            intent.putExtra("upiID", tutor.getUpi());
            // The wallet gets the tutor's UPI value and a flag that is true only when the stored
            // iso code is exactly "1".
            intent.putExtra("isCanadian", tutor.getIsoCode().equals("1"));
            openScreen(intent);
        });

        findViewById(R.id.nav_students).setOnClickListener(view -> {
            Intent intent = new Intent(Dashboard.this, ShowList.class);
            // choice 1 makes ShowList load the student list; any other value would make it load
            // payments.
            intent.putExtra("choice", 1);
            openScreen(intent);
        });

        findViewById(R.id.nav_rating).setOnClickListener(view ->
                openScreen(new Intent(Dashboard.this, RatingActivity.class)));

        findViewById(R.id.nav_faq).setOnClickListener(view ->
                openScreen(new Intent(Dashboard.this, FAQ.class)));

        findViewById(R.id.nav_contacts).setOnClickListener(view -> {
            Intent intent = new Intent(Dashboard.this, DrateLinContact.class);
            intent.putExtra("number", tutor.getNumber());
            openScreen(intent);
        });
    }

    /**
     * Closing first means the drawer is already shut when the user comes back from the opened
     * screen.
     */
    private void openScreen(Intent intent) {
        drawerLayout.closeDrawers();
        startActivity(intent);
    }

    /**
     * Shows the error's message in a BottomPopup anchored to the window's root view, with "Okay"
     * as its top text.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(Dashboard.this);
        popup.setTitle("Database Error");
        popup.setMessage("Message: " + databaseError.getMessage());
        popup.setTopText("Okay");
        popup.show(findViewById(android.R.id.content).getRootView());
    }

    /**
     * True only when an active network exists and it reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo nf = cm.getActiveNetworkInfo();

        return (cm.getActiveNetworkInfo() != null) && (nf.isConnected());
    }
}

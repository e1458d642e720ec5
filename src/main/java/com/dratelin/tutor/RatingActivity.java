/*
 * Shows the signed-in tutor's ratings through a live listener on the tutor's ratingList node. Each
 * change rebuilds the list that RatingAdapter renders, sorts it newest first, and recomputes the
 * average and count shown above it. An empty result swaps the list for an empty-state layout. The
 * listener is removed in onDestroy, and a failed read shows a popup with the database message.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.adapter.RatingAdapter;
import com.dratelin.tutor.model.Rating;
import com.dratelin.tutor.popup.BottomPopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the tutor's ratings, newest first, with their average and count.
 */
public class RatingActivity extends AppCompatActivity {

    /**
     * Passed to RatingAdapter once, so it is cleared and refilled in place rather than replaced; a
     * new list would not be seen by the adapter.
     */
    private ArrayList<Rating> ratings;
    private RatingAdapter ratingAdapter;
    private ListView ratingList;
    private LinearLayout noRatingLayout;
    private TextView averageRate, reviewCount;
    /**
     * Kept together with ratingListener so onDestroy can detach exactly the listener added here.
     */
    private DatabaseReference ratingReference;
    private ValueEventListener ratingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        if (!isNetworkConnected()) {
            Intent intent = new Intent(RatingActivity.this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        FirebaseAuth auth = FirebaseAuth.getInstance();

        ratingList = findViewById(R.id.ratingList);
        noRatingLayout = findViewById(R.id.noRatingLayout);
        averageRate = findViewById(R.id.averageRate);
        reviewCount = findViewById(R.id.reviewCount);

        ratings = new ArrayList<>();
        ratingAdapter = new RatingAdapter(this, ratings);
        ratingList.setAdapter(ratingAdapter);

        findViewById(R.id.backIcon).setOnClickListener(view -> finish());

        ratingReference = FirebaseDatabase.getInstance().getReference().child("tutor").child("account").child(auth.getUid())
                .child("ratingList");
        ratingListener = ratingReference
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Cleared on every change because the listener delivers the whole node
                        // each time, not only new entries; without this, ratings would be
                        // duplicated.
                        ratings.clear();
                        double averageRating = 0;

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                Rating rating = dataSnapshot1.getValue(Rating.class);
                                // A child that does not map to Rating is skipped and counts toward
                                // neither the sum nor the size.
                                if (rating == null) continue;
                                ratings.add(rating);
                                averageRating += rating.getRating();
                            }
                            // newest rating on top
                            ratings.sort(Comparator.comparing(Rating::getDateTime));
                            // Sorting ascending by date-time and then reversing puts the latest
                            // rating first.
                            Collections.reverse(ratings);
                        }

                        // The sum is divided only when at least one rating exists, so no ratings
                        // leaves the average at 0 and shows "0.0" and "0 Reviews" without dividing
                        // by zero.
                        if (ratings.isEmpty()) {
                            ratingList.setVisibility(View.GONE);
                            noRatingLayout.setVisibility(View.VISIBLE);
                        } else {
                            // Ratings of 4, 5 and 3 sum to 12, and 12 / 3 gives 4.0.
                            averageRating /= ratings.size();
                            ratingList.setVisibility(View.VISIBLE);
                            noRatingLayout.setVisibility(View.GONE);
                        }

                        // %.1f rounds to one decimal, so an average of 4.25 shows as "4.3". The
                        // format uses the default locale, so the decimal mark follows the device.
                        averageRate.setText(String.format("%.1f", averageRating));
                        reviewCount.setText(ratings.size() + " Reviews");
                        // The adapter reads this same list object, so this notification is all it
                        // needs to redraw.
                        ratingAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                        databaseError(databaseError);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, onCreate leaves before adding the listener.
        if (ratingListener != null) {
            ratingReference.removeEventListener(ratingListener);
        }
    }

    /**
     * Shows the error's message in a BottomPopup anchored to the window's root view, with "Okay"
     * as its top text.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(RatingActivity.this);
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

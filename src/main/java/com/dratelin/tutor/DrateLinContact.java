/*
 * Shows the tutors whose phone numbers are saved in the device's contacts, lets the user filter
 * them by text, and shares an invite message carrying the "number" extra the caller passed in.
 * onCreate sends the user to NoInternet when offline. Otherwise it binds the ListView to the full
 * list and reads contacts once READ_CONTACTS is held, either at once or from the permission
 * callback. getContacts collects digit-only contact numbers, then makes one database read and
 * keeps the tutors whose numbers match. search() swaps the ListView between two adapters, and
 * searchAction rebuilds the filtered list from tutorList, so results depend on that read having
 * finished.
 */
package com.dratelin.tutor;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.adapter.TutorAdapter;
import com.dratelin.tutor.model.Rating;
import com.dratelin.tutor.model.Tutor;
import com.dratelin.tutor.popup.BottomPopup;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DrateLinContact extends AppCompatActivity {

    /**
     * True while the search field is shown and the ListView is bound to tutorSearchAdapter;
     * search() and onBackPressed branch on it.
     */
    private boolean isSearchOn;
    /**
     * tutorList holds the matched tutors, most recently seen first; tutorSearchList is cleared and
     * refilled from it on every text change.
     */
    private ArrayList<Tutor> tutorList, tutorSearchList;
    /**
     * Contact numbers stripped to digits, each kept once, compared against each tutor's iso code
     * joined with the number.
     */
    private ArrayList<String> numberList;
    private TutorAdapter tutorAdapter, tutorSearchAdapter;
    /**
     * Matched in onRequestPermissionsResult to tell this request's answer apart.
     */
    private final int READ_CONTACT_CODE = 102;
    private ListView listOfTutors;
    private EditText searchEditText;
    private TextView topHeading;
    private FirebaseDatabase database;
    private ImageView searchIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_era_contact);
        // Used only inside the invite text; if the extra is absent, string concatenation writes
        // the word null there.
        String myNumber = getIntent().getStringExtra("number");

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        // Runs before any view lookup or listener setup; the new-task and clear-task flags start
        // NoInternet in a fresh task, so this screen is not left behind it.
        if (!isNetworkConnected()) {
            Intent intent = new Intent(DrateLinContact.this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        database = FirebaseDatabase.getInstance();
        listOfTutors = findViewById(R.id.listOfTutors);
        searchIcon = findViewById(R.id.searchIcon);
        searchEditText = findViewById(R.id.searchEditText);
        topHeading = findViewById(R.id.topHeading);

        isSearchOn = false;

        tutorList = new ArrayList<>();
        tutorAdapter = new TutorAdapter(this, tutorList);
        tutorSearchList = new ArrayList<>();
        tutorSearchAdapter = new TutorAdapter(this, tutorSearchList);
        numberList = new ArrayList<>();

        // The full list is shown by default; search() rebinds the ListView to the search adapter.
        listOfTutors.setAdapter(tutorAdapter);
        searchIcon.setOnClickListener(view -> search());

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, including the setText("") in search(); an empty keyword is
                // contained in any string, so it copies every tutor into the search list.
                searchAction(s.toString().trim().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Contacts are read only with the permission; otherwise the answer arrives in
        // onRequestPermissionsResult, which calls getContacts on grant.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACT_CODE);
        } else {
            getContacts();
        }

        // Shares plain text through a chooser so the user picks the target app; the referral part
        // comes from myNumber.
        findViewById(R.id.invite).setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "DrateLin");
            intent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out this amazing app for finding top-rated home tutors. " +
                    "It's perfect for students who want to get ahead in their studies. Install now and take the first step" +
                    " towards academic success!\n\nDownload now: https://play.google.com/store/apps/details?id=com.dratelin.tutor" +
                    "\n\nUse the referral number: " + myNumber + " to get extra benefits!");

            startActivity(Intent.createChooser(intent, "Choose one"));
        });

    }

    /**
     * Precondition: READ_CONTACTS is granted. The contact scan is synchronous, and numberList is
     * filled before the database read starts, so the callback sees every number.
     */
    private void getContacts() {
        ContentResolver contentResolver = this.getContentResolver();
        Cursor phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);
        if (phones != null) {
            while (phones.moveToNext()) {
                String number = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // Strips every non-digit, e.g. "+1 (555) 010-2000" becomes "15550102000".
                number = number.replaceAll("\\D", "");
                // The linear contains check drops the same number saved under several contacts.
                if (!numberList.contains(number)) {
                    numberList.add(number);
                }
            }
            phones.close();
        }

        // A single read of tutor/account with no ongoing listener, so tutors added later appear
        // only when this activity is created again.
        database.getReference().child("tutor").child("account").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        // Each account keeps its profile under "data"; accounts without one are
                        // skipped before any rating work.
                        Tutor tutor = dataSnapshot1.child("data").getValue(Tutor.class);
                        if (tutor == null) {
                            continue;
                        }

                        // Rating and count are set only when ratingList exists; e.g. ratings 4, 5
                        // and 3 sum to 12, and 12 / 3 gives an average of 4.0 with a count of 3.
                        if (dataSnapshot1.child("ratingList").exists()) {
                            DataSnapshot ratingSnapshot = dataSnapshot1.child("ratingList");
                            long noOfRating = ratingSnapshot.getChildrenCount();
                            double averageRating = 0;

                            for (DataSnapshot data : ratingSnapshot.getChildren()) {
                                Rating rating = data.getValue(Rating.class);
                                averageRating += rating.getRating();
                            }

                            averageRating /= noOfRating;
                            tutor.SetRating(averageRating);
                            tutor.SetRatingsCount(noOfRating);
                        }

                        // Contact numbers are digits only, so this matches only when the iso code
                        // and number joined give exactly that digit string; a contact saved
                        // without the same leading digits does not match.
                        if (numberList.contains(tutor.getIsoCode() + tutor.getNumber())) {
                            tutorList.add(tutor);
                        }
                    }

                    // The ascending sort by last-seen time followed by the reverse puts the most
                    // recently seen tutor first.
                    tutorList.sort(Comparator.comparing(Tutor::getLastSeenTime));
                    Collections.reverse(tutorList);
                    // When the node does not exist, nothing is added and the list stays empty.
                    tutorAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("myapp_dev", "Database error in dashboard: " + databaseError.getMessage());
                // Besides logging, the user gets a popup with the database message.
                databaseError(databaseError);
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_CONTACT_CODE) {
            // Denial ends the activity, because without contacts no tutor could match.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getContacts();
            } else {
                Toast.makeText(this, "Permission denied to read contacts", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While searching, back closes the search and restores the full list instead of leaving.
        if (isSearchOn) {
            search();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toggles search mode. Entering it hides the heading, shows the field, raises the keyboard and
     * binds the search adapter; leaving it reverses the view changes.
     */
    private void search() {
        if (!isSearchOn) {
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_search_off));
            isSearchOn = true;
            topHeading.setVisibility(View.GONE);
            searchEditText.setVisibility(View.VISIBLE);

            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            // Clearing the text fires the watcher, which fills the search list with every tutor
            // before the adapter is swapped in.
            searchEditText.setText("");
            searchEditText.requestFocus();
            listOfTutors.setAdapter(tutorSearchAdapter);
        } else {
            searchIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_search));
            isSearchOn = false;
            topHeading.setVisibility(View.VISIBLE);
            searchEditText.setVisibility(View.GONE);
            // The search list keeps its last contents; it is rebuilt on the next text change.
            listOfTutors.setAdapter(tutorAdapter);
        }
    }

    /**
     * Matching is a case-insensitive substring test against whatever text Tutor.toString returns,
     * and the keyword arrives trimmed and lower-cased.
     */
    private void searchAction(String keyword) {

        tutorSearchList.clear();

        for (Tutor tutor : tutorList) {
            if (tutor.toString().toLowerCase().contains(keyword)) {
                tutorSearchList.add(tutor);
            }
        }

        tutorSearchAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the database error message in a bottom popup attached to the root view.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(this);
        popup.setTitle("Database Error");
        popup.setMessage("Message: " + databaseError.getMessage());
        popup.setTopText("Okay");
        popup.show(findViewById(android.R.id.content).getRootView());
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

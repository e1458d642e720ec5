/*
 * Shows one of two lists for the signed-in tutor, chosen by the choice extra. A value of 1, the
 * default, loads studentList and fetches each vacancy it names; any other value loads paymentList
 * as Payment records. Each mode has a full list and a search list, each with its own adapter. The
 * ListView shows the full adapter while the search field is blank and the search adapter
 * otherwise. searchAction rebuilds the search list from the full list on each keystroke, ranking
 * entries by matched words. The live listener is removed in onDestroy.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.adapter.PaymentAdapter;
import com.dratelin.tutor.adapter.VacancyAdapter;
import com.dratelin.tutor.model.Payment;
import com.dratelin.tutor.model.Vacancy;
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
 * Lists the tutor's students ("choice" 1) or payment history ("choice" 2), with a keyword search
 * ranked by how many words matched.
 */
public class ShowList extends AppCompatActivity {

    /**
     * 1 for students, anything else for payments. Only the lists and adapters of the chosen mode
     * are created; the other mode's list and search-adapter fields stay null.
     */
    private int choice;
    private FirebaseDatabase database;
    private ArrayList<Vacancy> vacancyList, vacancySearchList;
    private ArrayList<Payment> paymentList, paymentSearchList;
    private VacancyAdapter vacancySearchAdapter;
    private PaymentAdapter paymentSearchAdapter;
    /**
     * Typed with a wildcard so both modes share the adapter swap in the text watcher; they point
     * at either the Vacancy or the Payment adapters.
     */
    private ArrayAdapter<?> listAdapter, searchAdapter;
    private ListView listOfObjects;
    private View noVacancyLayout;
    private DatabaseReference listReference;
    private ValueEventListener listListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_list);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        if (!isNetworkConnected()) {
            Intent intent = new Intent(ShowList.this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Any value other than 1, including 2, selects payments.
        choice = getIntent().getIntExtra("choice", 1);

        FirebaseAuth auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();

        EditText searchEditText = findViewById(R.id.searchEditText);
        TextView topHeading = findViewById(R.id.topHeading);
        TextView noVacancyText = findViewById(R.id.noVacancyText);
        listOfObjects = findViewById(R.id.listOfObjects);
        noVacancyLayout = findViewById(R.id.noVacancyLayout);

        if (choice == 1) {
            topHeading.setText("My Students");
            noVacancyText.setText("You don't have any students yet.");
            vacancyList = new ArrayList<>();
            vacancySearchList = new ArrayList<>();
            VacancyAdapter vacancyAdapter = new VacancyAdapter(this, vacancyList);
            // Both student adapters get isStudent; only the search one is also marked
            // isSearchAdapter. The payment branch marks isSearchAdapter the same way.
            vacancyAdapter.isStudent = true;
            vacancySearchAdapter = new VacancyAdapter(this, vacancySearchList);
            vacancySearchAdapter.isStudent = true;
            vacancySearchAdapter.isSearchAdapter = true;
            listAdapter = vacancyAdapter;
            searchAdapter = vacancySearchAdapter;
        } else {
            topHeading.setText("Payment History");
            noVacancyText.setText("You don't have any payments yet.");
            paymentList = new ArrayList<>();
            paymentSearchList = new ArrayList<>();
            PaymentAdapter paymentAdapter = new PaymentAdapter(this, paymentList);
            paymentSearchAdapter = new PaymentAdapter(this, paymentSearchList);
            paymentSearchAdapter.isSearchAdapter = true;
            listAdapter = paymentAdapter;
            searchAdapter = paymentSearchAdapter;
        }

        // The screen starts on the full list; the search adapter is attached only once text is
        // typed.
        listOfObjects.setAdapter(listAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming makes spaces alone count as empty, which restores the full list. The
                // lowercased form is what searchAction matches against the lowercased model text.
                String str = s.toString().trim();
                if (str.isEmpty()) {
                    listOfObjects.setAdapter(listAdapter);
                    return;
                }

                // The adapter is swapped only on the first non-empty keystroke; later keystrokes
                // refill the search list that is already attached.
                if (listOfObjects.getAdapter() == listAdapter) {
                    listOfObjects.setAdapter(searchAdapter);
                }

                searchAction(str.toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        findViewById(R.id.backIcon).setOnClickListener(view -> finish());

        DatabaseReference tutorRef = database.getReference().child("tutor").child("account").child(auth.getUid());

        if (choice == 1) {
            listReference = tutorRef.child("studentList");
            listListener = listReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // The list is emptied and the view refreshed at once, because the vacancies
                    // come back later one by one and would otherwise be added after stale entries.
                    vacancyList.clear();
                    listAdapter.notifyDataSetChanged();
                    if (dataSnapshot.exists()) {
                        // Each value is a vacancy ID, loaded on its own and added as it arrives.
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            // Each ID is read from vacancy/bucket/<id>/data, so entries appear in
                            // the order the reads finish, not in key order.
                            loadVacancy(dataSnapshot1.getValue(String.class));
                        }
                    } else {
                        // Only a missing studentList shows the empty layout here; once vacancies
                        // load, loadVacancy shows the list.
                        showEmpty(true);
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                    databaseError(databaseError);
                }
            });
        } else {
            listReference = tutorRef.child("paymentList");
            listListener = listReference.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Rebuilt from the whole node on every change, like the student branch.
                    paymentList.clear();
                    if (dataSnapshot.exists()) {
                        for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                            Payment payment = dataSnapshot1.getValue(Payment.class);
                            if (payment == null) continue;
                            paymentList.add(payment);
                        }
                        // Keys come oldest first, so the newest payment is put on top.
                        Collections.reverse(paymentList);
                    }
                    // The empty state follows what was actually added, so a node whose children
                    // all fail to map still shows the empty layout.
                    showEmpty(paymentList.isEmpty());
                    listAdapter.notifyDataSetChanged();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                    databaseError(databaseError);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, onCreate leaves before adding the listener.
        if (listListener != null) {
            listReference.removeEventListener(listListener);
        }
    }

    /**
     * One-time read of a single vacancy. A missing vacancy is skipped, and a failed read is only
     * logged, with no popup.
     */
    private void loadVacancy(String vacancyID) {
        database.getReference().child("vacancy").child("bucket").child(vacancyID).child("data")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Vacancy vacancy = dataSnapshot.getValue(Vacancy.class);
                        if (vacancy == null) return;
                        vacancyList.add(vacancy);
                        // Called on every arrival so the first loaded vacancy replaces the empty
                        // layout.
                        showEmpty(false);
                        listAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                    }
                });
    }

    /**
     * Sets the list and the empty layout to opposite visibilities, so exactly one of them shows.
     */
    private void showEmpty(boolean isEmpty) {
        listOfObjects.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        noVacancyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    /**
     * Scores each entry by how many space-separated words its toString() contains, records the
     * matched words on the model and keeps the entries with at least one match, highest first.
     */
    private void searchAction(String keyword) {
        // Splitting on one or more spaces turns "maths  grade" into ["maths", "grade"]. The text
        // was trimmed earlier, so no empty first word appears.
        String[] keywords = keyword.split(" +");

        if (choice == 1) {
            // Rebuilt from scratch from the full list each time, so the search list holds the same
            // model objects as the full list.
            vacancySearchList.clear();
            for (Vacancy model : vacancyList) {
                // Matches from the previous search are cleared first, so only this query's words
                // are recorded on the model.
                model.clearKeywordList();
                int matched = 0;

                for (String str : keywords) {
                    // Matching is by substring on the lowercased toString(), so "ma" matches any
                    // entry whose text contains it. A word repeated in the query counts twice.
                    if (model.toString().toLowerCase().contains(str)) {
                        matched++;
                        model.addKeyword(str);
                    }
                }

                // With keywords ["maths", "grade"], an entry containing only "maths" scores 1 and
                // one containing both scores 2, so the second is ranked above the first.
                model.SetKeywordMatch(matched);
                if (matched > 0) {
                    vacancySearchList.add(model);
                }
            }
            // Sorted by match count, highest first; List.sort is stable, so equal scores keep the
            // full list's order.
            vacancySearchList.sort(Comparator.comparing(Vacancy::GetKeywordMatch, Comparator.reverseOrder()));
            vacancySearchAdapter.notifyDataSetChanged();
        } else {
            paymentSearchList.clear();
            for (Payment model : paymentList) {
                model.clearKeywordList();
                int matched = 0;

                for (String str : keywords) {
                    if (model.toString().toLowerCase().contains(str)) {
                        matched++;
                        model.addKeyword(str);
                    }
                }

                // Same scoring and ranking as the student branch, applied to payments.
                model.SetKeywordMatch(matched);
                if (matched > 0) {
                    paymentSearchList.add(model);
                }
            }
            paymentSearchList.sort(Comparator.comparing(Payment::GetKeywordMatch, Comparator.reverseOrder()));
            paymentSearchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the error's message in a BottomPopup anchored to the window's root view, with "Okay"
     * as its top text.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(ShowList.this);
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

/*
 * Shows a live FAQ list made of the general entries under faq/list followed by the signed-in
 * user's own questions from faq/questionList, and filters it by typed words. Two value listeners
 * share state. oldList caches the general entries and questionList the user's questions, and each
 * listener rebuilds faqModels from both caches. Whichever listener fires last, the list still
 * shows general entries first and the user's own questions after them. Typing swaps the ListView
 * to a search adapter ranked by matched word count, and empty text swaps back. The listeners are
 * kept in fields so onDestroy can remove them.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.adapter.FAQAdapter;
import com.dratelin.tutor.model.FAQModel;
import com.dratelin.tutor.popup.BottomFAQ;
import com.dratelin.tutor.popup.BottomPopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Comparator;

public class FAQ extends AppCompatActivity {

    /**
     * faqModels is the shown list, oldList followed by questionList; searchFAQModel holds the
     * current matches.
     */
    private ArrayList<FAQModel> faqModels, questionList, searchFAQModel;
    private ArrayList<FAQModel> oldList;
    private FAQAdapter faqAdapter, searchFaqAdapter;
    private FirebaseAuth auth;
    private ListView qnaList;
    // The two live listeners and what they listen to, removed in onDestroy.
    private DatabaseReference listReference;
    private Query questionQuery;
    private ValueEventListener listListener, questionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        if (!isNetworkConnected()) {
            Intent intent = new Intent(FAQ.this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        auth = FirebaseAuth.getInstance();
        FirebaseDatabase database = FirebaseDatabase.getInstance();

        EditText searchEditText = findViewById(R.id.searchEditText);
        qnaList = findViewById(R.id.qnaList);
        oldList = new ArrayList<>();
        faqModels = new ArrayList<>();
        questionList = new ArrayList<>();
        searchFAQModel = new ArrayList<>();
        faqAdapter = new FAQAdapter(this, faqModels);

        searchFaqAdapter = new FAQAdapter(this, searchFAQModel);
        // Marks the second adapter as the search one; FAQAdapter decides what that changes in each
        // row.
        searchFaqAdapter.isSearchAdapter = true;

        qnaList.setAdapter(faqAdapter);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString().trim();
                // Whitespace-only or empty text restores the full list without running a search.
                if(str.isEmpty()) {
                    qnaList.setAdapter(faqAdapter);
                    return;
                }

                // The adapter is swapped only on the first non-empty keystroke, not on every
                // change.
                if(qnaList.getAdapter() == faqAdapter) {
                    qnaList.setAdapter(searchFaqAdapter);
                }

                searchAction(str.toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listReference = database.getReference().child("faq").child("list");

        listListener = listReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Both the shown list and the general cache are rebuilt; questionList is left
                // alone because the other listener owns it.
                faqModels.clear();
                oldList.clear();
                if (dataSnapshot.exists()) {
                    for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                        FAQModel faqModel = dataSnapshot1.getValue(FAQModel.class);
                        // The database key becomes the entry's id.
                        faqModel.setFaqID(dataSnapshot1.getKey());
                        oldList.add(faqModel);
                    }

                    faqModels.addAll(oldList);
                }
                // keep the user's own questions shown after the general list reloads
                faqModels.addAll(questionList);

                faqAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                databaseError(databaseError);
            }
        });

        DatabaseReference questionReference = database.getReference().child("faq")
                .child("questionList");

        // Only questions whose userID equals the signed-in user's id are returned.
        questionQuery = questionReference.orderByChild("userID").equalTo(auth.getUid());
        questionListener = questionQuery
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // faqModels is rebuilt from the cached oldList, so a change to the user's
                        // questions needs no re-read of the general list; e.g. 5 general entries
                        // and 2 own questions give 7 rows.
                        questionList.clear();
                        faqModels.clear();
                        faqModels.addAll(oldList);

                        if (dataSnapshot.exists()) {
                            for (DataSnapshot dataSnapshot1 : dataSnapshot.getChildren()) {
                                FAQModel model = dataSnapshot1.getValue(FAQModel.class);
                                model.setFaqID(dataSnapshot1.getKey());
                                questionList.add(model);
                            }
                            faqModels.addAll(questionList);
                        }

                        faqAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                        databaseError(databaseError);
                    }
                });

        findViewById(R.id.backIcon).setOnClickListener(view -> finish());

        findViewById(R.id.questionNotFound).setOnClickListener(view -> {
            // BottomFAQ receives the user's id, and show(view) anchors it to the tapped view.
            BottomFAQ bottomFAQ = new BottomFAQ(this, auth.getUid());
            bottomFAQ.show(view);
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, onCreate leaves before adding the listeners.
        if (listListener != null) {
            listReference.removeEventListener(listListener);
            questionQuery.removeEventListener(questionListener);
        }
    }

    /**
     * Counts how many typed words each entry contains; e.g. "fee refund" splits into two words, so
     * an entry holding both scores 2 and one holding only "fee" scores 1. The text arrives
     * trimmed, so the split yields no leading empty word.
     */
    private void searchAction(String keyword) {
        searchFAQModel.clear();
        // A run of spaces is one separator, so no empty word matches every entry.
        String[] keywords = keyword.split(" +");

        for (FAQModel model : faqModels) {
            // The models are the same objects as in faqModels and are reused across searches, so
            // stale keywords from the previous search are cleared first.
            model.clearKeywordList();
            int matched = 0;

            for (String str : keywords) {
                if (model.toString().toLowerCase().contains(str)) {
                    matched++;
                    model.addKeyword(str);
                }
            }

            model.SetKeywordMatch(matched);
            if (matched > 0) {
                searchFAQModel.add(model);
            }
        }

        // Highest match count first; List.sort is stable, so entries with equal counts keep their
        // faqModels order, general entries before the user's own.
        searchFAQModel.sort(Comparator.comparing(FAQModel::GetKeywordMatch, Comparator.reverseOrder()));
        searchFaqAdapter.notifyDataSetChanged();
    }

    /**
     * Shows the database error message in a bottom popup attached to the root view.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(FAQ.this);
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

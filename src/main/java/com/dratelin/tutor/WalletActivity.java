/*
 * Shows a tutor's wallet: the current balance, total income, expected monthly income and a paged
 * transaction history, all read live from the Firebase Realtime Database under the tutor's account
 * node. onCreate checks connectivity first, then binds the views and attaches two value listeners.
 * The wallet listener recomputes the totals and rebuilds the history on every change. The
 * student-list listener sums the fee of each linked vacancy through loadVacancy. onDestroy removes
 * both listeners, and withdrawals open a popup only when the balance reaches a currency-dependent
 * minimum.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.adapter.TransactionAdapter;
import com.dratelin.tutor.model.Transaction;
import com.dratelin.tutor.model.Vacancy;
import com.dratelin.tutor.popup.BottomPopup;
import com.dratelin.tutor.popup.PopupWithdraw;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class WalletActivity extends AppCompatActivity {
    private FirebaseDatabase database;
    /**
     * These totals are rebuilt from scratch on each database update. CurrentBalance sums all
     * transaction amounts, TotalIncome sums only the positive ones, and IncomePerMonth sums the
     * fees of the linked vacancies.
     */
    private double CurrentBalance, IncomePerMonth, TotalIncome;
    private ListView transactionList;
    private String symbol, upiID;
    private TextView currentBalance, totalIncome, incomePerMonth, withdraw;
    /**
     * allTransactions holds the full history with the newest entry first. transactions is the
     * prefix of it bound to the adapter, and it grows one page at a time as the user scrolls.
     */
    private ArrayList<Transaction> transactions, allTransactions;
    private LinearLayout noTransactionLayout, labelLayout;
    private TransactionAdapter transactionAdapter;
    private DecimalFormat decimalFormat;

    /**
     * loadedTransactions counts how many entries of allTransactions have been copied into
     * transactions. totalCount is the size of allTransactions.
     */
    private int loadedTransactions, totalCount;
    private final int INCREASE_RATE = 20;
    /**
     * Stays true while more pages remain and becomes false once the last page has been appended,
     * after which further scrolling adds nothing.
     */
    private boolean divideList;
    /**
     * Incremented on every student-list update, which lets vacancy reads that finish late be
     * recognised as belonging to an older list.
     */
    private int studentListVersion;
    private DatabaseReference tutorRef;
    /**
     * These listeners are kept as fields so onDestroy can detach them; otherwise they would keep
     * firing after the activity is gone.
     */
    private ValueEventListener walletListener, studentListListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        // Without a connection, the no-internet screen opens in a new, cleared task, and none of
        // the setup below runs, so tutorRef stays null.
        if (!isNetworkConnected()) {
            Intent intent = new Intent(WalletActivity.this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        } else {
            upiID = getIntent().getStringExtra("upiID");
            boolean isCanadian = getIntent().getBooleanExtra("isCanadian", false);
            symbol = isCanadian ? "$" : "\u20b9";

            TextView currentSymbol = findViewById(R.id.currentSymbol);
            currentBalance = findViewById(R.id.currentBalance);
            totalIncome = findViewById(R.id.totalIncome);
            incomePerMonth = findViewById(R.id.incomePerMonth);
            withdraw = findViewById(R.id.withdraw);
            transactionList = findViewById(R.id.transactionList);
            noTransactionLayout = findViewById(R.id.noTransactionLayout);
            labelLayout = findViewById(R.id.labelLayout);
            // Falls back to a generic name when none has been saved. The name goes into the help
            // message and is passed to the withdraw popup.
            String tutorName = PreferenceManager.getDefaultSharedPreferences(this).getString("tutorName", "a tutor");

            divideList = true;
            IncomePerMonth = TotalIncome = CurrentBalance = 0;
            allTransactions = new ArrayList<>();
            transactions = new ArrayList<>();
            transactionAdapter = new TransactionAdapter(this, transactions);
            transactionList.setAdapter(transactionAdapter);
            currentSymbol.setText(symbol);
            // Only the last grouping interval counts, so digits are grouped in threes, and there
            // are no fraction digits. For example, 1234567.8 is shown as "1,234,568".
            decimalFormat = new DecimalFormat("#,##,###");

            findViewById(R.id.backIcon).setOnClickListener(v -> WalletActivity.this.finish());
            findViewById(R.id.withdrawIcon).setOnClickListener(v -> {
                Intent intent = new Intent(WalletActivity.this, ShowList.class);
                intent.putExtra("choice", 2);
                startActivity(intent);
            });



            findViewById(R.id.contactUsMessage).setOnClickListener(v -> {
                // The tutor's name is inserted into a prefilled help message, which is opened as a
                // link through ACTION_VIEW.
                String url = "https://api.whatsapp.com/send?phone=+910000000000&text=Hello, i am " + tutorName + " and i need help regarding my wallet, can you please help me with ";
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            });

            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            database = FirebaseDatabase.getInstance();

            withdraw.setOnClickListener(v -> {
                // The minimum is 100 when isCanadian is true and 1000 otherwise, so a balance of
                // 999.5 with the rupee symbol is refused.
                int minimum = isCanadian ? 100 : 1000;
                if (CurrentBalance < minimum) {
                    Toast.makeText(WalletActivity.this, "You cannot withdraw" +
                            " less then " + symbol + minimum + ".", Toast.LENGTH_SHORT).show();
                } else {
                    // The balance is truncated to an int for the popup, so 1500.75 becomes 1500.
                    PopupWithdraw popup = new PopupWithdraw(WalletActivity.this, tutorName, upiID, mAuth.getUid(), (int) CurrentBalance);
                    popup.isCanadian = isCanadian;
                    popup.show(v);
                }
            });

            tutorRef = database.getReference().child("tutor")
                    .child("account").child(mAuth.getUid());
            walletListener = tutorRef.child("wallet").addValueEventListener
                    (new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            ArrayList<Transaction> transactionList = new ArrayList<>();
                            // The totals are reset so that each snapshot is summed anew rather
                            // than added on top of the previous one.
                            CurrentBalance = TotalIncome = 0;

                            if (snapshot.exists()) {
                                WalletActivity.this.transactionList.setVisibility(View.VISIBLE);
                                labelLayout.setVisibility(View.VISIBLE);
                                noTransactionLayout.setVisibility(View.GONE);

                                for (DataSnapshot dschild : snapshot.getChildren()) {

                                    Transaction transaction = dschild.getValue(Transaction.class);
                                    if (transaction == null) continue;

                                    transactionList.add(transaction);
                                    // Only positive amounts count as income, while every amount
                                    // moves the balance. For example, +500, +300 and -200 give an
                                    // income of 800 and a balance of 600.
                                    if (transaction.getAmount() > 0) {
                                        TotalIncome += transaction.getAmount();
                                    }
                                    CurrentBalance += transaction.getAmount();
                                }

                                // The withdraw button is hidden when the balance is zero or
                                // negative.
                                if (CurrentBalance > 0) {
                                    withdraw.setVisibility(View.VISIBLE);
                                } else {
                                    withdraw.setVisibility(View.GONE);
                                }

                                currentBalance.setText(decimalFormat.format(CurrentBalance));
                                totalIncome.setText(symbol + decimalFormat.format(TotalIncome));

                                // Sorting oldest first lets the running total below build up in
                                // time order. Each transaction then carries the balance as of
                                // itself, so amounts 500, 300 and -200 get 500, 800 and 600.
                                transactionList.sort(Comparator.comparing(Transaction::getDateTime));
                                allTransactions.clear();
                                double total = 0;
                                for (Transaction t : transactionList) {
                                    total += t.getAmount();
                                    t.SetTotalAmount(total);
                                    allTransactions.add(t);
                                }

                                // The list is reversed only after the running totals are set, so
                                // it shows the newest entry first while each entry keeps the
                                // balance at its own point in time.
                                Collections.reverse(allTransactions);
                                totalCount = allTransactions.size();

                                // Only the first page is shown at first, capped at the number of
                                // transactions that exist, and paging starts over.
                                loadedTransactions = INCREASE_RATE;
                                divideList = true;
                                WalletActivity.this.transactions.clear();
                                // With fewer transactions than one page, say 7, loadedTransactions
                                // becomes 7 so that subList stays within range.
                                if (loadedTransactions > totalCount) {
                                    loadedTransactions = totalCount;
                                }
                                WalletActivity.this.transactions.addAll(allTransactions.subList(0, loadedTransactions));
                                transactionAdapter.notifyDataSetChanged();

                                // Each update installs a new scroll listener in place of the
                                // previous one. It reads the shared fields, so it pages through
                                // the allTransactions built by the most recent update.
                                WalletActivity.this.transactionList.setOnScrollListener(new AbsListView.OnScrollListener() {
                                    @Override
                                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                                    }

                                    @Override
                                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                                        // Fires when the last visible row reaches the end of the
                                        // loaded part. With 45 transactions, the first trigger
                                        // adds entries 20 to 40; the next caps loadedTransactions
                                        // at 45, adds 40 to 45 and clears divideList.
                                        if (firstVisibleItem + visibleItemCount >= loadedTransactions) {
                                            if (divideList) {
                                                int oldIndex = loadedTransactions;
                                                loadedTransactions += INCREASE_RATE;
                                                if (loadedTransactions > totalCount) {
                                                    loadedTransactions = totalCount;
                                                    divideList = false;
                                                }

                                                transactions.addAll(allTransactions.subList(oldIndex, loadedTransactions));
                                                transactionAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });

                            } else {
                                WalletActivity.this.transactionList.setVisibility(View.GONE);
                                labelLayout.setVisibility(View.GONE);
                                noTransactionLayout.setVisibility(View.VISIBLE);
                                // An empty wallet node shows zero amounts and the empty-state
                                // layout in place of the list.
                                currentBalance.setText("0.00");
                                totalIncome.setText(symbol + " 0.00");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.d("myapp_debug", "Database error: " + error.getMessage());
                            // Errors are logged and then shown to the user in a bottom popup.
                            WalletActivity.this.databaseError(error);
                        }
                    });

            studentListListener = tutorRef.child("studentList").addValueEventListener
                    (new ValueEventListener() {
                        @Override
                        public void onDataChange(@NonNull DataSnapshot snapshot) {
                            // Monthly income is reset and rebuilt from vacancy reads that complete
                            // asynchronously, so the displayed value rises as each read finishes.
                            IncomePerMonth = 0;
                            studentListVersion++;
                            if (snapshot.exists()) {
                                for (DataSnapshot dschild : snapshot.getChildren()) {
                                    // Each child value is a vacancy ID string. The current version
                                    // is passed along so that reads for an outdated list can be
                                    // dropped.
                                    loadVacancy(dschild.getValue(String.class), studentListVersion);
                                }
                            } else {
                                incomePerMonth.setText(symbol + " 0.00");
                            }
                        }

                        @Override
                        public void onCancelled(@NonNull DatabaseError error) {
                            Log.d("myapp_debug", "Database error: " + error.getMessage());
                            WalletActivity.this.databaseError(error);
                        }
                    });
        }
    }

    /**
     * Adds one vacancy's exact fee to IncomePerMonth. A missing or unreadable vacancy, or one read
     * for a student list that has changed since, adds nothing.
     */
    private void loadVacancy(String vacancyID, int version) {
        // This is a single read, not a live listener, so a later fee change in a vacancy is picked
        // up only when the student list changes again.
        DatabaseReference vacancyRef = database.getReference().child("vacancy").child("bucket").child(vacancyID).child("data");
        vacancyRef.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        if (snapshot.exists()) {
                            Vacancy data = snapshot.getValue(Vacancy.class);
                            // A read that started before the latest student-list update is
                            // ignored, because IncomePerMonth has already been reset for the new
                            // list.
                            if (data == null || version != studentListVersion) return;
                            IncomePerMonth += data.getExactFee();
                            incomePerMonth.setText(symbol + " " + decimalFormat.format(IncomePerMonth));
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {
                        // A failure here is only logged, so that vacancy's fee is left out of the
                        // total.
                        Log.d("myapp_debug", "Database error: " + error.getMessage());
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // tutorRef is null when onCreate took the no-internet path, and in that case no listeners
        // were added.
        if (tutorRef != null) {
            tutorRef.child("wallet").removeEventListener(walletListener);
            tutorRef.child("studentList").removeEventListener(studentListListener);
        }
    }

    /**
     * Shows the database error message in a bottom popup anchored to the activity's root view.
     */
    private void databaseError(DatabaseError error) {
        BottomPopup popup = new BottomPopup(WalletActivity.this);
        popup.setTitle("Database Error");
        popup.setMessage("Message: " + error.getMessage());
        popup.setTopText("Okay");

        View rootView = findViewById(android.R.id.content).getRootView();
        popup.show(rootView);
    }

    /**
     * Returns true only when an active network exists and reports itself as connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return cm.getActiveNetworkInfo() != null && activeNetwork.isConnected();
    }
}

/*
 * Shows a full-screen withdrawal form prefilled with the tutor's name and UPI ID, checks the
 * entries on submit, and records the withdrawal in Firebase Realtime Database. A WithdrawRequest
 * and a matching Transaction are built side by side and linked through the transaction ID. The
 * request is written first and the wallet transaction only after that write succeeds. A push
 * notification to an admin topic goes out through sendNotification only once both writes succeed.
 */
package com.dratelin.tutor.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.NotificationData;
import com.dratelin.tutor.model.Transaction;
import com.dratelin.tutor.model.WithdrawRequest;
import com.dratelin.tutor.notification.PushNotification;
import com.dratelin.tutor.notification.api.ApiUtilities;
import com.google.firebase.database.FirebaseDatabase;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PopupWithdraw {
    /**
     * Read at submit time. True means a 100 minimum and a dollar sign; false means a 1000 minimum
     * and a rupee sign.
     */
    public boolean isCanadian;
    private final String tutorName, upiID, authID;
    private final FirebaseDatabase database;
    /**
     * Upper bound on a withdrawal; larger amounts are refused as insufficient balance.
     */
    private final int maxAmt;
    private final Context context;

    public PopupWithdraw(Context context, String tutorName, String upiID, String authID, int maxAmt) {
        this.context = context;
        database = FirebaseDatabase.getInstance();
        this.tutorName = tutorName;
        this.upiID = upiID;
        this.authID = authID;
        this.maxAmt = maxAmt;
    }

    public void show(View mainView) {
        @SuppressLint("InflateParams")
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.popup_withdraw, null);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // A failure to show the popup is only logged; the views below are still looked up and
        // wired.
        try {
            popupWindow.showAtLocation(mainView, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.d("myapp_dev", "Error: " + e.getMessage());
        }

        EditText name = view.findViewById(R.id.name);
        EditText upiNumber = view.findViewById(R.id.upiNumber);
        EditText amount = view.findViewById(R.id.amount);
        EditText note = view.findViewById(R.id.note);
        TextView submit = view.findViewById(R.id.submit);
        TextView dateTime = view.findViewById(R.id.dateTime);
        view.findViewById(R.id.cancel).setOnClickListener(v -> popupWindow.dismiss());

        // The shown time is for display only; the stored times are taken again when submit is
        // tapped.
        Timestamp timestamp = new Timestamp(System.currentTimeMillis());
        dateTime.setText(new SimpleDateFormat("dd MMMM yyyy, hh:mm a").format(timestamp));
        name.setText(tutorName);
        upiNumber.setText(upiID);

        submit.setOnClickListener(v -> {
            Transaction transaction = new Transaction();
            transaction.setTutorID(authID);
            // Stored times are whole seconds, from dividing milliseconds by 1000.
            transaction.setDateTime(System.currentTimeMillis()/1000);
            WithdrawRequest request = new WithdrawRequest();
            request.setDateTime(System.currentTimeMillis()/1000);
            request.setTutorID(authID);

            // Each check returns early with a toast, so nothing is written until all pass. The
            // order is name, UPI, amount, minimum, balance.
            String nameStr = name.getText().toString().trim();
            if (nameStr.isEmpty()) {
                Toast.makeText(context, "Please enter your full name.", Toast.LENGTH_SHORT).show();
                return;
            }
            request.setTutorName(nameStr);

            String upiNumberStr = upiNumber.getText().toString().trim();
            if (upiNumberStr.isEmpty()) {
                Toast.makeText(context, "Please enter upi details.", Toast.LENGTH_SHORT).show();
                return;
            }
            request.setUpiID(upiNumberStr);
            transaction.setUpiID(upiNumberStr);

            String amountStr = amount.getText().toString().trim();
            if (amountStr.isEmpty()) {
                Toast.makeText(context, "Please enter withdrawal amount.", Toast.LENGTH_SHORT).show();
                return;
            }
            int withdrawal;
            try {
                // parseInt rejects decimals and values beyond int range, so an entry such as
                // 1500.50 ends at the toast below.
                withdrawal = Integer.parseInt(amountStr);
            } catch (NumberFormatException e) {
                Toast.makeText(context, "Please enter a valid amount.", Toast.LENGTH_SHORT).show();
                return;
            }
            // E.g. with isCanadian false and maxAmt 5000: 800 fails the minimum, 6000 fails the
            // balance check, and 2500 passes.
            if (withdrawal < (isCanadian ? 100 : 1000)) {
                Toast.makeText(context, "Minimum withdrawal limit is " + (isCanadian ? "$100." : "₹1000."), Toast.LENGTH_SHORT).show();
                return;
            }
            if (withdrawal > maxAmt) {
                Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_SHORT).show();
                return;
            }
            request.setAmount(withdrawal);
            // The wallet entry holds the amount as negative, e.g. 2500 becomes -2500, marking
            // money leaving the wallet.
            transaction.setAmount(withdrawal*-1);

            // A blank note falls back to the same fixed text for both records.
            if (!note.getText().toString().trim().isEmpty()) {
                request.setExtraNote(note.getText().toString().trim());
                transaction.setExtraDetails(note.getText().toString().trim());
            } else {
                request.setExtraNote("Amount Withdrawal.");
                transaction.setExtraDetails("Amount Withdrawal.");
            }
            // Links the request to its wallet entry through the transaction's ID.
            request.setTransactionID(transaction.getTransactionID());
            // Disabling submit keeps a second tap from posting a duplicate request while the
            // writes are in flight.
            submit.setEnabled(false);

            // The wallet entry is written only after the request write succeeds. If the request
            // write fails, the button is re-enabled for another try.
            database.getReference().child("others").child("withdraw")
                    .child(request.getRequestID())
                    .setValue(request)
                    .addOnSuccessListener(unused -> database.getReference().child("tutor")
                            .child("account")
                            .child(authID)
                            .child("wallet")
                            .child(transaction.getTransactionID())
                            .setValue(transaction)
                            .addOnSuccessListener(unused1 -> {
                                popupWindow.dismiss();
                                Toast.makeText(context, "Request posted.", Toast.LENGTH_SHORT).show();
                                NotificationData data = new NotificationData("Withdrawal Request",
                                        "Dear <name>! " + request.getTutorName() + " has request a withdrawal of " + (isCanadian ? "$" : "₹") +
                                                request.getAmount() + " from his CE Wallet, please check and approve the payment.");
                                sendNotification(new PushNotification(data, "/topics/classeraadmin"));
                            })
                            .addOnFailureListener(e ->Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show())
                    )
                    .addOnFailureListener(e -> {
                        submit.setEnabled(true);
                        Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    });
        });
    }

    /**
     * Fire-and-forget: a failed or rejected send is only logged, and the request and wallet entry
     * already written stay as they are.
     */
    private void sendNotification(PushNotification notification) {
        ApiUtilities.getClient().sendNotification(notification).enqueue(new Callback<PushNotification>() {
            @Override
            public void onResponse(@NonNull Call<PushNotification> call, @NonNull Response<PushNotification> response) {
                if (!response.isSuccessful()) {
                    Log.d("myapp_dev", "Failed to send notification: " + response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<PushNotification> call, @NonNull Throwable t) {
                Log.d("myapp_dev", "Failed to send notification: " + t.getMessage());
            }
        });
    }
}

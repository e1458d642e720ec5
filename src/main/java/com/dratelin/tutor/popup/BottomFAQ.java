/*
 * Shows a full-screen FAQ editor whose mode depends on the constructor used. With only a user id
 * it posts a new question under faq/questionList. With an FAQModel it loads that question and
 * turns the buttons into Delete and Update for the same node. After a new question is saved, a
 * push notification is sent to the classeraadmin topic through ApiUtilities. The popup is
 * dismissed only when a write succeeds, so a failed write leaves the text in place for another
 * try.
 */
package com.dratelin.tutor.popup;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.FAQModel;
import com.dratelin.tutor.model.NotificationData;
import com.dratelin.tutor.notification.PushNotification;
import com.dratelin.tutor.notification.api.ApiUtilities;
import com.google.firebase.database.FirebaseDatabase;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BottomFAQ {
    private final Context context;
    public PopupWindow popupWindow;
    private final String userID;
    /**
     * A null value selects the new-question mode in show; only the second constructor sets it.
     */
    private FAQModel faqModel;

    public BottomFAQ(Context context, String userID) {
        this.context = context;
        this.userID = userID;
    }

    /**
     * faqModel must be non-null and must carry the faq id, which is used as the node key for
     * delete and update.
     */
    public BottomFAQ(Context context, FAQModel faqModel) {
        this.context = context;
        this.userID = faqModel.getUserID();
        this.faqModel = faqModel;
    }

    public void show(View view) {
        View popupView = ((Activity) context).getLayoutInflater().inflate(R.layout.bottom_faq, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;
        boolean focusable = true;

        popupWindow = new PopupWindow(popupView, width, height, focusable);

        try {
            popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            Log.d("myapp_robin", "Error: " + e.getMessage());
        }

        TextView cancel = popupView.findViewById(R.id.cancel);
        TextView submit = popupView.findViewById(R.id.submit);
        EditText editText = popupView.findViewById(R.id.questionEditText);

        FirebaseDatabase database = FirebaseDatabase.getInstance();

        if (faqModel == null) {
            cancel.setOnClickListener(i -> popupWindow.dismiss());

            submit.setOnClickListener(i -> {
                String question = editText.getText().toString().trim();
                // Whitespace-only input counts as empty because of the trim above.
                if (question.isEmpty()) {
                    Toast.makeText(context, "Please enter your query!", Toast.LENGTH_SHORT).show();
                    return;
                }
                FAQModel model = new FAQModel();
                model.setQuestion(question);
                model.setUserID(userID);
                // Post time is stored in seconds, not milliseconds.
                model.setPostTime(System.currentTimeMillis() / 1000L);
                // push() adds the question under a newly generated key, so repeated submits create
                // separate entries.
                database.getReference().child("faq").child("questionList").push().setValue(model).addOnSuccessListener(unused -> {
                    Toast.makeText(context, "Question posted!", Toast.LENGTH_SHORT).show();
                    NotificationData data = new NotificationData("Question posted by Tutor", "Dear <name>! A tutor has posted new question in FAQ activity, please provide the answer asap!");
                    // Sent only after the database write succeeds; its outcome is only logged by
                    // sendNotification and does not affect the saved question.
                    sendNotification(new PushNotification(data, "/topics/classeraadmin"));
                    popupWindow.dismiss();
                }).addOnFailureListener(e -> {
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            });

        } else {

            // In edit mode, cancel becomes Delete, which removes the node, and submit overwrites
            // the node with the changed model.
            editText.setText(faqModel.getQuestion());
            cancel.setText("Delete");
            submit.setText("Update");

            cancel.setOnClickListener(i -> {
                database.getReference().child("faq").child("questionList").child(faqModel.getFaqID()).removeValue().addOnSuccessListener(unused -> {
                    Toast.makeText(context, "Query deleted!", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }).addOnFailureListener(e -> {
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            });

            submit.setOnClickListener(i -> {
                String question = editText.getText().toString().trim();
                if (question.isEmpty()) {
                    Toast.makeText(context, "Please enter your query!", Toast.LENGTH_SHORT).show();
                    return;
                }
                faqModel.setQuestion(question);
                // setValue writes the whole model, so any other fields it carries are saved again
                // unchanged.
                database.getReference().child("faq").child("questionList").child(faqModel.getFaqID()).setValue(faqModel).addOnSuccessListener(unused -> {
                    Toast.makeText(context, "Question updated!", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }).addOnFailureListener(e -> {
                    Toast.makeText(context, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                });
            });

        }

        // In both modes, background taps dismiss the popup without saving.
        popupView.findViewById(R.id.background).setOnClickListener(i -> popupWindow.dismiss());
    }

    /**
     * Sends asynchronously through Retrofit's enqueue; a non-success HTTP response and a network
     * failure are both only logged.
     */
    private void sendNotification(PushNotification notification) {
        ApiUtilities.getClient().sendNotification(notification).enqueue(new Callback<PushNotification>() {
            @Override
            public void onResponse(Call<PushNotification> call, Response<PushNotification> response) {
                if (!response.isSuccessful())
                    Log.d("myapp_robin", "Failed to send notification: " + response.message());
            }

            @Override
            public void onFailure(Call<PushNotification> call, Throwable t) {
                Log.d("myapp_robin", "Failed to send notification: " + t.getMessage());
            }
        });
    }

}

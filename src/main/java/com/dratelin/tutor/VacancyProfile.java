/*
 * Shows one vacancy and keeps a live listener on its whole node, so both the vacancy data and its
 * applicant list stay current. The vacancyID, isStudent and isPastStudent extras decide what
 * appears: the contact section only for a current student's tutor, and the apply button for anyone
 * who is not the student's tutor. Each change re-reads the data, marks whether the signed-in tutor
 * has applied and counts applicants, and then showVacancy redraws every field. Applying re-reads
 * the tutor's profile and, once a popup is confirmed, writes under appliedList, which the live
 * listener then reflects.
 */
package com.dratelin.tutor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.model.ApplyModel;
import com.dratelin.tutor.model.Tutor;
import com.dratelin.tutor.model.Vacancy;
import com.dratelin.tutor.popup.ApplyPopup;
import com.dratelin.tutor.popup.BottomPopup;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

/**
 * One vacancy's details, live from the database. A tutor who is not its student sees it without
 * the contact data and can apply; a current student's tutor sees the contact with call and
 * WhatsApp actions; a past student's tutor sees the details only.
 */
public class VacancyProfile extends AppCompatActivity {

    private FirebaseAuth auth;
    private DatabaseReference vacancyReference;
    private ValueEventListener vacancyListener;
    private Vacancy vacancy;
    private String vacancyID;
    /**
     * isStudent and isPastStudent come from the intent and stay fixed; isApplied is updated on
     * every data change from appliedList.
     */
    private boolean isStudent, isPastStudent, isApplied;
    private TextView classCourse, subjectTopic, schoolCollege, fees, duration, noOfDays, weekDays, genderPref;
    private TextView tuitionMode, location, note, postTime, applicants, applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacancy_profile);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.web_input_blue));

        if (!isNetworkConnected()) {
            Intent intent = new Intent(VacancyProfile.this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // vacancyReference below is built from this ID.
        vacancyID = getIntent().getStringExtra("vacancyID");
        isStudent = getIntent().getBooleanExtra("isStudent", false);
        isPastStudent = getIntent().getBooleanExtra("isPastStudent", false);

        auth = FirebaseAuth.getInstance();
        vacancyReference = FirebaseDatabase.getInstance().getReference().child("vacancy").child("bucket").child(vacancyID);

        classCourse = findViewById(R.id.classCourse);
        subjectTopic = findViewById(R.id.subjectTopic);
        schoolCollege = findViewById(R.id.schoolCollege);
        fees = findViewById(R.id.fees);
        duration = findViewById(R.id.duration);
        noOfDays = findViewById(R.id.noOfDays);
        weekDays = findViewById(R.id.weekDays);
        genderPref = findViewById(R.id.genderPref);
        tuitionMode = findViewById(R.id.tuitionMode);
        location = findViewById(R.id.location);
        note = findViewById(R.id.note);
        postTime = findViewById(R.id.postTime);
        applicants = findViewById(R.id.applicants);
        applyButton = findViewById(R.id.applyButton);

        findViewById(R.id.backIcon).setOnClickListener(view -> finish());

        // The contact is shown only for a current student, and only a tutor who isn't the
        // student's can apply.
        findViewById(R.id.studentLayout).setVisibility(isStudent && !isPastStudent ? View.VISIBLE : View.GONE);
        // Both visibilities depend only on the intent flags, so they are set once here rather than
        // on each data change.
        applyButton.setVisibility(isStudent ? View.GONE : View.VISIBLE);

        // Listening on the bucket node, not just its data child, lets one listener see both the
        // vacancy and appliedList.
        vacancyListener = vacancyReference.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                vacancy = dataSnapshot.child("data").getValue(Vacancy.class);
                // A missing vacancy closes the screen, including when it disappears while the
                // screen is open.
                if (vacancy == null) {
                    Toast.makeText(VacancyProfile.this, "Vacancy not found!", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }

                // For any viewer who isn't the student's tutor, the model goes through
                // removeImportantData before it is shown.
                if (!isStudent) {
                    vacancy.removeImportantData();
                }
                // The signed-in tutor counts as applied when its UID is a key under appliedList.
                // The applicant total is that node's child count, so three entries show "3
                // Applicants".
                isApplied = dataSnapshot.child("appliedList").child(auth.getUid()).exists();
                vacancy.SetApplied((int) dataSnapshot.child("appliedList").getChildrenCount());

                showVacancy();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                databaseError(databaseError);
            }
        });

        findViewById(R.id.shareButton).setOnClickListener(view -> {
            // Sharing is ignored until the first load, since vacancy is null before it.
            if (vacancy == null) return;
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "DrateLin");
            intent.putExtra(Intent.EXTRA_TEXT, vacancy.GetTextFormat());
            startActivity(Intent.createChooser(intent, "Choose one"));
        });

        applyButton.setOnClickListener(this::apply);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Offline, onCreate leaves before adding the listener.
        if (vacancyListener != null) {
            vacancyReference.removeEventListener(vacancyListener);
        }
    }

    /**
     * Each call redraws every field from the current vacancy, so a data change leaves no stale
     * text behind.
     */
    private void showVacancy() {
        classCourse.setText(vacancy.getClassCourse());
        subjectTopic.setText(vacancy.getSubjectTopic());
        schoolCollege.setText(vacancy.getSchoolCollege());
        // The fee value is followed by its period; 500 with month fees gives "500/Month",
        // otherwise "500/Class".
        fees.setText(vacancy.GetFees() + "/" + (vacancy.isMonthFeesType() ? "Month" : "Class"));
        duration.setText(vacancy.getDuration());
        noOfDays.setText(vacancy.getNoOfDays() + " days in a week");
        weekDays.setText(getWeekDays(vacancy.getWeekDays()));

        // 1 shows male only, 2 female only, and any other value shows Any.
        if (vacancy.getGenderPref() == 1) {
            genderPref.setText("Male Only");
        } else if (vacancy.getGenderPref() == 2) {
            genderPref.setText("Female Only");
        } else {
            genderPref.setText("Any");
        }

        ArrayList<String> modes = new ArrayList<>();
        if (vacancy.IsHomeTutor()) modes.add("Home");
        if (vacancy.IsOnlineTutor()) modes.add("Online");
        if (vacancy.IsTutorPlace()) modes.add("Tutor's place");
        // A home and online vacancy gives "Home/Online"; with no mode set, the text is empty.
        tuitionMode.setText(TextUtils.join("/", modes));

        // Only home tuition shows an address, as exact location then area; every other case shows
        // Online Tuition.
        if (vacancy.IsHomeTutor()) {
            location.setText(vacancy.getExactLocation() + ", " + vacancy.getArea());
        } else {
            location.setText("Online Tuition");
        }

        note.setText(vacancy.getNote());
        // post time is in seconds
        Timestamp timestamp = new Timestamp(vacancy.getPostTime() * 1000L);
        // Multiplying by 1000L makes the product a long, so 2,000,000,000 s becomes
        // 2,000,000,000,000 ms. The pattern prints day, short month, year and a 12-hour time with
        // AM/PM in the default zone.
        postTime.setText(new SimpleDateFormat("dd MMM yyyy hh:mm a").format(timestamp));
        applicants.setText(vacancy.GetApplied() + " Applicants");

        // This only changes the label; a tap still reaches apply, which rejects a repeat with a
        // toast.
        if (isApplied) {
            applyButton.setText("Applied");
        }

        // The syllabus row is hidden when the vacancy reports no syllabus. Otherwise, tapping it
        // opens ViewImage with one-element link and name lists.
        if (vacancy.IsSyllabusEmpty()) {
            findViewById(R.id.syllabusLayout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.syllabusLayout).setVisibility(View.VISIBLE);
            findViewById(R.id.syllabusLayout).setOnClickListener(view -> {
                Intent intent = new Intent(VacancyProfile.this, ViewImage.class);
                intent.putExtra("link_list", new ArrayList<>(Collections.singletonList(vacancy.getSyllabusLink())));
                intent.putExtra("name_list", new ArrayList<>(Collections.singletonList("Syllabus")));
                startActivity(intent);
            });
        }

        // Displayed numbers have a dash between code and number, while the dial and WhatsApp links
        // join them directly: code 7 and number 123 show "+7-123" and dial "tel:+7123".
        if (isStudent && !isPastStudent) {
            ((TextView) findViewById(R.id.name)).setText(vacancy.getName());
            ((TextView) findViewById(R.id.number)).setText("+" + vacancy.getIsoCode() + "-" + vacancy.getNumber());
            ((TextView) findViewById(R.id.wpNumber)).setText("+" + vacancy.getIsoCode() + "-" + vacancy.getWpNumber());

            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
            // itself.
            findViewById(R.id.callIcon).setOnClickListener(view -> {
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + vacancy.getIsoCode() + vacancy.getNumber()));
                startActivity(callIntent);
            });

            findViewById(R.id.whatsAppIcon).setOnClickListener(view -> {
                String url = "https://api.whatsapp.com/send?phone=+" + vacancy.getIsoCode() + vacancy.getWpNumber();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            });
        }
    }

    /**
     * Applying needs a created profile; otherwise the tutor is sent to complete it first.
     */
    private void apply(View view) {
        // The check uses the last value from the live listener. A tutor who has not applied gets a
        // fresh one-time read of its own profile before anything is written.
        if (isApplied) {
            Toast.makeText(this, "You have already applied for this vacancy!", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseDatabase.getInstance().getReference().child("tutor").child("account").child(auth.getUid())
                .child("data").addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        Tutor tutor = dataSnapshot.getValue(Tutor.class);
                        // A missing profile, or one not yet created, sends the tutor to
                        // TutorEditProfile with this vacancyID, and no popup opens.
                        if (tutor == null || !tutor.isProfileCreated()) {
                            Toast.makeText(VacancyProfile.this, "Please complete your profile to apply!", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(VacancyProfile.this, TutorEditProfile.class);
                            intent.putExtra("vacancyID", vacancyID);
                            startActivity(intent);
                            return;
                        }

                        // The model starts with the tutor's UID, null and false. This same object
                        // is handed to ApplyPopup and is what gets written, so whatever the popup
                        // sets on it is saved.
                        ApplyModel applyModel = new ApplyModel(auth.getUid(), null, false);
                        ApplyPopup applyPopup = new ApplyPopup(VacancyProfile.this,
                                "Choose the tuition mode you can take this vacancy in.", "Apply", applyModel);
                        // On confirm, the model is written at appliedList/<uid>. Success closes
                        // the popup, and the live listener then fires, setting isApplied and the
                        // Applied label. Failure keeps the popup open and shows the error in a
                        // toast.
                        applyPopup.show(view, v -> vacancyReference.child("appliedList").child(auth.getUid())
                                .setValue(applyModel).addOnSuccessListener(unused -> {
                                    applyPopup.popupWindow.dismiss();
                                    Toast.makeText(VacancyProfile.this, "Applied successfully!", Toast.LENGTH_SHORT).show();
                                }).addOnFailureListener(e -> Toast.makeText(VacancyProfile.this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show()));
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        Log.d("myapp_dev", "Database error: " + databaseError.getMessage());
                        databaseError(databaseError);
                    }
                });
    }

    /**
     * Each digit 1 to 7 in the text is a day, from Sun to Sat, as in Vacancy.GetTextFormat.
     */
    private String getWeekDays(String days) {
        // A null day string gives an empty label. "135" gives "Sun, Tue, Thu", and each day is
        // listed once in week order, however often or in whatever order its digit appears.
        if (days == null) return "";
        String[] names = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
        ArrayList<String> dayList = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            if (days.contains(String.valueOf(i + 1))) {
                dayList.add(names[i]);
            }
        }
        return TextUtils.join(", ", dayList);
    }

    /**
     * Shows the error's message in a BottomPopup anchored to the window's root view, with "Okay"
     * as its top text.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(VacancyProfile.this);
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

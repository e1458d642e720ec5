/*
 * Lets a signed-in tutor edit a profile stored under tutor/account/<uid>/data: a live listener
 * loads the record into a Tutor, completeFrontEnd fills the form from it, and save validates the
 * form, copies it back onto the same Tutor and writes the whole object. Document and profile
 * images go through an image picker whose request codes 91–96 pick the slot; onActivityResult
 * starts a storage upload, and the returned download URLs wait in the has* fields until save
 * copies them onto the Tutor. A map key, read once from the others node, must be loaded before any
 * location picker opens. Unverified tutors must schedule a call before saving, and their first
 * completed save also sends a push notification to an admin topic.
 */
package com.dratelin.tutor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dratelin.tutor.model.NotificationData;
import com.dratelin.tutor.model.Tutor;
import com.dratelin.tutor.notification.PushNotification;
import com.dratelin.tutor.notification.api.ApiUtilities;
import com.dratelin.tutor.popup.BottomPopup;
import com.dratelin.tutor.popup.LocationSetter;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.squareup.picasso.Picasso;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorEditProfile extends AppCompatActivity {

    /**
     * Parallel arrays indexed by the same slot number: slot j's row, its location label and its
     * remove icon always belong together, sized by noOfLocationLayout.
     */
    private LinearLayout locationLayout[];
    private TextView locationTxtView[];
    private ImageView removeLocation[];
    private LinearLayout locationInputs;
    private ImageView addMoreLocation;
    private LinearLayout callLayout;
    private ImageView img10,img12, imgClg, imgGvtFront, imgGvtBack, profileImage;
    private FirebaseAuth auth;
    private FirebaseDatabase database;
    private FirebaseStorage storage;
    private StorageReference storageReference;
    private Tutor tutor;
    /**
     * Download URLs for the profile picture and the five documents, seeded from the stored Tutor
     * on each profile load and replaced after a fresh upload; save copies only non-empty ones onto
     * the Tutor.
     */
    private String hasProfilePic, hasImg10, hasImg12, hasImgClg, hasImgGvtFront, hasImgGvtBack;
    /**
     * Set in onActivityResult before an upload starts and cleared by the matching success branch
     * in uploadImage; while any is true, save refuses to write.
     */
    private boolean isUploadingProfile,isUploading10, isUploading12, isUploadingCollege, isUploadingGovernmentFront, isUploadingGovernmentBack;
    private TextView contactNumber, countryCode, countryCode2;
    private EditText name, wpNumber, email;
    private TextView stateName;
    private RadioButton maleRadio, femaleRadio;
    private EditText address;
    private TextView landmark;
    private EditText achievement, schooling, status, subject;
    private CheckBox homeTutorCheckBox, onlineClassCheckBox;
    private EditText classPref, experience, description;
    private EditText payment;
    /**
     * Status icons shown in the document image views: verified after a successful upload or when a
     * URL is stored, uploading while a transfer runs, blocked when it fails.
     */
    private Drawable uploaded, uploading, not_uploaded;
    private TextView callDate, callTime;
    /**
     * Date shown when the call-date picker opens; starts at today and is overwritten by every
     * pick, including picks that are then rejected, so the dialog reopens on the last chosen date.
     */
    private int year, month, day;
    /**
     * callDateStamp holds epoch seconds of local midnight on the chosen date, and callTimeStamp
     * holds seconds after midnight, so their sum is the scheduled call instant in seconds.
     */
    private long callDateStamp, callTimeStamp;
    /**
     * Stays empty until the others node is read; every location picker checks for emptiness and
     * shows mapAPIKeyError instead of opening.
     */
    private String mapApi;
    private String vacancyID;
    /**
     * Must equal the number of location rows wired up in onCreate, since every loop over the slot
     * arrays uses it as the bound.
     */
    private int noOfLocationLayout;
    /**
     * Kept so onDestroy can detach the same listener from the profile node.
     */
    private ValueEventListener profileListener;

    /**
     * Binds the views, starts the map key read and the live profile listener, then wires every
     * click handler; form contents arrive later through completeFrontEnd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutor_edit_profile);

        vacancyID = getIntent().getStringExtra("vacancyID");

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.web_black_light));

        // Without a connection the task is cleared and NoInternet takes over; the early return
        // means no views, Firebase objects or listeners are set up here.
        if (!isNetworkConnected()) {
            Intent intent = new Intent(this, NoInternet.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            return;
        }

        // Locations
        noOfLocationLayout = 10;
        // The ten location rows are bound by hand, so adding a row means adding an id here, in the
        // two loops below and raising noOfLocationLayout.
        locationInputs = findViewById(R.id.locationInputs);
        locationLayout = new LinearLayout[noOfLocationLayout];
        locationLayout[0] = findViewById(R.id.locationLayout1);
        locationLayout[1] = findViewById(R.id.locationLayout2);
        locationLayout[2] = findViewById(R.id.locationLayout3);
        locationLayout[3] = findViewById(R.id.locationLayout4);
        locationLayout[4] = findViewById(R.id.locationLayout5);
        locationLayout[5] = findViewById(R.id.locationLayout6);
        locationLayout[6] = findViewById(R.id.locationLayout7);
        locationLayout[7] = findViewById(R.id.locationLayout8);
        locationLayout[8] = findViewById(R.id.locationLayout9);
        locationLayout[9] = findViewById(R.id.locationLayout10);
        callLayout = findViewById(R.id.callLayout);
        homeTutorCheckBox = findViewById(R.id.homeTutorCheckBox);
        onlineClassCheckBox = findViewById(R.id.onlineClassCheckBox);
        maleRadio = findViewById(R.id.maleRadio);
        femaleRadio = findViewById(R.id.femaleRadio);
        landmark = findViewById(R.id.landmark);
        countryCode = findViewById(R.id.countryCode);
        countryCode2 = findViewById(R.id.countryCode2);
        callDate = findViewById(R.id.callDate);
        callTime = findViewById(R.id.callTime);
        contactNumber = findViewById(R.id.contactNumber);
        stateName = findViewById(R.id.stateName);
        locationTxtView = new TextView[noOfLocationLayout];
        locationTxtView[0] = findViewById(R.id.location1TxtView);
        locationTxtView[1] = findViewById(R.id.location2TxtView);
        locationTxtView[2] = findViewById(R.id.location3TxtView);
        locationTxtView[3] = findViewById(R.id.location4TxtView);
        locationTxtView[4] = findViewById(R.id.location5TxtView);
        locationTxtView[5] = findViewById(R.id.location6TxtView);
        locationTxtView[6] = findViewById(R.id.location7TxtView);
        locationTxtView[7] = findViewById(R.id.location8TxtView);
        locationTxtView[8] = findViewById(R.id.location9TxtView);
        locationTxtView[9] = findViewById(R.id.location10TxtView);

        name = findViewById(R.id.name);
        wpNumber = findViewById(R.id.wpNumber);
        email = findViewById(R.id.email);
        address = findViewById(R.id.address);
        achievement = findViewById(R.id.achievement);
        schooling = findViewById(R.id.schooling);
        status = findViewById(R.id.status);
        subject = findViewById(R.id.subject);
        classPref = findViewById(R.id.classPref);
        experience = findViewById(R.id.experience);
        description = findViewById(R.id.description);
        payment  = findViewById(R.id.payment);
        addMoreLocation = findViewById(R.id.addMoreLocation);
        removeLocation = new ImageView[noOfLocationLayout];
        removeLocation[0] = findViewById(R.id.removeLocation1);
        removeLocation[1] = findViewById(R.id.removeLocation2);
        removeLocation[2] = findViewById(R.id.removeLocation3);
        removeLocation[3] = findViewById(R.id.removeLocation4);
        removeLocation[4] = findViewById(R.id.removeLocation5);
        removeLocation[5] = findViewById(R.id.removeLocation6);
        removeLocation[6] = findViewById(R.id.removeLocation7);
        removeLocation[7] = findViewById(R.id.removeLocation8);
        removeLocation[8] = findViewById(R.id.removeLocation9);
        removeLocation[9] = findViewById(R.id.removeLocation10);
        img10 = findViewById(R.id.image_10);
        img12 = findViewById(R.id.image_12);
        imgClg = findViewById(R.id.image_College);
        imgGvtFront = findViewById(R.id.image_governmentFrontView);
        imgGvtBack = findViewById(R.id.image_governmentBackView);
        profileImage = findViewById(R.id.profileImage);

        // URLs
        hasProfilePic = "";
        hasImgGvtFront = "";
        hasImgGvtBack = "";
        hasImgClg = "";
        hasImg12 = "";
        hasImg10 = "";

        // upload status
        isUploadingGovernmentFront = false;
        isUploadingCollege = false;
        isUploading12 = false;
        isUploading10 = false;
        isUploadingProfile = false;
        isUploadingGovernmentBack = false;

        // Loaded once and reused across all image views as the three upload states.
        uploaded = ContextCompat.getDrawable(this, R.drawable.icon_verified);
        uploading = ContextCompat.getDrawable(this, R.drawable.icon_uploading_50);
        not_uploaded = ContextCompat.getDrawable(this, R.drawable.icon_blocked_24);

        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        callDateStamp = 0L;
        callTimeStamp = 0L;

        mapApi = "";

        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance();
        storage = FirebaseStorage.getInstance();
        storageReference = FirebaseStorage.getInstance().getReference();

        // One-shot read of configuration: useList chooses between rotating through mapKeyList and
        // the single mapKey value.
        database.getReference().child("others").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    boolean useList = dataSnapshot.child("useList").getValue(Boolean.class);
                    if(useList){
                        ArrayList<String> mapApiList = new ArrayList<>();
                        for (DataSnapshot apiSnap: dataSnapshot.child("mapKeyList").getChildren()) {
                            mapApiList.add(apiSnap.getValue(String.class));
                        }

                        // Rotate through the key list across the days of the month
                        int usageLimit = mapApiList.size();
                        // Splits a 30-day month into equal spans, one per key: with 3 keys
                        // offsetDay is 10, so day 15 gives position 1 and day 25 gives position 2.
                        int offsetDay = 30 / usageLimit;
                        int mapKeyPos = day / offsetDay;

                        // Days at the end of a month can overshoot the list: with 3 keys, day 30
                        // or 31 gives position 3, which wraps back to the first key.
                        if(mapKeyPos >= usageLimit){
                            mapKeyPos = 0;
                        }
                        mapApi = mapApiList.get(mapKeyPos);
                    }else{
                        mapApi = dataSnapshot.child("mapKey").getValue(String.class);
                    }
                } else {
                    Log.d("myapp_dev","Map API key not found in database");
                    mapAPIKeyError();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("myapp_dev","Database error: "+databaseError.getMessage());
                databaseError(databaseError);
            }
        });

        // Persistent listener, so completeFrontEnd runs again on every change to the stored
        // profile, including deletions made from this screen, and refills the form with stored
        // values.
        profileListener = database.getReference().child("tutor").child("account").child(auth.getUid()).child("data").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    // A snapshot that exists but does not map to a Tutor falls back to an empty
                    // Tutor so the form can still be filled.
                    tutor = dataSnapshot.getValue(Tutor.class);
                    if(tutor == null){
                        tutor = new Tutor();
                    }
                    hasImg10 = tutor.getMarksheet10();
                    hasImg12 = tutor.getMarksheet12();
                    hasImgClg = tutor.getCollegeDoc();
                    hasImgGvtFront = tutor.getGovIdFront();
                    hasImgGvtBack = tutor.getGovIdBack();
                    hasProfilePic = tutor.getProfileUrl();
                    completeFrontEnd();
                } else {
                    // With no stored profile there is nothing to edit, so the screen closes.
                    Toast.makeText(TutorEditProfile.this, "Profile not found!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d("myapp_dev","Database error: "+databaseError.getMessage());
                databaseError(databaseError);
            }
        });

        findViewById(R.id.back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.save).setOnClickListener(this::save);

        findViewById(R.id.saveButton).setOnClickListener(this::save);

        // Shows the state and location inputs only in home-tutor mode; save reads locations only
        // when this box is checked.
        homeTutorCheckBox.setOnClickListener(v -> {
            if(homeTutorCheckBox.isChecked()){
                locationInputs.setVisibility(View.VISIBLE);
            }else{
                locationInputs.setVisibility(View.GONE);
            }
        });

        // Each LocationSetter writes its result into the TextView it is given; the trailing number
        // is passed through as the picker asks for it.
        stateName.setOnClickListener(v -> {
            if(!mapApi.isEmpty()){
                LocationSetter setter = new LocationSetter(this, stateName, mapApi,3);
                setter.show(v);
            }else{
                mapAPIKeyError();
            }
        });

        // fJ is a final copy of the loop index so each lambda opens the picker for its own slot.
        for (int j = 0; j < noOfLocationLayout; j++) {
            int fJ = j;
            locationTxtView[j].setOnClickListener(v -> {
                if(!mapApi.isEmpty()){
                    LocationSetter setter = new LocationSetter(this, locationTxtView[fJ], mapApi,2);
                    setter.show(v);
                }else{
                    mapAPIKeyError();
                }
            });
        }

        landmark.setOnClickListener(v -> {
            if(!mapApi.isEmpty()){
                LocationSetter setter = new LocationSetter(this, landmark, mapApi,1);
                // Only the landmark picker receives the current Tutor, which may still be null if
                // the profile has not arrived yet.
                setter.setTutor(tutor);
                setter.show(v);
            }else{
                mapAPIKeyError();
            }
        });

        // The contact number is the login ID, so tapping it or either country code only explains
        // why it cannot be edited.
        View.OnClickListener contactNumberShow = v -> {
            BottomPopup popup = new BottomPopup(this);
            popup.setTitle("Login Number");
            popup.setMessage("Dear user, your contact number is your login ID, you cannot change this!");
            popup.setTopText("Okay");

            popup.show(v);
        };

        countryCode.setOnClickListener(contactNumberShow);
        countryCode2.setOnClickListener(contactNumberShow);
        findViewById(R.id.contactNumber).setOnClickListener(contactNumberShow);

        // Setup locations
        for (int j = 0; j < noOfLocationLayout; j++) {
            int fJ = j;
            // Removing a slot hides it and restores the placeholder text, which save skips, and
            // frees a slot so the add button reappears.
            removeLocation[j].setOnClickListener(v -> {
                locationLayout[fJ].setVisibility(View.GONE);
                locationTxtView[fJ].setText("Tap to enter location");
                addMoreLocation.setVisibility(View.VISIBLE);
            });
        }

        // Reveals the first hidden slot and opens its picker at once; k counts the slots visited,
        // so it reaches 10 when every slot was already visible, or when the slot just revealed was
        // the last one, and the add button is then hidden.
        addMoreLocation.setOnClickListener(v -> {
            int k = 0;
            for (int j = 0; j < noOfLocationLayout; j++) {
                if(locationLayout[j].getVisibility() == View.GONE){
                    locationLayout[j].setVisibility(View.VISIBLE);
                    locationTxtView[j].performClick();
                    k++;
                    break;
                }else{
                    k++;
                }
            }
            if(k == noOfLocationLayout){
                addMoreLocation.setVisibility(View.GONE);

            }
        });

        // Profile image setup
        profileImage.setOnClickListener(v -> {
            // Before the profile arrives, or with no stored profile URL, the picker opens directly.
            // Otherwise the user may replace or remove the image.
            if(tutor == null || tutor.getProfileUrl() == null || tutor.getProfileUrl().isEmpty()){
                ImagePicker.with(this)
                        .crop()	    			//Crop image(Optional), Check Customization for more option
                        .compress(1024)			//Final image size will be less than 1 MB(Optional)
                        .start(96);
            }else{
                BottomPopup popup = new BottomPopup(this);
                popup.setTitle("Profile Image");
                popup.setMessage("Dear "+tutor.GetShortName()+", would you like to update your profile pic or remove it?");
                popup.setTopText("Upload new image");
                popup.setBottomText("Remove image");
                popup.isBottomImportant = true;
                popup.topButton = view -> {
                    ImagePicker.with(this)
                            .crop()	    			//Crop image(Optional), Check Customization for more option
                            .compress(1024)			//Final image size will be less than 1 MB(Optional)
                            .start(96);
                };
                popup.bottomButton = view -> {
                    // Removing the profile picture deletes the stored file through its URL first,
                    // and only on success clears the profileUrl field and shows the gender-based
                    // placeholder.
                    storage.getReferenceFromUrl(tutor.getProfileUrl()).delete().addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            popup.popupWindow.dismiss();
                            database.getReference().child("tutor").child("account").child(auth.getUid()).child("data").child("profileUrl").removeValue();
                            Toast.makeText(TutorEditProfile.this,"Profile image deleted",Toast.LENGTH_SHORT).show();
                            if(tutor.isMale()){
                                profileImage.setImageDrawable(ContextCompat.getDrawable(TutorEditProfile.this,R.drawable.profile_male_100));
                            }else{
                                profileImage.setImageDrawable(ContextCompat.getDrawable(TutorEditProfile.this,R.drawable.profile_female_100));
                            }
                        }
                    }).addOnFailureListener(e -> {
                        popup.popupWindow.dismiss();
                        Toast.makeText(this,"Failed: "+e.getMessage(),Toast.LENGTH_SHORT).show();
                    });
                };
                popup.show(v);
            }
        });

        // On a pick, the y/m/d values are rebuilt into a day/month/year string and parsed back
        // into a Date at local midnight.
        callDate.setOnClickListener(view -> new DatePickerDialog(TutorEditProfile.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int y, int m, int d) {
                year = y;
                month = m;
                day = d;
                // month is zero-based from the picker, so 1 is added: picking 5 March 2025 builds
                // "5/3/2025", which the lenient dd/MM/yyyy parse still accepts.
                String strCurrentDate = day + "/" + (month + 1) + "/" + year;

                try {
                    Date date = new SimpleDateFormat("dd/MM/yyyy").parse(strCurrentDate);
                    // The parsed date is midnight, so today's date is always earlier than now and
                    // is rejected; the earliest accepted date is tomorrow.
                    if (date.getTime() < System.currentTimeMillis()) {
                        Toast.makeText(TutorEditProfile.this, "Invalid time range, please take at least 1 day of gap", Toast.LENGTH_LONG).show();
                        Log.d("myapp_dev","Invalid time range");
                    } else {
                        // Stored in seconds, matching the seconds used by callTimeStamp and by the
                        // stored scDate field.
                        callDateStamp = date.getTime() / 1000L;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                        callDate.setText(simpleDateFormat.format(date));
                    }
                } catch (ParseException e) {
                    Log.d("myapp_dev","Error parsing: "+e.getMessage());
                    Toast.makeText(TutorEditProfile.this, "Error parsing", Toast.LENGTH_SHORT).show();
                }
            }
        }, year, month, day).show());

        // Opens at 7:00 in 12-hour mode; only hours 9 through 21 are accepted, so 21:45 passes and
        // 22:00 is refused.
        callTime.setOnClickListener(v -> new TimePickerDialog(TutorEditProfile.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                String mintAlt = String.format(Locale.ENGLISH, "%02d", minute);
                if ((hour < 9) || (hour > 21)) { // more than 9pm or before 9am
                    Toast.makeText(TutorEditProfile.this, "office hours are from 9am to 9pm only.", Toast.LENGTH_SHORT).show();
                } else {
                    // Seconds after midnight: 14:30 gives 14*3600 + 30*60 = 52200.
                    callTimeStamp = (hour * 60 * 60) + (minute * 60);
                    String timeText;
                    // Builds the 12-hour label by hand: hour 9 gives "9:05 AM", hour 12 gives
                    // "12:05 PM", hour 14 gives "2:05 PM".
                    if (hour < 12) {
                        timeText = hour + ":" + mintAlt + " AM";
                    } else if (hour == 12) {
                        timeText = "12:" + mintAlt + " PM";
                    } else {
                        timeText = (hour - 12) + ":" + mintAlt + " PM";
                    }
                    callTime.setText(timeText);
                }
            }
        }, 7, 0, false).show());
    }

    /**
     * Wires a document row's click for one request code; verified is the stored URL at the time of
     * wiring, and completeFrontEnd rewires every row on each profile load, replacing the previous
     * listener.
     */
    private void uploadImage(LinearLayout layout, int key, String verified){
        String documentKeyDB = "";
        // Maps the request code to the field name in the database; these names must match the
        // Tutor getters used in completeFrontEnd.
        if (key == 91) {
            documentKeyDB = "marksheet10";
        } else if (key == 92) {
            documentKeyDB = "marksheet12";
        } else if (key == 93) {
            documentKeyDB = "collegeDoc";
        } else if (key == 94) {
            documentKeyDB = "govIdFront";
        } else if (key == 95) {
            documentKeyDB = "govIdBack";
        }
        String finalDocumentKeyDB = documentKeyDB;
        layout.setOnClickListener(v -> {
            // With no stored document the picker opens directly; otherwise the popup offers
            // replace or remove.
            if(verified == null || verified.isEmpty()) {
                ImagePicker.with(this)
                        .crop()    			//Crop image(Optional), Check Customization for more option
                        .compress(1024)			//Final image size will be less than 1 MB(Optional)
                        .start(key);
            }else{
                BottomPopup popup = new BottomPopup(this);
                popup.setTitle("Document Image");
                popup.setMessage("Dear "+tutor.GetShortName()+", would you like to update your documents pic or remove it?");
                popup.setTopText("Upload new image");
                popup.setBottomText("Remove image");
                popup.isBottomImportant = true;
                popup.topButton = view -> {
                    ImagePicker.with(this)
                            .crop()	    			//Crop image(Optional), Check Customization for more option
                            .compress(1024)			//Final image size will be less than 1 MB(Optional)
                            .start(key);
                };
                popup.bottomButton = view -> {
                    // Removal clears only the database field for this document; the stored file is
                    // left in place, and the profile listener then refreshes the form.
                    database.getReference().child("tutor").child("account").child(auth.getUid()).child("data").child(finalDocumentKeyDB).removeValue().addOnSuccessListener(unused -> {
                        popup.popupWindow.dismiss();
                        Toast.makeText(this,"Document image deleted",Toast.LENGTH_SHORT).show();
                    }).addOnFailureListener(e -> {
                        popup.popupWindow.dismiss();
                        Toast.makeText(this,"Failed: "+e.getMessage(),Toast.LENGTH_SHORT).show();
                    });
                };
                popup.show(v);
            }
        });
    }

    /**
     * Receives picker results; codes 91–95 are the five documents and 96 is the profile picture,
     * each setting its uploading flag before the upload starts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result counts only with RESULT_OK and a non-null URI; anything else for these codes,
        // including a cancelled pick, shows the error popup.
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {

            if (requestCode >= 91 && requestCode <= 96) {

                // Epoch seconds appended to document file names so each upload gets its own path
                // instead of replacing the previous file.
                long ts = new Date().getTime() / 1000L;

                if (requestCode == 91) {
                    isUploading10 = true;
                    String docName = "marksheet_10_" + ts;
                    uploadImage(docName, data.getData(), requestCode);
                } else if (requestCode == 92) {
                    isUploading12 = true;
                    String docName = "marksheet_12_" + ts;
                    uploadImage(docName, data.getData(), requestCode);
                } else if (requestCode == 93) {
                    isUploadingCollege = true;
                    String docName = "college_document_" + ts;
                    uploadImage(docName, data.getData(), requestCode);
                } else if (requestCode == 94) {
                    isUploadingGovernmentFront = true;
                    String docName = "government_document_front_" + ts;
                    uploadImage(docName, data.getData(), requestCode);
                } else if (requestCode == 95) {
                    isUploadingGovernmentBack = true;
                    String docName = "government_document_back_" + ts;
                    uploadImage(docName, data.getData(), requestCode);
                } else {
                    isUploadingProfile = true;
                    // The profile picture always uses the same name, so a new upload replaces the
                    // previous file at that path.
                    String docName = "profile";
                    uploadImage(docName, data.getData(), requestCode);
                }
            }
        } else {
            if (requestCode >= 91 && requestCode <= 96) {
                errorUploading("Failed to upload image, please check back later!");
            }
        }
    }

    /**
     * Uploads the picked file to documents/<uid>/<docName>, shows the uploading icon for the slot,
     * and on success fetches the download URL that save will later store.
     */
    private void uploadImage(String docName, Uri data, int code) {
        if (code == 91) {
            img10.setImageDrawable(uploading);
        } else if (code == 92) {
            img12.setImageDrawable(uploading);
        } else if (code == 93) {
            imgClg.setImageDrawable(uploading);
        } else if (code == 94) {
            imgGvtFront.setImageDrawable(uploading);
        } else if (code == 95) {
            imgGvtBack.setImageDrawable(uploading);
        } else if (code == 96) {
            profileImage.setImageDrawable(uploading);
        }

        // The path depends on the signed-in uid, so files stay grouped per tutor.
        StorageReference fileReference = storageReference.child("documents").child(auth.getUid()).child(docName);
        fileReference.putFile(data)
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        // The upload succeeding is not enough: the URL request can still fail,
                        // which is handled as an upload error.
                        fileReference.getDownloadUrl().addOnSuccessListener(uri -> {

                            if (code == 91) {
                                img10.setImageDrawable(uploaded);
                                hasImg10 = uri.toString();
                                isUploading10 = false;
                            } else if (code == 92) {
                                img12.setImageDrawable(uploaded);
                                hasImg12 = uri.toString();
                                isUploading12 = false;
                            } else if (code == 93) {
                                imgClg.setImageDrawable(uploaded);
                                hasImgClg = uri.toString();
                                isUploadingCollege = false;
                            } else if (code == 94) {
                                imgGvtFront.setImageDrawable(uploaded);
                                hasImgGvtFront = uri.toString();
                                isUploadingGovernmentFront = false;
                            } else if (code == 95) {
                                imgGvtBack.setImageDrawable(uploaded);
                                hasImgGvtBack = uri.toString();
                                isUploadingGovernmentBack = false;
                            } else if (code == 96) {
                                // The profile view shows the local file directly rather than the
                                // icon used for documents.
                                profileImage.setImageURI(data);
                                hasProfilePic = uri.toString();
                                isUploadingProfile = false;
                            }

                        }).addOnFailureListener(e -> {
                            // A failed URL request shows the error popup and the blocked icon for
                            // the slot.
                            errorUploading(e.getMessage());
                            if (code == 91) {
                                img10.setImageDrawable(not_uploaded);
                            } else if (code == 92) {
                                img12.setImageDrawable(not_uploaded);
                            } else if (code == 93) {
                                imgClg.setImageDrawable(not_uploaded);
                            } else if (code == 94) {
                                imgGvtFront.setImageDrawable(not_uploaded);
                            } else if (code == 95) {
                                imgGvtBack.setImageDrawable(not_uploaded);
                            } else if (code == 96) {
                                profileImage.setImageDrawable(not_uploaded);
                            }
                        });
                    }
                })
                .addOnFailureListener(e -> {
                    // Same handling as a failed URL request, for a failed upload itself.
                    errorUploading(e.getMessage());
                    if (code == 91) {
                        img10.setImageDrawable(not_uploaded);
                    } else if (code == 92) {
                        img12.setImageDrawable(not_uploaded);
                    } else if (code == 93) {
                        imgClg.setImageDrawable(not_uploaded);
                    } else if (code == 94) {
                        imgGvtFront.setImageDrawable(not_uploaded);
                    } else if (code == 95) {
                        imgGvtBack.setImageDrawable(not_uploaded);
                    } else if (code == 96) {
                        profileImage.setImageDrawable(not_uploaded);
                    }
                });
    }

    /**
     * Anchored on the root view because these errors arrive from callbacks with no clicked view to
     * attach to.
     */
    private void errorUploading(String msg){
        BottomPopup popup = new BottomPopup(this);
        popup.setTitle("Something went wrong!");
        popup.setMessage(msg);
        popup.setTopText("Okay");

        popup.show(findViewById(android.R.id.content).getRootView());
    }

    private void mapAPIKeyError(){
        BottomPopup popup = new BottomPopup(this);
        popup.setTitle("Database Error");
        popup.setMessage("Map Api key not found! Please check back later!");
        popup.setTopText("Okay");

        popup.show(findViewById(android.R.id.content).getRootView());
    }

    /**
     * Fills every form field from the current Tutor and sets the visibility of the location and
     * call sections; it runs on each profile load, so any unsaved edits are overwritten.
     */
    private void completeFrontEnd() {
        // Rewires the five document rows with their request codes 91–95 and the currently stored
        // URLs.
        uploadImage(findViewById(R.id.docLayout1), 91, tutor.getMarksheet10());
        uploadImage(findViewById(R.id.docLayout2), 92, tutor.getMarksheet12());
        uploadImage(findViewById(R.id.docLayout3), 93, tutor.getCollegeDoc());
        uploadImage(findViewById(R.id.docLayout4), 94, tutor.getGovIdFront());
        uploadImage(findViewById(R.id.docLayout5), 95, tutor.getGovIdBack());

        name.setText(tutor.getName());
        // The same country code is shown beside both number fields.
        countryCode.setText("+"+tutor.getIsoCode());
        countryCode2.setText("+"+tutor.getIsoCode());
        contactNumber.setText(tutor.getNumber());
        wpNumber.setText(tutor.getWpNumber());
        email.setText(tutor.getEmail());
        if(tutor.isMale()){
            maleRadio.setChecked(true);
        }else{
            femaleRadio.setChecked(true);
        }
        address.setText(tutor.getAddress());
        landmark.setText(tutor.getLandmark());
        achievement.setText(tutor.getQualification());

        schooling.setText(tutor.getSchooling());
        status.setText(tutor.getStatus());
        subject.setText(tutor.getSubjects());
        homeTutorCheckBox.setChecked(tutor.isHomeTutor());
        onlineClassCheckBox.setChecked(tutor.isOnlineTutor());
        classPref.setText(tutor.getClassPref());
        experience.setText(tutor.getExperience());
        description.setText(tutor.getDescription());

        // Locations are filled only in home-tutor mode; otherwise the whole location block stays
        // hidden.
        if(homeTutorCheckBox.isChecked()){
            locationInputs.setVisibility(View.VISIBLE);
            if(!tutor.getState().isEmpty()){
                stateName.setText(tutor.getState());
            }
            // Shows exactly as many slots as stored locations, in order, and hides the rest; with
            // 3 locations slots 0–2 are visible and 3–9 are hidden.
            ArrayList<String> locations = tutor.getLocationPref();

            for (int j = 0; j < noOfLocationLayout; j++) {
                if(j < locations.size()){
                    locationLayout[j].setVisibility(View.VISIBLE);
                    locationTxtView[j].setText(locations.get(j));
                    // Remove icons are shown only when more than one location is stored, so a
                    // single location cannot be removed from here.
                    if(locations.size() > 1){
                        removeLocation[j].setVisibility(View.VISIBLE);
                    }
                }else{
                    locationLayout[j].setVisibility(View.GONE);
                }
            }
            // With all ten slots used there is nothing left to add, so the add button is hidden.
            if(locations.size() == noOfLocationLayout){
                addMoreLocation.setVisibility(View.GONE);
            }

        }else{
            locationInputs.setVisibility(View.GONE);
        }

        payment.setText(tutor.getUpi());

        // A verified tutor has no call to schedule, so the call section is hidden and save skips
        // its checks.
        if(tutor.isVerified()){
            callLayout.setVisibility(View.GONE);
        }else{
            callLayout.setVisibility(View.VISIBLE);
            if(tutor.isProfileCreated()){
                // Adds the midnight date seconds and the time-of-day seconds to get the call
                // instant, then converts to milliseconds for the formatter.
                Timestamp stamp = new Timestamp(((tutor.getScDate() + tutor.getScTime()) * 1000L));
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
                callDate.setText(simpleDateFormat.format(stamp));

                // Uses a zero-padded pattern such as 02:30 PM, which differs slightly from the
                // picker's own label such as 2:30 PM.
                SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a");
                callTime.setText(simpleTimeFormat.format(stamp));

                // Restores the stored values so a save without a new pick writes them back
                // unchanged.
                callDateStamp = tutor.getScDate();
                callTimeStamp = tutor.getScTime();
            }
        }

        // Any stored, non-empty document URL is shown as uploaded.
        if (tutor.getMarksheet10() != null && !tutor.getMarksheet10().isEmpty()) {
            img10.setImageDrawable(uploaded);
        }
        if (tutor.getMarksheet12() != null && !tutor.getMarksheet12().isEmpty()) {
            img12.setImageDrawable(uploaded);
        }
        if (tutor.getCollegeDoc() != null && !tutor.getCollegeDoc().isEmpty()) {
            imgClg.setImageDrawable(uploaded);
        }
        if (tutor.getGovIdFront() != null && !tutor.getGovIdFront().isEmpty()) {
            imgGvtFront.setImageDrawable(uploaded);
        }
        if (tutor.getGovIdBack() != null && !tutor.getGovIdBack().isEmpty()) {
            imgGvtBack.setImageDrawable(uploaded);
        }
        // A stored profile URL is loaded with Picasso; without one a placeholder is chosen by
        // gender.
        if (tutor.getProfileUrl() != null && !tutor.getProfileUrl().isEmpty()) {
            Picasso.get().load(tutor.getProfileUrl()).into(profileImage);
        }else{
            if(tutor.isMale()){
                profileImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.profile_male_100));
            }else{
                profileImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.profile_female_100));
            }
        }
    }

    /**
     * Validates the form field by field and returns at the first failure with a toast or popup;
     * setters already applied before that failure stay on the in-memory Tutor, and the object is
     * written only when every check passes.
     */
    private void save(View view) {
        if(tutor == null){
            Toast.makeText(this,"Something went wrong!\nPlease restart the application.",Toast.LENGTH_LONG).show();
            return;
        }

        // Saving mid-upload would write the Tutor without the new URL, so any running upload
        // blocks the save.
        if(isUploading10 || isUploading12 || isUploadingCollege|| isUploadingGovernmentFront|| isUploadingGovernmentBack|| isUploadingProfile){
            BottomPopup popup = new BottomPopup(this);
            popup.setTitle("Uploading Image");
            popup.setMessage("Dear user, please wait while your files are being uploaded!");
            popup.setTopText("Okay");
            popup.show(view);
            return;
        }

        // Basic information
        String nameText = name.getText().toString().trim();
        if(nameText.isEmpty()){
            Toast.makeText(this,"Please enter full name!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setName(nameText);
        }

        String wpNumberText = wpNumber.getText().toString().trim();
        // Any entry that is not exactly 10 characters, including an empty one, falls back to the
        // contact number.
        if(wpNumberText.length() != 10){
            wpNumberText = tutor.getNumber();
            Toast.makeText(this,"Using contact number as whatsapp number.",Toast.LENGTH_SHORT).show();
        }
        tutor.setWpNumber(wpNumberText);

        String emailText = email.getText().toString().trim();
        if(emailText.isEmpty()){
            Toast.makeText(this,"Please enter email address!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setEmail(emailText);
        }

        tutor.setMale(maleRadio.isChecked());

        String addressText = address.getText().toString().trim();
        if(addressText.isEmpty()){
            Toast.makeText(this,"Please enter address!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setAddress(addressText);
        }

        // Not trimmed, unlike the other fields, because it holds the text set by the location
        // picker.
        String landmarkText = landmark.getText().toString();
        if(landmarkText.isEmpty()){
            Toast.makeText(this,"Please enter landmark!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setLandmark(landmarkText);
        }

        // More info
        String achievementText = achievement.getText().toString().trim();
        if(achievementText.isEmpty()){
            Toast.makeText(this,"Please enter your achievements/qualification!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setQualification(achievementText);
        }

        String schoolingText = schooling.getText().toString().trim();
        if(schoolingText.isEmpty()){
            Toast.makeText(this,"Please enter your school name!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setSchooling(schoolingText);
        }

        String statusText = status.getText().toString().trim();
        if(statusText.isEmpty()){
            Toast.makeText(this,"Please enter your current status!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setStatus(statusText);
        }

        String subjectText = subject.getText().toString().trim();
        if(subjectText.isEmpty()){
            Toast.makeText(this,"Please enter your subject preference!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setSubjects(subjectText);
        }

        // Both modes are written to the Tutor before the check that at least one is chosen.
        tutor.setHomeTutor(homeTutorCheckBox.isChecked());
        tutor.setOnlineTutor(onlineClassCheckBox.isChecked());
        if(!homeTutorCheckBox.isChecked() && !onlineClassCheckBox.isChecked()){
            Toast.makeText(this,"Please choose teaching mode!",Toast.LENGTH_SHORT).show();
            return;
        }

        String classPrefText = classPref.getText().toString().trim();
        if(classPrefText.isEmpty()){
            Toast.makeText(this,"Please enter your class preference!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setClassPref(classPrefText);
        }

        String experienceText = experience.getText().toString().trim();
        if(experienceText.isEmpty()){
            Toast.makeText(this,"Please enter your teaching experience!",Toast.LENGTH_SHORT).show();
            return;
        }else{
            tutor.setExperience(experienceText);
        }

        tutor.setDescription(description.getText().toString().trim());

        // The payment field is optional and stored as typed.
        tutor.setUpi(payment.getText().toString());

        // Getting details from front-end
        if (homeTutorCheckBox.isChecked()) {
            tutor.setState(stateName.getText().toString());
            // Collects visible slots only, skips the placeholder text and drops duplicates, so two
            // slots set to the same locality store one entry.
            ArrayList<String> areas = new ArrayList<>();
            for (int j = 0; j < noOfLocationLayout; j++) {
                if(locationLayout[j].getVisibility() == View.VISIBLE){
                    if(!locationTxtView[j].getText().toString().equals("Tap to enter location")){
                        if(!areas.contains(locationTxtView[j].getText().toString())){
                            areas.add(locationTxtView[j].getText().toString());
                        }
                    }
                }
            }
            // Home-tutor mode needs at least one location; with online mode only, the stored list
            // is left as it was.
            if(areas.isEmpty()){
                BottomPopup popup = new BottomPopup(this);
                popup.setTitle("Location Preference");
                popup.setMessage("Dear user, as you have selected home tutor mode, you need to add the area/locality names where you are comfortable for home tuition. This also help us to provide a filtered result to you!");
                popup.setTopText("Okay");
                popup.show(view);
                return;
            }else{
                tutor.setLocationPref(areas);
            }
        }

        // Only non-empty URLs overwrite the Tutor, so a slot that was never uploaded keeps
        // whatever the Tutor already holds.
        if(hasProfilePic != null && !hasProfilePic.isEmpty()){
            tutor.setProfileUrl(hasProfilePic);
        }
        if(hasImg10 != null && !hasImg10.isEmpty()){
            tutor.setMarksheet10(hasImg10);
        }
        if(hasImg12 != null && !hasImg12.isEmpty()){
            tutor.setMarksheet12(hasImg12);
        }
        if(hasImgClg != null && !hasImgClg.isEmpty()){
            tutor.setCollegeDoc(hasImgClg);
        }
        if(hasImgGvtFront != null && !hasImgGvtFront.isEmpty()){
            tutor.setGovIdFront(hasImgGvtFront);
        }
        if(hasImgGvtBack != null && !hasImgGvtBack.isEmpty()){
            tutor.setGovIdBack(hasImgGvtBack);
        }

        // Unverified tutors must have both a date and a time chosen; the labels still showing
        // their placeholder text mean no pick was made, so the matching picker is opened.
        if(!tutor.isVerified()){
            String scDate = callDate.getText().toString();
            if(scDate.isEmpty() || scDate.equals("Choose Date")){
                Toast.makeText(this,"Please schedule a call",Toast.LENGTH_SHORT).show();
                callDate.performClick();
                return;
            }
            String scTime = callTime.getText().toString();
            if(scTime.isEmpty() || scTime.equals("Choose Time")){
                Toast.makeText(this,"Please schedule a time",Toast.LENGTH_SHORT).show();
                callTime.performClick();
                return;
            }
            // Written even when unchanged, since completeFrontEnd restored the stored values into
            // these fields.
            tutor.setScDate(callDateStamp);
            tutor.setScTime(callTimeStamp);
            // Only the first completed save marks the profile created, records the completion time
            // in seconds and notifies the admin topic.
            if(!tutor.isProfileCreated()){
                tutor.setProfileCreated(true);
                tutor.setCompleteProfileTime(System.currentTimeMillis() / 1000L);

                // The notification is sent before the database write and does not wait for it.
                NotificationData admin = new NotificationData("New Tutor Signed up", "Great news <name>! " + tutor.getName() + " just completed " + (tutor.isMale() ? "his" : "her") + " profile.");
                admin.setIntentType("tutorProfile");
                admin.setSpecialData(tutor.getUserID());
                sendNotification(new PushNotification(admin, "/topics/classeraadmin"));

            }
        }

        // The uid is set just before the write so the stored record always carries its owner.
        tutor.setUserID(auth.getUid());
        // The whole Tutor replaces the data node; the screen closes only after the write succeeds,
        // while a failure keeps it open with the error shown.
        database.getReference().child("tutor").child("account").child(auth.getUid()).child("data").setValue(tutor).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                Toast.makeText(TutorEditProfile.this, "Saved profile!", Toast.LENGTH_SHORT).show();
                finish();
            }
        }).addOnFailureListener(e -> Toast.makeText(this, "Failed: " + e.getMessage(), Toast.LENGTH_SHORT).show());
    }

    /**
     * Sends the push through the Retrofit client asynchronously; failures are only logged and the
     * save continues either way.
     */
    private void sendNotification(PushNotification notification) {
        ApiUtilities.getClient().sendNotification(notification).enqueue(new Callback<PushNotification>() {
            @Override
            public void onResponse(Call<PushNotification> call, Response<PushNotification> response) {
                if (!response.isSuccessful()) {
                    Log.d("myapp_dev", "Failed to send notification: " + response.message());
                }
            }

            @Override
            public void onFailure(Call<PushNotification> call, Throwable t) {
                Log.d("myapp_dev", "Failed to send notification: " + t.getMessage());
            }
        });
    }

    /**
     * Every back press asks first; the normal back behaviour is not called, so leaving happens
     * only through one of the two buttons.
     */
    @Override
    public void onBackPressed() {
        BottomPopup popup = new BottomPopup(this);
        popup.setTitle("Save & Exit?");
        popup.setMessage("Are you sure you want to exit without saving your changes? Your unsaved changes will be lost.");
        popup.setTopText("Save & Exit");
        popup.setBottomText("Exit without saving!");
        // Save & Exit runs the full save, which closes the screen only after a successful write; a
        // failed check keeps the user here.
        popup.topButton = view -> {
            popup.popupWindow.dismiss();
            save(view);
        };
        // Exit without saving closes at once, leaving the stored profile unchanged.
        popup.bottomButton  = view -> {
            popup.popupWindow.dismiss();
            finish();
        };
        popup.show(findViewById(android.R.id.content).getRootView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When onCreate returned early for lack of network the listener stays null, so database,
        // which is also unset then, is not touched.
        if (profileListener != null) {
            database.getReference().child("tutor").child("account").child(auth.getUid()).child("data").removeEventListener(profileListener);
        }
    }

    /**
     * Shows the Firebase error message in a popup anchored on the root view.
     */
    private void databaseError(DatabaseError databaseError) {
        BottomPopup popup = new BottomPopup(this);
        popup.setTitle("Database Error");
        popup.setMessage("Message: "+databaseError.getMessage());
        popup.setTopText("Okay");
        popup.show(findViewById(android.R.id.content).getRootView());
    }

    /**
     * Counts as connected only when an active network exists and reports itself connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return cm.getActiveNetworkInfo() != null && activeNetwork.isConnected();
    }
}

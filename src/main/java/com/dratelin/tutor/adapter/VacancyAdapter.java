/*
 * Binds each Vacancy in the given list to a freshly inflated vacancy card, showing location, class
 * and subject, fee range, post age and optional badges. Three public flags, set by the owner after
 * construction, change each row. isStudent hides the applicant count, and it is sent with
 * isPastStudent to VacancyProfile when a card is tapped. isSearchAdapter shows the keywords that
 * searchVacancy in DashboardList stored on the vacancy. getIcon picks a letter or digit drawable
 * from the first character of the class name.
 */
package com.dratelin.tutor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelin.tutor.R;
import com.dratelin.tutor.VacancyProfile;
import com.dratelin.tutor.model.Vacancy;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class VacancyAdapter extends ArrayAdapter<Vacancy> {

    /**
     * Must be an Activity, because getView casts it to get the layout inflater; it also starts
     * VacancyProfile on card clicks.
     */
    private final Context context;
    /**
     * The same list object is passed to super, so the owner can change it in place and call
     * notifyDataSetChanged; getView reads from it by position.
     */
    private final ArrayList<Vacancy> vacancyArrayList;
    /**
     * Read when a row is bound and again when a card is clicked, because the click lambda reads
     * the field itself at that moment.
     */
    public boolean isStudent;
    public boolean isPastStudent;
    public boolean isSearchAdapter;

    public VacancyAdapter(Context context, ArrayList<Vacancy> objects) {
        super(context, 0, objects);
        this.context = context;
        this.vacancyArrayList = objects;
    }

    /**
     * Inflates a new card on every call and ignores convertView, so each badge below that is only
     * ever switched to visible starts from the layout default, and nothing carries over from
     * another vacancy.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View rowView = inflater.inflate(R.layout.vacancy_card, parent, false);

        LinearLayout mainCard = rowView.findViewById(R.id.mainCard);
        ImageView letterIcon = rowView.findViewById(R.id.letterIcon);
        TextView location = rowView.findViewById(R.id.location);
        TextView classSubject = rowView.findViewById(R.id.classSubject);
        TextView fees = rowView.findViewById(R.id.fees);
        TextView genderPref = rowView.findViewById(R.id.genderPref);
        TextView postTime = rowView.findViewById(R.id.postTime);
        TextView applicants = rowView.findViewById(R.id.applicants);
        TextView newVacancy = rowView.findViewById(R.id.newVacancy);
        TextView urgent = rowView.findViewById(R.id.urgent);
        TextView featured = rowView.findViewById(R.id.featured);
        TextView keywordText = rowView.findViewById(R.id.keywordText);

        Vacancy vacancy = vacancyArrayList.get(position);

        mainCard.setOnClickListener(view -> {
            // click on vacancy card to open vacancy profile
            Intent intent = new Intent(context, VacancyProfile.class);
            intent.putExtra("isStudent", isStudent);
            intent.putExtra("vacancyID", vacancy.getVacancyID());
            intent.putExtra("isPastStudent", isPastStudent);
            context.startActivity(intent);
        });

        // Needs a non-empty class/course string, since charAt(0) throws on an empty one;
        // lowercasing lets "Maths" and "maths" share the 'm' icon.
        char firstChar = vacancy.getClassCourse().toLowerCase().charAt(0);
        letterIcon.setImageResource(getIcon(firstChar));

        if (vacancy.IsHomeTutor()) {
            location.setText(vacancy.getExactLocation());
        } else {
            location.setText("Online Tuition");
        }

        classSubject.setText(vacancy.getClassCourse() + " • " + vacancy.getSubjectTopic());

        int fees1 = vacancy.getFees1();
        int fees2 = vacancy.getFees2();
        // Equal bounds show one amount, otherwise a range; for example fees 500 and 800 with month
        // type give "500-800/Month", and 400 and 400 per class give "400/Class".
        String fee = fees1 == fees2 ?
                vacancy.getFees1() + "/" + (vacancy.isMonthFeesType()?"Month":"Class") :
                vacancy.getFees1() + "-" + vacancy.getFees2() + "/" + (vacancy.isMonthFeesType()?"Month":"Class");

        fees.setText(fee);

        // getGoLiveAfter holds epoch seconds, so the current time is turned from milliseconds into
        // seconds before the age is taken.
        long difTime = (System.currentTimeMillis()/1000) - vacancy.getGoLiveAfter();

        // Integer division truncates each unit, and no space separates number and unit: 150 s
        // gives "2Min Ago", 5000 s gives 1 and the singular "1Hr Ago", 7200 s gives "2Hrs Ago".
        if (difTime < 3600) {
            postTime.setText(difTime/60 + "Min Ago");
        } else if (difTime < 86400) {
            if (difTime/3600 > 1) {
                postTime.setText(difTime/3600 + "Hrs Ago");
            } else {
                postTime.setText(difTime/3600 + "Hr Ago");
            }
        } else if (difTime < 2592000) {
            // Ages from one day up to 2592000 s (30 days) are counted in days; 200000 s gives 2
            // and "2Days Ago".
            if (difTime/86400 > 1) {
                postTime.setText(difTime/86400 + "Days Ago");
            } else {
                postTime.setText(difTime/86400 + "Day Ago");
            }
        } else {
            // From 30 days on, the go-live time itself is shown. Seconds are multiplied by 1000L
            // into milliseconds and formatted as day, short month, year and 12-hour time, in the
            // default locale and time zone.
            Timestamp timestamp = new Timestamp(vacancy.getGoLiveAfter() * 1000L);
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm a");
            postTime.setText(dateFormat.format(timestamp));
        }

        // This does not depend on the age text above: anything younger than 259200 s (3 days) gets
        // the new badge, so a "2Days Ago" row is marked new and a "3Days Ago" one is not.
        if (difTime < 259200) {
            newVacancy.setVisibility(View.VISIBLE);
        }

        // The match count and keyword list come from the last searchVacancy run on this same
        // Vacancy object.
        if (isSearchAdapter) {
            if (vacancy.GetKeywordMatch() > 0) {
                keywordText.setVisibility(View.VISIBLE);
                keywordText.setText("Keywords matched: " + vacancy.GetKeywordList().toString());
            }
        }

        if (isStudent) {
            applicants.setVisibility(View.GONE);
        } else {
            // The count is the value that DashboardList stored with SetApplied, taken from the
            // number of appliedList children.
            applicants.setText(vacancy.GetApplied() + " Applicants");
        }

        // A preference of 3 leaves the gender line as the layout has it; 1 and 2 set a male or
        // female label and make it visible.
        if (vacancy.getGenderPref() != 3) {
            if (vacancy.getGenderPref() == 1) {
                genderPref.setText("Male Only");
            } else if (vacancy.getGenderPref() == 2) {
                genderPref.setText("Female Only");
            }
            genderPref.setVisibility(View.VISIBLE);
        }

        if (vacancy.isUrgent()) {
            urgent.setVisibility(View.VISIBLE);
        }
        if (vacancy.isFeatured()) {
            featured.setVisibility(View.VISIBLE);
        }

        return rowView;
    }

    // function to retrieve character icon
    private int getIcon(char firstChar) {
        // The caller lowercases first, so only lowercase ASCII letters and the ten digits get
        // their own drawable; a space, punctuation or any other character falls through to
        // char_default.
        if (firstChar == 'a') {
            return R.drawable.alphabet_a;
        } else if (firstChar == 'b') {
            return R.drawable.alphabet_b;
        } else if (firstChar == 'c') {
            return R.drawable.alphabet_c;
        } else if (firstChar == 'd') {
            return R.drawable.alphabet_d;
        } else if (firstChar == 'e') {
            return R.drawable.alphabet_e;
        } else if (firstChar == 'f') {
            return R.drawable.alphabet_f;
        } else if (firstChar == 'g') {
            return R.drawable.alphabet_g;
        } else if (firstChar == 'h') {
            return R.drawable.alphabet_h;
        } else if (firstChar == 'i') {
            return R.drawable.alphabet_i;
        } else if (firstChar == 'j') {
            return R.drawable.alphabet_j;
        } else if (firstChar == 'k') {
            return R.drawable.alphabet_k;
        } else if (firstChar == 'l') {
            return R.drawable.alphabet_l;
        } else if (firstChar == 'm') {
            return R.drawable.alphabet_m;
        } else if (firstChar == 'n') {
            return R.drawable.alphabet_n;
        } else if (firstChar == 'o') {
            return R.drawable.alphabet_o;
        } else if (firstChar == 'p') {
            return R.drawable.alphabet_p;
        } else if (firstChar == 'q') {
            return R.drawable.alphabet_q;
        } else if (firstChar == 'r') {
            return R.drawable.alphabet_r;
        } else if (firstChar == 's') {
            return R.drawable.alphabet_s;
        } else if (firstChar == 't') {
            return R.drawable.alphabet_t;
        } else if (firstChar == 'u') {
            return R.drawable.alphabet_u;
        } else if (firstChar == 'v') {
            return R.drawable.alphabet_v;
        } else if (firstChar == 'w') {
            return R.drawable.alphabet_w;
        } else if (firstChar == 'x') {
            return R.drawable.alphabet_x;
        } else if (firstChar == 'y') {
            return R.drawable.alphabet_y;
        } else if (firstChar == 'z') {
            return R.drawable.alphabet_z;
        } else if (firstChar == '1') {
            return R.drawable.digit_1;
        } else if (firstChar == '2') {
            return R.drawable.digit_2;
        } else if (firstChar == '3') {
            return R.drawable.digit_3;
        } else if (firstChar == '4') {
            return R.drawable.digit_4;
        } else if (firstChar == '5') {
            return R.drawable.digit_5;
        } else if (firstChar == '6') {
            return R.drawable.digit_6;
        } else if (firstChar == '7') {
            return R.drawable.digit_7;
        } else if (firstChar == '8') {
            return R.drawable.digit_8;
        } else if (firstChar == '9') {
            return R.drawable.digit_9;
        } else if (firstChar == '0') {
            return R.drawable.digit_0;
        } else {
            return R.drawable.char_default;
        }
    }
}

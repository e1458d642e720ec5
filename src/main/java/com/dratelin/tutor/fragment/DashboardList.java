/*
 * Builds the vacancy list for one dashboard tab and keeps it current. onCreateView creates two
 * adapters over two lists and registers two listeners: a text watcher on the shared Dashboard
 * search field, and a value listener on live vacancies. Each database update clears vacancyList
 * and refills it through live-time, location, applied and tab filters, then sorts it newest first
 * or shows an empty-state message with a referral share link. Typing switches the ListView to the
 * search adapter, and searchVacancy fills searchList from vacancyList. The filters read static
 * Dashboard fields on every update, and onDestroyView detaches both listeners.
 */
package com.dratelin.tutor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dratelin.tutor.Dashboard;
import com.dratelin.tutor.R;
import com.dratelin.tutor.VacancyProfile;
import com.dratelin.tutor.adapter.VacancyAdapter;
import com.dratelin.tutor.model.Vacancy;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists vacancies for the tab given by the "tabNumber" argument. Tab 1 shows unapplied vacancies
 * filtered by gender and the tutor's profile, tab 2 shows all unapplied vacancies, and tab 3 shows
 * applied ones. The list stays bound to a live database listener while its view exists.
 */
public class DashboardList extends Fragment {
    private ListView listOfObjects;
    private LinearLayout noVacancyLayout;
    private TextView noVacancyText;

    /**
     * Backing list of vacancyAdapter, changed only in place so the adapter keeps seeing it;
     * searchList holds the subset that matches the current search and shares the same Vacancy
     * objects.
     */
    private ArrayList<Vacancy> vacancyList;
    private ArrayList<Vacancy> searchList;
    private VacancyAdapter vacancyAdapter;
    private VacancyAdapter searchAdapter;

    /**
     * 1, 2 and 3 select the filters in onDataChange; any other value, such as the 0 that getInt
     * returns for a missing key, adds no vacancy at all.
     */
    private int tabNumber;
    private FirebaseAuth auth;

    // Added with the view and removed with it in onDestroyView.
    private TextWatcher searchWatcher;
    private Query vacancyQuery;
    private ValueEventListener vacancyListener;

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard_list, container, false);

        DatabaseReference db = FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();

        listOfObjects = view.findViewById(R.id.listOfObjects);
        noVacancyLayout = view.findViewById(R.id.noVacancyLayout);
        noVacancyText = view.findViewById(R.id.noVacancyText);

        // getArguments() must be set before the view is created, since its result is used without
        // a null check.
        tabNumber = getArguments().getInt("tabNumber");

        vacancyList = new ArrayList<>();
        searchList = new ArrayList<>();
        vacancyAdapter = new VacancyAdapter(getContext(), vacancyList);
        searchAdapter = new VacancyAdapter(getContext(), searchList);
        // Only the search adapter shows matched keywords; neither adapter sets isStudent, so both
        // show applicant counts.
        searchAdapter.isSearchAdapter = true;

        listOfObjects.setAdapter(vacancyAdapter);

        // getItemAtPosition goes through whichever adapter is current, so in search mode the
        // position indexes searchList, not vacancyList.
        listOfObjects.setOnItemClickListener((adapterView, itemView, position, id) -> {
            Intent intent = new Intent(getActivity(), VacancyProfile.class);
            intent.putExtra("isStudent", false);
            intent.putExtra("vacancyID", ((Vacancy) adapterView.getItemAtPosition(position)).getVacancyID());
            startActivity(intent);
        });

        // Dashboard.searchEditText is static and outlives this view, so the watcher is kept in a
        // field and removed in onDestroyView; without that, later typing would still reach these
        // views.
        Dashboard.searchEditText.addTextChangedListener(searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Trimming first means a query of only spaces brings back the full list instead of
                // searching; a non-empty query swaps in the search adapter once and reruns the
                // search on every keystroke.
                String searchWords = s.toString().trim();
                if (searchWords.isEmpty()) {
                    listOfObjects.setAdapter(vacancyAdapter);
                } else {
                    if (listOfObjects.getAdapter() == vacancyAdapter) {
                        listOfObjects.setAdapter(searchAdapter);
                    }
                    searchVacancy(searchWords);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Selects bucket children whose data/status is numerically 1. The listener stays attached
        // while the view lives and reruns this whole rebuild on every change under the query.
        vacancyQuery = db.child("vacancy").child("bucket").orderByChild("data/status").equalTo(1.0);
        // The returned listener is stored so onDestroyView can remove this exact instance from
        // vacancyQuery.
        vacancyListener = vacancyQuery
            .addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                    if (snapshot.exists()) {
                        // Cleared before the loop so each update replaces the list instead of
                        // adding copies of vacancies seen before.
                        vacancyList.clear();

                        for (DataSnapshot dsp : snapshot.getChildren()) {
                            // A child without a readable data node gives null; it is logged and
                            // skipped, and the rebuild goes on.
                            Vacancy vacancy = dsp.child("data").getValue(Vacancy.class);
                            if (vacancy == null) {
                                Log.d("myapp_debug", "Vacancy missing: " + dsp.getKey());
                                continue;
                            }
                            vacancy.removeImportantData();

                            // Go-live times are compared in epoch seconds. A skipped vacancy
                            // appears only after a later update of the query, because nothing
                            // reruns this when its time comes.
                            if (vacancy.getGoLiveAfter() > (System.currentTimeMillis()/1000)) {
                                continue; // skip vacancies that are not live yet
                            }

                            boolean isVacancyApplied = false;
                            if (dsp.child("appliedList").exists()) {
                                // Applied status is a substring test on the text form of the
                                // appliedList snapshot, so a signed-in user is needed for getUid;
                                // the applicant count is the number of child entries.
                                String appliedList = dsp.child("appliedList").toString();
                                isVacancyApplied = appliedList.contains(auth.getUid());
                                vacancy.SetApplied((int) dsp.child("appliedList").getChildrenCount());
                            } else {
                                vacancy.SetApplied(0);
                            }

                            // An empty Dashboard.state or countryCode turns that check off; the
                            // state has to match only for home-tuition vacancies, while the
                            // country code has to match for every vacancy.
                            if( (!Dashboard.state.isEmpty() && vacancy.IsHomeTutor() && !Dashboard.state.equals(vacancy.getState())) ||
                                (!Dashboard.countryCode.isEmpty() && !Dashboard.countryCode.equals(vacancy.getIsoCode())) ) { continue; } // skip vacancy if state or country not match
                            // Tab 3 keeps applied vacancies, tab 2 keeps every unapplied one, and
                            // tab 1 keeps unapplied ones that also pass the gender and profile
                            // checks below.
                            if (tabNumber == 3 && isVacancyApplied) { vacancyList.add(vacancy); } // bring all applied vacancy in arraylist
                            else if (tabNumber == 2 && !isVacancyApplied) { vacancyList.add(vacancy); } // bring all not applied vacancy in arraylist
                            else if (tabNumber == 1 && !isVacancyApplied) {
                                // A preference of 3 is open to all, as in VacancyAdapter;
                                // otherwise the vacancy's preference must agree with
                                // Dashboard.isMale.
                                if ((vacancy.getGenderPref() == 3) || (vacancy.IsFemalePref() && !Dashboard.isMale) || (vacancy.IsMalePref() && Dashboard.isMale)) {
                                    // vacancy open to any gender or matching the tutor's gender

                                    if (!Dashboard.profileCreated) { vacancyList.add(vacancy); } // if profile not created show all vacancies
                                    else if (Dashboard.isHomeTutor && vacancy.IsHomeTutor() && !Dashboard.locationPref.isEmpty()
                                            && Dashboard.locationPref.toLowerCase().contains(vacancy.getArea().toLowerCase())) {
                                        // The area is matched as a lowercase substring of
                                        // locationPref, so area "hill side" matches locationPref
                                        // "[Park Road, Hill Side]"; vacancies that fit neither
                                        // profile branch are left out.
                                        vacancyList.add(vacancy); // if available home tutor and location matched show vacancies on the basis of profile location
                                    } else if (!Dashboard.isHomeTutor && vacancy.IsOnlineTutor()) {
                                        vacancyList.add(vacancy); // if available online tutor show online vacancies
                                    }
                                }
                            }
                        }

                        // Tab 3 gets a plain prompt; the other tabs get a message naming the
                        // tutor's locations and a referral link.
                        if (vacancyList.isEmpty()) {
                            if (tabNumber == 3) {
                                String lateStudentText = "You don't have any vacancies in your applied list yet. " +
                                        "\n\nPlease checkout vacancies and submit your application.";
                                noVacancyText.setText(lateStudentText);
                            } else {
                                String lateTutorText;
                                String dashboardLocation = Dashboard.locationPref;

                                if (dashboardLocation.isEmpty()) {
                                    dashboardLocation = "your location";
                                } else {
                                    // Expects locationPref in bracketed list form with at least
                                    // two characters. "[A, B, C]" becomes "A, B, C", splits into
                                    // three parts and is joined again as "A, B and C", while "[A]"
                                    // stays "A".
                                    dashboardLocation = dashboardLocation.substring(1, dashboardLocation.length() - 1); // remove [] and extract area
                                    String[] dashboardLocList = dashboardLocation.split(", ");
                                    dashboardLocation = dashboardLocList[0];

                                    for (int i = 1; i < dashboardLocList.length - 1; i++) {
                                        dashboardLocation += ", " + dashboardLocList[i];
                                    }
                                    if (dashboardLocList.length > 1) {
                                        dashboardLocation += " and " + dashboardLocList[dashboardLocList.length - 1];
                                    }
                                }

                                lateTutorText = "We currently don't have any vacancies available in " + dashboardLocation + ", but please check back soon for updates. " +
                                        "\n\nThank you for your patience! " +
                                        "\n\nRefer a friend, earn up to 300rs.\nShare your unique referral number now!";

                                // The colour can't be resolved without an attached context, so the
                                // plain text is shown then instead of the span.
                                if (getContext() != null) {
                                    SpannableString spannableString = new SpannableString(lateTutorText);
                                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.web_blue));
                                    // The span runs from the first "Share" to the end and colours
                                    // only the referral sentence; the message literal always
                                    // contains that word.
                                    spannableString.setSpan(foregroundColorSpan, lateTutorText.indexOf("Share"), lateTutorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    noVacancyText.setText(spannableString);
                                } else {
                                    noVacancyText.setText(lateTutorText);
                                }

                                // Tapping the empty-state text opens a share chooser that carries
                                // Dashboard.tutorNumber as the referral number.
                                noVacancyText.setOnClickListener(view1 -> {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DrateLin");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out this amazing app for finding top-rated home tutors. It's perfect for students who want to get ahead in their studies. " +
                                            "Install now and take the first step towards academic success!" +
                                            "\n\nDownload now: https://play.google.com/store/apps/details?id=com.dratelin.tutor" +
                                            "\n\nUse the referral number: " + Dashboard.tutorNumber + " to get extra benefits!");
                                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                                });

                            }
                            listOfObjects.setVisibility(View.GONE);
                            noVacancyLayout.setVisibility(View.VISIBLE);
                        } else {
                            // adding last added students vacancy on the top
                            vacancyList.sort(Comparator.comparing(Vacancy::getGoLiveAfter));
                            Collections.reverse(vacancyList);
                            listOfObjects.setVisibility(View.VISIBLE);
                            noVacancyLayout.setVisibility(View.GONE);
                        }

                        // Only vacancyAdapter is notified; search results already on screen keep
                        // their contents until the search text changes again.
                        vacancyAdapter.notifyDataSetChanged();
                    } else {
                        // No live vacancy is left, so entries from an earlier update are cleared.
                        vacancyList.clear();
                        vacancyAdapter.notifyDataSetChanged();
                        if (vacancyList.isEmpty()) {
                            if (tabNumber == 3) {
                                String lateStudentText = "You don't have any vacancies in your applied list yet. " +
                                        "\n\nPlease checkout vacancies and submit your application.";
                                noVacancyText.setText(lateStudentText);
                            } else {
                                String lateTutorText;
                                // This branch has no location list to show, so tab 1 says "your
                                // area" and tab 2 names no place.
                                if (tabNumber == 1) {
                                    lateTutorText = "We currently don't have any vacancies available in your area, but please check back soon for updates. " +
                                            "\n\nThank you for your patience! " +
                                            "\n\nRefer a friend, earn up to 300rs.\nShare your unique referral number now!";
                                } else {
                                    lateTutorText = "We currently don't have any vacancies available, but please check back soon for updates. " +
                                            "\n\nThank you for your patience! " +
                                            "\n\nRefer a friend, earn up to 300rs.\nShare your unique referral number now!";
                                }

                                if (getContext() != null) {
                                    SpannableString spannableString = new SpannableString(lateTutorText);
                                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.web_blue));
                                    spannableString.setSpan(foregroundColorSpan, lateTutorText.indexOf("Share"), lateTutorText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    noVacancyText.setText(spannableString);
                                } else {
                                    noVacancyText.setText(lateTutorText);
                                }

                                noVacancyText.setOnClickListener(view1 -> {
                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "DrateLin");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey! Check out this amazing app for finding top-rated home tutors. It's perfect for students who want to get ahead in their studies. " +
                                            "Install now and take the first step towards academic success!" +
                                            "\n\nDownload now: https://play.google.com/store/apps/details?id=com.dratelin.tutor" +
                                            "\n\nUse the referral number: " + Dashboard.tutorNumber + " to get extra benefits!");
                                    startActivity(Intent.createChooser(shareIntent, "Choose one"));
                                });
                            }
                            listOfObjects.setVisibility(View.GONE);
                            noVacancyLayout.setVisibility(View.VISIBLE);
                        } else {
                            listOfObjects.setVisibility(View.VISIBLE);
                            noVacancyLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // Only logs; the list keeps whatever the last successful update put in it.
                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {
                    Log.d("myapp_debug", "Database error: " + error.getMessage());
                }
            }
        );

        return view;
    }

    /**
     * Detaches the listener and the watcher along with the view, so neither touches the views or
     * lists after that; both are set in onCreateView, which must have run first.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        vacancyQuery.removeEventListener(vacancyListener);
        Dashboard.searchEditText.removeTextChangedListener(searchWatcher);
    }

    // function to search vacancies on the basis of keywords
    private void searchVacancy(String searchWords) {
        // Rebuilt from scratch on each keystroke.
        searchList.clear();
        // Each word must be a substring of the lowercased vacancy.toString(). Repeated words each
        // count, so "math math" scores 2. A run of spaces is one separator, so no empty word
        // matches every vacancy.
        String[] searchWordsList = searchWords.toLowerCase().split(" +");

        // Matches come from vacancyList, so a search covers only this tab's filtered vacancies.
        for (Vacancy vacancy : vacancyList) {
            // The Vacancy objects are shared with vacancyList, so keywords left from the previous
            // query are cleared before counting.
            vacancy.clearKeywordList();

            int keywordCount = 0;
            for (String word: searchWordsList) {
                if (vacancy.toString().toLowerCase().contains(word)) {
                    keywordCount++;
                    vacancy.addKeyword(word);
                }
            }

            vacancy.SetKeywordMatch(keywordCount);
            if (keywordCount > 0) {
                searchList.add(vacancy);
            }
        }

        // Highest match count comes first. The sort is stable, so ties keep vacancyList's
        // newest-first order: counts 1, 2, 1 put the 2 on top and the two 1s in their earlier
        // order.
        searchList.sort(Comparator.comparing(Vacancy::GetKeywordMatch, Comparator.reverseOrder()));
        searchAdapter.notifyDataSetChanged();
    }

}

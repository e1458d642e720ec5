/*
 * Builds one card per FAQ entry for a list view and tints each question with a color picked at
 * random. getView looks up the entry at the row's position and shows its question, plus the
 * matched keywords in search mode. An entry with a non-empty answer expands and collapses in place
 * when its question is tapped. An entry without one opens a BottomFAQ popup for that entry
 * instead. The context must be an Activity, because rows are inflated through its layout inflater.
 */
package com.dratelin.tutor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.FAQModel;
import com.dratelin.tutor.popup.BottomFAQ;

import java.util.ArrayList;
import java.util.Random;

public class FAQAdapter extends ArrayAdapter<FAQModel> {
    /**
     * Set by the caller; when true, rows whose entry has a keyword match count above zero also
     * list the matched keywords.
     */
    public boolean isSearchAdapter;
    private final Context context;
    private final ArrayList<FAQModel> faqModels;

    public FAQAdapter(Context context, ArrayList<FAQModel> faqModels) {
        super(context, 0, faqModels);
        this.context = context;
        this.faqModels = faqModels;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // A fresh card is inflated on every call, so a row never inherits visibility or icons
        // changed on an earlier row.
        view = layoutInflater.inflate(R.layout.faq_card, parent, false);

        LinearLayout questionLayout = view.findViewById(R.id.questionLayout);
        LinearLayout answerLayout = view.findViewById(R.id.answerLayout);
        TextView questionText = view.findViewById(R.id.questionText);
        TextView answerText = view.findViewById(R.id.answerText);
        TextView keywordText = view.findViewById(R.id.keywordText);

        FAQModel faqModel = faqModels.get(position);
        // The tint is drawn again each time a row is built, so the same entry can change color
        // whenever the list rebuilds it.
        questionLayout.setBackgroundTintList(ColorStateList.valueOf(getRandomColor()));
        questionText.setText(faqModel.getQuestion());

        if (isSearchAdapter && faqModel.GetKeywordMatch() > 0) {
            keywordText.setVisibility(View.VISIBLE);
            keywordText.setText("Keywords matched: " + faqModel.GetKeywordList().toString());
        }

        if (faqModel.getAnswer() != null && !faqModel.getAnswer().isEmpty()) {
            answerText.setText(faqModel.getAnswer());
            // Each tap flips the answer between GONE and VISIBLE and swaps the right-hand arrow
            // icon to match the new state.
            questionText.setOnClickListener(view1 -> {
                if (answerLayout.getVisibility() == View.VISIBLE) {
                    answerLayout.setVisibility(View.GONE);
                    questionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_down_icon, 0);
                } else {
                    answerLayout.setVisibility(View.VISIBLE);
                    questionText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.triangle_up_icon, 0);
                }
            });
        } else {
            questionText.setOnClickListener(view12 -> new BottomFAQ(context, faqModel).show(view12));
        }

        return view;
    }

    private int getRandomColor() {
        // Ten six-digit hex strings without the '#'; nextInt(10) picks an index from 0 to 9, and
        // the prefix is added before parsing.
        String[] colorList = {"adc567", "ffc21c", "d5c2e6", "c0ebf4", "e2e1dd", "cda99a", "edbbcc", "a6afd7", "96d8c7", "e2897b"};
        String color = colorList[new Random().nextInt(colorList.length)];
        return Color.parseColor("#" + color);
    }
}

/*
 * Shows each rating as a card: an icon chosen from the first character of the rater's name, then
 * the name, the star value, the description and a time text. getView reads the rating at the row's
 * position, and getIcon turns the lowercased first character into a drawable. The context must be
 * an Activity, because rows are inflated through its layout inflater.
 */
package com.dratelin.tutor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.Rating;

import java.util.ArrayList;

public class RatingAdapter extends ArrayAdapter<Rating> {
    private final Context context;
    /**
     * The same list given to super; getView reads it by position, so it must hold the rows the
     * list view counts, in the same order.
     */
    private final ArrayList<Rating> ratings;

    public RatingAdapter(Context context, ArrayList<Rating> ratings) {
        // Resource id 0 is passed because getView inflates rate_card itself and never uses the
        // base class's default row layout.
        super(context, 0, ratings);
        this.context = context;
        this.ratings = ratings;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // The convertView argument is overwritten with a newly inflated card, so nothing set on
        // one row carries over to another.
        view = layoutInflater.inflate(R.layout.rate_card, parent, false);

        ImageView letterIcon = view.findViewById(R.id.letterIcon);
        TextView nameText = view.findViewById(R.id.name);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        TextView detailsText = view.findViewById(R.id.details);
        TextView dateTimeText = view.findViewById(R.id.dateTime);

        Rating rating = ratings.get(position);
        // The name must be non-empty, or charAt(0) throws. Lowercasing first lets an uppercase
        // initial share the lowercase icon: a name starting with "A" gives 'a' and alphabet_a, and
        // one starting with "7" gives digit_7.
        letterIcon.setImageResource(getIcon(rating.getName().toLowerCase().charAt(0)));
        nameText.setText(rating.getName());
        ratingBar.setRating(rating.getRating());
        // The description and the time text are set as they come from the rating, with no
        // empty-value handling, so an empty description leaves a blank line in the card.
        detailsText.setText(rating.getDescription());
        dateTimeText.setText(rating.getDateHalfTime());

        return view;
    }

    /**
     * Returns the drawable for one character. Each lowercase ASCII letter maps to its alphabet_
     * drawable and each ASCII digit to its digit_ drawable. Anything else falls through every test
     * to char_default, for example '-', ' ' or an accented letter. Uppercase letters also fall
     * through, which is why the caller lowercases before passing the character in. The cases are
     * tested in order, and the first match is returned.
     */
    private int getIcon(char c) {
        return c == 'a' ? R.drawable.alphabet_a :
                c == 'b' ? R.drawable.alphabet_b :
                        c == 'c' ? R.drawable.alphabet_c :
                                c == 'd' ? R.drawable.alphabet_d :
                                        c == 'e' ? R.drawable.alphabet_e :
                                                c == 'f' ? R.drawable.alphabet_f :
                                                        c == 'g' ? R.drawable.alphabet_g :
                                                                c == 'h' ? R.drawable.alphabet_h :
                                                                        c == 'i' ? R.drawable.alphabet_i :
                                                                                c == 'j' ? R.drawable.alphabet_j :
                                                                                        c == 'k' ? R.drawable.alphabet_k :
                                                                                                c == 'l' ? R.drawable.alphabet_l :
                                                                                                        c == 'm' ? R.drawable.alphabet_m :
                                                                                                                c == 'n' ? R.drawable.alphabet_n :
                                                                                                                        c == 'o' ? R.drawable.alphabet_o :
                                                                                                                                c == 'p' ? R.drawable.alphabet_p :
                                                                                                                                        c == 'q' ? R.drawable.alphabet_q :
                                                                                                                                                c == 'r' ? R.drawable.alphabet_r :
                                                                                                                                                        c == 's' ? R.drawable.alphabet_s :
                                                                                                                                                                c == 't' ? R.drawable.alphabet_t :
                                                                                                                                                                        c == 'u' ? R.drawable.alphabet_u :
                                                                                                                                                                                c == 'v' ? R.drawable.alphabet_v :
                                                                                                                                                                                        c == 'w' ? R.drawable.alphabet_w :
                                                                                                                                                                                                c == 'x' ? R.drawable.alphabet_x :
                                                                                                                                                                                                        c == 'y' ? R.drawable.alphabet_y :
                                                                                                                                                                                                                c == 'z' ? R.drawable.alphabet_z :
                                                                                                                                                                                                                        c == '1' ? R.drawable.digit_1 :
                                                                                                                                                                                                                                c == '2' ? R.drawable.digit_2 :
                                                                                                                                                                                                                                        c == '3' ? R.drawable.digit_3 :
                                                                                                                                                                                                                                                c == '4' ? R.drawable.digit_4 :
                                                                                                                                                                                                                                                        c == '5' ? R.drawable.digit_5 :
                                                                                                                                                                                                                                                                c == '6' ? R.drawable.digit_6 :
                                                                                                                                                                                                                                                                        c == '7' ? R.drawable.digit_7 :
                                                                                                                                                                                                                                                                                c == '8' ? R.drawable.digit_8 :
                                                                                                                                                                                                                                                                                        c == '9' ? R.drawable.digit_9 :
                                                                                                                                                                                                                                                                                                c == '0' ? R.drawable.digit_0 :
                                                                                                                                                                                                                                                                                                        R.drawable.char_default;
    }
}

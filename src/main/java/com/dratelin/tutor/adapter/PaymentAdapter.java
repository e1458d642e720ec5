/*
 * Renders payment records as expandable cards. For each position, getView shows an icon, the
 * title, a signed amount, the time, the UPI ID and any extra details. The icon is the attached
 * screenshot loaded through Picasso, or else a letter or digit drawable taken from the tuition
 * name. Tapping the icon opens the screenshot in ViewImage, tapping the tuition button opens its
 * VacancyProfile, and tapping the action area shows or hides the detail section. In search mode,
 * rows with keyword matches also list the matched keywords.
 */
package com.dratelin.tutor.adapter;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.dratelin.tutor.R;
import com.dratelin.tutor.VacancyProfile;
import com.dratelin.tutor.ViewImage;
import com.dratelin.tutor.model.Payment;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

public class PaymentAdapter extends ArrayAdapter<Payment> {
    /**
     * Set by the caller; when true, rows whose payment has a keyword match count above zero also
     * show the matched keyword list.
     */
    public boolean isSearchAdapter;
    private final Context context;
    /**
     * The same list handed to super; getView indexes it by row position, so it has to hold the
     * entries the list view counts, in the same order.
     */
    private final ArrayList<Payment> payments;

    public PaymentAdapter(Context context, ArrayList<Payment> payments) {
        // Resource id 0 is passed because getView inflates payment_card itself and never uses the
        // base class's default row layout.
        super(context, 0, payments);
        this.context = context;
        this.payments = payments;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // The context must be an Activity for this cast to succeed. A fresh card is inflated every
        // time, so the extra details and keyword views start from the layout's own visibility on
        // each row.
        view = layoutInflater.inflate(R.layout.payment_card, parent, false);

        LinearLayout detailLayout = view.findViewById(R.id.detailLayout);
        LinearLayout actionLayout = view.findViewById(R.id.actionLayout);
        ImageView letterIcon = view.findViewById(R.id.letterIcon);
        TextView tuitionNameText = view.findViewById(R.id.tuitionName);
        TextView amountText = view.findViewById(R.id.amount);
        TextView timeDateText = view.findViewById(R.id.timeDate);
        TextView upiNumberText = view.findViewById(R.id.upiNumber);
        TextView extraDetailsText = view.findViewById(R.id.extraDetails);
        TextView tuitionButton = view.findViewById(R.id.tuitionButton);
        TextView keywordText = view.findViewById(R.id.keywordText);

        Payment payment = payments.get(position);
        // With the minimum fraction digits raised to two, the maximum rises to two as well, so
        // every amount prints exactly two decimals with grouping separators: 1500 becomes
        // "1,500.00", and the row shows "+1,500.00".
        DecimalFormat formatter = new DecimalFormat("#,##,###");
        formatter.setMinimumFractionDigits(2);

        // Picasso loads the screenshot asynchronously into the icon view; without a link, the icon
        // comes from the tuition name instead.
        if (payment.getScreenshotLink() != null && !payment.getScreenshotLink().isEmpty())
            Picasso.get().load(payment.getScreenshotLink()).into(letterIcon);
        else {
            // Appending "c" guarantees a non-empty string, so charAt(0) cannot fail. An empty name
            // gives "c" and alphabet_c, a null name gives "nullc" and alphabet_n, and "Maths"
            // gives 'm' and alphabet_m.
            String tuitionName = payment.getTuitionName() + "c";
            letterIcon.setImageResource(getIcon(tuitionName.toLowerCase().charAt(0)));
        }
        // The link is read again when tapped. With a screenshot, ViewImage gets two one-element
        // lists under "link_list" and "name_list", which pair the link with the caption "Payment
        // Screenshot" at index 0. Without one, the tap only shows a toast.
        letterIcon.setOnClickListener(view12 -> {
            if (payment.getScreenshotLink() != null && !payment.getScreenshotLink().isEmpty()) {
                Intent intent = new Intent(context, ViewImage.class);
                ArrayList<String> imageList = new ArrayList<>(Collections.singletonList(payment.getScreenshotLink()));
                intent.putExtra("link_list", imageList);
                intent.putExtra("name_list", new ArrayList<>(Collections.singletonList("Payment Screenshot")));
                context.startActivity(intent);
            } else
                Toast.makeText(context, "No image attached!", Toast.LENGTH_SHORT).show();
        });
        // Only a named tuition gets the button that opens its vacancy profile. Otherwise the title
        // falls back to "DrateLin Payment" and the button keeps its layout visibility.
        if (payment.getTuitionName() != null && !payment.getTuitionName().isEmpty()) {
            tuitionNameText.setText(payment.getTuitionName());
            tuitionButton.setText(payment.getTuitionName());
            tuitionButton.setVisibility(View.VISIBLE);
            // The profile is opened with the payment's vacancy ID and with both isStudent and
            // isPastStudent set to true.
            tuitionButton.setOnClickListener(view1 -> {
                Intent intent = new Intent(context, VacancyProfile.class);
                intent.putExtra("isStudent", true);
                intent.putExtra("vacancyID", payment.getVacancyID());
                intent.putExtra("isPastStudent", true);
                context.startActivity(intent);
            });
        } else
            tuitionNameText.setText("DrateLin Payment");
        // The plus sign is written here; the formatter's pattern has no sign prefix of its own.
        amountText.setText("+" + formatter.format(payment.getAmount()));
        timeDateText.setText(payment.getDateTime());
        upiNumberText.setText(payment.getUpiID());

        // Extra details are shown only when present; otherwise the view keeps the visibility the
        // freshly inflated layout gives it.
        if (payment.getExtraDetails() != null && !payment.getExtraDetails().isEmpty()) {
            extraDetailsText.setVisibility(View.VISIBLE);
            extraDetailsText.setText(payment.getExtraDetails());
        }

        // Only search-mode rows with a positive match count show keywords; the list is printed
        // through its toString form.
        if (isSearchAdapter && payment.GetKeywordMatch() > 0) {
            keywordText.setVisibility(View.VISIBLE);
            keywordText.setText("Keywords matched: " + payment.GetKeywordList().toString());
        }

        // Toggles the detail section between VISIBLE and GONE. The state lasts until the row is
        // rebuilt, because each rebuild starts from a newly inflated card.
        actionLayout.setOnClickListener(view13 -> {
            if (detailLayout.getVisibility() == View.VISIBLE)
                detailLayout.setVisibility(View.GONE);
            else
                detailLayout.setVisibility(View.VISIBLE);
        });
        return view;
    }

    /**
     * Maps one character to a drawable by testing it against each case in turn and returning at
     * the first match. 'a' to 'z' give the matching alphabet_ drawable and '0' to '9' the matching
     * digit_ drawable. Any other character gives char_default, including uppercase letters,
     * spaces, punctuation and accented letters. The caller lowercases first, so a name starting
     * with "P" arrives as 'p'.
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

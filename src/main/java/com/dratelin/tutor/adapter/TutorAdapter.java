/*
 * Lists tutors as contact cards. getView shows the tutor's initial icon, name, phone number,
 * last-seen day and a verified or not-verified badge, which is hidden when no profile exists. A
 * tutor with a rating also gets the stars and the ratings count. Taps dial the number or open a
 * WhatsApp chat link, and a long press on the number or the WhatsApp icon copies the name and
 * number to the clipboard. The context must be an Activity for inflating rows, and it also starts
 * the dial and view intents.
 */
package com.dratelin.tutor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.Tutor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TutorAdapter extends ArrayAdapter<Tutor> {
    private final Context context;
    private final ArrayList<Tutor> tutorList;

    public TutorAdapter(Context context, ArrayList<Tutor> tutorList) {
        super(context, 0, tutorList);
        this.context = context;
        // Kept alongside the list given to super; getView indexes it by position, so both must
        // hold the same tutors in the same order.
        this.tutorList = tutorList;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        // A fresh tutor_card is inflated for every row, so the GONE settings applied below never
        // leak into another tutor's row.
        view = layoutInflater.inflate(R.layout.tutor_card, parent, false);

        ImageView letterIcon = view.findViewById(R.id.letterIcon);
        ImageView verifyStatus = view.findViewById(R.id.verifyStatus);
        TextView nameText = view.findViewById(R.id.name);
        TextView dateTimeText = view.findViewById(R.id.dateTime);
        TextView numberText = view.findViewById(R.id.number);
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        TextView ratingsCountText = view.findViewById(R.id.ratingsCount);
        ImageView callIcon = view.findViewById(R.id.callIcon);
        ImageView whatsAppIcon = view.findViewById(R.id.whatsAppIcon);

        Tutor tutor = tutorList.get(position);

        // Only hides the badge; the drawable below is still set, and the badge stays hidden
        // whichever icon it receives.
        if (!tutor.isProfileCreated())
            verifyStatus.setVisibility(View.GONE);

        // last seen time is in seconds
        Timestamp stamp = new Timestamp(tutor.getLastSeenTime() * 1000L);
        // The 1000L above forces long arithmetic, so 1,700,000,000 seconds becomes
        // 1,700,000,000,000 ms instead of overflowing an int. The pattern prints a two-digit day,
        // the full month name and a two-digit year, in the default locale and time zone.
        dateTimeText.setText(new SimpleDateFormat("dd MMMM yy").format(stamp));
        // The name must be non-empty, or charAt(0) throws; lowercasing lets an initial "R" map to
        // alphabet_r like 'r'.
        letterIcon.setImageResource(getIcon(tutor.getName().toLowerCase().charAt(0)));
        if (tutor.isVerified())
            verifyStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_verified));
        else
            verifyStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_not_verified));

        nameText.setText(tutor.getName());
        // Shown with a dash between code and number: code "44" and number "12345" display as
        // "+44-12345". The clipboard, dial and WhatsApp strings below drop the dash and use
        // "+4412345".
        numberText.setText("+" + tutor.getIsoCode() + "-" + tutor.getNumber());

        // Shared by the number text and the WhatsApp icon. The clip holds the name, a space and
        // the dash-free number. Returning true consumes the long press, so the icon's click
        // listener does not also open WhatsApp after it.
        View.OnLongClickListener onLongClickListener = view1 -> {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("Tutor data", tutor.getName() + " +" + tutor.getIsoCode() + tutor.getNumber());
            clipboard.setPrimaryClip(clipData);
            Toast.makeText(context, "Name & Number copied to clipboard.", Toast.LENGTH_SHORT).show();
            return true;
        };
        numberText.setOnLongClickListener(onLongClickListener);

        callIcon.setOnClickListener(view12 -> {
            // ACTION_DIAL only fills the number into the dialer; the user still places the call.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:+" + tutor.getIsoCode() + tutor.getNumber()));
            context.startActivity(callIntent);
        });

        whatsAppIcon.setOnClickListener(view13 -> {
            // The number goes into the phone parameter of the WhatsApp send link, which is opened
            // by whatever app handles ACTION_VIEW for it.
            String url = "https://api.whatsapp.com/send?phone=+" + tutor.getIsoCode() + tutor.getNumber();
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        });
        whatsAppIcon.setOnLongClickListener(onLongClickListener);

        // A rating of zero or less counts as unrated. Both the bar and the count are removed with
        // GONE rather than showing empty stars, and a positive rating is narrowed to float for the
        // bar.
        if (tutor.GetRating() > 0) {
            ratingBar.setRating((float) tutor.GetRating());
            ratingsCountText.setText("(" + tutor.GetRatingsCount() + ")");
        } else {
            ratingBar.setVisibility(View.GONE);
            ratingsCountText.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Picks the icon for a lowercased initial. 'a' to 'z' map to alphabet_a to alphabet_z and '0'
     * to '9' to digit_0 to digit_9, each tested in turn. Every other character, such as '+', '_'
     * or a non-ASCII letter, reaches the final branch and gets char_default.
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

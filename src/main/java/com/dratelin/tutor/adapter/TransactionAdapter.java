/*
 * Renders each transaction with its time, a signed amount, the running balance and optional extra
 * details. The amount and the balance go through the same formatter. Its pattern ends in '0', so
 * at least one integer digit always prints, and it always shows two decimals.
 */
package com.dratelin.tutor.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dratelin.tutor.R;
import com.dratelin.tutor.model.Transaction;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionAdapter extends ArrayAdapter<Transaction> {
    private final Context context;
    private final ArrayList<Transaction> transactions;

    public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {
        super(context, 0, transactions);
        this.context = context;
        this.transactions = transactions;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater layoutInflater = ((Activity) context).getLayoutInflater();
        view = layoutInflater.inflate(R.layout.transaction_card, parent, false);

        TextView dateTimeText = view.findViewById(R.id.timeDate);
        TextView amountText = view.findViewById(R.id.amount);
        TextView balanceText = view.findViewById(R.id.balance);
        TextView detailsText = view.findViewById(R.id.details);

        Transaction transaction = transactions.get(position);
        DecimalFormat formatter = new DecimalFormat("#,##,##0");
        formatter.setMinimumFractionDigits(2);
        // Negative amounts already carry the formatter's minus sign, so only non-negative ones get
        // a "+": -250 shows "-250.00", 0 shows "+0.00" and 250 shows "+250.00".
        String amount = (transaction.getAmount() < 0 ? "" : "+") + formatter.format(transaction.getAmount());

        dateTimeText.setText(transaction.GetDateTime());
        amountText.setText(amount);
        // A zero balance is written out as "0.00".
        if (transaction.GetTotalAmount() == 0)
            balanceText.setText("0.00");
        else
            balanceText.setText(formatter.format(transaction.GetTotalAmount()));

        // Rows without extra details set the details view to GONE, so it takes no space in the
        // card.
        if (transaction.getExtraDetails() != null && !transaction.getExtraDetails().isEmpty())
            detailsText.setText(transaction.getExtraDetails());
        else
            detailsText.setVisibility(View.GONE);

        return view;
    }
}

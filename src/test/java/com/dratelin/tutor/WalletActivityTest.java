/*
 * Robolectric tests for WalletActivity. open signs in and builds one database JSON tree from
 * comma-joined wallet entries plus optional account and root fragments. It stores a tutor name
 * preference and starts the screen with a UPI id and isCanadian, keeping the ActivityController in
 * screen so a test can drive later lifecycle steps. row reads list rows through the adapter,
 * scrollToEnd forces a layout at the last row to load the next page, and tap sends real touch
 * events. The cases are balance and income figures, paging in pages of 20, listener removal, the
 * empty state, currency and withdrawal minimums, and the withdrawal write and its validation
 * messages.
 */
package com.dratelin.tutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dratelin.tutor.model.Transaction;
import com.dratelin.tutor.model.WithdrawRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WalletActivityTest extends ScreenTestSupport {

    private String uid;
    private ActivityController<WalletActivity> screen;

    /** A wallet entry: amount at dateTime seconds. */
    private static String entry(String id, int amount, long dateTime) {
        // For example, entry("t1", 500, 100) gives
        // "t1":{"amount":500,"dateTime":100,"transactionID":"t1"}, a member string that callers
        // join with commas inside the wallet object.
        return "\"" + id + "\":{\"amount\":" + amount + ",\"dateTime\":" + dateTime + ",\"transactionID\":\"" + id + "\"}";
    }

    private WalletActivity open(boolean isCanadian, String wallet, String account, String root) {
        uid = signIn("+919876543210");
        // account is placed inside the tutor's node after the wallet, and root at the top level
        // after the tutor object. Both must start with a comma when they are not empty; empty
        // strings leave only the wallet.
        FirebaseDatabase.reset("{\"tutor\":{\"account\":{\"" + uid + "\":{\"wallet\":{" + wallet + "}" + account + "}}}" + root + "}");
        // commit writes synchronously, so the name is stored before the withdrawal popup reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("tutorName", "Asha Roy").commit();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WalletActivity.class)
                .putExtra("upiID", "asha@upi").putExtra("isCanadian", isCanadian);
        screen = Robolectric.buildActivity(WalletActivity.class, intent).setup();
        idle();
        return screen.get();
    }

    private static String row(ListView list, int position, int id) {
        // Each call gets a freshly made row view from the adapter, with no recycled view, and
        // reads the given text view from it.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void showsBalanceIncomeMonthlyIncomeAndNewestFirstHistory() {
        // Balance is 500 + 300 - 200 = 600, and total income counts only the credits, 800. Monthly
        // income adds the exactFee of the vacancies that studentList points to, 2000 + 1500 =
        // 3,500. Rows are newest first: row 0 is t3 (-200, balance 600) and row 2 is t1 (+500,
        // balance 500).
        WalletActivity activity = open(false, entry("t1", 500, 100) + "," + entry("t2", 300, 200) + "," + entry("t3", -200, 300),
                ",\"studentList\":{\"s1\":\"v1\",\"s2\":\"v2\"}",
                ",\"vacancy\":{\"bucket\":{\"v1\":{\"data\":{\"exactFee\":2000}},\"v2\":{\"data\":{\"exactFee\":1500}}}}");
        assertEquals("\u20b9", text(activity, R.id.currentSymbol));
        assertEquals("600", text(activity, R.id.currentBalance));
        assertEquals("\u20b9800", text(activity, R.id.totalIncome));
        assertEquals("\u20b9 3,500", text(activity, R.id.incomePerMonth));
        ListView list = activity.findViewById(R.id.transactionList);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("-200.00", row(list, 0, R.id.amount));
        assertEquals("600.00", row(list, 0, R.id.balance));
        assertEquals("+500.00", row(list, 2, R.id.amount));
        assertEquals("500.00", row(list, 2, R.id.balance));
    }

    private static void scrollToEnd(ListView list) {
        // Selecting the last row and then measuring and laying out the list at 480 by 800 makes
        // the list show its end, which is what makes the screen append the next page.
        list.setSelection(list.getAdapter().getCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    @Test
    public void historyLoadsTwentyRowsAPageWhenScrolledToTheEnd() {
        // 45 credits of 10 at times 0 to 44. The newest row's running balance is 450; pages of 20
        // give 20, then 40, then the last 5 for 45; row 44 is the oldest with 10, and a further
        // scroll adds nothing.
        StringBuilder wallet = new StringBuilder(entry("t0", 10, 0));
        for (int i = 1; i < 45; i++) {
            wallet.append(',').append(entry("t" + i, 10, i));
        }
        ListView list = open(false, wallet.toString(), "", "").findViewById(R.id.transactionList);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals("450.00", row(list, 0, R.id.balance));
        scrollToEnd(list);
        assertEquals(40, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(45, list.getAdapter().getCount());
        assertEquals("10.00", row(list, 44, R.id.balance));
        scrollToEnd(list);
        assertEquals(45, list.getAdapter().getCount());

        // back at the top, a new transaction starts the history over at one page, and paging goes on
        list.setSelection(0);
        Transaction credit = new Transaction();
        credit.setAmount(10);
        credit.setDateTime(45);
        // Writing t45 straight to the wallet path fires the screen's wallet listener, which starts
        // the history over at one page.
        FirebaseDatabase.getInstance().getReference().child("tutor/account/" + uid + "/wallet/t45").setValue(credit);
        idle();
        assertEquals(20, list.getAdapter().getCount());
        scrollToEnd(list);
        assertEquals(40, list.getAdapter().getCount());
    }

    @Test
    public void leavingTheScreenRemovesItsWalletAndStudentListListeners() {
        open(false, entry("t1", 500, 1), ",\"studentList\":{\"s1\":\"v1\"}", "");
        // One listener is on the wallet and one on studentList.
        assertEquals(2, FirebaseDatabase.listenerCount());
        screen.pause().stop().destroy();
        assertEquals(0, FirebaseDatabase.listenerCount());
    }

    @Test
    public void emptyWalletShowsItsEmptyLayoutAndZeros() {
        // With no entries the list is hidden, and the balance and monthly income use two-decimal
        // zeros.
        WalletActivity activity = open(false, "", "", "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noTransactionLayout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.transactionList).getVisibility());
        assertEquals("0.00", text(activity, R.id.currentBalance));
        assertEquals("\u20b9 0.00", text(activity, R.id.incomePerMonth));
    }

    @Test
    public void currencyAndWithdrawalMinimumFollowIsCanadian() {
        WalletActivity activity = open(false, entry("t1", 500, 1), "", "");
        // A balance of 500 is below the ₹1000 minimum, so the withdraw click only shows a toast.
        activity.findViewById(R.id.withdraw).performClick();
        assertEquals("You cannot withdraw less then \u20b91000.", toast());

        // isCanadian switches the symbol to $ and the minimum to 100, and a balance of 50 is below
        // it.
        activity = open(true, entry("t1", 50, 1), "", "");
        assertEquals("$", text(activity, R.id.currentSymbol));
        assertEquals("$50", text(activity, R.id.totalIncome));
        activity.findViewById(R.id.withdraw).performClick();
        assertEquals("You cannot withdraw less then $100.", toast());

        // With a balance of 150 the popup opens; withdrawing 120 leaves 30.
        activity = open(true, entry("t1", 150, 1), "", "");
        activity.findViewById(R.id.withdraw).performClick();
        type(popup(), R.id.amount, "120");
        popup().findViewById(R.id.submit).performClick();
        idle();
        assertEquals("Request posted.", toast());
        assertEquals("30", text(activity, R.id.currentBalance));
    }

    /** A finger's tap: a disabled view takes no click. */
    private static void tap(View view) {
        // Down and up are sent at the same instant and the same point, (1, 1) inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void withdrawalWritesRequestAndDebitNotifiesAdminsAndLowersBalance() throws Exception {
        WalletActivity activity = open(false, entry("t1", 1500, 1), "", "");
        activity.findViewById(R.id.withdraw).performClick();
        View popup = popup();
        assertEquals("Asha Roy", text(popup, R.id.name));
        assertEquals("asha@upi", text(popup, R.id.upiNumber));
        type(popup, R.id.amount, "1200");
        popup.findViewById(R.id.submit).performClick();
        // a second tap before the writes finish posts nothing more
        tap(popup.findViewById(R.id.submit));
        idle();

        // Exactly one request is stored even though submit was clicked and then tapped.
        DataSnapshot requests = read("others/withdraw");
        assertEquals(1, requests.getChildrenCount());
        WithdrawRequest request = requests.getChildren().iterator().next().getValue(WithdrawRequest.class);
        assertEquals(1200, request.getAmount());
        assertEquals(uid, request.getTutorID());
        assertEquals("asha@upi", request.getUpiID());
        // The debit is stored in the wallet under the request's transactionID, with the amount
        // negated.
        Transaction debit = read("tutor/account/" + uid + "/wallet/" + request.getTransactionID()).getValue(Transaction.class);
        assertEquals(-1200, debit.getAmount(), 0);
        assertEquals("Amount Withdrawal.", debit.getExtraDetails());
        assertEquals("Request posted.", toast());
        // 1500 - 1200 = 300.
        assertEquals("300", text(activity, R.id.currentBalance));
        assertEquals("Dear <name>! Asha Roy has request a withdrawal of \u20b91200 from his CE Wallet, please check and approve the payment.",
                fcm.request("Withdrawal Request"));
    }

    @Test
    public void withdrawalStopsAtEachCheckWithItsMessage() {
        WalletActivity activity = open(false, entry("t1", 1500, 1), "", "");
        activity.findViewById(R.id.withdraw).performClick();
        View popup = popup();
        // Each row gives name, UPI id, amount and the expected toast, in the order the checks run:
        // name, UPI id, empty amount, an eleven-digit amount, below 1000, and 1501 against a
        // balance of 1500.
        String[][] steps = {{"", "", "", "Please enter your full name."}, {"Asha", "", "", "Please enter upi details."},
                {"Asha", "asha@upi", "", "Please enter withdrawal amount."}, {"Asha", "asha@upi", "10000000000", "Please enter a valid amount."},
                {"Asha", "asha@upi", "999", "Minimum withdrawal limit is \u20b91000."},
                {"Asha", "asha@upi", "1501", "Insufficient balance."}};
        for (String[] step : steps) {
            type(popup, R.id.name, step[0]);
            type(popup, R.id.upiNumber, step[1]);
            type(popup, R.id.amount, step[2]);
            popup.findViewById(R.id.submit).performClick();
            idle();
            assertEquals(step[3], toast());
        }
        // Every step failed, so no request was written and the wallet still holds only its seeded
        // entry.
        assertFalse(read("others/withdraw").exists());
        assertEquals(1, read("tutor/account/" + uid + "/wallet").getChildrenCount());
    }
}

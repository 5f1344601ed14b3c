/*
 * Drives the driver's wallet and withdrawal screens under Robolectric against JobTest's fake
 * server, checking both what the screens show and what ends up in server.store. Each test starts
 * from a logged-in driver whose stored balance is 500.00 with two earlier withdrawals. The test
 * then either opens a screen from the main screen or launches it directly. The withdraw helper
 * types an amount and clicks, and the row helpers unwrap the pull-to-refresh list's adapter so
 * rows are read as plain text.
 */
package com.gl.mlsj;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.gl.mlsj.service.Gl_Service;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Clock;
import java.time.LocalDateTime;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Wallet and withdrawal, with the amount checks and the server's answer codes. */
public class MoneyTest extends JobTest {

	@Test
	@Config(qualifiers = "h1000dp") // the first page's rows all on screen, so the list can be pulled up
	public void walletShowsBalanceAndRecordsByPage() {
		Driv_MainActivity main = mainScreen();
		main.findViewById(R.id.myMonyS).performClick();
		Gl_MyWallet_Activity wallet = next(main, Gl_MyWallet_Activity.class);
		waitForText(wallet, R.id.M_Sum, "500.00");
		PullToRefreshListView list = (PullToRefreshListView) wallet.findViewById(R.id.pull_refresh_list);
		// Rows arrive from an asynchronous load, so the count is polled; the first page holds five
		// records.
		waitFor(() -> rowCount(list) == 5);
		assertEquals("行程1014收入 2024-05-05 17:40:00 29.00 0.00 ", row(list, 0));

		offline(() -> { // the next page fails to load: the list stops refreshing
			pullUp(list);
			assertTrue(list.isRefreshing());
			waitFor(() -> !list.isRefreshing());
		});
		// A second pull after the failed one must still load the next page, taking the list from 5
		// to 7 rows.
		pullUp(list);
		waitFor(() -> rowCount(list) == 7);
		assertEquals("平台充值 2024-04-28 10:00:00 200.00 0.00 ", row(list, 6));
	}

	@Test
	public void withdrawOnMondayTakesAmountFromBalance() {
		Driv_MainActivity main = mainScreen();
		main.findViewById(R.id.M_Withdrawals).performClick();
		Withdrawals w = next(main, Withdrawals.class);
		waitForText(w, R.id.mony_Count, "500.00");
		PullToRefreshListView list = (PullToRefreshListView) w.findViewById(R.id.Withdrawal_List);
		waitFor(() -> rowCount(list) == 2);
		assertTrue(row(list, 0).endsWith("100.00 审核中 "));
		assertEquals(View.VISIBLE, w.findViewById(R.id.mony_but).getVisibility());

		// Withdrawing 200 from 500.00 must leave 300.00 in the store, on the main screen and on
		// this screen, and add record "3" after the two existing ones.
		withdraw(w, "200");
		// This toast comes from the server's answer, so it is polled, unlike the local amount
		// checks of the next test.
		waitFor(() -> "提示：申请提现成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("300.00", server.store.members.get("1").get("M_Sum"));
		assertEquals("审核中", server.store.withdrawals.get("3").get("F_State"));
		assertEquals("200.00", server.store.withdrawals.get("3").get("F_Pay"));
		waitForText(main, R.id.M_Sum, "300.00");
		waitForText(w, R.id.mony_Count, "300.00");
		waitFor(() -> rowCount(list) == 3);
		// The new withdrawal shows first, so the list is newest first.
		assertEquals("提现至中国工商银行广州天河支行尾号0001 2024-05-06 08:50:00 200.00 审核中 ", row(list, 0));
	}

	@Test
	public void amountOverBalanceOrEmptyIsAnsweredAndNotPosted() {
		loginDriver();
		Withdrawals w = withdrawals();
		// 500.01 is one cent over the balance; the toast is asserted at once, so this check
		// happens before any request.
		withdraw(w, "500.01");
		assertEquals("提现金额不能超过总金额！", ShadowToast.getTextOfLatestToast());
		// Empty, blank and a lone dot all count as no amount.
		for (String amount : new String[] {"", "  ", "."}) {
			withdraw(w, amount);
			assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
		}
		// Drains the main looper so any request the clicks queued has run before the store is
		// checked; two withdrawals and 500.00 mean none was posted.
		shadowOf(w.getMainLooper()).idle();
		assertEquals(2, server.store.withdrawals.size());
		assertEquals("500.00", server.store.members.get("1").get("M_Sum"));
	}

	@Test
	public void noWithdrawalOnAnotherWeekday() {
		loginDriver();
		Withdrawals monday = withdrawals();
		ZoneId zone = ZoneId.systemDefault();
		// Only the server's clock moves to a fixed Tuesday morning, so the screen opened earlier
		// still shows the button and the refusal tested is the server's.
		server.setClock(Clock.fixed(LocalDateTime.of(2024, 5, 7, 9, 0).atZone(zone).toInstant(), zone));
		withdraw(monday, "100");
		waitFor(() -> "提示：未到提现日期，请亲别急哈！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500.00", server.store.members.get("1").get("M_Sum"));
		assertEquals(2, server.store.withdrawals.size());

		// A screen opened after the change hides the button.
		Withdrawals tuesday = withdrawals();
		assertEquals(View.GONE, tuesday.findViewById(R.id.mony_but).getVisibility());
	}

	@Test
	public void refusedWithdrawalsAreAnswered() {
		loginDriver();
		Withdrawals w = withdrawals();
		// "0" passes the screen's own checks and is refused by the server.
		withdraw(w, "0");
		waitFor(() -> "提示：提现金额有误！".equals(ShadowToast.getTextOfLatestToast()));
		// Changing the driver's D_State in the store changes the server's answer to the very next
		// request.
		server.store.drivers.get("1").put("D_State", "4");
		withdraw(w, "100");
		waitFor(() -> "提示：账号出现异常,无法提现！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("500.00", server.store.members.get("1").get("M_Sum"));
		assertEquals(2, server.store.withdrawals.size());
	}

	static Driv_MainActivity mainScreen() {
		loginDriver();
		hostService(Gl_Service.class);
		Driv_MainActivity main = launch(Driv_MainActivity.class, new Intent()).get();
		// Waiting for the balance ensures the screen has loaded before a test clicks on it.
		waitForText(main, R.id.M_Sum, "500.00");
		return main;
	}

	private static Withdrawals withdrawals() {
		Withdrawals w = launch(Withdrawals.class, new Intent()).get();
		waitForText(w, R.id.mony_Count, "500.00");
		return w;
	}

	private static void withdraw(Withdrawals w, String amount) {
		// Resetting first means the latest toast belongs to this attempt only.
		ShadowToast.reset();
		((EditText) w.findViewById(R.id.mony_TxCount)).setText(amount);
		w.findViewById(R.id.mony_but).performClick();
	}

	private static ListAdapter rows(PullToRefreshListView list) {
		ListAdapter a = list.getRefreshableView().getAdapter();
		// The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter; unwrapping keeps
		// positions and counts to data rows, and an unwrapped adapter is used as it is.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	private static int rowCount(PullToRefreshListView list) {
		// No adapter yet, before the first load, counts as zero rows.
		return rows(list) == null ? 0 : rows(list).getCount();
	}

	private static String row(PullToRefreshListView list, int i) {
		// A fresh row view is built for each call; the expected strings show the joined texts end
		// with a space.
		return texts(rows(list).getView(i, null, list.getRefreshableView()));
	}

	/** The driver's finger drags the list up past its last row and lets go. */
	private static void pullUp(PullToRefreshListView list) {
		// 41 events from y 400 down to 0 in steps of 10: DOWN at 400, UP at 0, MOVE between, each
		// 10 ms later, at x 100. Nothing is scrolled first, which is why the test gives the screen
		// a height that fits all rows.
		long t = SystemClock.uptimeMillis();
		for (int y = 400; y >= 0; y -= 10) {
			int action = y == 400 ? MotionEvent.ACTION_DOWN : y == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + 400 - y, action, 100, y, 0);
			list.dispatchTouchEvent(e);
			e.recycle();
		}
	}
}

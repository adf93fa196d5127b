package com.syletia.AquaSlotTwoLite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import billcom.BillcomServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WNetworkTest {
	
	BillcomServer server;
	MainActivity activity;
	MainCanvas canvas;
	
	@Before
	public void setUp() throws Exception {
		System.setProperty("billcom.host", "127.0.0.1");
		server = new BillcomServer();
		server.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		canvas = activity.canvas;
	}
	
	@After
	public void tearDown() throws Exception {
		// Closing frees port 10005, which the next setUp binds again.
		server.close();
	}
	
	// 이 폰번호로 한 번 통신합니다.
	void run(String phone, int mode){
		shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number(phone);
		// Calling run() rather than start() means the exchange is over before the asserts.
		new WNetwork(activity, canvas, mode).run();
	}
	
	@Test
	public void rankListsPlayerAndKnownRivalsByTotal(){
		canvas.success_count_tbl1[0] = 3;
		canvas.total = 50;
		run("01011112222", WNetwork.RANK);
		
		canvas.success_count_tbl1[11] = 7;
		canvas.total = 90;
		canvas.rivalPhonenum[0] = "01099990000";
		canvas.rivalPhonenum[2] = "01011112222";
		// The second player lists one unknown number and the first player. Only numbers that
		// already sent a score come back, so there are two rows, ordered by total: 90, then 50.
		run("01033334444", WNetwork.RANK);
		
		assertArrayEquals(new String[]{"01033334444", "01011112222", "", "", "", ""}, canvas.tempRankPhonenum);
		// Rank is 1 plus the count of stored totals above one's own: 90 has none above it, and 50
		// has one.
		assertArrayEquals(new int[]{1, 2, 0, 0, 0, 0}, canvas.tempRanking);
		assertArrayEquals(new int[]{90, 50, 0, 0, 0, 0}, canvas.tempRankScore);
		assertArrayEquals(new int[]{3, 3, 0, 0, 0, 0}, canvas.tempRankScore1);
		assertArrayEquals(new int[]{7, 0, 0, 0, 0, 0}, canvas.tempRankScore12);
		assertEquals(2, canvas.rankPage);
		assertEquals(10, canvas.PopUpState);
		
		// 답이 여러 조각으로 와도 끝까지 읽습니다.
		server.setLate(1);
		run("01033334444", WNetwork.RANK);
		assertArrayEquals(new String[]{"01033334444", "01011112222", "", "", "", ""}, canvas.tempRankPhonenum);
		assertArrayEquals(new int[]{90, 50, 0, 0, 0, 0}, canvas.tempRankScore);
	}
	
	@Test
	public void restoreAddsWhatWasBoughtAndSaves(){
		run("01011112222", WNetwork.RESTORE);
		assertEquals(12, canvas.PopUpState);
		assertEquals(0, canvas.Point_have);
		
		server.purchase("01011112222", 100, 3, 5, 30);
		canvas.Point_have = 20;
		run("01011112222", WNetwork.RESTORE);
		assertEquals(10, canvas.PopUpState);
		// The 100 bought points are added to the 20 held; the reloaded canvas below shows that the
		// result was saved.
		assertEquals(120, canvas.Point_have);
		assertEquals(80, canvas.Point_bet);
		assertEquals(3, canvas.Room_ticket);
		assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1}, canvas.reserve_column);
		
		MainCanvas reloaded = new MainCanvas(activity);
		assertEquals(120, reloaded.Point_have);
		assertArrayEquals(new int[]{0, 0, 0, 0, 0, 1}, reloaded.reserve_column);
	}
	
	@Test
	public void restoreSetsPeriodMembership(){
		server.purchase("01011112222", 0, 0, 2, 30);
		run("01011112222", WNetwork.RESTORE);
		assertArrayEquals(new int[]{0, 1, 0, 0, 0, 0}, canvas.reserve_column);
		assertEquals(0, canvas.Point_bet);
	}
	
	@Test
	public void startGivesFreeCharge(){
		run("01011112222", WNetwork.START);
		assertEquals(10, canvas.PopUpState);
		assertEquals(0, canvas.Point_have);
		
		server.setFreeCharge(2);
		run("01011112222", WNetwork.START);
		// Flag 2 grants 2000 points, which a new canvas reads back from storage.
		assertEquals(2000, new MainCanvas(activity).Point_have);
		
		server.setLate(1);
		canvas.Point_have = 0;
		run("01011112222", WNetwork.START);
		assertEquals(2000, canvas.Point_have);
		
		server.setFreeCharge(1);
		long now = System.currentTimeMillis();
		run("01011112222", WNetwork.START);
		assertTrue(canvas.isAllin);
		// Flag 1 sets all-in with an end time 30 minutes (1800000 ms) ahead; the extra minute
		// allows for run time.
		assertTrue(canvas.autoChargeRest >= now + 1800000 && canvas.autoChargeRest < now + 1860000);
	}
	
	@Test
	public void registerAndPaymentComplete(){
		run("01011112222", WNetwork.REGISTER);
		// Payment is answered with 0 and the other modes with 1; either way the error popup 1 must
		// not appear.
		assertNotEquals(1, canvas.PopUpState);
		run("01011112222", WNetwork.PAYMENT);
		assertNotEquals(1, canvas.PopUpState);
	}
	
	@Test
	public void noServerShowsErrorPopup() throws Exception {
		server.close();
		run("01011112222", WNetwork.START);
		assertEquals(1, canvas.PopUpState);
	}
	
	@Test
	public void menuPickRunsAnExchange() throws Exception {
		shadowOf(activity).clickMenuItem(WNetwork.START);
		// The menu starts a background thread, so the test polls for up to 5 s (500 x 10 ms) while
		// the popup stays 100.
		for(int i = 0; i < 500 && canvas.PopUpState == 100; i++)	Thread.sleep(10);
		assertEquals(10, canvas.PopUpState);
	}
}

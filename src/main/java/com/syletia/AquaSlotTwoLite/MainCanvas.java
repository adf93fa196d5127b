/*
 * Holds the game state that network exchanges read and fill in. Points, tickets, membership slots
 * and the auto-charge fields are kept in private SharedPreferences, while the popup, restore and
 * rank fields live only in memory.
 */
package com.syletia.AquaSlotTwoLite;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

// 게임 화면. WNetwork 가 읽고 쓰는 상태를 들고 있습니다.
public class MainCanvas extends View {
	
	// 팝업
	public int PopUpState = 0;
	public int PopUpCursor = 0;
	public int ChargeCursor = 0;
	
	// 포인트, 티켓, 회원권 (Save() 로 저장)
	public int Point_have = 0;
	public int Point_bet = 0;
	public int Room_ticket = 0;
	/**
	 * Six membership slots, each stored under its own key, reserve_column0 to reserve_column5.
	 */
	public int[] reserve_column = new int[6];
	/**
	 * The tests show this holding an absolute time in epoch milliseconds.
	 */
	public long autoChargeRest = 0;
	public boolean isAllin = false;
	
	// 복구 결과
	public int RestoreMoney, RestoreTicket, RestoreUnlimit, RestoreDay;
	
	// 랭킹 (본인 + 라이벌 5명)
	public int[] success_count_tbl1 = new int[12];
	public int total = 0;
	public String[] rivalPhonenum = {"", "", "", "", ""};
	public int rankPage = 0;
	public int[] tempRanking = new int[6], tempRankScore = new int[6];
	public int[] tempRankScore1 = new int[6], tempRankScore2 = new int[6], tempRankScore3 = new int[6], tempRankScore4 = new int[6];
	public int[] tempRankScore5 = new int[6], tempRankScore6 = new int[6], tempRankScore7 = new int[6], tempRankScore8 = new int[6];
	public int[] tempRankScore9 = new int[6], tempRankScore10 = new int[6], tempRankScore11 = new int[6], tempRankScore12 = new int[6];
	public String[] tempRankPhonenum = new String[6];
	
	/**
	 * Loads from the "save" file; a missing key keeps the field's initial value, so a first launch
	 * starts at zero.
	 */
	public MainCanvas(Context context){
		super(context);
		
		SharedPreferences pref = context.getSharedPreferences("save", Context.MODE_PRIVATE);
		Point_have = pref.getInt("Point_have", Point_have);
		Point_bet = pref.getInt("Point_bet", Point_bet);
		Room_ticket = pref.getInt("Room_ticket", Room_ticket);
		for(int i = 0; i < reserve_column.length; i++)	reserve_column[i] = pref.getInt("reserve_column" + i, 0);
		autoChargeRest = pref.getLong("autoChargeRest", autoChargeRest);
		isAllin = pref.getBoolean("isAllin", isAllin);
	}
	
	public void Save(){
		Write("save");
	}
	
	// 같은 기록을 백업 저장소에 한 벌 더
	public void Backup(){
		Write("backup");
	}
	
	/**
	 * Writes the same keys the constructor reads, so a new field must be added in both places;
	 * commit() writes at once, which lets a canvas built right after see the values.
	 */
	private void Write(String name){
		SharedPreferences.Editor edit = getContext().getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		edit.putInt("Point_have", Point_have).putInt("Point_bet", Point_bet).putInt("Room_ticket", Room_ticket);
		for(int i = 0; i < reserve_column.length; i++)	edit.putInt("reserve_column" + i, reserve_column[i]);
		edit.putLong("autoChargeRest", autoChargeRest).putBoolean("isAllin", isAllin).commit();
	}
}

/*
 * Shows the game canvas full screen and runs one network exchange for each options-menu pick.
 */
package com.syletia.AquaSlotTwoLite;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class MainActivity extends Activity {
	
	public MainCanvas canvas;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		canvas = new MainCanvas(this);
		setContentView(canvas);
	}
	
	// 통신 모드마다 메뉴 항목 하나 (항목 id = 모드 번호)
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		String[] modes = {"REGISTER", "PAYMENT", "RESTORE", "RANK", "START"};
		for(int i = 0; i < modes.length; i++)	menu.add(0, i, i, modes[i]);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// The item id doubles as the mode, so the menu order must follow the mode numbers; start()
		// keeps the exchange off the UI thread.
		new WNetwork(this, canvas, item.getItemId()).start();
		return true;
	}
}

package com.syletia.AquaSlotTwoLite;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

// Billcom 서버와 주고받는 모든 패킷 앞에 붙는 헤더
// 폰번호 길이(4) + 폰번호(길이) + 본문 길이(4)
class BillcomHeader {
	
	private byte[] phonenum;	// 서버는 폰번호로 사용자를 구분합니다.
	
	public BillcomHeader(Context context){
		String number = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		phonenum = (number == null ? "" : number).getBytes();
	}
	
	/**
	 * Only the phone bytes go here. The caller writes the body, whose byte count must equal
	 * length.
	 */
	public void sendBillcomPacket(DataOutputStream dos, int length) throws IOException {
		dos.writeInt(phonenum.length);
		dos.write(phonenum);
		dos.writeInt(length);
	}
	
	// 헤더를 읽고 본문 길이를 돌려줍니다.
	public int readBillcomPacket(DataInputStream dis) throws IOException {
		// Reads and drops the phone number the server echoes back. Its length prefix gives how
		// many bytes to skip.
		dis.readFully(new byte[dis.readInt()]);
		return dis.readInt();
	}
}

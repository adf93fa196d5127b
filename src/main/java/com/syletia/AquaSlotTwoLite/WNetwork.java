/*
 * Runs one network exchange with a remote server on a background thread and writes the outcome
 * into fields of the shared MainCanvas. The constructor records the canvas and the static mode and
 * sets a waiting popup. run() connects, sends a header from BillcomHeader followed by a body of
 * big-endian ints and length-prefixed strings, reads the first reply, and then, for RESTORE, RANK
 * or START, reads a mode-specific reply that updates points, tickets, rankings or charge state.
 * The socket and streams are static, so every instance shares them until DisConnectNet closes and
 * nulls them.
 */
package com.syletia.AquaSlotTwoLite;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

class WNetwork extends Thread{
	
	/**
	 * Static, so all instances share these; DisConnectNet resets them to null so the next run()
	 * opens new ones.
	 */
	public static DataOutputStream dos;
	public static DataInputStream dis;
	public static Socket socket;
	/**
	 * Set only on the RESTORE path from the last int of the reply: 0 shows popup 12, 1 applies the
	 * restored values, and any other value leaves PopUpState as it was.
	 */
	public int RegResult = 0;
	BillcomHeader billHeader;
	
	private MainCanvas m_canv;
	
	/**
	 * PopUpState 100 is set before the thread starts, so the canvas shows a waiting state until
	 * run() sets 10, 12 or 1. NETMODE is static, so the most recently constructed instance decides
	 * the mode for all.
	 */
	public WNetwork(Context context, MainCanvas canvas, int mode){
		m_canv = canvas;
		m_canv.PopUpState = 100;
		
		billHeader = new BillcomHeader(context);
		NETMODE = mode;
	}

	/**
	 * Selects both whether the mode int is sent and which reply branch run() follows.
	 */
	public static int NETMODE = 2;// 통신 모드 (REGISTER, PAYMENT, RESTORE, RANK, START)
	
	public static final int REGISTER = 0;
	public static final int PAYMENT = 1;
	public static final int RESTORE = 2;
	public static final int RANK = 3;
	public static final int START = 4;
	
	// 국내용 결제일 경우 사용 될 벤더 구분 번호입니다.
	public final static int vender = 3;	
	
	public String pass = "PASSWORD_PLACEHOLDER";
		
	public void run(){
				
		// Scratch buffer for the request body; sPos counts the bytes written so far and becomes
		// the body length sent in the header.
		byte[] tmpbuf = new byte[1024];
		try{						
			
			socket = new Socket(System.getProperty("billcom.host", "203.0.113.10"),10005);
			
			dis = new DataInputStream(socket.getInputStream());
			dos = new DataOutputStream(socket.getOutputStream());
			
			// 요청 패킷 생성
			// 요청 ID(4) + 패스워드 길이(4) + 패스워드(패스워드길이) + 벤더구분번호(4) + 모드(4, REGISTER 제외)
			int sPos = 0;
			byte[] bbuf;
			
			// The password length is written as a character count (pass.length()), then the bytes
			// from getBytes(). With a 20-character ASCII password in RANK mode the body is
			// 4+4+20+4+4 = 36 bytes.
			bbuf = getByteFromInt(7000);
			System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
			sPos += bbuf.length;
			
			bbuf = getByteFromInt(pass.length());
			System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
			sPos += bbuf.length;
			
			bbuf = pass.getBytes();
			System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
			sPos += bbuf.length;
			
			bbuf = getByteFromInt(vender);
			System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
			sPos += bbuf.length;
			
			// REGISTER requests leave out the mode int, so their body is 4 bytes shorter.
			if(NETMODE != REGISTER) {
				
				bbuf = getByteFromInt(NETMODE);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
			} 

			
			// The header, carrying the body length, must go out before the body bytes.
			billHeader.sendBillcomPacket(dos, sPos);
			dos.write(tmpbuf,0,sPos);
		
			// Every mode reads this first reply: a header and two ints, all discarded.
			billHeader.readBillcomPacket(dis);
			
			dis.readInt();
			dis.readInt();
			
			if(NETMODE == RESTORE){								 
								
				// RESTORE expects a second reply: a discarded int, then money, ticket, unlimit and
				// day, in that order, then the result code.
				billHeader.readBillcomPacket(dis);
				
				dis.readInt();
				m_canv.RestoreMoney = dis.readInt();
				m_canv.RestoreTicket = dis.readInt();
				m_canv.RestoreUnlimit = dis.readInt();
				m_canv.RestoreDay = dis.readInt();	
				
				RegResult = dis.readInt();
				DisConnectNet();	
	
				
				if(RegResult == 0) 				m_canv.PopUpState = 12;
				else if(RegResult == 1){									// 복구 성공
					
					if(m_canv.RestoreMoney > 0)			m_canv.Point_have += m_canv.RestoreMoney;	// 포인트 복구
					if(m_canv.RestoreTicket > 0)		m_canv.Room_ticket += m_canv.RestoreTicket;	// 티켓 복구
					// 기간 회원권 복구
					if(m_canv.RestoreUnlimit > 0 && m_canv.RestoreUnlimit < 5){
						m_canv.reserve_column[1] = 1;
					}
					if(m_canv.RestoreUnlimit == 5){
						m_canv.reserve_column[5] = 1;
					}
					
					// When restored points reach at least 80, the bet is raised to 80, e.g. 50
					// held + 40 restored = 90 gives bet 80.
					if(m_canv.Point_have >= 80)			m_canv.Point_bet = 80;
					
					m_canv.Save();									
					
					m_canv.PopUpState = 10;
					
				}
			}else if(NETMODE == RANK){
				
				// The RANK request uses a new body: 12 stage counts and the total (13 ints, 52
				// bytes), then for each rival a 4-byte byte length and the bytes. Two 11-byte
				// numbers give 52 + 2 × 15 = 82 bytes.
				tmpbuf = new byte[1024];
				sPos = 0;
				
				// 패킷 생성
				// 스테이지별 성공 횟수(4 x 12) + 누적 스코어(4) + (폰번호길이(4) + 폰번호(길이)) x 라이벌 수
				bbuf = getByteFromInt(m_canv.success_count_tbl1[0]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[1]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[2]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[3]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[4]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[5]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[6]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[7]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[8]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[9]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[10]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.success_count_tbl1[11]);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				bbuf = getByteFromInt(m_canv.total);
				System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);
				sPos += bbuf.length;
				
				
				
				for(int i = 0; i < m_canv.rivalPhonenum.length; i++)
				{
					// The length is taken from getBytes(), so it matches the bytes copied next
					// even for multi-byte characters.
					bbuf = getByteFromInt(m_canv.rivalPhonenum[i].getBytes().length);	
					System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);	
					sPos += bbuf.length;					
					
					bbuf = m_canv.rivalPhonenum[i].getBytes();
					System.arraycopy(bbuf,0,tmpbuf,sPos,bbuf.length);		
					sPos += bbuf.length;
				}
				
				
				
				
				billHeader.sendBillcomPacket(dos, sPos);
				
				
				dos.write(tmpbuf,0,sPos);
				
				
				
				Log.d("SEND", "SEND-NETWORK");
				
				// readBillcomPacket returns the body length; the first 4 body bytes are read as an
				// int and dropped, so nBodyLength - 4 bytes remain and are read into getData.
				int nBodyLength = billHeader.readBillcomPacket(dis);
				
				
				dis.readInt();
				int nCurrentPosition = 0;				
												
				byte[] getData = new byte[3500];
				dis.readFully(getData, 0, nBodyLength - 4);
				
				
				// The entry count comes from the canvas array, not from the reply. Each entry is
				// 14 ints (rank, 12 stage scores, total = 56 bytes), then a length-prefixed phone
				// number, so offsets depend on each earlier length.
				for(int i = 0; i < m_canv.tempRanking.length; i++)
				{															
				
					// 순위
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRanking[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage1
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore1[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage2
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore2[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage3
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore3[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage4
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore4[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage5
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore5[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage6
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore6[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage7
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore7[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage8
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore8[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage9
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore9[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage10
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore10[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage11
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore11[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//stage12
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore12[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
					
					//total
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);			
					m_canv.tempRankScore[i] = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;
																				
					//폰번호				
					bbuf = new byte[4];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);
					
					int nLength = getIntFromByte(bbuf);			
					nCurrentPosition += bbuf.length;		
					
					bbuf = new byte[nLength];
					System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);
					// Decoded as EUC-KR and trimmed, which strips padding spaces or NULs.
					m_canv.tempRankPhonenum[i] = new String(bbuf, "EUC-KR").trim();
					
					nCurrentPosition += bbuf.length;
				
				}	
				
				System.out.println("Ranking Total = " + m_canv.tempRanking.length);
				
				
				DisConnectNet();
				
				
				
				
				// Set after disconnecting, so the canvas sees the finished state only once the
				// ranking arrays are filled.
				m_canv.PopUpState = 10;						
				m_canv.rankPage = 2;
			}
			else if(NETMODE == START)
			{
				int nBodyLength = billHeader.readBillcomPacket(dis);
				
				dis.readInt();
								
				byte[] getData = new byte[1024];
				// The START body after the dropped int starts with a result flag.
				dis.readFully(getData, 0, nBodyLength - 4);
				
				int nCurrentPosition = 0;
				
				//무료결제가 될 경우(1800초)
				//결과 플래그
				bbuf = new byte[4];
				System.arraycopy(getData,nCurrentPosition,bbuf,0,bbuf.length);
				int nResultFlag = getIntFromByte(bbuf);	
				nCurrentPosition += bbuf.length;	
				
				// Flag 2 sets points to exactly 2000 rather than adding to them. Flag 1 sets
				// autoChargeRest to now + 1800000 ms (30 minutes) and resets ChargeCursor. Any
				// other flag only closes the popup. Both active branches call Save and then
				// Backup.
				if(nResultFlag == 2)
				{
					m_canv.Point_have = 2000;
					m_canv.Save();
					m_canv.Backup();					
				}
				else if(nResultFlag == 1)
				{				
					m_canv.autoChargeRest = System.currentTimeMillis() + 1800000;
					m_canv.isAllin = true;					
					m_canv.ChargeCursor = 0;
					m_canv.Save();
					m_canv.Backup();				
				} 
				
				m_canv.PopUpState = 10;					
			}
		} 
		catch (Exception e) {
			DisConnectNet();
			m_canv.PopUpState = 1;
			m_canv.PopUpCursor = 0;
		}
	}	
	
	
	
	/**
	 * Big-endian, the same order DataOutputStream.writeInt uses. Example: 7000 = 0x1B58 gives
	 * {0x00, 0x00, 0x1B, 0x58}.
	 */
	public byte[] getByteFromInt(int i) {
		byte b[] = new byte[4];
		b[0] = (byte)(i>>24);
		b[1] = (byte)(i>>16);
		b[2] = (byte)(i>>8);
		b[3] = (byte)i;
		return b;
	}
	
	
	/**
	 * Inverse of getByteFromInt, reading only the first four bytes. The & 0xff masks stop a byte
	 * such as 0xFF from sign-extending to -1 and filling the upper bits. Example: {0x00, 0x00,
	 * 0x1B, 0x58} gives 7000.
	 */
	public int getIntFromByte(byte[] b) {
		return ((b[0] & 0xff) << 24
				| (b[1] & 0xff) << 16
				| (b[2] & 0xff) << 8
				| (b[3] & 0xff));
	}
	
	
	
	/**
	 * Closes the output stream, then the input stream, then the socket. Each field is nulled after
	 * closing, so a second call does nothing. An exception from any close skips the remaining
	 * steps and is ignored.
	 */
	public void DisConnectNet() {
		try {
			if(dos != null){
				dos.close();
				dos = null;
			}
			if(dis != null){
				dis.close();
				dis = null;
			}
			if(socket != null){
				socket.close();
				socket = null;
			}
			System.gc();
		} catch (Exception e) {

		}
	}	
	
	
	
	
	
}

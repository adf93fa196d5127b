// Billcom 서버 대역(stand-in): 게임의 결제/랭킹 서버를 구할 수 없어 대신 127.0.0.1:10005 에서
// WNetwork 의 다섯 모드에 답합니다. 결제는 늘 미결제로 답하고, 구매 기록과 무료 충전은
// 테스트가 직접 purchase(), setFreeCharge() 를 부를 때만 생깁니다. 단독 실행: java stubs/billcom/BillcomServer.java
package billcom;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillcomServer extends Thread {
	
	static final int REGISTER = 0, PAYMENT = 1, RESTORE = 2, RANK = 3, START = 4;
	
	private final ServerSocket server;
	private final Map<String, int[]> purchases = new ConcurrentHashMap<>();	// 폰번호 -> 포인트, 티켓, 회원권, 기간
	private final Map<String, int[]> scores = new ConcurrentHashMap<>();		// 폰번호 -> 스테이지별 성공 횟수 12 + 누적 스코어
	private volatile int freeCharge = 0;
	private volatile int late = 0;	// 각 패킷의 끝 이만큼을 0.1초 늦게 보냅니다(여러 조각으로 오는 답)
	private String phone;	// 지금 연결의 헤더에 실린 폰번호
	
	public BillcomServer() throws IOException {
		server = new ServerSocket(10005, 50, InetAddress.getByName("127.0.0.1"));
		setDaemon(true);
	}
	
	public static void main(String[] args) throws IOException {
		new BillcomServer().run();
	}
	
	public void purchase(String phone, int money, int tickets, int membership, int days){
		purchases.put(phone, new int[]{money, tickets, membership, days});
	}
	
	// 0: 없음, 1: 30분 자동 충전, 2: 2000 포인트
	public void setFreeCharge(int flag){
		freeCharge = flag;
	}
	
	public void setLate(int bytes){
		late = bytes;
	}
	
	public void close() throws IOException {
		server.close();
	}
	
	public void run(){
		while(!server.isClosed()){
			try(Socket socket = server.accept()){
				serve(new DataInputStream(socket.getInputStream()), socket.getOutputStream());
			}catch(IOException e){
			}
		}
	}
	
	// 요청: 요청 ID(4) + 패스워드 길이(4) + 패스워드 + 벤더구분번호(4) + 모드(4, REGISTER 제외)
	void serve(DataInputStream in, OutputStream out) throws IOException {
		DataInputStream body = readPacket(in);
		int id = body.readInt();
		body.skipNBytes(body.readInt() + 4);
		int mode = body.available() >= 4 ? body.readInt() : REGISTER;
		writePacket(out, id, mode == PAYMENT ? 0 : 1);
		
		if(mode == RESTORE){
			int[] bought = purchases.getOrDefault(phone, new int[4]);
			writePacket(out, id, bought[0], bought[1], bought[2], bought[3], purchases.containsKey(phone) ? 1 : 0);
		}else if(mode == START){
			writePacket(out, id, freeCharge);
		}else if(mode == RANK){
			// 스테이지별 성공 횟수(4 x 12) + 누적 스코어(4) + (폰번호길이(4) + 폰번호) x 라이벌 수
			body = readPacket(in);
			int[] score = new int[13];
			for(int i = 0; i < score.length; i++)	score[i] = body.readInt();
			scores.put(phone, score);
			
			List<String> rows = new ArrayList<>(List.of(phone));
			while(body.available() > 0){
				String rival = new String(body.readNBytes(body.readInt()), "EUC-KR");
				if(scores.containsKey(rival) && !rows.contains(rival))	rows.add(rival);
			}
			rows.sort((a, b) -> scores.get(b)[12] - scores.get(a)[12]);
			
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream rank = new DataOutputStream(bytes);
			rank.writeInt(id);
			for(String row : rows){
				int[] s = scores.get(row);
				rank.writeInt(1 + (int)scores.values().stream().filter(o -> o[12] > s[12]).count());
				for(int v : s)	rank.writeInt(v);
				byte[] number = row.getBytes("EUC-KR");
				rank.writeInt(number.length);
				rank.write(number);
			}
			writePacket(out, bytes.toByteArray());
		}
	}
	
	// 헤더(폰번호 길이 + 폰번호 + 본문 길이)를 읽고 본문을 돌려줍니다.
	DataInputStream readPacket(DataInputStream in) throws IOException {
		phone = new String(in.readNBytes(in.readInt()), "EUC-KR");
		return new DataInputStream(new ByteArrayInputStream(in.readNBytes(in.readInt())));
	}
	
	void writePacket(OutputStream out, int... values) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for(int v : values)	new DataOutputStream(bytes).writeInt(v);
		writePacket(out, bytes.toByteArray());
	}
	
	// 같은 헤더 뒤에 본문을 붙여 씁니다.
	void writePacket(OutputStream out, byte[] body) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream packet = new DataOutputStream(bytes);
		byte[] number = phone.getBytes("EUC-KR");
		packet.writeInt(number.length);
		packet.write(number);
		packet.writeInt(body.length);
		packet.write(body);
		byte[] all = bytes.toByteArray();
		out.write(all, 0, all.length - late);
		try{ Thread.sleep(late * 100); }catch(InterruptedException e){}
		out.write(all, all.length - late, late);
	}
}

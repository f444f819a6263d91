/*
 * Runs as a background Android service that holds, in static fields, the state of a phone-to-base
 * link used by worker threads and activities: control sockets, audio sockets, a peer table, call
 * and talkback details, and timers. Control frames are built here as ASCII text with decimal
 * length fields patched in, then written to controlOut. Received peer lists are parsed into
 * peerTable, and getOtherPhones turns that table into HandsetEntry objects. connectAudioSocket and
 * connectTalkSocket each open a TCP link to serverIp on port 8888 and start four audio threads.
 * onCreate must run first, because the static helpers rely on appContext, wifiManager and
 * audioManager, which it sets.
 */
package com.taltevio.mobilepstn.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.Log;

import com.taltevio.mobilepstn.activities.MainActivity;
import com.taltevio.mobilepstn.model.HandsetEntry;
import com.taltevio.mobilepstn.utils.AudioEchoSuppressor;
import com.taltevio.mobilepstn.utils.ByteTransform;
import com.taltevio.mobilepstn.utils.DtmfLoader;
import com.taltevio.mobilepstn.utils.Logger;
import com.taltevio.mobilepstn.utils.SpeexFixedLoader;
import com.taltevio.mobilepstn.utils.SpeexFloat;
import com.taltevio.mobilepstn.utils.WebRtcAudio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Nearly all state is static, so the service instance, its threads and the activities read and
 * write the same fields without going through an instance.
 */
public class BootService extends Service {
	


	public static NotificationManager notifyManager;
    static Handler uiHandler = null;
    final boolean flagBs = false;

 	private SharedPreferences prefs;
	public SharedPreferences.Editor prefsEditor;

    public String deviceId = "";
    final int servicePort = 260;



	/**
	 * Handed out and reset to 0 in one step by takeHandsetOnlineStatus, so each reader sees a
	 * given status once.
	 */
	static int handsetOnlineStatus = 0;
	/**
	 * Both connect methods set this to 1 after their socket connects; they never set it back here.
	 */
	public static int connectStatus = -1;
	public static int audioOpenCount = 0;
	public static int controlLinkState = -1;

	/**
	 * Saves the current volume of stream 3 and mutes it, but only when audioModeSaved is 0, so a
	 * second call cannot overwrite the saved level with the muted 0; restoreAudioMode undoes it.
	 */
	public static void enterCallAudioMode() {
		if (audioModeSaved == 0) {
			savedVolume = audioManager.getStreamVolume(3);
			audioManager.setStreamVolume(3, 0, 4);
			audioModeSaved = 1;
		}

		// Changes the mode only when it differs, so repeated calls leave an already-set mode
		// untouched.
		if (3 != audioManager.getMode()) {
			audioManager.setMode(3);
		}
	}

	public static void ensureCallAudioMode() {
		if (3 != audioManager.getMode()) {
			audioManager.setMode(3);
		}
	}

	/**
	 * Puts back the volume saved by enterCallAudioMode only if one was saved, then clears the flag
	 * so the next enterCallAudioMode saves afresh; the mode always returns to 0.
	 */
	public static void restoreAudioMode() {
		if (audioModeSaved == 1) {
			audioManager.setStreamVolume(3, savedVolume, 4);
			audioModeSaved = 0;
		}
		Log.i("zjg", "resetAudioManagerDo mAudioManager.getMode()=" + audioManager.getMode());
		Log.i("zjg", "AudioManager.MODE_NORMAL=0");
		if (0 != audioManager.getMode()) {
			audioManager.setMode(0);
		}
	}
	//音频基本数据
	public static int audioOutState=0,audioInState=0;
	public static AudioTcpRecvThread tcpRecvThread;
	public static AudioTcpSendThread tcpSendThread;
	public static int lastState;
	public static ManagementThread serviceWorker;

	/**
	 * 0 means no volume is saved; 1 means savedVolume holds the level to restore.
	 */
	public static int audioModeSaved = 0;
	public static int savedVolume;				//保留当前声音大小

	public static String serverIp="";//ip
	public static int reconnectCount = 0;
	public static Socket sServerSocket = null;
	public static OutputStream audioOut = null;
	public static InputStream audioIn = null;


	//控制接口基本数据
	static Socket controlSocket = null;			//控制socket
	static int controlState = 0;							//控制状态
	public static OutputStream controlOut = null;				//控制输出流
	static InputStream controlIn = null;					//控制输入流
	public static final byte[] offHookFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x52, 0x30, 0x31, 0x30, 0x4f, 0x46, 0x46, 0x48, 0x4f, 0x4f, 0x4b, 0x30, 0x30, 0x30};		//摘机报文
	public static final byte[] onHookFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x52, 0x30, 0x31, 0x30, 0x4f, 0x4e, 0x48, 0x4f, 0x4f, 0x4b, 0x5f, 0x30, 0x30, 0x30};		//挂机报文
	public static final byte[] dialingFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x52, 0x30, 0x32, 0x32, 0x44, 0x49, 0x41, 0x4c, 0x49, 0x4e, 0x47, 0x30, 0x31, 0x32, 0x39, 0x31, 0x33, 0x39, 0x31, 0x30, 0x39, 0x35, 0x39, 0x33, 0x39, 0x31};		//拨号报文
	public static final byte[] optionFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x52, 0x30, 0x32, 0x36, 0x4f, 0x50, 0x54, 0x49, 0x4f, 0x4e, 0x5f, 0x30, 0x31, 0x36};		//选项报文
	public static final byte[] defaultNameFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x30, 0x30, 0x32, 0x36, 0x44, 0x45, 0x46, 0x4e, 0x41, 0x4d, 0x45, 0x30, 0x31, 0x36};		//默认名称报文
	public static final byte[] talkOffFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x31, 0x30, 0x31, 0x30, 0x54, 0x41, 0x4c, 0x4b, 0x4f, 0x46, 0x46, 0x30, 0x30, 0x30};		//关闭对讲报文
	public static final byte[] talkOnFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x31, 0x30, 0x31, 0x30, 0x54, 0x41, 0x4c, 0x4b, 0x4f, 0x4e, 0x5f, 0x30, 0x30, 0x30};		//开启对讲报文
	public static final byte[] encryptRequestFrame = {0x48, 0x45, 0x41, 0x44, 0x53, 0x52, 0x30, 0x31, 0x30, 0x52, 0x45, 0x51, 0x5f, 0x45, 0x4e, 0x43, 0x30, 0x30, 0x30};		//加密请求报文
	/**
	 * 把两个十六进制字符合成一个字节，无效字符按0处理
	 */
	private static byte hexPairToByte(byte hi, byte lo) {
		// '0'-'9' map to 0-9; 'A'-'Z' subtract 55 and 'a'-'z' subtract 87, so 'A' and 'a' both
		// give 10.
		byte v = 0;
		byte high = hi >= 0x30 && hi <= 0x39 ? (byte) (hi - 48)
				: hi >= 0x41 && hi <= 0x5a ? (byte) (hi - 55) : hi >= 0x61 && hi <= 0x7a ? (byte) (hi - 87) : (byte) 0;
		if (lo >= 0x30 && lo <= 0x39) {
			v = (byte) (lo - 48);
		} else if (lo >= 0x41 && lo <= 0x5a) {
			v = (byte) (lo - 55);
		} else if (lo >= 0x61 && lo <= 0x7a) {
			v = (byte) (lo - 87);
		}

		// The first character fills the upper four bits; for example 'A' and 'F' give 10 and 15,
		// so the result is 0xAF.
		return (byte) (v | high << 4);
	}

	/**
	 * Builds "HEADS0000REQ_SWI000" plus a three-digit index and the number, patches two decimal
	 * length fields into the header and writes the frame to controlOut; a write IOException is
	 * only printed and the method then returns 0.
	 */
	public static int sendSwitchRequest( int sandwich, String number) {

		String conect_index_str = null;
		String report_head_str = "HEADS0000REQ_SWI000";

			// Zero-pads the index to three digits, for example 7 becomes "007"; 100 and above are
			// written as they are.
			if (sandwich < 10) {
				conect_index_str = "00" + sandwich;
			} else if (sandwich < 100) {
				conect_index_str = "0" + sandwich;
			} else {
				conect_index_str = sandwich + "";
			}

		byte data_template_tmp[]=null;
		data_template_tmp=(report_head_str+conect_index_str+number).getBytes();

		// The first length field counts every byte after the first nine. The frame is always at
		// least 22 bytes, so the first branch never runs; with an 11-digit number the frame is 33
		// bytes, so "24" goes into bytes 7 and 8, giving "HEADS0024".
		String str_len = (data_template_tmp.length - 9) + "";
		byte buff_len[] = str_len.getBytes();
		if(data_template_tmp.length<10+9){
			data_template_tmp[8] = buff_len[0];
		}else if(data_template_tmp.length<100+9){
			data_template_tmp[7] = buff_len[0];
			data_template_tmp[8] = buff_len[1];
		}else{
			data_template_tmp[6] = buff_len[0];
			data_template_tmp[7] = buff_len[1];
			data_template_tmp[8] = buff_len[2];
		}
		// The second length field counts the bytes after the 19-byte header: 3 index digits plus
		// the number. With 11 digits that is 14, so bytes 17 and 18 become "14", giving
		// "REQ_SWI014".
		int new_packet_len = data_template_tmp.length-9-10;
		String new_packet_len_str = new_packet_len+"";
		byte buff_len1[] = new_packet_len_str.getBytes();
		if(new_packet_len<10){
			data_template_tmp[18] = buff_len1[0];
		}else if(new_packet_len<100){
			data_template_tmp[17] = buff_len1[0];
			data_template_tmp[18] = buff_len1[1];
		}else{
			data_template_tmp[16] = buff_len1[0];
			data_template_tmp[17] = buff_len1[1];
			data_template_tmp[18] = buff_len1[2];
		}

		byte[] data_template = new byte[data_template_tmp.length];
		for(int i = 0;i<data_template_tmp.length;i++){
			data_template[i] = data_template_tmp[i];
		}
		Log.i("ControlTcpThread","转子机查询子机是否在线的报文 hex data::"+ bytesToHex(data_template,data_template.length));
		try {
			controlOut.write(data_template, 0, data_template.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * 解析子机列表报文，把除本机外的子机写入peerTable
	 */
	static int parsePeerList(String data) {
		// Entries equal to this device's first non-loopback IPv4 address are skipped below, so the
		// table lists only the other handsets.
		String peerName = null;
		String localIp = getLocalIp();
		localIp.trim();
		// The peer count is read as three decimal digits at characters 16 to 18 of the frame; a
		// non-numeric value there throws NumberFormatException.
		int count = Integer.valueOf(data.substring(16, 19));
		// items[0] is the text before the first "#DEV#IP" marker, so the loop starts at 1.
		String[] items = data.split("#DEV#IP");
		// The table is emptied before parsing, so every call replaces the previous list instead of
		// adding to it.
		clearPeerTable();
		String peerIp = null;
		String peerId = null;
		// The loop stops at whichever comes first: the announced count or the number of segments
		// actually present.
		for (int i = 1; i <= count && i < items.length; i++) {
			// Stops at 255 entries, the size of peerTable.
			if (peerCount >= peerTable.length) {
				break;
			}
			String item = items[i];
			if (!TextUtils.isEmpty(item)) {
				if (item.length() < 3) {
					continue;
				}
				// In each segment the first three characters are the id, the text up to "#NAME" is
				// the IP and the rest is the name; segments without "#NAME" are skipped.
				String[] parts = item.substring(3).split("#NAME");
				if (parts.length < 2) {
					continue;
				}
				peerId = item.substring(0, 3);
				peerIp = parts[0];
				byte[] name_tmp = parts[1].getBytes();
				byte[] name_buf = new byte[16];
				// The name is cut to 16 bytes and zero-padded; those zero bytes later mark where
				// getOtherPhones stops reading.
				System.arraycopy(name_tmp, 0, name_buf, 0, Math.min(name_tmp.length, name_buf.length));
				peerName = new String(name_buf);
			}
			if (peerIp != null && !peerIp.equals(localIp)) {
				byte[] id_tmp = peerId.getBytes();
				System.arraycopy(id_tmp, 0, peerTable[peerCount][0], 0,
						Math.min(id_tmp.length, peerTable[peerCount][0].length));
				byte[] ip_tmp = peerIp.getBytes();
				System.arraycopy(ip_tmp, 0, peerTable[peerCount][1], 0,
						Math.min(ip_tmp.length, peerTable[peerCount][1].length));
				byte[] name_bytes = peerName.getBytes();
				int name_len = name_bytes.length;
				if (name_len > 16) {
					name_len = 16;
				}
				System.arraycopy(name_bytes, 0, peerTable[peerCount][2], 0, name_len);
				peerCount++;
			}
		}
		return 0;
	}

	/**
	 * Writes two uppercase hex digits for each of the first dat_len bytes; for example {0x0A,
	 * 0xFF} gives "0AFF".
	 */
	public static String bytesToHex(byte[] data, int dat_len) {
		StringBuffer sb = new StringBuffer(dat_len * 2);
		int i;
		for (i = 0; i < dat_len; i++) {
			String s = Integer.toHexString(data[i] & 0xff);
			// Integer.toHexString gives one digit for values below 16, so a leading 0 keeps every
			// byte at two characters.
			if (s.length() < 2) {
				sb.append(0);
			}
			sb.append(s.toUpperCase());
		}
		return sb.toString();
	}
	/**
	 * Same frame layout and length patching as sendSwitchRequest, with a different request header;
	 * the frame is logged as text instead of hex.
	 */
	public static int sendTalkRequest( int sandwich, String number) {
		String conect_index_str = null;
		String report_head_str = "HEADS0000REQTALK000";

			if (sandwich < 10) {
				conect_index_str = "00" + sandwich;
			} else if (sandwich < 100) {
				conect_index_str = "0" + sandwich;
			} else {
				conect_index_str = sandwich + "";
			}

		byte data_template_tmp[]=null;
		data_template_tmp=(report_head_str+conect_index_str+number).getBytes();

		String str_len = (data_template_tmp.length - 9) + "";
		byte buff_len[] = str_len.getBytes();
		if(data_template_tmp.length<10+9){
			data_template_tmp[8] = buff_len[0];
		}else if(data_template_tmp.length<100+9){
			data_template_tmp[7] = buff_len[0];
			data_template_tmp[8] = buff_len[1];
		}else{
			data_template_tmp[6] = buff_len[0];
			data_template_tmp[7] = buff_len[1];
			data_template_tmp[8] = buff_len[2];
		}
		int new_packet_len = data_template_tmp.length-9-10;
		String new_packet_len_str = new_packet_len+"";
		byte buff_len1[] = new_packet_len_str.getBytes();
		if(new_packet_len<10){
			data_template_tmp[18] = buff_len1[0];
		}else if(new_packet_len<100){
			data_template_tmp[17] = buff_len1[0];
			data_template_tmp[18] = buff_len1[1];
		}else{
			data_template_tmp[16] = buff_len1[0];
			data_template_tmp[17] = buff_len1[1];
			data_template_tmp[18] = buff_len1[2];
		}

		byte[] data_template = new byte[data_template_tmp.length];
		for(int i = 0;i<data_template_tmp.length;i++){
			data_template[i] = data_template_tmp[i];
		}

		Log.i("ControlTcpThread","对讲查询子机是否在线的报文 data::"+ new String(data_template));
		try {
			controlOut.write(data_template, 0, data_template.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * getWifiMac fills the first eight bytes; the other eight are never written here, so they stay
	 * zero.
	 */
	static byte[] keyBuffer = new byte[16];			// 加密key的缓存buffer


	public static boolean isRunning = false;

	public static String talkbackName = "";
	public static boolean talkbackRingMuted = false;
	//来电信息
	public static String incomingCallName = "";			//来电联系人名称
	public static String incomingCallNumber = "";				//来电号码
	public static String incomingCallAddress = "";				//来电归属地
	public static boolean incomingCallMuted = false;
	public static long callStartTime = 0;
    public static Timer talkNotifyTimer;					//定时器

	public static String talkbackLabel = "";
	public static boolean talkMuted = false;
	public static int talkVolume = 4;
	public static int talkSeconds = 0;

    static int peerCount;					//peer_table中配对的个数
    NotificationManager notifyMgr;	//通知管理者
	Notification notification;		//通知
	String channelId = "";
	Context notifyContext;		//通知上下文信息
    CharSequence notifyTitle;		//通知标题
    CharSequence notifyText;		//通知内容
    Intent alarmIntent;
    PendingIntent alarmPendingIntent;
	public static String lastRecordName="";
	public static String recordFilePath="";
	public static long recordStartTime;
	public static int handsetStatus=0;
	/**
	 * Creates the record folder under external storage when it is missing, stores the start time
	 * and returns a .wav path named after that time to the second, so two recordings started in
	 * the same second get the same path.
	 */
	public static String createRecordPath(){
		File dir = Environment.getExternalStorageDirectory();
		File recordDir = new File(dir + "/PADMobilePSTN/record/");
		if(!recordDir.exists()){
			recordDir.mkdirs();
		}
		recordStartTime=System.currentTimeMillis();
		String timeStr=DateFormat.format("yyyy.MM.dd.kk.mm.ss", new Date(recordStartTime)).toString();
		recordFilePath=dir + "/PADMobilePSTN/record/"+timeStr+".wav";
		return recordFilePath;
	}

	/**
	 * Reports the result only as a broadcast with no extras; receivers must match on the action
	 * string.
	 */
	static void sendCallFailed(BootService service) {
		Intent intent = new Intent();
		intent.setAction("com.taltevio.action.FAIL_CALL");
		service.sendBroadcast(intent);
	}

	static void sendCallSucceeded(BootService service) {
		Intent intent = new Intent();
		intent.setAction("com.taltevio.action.SUCCESS_CALL");
		service.sendBroadcast(intent);
	}

	/**
	 * Reads the "server_ip" system setting; Settings.System.getString returns null when it is not
	 * set.
	 */
	final String readTcpServerIP() {
		return Settings.System.getString(getContentResolver(), "server_ip");
	}

	/**
	 * DhcpInfo.gateway is an int address, and Formatter.formatIpAddress turns it into dotted form.
	 */
	static String getGatewayIp(BootService service) {
		return Formatter.formatIpAddress(((WifiManager) service.getSystemService(Context.WIFI_SERVICE)).getDhcpInfo().gateway);
	}

	/**
	 * One entry per peer: [i][0] holds the id, [i][1] the IP and [i][2] the name, each zero-padded
	 * to 16 bytes. Only the first peerCount entries are valid.
	 */
	static byte[][][] peerTable = new byte[255][3][16];				//peer_table静态全局变量
    public static int registerStatus = 0;
	public static int baseLinkState = 0;	// 1 once an OPTI_BS arrived on the current control link
	public static int networkType;			// getNetworkType() of the last ManagementThread pass, 1 = Wi-Fi
	public static String pendingStrA = "";
	public static String pendingStrB = "";
	public static int pendingState = 0;
	public static boolean pendingFlag = false;
	public static int pendingCount = 0;
	static int pendingIndex = 0;
	public static int pendingAgIndex;
	public static String serverHost = null;
	public static boolean notifyEnabled = true;
	public static String callContactName = "";
	public static int callVolume = 4;
	public static int callSeconds = 0;
	public static boolean callMuted = false;
	public static boolean callRecording = false;
	public static String callLocale = "";
	public static Timer callNotifyTimer;
	public static NotificationManager notificationMgr = null;	//通知指示器

	public static boolean notifyAllowed = true;

	public static byte[] callPhoto;

	public static long lastActivityTime = 0;

    public static int phoneConnectStatus = 0;

	public static int ringOnTimes=0,talkCountC=0,recordRequested=0,recordFileState=0;
	public static AudioManager audioManager = null;

	//1対1通话数据
	static int talkFlagH = 0;
    public static Socket talkSocket = null;
    public static ServerSocket talkServer = null;
	public static OutputStream talkOut = null;
	public static InputStream talkIn = null;
	static String talkRemoteIp = "";
	static String talkRemoteName = "";
	static byte[] talkRemoteNameBytes = new byte[16];
	static String localNameStr = "";
	public static byte[] localNameBytes = new byte[16]; // 本机型号
	public static byte[] peerNameBytes = new byte[16];
	public static int talkStateA = 0;
	public static int talkStateB = 0;
	public static int talkStateC = 0;
	public static int talkStateD = 0;
	public static TalkAudioRecordThread talkRecordThread = null;
	public static TalkAudioPlaybackThread talkPlaybackThread = null;
	public static TalkAudioSendThread talkSendThread = null;
	public static TalkAudioRecvThread talkRecvThread = null;
	public static boolean talkReady = false;
	public static int talkIndex = 0;

	/**
	 * 160000-byte audio buffer with separate write and read positions.
	 */
	public static byte[] audioBuffer = new byte[160000];
	public static int audioWritePos = 0;
	public static int audioReadPos = 0;
	public static int talkStatus = 0;
	public static PlaybackThread playbackThread = null;
	public static int audioEncState = 0;
	public static AudioRecordThread recordThread = null;
	public static int audioDecState = 0;
	static int controlSendState = 1;
	static int heartbeatTicks = 1;
	static byte[] echoBuffer = new byte[160000];
	static byte[] micBuffer = new byte[160000];
	static byte[] speakerBuffer = new byte[160000];
	public static int talkRingFlag = 0;
	public static Timer secondTimer;
	public static TimerTask secondTask;
	//数据压缩部分的数据
	static int audioFlagP;
	static int audioFlagQ;
	static SpeexFixedLoader speexHelper = null;
	static SpeexFloat speexCodec = null;
	static DtmfLoader audioHelper = null;
	static int audioFlagL;
	public static float gainIn,gainOut;		//音量
	static int audioFlagM;
	public static boolean speakerMuted;
	public static boolean micMuted;
	public static boolean echoCancelEnabled;
	public static AudioEchoSuppressor echoSuppressor;
	static WebRtcAudio webRtcAudio;

	static com.taltevio.mobilepstn.utils.ByteTransform audioUtil = null;		//字节转化工具
	static final byte[] scratchBuffer = new byte[1600];
	static Context appContext;

	public static ControlTcpThread controlThread;


	/**
	 *
	 * 遍历本机网络信息，查找出有效IP，并返回
	 *
	 * @return IP
	 */
	private static String getLocalIp() {
		// Returns "" when no interface has a usable address or the interface list cannot be read.
		String ipAddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			N:
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> enumIp = intf.getInetAddresses();
				while (enumIp.hasMoreElements()) {
					InetAddress inetAddress = enumIp.nextElement();
					byte[] ip = inetAddress.getAddress();
					// Only 4-byte (IPv4) addresses count, and a first byte of 127 marks loopback;
					// the first match in enumeration order wins.
					if (ip.length ==4) {
						if (ip[0]!=127) {
							ipAddress = inetAddress.getHostAddress()
									.toString();
							break N;// 找到ip地址后使用break跳出
						}
					}
				}
			}
		} catch (SocketException ex) {
			Log.e("SocketException", ex.toString());
		}
		return ipAddress;
	}

	/**
	 * Uses appContext, so onCreate must have run first.
	 */
	public static String getWifiSsid() {
		WifiManager wifiManager=(WifiManager)appContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		String wifiid = wifiinfo.getSSID();
		if(wifiid==null||wifiid.equals("")){
			wifiid="";
		}else if(wifiid.startsWith("\"", 0)){
			wifiid=wifiid.substring(1, wifiid.length()-1);
		}else if(wifiid.startsWith("<", 0)){
			wifiid="";
		}
		return wifiid;
	}

	/**
	 * Uses the static wifiManager set in onCreate; before that it is null.
	 */
	public static int getWifiRssi(){
		WifiInfo info = wifiManager.getConnectionInfo();
		return info.getRssi();
	}

	static WifiManager wifiManager;


	/**
	 * Fills localNameBytes with the device model as exactly 16 bytes, space-padded, and returns
	 * the full model string. onCreate stores that return value in localNameStr, replacing the
	 * padded text set here.
	 */
	public static String readPhoneModel() {
		String model = Build.MODEL;

		Log.i("移动固话","PhoneModel::"+model);

		byte[] phoneModel_tmp = model.getBytes();
		Log.i("移动固话","PhoneModel org hex data::"+ bytesToHex(phoneModel_tmp,phoneModel_tmp.length));
		// Models longer than 16 bytes are cut; a multi-byte character split by the cut decodes to
		// U+FFFD, which is removed before the bytes are padded again.
		if (phoneModel_tmp.length > 16) {
			System.arraycopy(phoneModel_tmp, 0, localNameBytes, 0, localNameBytes.length);
			localNameStr= new String(localNameBytes);
			// 截断后残缺的字符会变成替换字符，去掉
			if(localNameStr.contains("\ufffd")){
				localNameStr= localNameStr.replace("\ufffd", "");
			}
			byte[] local_name_tmp = localNameStr.getBytes();


			// Spaces are written first so any bytes the copy does not cover end up as 0x20, not as
			// leftovers from an earlier call.
			for (int i = 0; i < 16; i++) {
				localNameBytes[i] = 0x20;
			}
			System.arraycopy(local_name_tmp, 0, localNameBytes, 0, local_name_tmp.length);
		} else {
			for (int i = 0; i < 16; i++) {
				localNameBytes[i] = 0x20;
			}
			System.arraycopy(phoneModel_tmp, 0, localNameBytes, 0, phoneModel_tmp.length);
		}
		localNameStr = new String(localNameBytes);

		Log.i("移动固话","local_name_str::"+localNameStr);
		return model;
	}

	/**
	 * Clears only the talkback name and its mute flag; the other groups of fields have their own
	 * reset methods.
	 */
	public static void resetCallFlags() {
        talkbackName = "";
        talkbackRingMuted = false;
	}



	public static void resetPhoneInfo() {
		incomingCallName = "";
		incomingCallNumber = "";
        incomingCallAddress = "";
        incomingCallMuted = false;
        callStartTime = 0;
	}

	/**
	 * Also clears the static notifyManager and re-enables notifications.
	 */
	public static void resetCallInfo() {
		talkbackLabel = "";
        talkMuted = false;
        talkVolume = 4;
		talkSeconds = 0;
        talkNotifyTimer = null;
        notifyManager = null;
        notifyEnabled = true;
	}


	/**
	 * Resets the call display fields, including the photo and the last-activity time, to their
	 * start values.
	 */
	public static void resetAllState() {
		//用于状态的复位
		callContactName = "";
		callMuted = false;
		callRecording = false;
        callVolume = 4;
		callSeconds = 0;
        callNotifyTimer = null;
		notificationMgr = null;
        notifyAllowed = true;
        callPhoto = null;
        callLocale = "";
        lastActivityTime = 0;
	}



	/**
	 * Builds HandsetEntry objects from the first peerCount rows of peerTable. It returns null when
	 * the table is empty or when any row has an empty id, IP or name, so callers must check for
	 * null.
	 */
	public static ArrayList<HandsetEntry> getOtherPhones() {
		if(peerCount==0)
			return null;
		ArrayList<HandsetEntry> temp = new ArrayList<HandsetEntry>();

		for(int i=0;i<peerCount;i++){
				    int id_len=0;
				    // Each field ends at its first zero byte or after 16 bytes, which drops the
				    // zero padding written by parsePeerList.
				    for(id_len=0;id_len<peerTable[i][0].length;id_len++){
				    	if(peerTable[i][0][id_len]==0)
				    		break;
				    	}
				    if(id_len==0) {
				    	return null;
				    }

				    byte[] id_tmp = new byte[id_len];
					System.arraycopy(peerTable[i][0], 0, id_tmp, 0, id_len);
					String peerId = new String(id_tmp);

				    int cnc_len=0;
				    for(cnc_len=0;cnc_len<peerTable[i][1].length;cnc_len++){
				    	if(peerTable[i][1][cnc_len]==0)
				    		break;
				    	}
				    if(cnc_len==0) {
				    	return null;
				    }

					byte[] cnc_tmp = new byte[cnc_len];
					System.arraycopy(peerTable[i][1], 0, cnc_tmp, 0, cnc_len);
					String peerCnc = new String(cnc_tmp);

				    int name_len=0;
				    for(name_len=0;name_len<peerTable[i][2].length;name_len++){
				    	if(peerTable[i][2][name_len]==0)
				    		break;
				    }
				    if(name_len==0) {
				    	return null;
				    }

					byte[] name_tmp = new byte[name_len];
					System.arraycopy(peerTable[i][2], 0, name_tmp, 0, name_len);
					String peerName = new String(name_tmp);
					Log.i("OtherPh","ActivityGetOtherPh***********id="+peerId+";ip="+peerCnc+";name="+peerName);
					// Strips U+FFFD left by a multi-byte name that was cut at 16 bytes.
					if(peerName.contains("\ufffd")){
						peerName =peerName.replace("\ufffd","");
					}
					Log.i("OtherPh","ActivityGetOtherPh::id="+peerId+";ip="+peerCnc+";name="+peerName);

					temp.add(new HandsetEntry(peerId,peerCnc,peerName));
				}

		return temp;
	}

	/**
	 * Returns the current status and resets it to 0, so a second call without a new update gives
	 * 0.
	 */
	public static int takeHandsetOnlineStatus() {
		int r = handsetOnlineStatus;
        handsetOnlineStatus = 0;
		return r;
	}

	//网络检测
	public final int getNetworkType()
	{
		// Returns 1 for Wi-Fi, 0 for mobile data, and -1 when there is no active network or it is
		// of another type.
		ConnectivityManager connectMgr = (ConnectivityManager)
				getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
		if (mNetworkInfo != null)
		{
			if (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return ConnectivityManager.TYPE_WIFI;	    		//wifi
			else if(mNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
				return ConnectivityManager.TYPE_MOBILE;
		}
		return -1;
	}
	int incomingNumberLength;
	int talkRemoteIpLength;
	int notifyCount = 0;
	int initState = 0;
	/**
	 * Binding is not supported; clients only start the service and share state through the static
	 * fields.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before any static helper runs, because getWifiSsid uses appContext and
		// getWifiRssi uses wifiManager.
		appContext = this;
		wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		// When the main activity has no pager yet, the "isOpenProgram" preference is set to false;
		// commit writes it to storage synchronously.
		if (MainActivity.viewPager == null) {
			Logger.debug("lss", "MainActivity 没有启动.......");
			prefs = getSharedPreferences("programSP", MODE_PRIVATE);
			prefsEditor = prefs.edit();
			prefsEditor.putBoolean("isOpenProgram", false);
			prefsEditor.commit();
			Logger.debug("lss", " Bootservice isOpenProgram =  "+prefs.getBoolean("isOpenProgram",false));
		} else {
			Logger.debug("lss", "MainActivity 已经启动.......");
		}
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		echoSuppressor = new AudioEchoSuppressor();
		speexCodec = new SpeexFloat();
		speexHelper = new SpeexFixedLoader();
		audioHelper = new DtmfLoader();
		audioUtil = new ByteTransform();
		webRtcAudio = new WebRtcAudio();
		talkStatus = 0;
		// Overwrites the 16-byte padded name set inside readPhoneModel with the full model string
		// it returns.
		localNameStr = readPhoneModel();

		handsetOnlineStatus = 0;
		audioModeSaved = 0;

		channelId= "notification";
		// channelId holds "notification", the platform's notification service name, so this call
		// returns the NotificationManager.
		notifyMgr = (NotificationManager)getSystemService(channelId);
		notification = new Notification();
		notifyContext = getApplicationContext();
		uiHandler = new NotificationHandler(this);
		controlLinkState =-1;
		clearPeerTable();
		if(uiHandler!=null){
			// Posts message 17 to the new handler once the peer table has been emptied.
			uiHandler.obtainMessage(17, 0, -1, null).sendToTarget();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(warningAction);			//报警
		// warningAction and failReceiver are field initialisers, so they are already set when the
		// service instance is constructed, before onCreate runs.
		registerReceiver(failReceiver,intentFilter);
		// The worker opens the control link once the fields above are set up.
		serviceWorker = new ManagementThread(this);
		serviceWorker.start();

	}
	@Override
	public void onDestroy() {
		// Pairs with the registerReceiver in onCreate; the receiver is registered only once per
		// instance.
		unregisterReceiver(failReceiver);
		super.onDestroy();
	}
    String ipCacheA="";
	String ipCacheB="";
	Timer heartbeatTimer;
	/**
	 * It turns a received frame into the reply by overwriting bytes 4, 11, 13 and 15, so the input
	 * must be at least 16 bytes long.
	 */
	static int sendBaseReply(String receivedFrame) {
		// Bytes are taken from the string's default encoding, so the offsets refer to bytes, not
		// characters; the patched frame is written to controlOut and a write failure is only
		// printed.
		byte sendReportData_template_tmp[]=receivedFrame.getBytes();
		byte sendReportData_template[] = new byte[sendReportData_template_tmp.length];
		for(int i = 0;i<sendReportData_template_tmp.length;i++){
			sendReportData_template[i] = sendReportData_template_tmp[i];
		}
		sendReportData_template[4] = (byte)'S';
		sendReportData_template[11] = (byte)'T';
		sendReportData_template[13] = (byte)'P';
		sendReportData_template[15] = (byte)'B';
		Log.i("ControlTcpThread","反馈到base表示在线的报文的报文 hex data::"+ bytesToHex(sendReportData_template,sendReportData_template.length));
		try {
			controlOut.write(sendReportData_template, 0, sendReportData_template.length);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Runs CallTimeoutTask right away and then every second on a daemon timer; each call creates a
	 * new Timer and keeps only the latest one in heartbeatTimer.
	 */
	public final void startHeartbeat(){
		CallTimeoutTask heartbeat = new CallTimeoutTask(this);
		heartbeatTimer= new Timer(true);
		heartbeatTimer.schedule(heartbeat, 0, 1*1000);
	}
	/**
	 * Created with this service instance, so the receiver can reach the instance that registered
	 * it.
	 */
	private BroadcastReceiver failReceiver = new CallReceiver(BootService.this);
	/**
	 * Zeros only the first peerCount rows, since later rows are never filled, and then resets the
	 * count so parsing starts again at row 0.
	 */
	static void clearPeerTable(){
		for(int i=0;i<peerCount;i++){
			for(int j=0;j<3;j++){
				Arrays.fill(peerTable[i][j], 0,peerTable[i][j].length, (byte)0);
			}
		}
		peerCount=0;
	}
	/**
	 * 获取当前网络的Mac地址，同时初始化了keyBuffer数据
	 * @return 返回当前Wifi的Mac地址
	 */
	public final String getWifiMac() {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info_2 = wifiManager.getConnectionInfo();
		// Expects the form "AA:BB:CC:DD:EE:FF": the pairs start at offsets 0, 3, 6, 9, 12 and 15,
		// skipping the colons, so a shorter string throws ArrayIndexOutOfBoundsException.
		String macAddress = info_2.getMacAddress().toUpperCase();

		Log.i("PSTN电话","MacAddress = " + macAddress);
		byte deviceId_tmp[] = macAddress.getBytes();

		// Each pair becomes one byte; for example a MAC starting "0A:1B" gives 0x0A and 0x1B in
		// keyBuffer[0] and [1].
		keyBuffer[0] = hexPairToByte(deviceId_tmp[0], deviceId_tmp[1]);
		keyBuffer[1] = hexPairToByte(deviceId_tmp[3], deviceId_tmp[4]);
		keyBuffer[2] = hexPairToByte(deviceId_tmp[6], deviceId_tmp[7]);
		keyBuffer[3] = hexPairToByte(deviceId_tmp[9], deviceId_tmp[10]);
		keyBuffer[4] = hexPairToByte(deviceId_tmp[12],deviceId_tmp[13]);
		keyBuffer[5] = hexPairToByte(deviceId_tmp[15],deviceId_tmp[16]);

		// Bytes 6 and 7 are filled with spaces; the logged key covers these eight bytes.
		keyBuffer[6] = 0x20;
		keyBuffer[7] = 0x20;

		Log.i("PSTN电话","sk::" + bytesToHex(keyBuffer, 8));
		return info_2.getMacAddress();
	}

	/**
	 * Opens the call audio socket and starts its four threads, returning 1 on success and 0 when
	 * the connection fails.
	 */
	public static int connectAudioSocket() {
	    Log.i("移动固话","phone_conect_status="+ phoneConnectStatus);
		// enterCallAudioMode sets the flag itself; setting it again here only repeats that step.
		if (audioModeSaved == 0) {
			enterCallAudioMode();
			audioModeSaved = 1;
		}
        // A previous socket is closed with its streams, followed by a 100 ms pause, before the
        // fields are cleared so the new connection starts from nulls.
        if (sServerSocket != null) {
			try {
				if (audioOut != null)
					audioOut.close();
				if (audioIn != null)
					audioIn.close();
				if (sServerSocket != null) {
					sServerSocket.close();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				Log.i("AudioTcpConnectInit","audio_tcp_OutputStream or audio_tcp_InputStream close error");
			}
			audioOut = null;
			audioIn = null;
			sServerSocket = null;
		}
		sServerSocket = new Socket();
		try {
			// Waits up to three seconds for the connection; the remote host is whatever serverIp
			// holds at the moment of the call.
			sServerSocket.connect(new InetSocketAddress(serverIp, 8888), 3000);
			// Linger on with timeout 0 makes close() drop the connection at once instead of
			// waiting for unsent data.
			sServerSocket.setSoLinger(true, 0);
			sServerSocket.setTcpNoDelay(true);
			sServerSocket.setReceiveBufferSize(6400);
			sServerSocket.setSendBufferSize(6400);
			audioOut = sServerSocket.getOutputStream();
			audioIn = sServerSocket.getInputStream();
			audioOut.flush();
			connectStatus = 1;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("移动固话","tcp connect failed!");
			// On failure no threads start and the audio mode entered above stays in place.
			return 0;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Each state field is reset to 0 just before its thread starts; playback and recording
		// start first, with 10 ms pauses before and after them and before the network threads.
		audioDecState = 0;
		playbackThread = new PlaybackThread();
		playbackThread.start();
		audioEncState = 0;
		recordThread = new AudioRecordThread();
		recordThread.start();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioOutState = 0;
		tcpRecvThread = new AudioTcpRecvThread();
		tcpRecvThread.start();
		audioInState = 0;
		tcpSendThread = new AudioTcpSendThread();
		tcpSendThread.start();
		// Returns 1 once all four threads have started; it does not wait for any of them to exit.
		connectStatus = 1;
		return 1;
	}

	/**
	 * Same steps as connectAudioSocket, but with the talk socket, a two-second connect timeout and
	 * the four talkback threads.
	 */
	public static int connectTalkSocket(){
		Log.i("移动固话","="+ talkStatus);
		if (audioModeSaved == 0) {
			enterCallAudioMode();
			audioModeSaved = 1;
		}

		if(talkSocket!=null){
			try {
				if(talkOut != null) talkOut.close();
				if(talkIn != null) talkIn.close();
				if(talkSocket!=null){
					talkSocket.close();
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) { }
			talkOut = null;
			talkIn = null;
			talkSocket = null;
		}

		try {
			talkSocket = new Socket();

			// Uses the same host and port as the call audio link, so both links go to serverIp on
			// port 8888.
			talkSocket.connect(new InetSocketAddress(serverIp,  8888), 2000);
			talkSocket.setSoLinger(true, 0);
			talkSocket.setTcpNoDelay(true);
			talkSocket.setReceiveBufferSize(6400);
			talkSocket.setSendBufferSize(6400);
			talkOut = talkSocket.getOutputStream();
			talkIn = talkSocket.getInputStream();
			talkOut.flush();
			connectStatus = 1;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("移动固话","talkback connect failed!");
			return 0;
		}

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		talkStateA = 0;
		talkPlaybackThread = new TalkAudioPlaybackThread();
		talkPlaybackThread.start();

		talkStateB = 0;
		talkRecordThread = new TalkAudioRecordThread();
		talkRecordThread.start();

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		talkStateD = 0;
		talkRecvThread = new TalkAudioRecvThread();
		talkRecvThread.start();

		talkStateC = 0;
		talkSendThread = new TalkAudioSendThread();
		talkSendThread.start();

		connectStatus = 1;
		return  1;
	}

	public static Timer tickTimer;
	public static TimerTask tickTask;
	/**
	 * Starts HoldCallTask once a second after a one-second delay, only when no tick timer exists;
	 * calling it again while running does nothing.
	 */
	public static void startTickTimer() {
		if (tickTimer == null) {
			tickTask = new HoldCallTask();
			tickTimer = new Timer(true);
            tickTimer.schedule(tickTask, 1000,1000);
		}
	}

	/**
	 * Cancels the timer and nulls it so that startTickTimer can create a fresh one; a cancelled
	 * Timer cannot be scheduled again.
	 */
	public static void stopTickTimer(){
		if (tickTimer != null) {
			tickTimer.cancel();
			tickTimer = null;
		}
	}


	/**
	 * Same pattern as startTickTimer, running HoldTalkbackTask on its own daemon timer.
	 */
	public static void startSecondTimer() {
		if (secondTimer == null) {
			secondTask = new HoldTalkbackTask();
			secondTimer = new Timer(true);
            secondTimer.schedule(secondTask, 1000,(long)1000);
		}
	}
	/**
	 * Nulling the field after cancel lets startSecondTimer build a new timer and task next time.
	 */
	public static void stopSecondTimer() {
		if (secondTimer != null) {
			secondTimer.cancel();
            secondTimer = null;
		}
	}

	/**
	 * Cancels only the task; secondTimer stays set, so startSecondTimer will not create a new one
	 * until stopSecondTimer runs.
	 */
	public static void stopSecondTask() {
		if (secondTask != null) {
			secondTask.cancel();
            secondTask = null;
		}
	}

	/**
	 * Action string that onCreate registers failReceiver for.
	 */
	String warningAction = "com.taltevio.action.WARNING_CALL";
}

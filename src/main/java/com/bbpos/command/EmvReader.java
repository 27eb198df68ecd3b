/*
 * Drives a card reader attached through the headset jack. The public start methods validate caller
 * input, then check that the headset receiver reports a plug and that ConfigFlags.busy is clear,
 * then hand the work to a runnable on a new thread. Device replies arrive in handleResponse, which
 * sorts them by status byte before passing them to the static DeviceConnection. Most outcomes
 * reach the listener as notifiers posted to the Handler. Connection, card session, state tracker
 * and listener are static, so the latest constructed reader replaces them for every instance.
 * Callers construct the reader, call initialize before any start method, and call release to stop
 * it and restore the saved music volume.
 */
package com.bbpos.command;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

public class EmvReader{
	
	/**
	 * Set by onAmountRequested when the device asks for an amount before one is stored;
	 * setTransactionAmounts then starts the transaction as soon as valid amounts arrive.
	 */
	boolean startPending = false;
	/**
	 * Amounts are kept as validated decimal strings with a dot separator, and buildTransactionData
	 * turns them into device bytes; "0" marks a zero amount.
	 */
	String amount = "0";
	String cashbackAmount = "0";
	/**
	 * Always four digits once set, padded with leading zeros, so it matches the keys of
	 * currencyDecimals.
	 */
	String currencyCode = "";
	/**
	 * Stays null until setTransactionAmounts succeeds; onAmountRequested uses null to tell that no
	 * amount has been stored yet.
	 */
	TransactionType transactionType = null;
	/**
	 * Chooses which 240-byte slice of dataBuffer sendChunk sends; sendChunk itself does not
	 * advance it.
	 */
	int chunkIndex = 0;
	/**
	 * Set by abort and cleared by sendRequest; while true, handleResponse and dispatchRequest drop
	 * everything.
	 */
	private boolean cancelled = false;
	/**
	 * Starts at -1 so selectOption rejects every index until setOptionList has posted a list.
	 */
	private int optionCount = -1;

	private Context context;
	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so every posted
	 * notifier runs on that thread, which must have a Looper.
	 */
	Handler handler = new Handler();
	private boolean closed = false;
	/**
	 * Music stream volume read in initialize and written back in release.
	 */
	private int savedVolume = 0;
	protected boolean cancelRequested = false;
	protected boolean tapDetected = false;

	/**
	 * commandData, commandCodes and responses form one batch built by setCommandTable:
	 * commandData[i] is the concatenated command for key commandCodes[i], and commandIndex points
	 * at the entry in flight.
	 */
	String[] commandData;
	private Hashtable<Integer, String> responses;
	private int[] commandCodes;
	int commandIndex;
	
	/**
	 * Minor-unit digits per four-digit numeric currency code, with values 0, 2 or 3.
	 * setTransactionAmounts rejects codes missing here, while buildTransactionData falls back to 2
	 * for them.
	 */
	private static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();
	static{
		currencyDecimals.put("0108", 0); //BIF
		currencyDecimals.put("0152", 0); //CLP
		currencyDecimals.put("0174", 0); //KMF
		currencyDecimals.put("0262", 0); //DJF
		currencyDecimals.put("0324", 0); //GNF
		currencyDecimals.put("0352", 0); //ISK
		currencyDecimals.put("0392", 0); //JPY
		currencyDecimals.put("0410", 0); //KRW
		currencyDecimals.put("0548", 0); //VUV
		currencyDecimals.put("0600", 0); //PYG
		currencyDecimals.put("0646", 0); //RWF
		currencyDecimals.put("0704", 0); //VND
		currencyDecimals.put("0800", 0); //UGX
		currencyDecimals.put("0940", 0); //UYI
		currencyDecimals.put("0950", 0); //XAF
		currencyDecimals.put("0952", 0); //XOF
		currencyDecimals.put("0953", 0); //XPF
		currencyDecimals.put("0974", 0); //BYR
		currencyDecimals.put("0990", 0); //CLF
		currencyDecimals.put("0008", 2); //ALL
		currencyDecimals.put("0012", 2); //DZD
		currencyDecimals.put("0032", 2); //ARS
		currencyDecimals.put("0036", 2); //AUD
		currencyDecimals.put("0044", 2); //BSD
		currencyDecimals.put("0050", 2); //BDT
		currencyDecimals.put("0051", 2); //AMD
		currencyDecimals.put("0052", 2); //BBD
		currencyDecimals.put("0060", 2); //BMD
		currencyDecimals.put("0064", 2); //BTN
		currencyDecimals.put("0068", 2); //BOB
		currencyDecimals.put("0072", 2); //BWP
		currencyDecimals.put("0084", 2); //BZD
		currencyDecimals.put("0090", 2); //SBD
		currencyDecimals.put("0096", 2); //BND
		currencyDecimals.put("0104", 2); //MMK
		currencyDecimals.put("0116", 2); //KHR
		currencyDecimals.put("0124", 2); //CAD
		currencyDecimals.put("0132", 2); //CVE
		currencyDecimals.put("0136", 2); //KYD
		currencyDecimals.put("0144", 2); //LKR
		currencyDecimals.put("0156", 2); //CNY
		currencyDecimals.put("0170", 2); //COP
		currencyDecimals.put("0188", 2); //CRC
		currencyDecimals.put("0191", 2); //HRK
		currencyDecimals.put("0192", 2); //CUP
		currencyDecimals.put("0203", 2); //CZK
		currencyDecimals.put("0208", 2); //DKK
		currencyDecimals.put("0214", 2); //DOP
		currencyDecimals.put("0222", 2); //SVC
		currencyDecimals.put("0230", 2); //ETB
		currencyDecimals.put("0232", 2); //ERN
		currencyDecimals.put("0238", 2); //FKP
		currencyDecimals.put("0242", 2); //FJD
		currencyDecimals.put("0270", 2); //GMD
		currencyDecimals.put("0292", 2); //GIP
		currencyDecimals.put("0320", 2); //GTQ
		currencyDecimals.put("0328", 2); //GYD
		currencyDecimals.put("0332", 2); //HTG
		currencyDecimals.put("0340", 2); //HNL
		currencyDecimals.put("0344", 2); //HKD
		currencyDecimals.put("0348", 2); //HUF
		currencyDecimals.put("0356", 2); //INR
		currencyDecimals.put("0360", 2); //IDR
		currencyDecimals.put("0364", 2); //IRR
		currencyDecimals.put("0376", 2); //ILS
		currencyDecimals.put("0388", 2); //JMD
		currencyDecimals.put("0398", 2); //KZT
		currencyDecimals.put("0404", 2); //KES
		currencyDecimals.put("0408", 2); //KPW
		currencyDecimals.put("0417", 2); //KGS
		currencyDecimals.put("0418", 2); //LAK
		currencyDecimals.put("0422", 2); //LBP
		currencyDecimals.put("0426", 2); //LSL
		currencyDecimals.put("0428", 2); //LVL
		currencyDecimals.put("0430", 2); //LRD
		currencyDecimals.put("0440", 2); //LTL
		currencyDecimals.put("0446", 2); //MOP
		currencyDecimals.put("0454", 2); //MWK
		currencyDecimals.put("0458", 2); //MYR
		currencyDecimals.put("0462", 2); //MVR
		currencyDecimals.put("0478", 2); //MRO
		currencyDecimals.put("0480", 2); //MUR
		currencyDecimals.put("0484", 2); //MXN
		currencyDecimals.put("0496", 2); //MNT
		currencyDecimals.put("0498", 2); //MDL
		currencyDecimals.put("0504", 2); //MAD
		currencyDecimals.put("0516", 2); //NAD
		currencyDecimals.put("0524", 2); //NPR
		currencyDecimals.put("0532", 2); //ANG
		currencyDecimals.put("0533", 2); //AWG
		currencyDecimals.put("0554", 2); //NZD
		currencyDecimals.put("0558", 2); //NIO
		currencyDecimals.put("0566", 2); //NGN
		currencyDecimals.put("0578", 2); //NOK
		currencyDecimals.put("0586", 2); //PKR
		currencyDecimals.put("0590", 2); //PAB
		currencyDecimals.put("0598", 2); //PGK
		currencyDecimals.put("0604", 2); //PEN
		currencyDecimals.put("0608", 2); //PHP
		currencyDecimals.put("0634", 2); //QAR
		currencyDecimals.put("0643", 2); //RUB
		currencyDecimals.put("0654", 2); //SHP
		currencyDecimals.put("0678", 2); //STD
		currencyDecimals.put("0682", 2); //SAR
		currencyDecimals.put("0690", 2); //SCR
		currencyDecimals.put("0694", 2); //SLL
		currencyDecimals.put("0702", 2); //SGD
		currencyDecimals.put("0706", 2); //SOS
		currencyDecimals.put("0710", 2); //ZAR
		currencyDecimals.put("0728", 2); //SSP
		currencyDecimals.put("0748", 2); //SZL
		currencyDecimals.put("0752", 2); //SEK
		currencyDecimals.put("0756", 2); //CHF
		currencyDecimals.put("0760", 2); //SYP
		currencyDecimals.put("0764", 2); //THB
		currencyDecimals.put("0776", 2); //TOP
		currencyDecimals.put("0780", 2); //TTD
		currencyDecimals.put("0784", 2); //AED
		currencyDecimals.put("0807", 2); //MKD
		currencyDecimals.put("0818", 2); //EGP
		currencyDecimals.put("0826", 2); //GBP
		currencyDecimals.put("0834", 2); //TZS
		currencyDecimals.put("0840", 2); //USD
		currencyDecimals.put("0858", 2); //UYU
		currencyDecimals.put("0860", 2); //UZS
		currencyDecimals.put("0882", 2); //WST
		currencyDecimals.put("0886", 2); //YER
		currencyDecimals.put("0901", 2); //TWD
		currencyDecimals.put("0931", 2); //CUC
		currencyDecimals.put("0932", 2); //ZWL
		currencyDecimals.put("0934", 2); //TMT
		currencyDecimals.put("0936", 2); //GHS
		currencyDecimals.put("0937", 2); //VEF
		currencyDecimals.put("0938", 2); //SDG
		currencyDecimals.put("0941", 2); //RSD
		currencyDecimals.put("0943", 2); //MZN
		currencyDecimals.put("0944", 2); //AZN
		currencyDecimals.put("0946", 2); //RON
		currencyDecimals.put("0947", 2); //CHE
		currencyDecimals.put("0948", 2); //CHW
		currencyDecimals.put("0949", 2); //TRY
		currencyDecimals.put("0951", 2); //XCD
		currencyDecimals.put("0967", 2); //ZMW
		currencyDecimals.put("0968", 2); //SRD
		currencyDecimals.put("0969", 2); //MGA
		currencyDecimals.put("0970", 2); //COU
		currencyDecimals.put("0971", 2); //AFN
		currencyDecimals.put("0972", 2); //TJS
		currencyDecimals.put("0973", 2); //AOA
		currencyDecimals.put("0975", 2); //BGN
		currencyDecimals.put("0976", 2); //CDF
		currencyDecimals.put("0977", 2); //BAM
		currencyDecimals.put("0978", 2); //EUR
		currencyDecimals.put("0979", 2); //MXV
		currencyDecimals.put("0980", 2); //UAH
		currencyDecimals.put("0981", 2); //GEL
		currencyDecimals.put("0984", 2); //BOV
		currencyDecimals.put("0985", 2); //PLN
		currencyDecimals.put("0986", 2); //BRL
		currencyDecimals.put("0997", 2); //USN
		currencyDecimals.put("0998", 2); //USS
		currencyDecimals.put("0048", 3); //BHD
		currencyDecimals.put("0368", 3); //IQD
		currencyDecimals.put("0400", 3); //JOD
		currencyDecimals.put("0414", 3); //KWD
		currencyDecimals.put("0434", 3); //LYD
		currencyDecimals.put("0512", 3); //OMR
		currencyDecimals.put("0788", 3); //TND
	}

	/**
	 * Static, so all readers share the single connection and session created by the latest
	 * constructor.
	 */
	private static DeviceConnection connection;
	private static CardSession cardSession;
	static StateTracker stateTracker;
	static EventListener listener;

	/**
	 * Sends a response frame with status 0 for the given command.
	 */
	protected static void sendCommand(byte cmdId){
		// The status byte 00 is written as a cast of the decimal literal 00.
		connection.send((Packet) new Response(cmdId, (byte)00));
	}

	/**
	 * Sends a response frame with status 0xF2 for the given command.
	 */
	protected static void sendAcknowledgement(byte cmdId){
		connection.send((Packet) new Response(cmdId, (byte)-14));
	}

	/**
	 * Refuses a device message, status 0xFF, so that the device sends it again.
	 */
	protected static void sendRawCommand(byte cmdId){
		connection.send((Packet) new Response(cmdId, Response.NAK));
	}
	
	/**
	 * Shared by subclasses; nothing in this class reads it.
	 */
	protected static byte[] encodedPrefix = new byte[]{
        'C', 'B', '/', 'N', 'o', 'P', 'a'
    };
	/**
	 * Static cache of device data shared by all readers. Once it is non-null, requestAndWait
	 * returns at once without asking the device again.
	 */
	protected static byte[] receivedData = null;
	/**
	 * Monitor that requestAndWait waits on; handleReceivedData and the first 0xF1 reply in
	 * handleResponse notify it after setting receivedData.
	 */
	private static final Object waitLock = new Object();

	private static HeadsetReceiver headsetReceiver;
	
	/**
	 * Chooses between the two toggle-with-text callbacks in postToggleWithText.
	 */
	boolean isSecondary;
	byte[] dataBuffer;

	protected final static byte[] markerBytes = new byte[]{
		(byte)0xe2, (byte)0x98, (byte)0xe2, (byte)0x31
	};
	
	/**
	 * Compares the two arrays byte by byte as unsigned values (0x00 to 0xFF) and returns 1, -1 or
	 * 0 at the first difference. Only commandData's length is walked, so receivedData must be at
	 * least that long. A null commandData counts as smaller. For example, {0x10, 0x80} against
	 * {0x10, 0x7F} returns 1, because 0x80 is 128 unsigned, not -128.
	 */
	static int compareBytes(byte[] commandData, byte[] receivedData){
		if(commandData == null){
			return -1;
		}

		for(int i = 0; i < commandData.length; i++){
			if((commandData[i] & 0xff) > (receivedData[i] & 0xff)){
				return 1;
			}
			else if((commandData[i] & 0xff) < (receivedData[i] & 0xff)){
				return -1;
			}
		}
		return 0;
	}

	static void setMarker(EmvReader reader, byte[] data){
	}

	protected static boolean isConnected(){
		return connection.isConnected();
	}
	
	/**
	 * Hands the hex string straight to TlvParser.parse and returns its tag-to-value table.
	 */
	public static Hashtable<String, String> parseTlv(String inputHexString){
		return TlvParser.parse(inputHexString);
	}
	
	/**
	 * Keeps only the listed EMV tags.
	 */
	public static String filterTlvData(String tlvData){
		// The result is rebuilt from each kept entry's tag, length and value strings in their
		// input order. Tags are matched case-insensitively, and the result is empty when no tag
		// matches.
		String resultData = "";

		List<Parameter> list = TlvParser.parseList(tlvData);
		for(int i = 0; i < list.size(); i++){
			Parameter param = list.get(i);

			if(param.tag.equalsIgnoreCase("9F26") ||
			param.tag.equalsIgnoreCase("9F27") ||
			param.tag.equalsIgnoreCase("9F10") ||
			param.tag.equalsIgnoreCase("9F37") ||
			param.tag.equalsIgnoreCase("9F36") ||
			param.tag.equalsIgnoreCase("95") ||
			param.tag.equalsIgnoreCase("9A") ||
			param.tag.equalsIgnoreCase("9C") ||
			param.tag.equalsIgnoreCase("9F02") ||
			param.tag.equalsIgnoreCase("5F2A") ||
			param.tag.equalsIgnoreCase("82") ||
			param.tag.equalsIgnoreCase("9F1A") ||
			param.tag.equalsIgnoreCase("9F03") ||
			param.tag.equalsIgnoreCase("9F33") ||
			param.tag.equalsIgnoreCase("9F34") ||
			param.tag.equalsIgnoreCase("9F35") ||
			param.tag.equalsIgnoreCase("9F1E") ||
			param.tag.equalsIgnoreCase("84") ||
			param.tag.equalsIgnoreCase("9F09") ||
			param.tag.equalsIgnoreCase("9F41") ||
			param.tag.equalsIgnoreCase("91") ||
			param.tag.equalsIgnoreCase("71") ||
			param.tag.equalsIgnoreCase("72") ||
			param.tag.equalsIgnoreCase("DF31") ||
			param.tag.equalsIgnoreCase("9F74") ||
			param.tag.equalsIgnoreCase("9F63")){
				resultData += param.tag + param.length + param.value;
			}
		}

		return resultData;
	}
	
	/**
	 * Reloads ConfigFlags and reconfigures a component only when the setting it depends on has
	 * changed: the card session follows optionCount, the connection follows useRawData. The null
	 * checks matter because the constructor calls this before either component exists.
	 */
	static void syncDeviceState(){
		int savedOptionCount = ConfigFlags.optionCount;
		boolean savedUseRawData = ConfigFlags.useRawData;

		ConfigFlags.reload();

		if(cardSession != null){
			if(savedOptionCount != ConfigFlags.optionCount){
				cardSession.reconfigure();
			}
		}
		if(connection != null){
			if(savedUseRawData != ConfigFlags.useRawData){
				connection.reconfigure();
			}
		}
	}

	/**
	 * Posts a StartNotifier; handleResponse uses it when a reply carries command id 0x7a.
	 */
	private void postAbort(){
		handler.post(new StartNotifier(this));
	}

	protected final void postNoticeWithText(TlvResult result, String information){
		handler.post(new TlvResultTextNotifier(this, result, information));
	}

	private void postNotReady(){
		handler.post(new RequestNotifier(this));
	}

	/**
	 * Amount and PIN prompts are not forwarded.
	 */
	protected final void postPrompt(DisplayMessage msg){
		if(msg == DisplayMessage.ENTER_AMOUNT || msg == DisplayMessage.ENTER_PIN){
			return;
		}
		handler.post(new DisplayMessageNotifier(this, msg));
	}

	protected final void postErrorCode(ErrorCode type){
		handler.post(new ErrorNotifier(this, type));
	}

	protected final void postStatusDetail(PowerStatus opStatus, String predefinedAuthData, int remainingRetryCount){
		handler.post(new PowerStatusNotifier(this, opStatus, predefinedAuthData, remainingRetryCount));
	}

	protected final void postEvent(ResultCode type){
		postEventWithText(type, "");
	}

	protected final void postEventWithText(ResultCode type, String displayMsg){
		handler.post(new ResultCodeNotifier(this, type, displayMsg));
	}

	protected final void postNotice(TlvResult infoType){
		handler.post(new TlvResultNotifier(this, infoType));
	}

	protected final void postResultData(EmvResult emvResult, Hashtable<String, String> emvResultData){
		handler.post(new EmvResultNotifier(this, emvResult, emvResultData));
	}

	/**
	 * Routes one device reply by its status byte. Most paths end in connection.receive, while
	 * 0xF0, 0xF2 and 0xF4 stop early. tapDetected is cleared first, so it stays true only after a
	 * 0xF0 reply.
	 */
	protected final void handleResponse(Response response){
		tapDetected = false;
		if(cancelled){
			return;
		}

		// While an update is in progress, only 0xF4 replies get a reaction, an acknowledgement.
		// Every other reply is dropped without reaching the connection.
		if(ConfigFlags.busy){
			if(response.getStatus() == (byte)0xf4){
				connection.acknowledge();
			}
			return;
		}
		else{
			if(response.getStatus() == (byte)0xf0){
				tapDetected = true;
				return;
			}
			else if(response.getStatus() == (byte)0xf2){
				connection.acknowledge();
				return;
			}
			else if(response.getStatus() == (byte)0xf1){
				// The first 0xF1 reply, with nothing cached yet, stands in for device data: it
				// stores three zero bytes and wakes requestAndWait. Later 0xF1 replies are dropped
				// unless they match the current command, in which case CMD_NOT_AVAILABLE is posted
				// and the reply is still passed to receive below.
				if(receivedData == null){
					connection.receive(response);
					receivedData = ByteUtils.hexToBytes("000000");
					synchronized(waitLock){
						waitLock.notify();
					}
					return;
				}
				else{
					if(connection.getCurrentCommandId() != response.getCommandId()){
						return;
					}
					postErrorCode(ErrorCode.CMD_NOT_AVAILABLE);
				}
			}
			else if(response.getStatus() == (byte)0xf3){
				postErrorCode(ErrorCode.TIMEOUT);
			}
			else if(response.getStatus() == (byte)0xf4){
				return;
			}
			else if(response.getStatus() == (byte)0xf5){
				// A low-battery reply is still handled as a normal reply afterwards: it is passed
				// to the connection, and commands 0x7a and 0x7e trigger their usual notices,
				// because this branch returns before the checks further down.
				postBatteryStatus(BatteryLevel.LOW);
				connection.receive(response);

				if(response.getCommandId() == (byte)0x7a){
					postAbort();
				}
				else if(response.getCommandId() == (byte)0x7e){
					postFlag(true);
				}
				return;
			}
			else if(response.getStatus() == (byte)0xf6){
				// After a critically-low notice the reply falls through to the receive call below.
				// Unlike the 0xF5 path, the 0x7a and 0x7e checks are skipped for it.
				postBatteryStatus(BatteryLevel.CRITICALLY_LOW);
			}
			else if(response.getCommandId() == (byte)0x7a){
				postAbort();
			}
			else if(response.getCommandId() == (byte)0x7e){
				postFlag(true);
			}
		}
		connection.receive(response);
	}

	/**
	 * Stores the response to the current command and sends the next one.
	 */
	protected final void storeResponse(String hexString){
		// commandIndex must still point at the command that produced this reply. Incrementing it
		// afterwards either starts the next command or, after the last one, posts the whole
		// key-to-response table to the listener.
		responses.put(commandCodes[commandIndex], hexString);
		commandIndex++;
		if(commandIndex < commandData.length){
			sendNextCommand();
		}
		else{
			Hashtable<Integer, String> tmpResponses = responses;
			handler.post(new ResponsesCallback(this, tmpResponses));
		}
	}

	protected final void postTextPair(String line1, String line2){
		handler.post(new TextPairNotifier(this, line1, line2));
	}

	protected final void setOptionList(ArrayList<String> options){
		// Records the list size so selectOption can check its index against it.
		optionCount = options.size();
		handler.post(new OptionListNotifier(this, options));
	}

	protected final void finishWithData(Hashtable<String, String> resultData){
		// During an update, the data ends the update through ConfigFlags.finishUpdate instead of
		// reaching the listener.
		if(ConfigFlags.busy){
			connection.stopWaiting();
			ConfigFlags.finishUpdate(true);
		}
		else{
			handler.post(new DataTableNotifier(this, resultData));
		}
	}

	protected final void postFlag(boolean flag){
		handler.post(new FlagNotifier(this, flag));
	}

	protected final void postFlagWithText(boolean flag, String text){
		handler.post(new FlagTextCallback(this, flag, text));
	}

	protected final void postFlagWithCode(boolean flag, String text, int code){
		handler.post(new FlagCodeCallback(this, flag, text, code));
	}

	protected final void postFlagWithTexts(boolean flag, String first, String second, int code){
		handler.post(new FlagTextsNotifier(this, flag, first, second, code));
	}

	protected final void handleReceivedData(byte[] streamData){
		// The data is cached before the waiter is woken, so requestAndWait's loop sees it as
		// non-null. Outside an update the device state is reloaded from ConfigFlags first.
		receivedData = streamData;
		if(!ConfigFlags.busy){
			syncDeviceState();
		}
		synchronized(waitLock){
			waitLock.notify();
		}
	}

	protected final boolean sendRequest(Command request){
		// Clears the cancel and tap flags before sending, so a new request is no longer blocked by
		// an earlier abort.
		tapDetected = false;
		cancelled = false;
		return connection.sendCommand(request);
	}

	public boolean setTransactionAmounts(String amount, String cashbackAmount, String currencyCode, TransactionType transactionType){
		// Null or empty amounts count as zero. Commas become dots, so "12,50" is validated as
		// "12.50".
		if(amount == null || amount.equals("")){
			amount = "0";
		}

		if(cashbackAmount == null || cashbackAmount.equals("")){
			cashbackAmount = "0";
		}

		amount = amount.replaceAll(",", ".");
		cashbackAmount = cashbackAmount.replaceAll(",", ".");

		// Pads to four characters, so "840" becomes "0840". A longer code is left as is and then
		// fails the two-byte check below.
		while(currencyCode.length() < 4){
			currencyCode = "0"+currencyCode;
		}

		try{
			// hexToBytes must yield exactly two bytes, so the code must be four hex characters; a
			// conversion exception also counts as invalid input.
			byte[] currencyCodeHex = ByteUtils.hexToBytes(currencyCode);
			if(currencyCodeHex.length != 2){
				postErrorCode(ErrorCode.INPUT_INVALID);
				return false;
			}
		}
		catch(Exception e){
			postErrorCode(ErrorCode.INPUT_INVALID);
			return false;
		}

		if(transactionType == null){
			postErrorCode(ErrorCode.INPUT_INVALID);
			return false;
		}
		else{
			// With no decimals allowed, the amount is 1 to 12 digits. Otherwise the integer part
			// is shortened by the decimal count, so a two-decimal currency allows up to 10 integer
			// digits plus an optional fraction of 1 or 2 digits: "12.5" passes and "12.505" fails.
			String numRegex = "\\d{1,12}";
			int numOfDigitsOfDecimal = 2;
			if(currencyDecimals.containsKey(currencyCode)){
				numOfDigitsOfDecimal = currencyDecimals.get(currencyCode);
			}
			else{
				postErrorCode(ErrorCode.INPUT_INVALID);
				return false;
			}

			if(numOfDigitsOfDecimal > 0){
				numRegex = "\\d{1,"+(12-numOfDigitsOfDecimal)+"}(\\.\\d{1,"+numOfDigitsOfDecimal+"})?";
			}

			if(!Pattern.matches(numRegex, amount)){
		    	postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
		    	return false;
			}
			double amountDouble = Double.parseDouble(amount);

			if(!Pattern.matches(numRegex, cashbackAmount)){
		    	postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
		    	return false;
			}
			double cashbackAmountDouble = Double.parseDouble(cashbackAmount);

			boolean isAmountValid = true;

			// Purchase-like types need a positive amount and cashback needs both amounts positive.
			// Types not listed here, such as INQUIRY, accept a zero amount.
			if(transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES || transactionType == TransactionType.TRANSFER || transactionType == TransactionType.PAYMENT || transactionType == TransactionType.REFUND){
				if(amountDouble <= 0){
					isAmountValid = false;
				}
			}
			else if(transactionType == TransactionType.CASHBACK){
				if(amountDouble <= 0 || cashbackAmountDouble <= 0){
					isAmountValid = false;
				}
			}

			if(!isAmountValid){
				postErrorCode(ErrorCode.INPUT_INVALID);
    			return false;
			}

			if(transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES || transactionType == TransactionType.TRANSFER || transactionType == TransactionType.PAYMENT || transactionType == TransactionType.REFUND){
				if(cashbackAmountDouble > 0){
					postErrorCode(ErrorCode.CASHBACK_NOT_SUPPORTED);
					return false;
				}
			}
			
			// A zero written with decimals, such as "0.00", is stored as "0" so
			// buildTransactionData pads it the same way as a plain zero.
			if(amountDouble == 0){
				amount = "0";
			}
			if(cashbackAmountDouble == 0){
				cashbackAmount = "0";
			}
			// Fields are written only after every check has passed, so a rejected call leaves the
			// earlier amounts in place.
			this.amount = amount;
			this.cashbackAmount = cashbackAmount;
			this.currencyCode = currencyCode;
			this.transactionType = transactionType;

			// Finishes a request that onAmountRequested left waiting for an amount.
			if(startPending){
				startTransaction();
			}
		}
		return true;
	}

	private void postBatteryStatus(BatteryLevel batteryLevel){
		handler.post(new BatteryLevelNotifier(this, batteryLevel));
	}

	protected final void postWarningText(String text){
		handler.post(new WarningTextNotifier(this, text));
	}

	protected final void postAlertText(String displayMsg){
		handler.post(new AlertTextNotifier(this, displayMsg));
	}

	protected final void postCancel(){
		handler.post(new CancelNotifier(this));
	}

	protected final void postCardMessage(String displayMsg){
		handler.post(new CardMessageNotifier(this, displayMsg));
	}

	protected final void postClear(){
		handler.post(new ClearNotifier(this));
	}

	protected final void postDisplayText(String displayMsg){
		handler.post(new DisplayTextNotifier(this, displayMsg));
	}

	protected final void postDone(){
		handler.post(new DoneNotifier(this));
	}

	protected final void postFinish(){
		handler.post(new FinishNotifier(this));
	}

	protected final void postTextMessage(String displayMsg){
		handler.post(new TextMessageNotifier(this, displayMsg));
	}

	protected final void postInfoText(String displayMsg){
		handler.post(new InfoTextNotifier(this, displayMsg));
	}

	protected final void postReset(){
		handler.post(new ResetNotifier(this));
	}

	protected final void postRefresh(){
		handler.post(new RefreshNotifier(this));
	}

	protected final void postStatusFlag(boolean success){
		handler.post(new StatusFlagCallback(this, success));
	}

	protected final void postStatusText(String output){
		handler.post(new StatusTextCallback(this, output));
	}

	/**
	 * Returns true at once when device data is already cached. Otherwise it sends command 80 with
	 * the ConfigFlags.deviceMode byte and blocks the calling thread until data arrives. It returns
	 * false only when the send fails, so it must not run on the Handler's thread, which has to
	 * stay free to deliver replies.
	 */
	protected final boolean requestAndWait(){
		if(receivedData != null){
			return true;
		}
		else{
			byte cmdId = (byte)80;
			byte[] data = new byte[]{ConfigFlags.deviceMode};
			if(sendRequest(new Command(cmdId, data))){
				synchronized(waitLock){
					try{
						// An interrupt ends the wait the same way a notify does and is still
						// reported as true. The data may have come before this wait began.
						while(receivedData == null){
							waitLock.wait();
						}
					}
					catch(InterruptedException e){
					}
					return true;
				}
			}
		}
		return false;
	}

	protected final void postStopped(){
		// Stops the connection's wait before telling the listener.
		connection.stopWaiting();
		handler.post(new StoppedNotifier(this));
	}

	protected final void dispatchRequest(Command cmd){
		// A cancelled reader ignores incoming commands until the next sendRequest clears the flag.
		if(cancelled){
			return;
		}

		// Command 0x4e is dropped while another command is current, with -1 meaning no command is
		// current.
		if(cmd.getCommandCode() == (byte)0x4e && connection.getCurrentCommandId() != (byte)-1){
			return;
		}

		// The connection's wait is ended when the command changes or the command carries status
		// 0x00. Repeats of the same command with another status leave it running.
		if(stateTracker.getCommandId() != cmd.getCommandCode() || cmd.getStatus() == (byte)0x00){
			connection.stopWaiting();
		}
		stateTracker.setCommand(cmd);
	}

	protected final void postBatchData(String output){
		// Also logs the batch data text before posting it.
		Logger.log("onReturnBatchData: " + output);
		handler.post(new BatchDataNotifier(this, output));
	}

	protected final void postTextPairEvent(String prompt, String listName){
		handler.post(new TextPairEventNotifier(this, prompt, listName));
	}

	protected final void postTable(Hashtable<String, String> settings){
		handler.post(new CheckCardNotifier(this, settings));
	}

	protected final void postToggle(boolean flag){
		handler.post(new ToggleCallback(this, flag));
	}

	protected final void postToggleWithText(boolean flag, String text){
		// Which toggle-with-text callback the listener gets depends on isSecondary.
		if(!isSecondary){
			handler.post(new ToggleTextCallback(this, flag, text));
		}
		else{
			handler.post(new SecondaryToggleTextCallback(this, flag, text));
		}
	}

	protected final void postToggleWithCode(boolean flag, String text, int code){
		handler.post(new ToggleCodeCallback(this, flag, text, code));
	}

	protected final void postDismissed(){
		// During an update, the dismissal ends it with a false result instead of notifying the
		// listener.
		if(ConfigFlags.busy){
			ConfigFlags.finishUpdate(false);
		}
		else{
			handler.post(new NoOpCommand(this));
		}
	}

	protected final void postPowerOff(){
		handler.post(new PowerOffNotifier(this));
	}

	protected final void postMessage(SwipeResult swipeResult){
		this.postMessageWithData(swipeResult, null);
	}

	protected final void postMessageWithData(SwipeResult swipeResult, Hashtable<String, String> decodeData){
		handler.post(new SwipeNotifier(this, swipeResult, decodeData));
	}

	/**
	 * Builds the transaction block: six bytes of amount, six of cashback, two of currency and one
	 * type byte, 15 in all. Each amount is zero-padded to 12 digits with the decimal point
	 * removed, then read as hex digits. For a two-decimal currency, "12.5" becomes "0000000012"
	 * plus "50", which gives the bytes 00 00 00 00 12 50. A type not handled here yields an empty
	 * array.
	 */
	protected final byte[] buildTransactionData(){
		String amount = this.amount;
		String cashbackAmount = this.cashbackAmount;
		String currencyCode = this.currencyCode;
		TransactionType transactionType = this.transactionType;

		int numOfDigitsOfDecimal = 2;
		// Unknown codes fall back to two decimals here, although setTransactionAmounts has already
		// rejected them.
		if(currencyDecimals.containsKey(currencyCode)){
			numOfDigitsOfDecimal = currencyDecimals.get(currencyCode);
		}

		String amountWithoutDecimalPoint = "";
		String amountDecimalPortion = "";
		int indexOfDecimalPoint = amount.indexOf(".");

		if(indexOfDecimalPoint != -1){
			amountWithoutDecimalPoint = amount.substring(0, indexOfDecimalPoint);
			amountDecimalPortion = amount.substring(indexOfDecimalPoint+1);
		}
		else{
			amountWithoutDecimalPoint = amount;
		}

		while(amountWithoutDecimalPoint.length() < 12-numOfDigitsOfDecimal){
			amountWithoutDecimalPoint = "0"+amountWithoutDecimalPoint;
		}
		while(amountDecimalPortion.length() < numOfDigitsOfDecimal){
			amountDecimalPortion += "0";
		}

		byte[] amountBytes = ByteUtils.hexToBytes(amountWithoutDecimalPoint+amountDecimalPortion);
		
		indexOfDecimalPoint = cashbackAmount.indexOf(".");

		if(indexOfDecimalPoint != -1){
			amountWithoutDecimalPoint = cashbackAmount.substring(0, indexOfDecimalPoint);
			amountDecimalPortion = cashbackAmount.substring(indexOfDecimalPoint+1);
		}
		else{
			amountWithoutDecimalPoint = cashbackAmount;
			// The fraction must be reset here because it still holds the amount's padded fraction.
			amountDecimalPortion = "";
		}

		while(amountWithoutDecimalPoint.length() < 12-numOfDigitsOfDecimal){
			amountWithoutDecimalPoint = "0"+amountWithoutDecimalPoint;
		}
		while(amountDecimalPortion.length() < numOfDigitsOfDecimal){
			amountDecimalPortion += "0";
		}

		byte[] cashbackAmountBytes = ByteUtils.hexToBytes(amountWithoutDecimalPoint+amountDecimalPortion);

		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		byte[] currencyCodeBytes = ByteUtils.hexToBytes(currencyCode);
		if(transactionType == TransactionType.GOODS){
			byteStream.write(amountBytes, 0, amountBytes.length);
			byteStream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x04);
		}
		else if(transactionType == TransactionType.SERVICES){
			byteStream.write(amountBytes, 0, amountBytes.length);
			byteStream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x08);
		}
		else if(transactionType == TransactionType.CASHBACK){
			byteStream.write(amountBytes, 0, amountBytes.length);
			byteStream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x02);
		}
		else if(transactionType == TransactionType.INQUIRY){
			// An inquiry sends zero bytes for both amounts, whatever was stored.
			byteStream.write(new byte[6], 0, 6);
			byteStream.write(new byte[6], 0, 6);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x06);
		}
		else if(transactionType == TransactionType.TRANSFER){
			byteStream.write(amountBytes, 0, amountBytes.length);
			byteStream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x10);
		}
		else if(transactionType == TransactionType.PAYMENT){
			byteStream.write(amountBytes, 0, amountBytes.length);
			byteStream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x12);
		}
		else if(transactionType == TransactionType.REFUND){
			byteStream.write(amountBytes, 0, amountBytes.length);
			byteStream.write(cashbackAmountBytes, 0, cashbackAmountBytes.length);
			byteStream.write(currencyCodeBytes, 0, currencyCodeBytes.length);
			byteStream.write(0x14);
		}

		return byteStream.toByteArray();
	}

	/**
	 * Sends the current 240-byte chunk of the data buffer.
	 */
	protected final void sendChunk(){
		// The offset is chunkIndex times 240, and the last slice may be shorter. With a 500-byte
		// buffer, chunks 0 and 1 send 240 bytes each and chunk 2 sends 20; chunk 3 would give
		// -220, so nothing is sent.
		int currentChunkSize = 240;
		if(chunkIndex*240+240 > dataBuffer.length){
			currentChunkSize = dataBuffer.length-chunkIndex*240;
		}
		if(currentChunkSize > 0){
			final byte[] dataChunk = new byte[currentChunkSize];
			System.arraycopy(dataBuffer, chunkIndex*240, dataChunk, 0, currentChunkSize);
			// The state tracker is reset before the send thread starts, so replies to this chunk
			// are tracked from a clean state.
			stateTracker.reset();

			new Thread(new SendChunkTask(this, dataChunk, currentChunkSize)).start();
		}
	}

	/**
	 * Like the other start methods: when HeadsetReceiver.isPlugged returns false, the listener
	 * gets a not-ready notice. While ConfigFlags.busy is set, only DEVICE_BUSY is posted. The work
	 * itself runs on a new thread.
	 */
	public void startCheckCard(Hashtable<String, String> params){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			// A missing checkCardTimeout makes parseInt throw, which is reported as INPUT_INVALID.
			// orderID and randomNumber may be null and are passed on as they are.
			String checkCardTimeoutStr = params.get("checkCardTimeout");
			String orderID = params.get("orderID");
			String randomNumber = params.get("randomNumber");
			if(randomNumber != null){
				if(checkCardTimeoutStr == null || randomNumber == null){
					postErrorCode(ErrorCode.INPUT_INVALID);
					return;
				}
			}

			int checkCardTimeout = -1;
			try{
				checkCardTimeout = Integer.parseInt(checkCardTimeoutStr);
			}
			catch(Exception e){
		    	postErrorCode(ErrorCode.INPUT_INVALID);
		    	return;
			}

			// Timeouts must be between 1 and 65535.
			if(checkCardTimeout <= 0 || checkCardTimeout > 65535){
		    	postErrorCode(ErrorCode.INPUT_OUT_OF_RANGE);
		    	return;
			}
			stateTracker.reset();
			new Thread(new StartCommandRunnable(this, checkCardTimeout, orderID, randomNumber)).start();
		}
	}

	/**
	 * Starts the amount-sending runnable once an amount is stored; onAmountRequested and
	 * setTransactionAmounts are its only callers.
	 */
	private void startTransaction(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new ResetTransactionRunnable(this)).start();
		}
	}

	protected final void postFlagEvent(boolean flag){
		handler.post(new FlagEventNotifier(this, flag));
	}

	public void startEmvTransaction(Hashtable<String, String> params){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			// A missing emvOption counts as empty, which is accepted along with START and
			// START_WITH_FORCE_ONLINE.
			String emvOption = (params.get("emvOption")) == null ? "" : params.get("emvOption");
		String terminalTime = params.get("terminalTime");
		String checkCardTimeoutStr = params.get("checkCardTimeout");
		String setAmountTimeoutStr = params.get("setAmountTimeout");
		String selectApplicationTimeoutStr = params.get("selectApplicationTimeout");
		String finalConfirmTimeoutStr = params.get("finalConfirmTimeout");
		String onlineProcessTimeoutStr = params.get("onlineProcessTimeout");
		String randomNumber = params.get("randomNumber");
		String orderID = params.get("orderID");

		if(!emvOption.equals("START") && !emvOption.equals("START_WITH_FORCE_ONLINE") && !emvOption.equals("")){
			postErrorCode(ErrorCode.INPUT_INVALID);
			return;
		}
		
		if(terminalTime != null && terminalTime.length() != 12){
			postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
			return;
		}
					
		int checkCardTimeout = -1;
		int setAmountTimeout = -1;
		int selectApplicationTimeout = -1;
		int finalConfirmTimeout = -1;
		int onlineProcessTimeout = -1;

		// The five timeouts are all-or-none. If any is given, all must be present, numeric and
		// between 1 and 65535. If none is given, each stays -1 for the runnable.
		if(checkCardTimeoutStr != null || setAmountTimeoutStr != null || selectApplicationTimeoutStr != null || finalConfirmTimeoutStr != null || onlineProcessTimeoutStr != null){
			if(checkCardTimeoutStr == null || setAmountTimeoutStr == null || selectApplicationTimeoutStr == null || onlineProcessTimeoutStr == null || finalConfirmTimeoutStr == null){
				postErrorCode(ErrorCode.INPUT_INVALID);
				return;
			}
			try{
				checkCardTimeout = Integer.parseInt(checkCardTimeoutStr);
				setAmountTimeout = Integer.parseInt(setAmountTimeoutStr);
				selectApplicationTimeout = Integer.parseInt(selectApplicationTimeoutStr);
				finalConfirmTimeout = Integer.parseInt(finalConfirmTimeoutStr);
				onlineProcessTimeout = Integer.parseInt(onlineProcessTimeoutStr);
			}
			catch(Exception e){
		    	postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
		    	return;
			}
			if(checkCardTimeout <= 0 || checkCardTimeout > 65535 || setAmountTimeout <= 0 || setAmountTimeout > 65535 || selectApplicationTimeout <= 0 || selectApplicationTimeout > 65535 || finalConfirmTimeout <= 0 || finalConfirmTimeout > 65535 || onlineProcessTimeout <= 0 || onlineProcessTimeout > 65535){
				postErrorCode(ErrorCode.INPUT_OUT_OF_RANGE);
				return;
			}
		}

		try{
			byte[] terminalTimeBytes = null;
			if(terminalTime != null){
				// Each two-character pair of terminalTime is parsed as a decimal number, not hex,
				// so "123456789012" gives the bytes 12, 34, 56, 78, 90, 12. A non-digit pair
				// throws and is reported as INPUT_INVALID_FORMAT.
				terminalTimeBytes = new byte[terminalTime.length()/2];
				for(int i = 0; i < terminalTime.length()-1; i+=2){
					terminalTimeBytes[i/2] = (byte)(Integer.parseInt(terminalTime.substring(i, i+2)));
				}
			}
			new Thread(new StartCheckCardRunnable(this, emvOption, terminalTimeBytes, setAmountTimeout, checkCardTimeout, selectApplicationTimeout, finalConfirmTimeout, onlineProcessTimeout, orderID, randomNumber)).start();
		}catch(Exception e){
			postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
		}
		}
	}

	public void selectOption(int index){
		// The index is checked against the size of the last posted option list. An out-of-range
		// choice also cancels the operation, and the range check runs before the plug check.
		if(index < 0 || index >= optionCount){
			postErrorCode(ErrorCode.INPUT_OUT_OF_RANGE);
			startCancel();
			return;
		}
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new IndexCommandRunnable(this, index)).start();
		}
	}

	public void startDeviceCheck(boolean enablePrompts){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new ToggleRunnable(this, enablePrompts)).start();
		}
	}

	public void startPinEntry(String pin){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else if(!Pattern.matches("\\d{4,12}", pin)){
			postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
			startSwipeCheck();
		}
		else{
			new Thread(new NumericInputRunnable(this, pin)).start();
		}
	}

	public void startDataSession(String data){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new ShowTextRunnable(this, data)).start();
		}
	}

	public void startHexSend(String hexCommandStr){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}

		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			// Exactly 12 characters are required. Like terminalTime, each pair is parsed as a
			// decimal number into one of six bytes.
			if(hexCommandStr.length() != 12){
				postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
				return;
			}
			byte[] hexCommand;

			try{
				hexCommand = new byte[hexCommandStr.length()/2];
				for(int i = 0; i < hexCommandStr.length()-1; i+=2){
					hexCommand[i/2] = (byte)(Integer.parseInt(hexCommandStr.substring(i, i+2)));
				}	
			}
			catch(Exception e){
				postErrorCode(ErrorCode.INPUT_INVALID_FORMAT);
				return;
			}

			new Thread(new SendRawRunnable(this, hexCommand)).start();
		}
	}

	public void startCommandSession(String hexCommand){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new DisplayRunnable(this, hexCommand)).start();
		}
	}

	protected final void postAlertSelect(){
		handler.post(new EmptyRunnable(this));
	}

	protected final void postTextMessageVar(String text){
		handler.post(new PromptTextCallback(this, text));
	}

	public void startOnlineCheck(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			stateTracker.reset();
			new Thread(new StopRunnable(this)).start();
		}
	}

	public void startVerifyPin(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			stateTracker.reset();
			new Thread(new EnableRunnable(this)).start();
		}
	}

	public void release(){
		// Stops the connection and card session, cancels any update in progress, unregisters the
		// headset receiver and restores the saved music volume. The unregister exception is
		// swallowed so that a receiver which was never registered does not stop the volume from
		// being restored.
		connection.stop();
		cardSession.stop();
		if(ConfigFlags.busy){
			ConfigFlags.cancelUpdate();
		}
		try{
			context.unregisterReceiver(headsetReceiver);
		}
		catch(Exception e){
		}
		
		((AudioManager)context.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
	}
	
	public void initialize(){
		AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Saved so release can put the music stream back to this level.
		savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

		IntentFilter filter;
		filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// This receiver is the one every start method asks, through HeadsetReceiver.isPlugged,
		// whether the reader is plugged in.
		headsetReceiver = new HeadsetReceiver(this, this, (byte)0);
		context.registerReceiver(headsetReceiver, filter);

		// On one specific device model the ring volume is stepped one level away and straight
		// back, leaving the final level unchanged; when it is zero it goes up first so it never
		// drops below zero.
		if(Build.MODEL.equalsIgnoreCase("SM-N9002")){
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
			if(volume > 0){
				audioManager.setStreamVolume(AudioManager.STREAM_RING, volume-1, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
			}
			else{
				audioManager.setStreamVolume(AudioManager.STREAM_RING, volume+1, 0);
				audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);
			}
		}

		// Connection and card session start only after the receiver is registered and volumes are
		// set.
		connection.start();
		cardSession.start();
	}

	private void sendNextCommand(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new SendCommandTask(this)).start();
		}
	}

	public void setCommandTable(Hashtable<Integer, String[]> commandTable){
		// Every check runs before any batch field changes, so a rejected table leaves the previous
		// batch untouched.
		if(commandTable == null || commandTable.size() == 0){
			postErrorCode(ErrorCode.INPUT_INVALID);
			return;
		}

		ArrayList<String> tmpCommandData = new ArrayList<String>();
		Object[] objects = commandTable.keySet().toArray();
		// Keys are sent in ascending order whatever order the table holds them in. Each entry must
		// hold three non-empty strings: a 2-character part, a 14-character part and an even-length
		// part, which are concatenated into one command.
		Arrays.sort(objects);
		for(int i = 0; i < objects.length; i++){
			String[] commands = commandTable.get(objects[i]);
			if(commands == null || commands.length != 3){
				postErrorCode(ErrorCode.INPUT_INVALID);
				return;
			}
			for(int j = 0; j < commands.length; j++){
				if(commands[j] == null || commands[j].length() == 0){
					postErrorCode(ErrorCode.INPUT_INVALID);
					return;
				}
			}
			if(commands[0].length() != 2){
				postErrorCode(ErrorCode.INPUT_INVALID);
				return;
			}
			if(commands[1].length() != 14){
				postErrorCode(ErrorCode.INPUT_INVALID);
				return;
			}
			if(commands[2].length()%2 != 0){
				postErrorCode(ErrorCode.INPUT_INVALID);
				return;
			}
			tmpCommandData.add(commands[0]+commands[1]+commands[2]);
		}

		// Resets the batch: index 0, codes and commands aligned by sorted key, and a fresh
		// response table, then the first command is sent. storeResponse continues the chain.
		commandIndex = 0;

		commandCodes = new int[tmpCommandData.size()];
		for(int i = 0; i < objects.length; i++){
			commandCodes[i] = (Integer)objects[i];
		}
		commandData = new String[tmpCommandData.size()];
		for(int i = 0; i < tmpCommandData.size(); i++){
			commandData[i] = tmpCommandData.get(i);
		}
		responses = new Hashtable<Integer, String>();

		sendNextCommand();
	}

	public void startInitialize(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			stateTracker.reset();
			new Thread(new CancelCommandRunnable(this)).start();
		}
	}

	public void startCancel(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new ZeroCommandRunnable(this)).start();
		}
	}

	public void abort(){
		// Sets the cancel flag and ends the connection's wait. The flag stays set until the next
		// sendRequest clears it.
		cancelled = true;
		connection.stopWaiting();
	}

	public void startSwipeCheck(){
		if(!HeadsetReceiver.isPlugged(headsetReceiver)){
			postNotReady();
			return;
		}
		if(ConfigFlags.busy){
			postErrorCode(ErrorCode.DEVICE_BUSY);
		}
		else{
			new Thread(new CancelInputRunnable(this)).start();
		}
	}

	/**
	 * Sends the stored amount, or asks the listener for one and sends it once it is set.
	 */
	protected final void onAmountRequested(){
		if(transactionType != null){
			startTransaction();
		}
		else{
			startPending = true;
			handler.post(new BeginNotifier(this));
		}
	}

	/**
	 * Stores the application context so the reader does not hold on to an activity.
	 * syncDeviceState runs before the connection and card session exist, so it only reloads
	 * ConfigFlags. The new connection, session and tracker then replace the static ones and are
	 * shared with ConfigFlags and ByteUtils.
	 */
	public EmvReader(Context context, EventListener listener){
    	this.context = context.getApplicationContext();
        EmvReader.listener = listener;

    	syncDeviceState();
		Logger.init();
		ByteUtils.reader = this;

		connection = new DeviceConnection(this, this.context);
		cardSession = new CardSession(this);
		stateTracker = new StateTracker(this);

		ConfigFlags.reader = this;
		ConfigFlags.connection = connection;
		ConfigFlags.cardSession = cardSession;
		ConfigFlags.context = this.context;
    }
}

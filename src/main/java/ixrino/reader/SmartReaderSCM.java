package ixrino.reader;

import java.nio.ByteBuffer;
import java.util.List;

import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.TerminalFactory;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;

/**
 * Klasse zum auslesen eines RFID Tag Tags
 */
public class SmartReaderSCM extends SmartReader
{

	/**
	 * This class keeps its own values, keys, terminal, uid and data. SmartReader's private fields
	 * of the same names are separate, and the methods below never touch them.
	 */
	private byte[] values = { 4, 5, 6, 8, 9, 10, 12, 13, 14, 16, 17, 18, 20,
			21, 22, 24, 25, 26, 28, 29, 30, 32, 33, 34, 36, 37, 38, 40, 41, 42,
			44, 45, 46, 48, 49, 50, 52, 53, 54, 56, 57, 58, 60, 61, 62 };

	private byte[] keys = { 3, 7, 11, 15, 19, 23, 27, 31, 35, 39, 43, 47, 51,
			55, 59, 63 };

	// Key A der Karten (6 Byte)
	private byte[] keyA = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	private String uid;
	private String data;

	/**
	 * Both constructors first run SmartReader() implicitly, which puts the last listed terminal
	 * into SmartReader's own field. getUID is not overridden and uses that terminal even when a
	 * name was given here; getUIDTag uses this field.
	 */
	private CardTerminal terminal = null;

	public SmartReaderSCM() throws CardException
	{
		TerminalFactory factory = TerminalFactory.getDefault();

		List<CardTerminal> terminals = factory.terminals().list();

		String readerName = "";

		/*
		 * Der zuletzt gelistete Leser wird verwendet
		 */
		for (int i = 0; i < terminals.size(); i++) {
			readerName = terminals.get(i).toString()
					.substring(terminals.get(i).toString().length() - 2);
			// Each pass overwrites terminal, so the last listed terminal wins.
			this.terminal = terminals.get(i);
		}
	}

	public String getUIDTag() throws CardException
	{
		System.out.println("Waiting for a card..");
		// Waits only 200 ms. Without a card, connect then throws CardException.
		this.terminal.waitForCardPresent(200);

		Card card = this.terminal.connect("T=1");
		CardChannel channel = card.getBasicChannel();

		System.out.println("READ UID: " + channel);
		byte[] baReadUID = new byte[5];
		baReadUID = new byte[] { (byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00 };

		// Calls this class's private send, not SmartReader's.
		this.uid = send(baReadUID, channel);

		System.out.println("UID: " + this.uid);
		card.disconnect(true);
		return this.uid;
	}

	public SmartReaderSCM(String name) throws CardException
	{
		TerminalFactory factory = TerminalFactory.getDefault();

		List<CardTerminal> terminals = factory.terminals().list();

		String readerName = "";

		/*
		 * Herausfiltern des NFC Readers
		 */
		for (int i = 0; i < terminals.size(); i++) {
			readerName = terminals.get(i).getName();
			// Names match ignoring case. If several match, the last one is kept.
			if (readerName.equalsIgnoreCase(name)) {
				this.terminal = terminals.get(i);
				System.out.println("SMARTREADER READER: "
						+ this.terminal.getName());
			}
		}
	}

	/**
	 * Sende Kommando and Leser
	 * 
	 * @param cmd Kommando was an Leser gesendet wird
	 * @param channel RFID Channel
	 * @return Status der Operation, null wenn das Senden fehlschlägt
	 */
	private String send(byte[] cmd, CardChannel channel)
	{
		String res = "";
		// 258 bytes leave room for 256 data bytes plus the two trailing status bytes.
		byte[] baResp = new byte[0x102];

		ByteBuffer bufCmd = ByteBuffer.wrap(cmd);
		ByteBuffer bufResp = ByteBuffer.wrap(baResp);

		int output = 0;

		try {
			// A failed transmit is printed and gives null, as a failed read does.
			output = channel.transmit(bufCmd, bufResp);
		} catch (CardException ex) {
			ex.printStackTrace();
			return null;
		}

		for (int i = 0; i < output; i++) {
			res = res + String.format("%02X", baResp[i]);
		}

		// Entferne die letzten 4 Stellen
		res = res.substring(0, res.length() - 4);

		return res;
	}

	/**
	 * Schreibe Daten auf RFID-Karte
	 * 
	 * @param lsb Speicheradresse auf welcher die Daten geschrieben werden
	 * @param data Daten welche auf die Karte geschrieben werden
	 * @return true bei erfolg sonst false
	 * @throws CardException
	 */
	@Override
	public boolean write(byte lsb, byte[] data) throws CardException
	{
		/*
		 * Daten muessen genau 16 Byte lang sein
		 */
		if (data.length == 16) {
			System.out.println("Waiting for a card..");
			// The wait result is not checked. Without a card after 10 s, connect throws
			// CardException.
			this.terminal.waitForCardPresent(10000);

			Card card = this.terminal.connect("T=1");
			CardChannel channel = card.getBasicChannel();

			byte[] baLoadKey = new byte[12];
			// Loads keyA from this class instead of fixed key bytes.
			baLoadKey = new byte[] { (byte) 0xFF, (byte) 0x82, (byte) 0x20,
					(byte) 0x60, (byte) 0x06, this.keyA[0], this.keyA[1],
					this.keyA[2], this.keyA[3], this.keyA[4], this.keyA[5] };

			System.out.println("LOAD KEY: " + send(baLoadKey, channel));

			ByteBuffer.wrap(this.values);

			// Addresses not listed in values return false without sending a write.
			if (checkLSB(lsb)) {
				byte[] baAuth = new byte[7];
				baAuth = new byte[] { (byte) 0xFF, (byte) 0x88, 0x00, lsb,
						(byte) 0x60, 0x00 };

				// The AUTH response is not checked. true below only means the write was
				// transmitted.
				send(baAuth, channel);

				byte[] baResp = new byte[0x102];
				byte[] baWrite = new byte[] { (byte) 0xFF, (byte) 0xD6, 0,
						lsb, 16, data[0], data[1], data[2], data[3], data[4],
						data[5], data[6], data[7], data[8], data[9], data[10],
						data[11], data[12], data[13], data[14], data[15] };

				ByteBuffer bufCmd = ByteBuffer.wrap(baWrite);
				ByteBuffer bufResp = ByteBuffer.wrap(baResp);
				try {
					channel.transmit(bufCmd, bufResp);

					HexBinaryAdapter hb = new HexBinaryAdapter();
					System.out.println("WRITERESP: " + hb.marshal(baResp));

				} catch (CardException exc) {
					exc.printStackTrace();
					card.disconnect(true);
					return false;
				}
				card.disconnect(true);
				return true;
			}
			card.disconnect(true);
		} else {
			System.out.println("Daten zu kurz !!!!");
		}
		return false;
	}

	/**
	 * Lese Daten von einem RFID-Smartcard Tag
	 * 
	 * @param lsb Speicheradresse von welche die Daten gelesen werden
	 * @return ByteArray 16 Byte welche gelesen wurden
	 * @throws CardException
	 */
	@Override
	public byte[] read(byte lsb) throws CardException
	{
		System.out.println("Waiting for a card..");
		this.terminal.waitForCardPresent(10000);

		Card card = this.terminal.connect("T=1");
		CardChannel channel = card.getBasicChannel();

		byte[] baLoadKey = new byte[12];
		// Also loads keyA.
		baLoadKey = new byte[] { (byte) 0xFF, (byte) 0x82, (byte) 0x00,
				(byte) 0x60, (byte) 0x06, this.keyA[0], this.keyA[1],
				this.keyA[2], this.keyA[3], this.keyA[4], this.keyA[5] };

		System.out.println("read LOAD KEY: " + send(baLoadKey, channel));

		ByteBuffer.wrap(this.values);

		if (checkLSB(lsb)) {
			byte[] baAuth = new byte[7];
			baAuth = new byte[] { (byte) 0xFF, (byte) 0x88, 0x00, lsb,
					(byte) 0x60, 0x00 };

			System.out.println("read AUTH: " + send(baAuth, channel));

			byte[] baResp = new byte[0x102];
			byte[] baRead = new byte[] { (byte) 0xFF, (byte) 0xB0, 0, lsb, 16 };

			ByteBuffer bufCmd = ByteBuffer.wrap(baRead);
			ByteBuffer bufResp = ByteBuffer.wrap(baResp);
			try {
				int count = channel.transmit(bufCmd, bufResp);
				String res = "";
				for (int i = 0; i < count; i++) {
					res = res + String.format("%02X", baResp[i]);
				}

				res = res.substring(0, res.length() - 4);
				System.out.println("READ: " + res);

			} catch (CardException exc) {
				exc.printStackTrace();
				card.disconnect(true);
				return null;
			}

			// Copies bytes 0 to 15, the data without the status bytes, by absolute index.
			byte[] returnBuffer = new byte[16];
			for (int i = 0; i < returnBuffer.length; i++) {
				returnBuffer[i] = bufResp.get(i);
			}
			card.disconnect(true);
			return returnBuffer;
		} else {
			// Addresses outside values give null.
			System.out.println(lsb + " nicht in Values vorhanen");
		}
		card.disconnect(true);
		return null;
	}

	/**
	 * Lese Daten von einem RFID-Smartcard KeyTag
	 * 
	 * @param lsb Speicheradresse von welche die Daten gelesen werden
	 * @return ByteArray 16 Byte welche gelesen wurden
	 * @throws CardException
	 */
	@Override
	public byte[] readKeyData(byte lsb) throws CardException
	{
		System.out.println("Waiting for a card..");
		this.terminal.waitForCardPresent(10000);

		Card card = this.terminal.connect("T=1");
		CardChannel channel = card.getBasicChannel();

		byte[] baLoadKey = new byte[12];
		// Unlike write and read, this sends fixed key bytes rather than keyA, the same bytes as
		// SmartReader.readKeyData.
		baLoadKey = new byte[] { (byte) 0xFF, (byte) 0x82, (byte) 0x20,
				(byte) 0x1A, (byte) 0x06, (byte) 0xFF, (byte) 0x01,
				(byte) 0x01, (byte) 0x01, (byte) 0x01, (byte) 0x01 };

		System.out.println("LOAD KEY: " + send(baLoadKey, channel));

		ByteBuffer.wrap(this.values);

		// Checks keys instead of values, so only the addresses listed in keys are read here.
		if (checkKeyLSB(lsb)) {
			byte[] baAuth = new byte[7];
			baAuth = new byte[] { (byte) 0xFF, (byte) 0x88, 0x00, lsb,
					(byte) 0x60, 0x00 };

			send(baAuth, channel);

			byte[] baResp = new byte[0x102];
			byte[] baRead = new byte[] { (byte) 0xFF, (byte) 0xB0, 0, lsb, 16 };

			ByteBuffer bufCmd = ByteBuffer.wrap(baRead);
			ByteBuffer bufResp = ByteBuffer.wrap(baResp);
			try {
				int count = channel.transmit(bufCmd, bufResp);
				String res = "";
				for (int i = 0; i < count; i++) {
					res = res + String.format("%02X", baResp[i]);
				}

				res = res.substring(0, res.length() - 4);
				System.out.println("READKEY: " + res);

			} catch (CardException exc) {
				exc.printStackTrace();
				card.disconnect(true);
				return null;
			}

			byte[] returnBuffer = new byte[16];
			for (int i = 0; i < returnBuffer.length; i++) {
				returnBuffer[i] = bufResp.get(i);
			}
			card.disconnect(true);
			return returnBuffer;
		} else {
			System.out.println(lsb + " nicht in Values vorhanen");
		}
		card.disconnect(true);
		return null;
	}

	/**
	 * Returns this class's data field, not SmartReader's.
	 */
	@Override
	public String getData()
	{
		return this.data;
	}

	/**
	 * Prüfe ob die lsb in den werten vorkommt
	 * 
	 * @param lsb
	 * @return true wenn enthalten sonst false
	 */
	private boolean checkLSB(byte lsb)
	{
		// Uses this class's values, which hold the same numbers as SmartReader's.
		for (int i = 0; i < this.values.length; i++)
			if (this.values[i] == lsb)
				return true;
		return false;
	}

	/**
	 * Prüfe ob die lsb in den Keywerten vorkommt
	 * 
	 * @param lsb
	 * @return true wenn enthalten sonst false
	 */
	private boolean checkKeyLSB(byte lsb)
	{
		for (int i = 0; i < this.keys.length; i++)
			if (this.keys[i] == lsb)
				return true;
		return false;
	}
}

/*
 * Runs a looper thread that talks to an NFC tag by writing a command as one MIME NDEF record, then
 * polling the tag until it returns decodable response records, which are posted to the GUI
 * handler. The tag, its Ndef handle and both handlers are static, so every instance shares them. A
 * Tag message first checks the tag type and lock bits through MifareUltralight, then fetches
 * responses. Later Command messages reuse the stored Ndef. Results reach the GUI as Response
 * objects, string resource ids for errors, or null after an I/O failure.
 */
package com.jalrera.kiss.view10;

import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.jalrera.kiss.view10.Message.Command.Command;
import com.jalrera.kiss.view10.Message.Command.GetConfigCommand;
import com.jalrera.kiss.view10.Message.Response.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class CommunicationThread extends Thread {
	/**
	 * Null until run() has prepared the looper, so getHandler() returns null if it is called
	 * before the thread is running.
	 */
	private static Handler myHandler;
	private static Handler guiHandler;
	private static Tag tag;
	private static Ndef ndef;

	CommunicationThread(Handler guiHandler) {
		super();
		CommunicationThread.guiHandler = guiHandler;
	}

	private static List<Response> writeReadNdef(byte[] payload,
			boolean readCachedOnly) {
		List<Response> responseList = null;

		try {
			ndef.connect();

			try {
				writeNdef(payload);
				// Up to 10 polls, each after a 99 ms pause, so a silent tag gets roughly one
				// second before the list comes back null or empty.
				int retries = 10;
				while (retries > 0
						&& (responseList == null || responseList.size() == 0)) {
					try {
						Thread.sleep(99);
					} catch (InterruptedException e) {
						// Nothing to do
					}
					responseList = readNdef(readCachedOnly);
					retries--;
					// Only the first poll may use the message cached when the tag was found. Later
					// polls read the tag again to see its reply.
					readCachedOnly = false;
				}
			} finally {
				ndef.close();
			}
		} catch (NullPointerException | IOException | IllegalStateException e) {
			// Failures are only logged, so callers get null or the last, usually empty, list, and
			// must treat both as no answer.
			Log.e("writeReadNdef", e.toString());
		}
		return responseList;
	}

	private static void writeNdef(byte[] payload) throws IOException {
		NdefRecord record;
		NdefMessage message;

		// The command goes out as a single record with MIME type "n/p". readNdef looks only at
		// MIME records.
		record = NdefRecord.createMime("n/p", payload);
		message = new NdefMessage(new NdefRecord[] { record });
		try {
			Log.d("writeNdef", message.toString());
			ndef.writeNdefMessage(message);
		} catch (FormatException e) {
			Log.e("writeNdef", e.toString());
		}
	}

	private static List<Response> readNdef(boolean readCachedOnly)
			throws IOException {
		List<Response> responseList = new ArrayList<>();

		try {
			NdefMessage message;
			if (readCachedOnly) {
				message = ndef.getCachedNdefMessage();
			} else {
				message = ndef.getNdefMessage();
			}
			if (message != null) {
				NdefRecord[] records = message.getRecords();
				for (NdefRecord record : records) {
					byte[] payload = record.getPayload();
					// A payload needs at least two bytes, and byte 1 must equal 1 to count as a
					// response. Other values, such as our own command read back, are skipped.
					if (record.getTnf() != NdefRecord.TNF_MIME_MEDIA) {
						Log.d("readNdef", "Skipping a non-mime record");
					} else if (payload == null || payload.length < 2) {
						Log.v("readNdef", "Empty record or record too short. Ignored.");
					} else if (payload[1] != 1) {
						// Not a response to read. This seems to be our own
						// command re-read
						Log.d("readNdef", "Tag byte not 1. Did we read back our own command?");
					} else {
						// Looks like a response
						Response r = Response.decode(payload);
						// Payloads that Response.decode turns into null are left out, so the list
						// can be empty even when records were read.
						if (r != null) {
							Log.d("readNdef", r.toString());
							responseList.add(r);
						}
					}
				}
			}
		} catch (FormatException e) {
			// A malformed message returns only the responses gathered before the error, often
			// none.
			Log.v("readNdef", e.toString());
		}
		return responseList;
	}

	/**
	 * Each result becomes one message whose obj the GUI handler must sort into an Integer resource
	 * id, a Response, or null.
	 */
	private static void report(Object obj) {
		Message msg = Message.obtain();
		msg.obj = obj;
		guiHandler.sendMessage(msg);
	}

	@Override
	public void run() {
		// prepare() must run before the handler is created, because a Handler built without
		// arguments binds to the current thread's looper. loop() then blocks for the life of the
		// thread.
		Looper.prepare();
		myHandler = new WorkerThreadHandler();
		Looper.loop();
	}

	Handler getHandler() {
		return myHandler;
	}

	private static class WorkerThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Non-Tag messages are dropped until a tag has provided an Ndef. A Tag is always
			// processed.
			if ((ndef == null || msg.obj == null) && !(msg.obj instanceof Tag)) {
				// No tag available yet and no new tag given: ignore
			} else {
				try {
					if (msg.obj instanceof Tag) {
						// Version info from an earlier tag is reset, because the new tag may
						// differ.
						com.jalrera.kiss.view10.Message.Message.hwVersion = com.jalrera.kiss.view10.Message.Message.HwVersion.UNKNOWN;
						com.jalrera.kiss.view10.Message.Message.swVersion = com.jalrera.kiss.view10.Message.Message.SwVersion.UNKNOWN;

						tag = (Tag) msg.obj;
						ndef = Ndef.get(tag);

						// Tag tech: Prepare tag for communication
						if (BlockLockBits()) {

							if (ndef == null) {
								report(R.string.error_noNdefFound_message);
							} else {
								// First try the cached message, then ask for the config
								List<Response> responseList = writeReadNdef(
										null, true);
								if (responseList == null
										|| responseList.size() == 0) {
									// If the cached message holds no response, a config request is
									// written and the tag is polled for its reply.
									responseList = writeReadNdef(
											new GetConfigCommand().encode(),
											true);
								}
								if (responseList == null
										|| responseList.size() == 0) {
									// Didn't receive config
									report(R.string.error_noNdefFound_message);
								} else {
									for (Response r : responseList) {
										Log.d("response", r.getId().toString());
										report(r);
									}
								}
							}
						}
					} else if (msg.obj instanceof Command) {
						Command command = (Command) msg.obj;
						Log.d("command", command.getId().toString());

						List<Response> responseList = writeReadNdef(
								command.encode(), false);

						// A null list from writeReadNdef throws NullPointerException here, which
						// the catch below handles like an I/O error.
						for (Response r : responseList) {
							Log.d("response", r.getId().toString());
							report(r);
						}

					} else if (msg.obj instanceof Boolean) {
						// A Boolean only opens and closes a connection when none is open. No data
						// is exchanged.
						if (!ndef.isConnected()) {
							ndef.connect();
							ndef.close();
						}
					}

				} catch (NullPointerException | IOException e) {
					report(null);
					tag = null;
					// With tag and ndef cleared, Command messages are ignored until a new Tag
					// arrives.
					ndef = null;
				}
			}
		}
	}

	private static boolean CheckType(MifareUltralight mifareUltralight)
			throws IOException {
		// GET_VERSION command; the version data must match the supported tag
		byte[] response = mifareUltralight.transceive(new byte[] { 0x60 });
		// Only an 8-byte reply whose bytes 0–3 and 7 match passes. Bytes 4–6 are not checked.
		if (response == null || response.length != 8 || response[0] != 0
				|| response[1] != 4 || response[2] != 4 || response[3] != 6
				|| response[7] != 3) {
			return false;
		}
		return true;
	}

	private static boolean CheckStaticLockBits(MifareUltralight mifareUltralight)
			throws IOException {
		// readPages returns four pages (16 bytes) starting at page 2. Only the first page is used.
		byte[] byteArray = mifareUltralight.readPages(2);

		// Any of the upper five bits set in byte 2, or any bit in byte 3, fails without writing.
		// For example, byte 2 of 0x03 passes and is rewritten as 0x07, while 0x08 fails.
		if (byteArray == null || byteArray.length != 4 * 4
				|| (byteArray[2] & 0xF8) != 0 || (byteArray[3] != 0)) {
			return false;
		}

		// Set the three low lock bits of page 2
		if ((byteArray[2] & 0x07) != 0x07) {
			byte[] pageData = new byte[4];
			// The other three bytes of page 2 are written back unchanged.
			System.arraycopy(byteArray, 0, pageData, 0, pageData.length);
			pageData[2] = 0x07;

			mifareUltralight.writePage(2, pageData);
		}
		return true;
	}

	private static boolean CheckDynamicLockBits(
			MifareUltralight mifareUltralight) throws IOException {
		boolean rc = false;

		byte[] byteArray = mifareUltralight.readPages(226);

		// Byte 0 must be zero and the low six bits of byte 1 clear. Otherwise the method returns
		// false and writes nothing.
		if (!(byteArray == null || byteArray.length != 4 * 4
				|| byteArray[0] != 0 || (byteArray[1] & 0x3F) != 0)) {
			rc = true;

			// Set the seven low bits of byte 2 of page 226
			if ((byteArray[2] & 0x7F) != 0x7F) {
				byte[] pageData = new byte[4];
				System.arraycopy(byteArray, 0, pageData, 0, pageData.length);
				pageData[2] = 0x7F;

				mifareUltralight.writePage(226, pageData);
			}
		}
		return rc;
	}

	private static boolean BlockLockBits() {
		boolean rc = true;

		// If the tag lacks MifareUltralight support, get() returns null. connect() then throws
		// NullPointerException, which is caught, and the method returns false without reporting
		// anything.
		MifareUltralight mifareUltralight = MifareUltralight.get(tag);

		try {
			mifareUltralight.connect();
			if (mifareUltralight.isConnected()) {

				try {
					// Check type of tag
					if (CheckType(mifareUltralight)) {
						// The dynamic check runs first, so if it fails, the short-circuit skips
						// the static check and its write.
						rc = CheckDynamicLockBits(mifareUltralight)
								&& CheckStaticLockBits(mifareUltralight);

						if (!rc) {
							report(R.string.error_lockBitsSet_message);
						}
					} else {
						report(R.string.error_noNtag_message);
						rc = false;
					}

				} finally {
					mifareUltralight.close();
				}
			} else {
				rc = false;
			}
		} catch (NullPointerException | IOException | IllegalStateException e) {
			Log.e("BlockLockBits", e.toString());
			rc = false;
		}
		return rc;
	}
}

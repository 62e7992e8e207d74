/*
 * Runs a worker thread that opens a USB device, configures it through vendor control transfers,
 * then polls it every 25 ms for bytes, scanning them for 10-byte remote-command frames and
 * announcing results as broadcast intents. run() calls initUsb, initUart and optionally initGpio
 * in that order, then loops. Each poll samples the jack-detect register and broadcasts changes
 * with a debounce, then appends new bytes to a 20-byte buffer. Once at least a frame's worth has
 * arrived, the buffer goes to checkFrameForCommands, which returns how many unconsumed bytes it
 * left at the buffer's start. Any failed control transfer ends the thread with an error broadcast,
 * and interrupt() requests a normal stop.
 */
package fr.brateria.uartreceiver;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class UartConnection extends Thread {
	private static final String LOG_TAG = UartConnection.class.getSimpleName();

	static final String ACTION_CONNECTED = "fr.brateria.uartreceiver.Connected";
	static final String ACTION_DISCONNECTED = "fr.brateria.uartreceiver.Disconnected";
	static final String ACTION_JACK_CONNECTED = "fr.brateria.uartreceiver.JackConnected";
	static final String ACTION_JACK_DISCONNECTED = "fr.brateria.uartreceiver.JackDisconnected";
	static final String ACTION_REMOTE_COMMAND_RECEIVED = "fr.brateria.uartreceiver.RemoteCommandReceived";
	static final String ACTION_ERROR = "fr.brateria.uartreceiver.Error";

	static final String REMOTE_COMMAND_EXTRA_COMMAND = "command";
	static final String REMOTE_COMMAND_EXTRA_TRACK_NUMBER = "trackNumber";
	static final String REMOTE_COMMAND_EXTRA_TIME_CODE = "timeCode";
	static final String REMOTE_COMMAND_EXTRA_ROUTE_ID = "routeId";
	static final String REMOTE_COMMAND_EXTRA_GROUP = "group";
	static final String REMOTE_COMMAND_EXTRA_TIMESTAMP = "timestamp";

	private static final int JACK_DETECT_GPIO_NUMBER = 0x2c;
	/**
	 * Counted in poll iterations, so 20 polls of at least 25 ms sleep each give roughly half a
	 * second during which a further jack change is not reported.
	 */
	private static final int JACK_DETECT_DEBOUNCE_TIME = 20;

	/**
	 * Polls before partially received bytes are discarded: 40000 × 25 ms is about 1000 s of sleep
	 * alone.
	 */
	private static final int PERIOD_PER_S = 40000;
	/**
	 * A frame is a leading byte, the header at index 1, the command at 2, payload at 3–8 (index 8
	 * is the group) and the CRC at 9.
	 */
	private static final int FRAME_SIZE = 10;
	/**
	 * Room for two frames, so bytes that arrive after one frame survive the scan that consumes it.
	 */
	private static final int BUFFER_SIZE = 20;
	private static final byte REMOTE_HEADER_UART = (byte) 0xb6;
	private static final byte POLYNOMIAL = (byte) 0x97;
	private static final byte WIDTH = (byte) (8 * 1);
	/**
	 * With WIDTH 8 this is the byte 0x80, the top bit that crc8 tests before each shift.
	 */
	private static final byte TOPBIT = (byte) (1 << (WIDTH - 1));
	private static final int WAIT_TIME = 25;

	private final Context context;
	private final UsbManager manager;
	private final UsbDevice device;
	private UsbDeviceConnection connection = null;
	private boolean stop = false;
	/**
	 * Both flags are written by this thread and read by others; isRunning is already true before
	 * start() because stop begins false.
	 */
	private boolean isConnected = false;

	/**
	 * Only stores references; no USB I/O happens until start() makes run() execute on the new
	 * thread.
	 */
	UartConnection(Context context, UsbDevice device) {
		this.context = context;
		manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		this.device = device;
	}

	boolean isRunning() {
		return !stop;
	}

	boolean isConnected() {
		return isConnected;
	}

	@Override
	public void interrupt() {
		// Set before interrupting, so a sleep cut short by InterruptedException leaves the inner
		// loop and the following stop check ends the outer one.
		stop = true;
		super.interrupt();
	}

	@Override
	public void run() {
		Log.d(LOG_TAG, "Thread started");

		try {
			initUsb();
			initUart();

			// Jack-line register setup happens only when the resource flag is set, but the jack
			// register is read below either way.
			if (context.getResources().getBoolean(R.bool.uart_jack_detect)) {
				initGpio();
			}

			// The initial jack state is broadcast once before ACTION_CONNECTED, so listeners
			// always learn it.
			boolean isDeviceConnected = isJackDetectConnected();
			if (isDeviceConnected) {
				context.sendBroadcast(new Intent(ACTION_JACK_CONNECTED));
			} else {
				context.sendBroadcast(new Intent(ACTION_JACK_DISCONNECTED));
			}

			isConnected = true;
			context.sendBroadcast(new Intent(ACTION_CONNECTED));

			// Pre-filled with zeros because the reader and the frame scanner only overwrite
			// existing indexes with set().
			ArrayList<Byte> inBuffer = new ArrayList<>(BUFFER_SIZE);
			for (int i = 0; i < BUFFER_SIZE; ++i)
				inBuffer.add((byte) 0);
			// reading counts valid bytes at the start of inBuffer, and period counts polls down
			// toward a forced reset.
			int reading = 0;
			int period = PERIOD_PER_S;

			int debounceTime = 0;

			while (!stop) {
				while (reading < FRAME_SIZE && !stop) {
					final boolean isDeviceConnectedLocal = isJackDetectConnected();
					// A change is reported only while debounceTime is zero; after a report the
					// next 20 polls ignore changes, and a state that has flipped back by then is
					// reported on the first poll after.
					if (isDeviceConnectedLocal != isDeviceConnected && debounceTime == 0) {
						if (isDeviceConnectedLocal) {
							context.sendBroadcast(new Intent(ACTION_JACK_CONNECTED));
						} else {
							context.sendBroadcast(new Intent(ACTION_JACK_DISCONNECTED));
						}
						isDeviceConnected = isDeviceConnectedLocal;
						debounceTime = JACK_DETECT_DEBOUNCE_TIME;
					}

					if (debounceTime > 0) {
						--debounceTime;
					}

					try {
						Thread.sleep(WAIT_TIME);
						// When the countdown expires, whatever partial data has accumulated is
						// dropped and the countdown restarts.
						if (period == 0) {
							period = PERIOD_PER_S;
							reading = 0;
						}
						--period;

						// New bytes are written after the reading bytes already held.
						final int rc = readUartFromUsbHub(inBuffer, reading);
						// Negative means the buffer was already full or the transfer returned no
						// bytes; both throw away the accumulated bytes and restart the countdown.
						if (rc < 0) {
							reading = 0;
							period = PERIOD_PER_S;
							continue;
						}

						reading += rc;
					} catch (InterruptedException e) {
						break;
					}
				}

				if (stop) {
					break;
				}

				if ((reading < 0) || (reading > BUFFER_SIZE)) {
					reading = 0;
					period = PERIOD_PER_S;
					continue;
				}

				// Bytes left after a frame, or a partial frame kept aligned on its header, stay at
				// the start of inBuffer so the next reads append to them.
				reading = checkFrameForCommands(inBuffer, reading);
			}

			Log.d(LOG_TAG, "Thread finished");
		} catch (IOException e) {
			Log.e(LOG_TAG, "Thread failure", e);
			context.sendBroadcast(new Intent(ACTION_ERROR));
			stop = true;
		}

		// Cleanup runs after both a normal stop and a failure, and ACTION_DISCONNECTED is always
		// the thread's last broadcast.
		if (connection != null) {
			Log.d(LOG_TAG, "Closing connection");
			connection.close();
			connection = null;
		}

		isConnected = false;
		context.sendBroadcast(new Intent(ACTION_DISCONNECTED));
	}

	private void initUsb() throws IOException {
		Log.d(LOG_TAG, "[init] Opening device...");
		// A null result means the device could not be opened, for example without permission.
		connection = manager.openDevice(device);
		if (connection == null) {
			throw new IOException("Failed to open device");
		}

		Log.d(LOG_TAG, "[init] Claiming USB interface...");
		// force set to true lets Android detach a kernel driver bound to interface 0 before
		// claiming it.
		if (!connection.claimInterface(device.getInterface(0), true)) {
			connection.close();
			throw new IOException("[init] Failed to claim interface");
		}
	}

	private void initUart() throws IOException {
		Log.v(LOG_TAG, "[init] Sending USB UART setup command 1/2...");
		// Either setup transfer throws IOException on failure, which aborts run() before
		// ACTION_CONNECTED is sent.
		controlTransfer(0x41, 0x2a, 0x20, 0, null, 0, 2000);

		byte[] msg = new byte[] { (byte) 0x01, (byte) 0x00, (byte) 0x01, (byte) 0x7e, (byte) 0x00, (byte) 0x00 };
		Log.v(LOG_TAG, "[init] Sending USB UART setup command 2/2...");
		controlTransfer(0x41, 0x40, 0, 0, msg, msg.length, 2000);

		Log.d(LOG_TAG, "[init] Uart: Successful initialization");
	}

	// configures the jack detect line through the hub registers
	private void initGpio() throws IOException {
		// Writes one register, then clears bit 4 in three more by read-modify-write;
		// isJackDetectConnected also tests bit 4, in a different register.
		usbRegisterWrite(0x3c0c, new byte[] { 0x04 });
		clearBitInRegister(0x0932, 4);
		clearBitInRegister(0x093e, 4);
		clearBitInRegister(0x092e, 4);
	}

	// returns new count
	private int checkFrameForCommands(ArrayList<Byte> inBuffer, int reading) {
		int i;
		int newCount = reading;
		boolean commandFound = false;
		// Works on a copy so it can drop leading bytes with remove(0) while scanning; inBuffer is
		// rewritten only when returning, with the kept bytes moved to its start.
		ArrayList<Byte> localBuffer = new ArrayList<>(inBuffer);
		if (reading <= 0) {
			return reading;
		}

		// Slides one byte per pass until a header at index 1 with a matching CRC is found.
		// Example: reading 12 with the header at original index 2 shifts once to reading 11, the
		// frame spans copy indexes 0–9, one trailing byte moves to inBuffer[0] and 1 is returned.
		while (!commandFound) {
			if (reading >= 3) {
				if (localBuffer.get(1) == REMOTE_HEADER_UART) {
					// A header without a full frame behind it is kept, together with its leading
					// byte, at index 0 so that later reads complete the frame.
					if (reading < FRAME_SIZE) {
						for (i = 0; i < reading; i++) {
							inBuffer.set(i, localBuffer.get(i));
						}
						return reading;
					}
					// The CRC covers the header and the seven bytes after it (copy indexes 1–8)
					// and must equal index 9; on a mismatch the scan moves past this byte.
					if (crc8(new ArrayList<>(localBuffer.subList(1, localBuffer.size())), 8) != localBuffer
							.get(9)) {
						Log.d(LOG_TAG, "Bad crc 8");
					} else {
						if ((localBuffer.get(2) < 128)
								|| (localBuffer.get(2) > 132)) {
							sendRemoteCommandIntent(localBuffer);
							// Subtracting FRAME_SIZE from the already-reduced reading leaves
							// exactly the bytes after this frame.
							for (i = 0; i < reading - FRAME_SIZE; i++) {
								inBuffer.set(i, localBuffer.get(i + FRAME_SIZE));
							}
							newCount = reading - FRAME_SIZE;
						} else {
							sendSynchroIntent(localBuffer, FRAME_SIZE);
							Log.d(LOG_TAG, "Remote Ir Uart Synchro");
							newCount = 0;
						}
						commandFound = true;
					}
				}
			} else {
				// Fewer than 3 bytes cannot hold a header and a command, so they are kept as they
				// are; this also ends a scan whose candidates all failed the CRC.
				for (i = 0; i < reading; i++) {
					inBuffer.set(i, localBuffer.get(i));
				}
				return reading;
			}
			reading--;
			localBuffer.remove(0);
		}

		return newCount;
	}

	private void sendRemoteCommandIntent(ArrayList<Byte> localBuffer) {
		// The command byte at index 2 selects the RemoteCommand extra, and unknown values give
		// NO_COMMAND. PLAY and STOP carry a track number and FORCE_ROUTE a route id, all read from
		// bytes 6–7, while the SMPTE variants get track and time code from decodeSync. Every
		// intent also carries the group byte at index 8 and a wall-clock timestamp.
		Intent intent = new Intent(ACTION_REMOTE_COMMAND_RECEIVED);

		Byte currentByte = localBuffer.get(2);

		Log.d(LOG_TAG, "sendRemoteCommandIntent: command=" + String.format("0x%04X", currentByte));

		if (currentByte == RemoteCommand.PLAY.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.PLAY);
			int trackNumber = bytesToInt(localBuffer.get(6), localBuffer.get(7));
			intent.putExtra(REMOTE_COMMAND_EXTRA_TRACK_NUMBER, trackNumber);
		} else if (currentByte == RemoteCommand.STOP.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.STOP);
			int trackNumber = bytesToInt(localBuffer.get(6), localBuffer.get(7));
			intent.putExtra(REMOTE_COMMAND_EXTRA_TRACK_NUMBER, trackNumber);
		} else if (currentByte == RemoteCommand.FORCE_ROUTE.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.FORCE_ROUTE);
			int routeID = bytesToInt(localBuffer.get(6), localBuffer.get(7));
			intent.putExtra(REMOTE_COMMAND_EXTRA_ROUTE_ID, routeID);
		} else if (currentByte == RemoteCommand.ALARM_START.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.ALARM_START);
		} else if (currentByte == RemoteCommand.ALARM_STOP.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.ALARM_STOP);
		} else if (currentByte == RemoteCommand.BEEP.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.BEEP);
		} else if (currentByte == RemoteCommand.TURN_OFF.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.TURN_OFF);
		} else if (currentByte == RemoteCommand.SMPTE_PAL_SECAM.getNumVal()
				|| currentByte == RemoteCommand.SMPTE_DEFAULT.getNumVal()) {
			// SMPTE_DEFAULT is reported as SMPTE_PAL_SECAM and decoded at 25 fps.
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.SMPTE_PAL_SECAM);
			decodeSync(localBuffer, intent, 25);
		} else if (currentByte == RemoteCommand.SMPTE_NTSC.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.SMPTE_NTSC);
			decodeSync(localBuffer, intent, 29.97);
		} else if (currentByte == RemoteCommand.SMPTE_CINEMA.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.SMPTE_CINEMA);
			decodeSync(localBuffer, intent, 24.0);
		} else if (currentByte == RemoteCommand.USB_MODE.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.USB_MODE);
		} else if (currentByte == RemoteCommand.TEST_BENCH.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.TEST_BENCH);
		} else if (currentByte == RemoteCommand.MASTER.getNumVal()) {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.MASTER);
		} else {
			intent.putExtra(REMOTE_COMMAND_EXTRA_COMMAND, RemoteCommand.NO_COMMAND);
		}

		intent.putExtra(REMOTE_COMMAND_EXTRA_TIMESTAMP, System.currentTimeMillis());
		intent.putExtra(REMOTE_COMMAND_EXTRA_GROUP, localBuffer.get(8));

		context.sendBroadcast(intent);
	}

	private void decodeSync(List<Byte> localBuffer, Intent intent, double fps) {
		// The track number comes from bytes 3–4; bytes 5–7 form an unsigned 24-bit big-endian
		// value that is multiplied by 1000, divided by fps and truncated, so 50 gives 2000 at 25
		// fps and 1668 at 29.97.
		int trackNumber = bytesToInt(localBuffer.get(3), localBuffer.get(4));
		long timeCode = Double.valueOf((ByteBuffer
				.wrap(new byte[] { 0x00, 0x00, 0x00, 0x00, 0x00, localBuffer.get(5), localBuffer.get(6), localBuffer.get(7) })
				.getLong() * 1000) / fps).longValue();
		intent.putExtra(REMOTE_COMMAND_EXTRA_TRACK_NUMBER, trackNumber);
		intent.putExtra(REMOTE_COMMAND_EXTRA_TIME_CODE, timeCode);
	}

	private int bytesToInt(byte b1, byte b2) {
		// Big-endian and unsigned because the two leading zero bytes prevent sign extension:
		// 0x01,0x02 gives 258 and 0xFF,0xFF gives 65535.
		return ByteBuffer.wrap(new byte[] { 0x00, 0x00, b1, b2 }).getInt();
	}

	private void sendSynchroIntent(ArrayList<Byte> localBuffer, int fRAME_SIZE) {
		Log.i(LOG_TAG, "Synchro command received");
	}

	private byte crc8(ArrayList<Byte> buffer, final int size) {
		// MSB-first CRC-8 over the first size bytes, starting from 0 with no final XOR; each byte
		// is XORed in, then each of eight shifts also XORs POLYNOMIAL when the top bit was set
		// beforehand.
		byte remainder = 0;
		for (byte i = 0; i < size; i++) {
			final byte b = buffer.get((int) i);
			remainder ^= (b << (WIDTH - 8));
			for (byte bit = 8; bit > 0; bit--) {
				if ((remainder & TOPBIT) != 0) {
					remainder = (byte) ((remainder << 1) ^ POLYNOMIAL);
				} else {
					remainder = (byte) (remainder << 1);
				}
			}
		}
		return remainder;
	}

	private int readUartFromUsbHub(ArrayList<Byte> inBuffer, int idx) throws IOException {
		// The request is capped at the space left after idx so that the writes below stay inside
		// inBuffer, and a full buffer returns -1 with no transfer.
		int maxreading = BUFFER_SIZE - idx;
		if (maxreading <= 0) {
			return -1;
		}

		byte[] readBuffer = new byte[maxreading];

		// number of bytes transferred; errors throw in controlTransfer
		int count = controlTransfer(0xC1, 0x42, 0, 0, readBuffer, readBuffer.length, 500);

		// The last transferred byte is neither stored nor counted, so n bytes add n - 1; a
		// zero-byte transfer returns -1, which run() handles like a full buffer.
		count--;
		for (int i = 0; i < count; i++) {
			inBuffer.set(idx + i, readBuffer[i]);
		}

		return count;
	}

	private boolean isJackDetectConnected() throws IOException {
		byte[] gpioBitBangVal = new byte[1];
		usbRegisterRead(0x093A, gpioBitBangVal);

		// Connected is reported when bit 4 (0x10) of the register is clear.
		return ((gpioBitBangVal[0] & 0x10) != 0x10);
	}

	private boolean setBitInRegister(int registerIndex, int bitNumber) throws IOException {
		if ((bitNumber < 0) || (bitNumber > 7)) {
			Log.e(LOG_TAG, "Bad bit Number");
			return false;
		}

		byte[] data = new byte[1];

		if (!usbRegisterRead(registerIndex, data)) {
			return false;
		}

		data[0] |= (byte) (0x01 << bitNumber);

		return usbRegisterWrite(registerIndex, data);
	}

	/**
	 * Read-modify-write of a single bit; bit numbers outside 0–7 are logged and rejected with
	 * false before any transfer.
	 */
	private boolean clearBitInRegister(int registerIndex, int bitNumber) throws IOException {
		if ((bitNumber < 0) || (bitNumber > 7)) {
			Log.e(LOG_TAG, "Bad bit Number");
			return false;
		}

		byte[] data = new byte[1];

		if (!usbRegisterRead(registerIndex, data)) {
			return false;
		}

		data[0] &= (byte) ~(0x01 << bitNumber);

		return usbRegisterWrite(registerIndex, data);
	}

	private boolean usbRegisterWrite(int registerIndex, byte[] data) throws IOException {
		return controlTransfer(0x41, 0x03, registerIndex, 0x00, data, data.length, 500) >= 0;
	}

	private boolean usbRegisterRead(int registerIndex, byte[] data) throws IOException {
		return controlTransfer(0xC1, 0x04, registerIndex, 0x00, data, data.length, 500) >= 0;
	}

	private int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) throws IOException {
		// All transfers pass through here, so any negative result becomes IOException and callers
		// only ever see counts of zero or more.
		final int rc = connection.controlTransfer(requestType, request, value, index, buffer, length, timeout);
		if (rc < 0) throw new IOException("Error in control transaction");
		return rc;
	}
}

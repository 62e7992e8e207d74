/*
 * Pairs each remote command name with a one-byte code, read back through getNumVal. Every constant
 * here has a distinct code.
 */
package fr.brateria.uartreceiver;

public enum RemoteCommand {
	NO_COMMAND			((byte) 0x00),
	ANTITHEFT_TEST		((byte) 0x0A),
	ANTITHEFT			((byte) 0x0E),
	TEST_SIGNAL			((byte) 0x0F),
	/**
	 * Codes from 0x80 upward exceed Java's signed byte range, so the cast stores them as
	 * negatives: 0x80 becomes -128 and PLAY's 0xFF becomes -1.
	 */
	SMPTE_DEFAULT		((byte) 0x80),
	SMPTE_PAL_SECAM		((byte) 0x81),	
	SMPTE_CINEMA		((byte) 0x82),
	SMPTE_NTSC			((byte) 0x83),
	SMPTE_OPHRYS		((byte) 0x84),
	MASTER				((byte) 0xDD),
	TEST_BENCH			((byte) 0xDE),
	USB_MODE			((byte) 0xDF),
	SET_SUBSET			((byte) 0xE0),
	LOCK_SUBSET			((byte) 0xE1), 
	UNLOCK_SUBSET		((byte) 0xE2), 
	SET_OPHRYSID_LSB	((byte) 0xE3), 
	SET_OPHRYSID_MSB	((byte) 0xE4),
	END_OF_VISIT		((byte) 0xE5),
	SNAPSHOT			((byte) 0xE6),
	FORCE_ROUTE			((byte) 0xE7),
	ANTITHEFT_DISABLE	((byte) 0xE8),
	ANTITHEFT_ENABLE	((byte) 0xE9),
	SET_TIME_LIMIT		((byte) 0xEA),
	DEFAULT_VOLUME		((byte) 0xEB), 
	SCRAMBLE			((byte) 0xEC),
	RESET				((byte) 0xED),
	BEEP 				((byte) 0xEE),
	PC_LINK 			((byte) 0xEF),
	ROUTE_DISPLAY  		((byte) 0xF0),
	ROUTE_CHANGE  		((byte) 0xF1),
	ALARM_STOP  		((byte) 0xF2),
	ALARM_START 		((byte) 0xF3),
	SEEK 				((byte) 0xF4),
	RADIO_TEST	 		((byte) 0xF5),
	TURN_OFF	 		((byte) 0xF6),
	GROUP_UNLOCK 		((byte) 0xF7),
	GROUP_LOCK 			((byte) 0xF8),
	GROUP_CHANGE 		((byte) 0xF9),
	VOLUME 				((byte) 0xFA),
	RESTART 			((byte) 0xFB),
	RESUME 				((byte) 0xFC),
	PAUSE 				((byte) 0xFD),
	STOP 				((byte) 0xFE),
	PLAY 				((byte) 0xFF);
	
	private byte numVal;
	
	private RemoteCommand(byte n) {
		this.numVal = n;
	}
	
	/**
	 * Returns the signed value. Masking with 0xFF recovers 0 to 255, so TURN_OFF gives -10 raw and
	 * 246 masked. Compare against an int such as 0xF6 only after masking.
	 */
	public byte getNumVal() {
		return numVal;
	}
}

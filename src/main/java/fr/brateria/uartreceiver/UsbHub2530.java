/*
 * Holds the USB vendor and product IDs of a hub chip, its register addresses, single-bit masks for
 * those registers, GPIO pin numbers and per-bank offsets, all as compile-time constants. Addresses
 * are ints and masks are bytes, so a mask can be ORed or ANDed into one register byte; nothing
 * here touches the hardware.
 */
package fr.brateria.uartreceiver;

public final class UsbHub2530 {
	public static final int USB_HUB_PID = 0x2530;
	public static final int USB_HUB_VID = 0x0424;
	
	/**
	 * Private and empty so this final, constants-only class cannot be instantiated.
	 */
	private UsbHub2530() {
	}
	
	// Utility configuration register
	public static final int UTIL_CONFIG1_ADDRESS = 0x080a;
	/**
	 * The cast is needed because 0x80 exceeds Java's signed byte range; the stored value is -128,
	 * with the same bit pattern 1000 0000.
	 */
	public static final byte UTIL_CONFIG1_SOF_ENABLE = (byte) 0x80;
	public static final byte UTIL_CONFIG1_TXD_SEL = 0x20;
	public static final byte UTIL_CONFIG1_RXD_SEL = 0x08;
	public static final byte UTIL_CONFIG1_DEV_RESET = 0x40;
	public static final byte UTIL_CONFIG1_SPI_MASTER_DIS = 0x04;
	public static final byte UTIL_CONFIG1_HUB_RESUME_INHIBIT = 0x01;
	
	// Port configuration select 2 register
	public static final int PORT_CFG_SEL_2_ADDRESS = 0x3c04;
	/**
	 * Same cast as the SOF mask; select registers 3 and 4 reuse these five bit values at addresses
	 * 4 and 8 bytes further on.
	 */
	public static final byte PORT_CFG_SEL_2_COMBINED_MODE = (byte) 0x80;
	public static final byte PORT_CFG_SEL_2_DISABLED = 0x20;
	public static final byte PORT_CFG_SEL_2_PERMANENT = 0x10;
	public static final byte PORT_CFG_SEL_2_PRT_SEL_GPIO_PORT = 0x04;
	public static final byte PORT_CFG_SEL_2_PRT_SEL_USB2_PORT_POWER = 0x01;
	
	// Port configuration select 3 register
	public static final int PORT_CFG_SEL_3_ADDRESS = 0x3c08;
	public static final byte PORT_CFG_SEL_3_COMBINED_MODE = (byte) 0x80;
	public static final byte PORT_CFG_SEL_3_DISABLED = 0x20;
	public static final byte PORT_CFG_SEL_3_PERMANENT = 0x10;
	public static final byte PORT_CFG_SEL_3_PRT_SEL_GPIO_PORT = 0x04;
	public static final byte PORT_CFG_SEL_3_PRT_SEL_USB2_PORT_POWER = 0x01;

	// Port configuration select 4 register
	public static final int PORT_CFG_SEL_4_ADDRESS = 0x3c0c;
	public static final byte PORT_CFG_SEL_4_COMBINED_MODE = (byte) 0x80;
	public static final byte PORT_CFG_SEL_4_DISABLED = 0x20;
	public static final byte PORT_CFG_SEL_4_PERMANENT = 0x10;
	public static final byte PORT_CFG_SEL_4_PRT_SEL_GPIO_PORT = 0x04;
	public static final byte PORT_CFG_SEL_4_PRT_SEL_USB2_PORT_POWER = 0x01;

	// Overcurrent sense 2 register
	public static final int USB_OCS_SEL_2_ADDRESS = 0x3c24;
	/**
	 * Only bit 0 is defined for the overcurrent sense registers; registers 2 and 4 sit 8 bytes
	 * apart.
	 */
	public static final byte USB_OCS_SEL_2_OCS_SEL = 0x01;

	// Overcurrent sense 4 register
	public static final int USB_OCS_SEL_4_ADDRESS = 0x3c2c;
	public static final byte USB_OCS_SEL_4_OCS_SEL = 0x01;

	// GPIOs register
	public static final int GPIO_17_20_DIR_ADDRESS = 0x0831;
	/**
	 * Each bank follows one spacing: OUT is DIR plus 4, IN is DIR plus 8, PD is DIR minus 4 and PU
	 * is DIR plus 12, e.g. 0x0831, 0x0835, 0x0839, 0x082d, 0x083d here.
	 */
	public static final int GPIO_17_20_OUT_ADDRESS = 0x0835;
	public static final int GPIO_17_20_IN_ADDRESS = 0x0839;
	public static final int GPIO_17_20_PD_ADDRESS = 0x082d;
	public static final int GPIO_17_20_PU_ADDRESS = 0x083d;

	public static final int GPIO_8_10_DIR_ADDRESS = 0x0832;
	public static final int GPIO_8_10_OUT_ADDRESS = 0x0836;
	public static final int GPIO_8_10_IN_ADDRESS = 0x083a;
	public static final int GPIO_8_10_PD_ADDRESS = 0x082e;
	public static final int GPIO_8_10_PU_ADDRESS = 0x083e;

	public static final int GPIO_0_7_DIR_ADDRESS = 0x0833;
	public static final int GPIO_0_7_OUT_ADDRESS = 0x0837;
	public static final int GPIO_0_7_IN_ADDRESS = 0x083b;
	public static final int GPIO_0_7_PD_ADDRESS = 0x082f;
	public static final int GPIO_0_7_PU_ADDRESS = 0x083f;

	/**
	 * Same spacing as the bank at 0x0832, shifted up by 0x100.
	 */
	public static final int GPIO_41_45_DIR_ADDRESS = 0x0932;
	public static final int GPIO_41_45_OUT_ADDRESS = 0x0936;
	public static final int GPIO_41_45_IN_ADDRESS = 0x093a;
	public static final int GPIO_41_45_PD_ADDRESS = 0x092e;
	public static final int GPIO_41_45_PU_ADDRESS = 0x093e;

	// GPIO alias
	public static final int GPIO_17 = 17;
	public static final int GPIO_18 = 18;
	public static final int GPIO_19 = 19;
	public static final int GPIO_20 = 20;
	public static final int GPIO_10 = 10;
	public static final int GPIO_9 = 9;
	public static final int GPIO_8 = 8;
	public static final int GPIO_0 = 0;
	public static final int GPIO_1 = 1;
	public static final int GPIO_2 = 2;
	public static final int GPIO_3 = 3;
	public static final int GPIO_4 = 4;
	public static final int GPIO_5 = 5;
	public static final int GPIO_6 = 6;
	public static final int GPIO_7 = 7;
	public static final int GPIO_41 = 41;
	public static final int GPIO_42 = 42;
	public static final int GPIO_43 = 43;
	public static final int GPIO_44 = 44;
	public static final int GPIO_45 = 45;
	
	/**
	 * Subtracting a bank's offset from a GPIO number gives a small index within that bank, e.g.
	 * GPIO_19 - 16 = 3 and GPIO_45 - 40 = 5; GPIO 0 to 7 need no offset since their numbers
	 * already start at zero.
	 */
	public static final int OFFSET_GPIO_17_20 = 16;
	public static final int OFFSET_GPIO_8_10 = 8;
	public static final int OFFSET_GPIO_41_45 = 40;
}

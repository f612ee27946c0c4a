// Stand-in for the Nokia UI API's DeviceControl (com.nokia.mid.ui), which no registry serves.
// The vibration motor is a device of the phone: here vibrating does nothing.
package com.nokia.mid.ui;

public class DeviceControl {

	public static void startVibra(int freq, long duration) {
	}
}

// Stand-in for the Nokia UI API's DeviceControl (a device): it has no motor to run, so it
// prints what it was asked.
package com.nokia.mid.ui;

public class DeviceControl {
    public static void startVibra(int freq, long duration) {
        // Prints instead of running the motor, and checks no range, unlike the Nokia API.
        System.out.println("DeviceControl.startVibra(" + freq + ", " + duration + ")");
    }
}

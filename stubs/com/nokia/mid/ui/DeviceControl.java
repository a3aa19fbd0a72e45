package com.nokia.mid.ui;

/**
 * Plain stand-in for the Nokia UI API's device control. The backlight is the phone's own
 * hardware, so setting it here does nothing.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
    }
}

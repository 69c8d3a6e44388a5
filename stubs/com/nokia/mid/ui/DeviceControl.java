/*
 * Stand-in for the phone's backlight control (a device): setLights does nothing.
 */
package com.nokia.mid.ui;

public class DeviceControl {
    public static void setLights(int light, int level) {
    }
}

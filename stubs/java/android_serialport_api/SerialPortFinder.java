// Stand-in for the SerialPortFinder class of android-serialport-api, which lists the serial
// devices of the machine. The app only creates one; it lists nothing here.
package android_serialport_api;

public class SerialPortFinder {
}

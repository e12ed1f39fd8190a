package com.jalridor.pos.vendingmachine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.jalridor.pos.R;
import com.jalridor.pos.common.MyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;

import android_serialport_api.SerialPort;

/**
 * Base of the vending-machine screens that talk to the machine over the serial port. onCreate
 * opens the port through MyApplication; a reader thread hands every block of received bytes to
 * onDataReceived, off the UI thread. When the port cannot be opened mSerialPort stays null and the
 * subclass only shows that.
 */
public abstract class SerialPortActivity extends AppCompatActivity {

    protected MyApplication mApplication;
    protected SerialPort mSerialPort;
    protected OutputStream mOutputStream;
    protected InputStream mInputStream;
    private ReadThread mReadThread;

    private class ReadThread extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[64];
            while (!isInterrupted()) {
                try {
                    if (mInputStream == null) {
                        return;
                    }
                    int size = mInputStream.read(buffer);
                    if (size < 0) {
                        return;
                    }
                    if (size > 0) {
                        // A copy, since the next read refills buffer while the UI thread may
                        // still be reading the last one.
                        onDataReceived(Arrays.copyOf(buffer, size), size);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApplication = MyApplication.getInstance();
        try {
            mSerialPort = mApplication.getSerialPort();
            mOutputStream = mSerialPort.getOutputStream();
            mInputStream = mSerialPort.getInputStream();
            mReadThread = new ReadThread();
            mReadThread.start();
        } catch (SecurityException | IOException | InvalidParameterException e) {
            e.printStackTrace();
            mSerialPort = null;
            Toast.makeText(this, R.string.scr_serial_port_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called on the reader thread with the size bytes received.
     */
    protected abstract void onDataReceived(final byte[] buffer, final int size);

    @Override
    protected void onDestroy() {
        if (mReadThread != null) {
            mReadThread.interrupt();
        }
        mApplication.closeSerialPort();
        mSerialPort = null;
        super.onDestroy();
    }
}

/*
 * The search finishes inside findDevices by listing bonded devices without scanning, so
 * isSearching is always false and the list stays null until findDevices first completes.
 */
package com.zeemote.zc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the Zeemote SDK's device factory. Its search lists the Bluetooth adapter's bonded
 * (paired) devices, each as the stream connector of that device.
 */
public final class DeviceFactory {
    public static IDeviceSearch getDeviceSearch() {
        return new IDeviceSearch() {
            private Vector<IStreamConnector> found;

            public void findDevices(IProgressMonitor monitor) throws IOException {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null)
                    throw new IOException("no Bluetooth adapter");
                Vector<IStreamConnector> devices = new Vector<IStreamConnector>();
                for (BluetoothDevice device : adapter.getBondedDevices())
                    devices.add(BluetoothStreamConnector.of(device));
                monitor.setMessage(devices.size() + " paired device(s)");
                found = devices;
            }

            public boolean isSearching() {
                return false;
            }

            public Vector<IStreamConnector> getStreamConnectorList() {
                return found;
            }
        };
    }
}

package com.zeemote.zc;

import java.io.IOException;
import java.util.Vector;

/**
 * Stand-in for the Zeemote SDK's device search.
 */
public interface IDeviceSearch {
    public void findDevices(IProgressMonitor monitor) throws IOException;

    public boolean isSearching();

    /** The devices that the last search found; null before a search has ended. */
    public Vector<IStreamConnector> getStreamConnectorList();
}

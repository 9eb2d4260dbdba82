package com.zeemote.zc;

/**
 * Stand-in for the Zeemote SDK's stream connector: the link to one controller device.
 */
public interface IStreamConnector {
    public String getName();
}

package com.zeemote.zc;

/**
 * Stand-in for the Zeemote SDK's progress monitor: told what a device search is doing.
 */
public interface IProgressMonitor {
    public void setMessage(String message);
}

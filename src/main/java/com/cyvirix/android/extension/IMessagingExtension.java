package com.cyvirix.android.extension;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Reply uses transaction code 1 and dismiss uses code 2; neither call returns data.
 */
public interface IMessagingExtension extends IInterface {
    void dismiss(String conversationId) throws RemoteException;

    void reply(String message, String conversationId) throws RemoteException;
}

/*
 * Sends bytes to a device and either returns a boolean or reports to an IFuncCallBack.
 */
package com.hp.message.interfaces;

public interface ISdkSendMsgService {

    boolean sendMsgToEqui(String equiId, byte[] msg);

    void sendMsgToEqui(String equiId, byte[] msg, IFuncCallBack<String, String> callBack);
}

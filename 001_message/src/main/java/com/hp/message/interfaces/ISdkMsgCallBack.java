/*
 * Per-message callback for success, a typed error or a timeout, each of which receives the
 * message.
 */
package com.hp.message.interfaces;

import com.hp.message.enums.MsgResultType;

public interface ISdkMsgCallBack<T, V> {

    void onSuccess(T data, V msg);

    void onError(MsgResultType failType, V msg);

    void onTimeout(V msg);

}

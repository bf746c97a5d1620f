/*
 * Two-outcome callback: success carries T data, and fail carries a MsgResultType plus V info.
 */
package com.hp.message.interfaces;

import com.hp.message.enums.MsgResultType;

public interface IFuncCallBack<T,V> {

    void success(T data);

    void fail(MsgResultType failType, V info);


}

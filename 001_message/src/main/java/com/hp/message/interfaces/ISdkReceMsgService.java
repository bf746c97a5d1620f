/*
 * Handles device login, logout with its LogoutType, and raw uploaded data, each returning a
 * boolean.
 */
package com.hp.message.interfaces;

import com.hp.message.enums.LogoutType;

public interface ISdkReceMsgService {

    boolean receEquiLoginMsg(String equiId);

    boolean receEquiLogoutMsg(String equiId, LogoutType logoutType);

    boolean receEquiUploadDataMsg(String equiId, byte[] msg);


}

package com.hp.message.service;

import com.hp.message.enums.LogoutType;
import com.hp.message.interfaces.ISdkReceMsgService;

import java.util.HexFormat;

import lombok.extern.slf4j.Slf4j;

/**
 * Default receiver: logs what the equipment reports. An application declares its own
 * ISdkReceMsgService bean to handle it.
 */
@Slf4j
public class SdkReceMsgService implements ISdkReceMsgService {

    @Override
    public boolean receEquiLoginMsg(String equiId) {
        log.info("equi {} login", equiId);
        return true;
    }

    @Override
    public boolean receEquiLogoutMsg(String equiId, LogoutType logoutType) {
        log.info("equi {} logout {}", equiId, logoutType);
        return true;
    }

    @Override
    public boolean receEquiUploadDataMsg(String equiId, byte[] msg) {
        log.info("equi {} upload data {}", equiId, HexFormat.of().formatHex(msg));
        return true;
    }
}

package com.hp.message.enums;

/**
 * Why a piece of equipment logged out.
 */
public enum LogoutType {
    // the equipment closed its connection
    NORMAL,
    // no heartbeat within the keep-alive time
    TIMEOUT,
    // removed or disconnected by the platform
    KICKED
}

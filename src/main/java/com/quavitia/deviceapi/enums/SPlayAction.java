/*
 * Enumerates ten playback and queue action names, from add through previous.
 */
package com.quavitia.deviceapi.enums;

public enum  SPlayAction {
    add,
    addnext,
    append,
    play,
    pause,
    playnew,
    del,
    delall,
    next,
    previous,
}

/*
 * Enumerates four playback action names: addlist, play, playnew and del.
 */
package com.quavitia.deviceapi.enums;

public enum PlayAction {
    addlist,
    play,
    playnew,
    del,
}

package com.taobao.api;

import java.io.Serializable;

/**
 * Stand-in for the Taobao TOP Java SDK's base of its response beans (not served by any registry):
 * the domain beans only extend it.
 */
public abstract class TaobaoObject implements Serializable {
}

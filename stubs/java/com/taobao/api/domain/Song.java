package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;

/**
 * Stand-in for the Taobao TOP Java SDK's domain bean Song: the first commit's beans only name it
 * as a field type.
 */
public class Song extends TaobaoObject {
}

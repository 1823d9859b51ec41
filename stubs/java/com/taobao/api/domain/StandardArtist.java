package com.taobao.api.domain;

import com.taobao.api.TaobaoObject;

/**
 * Stand-in for the Taobao TOP Java SDK's domain bean StandardArtist: the first commit's beans only name it
 * as a field type.
 */
public class StandardArtist extends TaobaoObject {
}

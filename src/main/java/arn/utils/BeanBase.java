package arn.utils;

import java.io.Serializable;

/**
 * Base of the beans that are parsed from server replies and kept in ACache.
 */
@NotProguard
public class BeanBase implements Serializable {
    private static final long serialVersionUID = 1L;
}

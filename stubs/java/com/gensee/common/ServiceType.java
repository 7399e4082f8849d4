package com.gensee.common;

/**
 * Stand-in for the Gensee live SDK (not served): the kind of live room joined.
 */
public enum ServiceType {
    ST_CASTLINE, ST_TRAINING
}

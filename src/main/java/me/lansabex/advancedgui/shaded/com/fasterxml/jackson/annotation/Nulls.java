package me.lansabex.advancedgui.shaded.com.fasterxml.jackson.annotation;

/**
 * Ways of handling null values during deserialization.
 */
public enum Nulls {
    /**
     * Null is set as is.
     */
    SET,

    /**
     * Null is skipped, leaving the target unchanged.
     */
    SKIP,

    /**
     * Null causes a failure.
     */
    FAIL,
    
    /**
     * Null is replaced by an empty value.
     */
    AS_EMPTY,

    /**
     * No explicit handling; the inherited or default behavior applies.
     */
    DEFAULT;
}

package com.my.target;

/**
 * What a section loader hands back: a parsed section of one slot.
 */
public abstract class AdResponse {
}

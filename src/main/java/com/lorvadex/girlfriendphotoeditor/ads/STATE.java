/*
 * Four load states for an ad: LOADING, FAILED, LOADED and NULL.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

public enum STATE {LOADING, FAILED, LOADED, NULL}

/*
 * Single-method callback for reacting when an ad is dismissed.
 */
package com.lorvadex.girlfriendphotoeditor.ads;

public interface OnAdDismissListener {
    void onAdDismiss();
}

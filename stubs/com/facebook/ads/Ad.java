// Stand-in for Facebook Audience Network's Ad: any ad object, handed to the listeners.
package com.facebook.ads;

public interface Ad {

    String getPlacementId();
}

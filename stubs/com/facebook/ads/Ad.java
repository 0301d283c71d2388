// Stand-in for the Facebook Audience Network's Ad type (an ad service).
package com.facebook.ads;

public interface Ad {
}

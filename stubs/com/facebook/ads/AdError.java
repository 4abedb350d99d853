// Stand-in for the Facebook Audience Network AdError: the stand-in ads never fail, so nothing creates one.
package com.facebook.ads;

public class AdError {
}

// Stand-in for the Facebook Audience Network Ad interface: the common type the listener callbacks name.
package com.facebook.ads;

public interface Ad {
}

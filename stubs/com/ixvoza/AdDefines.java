// Stand-in for the ad SDK's AdDefines: an ad service, not rebuilt here. decode hands its argument
// back unchanged.
package com.ixvoza;

public class AdDefines {

    public static String decode(String text) {
        return text;
    }
}

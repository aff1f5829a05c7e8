// Stand-in for the ad SDK's AdJSInterface: an ad service, not rebuilt here. decode hands its
// argument back unchanged.
package com.ixvoza;

public class AdJSInterface {

    public static String decode(String text) {
        return text;
    }
}

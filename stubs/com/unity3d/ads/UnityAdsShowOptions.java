// Stand-in for Unity Ads (com.unity3d.ads, not served here): the options of an ad show.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}

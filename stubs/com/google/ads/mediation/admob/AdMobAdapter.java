// Stand-in for the AdMob mediation adapter (not served here): named only as the key of network extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}

// Stand-in for Google Play services' AdRequest and its Builder, which no registry serves.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for Play services' answer that the location settings suit the requests.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}

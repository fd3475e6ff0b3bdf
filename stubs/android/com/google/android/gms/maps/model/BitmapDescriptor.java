// Stand-in for Google Play services' BitmapDescriptor (no Play services here): an opaque marker
// icon; the stand-in map shows markers as text only.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {
    }
}

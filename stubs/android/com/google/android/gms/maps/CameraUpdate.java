// Stand-in for Google Play services' CameraUpdate (no Play services here): the stand-in map has no
// camera, so an update carries nothing.
package com.google.android.gms.maps;

public final class CameraUpdate {
    CameraUpdate() {
    }
}

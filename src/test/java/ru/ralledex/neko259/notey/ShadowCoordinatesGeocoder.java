package ru.ralledex.neko259.notey;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the device's geocoder in tests: the address of a point has two lines, its
 * latitude and its longitude (Robolectric's own shadow finds nothing unless each instance is set).
 */
@Implements(Geocoder.class)
public class ShadowCoordinatesGeocoder {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, String.valueOf(latitude));
        address.setAddressLine(1, String.valueOf(longitude));
        return Collections.singletonList(address);
    }
}

// Stand-in for com.amap.api.services.geocoder.GeocodeResult of the AMap search SDK (the result of a
// forward geocode, which the app never asks for).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

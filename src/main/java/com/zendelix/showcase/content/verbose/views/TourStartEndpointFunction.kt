/*
 * Extension on Tour that passes its geoJson and the current location, converted to a LatLng, to
 * StartEndpointCalculator.
 */
package com.zendelix.showcase.content.verbose.views

import android.location.Location

import planner.StartEndpointCalculator

import com.zendelix.sdk.objects.ooi.verbose.Tour

import utils.toLatLng

fun Tour.startEndpoint(currentLocation: Location): Pair<Float, Float>? {
    return StartEndpointCalculator.startAndEndpoint(geoJson, currentLocation.toLatLng())
}

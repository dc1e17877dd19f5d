package com.allavia.fresco.model

/**
 * Coordinate
 */
data class EventPoint(val latitude: Double, val longitude: Double)

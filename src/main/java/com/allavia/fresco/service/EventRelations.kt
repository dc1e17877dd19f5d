/*
 * Holds an event's 1-based position among same-named events, and how many such events there are.
 */
package com.allavia.fresco.service

data class EventRelations(val index: Int, val total: Int) {}

/*
 * Keeps one FrescoService for the whole process; initialise must run before shared is read, since
 * shared throws while none is set.
 */
package com.allavia.fresco.service

object FrescoManager{

    private var service: FrescoService ?= null

    fun initialise(s: FrescoService) {
        this.service = s
    }

    val shared: FrescoService
        get() {
            return service!!
        }
}

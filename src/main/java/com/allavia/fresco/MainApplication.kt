/*
 * Sets up application-wide state when the process starts: preferences are initialised with the
 * application context, then the shared manager receives a local service implementation.
 */
package com.allavia.fresco

import com.allavia.fresco.service.FrescoManager
import com.allavia.fresco.service.LocalFrescoService
import com.allavia.fresco.ui.general.LocalApplication
import com.allavia.lbf2018.ui.general.AppPreferences

/**
 * Application parent / delegate
 */
class MainApplication: LocalApplication() {

    override fun onCreate() {
        super.onCreate()

        AppPreferences.initialise(this)

        FrescoManager.initialise(LocalFrescoService())
    }

    /**
     * Holds the preferences key for the Crashlytics opt-out flag.
     */
    companion object {

        /**
         * AppPreferences lookup value for disabling Crashlytics
         */
        var disableCrashlyticsKey = "disableCrashlytics"
    }
}

/*
 * Hosts a PrivacyCenterFragment and finishes itself as soon as that fragment's view is destroyed.
 * A FragmentManager lifecycle callback is registered in onCreate and removed again in onDestroy.
 */
package com.jrummyapps.syrara.settings

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torverel.ivorysdk.core.PrivacyCenterFragment

class PrivacyCenterActivity : AppCompatActivity() {

    private val fragmentCallbacks = object : FragmentManager.FragmentLifecycleCallbacks() {
        override fun onFragmentViewDestroyed(fm: FragmentManager, fragment: Fragment) {
            if (fragment is PrivacyCenterFragment) {
                finish()
                // Zero enter and exit animations close the activity with no transition.
                overridePendingTransition(0, 0)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)
        // Adds the fragment only on first creation, because after recreation the FragmentManager
        // restores it and a second add would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(PrivacyCenterFragment(), "privacy_center")
                .commit()
        }
    }

    override fun onDestroy() {
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
        super.onDestroy()
    }
}

/*
 * A retained fragment with no view, found or added under FRAGMENT_TAG, starts activities and turns
 * each result into a Callback call. The request code comes from the callback's hash and keys the
 * callback in mCallbacks until the result arrives. The entry is then removed and the callback
 * invoked. setRetainInstance keeps the instance, and so mCallbacks, across configuration changes.
 */
package com.ixtetec.framework.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import android.util.SparseArray

class FragmentOnResult : Fragment(){

    private class ActResultRequest(activity: FragmentActivity){
        private val fragment : FragmentOnResult

        init {
            fragment = getEventDispatchFragment(activity) as FragmentOnResult
        }

        private fun getEventDispatchFragment(activity: FragmentActivity) : Fragment? {
            val fragmentManager = activity.supportFragmentManager
            var fragment  = findEventDispatchFragment(fragmentManager)
            if(fragment == null){
                fragment = FragmentOnResult()
                fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG)
                        .commitAllowingStateLoss()
                // Runs the add at once, so the fragment is attached before startForResult uses it.
                fragmentManager.executePendingTransactions()
            }
            return fragment
        }

        private fun findEventDispatchFragment(manager: FragmentManager) : Fragment?{
            return manager.findFragmentByTag(FRAGMENT_TAG)
        }

        fun startForResult(intent : Intent?, callback: Callback?) {
            // A null callback starts no activity.
            callback?.run {
                fragment.startForResult(intent, this)
            }
        }


    }

    interface Callback{
        fun onActivityResult(resultCode : Int, data : Intent?)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setRetainInstance(true)
    }

    private val mCallbacks = SparseArray<Callback>()

    fun startForResult(intent: Intent?, callback: Callback){
        // The support library accepts only fragment request codes up to 0xFFFF, and abs of a
        // remainder mod 65535 lies in 0..65534. Callbacks with the same code share one entry, so
        // the later one replaces the earlier.
        val perCode = Math.abs(callback.hashCode() % 65535);
        mCallbacks.put(perCode, callback);
        startActivityForResult(intent, perCode);
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callback: Callback? = mCallbacks.get(requestCode)
        // Removing the entry first means each callback is invoked at most once.
        mCallbacks.remove(requestCode)
        callback?.onActivityResult(resultCode, data)

    }

    companion object {

        const val FRAGMENT_TAG = "on_act_result_event_dispatcher";
        @JvmStatic
        fun startActivityForResult(context: FragmentActivity, intent: Intent, callback: Callback){
            val request = ActResultRequest(context)
            request.startForResult(intent, callback)
        }
    }
}

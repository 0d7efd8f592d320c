/*
 * Routes activity results back to callbacks through a headless fragment that a FragmentActivity
 * hosts under a fixed tag. The companion start makes a ResultLauncher, which finds or adds that
 * fragment and passes the intent and callback to startForResult. When the result arrives,
 * onActivityResult pulls the callback out by its request code and calls it once.
 */
package app.activityresult

import android.content.Intent
import android.os.Bundle
import android.util.SparseArray
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import kotlin.math.abs

class ActivityResultFragment : Fragment() {
    private val callbacks = SparseArray<ResultCallback>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
    }

    fun startForResult(intent: Intent?, callback: ResultCallback) {
        // The remainder keeps the code within 16 bits, and abs makes it non-negative; for example,
        // a hashCode of -131072 leaves -2, so the request code is 2.
        val requestCode = abs(callback.hashCode() % 65535)
        callbacks.put(requestCode, callback)
        startActivityForResult(intent, requestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val callback = callbacks[requestCode]
        // Removing the entry before the call means each stored callback is invoked at most once
        // for its request code.
        callbacks.remove(requestCode)
        callback?.onResult(resultCode, data)
    }

    class ResultLauncher(activity: FragmentActivity) {
        val fragment: ActivityResultFragment = getOrAddFragment(activity) as ActivityResultFragment

        fun launch(intent: Intent?, callback: ResultCallback?) {
            callback?.apply {
                fragment.startForResult(intent, this)
            }

        }

        fun getOrAddFragment(activity: FragmentActivity): Fragment? {
            val fm = activity.supportFragmentManager
            var fragment = findFragment(fm)
            if (fragment == null) {
                fragment = ActivityResultFragment()
                val ft = fm.beginTransaction()
                ft.add(fragment, "on_act_result_event_dispatcher")
                ft.commitAllowingStateLoss()
                // Running the add at once attaches the fragment before startForResult is called on
                // it.
                fm.executePendingTransactions()
            }
            return fragment
        }

        fun findFragment(fm: FragmentManager): Fragment? {
            return fm.findFragmentByTag("on_act_result_event_dispatcher")
        }
    }

    interface ResultCallback {
        fun onResult(resultCode: Int, data: Intent?)
    }

    companion object {
        @JvmStatic
        fun start(context: FragmentActivity, intent: Intent, callback: ResultCallback) {
            val launcher = ResultLauncher(context)
            launcher.launch(intent, callback)
        }
    }
}

/*
 * Shows game results in a two-column grid and keeps account details in the "myApp" preferences up
 * to date. onCreate binds the views, requests the details, selects the history tab, attaches the
 * navigation listener and then requests the games. Swipe-to-refresh runs both requests again. Both
 * requests share one lazily created Volley queue, which onDestroy stops. getDetails saves values
 * that other code here reads later: "admin_whatsapp" for the Rate item and "status" for whether
 * the bottom bar is shown.
 */
package com.calrovex

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.json.JSONException
import org.json.JSONObject

class Result : AppCompatActivity() {
    lateinit var gameRecycle: RecyclerView
    lateinit var swipeRefresh: SwipeRefreshLayout
    lateinit var bottom: BottomNavigationView
    lateinit var sharedPreferences: SharedPreferences
    /**
     * Each successful games response replaces this with a fresh ArrayList instead of clearing it,
     * so an adapter built earlier keeps its old list.
     */
    var list: MutableList<ResultData> = ArrayList()
    /**
     * The first access is the getDetails call in onCreate, so the instance already exists by the
     * time onDestroy stops it.
     */
    private val queue by lazy { Volley.newRequestQueue(this) }

    /**
     * The locale is applied before the activity's context is attached, using "lang" from the same
     * preferences file and falling back to "en" when the key is missing or null; this runs once
     * per activity instance.
     */
    override fun attachBaseContext(newBase: Context) {
        val sharedPreferences = newBase.getSharedPreferences("myApp", Context.MODE_PRIVATE)
        val lang = sharedPreferences.getString("lang", "en") ?: "en"
        val context = LocaleHelper.setLocale(newBase, lang)
        super.attachBaseContext(context)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_result)

        // This must be assigned before getDetails, because that request's parameters and its
        // response handler both read it.
        sharedPreferences = getSharedPreferences("myApp", Context.MODE_PRIVATE)
        gameRecycle = findViewById(R.id.gameRecycle)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        bottom = findViewById(R.id.bottom)
        // The details response arrives later and can hide the bottom bar after the tab is selected
        // below.
        getDetails()
        // Set before the listener below is attached, so choosing this tab here does not
        // trigger any navigation.
        bottom.selectedItemId = R.id.itemHistory
        // A null tint list shows each icon in its own drawable colours instead of a tint.
        bottom.itemIconTintList = null

        // The listener returns true for every item, so the tapped item becomes selected, even
        // Rate, which opens another app.
        bottom.setOnItemSelectedListener { item ->
            when (item.itemId) {
                // Home finishes this activity, while Wallet and Bids leave it on the back stack.
                R.id.itemHome -> {
                    startActivity(Intent(this, Home::class.java))
                    finish()
                }

                R.id.itemHistory -> {

                }

                R.id.itemWallet -> {
                    startActivity(Intent(this, Add::class.java))
                }

                R.id.itemRate -> {
                    // The number comes from the value saved by getDetails; before the first
                    // successful details response the phone part is only "+91 ".
                    val phone = "+91 " + sharedPreferences.getString("admin_whatsapp", "")
                    val url = "https://api.whatsapp.com/send?phone=$phone"
                    try {
                        // Throws if WhatsApp is not installed
                        packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES)
                        // The intent carries only the web link, so the system chooses which app
                        // opens it; the package check above only decides whether it is started.
                        val i = Intent(Intent.ACTION_VIEW)
                        i.data = Uri.parse(url)
                        startActivity(i)
                    } catch (e: PackageManager.NameNotFoundException) {
                        Toast.makeText(this, "Whatsapp app not installed in your phone", Toast.LENGTH_SHORT).show()
                        e.printStackTrace()
                    }
                }

                R.id.itemBids -> {
                    startActivity(Intent(this, Bids::class.java))
                }
            }
            true
        }
        getGames()

        // Refreshing repeats both requests, but only getGames' callbacks clear the spinner.
        swipeRefresh.setOnRefreshListener {
            getGames()
            getDetails()
        }
    }

    /**
     * Sends a POST with no form fields and parses the "result" array into ResultData items. Each
     * successful parse installs a new adapter and a new two-column grid. The spinner is cleared
     * before parsing, on both success and network error.
     */
    private fun getGames() {
        val url = Config.GAMES_API
        val listener = Response.Listener<String> { response ->
            Log.d("gameList",response)
            swipeRefresh.isRefreshing = false
            try {
                val jsonObject = JSONObject(response)
                val results = jsonObject.getJSONArray("result")
                list = ArrayList()
                for (i in 0 until results.length()) {
                    val resultsJSONObject = results.getJSONObject(i)
                    val data = ResultData()
                    // optString returns "" for a missing key, so these fields are never null here;
                    // calling toString() on a String returns the same text.
                    data.gameName = resultsJSONObject.optString("games_name")
                    data.openDigit = resultsJSONObject.optString("open_digit").toString()
                    data.closeDigit = resultsJSONObject.optString("close_digit").toString()
                    data.openPana = resultsJSONObject.optString("open_pana").toString()
                    data.closePana = resultsJSONObject.optString("close_pana").toString()
                    list.add(data)
                }
                // A new adapter and a new layout manager are set on every response, and the new
                // adapter is given the list that was just built.
                val resultAdapter = ResultAdapter(list, this@Result)
                gameRecycle.adapter = resultAdapter
                gameRecycle.layoutManager = GridLayoutManager(this, 2)
            } catch (e: JSONException) {
                e.printStackTrace()
                Toast.makeText(this, "The results could not be loaded", Toast.LENGTH_LONG).show()
            }
        }
        val errorListener = Response.ErrorListener {
            swipeRefresh.isRefreshing = false
            Toast.makeText(this, "The results could not be loaded", Toast.LENGTH_LONG).show()
        }
        val request: StringRequest =
            object : StringRequest(Method.POST, url, listener, errorListener) {
                override fun getParams(): Map<String, String> {
                    val params: MutableMap<String, String> = HashMap()
                    return params
                }
            }
        queue.add(request)
    }
    /**
     * Posts the saved "mobile" value. A "success" of "0" shows the server's data.msg in a dialog.
     * Any other value copies eight data fields into preferences and then shows or hides the bottom
     * bar.
     */
    private fun getDetails() {
        val api = Config.DETAILS_API
        val listener = Response.Listener<String> { response ->
            try {
                val jsonObject = JSONObject(response)
                // The comparison ignores case, and getString also turns a numeric 0 into "0"; any
                // other value, such as "1", takes the success path.
                if (jsonObject.getString("success").equals("0", ignoreCase = true)) {
                    val builder = AlertDialog.Builder(this)
                    builder.setTitle("Info!")
                    builder.setMessage(jsonObject.getJSONObject("data").getString("msg"))
                    builder.setPositiveButton(
                        "OK"
                    ) { dialog, which -> dialog.cancel() }
                    builder.show()
                } else {
                    // getString throws if any of the eight keys is missing; that happens before
                    // apply, so none of the values is saved.
                    val data = jsonObject.getJSONObject("data")
                    val editor = sharedPreferences.edit()
                    editor.putString("wallet", data.getString("wallet"))
                    editor.putString("start_time", data.getString("start_time"))
                    editor.putString("min_bid", data.getString("min_bid"))
                    editor.putString("max_bid", data.getString("max_bid"))
                    editor.putString("status", data.getString("status"))
                    editor.putString("alert_message", data.getString("alert_message"))
                    editor.putString("admin_whatsapp", data.getString("admin_whatsapp"))
                    editor.putString("how_to", data.getString("how_to"))
                    // apply updates the in-memory preferences at once, so the read just below
                    // already sees the new status.
                    editor.apply()

                    // A status of "0", or no stored status, hides the whole bottom bar; any other
                    // value shows it.
                    if(sharedPreferences.getString("status","0")=="0"){
                        bottom.visibility=View.GONE
                    }else{
                        bottom.visibility=View.VISIBLE
                    }

                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The toast text has the Volley error's string form appended to it.
        val errorListener = Response.ErrorListener { error ->
            Toast.makeText(
                this,
                "register error$error",
                Toast.LENGTH_LONG
            ).show()
        }
        val request: StringRequest = object : StringRequest(Method.POST, api, listener, errorListener) {
            override fun getParams(): Map<String, String>? {
                val data: MutableMap<String, String> = HashMap()
                data["mobile"] = sharedPreferences.getString("mobile", "").toString()
                return data
            }
        }
        queue.add(request)
    }

    /**
     * Stopping the queue halts its dispatchers, so no request still waiting in it is dispatched
     * after the activity is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        queue.stop()
    }
}

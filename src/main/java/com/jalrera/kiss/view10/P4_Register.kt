package com.jalrera.kiss.view10

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.res.ResourcesCompat

import com.jalrera.kiss.view10.util.Session
import com.jalrera.kiss.view10.util.util2
import com.jalrera.kiss.view10.util.util3
import com.jalrera.kiss.view10.util.util4

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen that registers a test using a product code that is typed in or passed in by the QR
 * scanner, sent together with the stored username and password.
 */
class P4_Register : AppCompatActivity() {
    private val TAG = "P4-Register"
    lateinit var btn_ok: Button
    lateinit var btn_qrcode: ImageButton
    lateinit var btn_retailer: Button
    lateinit var txt_product_code : EditText
    lateinit var product_code : String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both branches open the Session, so Session.Get_Value works whether the activity is new
        // or restored.
        if (savedInstanceState == null) {
            Session.open(this)//Needed as to enable the Session Object
        } else {
            Session.open(this)//Needed as to enable the Session Object
        }
        setContentView(R.layout.p4_register)
        util4.setupUI(findViewById<View>(R.id.p4_register_container), this)


        var setting_helptool = findViewById<Toolbar>(R.id.toolbar_others)
        setSupportActionBar(setting_helptool) // Code to make this the default app bar for this activity
        // Add a back button to the app bar
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar!!.setDisplayHomeAsUpEnabled(true)
            actionBar!!.setHomeAsUpIndicator(
                ResourcesCompat.getDrawable(
                    getResources(),
                    R.drawable.ic_action_name,
                    null
                )
            )
        }

        // This line of code will tell the app not to go to sleep when this activity is opened.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Permit all operations on the main thread.
        val Policy = StrictMode.ThreadPolicy.Builder().permitAll().build()
        StrictMode.setThreadPolicy(Policy)


        // Check to see if a test number is being passed to this activity
        txt_product_code = findViewById(R.id.txt_product_code)
        val bundle = intent.extras
        if (bundle != null) {
            // If the bundle has no "test number", toString on the null result gives the text
            // "null", and that text fills the field.
            product_code = bundle.getString("test number").toString()
            // Strip the QR code URL prefixes, leaving only the code
            product_code = product_code.replace("http://www.vendor-cn.example/p4test/p4/qr-decode.php?test=p4&id=", "")
            product_code = product_code.replace("www.vendor-cn.example/p4test/p4/qr-decode.php?test=p4&id=", "")

            //Set the retrieved value into the editText
            txt_product_code.setText(product_code)
        }



        // This function will allow the user to find a retailer where they can get a P4
        btn_retailer = findViewById(R.id.label_find_retailer)
        btn_retailer.setOnClickListener{
            // Open up a web page
            val action = Intent(Intent.ACTION_VIEW)
            action.data = Uri.parse("https://www.vendor.example/site/index.php/products/p4-test/?utm_source=app&utm_medium=app&utm_campaign=local_retailer&utm_id=app")
            startActivity(action)
        }

        // This function will allow the user to register a product
        btn_ok = findViewById(R.id.btn_ok)
        btn_ok.setOnClickListener{
            Log.v(TAG, "ok button")
            // Get the retrieved value from the editText
            product_code = txt_product_code.text.toString()
            Log.v(TAG, "ok button " + product_code)
            val usernametxt= Session.Get_Value(Session.PREFERENCES.USERNAME)
            val passwordtxt= Session.Get_Value(Session.PREFERENCES.PASSWORD)

            // The request runs in a coroutine, so the click handler returns at once. The
            // credentials are read when the button is clicked.
            Register_test(usernametxt, passwordtxt, product_code)
        }

        //This function is to allow the user to scan a QR-code to get the product code
        btn_qrcode = findViewById(R.id.register_qrcode)
        btn_qrcode.setOnClickListener{
            Log.v(TAG, "QR code scanner button")
            val intent = Intent(this, P4_Register_QRCode::class.java)
            startActivity(intent)
        }

    }


    /**
     * The up arrow acts like back and returns to whatever started this screen.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }


    //This function is the a asynch function to help ensure that network isn't on the main thread.
    private fun Register_test(username: String, password: String, productcode:String) =
        CoroutineScope(Dispatchers.Default).launch {

            var response = ""
            var download_msg = ""
            Log.v(TAG, "doInbackground qrcode="+productcode)
            // An empty code skips the network call. The response stays "" and is treated as an
            // unrecognized response below.
            if (productcode != "")
            {
                //Before beginning to process, ensure that we don't pass an empty code
                var qrcodedata = util3.enano_order (username, password,
                    "Registered from android app", "panel~p4_general^test~Folate", productcode)
                response = qrcodedata.toString()
            }
            // The text "null" appears when enano_order returned null, through toString.
            if (response == "null")
            {
                download_msg = "2"
            }
            Log.v(TAG, "response="+response)

            // Look for errors from the output
            if (response == "NONETWORK")
            {
                download_msg = "2"
            }
            // separate the outputed string on the | character; the second field holds the status
            val result_temp = Regex("\\|").split(response, limit = 0)

            // A response with fewer than two fields has no status field and is treated as an
            // unrecognized response.
            if (result_temp.size < 2)
            {
                if (download_msg != "2") download_msg = "3"
            }
            else {
                // A second field other than "OK" or "Error" leaves download_msg as it was set
                // above.
                if (result_temp[1] == "OK") {
                    download_msg = "0"
                }
                if (result_temp[1] == "Error") {
                    Log.v(TAG, "response returned an error")
                    download_msg = "3"
                }
            }


            // UI changes and resources must be used on the main thread.
            withContext(Dispatchers.Main) {

                // Perform any change in the UI here. DO NOT DO THIS ON A BACKGROUND THREAD //////
                if (download_msg == "0")
                {
                    val display_msg = resources.getString(R.string.dialog_p4registersuccess)
                    //Show successful registration for the P4 test
                    util2.enano_display_message(display_msg, applicationContext)
                    // finish closes the screen, but the toast below still runs and shows ok_order
                    // after the success message.
                    finish()

                }
                // Any code other than "0", "1" or "2", including "", falls through to the generic
                // response error.
                val download_msg2 = when (download_msg) {
                    "0" -> R.string.ok_order
                    "1" -> R.string.error_no_record
                    "2" -> R.string.error_no_network
                    else -> R.string.error_response_incorrect
                }
                val message2 = resources.getString(download_msg2)
                Toast.makeText(this@P4_Register, message2, Toast.LENGTH_LONG).show()
            }
        }

}

/*
 * Runs a phone-number sign-in that uses an SMS code. A button tap or the keyboard's Go action
 * calls sendVerifyCode, which posts the phone digits as JSON on the networkIO executor. The reply
 * goes through SignInResponseHandler, which wraps a SendCodeResponseHandler. submitSmsCode posts
 * the stored phoneNumber together with the typed code, and its reply goes to a
 * LoginResponseHandler. Both requests first call showLoadingState, which sets sendingCode and
 * disables the button. resetLoginButton undoes both. submitSmsCode depends on an earlier
 * sendVerifyCode having filled phoneNumber.
 */
package com.belvelio.hearingaid

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import app.login.LoginResponseHandler
import app.login.SendCodeResponseHandler
import app.login.SignInResponseHandler
import app.login.VerifyCodeResponseFunction
import app.subscription.ChinaUser
import app.hearing.util.AppExecutors
import app.common.base.network.HttpTask
import com.belvelio.hearingaid.main.MainApp
import com.belvelio.hearingaid.ui.activities.PrivacyAgreementActivity
import com.github.razir.progressbutton.DrawableButton
import com.github.razir.progressbutton.attachTextChangeAnimator
import com.github.razir.progressbutton.bindProgressButton
import com.github.razir.progressbutton.hideProgress
import com.github.razir.progressbutton.showProgress
import com.google.android.material.textfield.TextInputEditText
import kotlinx.android.synthetic.main.activity_login.*
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Holds the same view as the synthetic btn_login property, since both resolve R.id.btn_login;
     * the methods below use either name.
     */
    @JvmField var loginButton: Button? = null
    lateinit var prefs: SharedPreferences
    lateinit var apiClient: ChinaUser
    @JvmField val TAG = "LoginActivityDebug"
    /**
     * Filled only by sendVerifyCode, which stores the input with non-digits removed; submitSmsCode
     * sends this stored value.
     */
    private var phoneNumber: String? = null
    @JvmField var verifyCodeEditText: TextInputEditText? = null
    /**
     * True from showLoadingState until resetLoginButton, so it marks a request whose reply has not
     * yet come back.
     */
    private var sendingCode = false
    @JvmField var countDownTimer: CountDownTimer? = null
    @JvmField var verifyCodeLayout: RelativeLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Both casts need the application object to be a MainApp; any other Application subclass
        // throws ClassCastException here.
        prefs = (applicationContext as MainApp).appPreferences
        apiClient = (applicationContext as MainApp).getAppComponent()

        loginButton = findViewById<View>(R.id.btn_login) as Button
        verifyCodeLayout = findViewById<View>(R.id.verifyCodeLayout) as RelativeLayout

        verifyCodeEditText = findViewById<View>(R.id.verifyCodeEditText) as TextInputEditText

        // Must run after the findViewById assignments above, because initViews dereferences
        // loginButton and verifyCodeLayout with !!.
        initViews()

        // 在 onCreate 中检查隐私协议状态
        val isPrivacyAgreed = prefs.getBoolean(getString(R.string.privacyAgreed), false)
        // The preference defaults to false, so on a first launch the agreement screen opens on top
        // of this activity.
        if (!isPrivacyAgreed) {
            val intent = Intent(this, PrivacyAgreementActivity::class.java)
            startActivity(intent)
        }
    }

    fun hideKeyboard(view: View) {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The window token comes from the given view, so the view has to be attached to a window
        // for the keyboard to close.
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun initViews() {

        loginButton!!.setOnClickListener { sendVerifyCode() }

        val phoneNumberEditText: TextInputEditText = phone_number_edit_text

        // The keyboard's "Go" action also sends the verification code
        phoneNumberEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                sendVerifyCode()
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling for
            // Go still runs after the code request.
            false
        }

        loginButton!!.text = getString(R.string.send_verify_code)

        // INVISIBLE hides the code field while keeping its space in the layout.
        verifyCodeLayout!!.visibility = View.INVISIBLE
        countDownTimer?.cancel()

        // Restores the button only while a request is marked in flight; on the first call from
        // onCreate the flag is still false.
        if (sendingCode) {
            this@LoginActivity.resetLoginButton(getString(R.string.send_verify_code))
        }

    }

    private fun sendVerifyCode() {
        val handler = SendCodeResponseHandler(this)

        this@LoginActivity.showLoadingState()

        val phoneNumberEditText: TextInputEditText = phone_number_edit_text

        // 过滤掉非数字字符
        phoneNumber = phoneNumberEditText.text.toString().filter { it.isDigit() }

        val requestBody = phoneNumber
        // HttpTask runs the call on the networkIO thread and passes the outcome to this function.
        // The function wraps the handler, which holds this activity.
        val responseFunction = SignInResponseHandler(handler)
        val client = OkHttpClient()

        // 创建 JSON 对象
        val json = JSONObject()
        try {
            json.put("phonenumber", requestBody)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // 将 JSON 对象转换为 RequestBody
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )

        // 创建 Request 对象
        val request = Request.Builder()
            .url("https://api.login-service.example/api.php/signInReq")
            .header("X-API-Key", "YOUR_API_KEY")
            .method("POST", body)
            .build()

        // 创建 Call 对象
        val call = client.newCall(request)

        // 发送异步请求
        AppExecutors.instance.networkIO
            .execute(HttpTask(call, responseFunction))

    }


    fun submitSmsCode() {

        @Suppress("SpellCheckingInspection")
        val handler = LoginResponseHandler(this)

        this@LoginActivity.showLoadingState()

        // Unlike the phone number, the code is sent exactly as typed, with no filtering.
        val sms_code = verifyCodeEditText!!.text.toString()

        val requestBody = phoneNumber
        val verifyCodeFunction = VerifyCodeResponseFunction(handler)

        val client = OkHttpClient()
        // 创建 JSON 对象
        val json = JSONObject()
        try {
            json.put("phonenumber", requestBody)
            json.put("sms_code", sms_code)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // 将 JSON 对象转换为 RequestBody
        val body = RequestBody.create(
            MediaType.parse("application/json; charset=utf-8"),
            json.toString()
        )

        // 创建 Request 对象
        val request = Request.Builder()
            .url("https://api.login-service.example/api.php/signInWithSMS")
            .header("X-API-Key", "YOUR_API_KEY")
            .method("POST", body)
            .build()

        // 创建 Call 对象
        val call = client.newCall(request)

        // 发送异步请求
        AppExecutors.instance.networkIO
            .execute(HttpTask(call, verifyCodeFunction))
    }

    /**
     * Restores the button in three steps: re-enables it, replaces the spinner with buttonText, and
     * clears sendingCode so initViews will not reset it again.
     */
    fun resetLoginButton(buttonText: String?) {
        btn_login.isEnabled = true
        btn_login.hideProgress(buttonText)
        sendingCode = false
    }

    /**
     * Disables the button before the spinner appears, so further taps are ignored until
     * resetLoginButton runs.
     */
    fun showLoadingState() {
        sendingCode = true

        btn_login.icon = null

        btn_login.isEnabled = false
        // Register the login button with the progress-button helper
        bindProgressButton(btn_login)
        // Fades the text in and out over 100 ms when hideProgress later swaps the label back.
        btn_login.attachTextChangeAnimator {
            fadeInMills = 100L
            fadeOutMills = 100L
        }
        // Draws a spinner after the button text that cycles through three colours; its size comes
        // from dimension resources.
        btn_login.showProgress {
            progressColors = intArrayOf(Color.WHITE, Color.MAGENTA, Color.GREEN)
            gravity = DrawableButton.GRAVITY_TEXT_END
            progressRadiusRes = R.dimen.progressRadius
            progressStrokeRes = R.dimen.progressStroke
        }
    }
}

// Stand-in for the Kotlin Android Extensions synthetic accessors of layout activity_login
// (Kotlin 2 no longer generates them), written from their caller LoginActivity.
package kotlinx.android.synthetic.main.activity_login

import android.app.Activity
import com.belvelio.hearingaid.R
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText

/**
 * Looks the view up on each read; the synthetic accessor caches it.
 */
val Activity.phone_number_edit_text: TextInputEditText get() = findViewById(R.id.phone_number_edit_text)

val Activity.btn_login: MaterialButton get() = findViewById(R.id.btn_login)

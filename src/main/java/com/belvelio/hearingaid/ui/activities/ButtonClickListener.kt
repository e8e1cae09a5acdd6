/*
 * Handles the two buttons of the hearing graph result screen, choosing the behaviour from the
 * action code given at construction: 0 closes the screen, and 1 opens a dialog for saving the
 * result as a new profile. host must be a HearingGraphResultActivity, or the cast in onClick
 * throws.
 */
package com.belvelio.hearingaid.ui.activities

import app.login.ResourceIds
import app.hearing.ui.graph.DismissClickListener
import app.hearing.ui.graph.GraphSaveClickListener
import app.hearing.ui.test.IconAdapter
import com.belvelio.hearingaid.R

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ButtonClickListener(private val action: Int, private val host: Any) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> (host as HearingGraphResultActivity).finish()
            1 -> {
                val activity = host as HearingGraphResultActivity
                // saveable comes from the launching intent; when it is false, only a short toast
                // with the alreadySavedProfile string is shown.
                if (activity.saveable) {
                    val builder = AlertDialog.Builder(activity)
                    val customLayout = View.inflate(activity, R.layout.dialog_layout_save_edit_profile, null)
                    val rvIcons = customLayout.findViewById<RecyclerView>(ResourceIds.iconRecyclerView)
                    // Icons scroll horizontally in normal, not reversed, order.
                    rvIcons.layoutManager = LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
                    rvIcons.adapter = IconAdapter(activity, "")

                    builder.setView(customLayout)

                    val dialog = builder.create()
                    // A transparent window background leaves only the inflated layout's own
                    // drawing visible.
                    dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val titleTxt = customLayout.findViewById<TextView>(ResourceIds.title)
                    titleTxt.text = activity.getString(R.string.create_new_profile)

                    val cancelBtn = customLayout.findViewById<Button>(ResourceIds.cancelBtn)
                    cancelBtn.setOnClickListener(DismissClickListener(dialog))

                    val saveBtn = customLayout.findViewById<Button>(ResourceIds.saveBtn)
                    // Cancel and save both receive this same dialog instance, and the dialog is
                    // shown only after both listeners are attached.
                    saveBtn.setOnClickListener(GraphSaveClickListener(activity, customLayout, dialog))

                    dialog.show()
                } else {
                    val message = activity.getString(R.string.alreadySavedProfile)
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }
            }
            else -> throw NullPointerException()
        }
    }
}

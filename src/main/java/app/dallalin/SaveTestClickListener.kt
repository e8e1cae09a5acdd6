/*
 * Validates and saves the edits made in the rename dialog for an existing hearing profile. It
 * reads the typed name and the icon chosen in the icon list, and any validation message goes onto
 * the name field. When the new name belongs to another profile, it asks whether to overwrite it
 * and passes that work to SaveProfileClickListener. Otherwise it renames the profile at the given
 * list position and persists it on the disk executor.
 */
package app.dallalin

import android.app.AlertDialog
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import app.login.ResourceIds
import app.hearing.database.DallaLinDaoImpl
import app.hearing.util.AppExecutors
import app.hearing.ui.test.IconAdapter
import com.belvelio.hearingaid.R

class SaveTestClickListener( private val fragment: DallaLinFragment, private val view: View, private val originalName: String, private val position: Int, private val dialog: AlertDialog) : View.OnClickListener {
    override fun onClick(v: View) {
        // The name is not trimmed here, so surrounding spaces reach validation and the duplicate
        // lookup as typed.
        val newDallaLinName = view.findViewById<EditText>(ResourceIds.new_name).text.toString()
        val iconRecyclerView = view.findViewById<RecyclerView>(ResourceIds.iconRecyclerView)
        val adapter = iconRecyclerView.adapter as IconAdapter
        val selectedIconName = adapter.getSelectedIconName()
        // An empty string means the name and icon passed; any other value, including a missing
        // icon, is shown as the field error.
        val errorString = DallaLinFragment.getProfileLabel(fragment.requireContext(), newDallaLinName, selectedIconName)
        if (errorString != "") {
            view.findViewById<EditText>(ResourceIds.new_name).error = errorString
        } else {
            val duplicateLabelTest = DallaLinFragment.findProfileByName(fragment, newDallaLinName)
            // Keeping the original name is not a conflict, so a profile whose name is unchanged is
            // updated directly even though the lookup finds it.
            if (originalName != newDallaLinName && duplicateLabelTest != null) {
                val alertDialogBuilder = androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext())
                alertDialogBuilder.setTitle(fragment.getString(R.string.DuplicateDallaLin))
                alertDialogBuilder.setMessage(fragment.getString(R.string.overwriteDallaLin))
                alertDialogBuilder.setPositiveButton(fragment.getString(R.string.yes), SaveProfileClickListener(fragment, newDallaLinName, position, selectedIconName!!, dialog))
                alertDialogBuilder.setNegativeButton(fragment.getString(R.string.no), CancelClickListener.instance)
                val overwriteDialog = alertDialogBuilder.create()
                overwriteDialog.show()
            } else {
                // The in-memory entry is changed first so that the background update writes the
                // new name and icon.
                fragment.hearingTests[position].setName(newDallaLinName)
                fragment.hearingTests[position].setIcon(selectedIconName!!)
                AppExecutors.instance.diskIO.execute {
                    (fragment.database!!.getProfileDao() as DallaLinDaoImpl).update(fragment.hearingTests[position])
                    // Reloading after the update refreshes the list from the stored rows before
                    // the dialog is closed.
                    DallaLinFragment.loadProfiles(fragment)
                    dialog.dismiss()
                }
            }
        }
    }
}

/*
 * Shows hearing profiles as a list of icon tiles and highlights the one saved as the current
 * profile in app preferences. onCreateViewHolder reads that preference into selectedPosition. It
 * also starts a background DallaLinCountLoader, which fills database and dallaLinCount.
 * onBindViewHolder then styles each row by comparing its position with selectedPosition. A row
 * whose name equals the create-new-profile string becomes an add button wired to
 * StartTestClickListener, and every other row gets a SelectItemClickListener that carries its
 * position.
 */
package app.hearing.ui.test

import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.login.ResourceIds
import app.hearing.model.DallaLin
import app.hearing.util.AppExecutors
import com.belvelio.hearingaid.R
import com.belvelio.hearingaid.database.AdvancedHearingAidDatabase
import com.belvelio.hearingaid.main.MainApp

class DallaLinAdapter(@JvmField val context: Context, private val hearingTests: ArrayList<DallaLin>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private lateinit var preferences: SharedPreferences
    /**
     * Index of the highlighted row, compared with each position in onBindViewHolder; it is -1 when
     * no profile name matches.
     */
    @JvmField var selectedPosition = 0
    @JvmField var initialized = false
    @JvmField var dallaLinCount = 0
    lateinit var database: AdvancedHearingAidDatabase
    interface OnItemClickListener {
        fun onItemClick(view: View, position: Int)
    }

    @JvmField var clickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        preferences = (context.applicationContext as MainApp).appPreferences
        val currentProfile = preferences.getString(context.getString(R.string.current_profile), "")
        // indexOfFirst returns -1 when nothing matches, for example when the stored profile is
        // empty, so no row is highlighted; this value is recomputed each time a holder is created.
        selectedPosition = hearingTests.indexOfFirst { it.name == currentProfile }
        // Runs on the disk executor for every new holder. database and dallaLinCount stay unset
        // or 0 until a load finishes.
        AppExecutors.instance.diskIO.execute(DallaLinCountLoader(this))
        return DallaLinViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_dallalin, viewGroup, false))
    }

    override fun getItemCount(): Int {
        return hearingTests.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as DallaLinViewHolder
        // Holders are marked non-recyclable, so the RecyclerView does not hand a styled holder to
        // a different position.
        holder.setIsRecyclable(false)
        // The add row is detected by its display name rather than a flag, so a profile whose name
        // equals this string is also treated as the add button.
        if (hearingTests[position].name == context.getString(R.string.create_new_profile)) {
            holder.iconLayout.setBackgroundResource(R.drawable.home_newhearingtest)
            holder.iconView.setBackgroundResource(R.drawable.ic_add_black_24dp)
            holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.colorDallaLinBackground))
            holder.iconLayout.isClickable = true
            holder.iconLayout.setOnClickListener(StartTestClickListener(this))
        } else {
            val hearingProfile = hearingTests[position]
            // The icon is resolved from the drawable name stored in the profile, so an icon value
            // of "x" maps to R.drawable.x in this package.
            val resourceId = context.resources.getIdentifier(hearingProfile.icon, "drawable", context.packageName)
            holder.iconView.setImageResource(resourceId)
            holder.titleView.text = hearingProfile.name
            // The selected row gets the selected tint, a white icon and the question-mark text
            // colour; every other row is muted to subColor6.
            if (selectedPosition == position) {
                holder.iconLayout.backgroundTintList = ContextCompat.getColorStateList(context, R.color.selectedColor)
                holder.iconView.setColorFilter(ContextCompat.getColor(context, android.R.color.white))
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.colorQuestionMark))
            } else {
                holder.iconLayout.backgroundTintList = ContextCompat.getColorStateList(context, R.color.colorBackground)
                holder.iconView.setColorFilter(ContextCompat.getColor(context, R.color.subColor6))
                holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.subColor6))
            }
            // The position is captured at bind time, and because holders are not recycled it stays
            // tied to this row.
            holder.parentLayout.setOnClickListener(SelectItemClickListener(this, position))
            holder.parentLayout.alpha = 1F
            // Only the add row takes clicks on its icon layout; profile rows take clicks on the
            // whole parent layout instead.
            holder.iconLayout.isClickable = false
        }
    }

    /**
     * Holds the four views of item_dallalin, looked up once by the ids in ResourceIds.
     */
    inner class DallaLinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var titleView: TextView = itemView.findViewById(ResourceIds.dallaLinName)
        var iconView: ImageView = itemView.findViewById(ResourceIds.iconImage)
        var parentLayout: ConstraintLayout = itemView.findViewById(ResourceIds.parentLayout)
        var iconLayout: LinearLayout = itemView.findViewById(ResourceIds.iconImageLayout)
    }
}

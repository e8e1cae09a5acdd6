/*
 * Runs off the main thread to attach the app database to the adapter and to store how many
 * profiles the profile DAO returns.
 */
package app.hearing.ui.test

import app.hearing.database.DallaLinDaoImpl
import com.belvelio.hearingaid.main.MainApp

internal class DallaLinCountLoader(private val adapter: DallaLinAdapter) : Runnable {
    override fun run() {
        adapter.database = (adapter.context.applicationContext as MainApp).database
        val hearingTests = ArrayList((adapter.database.profileDao as DallaLinDaoImpl).all)
        adapter.dallaLinCount = hearingTests.size
    }
}

/*
 * An interface with no methods, so nothing can be called through it.
 */
package app.hearing.database;

public interface DallaLinDao {}

package com.belvelio.hearingaid.database;

import i.s.m.a_2;

/**
 * Adds no state or behavior of its own to its parent type.
 */
public final class Callback extends a_2 {

    public  Callback(){

    }
}

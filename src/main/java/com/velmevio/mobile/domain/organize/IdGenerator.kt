package com.velmevio.mobile.domain.organize

/** Gera ids para operações. */
fun interface IdGenerator {
    /**
     * As a fun interface, any lambda returning a String can act as the generator.
     */
    fun next(): String
}

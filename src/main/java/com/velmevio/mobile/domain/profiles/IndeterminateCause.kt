package com.velmevio.mobile.domain.profiles

/** Causa de um veredito INDETERMINATE, com a mensagem correspondente. */
enum class IndeterminateCause(val message: String) {
    /**
     * This is the sole cause, and each constant carries its fixed message text.
     */
    ORIENTATION_NOT_READ("Orientação ainda não lida; a regra não pode ser avaliada"),
}

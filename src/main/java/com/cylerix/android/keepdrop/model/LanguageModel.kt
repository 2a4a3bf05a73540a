/*
 * Groups a language index with three strings given at construction, plus an optional androidLocal
 * string.
 */
package com.cylerix.android.keepdrop.model

class LanguageModel(
    var languageIndex: Int,
    var uploadLocal: String,
    var settingDisplayName: String,
    var gameId: String
) {

    /**
     * Stays empty unless the five-argument constructor is used, which sets it after the primary
     * constructor has run.
     */
    var androidLocal = ""

    constructor(
        languageIndex: Int,
        uploadLocal: String,
        settingDisplayName: String,
        gameId: String,
        androidLocal: String
    ) : this(languageIndex, uploadLocal, settingDisplayName, gameId) {
        this.androidLocal = androidLocal
    }

    override fun toString(): String {
        return "LanguageModel(languageIndex=$languageIndex, uploadLocal='$uploadLocal', settingDisplayName='$settingDisplayName', gameId='$gameId', androidLocal='$androidLocal')"
    }

}

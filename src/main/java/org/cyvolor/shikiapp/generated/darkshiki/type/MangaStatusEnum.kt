/*
 * Converts manga status strings into constants with an UNKNOWN__ fallback; unlike AnimeStatusEnum
 * it also has paused and discontinued, so the two enums do not share a value set.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType

/**
 *
 * Status that displays whether the manga already aired or will be aired
 */
enum class MangaStatusEnum(
  val rawValue: String,
) {
  anons("anons"),
  ongoing("ongoing"),
  released("released"),
  paused("paused"),
  discontinued("discontinued"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "MangaStatusEnum",
      values = listOf(
        "anons",
        "ongoing",
        "released",
        "paused",
        "discontinued"
      )
    )

    /**
     * A status added to the constants or to type but not here would always decode to UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): MangaStatusEnum = when (rawValue) {
      "anons" -> anons
      "ongoing" -> ongoing
      "released" -> released
      "paused" -> paused
      "discontinued" -> discontinued
      else -> UNKNOWN__
    }

    /**
     * Six entries give subList(0, 5), the five statuses.
     */
    val knownEntries: List<MangaStatusEnum>
      get() = entries.subList(0, entries.size - 1)

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"),
    )
    fun knownValues(): Array<MangaStatusEnum> = knownEntries.toTypedArray()
  }
}

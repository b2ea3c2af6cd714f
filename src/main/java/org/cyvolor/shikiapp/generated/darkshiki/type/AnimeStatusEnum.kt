/*
 * Converts anime status strings to constants with an UNKNOWN__ fallback, listing three schema
 * strings in type.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType

/**
 *
 * Status that displays whether the anime already aired or will be aired
 */
enum class AnimeStatusEnum(
  val rawValue: String,
) {
  anons("anons"),
  ongoing("ongoing"),
  released("released"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "AnimeStatusEnum",
      values = listOf(
        "anons",
        "ongoing",
        "released"
      )
    )

    /**
     * Anything but the three exact strings, including "UNKNOWN__" itself through else, maps to
     * UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): AnimeStatusEnum = when (rawValue) {
      "anons" -> anons
      "ongoing" -> ongoing
      "released" -> released
      else -> UNKNOWN__
    }

    /**
     * Four entries give subList(0, 3): anons, ongoing, released.
     */
    val knownEntries: List<AnimeStatusEnum>
      get() = entries.subList(0, entries.size - 1)

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"),
    )
    fun knownValues(): Array<AnimeStatusEnum> = knownEntries.toTypedArray()
  }
}

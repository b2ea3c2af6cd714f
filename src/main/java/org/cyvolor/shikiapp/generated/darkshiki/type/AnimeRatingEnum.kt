/*
 * Turns rating strings from the GraphQL schema into constants and sends anything else to
 * UNKNOWN__; type lists the seven schema strings and knownEntries removes the final UNKNOWN__.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType

/**
 *
 * Rating in terms of MPAA ratings
 */
enum class AnimeRatingEnum(
  val rawValue: String,
) {
  none("none"),
  g("g"),
  pg("pg"),
  pg_13("pg_13"),
  r("r"),
  r_plus("r_plus"),
  rx("rx"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "AnimeRatingEnum",
      values = listOf(
        "none",
        "g",
        "pg",
        "pg_13",
        "r",
        "r_plus",
        "rx"
      )
    )

    /**
     * "none" is a real rating constant, separate from the UNKNOWN__ fallback for unmatched
     * strings.
     */
    fun safeValueOf(rawValue: String): AnimeRatingEnum = when (rawValue) {
      "none" -> none
      "g" -> g
      "pg" -> pg
      "pg_13" -> pg_13
      "r" -> r
      "r_plus" -> r_plus
      "rx" -> rx
      else -> UNKNOWN__
    }

    /**
     * Eight entries give subList(0, 7), so UNKNOWN__ must stay the last constant.
     */
    val knownEntries: List<AnimeRatingEnum>
      get() = entries.subList(0, entries.size - 1)

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"),
    )
    fun knownValues(): Array<AnimeRatingEnum> = knownEntries.toTypedArray()
  }
}

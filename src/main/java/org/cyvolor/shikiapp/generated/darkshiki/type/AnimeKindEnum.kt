/*
 * Turns the anime kind strings of the GraphQL schema into Kotlin constants, with UNKNOWN__
 * catching any other value. safeValueOf does the string-to-constant step, type lists the nine
 * schema strings, and knownEntries relies on UNKNOWN__ being declared last.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType

/**
 *
 * The type of the anime
 */
enum class AnimeKindEnum(
  val rawValue: String,
) {
  tv("tv"),
  movie("movie"),
  ova("ova"),
  ona("ona"),
  special("special"),
  tv_special("tv_special"),
  music("music"),
  pv("pv"),
  cm("cm"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "AnimeKindEnum",
      values = listOf(
        "tv",
        "movie",
        "ova",
        "ona",
        "special",
        "tv_special",
        "music",
        "pv",
        "cm"
      )
    )

    /**
     * Matches whole strings case-sensitively, so "TV" yields UNKNOWN__ rather than the exception
     * valueOf would throw.
     */
    fun safeValueOf(rawValue: String): AnimeKindEnum = when (rawValue) {
      "tv" -> tv
      "movie" -> movie
      "ova" -> ova
      "ona" -> ona
      "special" -> special
      "tv_special" -> tv_special
      "music" -> music
      "pv" -> pv
      "cm" -> cm
      else -> UNKNOWN__
    }

    /**
     * Ten entries minus the trailing UNKNOWN__ gives subList(0, 9), the nine listed kinds.
     */
    val knownEntries: List<AnimeKindEnum>
      get() = entries.subList(0, entries.size - 1)

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"),
    )
    fun knownValues(): Array<AnimeKindEnum> = knownEntries.toTypedArray()
  }
}

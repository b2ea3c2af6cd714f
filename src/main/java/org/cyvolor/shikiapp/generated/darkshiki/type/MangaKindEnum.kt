/*
 * Converts manga kind strings from the GraphQL schema into seven constants and sends any other
 * string to UNKNOWN__; type lists the same seven strings, and knownEntries strips the trailing
 * UNKNOWN__.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType

/**
 *
 * The type of the manga
 */
enum class MangaKindEnum(
  val rawValue: String,
) {
  manga("manga"),
  manhwa("manhwa"),
  manhua("manhua"),
  light_novel("light_novel"),
  novel("novel"),
  one_shot("one_shot"),
  doujin("doujin"),
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    val type: EnumType = EnumType(
      name = "MangaKindEnum",
      values = listOf(
        "manga",
        "manhwa",
        "manhua",
        "light_novel",
        "novel",
        "one_shot",
        "doujin"
      )
    )

    /**
     * light_novel, novel and one_shot match only their exact underscore spellings; "light novel"
     * or "Novel" gives UNKNOWN__.
     */
    fun safeValueOf(rawValue: String): MangaKindEnum = when (rawValue) {
      "manga" -> manga
      "manhwa" -> manhwa
      "manhua" -> manhua
      "light_novel" -> light_novel
      "novel" -> novel
      "one_shot" -> one_shot
      "doujin" -> doujin
      else -> UNKNOWN__
    }

    /**
     * Eight entries give subList(0, 7).
     */
    val knownEntries: List<MangaKindEnum>
      get() = entries.subList(0, entries.size - 1)

    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"),
    )
    fun knownValues(): Array<MangaKindEnum> = knownEntries.toTypedArray()
  }
}

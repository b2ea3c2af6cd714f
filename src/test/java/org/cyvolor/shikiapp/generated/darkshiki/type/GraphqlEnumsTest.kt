/*
 * Checks the generated GraphQL enum classes against one rule set, each through the same generic
 * check fed with function references. The last entry is the UNKNOWN__ catch-all, and safeValueOf
 * returns an entry only for its exact raw value. knownEntries and the schema type's values must
 * list the same entries in the same order.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType
import org.junit.Assert.assertEquals
import org.junit.Test

class GraphqlEnumsTest {
    private fun <T : Enum<T>> check(
        entries: List<T>, raw: (T) -> String, safeValueOf: (String) -> T, known: List<T>, type: EnumType,
    ) {
        // UNKNOWN__ must be the last declared entry, and dropLast(1) below relies on the same
        // position.
        val unknown = entries.last()
        assertEquals("UNKNOWN__", unknown.name)
        // Exact and case-sensitive: anything else, empty included, is UNKNOWN__.
        known.forEach {
            assertEquals(it, safeValueOf(raw(it)))
            // Holds only because each raw value has a lowercase letter: an all-uppercase one would
            // map to itself and fail here.
            assertEquals(unknown, safeValueOf(raw(it).uppercase()))
            assertEquals(unknown, safeValueOf(" " + raw(it)))
        }
        assertEquals(unknown, safeValueOf(""))
        // The catch-all's own name is not a raw value, so it comes back only as the fallback.
        assertEquals(unknown, safeValueOf("UNKNOWN__"))
        // knownEntries: every entry but UNKNOWN__, in the order of the schema's values.
        assertEquals(entries.dropLast(1), known)
        // type.values holds raw strings, so knownEntries are mapped through raw before comparing.
        assertEquals(type.values, known.map(raw))
    }

    @Test
    fun enumsMapRawValuesBothWays() {
        check(AnimeKindEnum.entries, { it.rawValue }, AnimeKindEnum::safeValueOf,
            AnimeKindEnum.knownEntries, AnimeKindEnum.type)
        check(AnimeRatingEnum.entries, { it.rawValue }, AnimeRatingEnum::safeValueOf,
            AnimeRatingEnum.knownEntries, AnimeRatingEnum.type)
        check(AnimeStatusEnum.entries, { it.rawValue }, AnimeStatusEnum::safeValueOf,
            AnimeStatusEnum.knownEntries, AnimeStatusEnum.type)
        check(ExternalLinkKindEnum.entries, { it.rawValue }, ExternalLinkKindEnum::safeValueOf,
            ExternalLinkKindEnum.knownEntries, ExternalLinkKindEnum.type)
        check(MangaKindEnum.entries, { it.rawValue }, MangaKindEnum::safeValueOf,
            MangaKindEnum.knownEntries, MangaKindEnum.type)
        check(MangaStatusEnum.entries, { it.rawValue }, MangaStatusEnum::safeValueOf,
            MangaStatusEnum.knownEntries, MangaStatusEnum.type)
    }
}

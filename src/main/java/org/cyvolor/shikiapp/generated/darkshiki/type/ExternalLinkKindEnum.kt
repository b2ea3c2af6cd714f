/*
 * Converts the external link kind strings of the GraphQL schema into fifty-one named constants
 * plus an UNKNOWN__ fallback. Three lists must agree by hand: the constants, the strings in type,
 * and the branches of safeValueOf. A kind added to only one of them is either missing from the
 * schema description or decoded as UNKNOWN__. knownEntries relies on UNKNOWN__ being declared
 * last.
 */
package org.cyvolor.shikiapp.generated.darkshiki.type

import com.apollographql.apollo.api.EnumType

/**
 *
 * Kind of an external link
 */
enum class ExternalLinkKindEnum(
  val rawValue: String,
) {
  /**
   * Each constant's rawValue is spelled exactly like its name, and safeValueOf matches against
   * these spellings.
   */
  official_site("official_site"),
  wikipedia("wikipedia"),
  anime_news_network("anime_news_network"),
  myanimelist("myanimelist"),
  anime_db("anime_db"),
  world_art("world_art"),
  kinopoisk("kinopoisk"),
  kage_project("kage_project"),
  twitter("twitter"),
  smotret_anime("smotret_anime"),
  crunchyroll("crunchyroll"),
  amazon("amazon"),
  hidive("hidive"),
  hulu("hulu"),
  ivi("ivi"),
  /**
   * kinopoisk_hd is its own constant, not a variant of kinopoisk; safeValueOf compares whole
   * strings, so neither value maps to the other.
   */
  kinopoisk_hd("kinopoisk_hd"),
  wink("wink"),
  netflix("netflix"),
  okko("okko"),
  youtube("youtube"),
  readmanga("readmanga"),
  mangalib("mangalib"),
  remanga("remanga"),
  mangaupdates("mangaupdates"),
  mangadex("mangadex"),
  mangafox("mangafox"),
  mangachan("mangachan"),
  mangahub("mangahub"),
  novel_tl("novel_tl"),
  ruranobe("ruranobe"),
  ranobelib("ranobelib"),
  novelupdates("novelupdates"),
  vndb("vndb"),
  mobygames("mobygames"),
  gamefaqs_game("gamefaqs_game"),
  vgmdb_product("vgmdb_product"),
  indiedb_game("indiedb_game"),
  howlongtobeat("howlongtobeat"),
  igdb_game("igdb_game"),
  pcgamingwiki("pcgamingwiki"),
  steam("steam"),
  gog("gog"),
  humblestore("humblestore"),
  itchio("itchio"),
  /**
   * The three playstation_ constants are separate values, each with its own raw string.
   */
  playstation_jp("playstation_jp"),
  playstation_na("playstation_na"),
  playstation_eu("playstation_eu"),
  lutris("lutris"),
  wine("wine"),
  /**
   * mobygames_game and mobygames are distinct kinds, each with its own exact branch in
   * safeValueOf.
   */
  mobygames_game("mobygames_game"),
  acdb_source("acdb_source"),
  /**
   * Fallback for unmatched strings; it has to remain the final constant because knownEntries cuts
   * it off by position, not by name.
   */
  UNKNOWN__("UNKNOWN__"),
  ;

  companion object {
    /**
     * Holds the schema name and the fifty-one valid strings, leaving out UNKNOWN__.
     */
    val type: EnumType = EnumType(
      name = "ExternalLinkKindEnum",
      values = listOf(
        "official_site",
        "wikipedia",
        "anime_news_network",
        "myanimelist",
        "anime_db",
        "world_art",
        "kinopoisk",
        "kage_project",
        "twitter",
        "smotret_anime",
        "crunchyroll",
        "amazon",
        "hidive",
        "hulu",
        "ivi",
        "kinopoisk_hd",
        "wink",
        "netflix",
        "okko",
        "youtube",
        "readmanga",
        "mangalib",
        "remanga",
        "mangaupdates",
        "mangadex",
        "mangafox",
        "mangachan",
        "mangahub",
        "novel_tl",
        "ruranobe",
        "ranobelib",
        "novelupdates",
        "vndb",
        "mobygames",
        "gamefaqs_game",
        "vgmdb_product",
        "indiedb_game",
        "howlongtobeat",
        "igdb_game",
        "pcgamingwiki",
        "steam",
        "gog",
        "humblestore",
        "itchio",
        "playstation_jp",
        "playstation_na",
        "playstation_eu",
        "lutris",
        "wine",
        "mobygames_game",
        "acdb_source"
      )
    )

    /**
     * An unrecognised kind, a differently cased string such as "Steam", or a kind the schema has
     * but this list lacks all return UNKNOWN__ without throwing.
     */
    fun safeValueOf(rawValue: String): ExternalLinkKindEnum = when (rawValue) {
      "official_site" -> official_site
      "wikipedia" -> wikipedia
      "anime_news_network" -> anime_news_network
      "myanimelist" -> myanimelist
      "anime_db" -> anime_db
      "world_art" -> world_art
      "kinopoisk" -> kinopoisk
      "kage_project" -> kage_project
      "twitter" -> twitter
      "smotret_anime" -> smotret_anime
      "crunchyroll" -> crunchyroll
      "amazon" -> amazon
      "hidive" -> hidive
      "hulu" -> hulu
      "ivi" -> ivi
      "kinopoisk_hd" -> kinopoisk_hd
      "wink" -> wink
      "netflix" -> netflix
      "okko" -> okko
      "youtube" -> youtube
      "readmanga" -> readmanga
      "mangalib" -> mangalib
      "remanga" -> remanga
      "mangaupdates" -> mangaupdates
      "mangadex" -> mangadex
      "mangafox" -> mangafox
      "mangachan" -> mangachan
      "mangahub" -> mangahub
      "novel_tl" -> novel_tl
      "ruranobe" -> ruranobe
      "ranobelib" -> ranobelib
      "novelupdates" -> novelupdates
      "vndb" -> vndb
      "mobygames" -> mobygames
      "gamefaqs_game" -> gamefaqs_game
      "vgmdb_product" -> vgmdb_product
      "indiedb_game" -> indiedb_game
      "howlongtobeat" -> howlongtobeat
      "igdb_game" -> igdb_game
      "pcgamingwiki" -> pcgamingwiki
      "steam" -> steam
      "gog" -> gog
      "humblestore" -> humblestore
      "itchio" -> itchio
      "playstation_jp" -> playstation_jp
      "playstation_na" -> playstation_na
      "playstation_eu" -> playstation_eu
      "lutris" -> lutris
      "wine" -> wine
      "mobygames_game" -> mobygames_game
      "acdb_source" -> acdb_source
      else -> UNKNOWN__
    }

    /**
     * With fifty-two entries this is subList(0, 51), a read-only view of every kind except
     * UNKNOWN__, built anew on each access.
     */
    val knownEntries: List<ExternalLinkKindEnum>
      get() = entries.subList(0, entries.size - 1)

    /**
     * Copies the same fifty-one kinds into a new array on each call; ReplaceWith lets the IDE
     * rewrite calls to knownEntries.
     */
    @Deprecated(
      message = "Use knownEntries instead",
      replaceWith = ReplaceWith("this.knownEntries"),
    )
    fun knownValues(): Array<ExternalLinkKindEnum> = knownEntries.toTypedArray()
  }
}

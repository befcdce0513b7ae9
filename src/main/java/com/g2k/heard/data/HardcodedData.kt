/*
 * Holds fixed reference data that the app builds in memory without any network call: five local
 * radio stations, thirteen government bodies with meeting schedules and video links, and the five
 * county names in a set order. It also holds five demo ads, a list of topic strings and the year
 * range offered to search. Stations and bodies name their county with the same strings that
 * countyOrder lists, which ties those three lists together. Every value is built once, except
 * searchYearRange, which is worked out again on each read.
 */
package com.g2k.heard.data

import com.g2k.heard.data.models.GovernmentBody
import com.g2k.heard.data.models.LocalAd
import com.g2k.heard.data.models.RadioStation
import java.util.Calendar

/**
 * As a Kotlin object this is a single instance created on first use, and all its list properties
 * are built in that one step; every property is a val holding a read-only List.
 */
object HardcodedData {
    /**
     * Each station has a distinct lowercase id, but callSign is display text rather than always a
     * call sign, as the US 98.3 entry with id wlus shows. Every color literal has 0xFF as its top
     * byte and is too large for an Int, so Kotlin types it as a Long. Stations are not in
     * countyOrder order here, since Warren comes second and Granville fourth.
     */
    val radioStations: List<RadioStation> = listOf(
        RadioStation(
            id = "wizs",
            callSign = "WIZS",
            frequency = "AM 1450 / FM 100.1",
            name = "WIZS Radio",
            format = "News, Talk, Country",
            city = "Henderson",
            county = "Vance",
            streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/WIZSAM.mp3",
            websiteUrl = "https://wizs.com",
            colorValue = 0xFF003087,
        ),
        RadioStation(
            id = "warr",
            callSign = "WARR",
            frequency = "AM 1520 / FM 103.5",
            name = "WARR Radio",
            format = "Gospel, R&B, Community",
            city = "Warrenton",
            county = "Warren",
            streamUrl = "https://ice24.securenetsystems.net/WARRAM",
            websiteUrl = "https://warrradio.com",
            colorValue = 0xFF8B0000,
        ),
        RadioStation(
            id = "wyrn",
            callSign = "WYRN",
            frequency = "AM 1480 / FM 106.9",
            name = "WYRN Radio",
            format = "Urban Gospel, Oldies",
            city = "Louisburg",
            county = "Franklin",
            streamUrl = "https://ice9.securenetsystems.net/WYRN",
            websiteUrl = "http://www.wyrn1480am.com",
            colorValue = 0xFF1A5276,
        ),
        RadioStation(
            id = "wlus",
            callSign = "US 98.3",
            frequency = "FM 98.3",
            name = "US 98.3",
            format = "Country",
            city = "Oxford",
            county = "Granville",
            streamUrl = "https://playerservices.streamtheworld.com/api/livestream-redirect/WLUSFM.mp3",
            websiteUrl = "https://www.lakesmedianetwork.com/platforms/us-983/",
            colorValue = 0xFF8B4513,
        ),
        RadioStation(
            id = "wkrx",
            callSign = "WKRX",
            frequency = "FM 96.7",
            name = "WKRX Roxboro",
            format = "Country",
            city = "Roxboro",
            county = "Person",
            streamUrl = "https://stream.surfernetwork.com/nnx8xmvfs36tv",
            websiteUrl = "http://www.radioroxboro.com",
            colorValue = 0xFF2C3E50,
        ),
    )

    /**
     * Arguments are positional and every one is a string literal, so reordering GovernmentBody's
     * constructor parameters would move values into other fields without a compile error wherever
     * the types still match. Entries are grouped under the county comments in countyOrder order:
     * two for Vance, three for Granville, two for Warren, three for Franklin and three for Person,
     * thirteen in all. The last argument names the host of the link before it, youtube for twelve
     * entries and facebook for the Warren commissioners. Schedule strings vary in form, such as
     * "1st Monday" and "2nd & 4th Monday".
     */
    val governmentBodies: List<GovernmentBody> = listOf(
        // Vance County
        GovernmentBody("vance-commissioners", "Vance County Board of Commissioners", "County Commission", "Vance", "1st Monday, 6:00 PM", "https://www.youtube.com/@VanceCountyNC", "youtube"),
        GovernmentBody("henderson-council", "Henderson City Council", "Town Council", "Vance", "2nd & 4th Monday, 6:00 PM", "https://www.youtube.com/@CityofHenderson-NC", "youtube"),
        // Granville County
        GovernmentBody("granville-commissioners", "Granville County Board of Commissioners", "County Commission", "Granville", "1st Monday, 7:00 PM", "https://www.youtube.com/@GranvilleCountyNC", "youtube"),
        GovernmentBody("oxford-commissioners", "Oxford City Board of Commissioners", "Town Council", "Granville", "2nd Tuesday, 6:00 PM", "https://www.youtube.com/@cityofoxfordnc27565", "youtube"),
        GovernmentBody("granville-schools", "Granville County Schools Board of Education", "School Board", "Granville", "2nd Monday, 6:30 PM", "https://www.youtube.com/channel/UCy7pQehoUWsi86_peKPF24Q", "youtube"),
        // Warren County
        GovernmentBody("warren-commissioners", "Warren County Board of Commissioners", "County Commission", "Warren", "1st Monday, 7:00 PM", "https://www.facebook.com/WarrenCountyNC", "facebook"),
        GovernmentBody("warren-schools", "Warren County Schools Board of Education", "School Board", "Warren", "2nd Tuesday, 6:00 PM", "https://www.youtube.com/@warrencountypublicschools5195", "youtube"),
        // Franklin County
        GovernmentBody("franklin-commissioners", "Franklin County Board of Commissioners", "County Commission", "Franklin", "1st Monday, 7:00 PM", "https://www.youtube.com/@FranklinCoNC", "youtube"),
        GovernmentBody("franklinton-board", "Franklinton Town Board", "Town Council", "Franklin", "2nd Monday, 7:00 PM", "https://www.youtube.com/@townoffranklintonnc", "youtube"),
        GovernmentBody("franklin-schools", "Franklin County Schools Board of Education", "School Board", "Franklin", "2nd Tuesday, 6:00 PM", "https://www.youtube.com/@FranklinCountySchools", "youtube"),
        // Person County
        GovernmentBody("person-commissioners", "Person County Board of Commissioners", "County Commission", "Person", "1st Monday, 7:00 PM", "https://www.youtube.com/@PersonCounty", "youtube"),
        GovernmentBody("roxboro-council", "Roxboro City Council", "Town Council", "Person", "2nd Tuesday, 7:00 PM", "https://www.youtube.com/channel/UCk0-h4ddbk6Kmi7TOXaPDLg", "youtube"),
        GovernmentBody("person-schools", "Person County Schools Board of Education", "School Board", "Person", "2nd Monday, 6:30 PM", "https://www.youtube.com/@personcountyschoolsboardof3890", "youtube"),
    )

    /**
     * Names each of the five counties exactly once, spelled as in the county fields of
     * radioStations and governmentBodies; a county added to either list does not show up here
     * unless it is added by hand.
     */
    val countyOrder: List<String> = listOf("Vance", "Granville", "Warren", "Franklin", "Person")

    /**
     * A null tapURL marks an ad with no link to open.
     */
    val demoAds: List<LocalAd> = listOf(
        LocalAd(
            id = "ad_1",
            title = "Northwind Local",
            businessName = "Northwind Local",
            body = "Explore Henderson and all 5 Kerr-Tar counties with the Northwind app.",
            tapURL = "https://northwind-local.example",
            accentColorValue = 0xFF1B365D,
        ),
        LocalAd(
            id = "ad_2",
            title = "Subscribe to Your Local Paper",
            businessName = "Support Local News",
            body = "Support local journalism. Digital subscriptions start at just a few dollars a month.",
            tapURL = null,
            accentColorValue = 0xFF374151,
        ),
        LocalAd(
            id = "ad_3",
            title = "Henderson-Vance Chamber",
            businessName = "Henderson-Vance County Chamber of Commerce",
            body = "Supporting local businesses in Henderson-Vance County since 1926.",
            tapURL = "https://hendersonvancechamber.com",
            accentColorValue = 0xFF0F1D3D,
        ),
        LocalAd(
            id = "ad_4",
            title = "Kerr Lake Living",
            businessName = "Visit Kerr Lake",
            body = "Discover Kerr Lake - recreation, fishing, and natural beauty in the heart of the Kerr-Tar region.",
            tapURL = null,
            accentColorValue = 0xFF1A5276,
        ),
        LocalAd(
            id = "ad_5",
            title = "Share Heard with a Neighbor",
            businessName = "Heard, by Northwind Local",
            body = "Your local news in one place. Tell someone in your county about Heard.",
            tapURL = null,
            accentColorValue = 0xFF2C3E50,
        ),
    )

    /**
     * Fourteen fixed topic strings, kept in the listed order; they mix bare place names with
     * county forms, so Vance and Warren appear as "Vance County" and "Warren County" while
     * Granville appears bare, and Franklin and Person are absent.
     */
    val popularTopics: List<String> = listOf(
        "Henderson",
        "Vance County",
        "Football",
        "Basketball",
        "City Council",
        "Schools",
        "Crime",
        "Elections",
        "Kerr Lake",
        "Oxford",
        "Granville",
        "Warren County",
        "Community",
        "Business",
    )

    /**
     * A getter rather than a stored value, so each read builds a new IntRange ending at the
     * current year from the device clock in the default time zone. For a current year Y it spans
     * 2012 through Y inclusive, which is Y minus 2011 values, and the end moves forward at New
     * Year without a restart. A clock set before 2012 gives an empty range.
     */
    val searchYearRange: IntRange
        get() = IntRange(2012, Calendar.getInstance().get(Calendar.YEAR))
}

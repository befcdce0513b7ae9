// A stand-in for the nine newspapers' feed and archive-search servers (the https URLs of Newspaper.kt),
// used by the tests (through HeardRunner) and by the start (HeardStart). One MockWebServer on this machine
// is the https proxy and the TLS server for every feed host, so the app reaches it through JVM settings
// alone. It answers from feed-data.txt, filtering by the URL's c, q, d1 and d2 and paging by l and o.
package com.g2k.heard.stubs

import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate

object FeedStandIn {
    class Paper(val key: String, val host: String, val path: String, val c: String?, val atom: Boolean, val base: String)
    class Item(val paper: String, val title: String, val link: String, val description: String,
               val author: String, val image: String?, val time: Long, val day: String)

    private val rows = FeedStandIn::class.java.getResource("/feed-data.txt")!!.readText().lines()
        .filter { it.isNotBlank() && !it.startsWith("#") }.map { it.split("|") }
    val papers = rows.filter { it[0] == "P" }
        .map { Paper(it[1], it[2], it[3], it[4].ifEmpty { null }, it[5] == "atom", it[6]) }

    /** Every article of every paper, dated relative to the day this runs. */
    val items: List<Item> = rows.filter { it[0] == "I" }.flatMap { r ->
        val wh = r[2]
        val now = System.currentTimeMillis()
        val thisYear = Calendar.getInstance().get(Calendar.YEAR)
        // "Y" rows repeat on this month and day in each earlier year, so On This Day finds one in any year.
        val years = if (wh.startsWith("Y")) (2012 until thisYear).toList() else listOf(thisYear)
        years.map { y ->
            val cal = Calendar.getInstance()
            if (wh.startsWith("Y")) cal.set(Calendar.YEAR, y)
            cal.add(Calendar.DAY_OF_YEAR, -(wh.removePrefix("Y").removePrefix("-").toIntOrNull() ?: 0))
            cal.set(Calendar.HOUR_OF_DAY, r[3].toInt()); cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0); cal.set(Calendar.MILLISECOND, 0)
            // Today's later hours are moved back to now, since a paper publishes nothing in the future.
            val time = minOf(cal.timeInMillis, now - 60_000)
            val t = r[5].replace("{year}", "$y")
            val slug = t.lowercase().replace(Regex("&#?\\w+;"), "").replace(Regex("[^a-z0-9]+"), "-").trim('-')
            val base = papers.first { it.key == r[1] }.base
            Item(r[1], t, "$base/${r[4]}/$slug.html", r[8], r[6], r[7].ifEmpty { null }, time, fmt("yyyy-MM-dd", time))
        }
    }

    private fun fmt(pattern: String, time: Long) = SimpleDateFormat(pattern, Locale.US).format(time)

    // ── Server ───────────────────────────────────────────────────────────────

    /**
     * Starts the server once per JVM and points https and the default trust store at it. Robolectric
     * loads this class again in each sandbox, so the started state lives in a system property.
     */
    @Synchronized
    fun start() {
        if (System.getProperty("heard.feed.port") != null) return
        val hosts = papers.map { it.host }.distinct()
        val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("Heard stand-in CA").build()
        val cert = HeldCertificate.Builder().commonName(hosts[0]).signedBy(ca)
            .apply { hosts.forEach { addSubjectAlternativeName(it) } }.build()
        val server = MockWebServer()
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(cert, ca.certificate).build().sslSocketFactory(), true)
        server.dispatcher = object : Dispatcher() {
            // MockWebServer reads peek() while it tunnels, so this lets every CONNECT turn into TLS.
            override fun peek() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)
            override fun dispatch(request: RecordedRequest) =
                if (request.method == "CONNECT") peek() else answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        val store = File.createTempFile("heard-ca", ".p12").apply { deleteOnExit() }
        KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("heard-ca", ca.certificate) }
            .store(store.outputStream(), "heard".toCharArray())
        System.setProperty("https.proxyHost", "127.0.0.1")
        System.setProperty("https.proxyPort", "${server.port}")
        System.setProperty("javax.net.ssl.trustStore", store.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "heard")
        System.setProperty("heard.feed.port", "${server.port}")
    }

    private fun answer(request: RecordedRequest): MockResponse {
        // The request URL always names this machine, so the paper comes from the Host (HTTP/2: :authority).
        val host = (request.getHeader("Host") ?: request.getHeader(":authority") ?: "").substringBefore(':')
        val url = "https://$host${request.path}".toHttpUrlOrNull()
        val paper = papers.firstOrNull { url != null && it.host == url.host && it.path == url.encodedPath && it.c == url.queryParameter("c") }
            ?: return MockResponse().setResponseCode(404)
        val q = url!!.queryParameter("q")?.lowercase()
        val d1 = url.queryParameter("d1") ?: ""
        val d2 = url.queryParameter("d2") ?: "9"
        val hits = items.filter { it.paper == paper.key && it.day >= d1 && it.day <= d2 &&
                (q == null || q in it.title.lowercase() || q in it.description.lowercase()) }
            .sortedByDescending { it.time }
            .drop(url.queryParameter("o")?.toIntOrNull() ?: 0).take(url.queryParameter("l")?.toIntOrNull() ?: 1000)
        val body = if (paper.atom) atom(paper, hits) else rss(paper, hits)
        return MockResponse().setHeader("Content-Type", "application/${if (paper.atom) "atom" else "rss"}+xml; charset=utf-8").setBody(body)
    }

    // ── Feeds ────────────────────────────────────────────────────────────────

    private fun content(it: Item) = "<p>${it.description}</p><p>${it.title}. More on this story, with comment " +
        "from the people involved, will follow in the next edition.</p>"

    private fun rss(paper: Paper, items: List<Item>) = buildString {
        append("""<?xml version="1.0" encoding="UTF-8"?><rss version="2.0" xmlns:content="http://purl.org/rss/1.0/modules/content/" """)
        append("""xmlns:dc="http://purl.org/dc/elements/1.1/" xmlns:media="http://search.yahoo.com/mrss/"><channel>""")
        append("<title>${paper.key}</title><link>${paper.base}</link><description>${paper.key}</description>\n")
        items.forEach {
            append("<item><title>${it.title}</title><link>${it.link}</link><guid>${it.link}</guid>")
            append("<description><![CDATA[${it.description}]]></description>")
            append("<content:encoded><![CDATA[${content(it)}]]></content:encoded>")
            append("<pubDate>${fmt("EEE, dd MMM yyyy HH:mm:ss Z", it.time)}</pubDate>")
            if (it.author.isNotEmpty()) append("<dc:creator>${it.author}</dc:creator>")
            if (it.image != null) append("""<media:content url="${it.image}" medium="image"/>""")
            append("</item>\n")
        }
        append("</channel></rss>")
    }

    private fun atom(paper: Paper, items: List<Item>) = buildString {
        append("""<?xml version="1.0" encoding="UTF-8"?><feed xmlns="http://www.w3.org/2005/Atom" xmlns:media="http://search.yahoo.com/mrss/">""")
        append("<title>${paper.key}</title><id>${paper.base}/</id><link href=\"${paper.base}\"/>\n")
        items.forEach {
            val date = fmt("yyyy-MM-dd'T'HH:mm:ssXXX", it.time)
            append("<entry><title>${it.title}</title><link rel=\"alternate\" href=\"${it.link}\"/><id>${it.link}</id>")
            append("<published>$date</published><updated>$date</updated>")
            if (it.author.isNotEmpty()) append("<author><name>${it.author}</name></author>")
            append("<summary type=\"html\"><![CDATA[${it.description}]]></summary>")
            append("<content type=\"html\"><![CDATA[${content(it)}]]></content>")
            if (it.image != null) append("""<media:content url="${it.image}" medium="image"/>""")
            append("</entry>\n")
        }
        append("</feed>")
    }
}

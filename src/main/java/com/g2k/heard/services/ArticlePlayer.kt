package com.g2k.heard.services

import android.content.Context
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import com.g2k.heard.data.models.Article
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Reads an article aloud with Android's TextToSpeech, one sentence an utterance, so progress moves
 * as each sentence ends and no utterance passes the engine's input limit.
 */
object ArticlePlayer {
    private var applicationContext: Context? = null
    private var tts: TextToSpeech? = null
    private var ready = false
    // Sentences asked for before the engine finished starting; spoken once it is ready.
    private var pending: List<String> = emptyList()
    private var total = 0

    private val _currentArticle = MutableStateFlow<Article?>(null)
    val currentArticle: StateFlow<Article?> = _currentArticle.asStateFlow()

    private val _progress = MutableStateFlow(0f)
    val progress: StateFlow<Float> = _progress.asStateFlow()

    private val sentenceBreak = Regex("(?<=[.!?])\\s+")

    fun initialize(context: Context) {
        if (applicationContext != null) return
        applicationContext = context.applicationContext
    }

    fun play(article: Article) {
        val ctx = applicationContext ?: return
        val body = article.content.takeIf { it.isNotBlank() } ?: article.summary
        val sentences = "${article.title}. $body".split(sentenceBreak).filter { it.isNotBlank() }
        _currentArticle.value = article
        _progress.value = 0f
        total = sentences.size
        // The engine starts once, on the first play, and is kept for later articles.
        tts ?: TextToSpeech(ctx) { status ->
            ready = status == TextToSpeech.SUCCESS
            if (ready) speak(pending)
        }.also {
            it.setOnUtteranceProgressListener(progressListener)
            tts = it
        }
        if (ready) speak(sentences) else pending = sentences
    }

    fun stop() {
        tts?.stop()
        pending = emptyList()
        _currentArticle.value = null
        _progress.value = 0f
    }

    private fun speak(sentences: List<String>) {
        val engine = tts ?: return
        pending = emptyList()
        sentences.forEachIndexed { index, sentence ->
            // The first utterance flushes whatever was being read before.
            val mode = if (index == 0) TextToSpeech.QUEUE_FLUSH else TextToSpeech.QUEUE_ADD
            engine.speak(sentence, mode, null, index.toString())
        }
    }

    // Called on the engine's thread; StateFlow values may be set from any thread.
    private val progressListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String?) {}

        override fun onDone(utteranceId: String?) {
            val index = utteranceId?.toIntOrNull() ?: return
            if (total > 0) _progress.value = (index + 1f) / total
        }

        @Deprecated("Deprecated in Java")
        override fun onError(utteranceId: String?) {}
    }
}

/*
 * Keeps up to ten AI conversations as one encrypted JSON list under a single preferences key.
 * Every save first calls load, so expired and overflowing entries are dropped before the new list
 * is written back. When the stored value cannot be decrypted or decoded, load wipes it and starts
 * empty. Writes use commit, so they finish before the call returns.
 */
package com.zalvatra.familymap.data.ai

import android.content.Context
import com.zalvatra.familymap.data.model.FamilyMapJson
import com.zalvatra.familymap.data.network.AndroidKeystoreCookieCipher
import kotlinx.serialization.builtins.ListSerializer

/** AI 대화는 별도 SharedPreferences 키에 보존 기간과 Keystore 암호화 값으로 보존한다. */
class AiConversationStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
    private val cipher = AndroidKeystoreCookieCipher("familymap.ai.conversations.v1")
    private val json = FamilyMapJson.instance

    fun load(now: Long = System.currentTimeMillis()): List<LocalAiConversation> {
        val encrypted = preferences.getString(HISTORY_KEY, null) ?: return emptyList()
        // 복호화하거나 해석할 수 없는 기록은 지운다.
        val decrypted = cipher.decrypt(encrypted) ?: return emptyList<LocalAiConversation>().also { clear() }
        val history = runCatching {
            json.decodeFromString(ListSerializer(LocalAiConversation.serializer()), decrypted)
        }.getOrElse { return emptyList<LocalAiConversation>().also { clear() } }
        // Entries more than 90 days old are dropped; for example, one updated 91 days before now
        // is removed. The rest are sorted newest first and capped at ten.
        return history
            .filter { now - it.updatedAtEpochMs <= RETENTION_MS }
            .sortedByDescending { it.updatedAtEpochMs }
            .take(MAX_CONVERSATIONS)
    }

    fun save(conversation: LocalAiConversation) {
        // Drops any entry with the same id, so saving twice updates the conversation instead of
        // duplicating it. A conversation older than ten others can still be cut here.
        val updated = (load().filterNot { it.id == conversation.id } + conversation)
            .sortedByDescending { it.updatedAtEpochMs }
            .take(MAX_CONVERSATIONS)
        val encrypted = checkNotNull(
            cipher.encrypt(json.encodeToString(ListSerializer(LocalAiConversation.serializer()), updated)),
        ) { "AI 대화 기록을 암호화하지 못했습니다." }
        // commit returns false when the write fails, and check turns that into an exception.
        check(preferences.edit().putString(HISTORY_KEY, encrypted).commit()) {
            "AI 대화 기록을 저장하지 못했습니다."
        }
    }

    fun clear() {
        preferences.edit().remove(HISTORY_KEY).commit()
    }

    companion object {
        private const val PREFERENCES = "familymap_ai_history"
        private const val HISTORY_KEY = "conversations"
        private const val MAX_CONVERSATIONS = 10
        private const val RETENTION_MS = 90L * 24 * 60 * 60 * 1_000
    }
}

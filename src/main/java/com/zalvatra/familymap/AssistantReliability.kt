/*
 * Shared message shown whenever an assistant chat or draft save fails.
 */
package com.zalvatra.familymap

internal const val FRIENDLY_ASSISTANT_ERROR_MESSAGE = "연결이 잠시 불안정했어요. 다시 시도를 눌러 주세요."

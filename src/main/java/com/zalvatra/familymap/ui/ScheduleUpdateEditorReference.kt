package com.zalvatra.familymap.ui

import com.zalvatra.familymap.ui.schedule.ItineraryEditorDraft
import com.zalvatra.familymap.ui.schedule.ScheduleViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the descriptor must match updateEditor's single ItineraryEditorDraft parameter;
 * invoke forwards p1 unchanged.
 */
internal class ScheduleUpdateEditorReference(
    receiver: ScheduleViewModel
) : FunctionReferenceImpl(
    1,
    receiver,
    ScheduleViewModel::class.java,
    "updateEditor",
    "updateEditor(Lcom/zalvatra/familymap/ui/schedule/ItineraryEditorDraft;)V",
    0
), (ItineraryEditorDraft) -> Unit {
    override fun invoke(p1: ItineraryEditorDraft) = (receiver as ScheduleViewModel).updateEditor(p1)
}

package com.zalvatra.familymap.ui

import com.zalvatra.familymap.ui.schedule.ScheduleViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and the signature string must match the no-argument closeDetail method.
 */
internal class ScheduleCloseDetailReference(
    receiver: ScheduleViewModel
) : FunctionReferenceImpl(
    0,
    receiver,
    ScheduleViewModel::class.java,
    "closeDetail",
    "closeDetail()V",
    0
), () -> Unit {
    override fun invoke() = (receiver as ScheduleViewModel).closeDetail()
}

// Stand-in for the system photo picker, which Robolectric does not have: the request an activity
// started for photos (MediaStore.ACTION_PICK_IMAGES from PickMultipleVisualMedia, or
// ACTION_OPEN_DOCUMENT from OpenMultipleDocuments) is taken from Robolectric's record of started
// activities and answered as the picker answers: RESULT_OK with the chosen files' file:// Uris in the
// result's ClipData. The photos to hand out are the JPEGs of stubs/photos (16x16, EXIF date and GPS)
// or any other image files the caller names.
package familymap.stubs

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import org.robolectric.Shadows

object PhotoPickerStandIn {
    /** The stand-in photos: seoul.jpg, jeju.jpg, busan.jpg. */
    val photosDir = File("stubs/photos")

    fun photo(name: String): File = File(photosDir, name)

    /**
     * Answers the picker request [activity] started last with [files]; returns the Uris handed out.
     * Fails when the last activity started for a result was no picker.
     */
    fun answer(activity: Activity, files: List<File>): List<Uri> {
        val shadow = Shadows.shadowOf(activity)
        val request = checkNotNull(shadow.nextStartedActivityForResult) { "No picker was opened." }
        check(request.intent.action == MediaStore.ACTION_PICK_IMAGES || request.intent.action == Intent.ACTION_OPEN_DOCUMENT) {
            "Not a picker request: ${request.intent}"
        }
        val uris = files.map { Uri.fromFile(it.absoluteFile) }
        val result = Intent().apply {
            clipData = ClipData.newRawUri(null, uris.first()).apply { uris.drop(1).forEach { addItem(ClipData.Item(it)) } }
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        // The result code is always RESULT_OK here; the real picker answers a pick the person
        // cancels with RESULT_CANCELED.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result)
        return uris
    }
}

/*
 * Reads a real JPEG through PhotoMetadataReader from a file URI. It checks the name, type, size,
 * EXIF date with offset, GPS and camera fields that the reader fills in. It then checks that
 * openStream gives back the file's exact bytes.
 */
package com.zalvatra.familymap.data.upload

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.Instant
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PhotoMetadataReaderTest {
    @Test
    fun readsDateGpsAndCameraFromAJpegAndOpensItForUpload() {
        val file = File("stubs/photos/seoul.jpg")
        val reader = PhotoMetadataReader(ApplicationProvider.getApplicationContext<Context>())

        val photo = reader.read(Uri.fromFile(file))

        assertEquals("seoul.jpg", photo.displayName)
        assertEquals("image/jpeg", photo.mimeType)
        assertEquals(file.length(), photo.contentLength)
        // 06:40:39 UTC is the EXIF local time at +09:00, and the same instant appears below as the
        // ISO takenAt string.
        assertEquals(Instant.parse("2025-06-04T06:40:39Z"), photo.clusterTakenAt)
        assertEquals(MetadataAccess.ORIGINAL, photo.metadataAccess)
        val meta = photo.sourceMeta!!
        assertEquals("2025-06-04T06:40:39Z", meta.takenAt)
        assertEquals(540, meta.takenAtOffset)
        assertEquals("EXIF_ORIGINAL", meta.dateAccuracy)
        // GPS is compared to within 1e-4 degrees rather than exactly.
        assertEquals(37.5665, meta.gpsLat!!, 1e-4)
        assertEquals(126.978, meta.gpsLng!!, 1e-4)
        assertEquals("Samsung", meta.make)
        assertTrue(photo.hasGps)
        // use closes the stream once its bytes are read.
        assertArrayEquals(file.readBytes(), reader.openStream(photo).use { it.readBytes() })
    }
}

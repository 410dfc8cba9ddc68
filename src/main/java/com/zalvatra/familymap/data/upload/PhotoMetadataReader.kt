/*
 * Builds a SelectedPhoto for a picked URI by opening the first readable stream, original before
 * picked, reading EXIF from it, and taking name, size and modification time from the resolver's
 * row or, for file URIs, from the file. The URI that opened is kept as streamUri, so openStream
 * later reads the same bytes the metadata came from, and metadataAccess records whether EXIF came
 * from the original, the picked URI or nowhere.
 */
package com.zalvatra.familymap.data.upload

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.URLConnection
import java.util.UUID

/**
 * Reads a picked photo's name, type, size and EXIF (date through ExifDateParser, GPS, camera).
 * A MediaStore photo is opened as its original first, whose location is not redacted; when that
 * is refused (no ACCESS_MEDIA_LOCATION) the photo is read as picked.
 */
class PhotoMetadataReader(context: Context) {
    private val resolver: ContentResolver = context.applicationContext.contentResolver

    fun read(uri: Uri): SelectedPhoto {
        val original = originalUri(uri)
        var streamUri: Uri? = null
        var exif: ExifInterface? = null
        // distinct() stops the same URI being tried twice when it has no separate original; a
        // candidate that fails to open is skipped, and the first one that opens wins even if its
        // EXIF then fails to parse.
        for (candidate in listOf(original, uri).distinct()) {
            val stream = runCatching { resolver.openInputStream(candidate) }.getOrNull() ?: continue
            streamUri = candidate
            // use closes this stream right after EXIF is read; reading the photo's bytes later
            // reopens it through openStream.
            exif = stream.use { runCatching { ExifInterface(it) }.getOrNull() }
            break
        }
        // Only when neither candidate opens does reading fail; missing metadata alone never
        // throws.
        if (streamUri == null) throw IOException("사진을 열 수 없습니다.")

        var displayName: String? = null
        var size: Long? = null
        var lastModified: Long? = null
        // The row is queried on the picked uri, not the original, and a failing query leaves the
        // fields null instead of aborting.
        runCatching { resolver.query(uri, null, null, null, null) }.getOrNull()?.use { cursor ->
            if (cursor.moveToFirst()) {
                // Each column is read only when present and not null; DATE_MODIFIED in seconds,
                // e.g. 1700000000, becomes 1700000000000 ms, while a document's last-modified
                // value is used unchanged.
                displayName = cursor.stringOrNull(OpenableColumns.DISPLAY_NAME)
                size = cursor.longOrNull(OpenableColumns.SIZE)
                // MediaStore keeps seconds, documents keep milliseconds.
                lastModified = cursor.longOrNull(MediaStore.MediaColumns.DATE_MODIFIED)?.times(1000)
                    ?: cursor.longOrNull(DocumentsContract.Document.COLUMN_LAST_MODIFIED)
            }
        }
        // For file URIs the file on disk fills in size and time only where the query gave none.
        if (uri.scheme == ContentResolver.SCHEME_FILE) {
            val file = File(requireNotNull(uri.path))
            size = size ?: file.length()
            lastModified = lastModified ?: file.lastModified()
        }
        val name = displayName ?: uri.lastPathSegment ?: "photo"

        val parsed = exif?.let {
            ExifDateParser.parse(
                dateTimeOriginal = it.getAttribute(ExifInterface.TAG_DATETIME_ORIGINAL),
                offsetTimeOriginal = it.getAttribute(ExifInterface.TAG_OFFSET_TIME_ORIGINAL),
                createDate = it.getAttribute(ExifInterface.TAG_DATETIME_DIGITIZED),
            )
        }
        // getLatLong fills the array and returns true only when EXIF has a position; otherwise
        // latLng is null and both GPS fields stay null.
        val latLng = FloatArray(2).takeIf { exif?.getLatLong(it) == true }
        // A missing size becomes -1, and the MIME type falls back from the resolver to a guess
        // from the name, then to image/jpeg.
        return SelectedPhoto(
            clientPhotoId = UUID.randomUUID().toString(),
            selectedUri = uri,
            streamUri = streamUri,
            displayName = name,
            mimeType = resolver.getType(uri) ?: URLConnection.guessContentTypeFromName(name) ?: "image/jpeg",
            contentLength = size ?: -1L,
            lastModified = lastModified,
            sourceMeta = exif?.let {
                NativeSourceMetaDto(
                    takenAt = parsed?.instantIso,
                    takenAtOffset = parsed?.offsetMinutes,
                    dateAccuracy = parsed?.accuracy,
                    gpsLat = latLng?.get(0)?.toDouble(),
                    gpsLng = latLng?.get(1)?.toDouble(),
                    make = it.getAttribute(ExifInterface.TAG_MAKE),
                    model = it.getAttribute(ExifInterface.TAG_MODEL),
                )
            },
            clusterTakenAt = parsed?.instant,
            metadataAccess = when {
                // UNAVAILABLE is checked first, so a stream that opened but gave no EXIF counts as
                // no metadata, whichever URI it was.
                exif == null -> MetadataAccess.UNAVAILABLE
                streamUri == original -> MetadataAccess.ORIGINAL
                else -> MetadataAccess.FALLBACK
            },
        )
    }

    fun openStream(photo: SelectedPhoto): InputStream =
        resolver.openInputStream(photo.streamUri) ?: throw IOException("사진을 열 수 없습니다.")

    /** Only MediaStore items have an original apart from the picked one (API 29+). */
    private fun originalUri(uri: Uri): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri.authority == MediaStore.AUTHORITY) {
            MediaStore.setRequireOriginal(uri)
        } else {
            uri
        }

    private fun Cursor.stringOrNull(column: String): String? =
        getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let(::getString)

    private fun Cursor.longOrNull(column: String): Long? =
        getColumnIndex(column).takeIf { it >= 0 && !isNull(it) }?.let(::getLong)
}

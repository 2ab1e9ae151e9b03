// Stands in for the system MediaStore provider (authority "media"), which Robolectric lacks: the images, video and
// files tables of volume external_primary in SQLite, their bytes in real files under
// Environment.getExternalStorageDirectory(), and the write, trash and delete requests (MediaStore.createXxxRequest).
package com.velmevio.stubs

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException

class MediaStoreStandIn : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    lateinit var root: File
        private set
    private var nextRequestCode = 1

    override fun onCreate(): Boolean {
        root = Environment.getExternalStorageDirectory()
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, mime_type TEXT, " +
                "_size INTEGER, datetaken INTEGER, date_added INTEGER, date_modified INTEGER, width INTEGER, " +
                "height INTEGER, relative_path TEXT, orientation INTEGER, duration INTEGER, media_type INTEGER, " +
                "volume_name TEXT, is_pending INTEGER DEFAULT 0, is_trashed INTEGER DEFAULT 0, date_expires INTEGER)",
        )
        current = this
        return true
    }

    /** The file that holds the bytes of a row. */
    fun fileOf(relativePath: String, displayName: String) = File(root, relativePath + displayName)

    /** The clauses that pick the rows of [uri]: its table (by media_type) and its id if it has one; another volume throws. */
    private fun where(uri: Uri): Pair<String, List<String>> {
        val segments = uri.pathSegments
        val volume = segments.firstOrNull()
        if (volume != MediaStore.VOLUME_EXTERNAL_PRIMARY && volume != MediaStore.VOLUME_EXTERNAL) {
            throw IllegalArgumentException("Volume $volume not found")
        }
        val clauses = mutableListOf<String>()
        val args = mutableListOf<String>()
        val idIndex = when (segments.getOrNull(1)) {
            "images" -> { clauses += "media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE}"; 3 }
            "video" -> { clauses += "media_type = ${MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO}"; 3 }
            "file" -> 2
            else -> throw IllegalArgumentException("Unknown URI $uri")
        }
        segments.getOrNull(idIndex)?.let { clauses += "_id = ?"; args += it }
        return clauses.joinToString(" AND ").ifEmpty { "1" } to args
    }

    override fun query(uri: Uri, projection: Array<String>?, queryArgs: Bundle?, cancellationSignal: CancellationSignal?): Cursor {
        val (base, baseArgs) = where(uri)
        val clauses = mutableListOf(base)
        when (queryArgs?.getInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_DEFAULT) ?: MediaStore.MATCH_DEFAULT) {
            MediaStore.MATCH_INCLUDE -> Unit
            MediaStore.MATCH_ONLY -> clauses += "is_trashed = 1"
            else -> clauses += "is_trashed = 0"
        }
        queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SELECTION)?.let { clauses += "($it)" }
        val args = baseArgs + (queryArgs?.getStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS)?.toList() ?: emptyList())
        val sort = queryArgs?.getString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER)
        return db.query("files", projection, clauses.joinToString(" AND "), args.toTypedArray(), null, null, sort)
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor =
        query(uri, projection, ContentResolver.createSqlQueryBundle(selection, selectionArgs, sortOrder), null)

    override fun getType(uri: Uri): String? =
        query(uri, arrayOf(MediaStore.MediaColumns.MIME_TYPE), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    /** Adds a row for a file already written at relative_path + _display_name; returns the item URI. */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues().apply {
            values?.let { putAll(it) }
            put(MediaStore.MediaColumns.VOLUME_NAME, MediaStore.VOLUME_EXTERNAL_PRIMARY)
            when (uri.pathSegments.getOrNull(1)) {
                "images" -> put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
                "video" -> put(MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
            }
        }
        val id = db.insertOrThrow("files", null, row)
        val item = ContentUris.withAppendedId(uri, id)
        notify(listOf(item))
        return item
    }

    /** Changes rows in place; a new relative_path or _display_name moves the file as MediaStore does. */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val changes = ContentValues(values ?: return 0)
        changes.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)?.let {
            if (!it.endsWith("/")) changes.put(MediaStore.MediaColumns.RELATIVE_PATH, "$it/")
        }
        val rows = rows(uri, selection, selectionArgs)
        for ((id, path, name) in rows) {
            val newPath = changes.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) ?: path
            val newName = changes.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) ?: name
            val from = fileOf(path, name)
            val to = fileOf(newPath, newName)
            if (from != to && from.exists()) {
                to.parentFile?.mkdirs()
                if (!from.renameTo(to)) throw IllegalStateException("cannot move $from to $to")
            }
            db.update("files", changes, "_id = ?", arrayOf(id.toString()))
        }
        notify(rows.map { ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), it.first) })
        return rows.size
    }

    /** Removes rows and their files. */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val rows = rows(uri, selection, selectionArgs)
        for ((id, path, name) in rows) {
            fileOf(path, name).delete()
            db.delete("files", "_id = ?", arrayOf(id.toString()))
        }
        notify(rows.map { ContentUris.withAppendedId(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), it.first) })
        return rows.size
    }

    /** (_id, relative_path, _display_name) of the rows of [uri] and the selection, trashed ones included. */
    private fun rows(uri: Uri, selection: String?, selectionArgs: Array<String>?): List<Triple<Long, String, String>> {
        val args = ContentResolver.createSqlQueryBundle(selection, selectionArgs, null) ?: Bundle()
        args.putInt(MediaStore.QUERY_ARG_MATCH_TRASHED, MediaStore.MATCH_INCLUDE)
        val projection = arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.DISPLAY_NAME)
        return query(uri, projection, args, null).use { c ->
            buildList { while (c.moveToNext()) add(Triple(c.getLong(0), c.getString(1).orEmpty(), c.getString(2).orEmpty())) }
        }
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val (_, path, name) = rows(uri, null, null).firstOrNull() ?: throw FileNotFoundException("No item at $uri")
        val file = fileOf(path, name)
        if (!file.exists()) throw FileNotFoundException("Missing file $file")
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** MediaStore.createWriteRequest / createTrashRequest / createDeleteRequest: a PendingIntent for the consent dialog. */
    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method !in REQUEST_METHODS) return super.call(method, arg, extras)
        @Suppress("DEPRECATION")
        val clip = extras?.getParcelable<ClipData>(EXTRA_CLIP_DATA)
        val uris = ArrayList((0 until (clip?.itemCount ?: 0)).map { clip!!.getItemAt(it).uri })
        val intent = Intent(ACTION_CONSENT).putExtra(EXTRA_METHOD, method).putParcelableArrayListExtra(EXTRA_URIS, uris)
        val pending = PendingIntent.getActivity(context, nextRequestCode++, intent, PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable(EXTRA_RESULT, pending) }
    }

    /** What the system does once the person allows a request: trash (for 30 days) or delete the items. */
    fun grant(method: String, uris: List<Uri>) {
        val ids = uris.map { ContentUris.parseId(it).toString() }
        if (ids.isEmpty()) return
        val inIds = "_id IN (${ids.joinToString(",") { "?" }})"
        when (method) {
            METHOD_TRASH -> {
                val values = ContentValues().apply {
                    put(MediaStore.MediaColumns.IS_TRASHED, 1)
                    put(MediaStore.MediaColumns.DATE_EXPIRES, System.currentTimeMillis() / 1000 + TRASH_DAYS * 86_400L)
                }
                db.update("files", values, inIds, ids.toTypedArray())
                notify(uris)
            }
            METHOD_DELETE -> delete(MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), inIds, ids.toTypedArray())
        }
    }

    private fun notify(uris: List<Uri>) {
        val resolver = context!!.contentResolver
        resolver.notifyChange(MediaStore.AUTHORITY_URI, null)
        uris.forEach { resolver.notifyChange(it, null) }
    }

    companion object {
        const val ACTION_CONSENT = "com.velmevio.stubs.MEDIA_CONSENT"
        const val EXTRA_METHOD = "method"
        const val EXTRA_URIS = "uris"
        const val METHOD_WRITE = "create_write_request"
        const val METHOD_TRASH = "create_trash_request"
        const val METHOD_DELETE = "create_delete_request"
        private val REQUEST_METHODS = setOf(METHOD_WRITE, METHOD_TRASH, METHOD_DELETE)
        private const val EXTRA_CLIP_DATA = "clip_data"
        private const val EXTRA_RESULT = "result"
        private const val TRASH_DAYS = 30

        /** The provider registered by the last [AndroidHost.install]. */
        @JvmStatic
        lateinit var current: MediaStoreStandIn
            private set
    }
}

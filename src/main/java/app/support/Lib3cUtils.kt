/*
 * Gathers static helpers used across the app: lenient parsing of numbers and booleans, cached
 * device-feature checks, string splitting and shell escaping, glue for coroutine completion,
 * copying collections into arrays, color and calendar helpers, lookup of the external storage
 * root, building ZIP archives, copying files with fallbacks through root, and a base64 codec that
 * wraps lines. The feature checks and the storage root are computed on their first call and kept
 * in nullable fields of the object. A null field means the value is not computed yet, and later
 * calls reuse the stored value. createArchive relies on copyFile and installAssetBinary, and
 * copyFile relies on escapeShell. When writing the archive throws, createArchive calls itself
 * again with a target in the app data folder. base64Encode and base64Decode share the padding
 * byte, the newline byte and the line-length constant declared here.
 */
package app.support

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Environment
import android.util.Log
import android.widget.Toast
import ccc71.bw.R
import com.google.android.gms.internal.play_billing.zzfa
import com.google.android.gms.internal.play_billing.zzfb
import com.google.android.gms.internal.play_billing.zzfh
import com.google.android.gms.internal.play_billing.zzfj
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import lib3c.lib3c_root

object Lib3cUtils {

    @JvmField
    var sharedState: SharedState? = null
    /**
     * Null until isWatch first runs; after that it holds the answer for the watch hardware
     * feature, and the context is not consulted again.
     */
    @JvmField
    var hasWatchFeature: Boolean? = null
    /**
     * Null until hasCnGoogle first runs; then it caches whether the cn.google system feature is
     * present.
     */
    @JvmField
    var hasCnGoogleFeature: Boolean? = null
    /**
     * Null until hasGoogleServicesUpdater first runs; then true only if both features it checks
     * were present.
     */
    @JvmField
    var hasGoogleServicesFeature: Boolean? = null
    @JvmField
    var cachedFeature: Boolean? = null
    @JvmField
    var cachedSupport: Boolean? = null
    @JvmField
    var cachedCapability: Boolean? = null
    @JvmField
    var stateFlag = false
    @JvmField
    var modeFlag = false
    /**
     * Set by getExternalStorageRoot on its first call that finds a path; once it is non-null, that
     * value is returned without looking at the context.
     */
    @JvmField
    var externalStorageRoot: File? = null

    /**
     * Shared zero-length array that toObjectArray returns for empty input, so every empty result
     * is this same instance.
     */
    @JvmField
    val EMPTY_OBJECTS = arrayOfNulls<Any>(0)
    @JvmField
    val completingAlready = BatteryDbHelper("COMPLETING_ALREADY", 12, 0)
    /**
     * runSuspendBlock compares the value from makeCompletingOnce with this field by identity
     * (===), so only this exact instance counts as waiting for children.
     */
    @JvmField
    val completingWaitingChildren = BatteryDbHelper("COMPLETING_WAITING_CHILDREN", 12, 0)
    @JvmField
    val completingRetry = BatteryDbHelper("COMPLETING_RETRY", 12, 0)
    @JvmField
    val tooLateToCancel = BatteryDbHelper("TOO_LATE_TO_CANCEL", 12, 0)
    @JvmField
    val stateSealed = BatteryDbHelper("SEALED", 12, 0)
    @JvmField
    val falseResult = EmptyState(false)
    @JvmField
    val trueResult = EmptyState(true)
    @JvmField
    val markerDatabaseSpec = LibraryDatabaseSpec(11)

    /**
     * Padding byte that base64Encode writes to fill out the last four-character group.
     */
    private val padChar = '='.code.toByte()
    /**
     * Number of four-character groups per encoded line, which gives 76 characters per line before
     * base64Encode adds a newline.
     */
    private const val maxBlocksPerLine = 19
    private val newLine = '\n'.code.toByte()

    /**
     * Returns 0 and logs a warning when s is not a valid float; for example "1.5" gives 1.5 and
     * "abc" gives 0.
     */
    @JvmStatic
    fun parseFloatOrZero(s: String): Float {
        return try {
            s.toFloat()
        } catch (e: NumberFormatException) {
            Log.w("3c.lib", "Cannot parse float from $s")
            0f
        }

    }

    /**
     * Java's parseLong throws NumberFormatException for null as well as for bad text, so a null s
     * also gives def; for example ("42", 7) gives 42 and ("4x", 7) gives 7.
     */
    @JvmStatic
    fun parseLongOr(s: String?, def: Long): Long {
        return try {
            java.lang.Long.parseLong(s)
        } catch (e: NumberFormatException) {
            Log.w("3c.lib", "Cannot parse long from \"$s\" using fallback $def")
            def
        }

    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case, and false for
     * everything else, including null.
     */
    @JvmStatic
    fun parseBooleanOr(s: String?): Boolean {
        return try {
            java.lang.Boolean.parseBoolean(s)
        } catch (e: NumberFormatException) {
            Log.w("3c.lib", "Cannot parse boolean from $s: $e")
            false
        }

    }

    /**
     * Moves the calendar to midnight at the start of the day it already holds, with fields read in
     * the calendar's own time zone. The date fields stay as they are, and a null calendar is
     * ignored.
     */
    @JvmStatic
    fun clearTimeOfDay(calendar: Calendar?) {
        if (calendar != null) {
            calendar.set(Calendar.HOUR_OF_DAY, 0)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MILLISECOND, 0)
        }
    }

    /**
     * Shows the string resource id as a short toast; does nothing when the context is null.
     */
    @JvmStatic
    fun showToast(activity: Context?, id: Int) {
        if (activity == null)
            return
        Toast.makeText(activity, activity.getString(id), Toast.LENGTH_SHORT).show()
    }

    /**
     * Splits on every separator and keeps every empty piece, trailing ones included. For example
     * "a||b|" with '|' gives ["a", "", "b", ""], and an empty string gives one empty element.
     */
    @JvmStatic
    fun splitString(s: String, sep: Char): Array<String> {
        val subs = ArrayList<String>()
        var prev = 0
        while (true) {
            val idx = s.indexOf(sep, prev)
            if (idx == -1) {
                // No separator is left, so the text after the last separator becomes the final
                // piece, even when it is empty.
                subs.add(s.substring(prev))
                break
            }
            subs.add(s.substring(prev, idx))
            prev = idx + 1
        }

        val out = subs.toTypedArray()
        subs.clear()
        return out
    }

    /**
     * Asks the package manager once for the cn.google system feature and caches the answer; later
     * calls ignore the context.
     */
    @JvmStatic
    fun hasCnGoogle(context: Context): Boolean {
        if (hasCnGoogleFeature == null) {
            hasCnGoogleFeature = context.packageManager.hasSystemFeature("cn.google")
        }
        return hasCnGoogleFeature as Boolean
    }

    /**
     * Tries a plain startService on the application context first. If that throws and the SDK is O
     * or newer, it retries as a foreground service. When both attempts fail, or the first fails on
     * an older SDK, the last exception is passed to AppState and logged. Nothing is thrown to the
     * caller.
     */
    @JvmStatic
    fun startServiceCompat(context: Context, i: Intent) {
        var error: Exception
        try {
            context.applicationContext.startService(i)
            return
        } catch (e: Exception) {
            error = e
        }
        // try foreground mode
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.w("3c.lib", "Trying to start service in foreground $i")
                context.applicationContext.startForegroundService(i)
                return
            }
        } catch (e: Exception) {
            error = e
        }
        AppState.logDebug("Cannot start permanent service")
        AppState.logCrash(true, error)
        // Without a component, the log names the Intent class itself instead of a target class.
        val cs = i.component
        if (cs != null)
            Log.e("3c.lib", "Cannot start service ${cs.shortClassName}", error)
        else Log.e("3c.lib", "Cannot start service ${i.javaClass.simpleName}", error)
    }

    /**
     * A throw from block becomes a FailureResult, so it goes through coroutine.makeCompletingOnce like
     * any other result and is rethrown from its return value.
     */
    @JvmStatic
    fun runSuspendBlock(coroutine: CoroutineJob, receiver: CoroutineJob, block: SuspendBlock): Any? {
        // The block reports suspension by returning COROUTINE_SUSPENDED. That value is passed
        // straight back, and the job is not completed.
        val result = try {
            block.invoke(receiver, coroutine)
        } catch (x: Throwable) {
            FailureResult(false, x)
        }
        if (result === CoroutineState.COROUTINE_SUSPENDED)
            return CoroutineState.COROUTINE_SUSPENDED
        // makeCompletingOnce may answer with completingWaitingChildren; the caller sees that as
        // suspension too.
        val v = coroutine.makeCompletingOnce(result)
        if (v === completingWaitingChildren)
            return CoroutineState.COROUTINE_SUSPENDED
        // When makeCompletingOnce returns a FailureResult, its cause is rethrown. Any other value
        // goes through unwrapCompletion.
        if (v is FailureResult)
            throw v.cause
        return unwrapCompletion(v)
    }

    /**
     * Copies through the iterator instead of trusting size() alone, so the array matches the
     * elements actually returned even when the iterator gives more or fewer elements than size()
     * reported. The array starts at size(), grows by half when more elements arrive, and is
     * trimmed when fewer arrive. Empty input gives the shared EMPTY_OBJECTS.
     */
    @JvmStatic
    fun toObjectArray(col: Collection<*>): Array<Any?> {
        val n = col.size
        if (n == 0)
            return EMPTY_OBJECTS

        val iterator = col.iterator()
        if (!iterator.hasNext())
            return EMPTY_OBJECTS

        var r = arrayOfNulls<Any?>(n)
        var i = 0
        while (true) {
            r[i] = iterator.next()
            if (++i >= r.size) {
                if (!iterator.hasNext()) {
                    return r
                }
                // Grows by about 1.5 times: with i = 10 the new size is 31 ushr 1 = 15. The
                // unsigned shift stays correct while i*3+1 fits in 32 unsigned bits. Beyond that
                // the computed size is no larger than i, so it is capped at Int.MAX_VALUE - 2, and
                // OutOfMemoryError is thrown once i has reached that cap.
                var newSize = (i * 3 + 1) ushr 1
                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2) {
                        throw OutOfMemoryError()
                    }
                    newSize = Int.MAX_VALUE - 2
                }
                r = Arrays.copyOf(r, newSize)
            } else if (!iterator.hasNext()) {
                // The iterator ended before size() was reached, so the array is cut down to the i
                // slots that were filled.
                r = Arrays.copyOf(r, i)
                return r
            }
        }
    }

    /**
     * Follows the Collection.toArray(T[]) convention: the caller's array is filled and returned
     * when it is large enough, and otherwise a new array of the same component type is created.
     * When the caller's array has room left, the slot after the last element is set to null; for
     * example, 2 elements in a 5-slot array leave slot 2 null and slots 3 and 4 untouched.
     */
    @JvmStatic
    fun toTypedArrayInto(col: Collection<*>, array: Array<Any?>): Array<Any?> {
        val n = col.size
        if (n == 0) {
            if (array.isNotEmpty())
                array[0] = null
            return array
        }

        val iterator = col.iterator()
        if (!iterator.hasNext()) {
            if (array.isNotEmpty())
                array[0] = null
            return array
        }
        // The reflective newInstance keeps the runtime element type of the caller's array, so a
        // String[] argument yields a String[] result.
        @Suppress("UNCHECKED_CAST")
        var r = if (n <= array.size)
            array
        else
            java.lang.reflect.Array.newInstance(array.javaClass.componentType, n) as Array<Any?>

        var i = 0
        while (true) {
            r[i] = iterator.next()
            if (++i >= r.size) {
                if (!iterator.hasNext()) {
                    return r
                }
                var newSize = (i * 3 + 1) ushr 1

                if (newSize <= i) {
                    if (i >= Int.MAX_VALUE - 2)
                        throw OutOfMemoryError()
                    newSize = Int.MAX_VALUE - 2
                }
                // Same 1.5 times growth and cap as in toObjectArray. After growing, r is no longer
                // the caller's array.
                r = Arrays.copyOf(r, newSize)
            } else if (!iterator.hasNext()) {
                // While still writing into the caller's array, the end is marked with null. A
                // grown or new array is instead trimmed to exactly i elements.
                if (r === array) {
                    array[i] = null
                    return array
                }
                return Arrays.copyOf(r, i)
            }
        }
    }

    /**
     * Returns the state held by a ResultWrapper, or the value itself when it is not a wrapper or
     * its state is null.
     */
    @JvmStatic
    fun unwrapCompletion(v: Any?): Any? {
        return if (v is ResultWrapper && v.state != null)
            v.state
        else
            v
    }

    /**
     * Fills a zzfh from zzfj.zzv() with the response code and debug message of status plus h. It
     * then puts that into a zzfa from zzfb.zzv() together with m, and returns zzc() of the builder
     * cast to zzfb.
     */
    @JvmStatic
    fun buildProtoEntry(h: Int, m: Int, status: ResponseStatus): zzfb {
        val t: zzfa = zzfb.zzv()
        val u: zzfh = zzfj.zzv()
        u.zzj(status.responseCode)
        u.zzi(status.debugMessage)
        u.zzk(h)
        t.zzi(u)
        t.zzk(m)
        return t.zzc() as zzfb
    }

    /**
     * Checks the watch hardware feature once and caches the result in hasWatchFeature.
     */
    @JvmStatic
    fun isWatch(context: Context): Boolean {
        val packageManager = context.packageManager
        if (hasWatchFeature == null) {
            hasWatchFeature = packageManager.hasSystemFeature("android.hardware.type.watch")
        }
        return hasWatchFeature as Boolean
    }

    /**
     * True only when both the services_updater feature and the cn.google.services feature are
     * present; computed once and cached.
     */
    @JvmStatic
    fun hasGoogleServicesUpdater(context: Context): Boolean {
        if (hasGoogleServicesFeature == null) {
            val packageManager = context.packageManager
            hasGoogleServicesFeature = (packageManager.hasSystemFeature("com.google.android.feature.services_updater")
            && packageManager.hasSystemFeature("cn.google.services"))
        }
        return hasGoogleServicesFeature as Boolean
    }

    /**
     * Throws IllegalArgumentException with the given message, not NullPointerException, when
     * reference is null.
     */
    @JvmStatic
    fun requireNonNull(reference: Any?, errorMessage: String) {
        if (reference == null) {
            throw IllegalArgumentException(errorMessage)
        }
    }

    /**
     * Runs the handler for an element that was not delivered and collects any throw into one
     * UndeliveredException. With no earlier exception, or when the earlier one was caused by this
     * same throwable, a new UndeliveredException wrapping it is returned. Otherwise the throwable
     * is added as suppressed to the existing exception, which is returned. If the handler
     * succeeds, the argument comes back unchanged, so a caller can pass it through a loop over
     * many elements.
     */
    @JvmStatic
    fun callUndeliveredHandler(handler: ElementHandler, element: Any?, undeliveredException: UndeliveredException?): UndeliveredException? {
        try
        {
            handler.invoke(element)
        }
        catch (ex: Throwable)
        {
            if (undeliveredException == null || undeliveredException.cause === ex)
            {
                return UndeliveredException("Exception in undelivered element handler for " + element, ex)
            }
            ExceptionUtils.addSuppressed(undeliveredException, ex)
        }
        return undeliveredException
    }

    /**
     * Returns a new array with the elements of a followed by those of b, and changes neither
     * input; for example [x] and [y, z] give [x, y, z].
     */
    @JvmStatic
    fun concatArrays(a: Array<String>, b: Array<String>): Array<String> {
        val c = Arrays.copyOf(a, a.size + b.size)
        System.arraycopy(b, 0, c, a.size, b.size)
        return c
    }

    /**
     * Resolves the color with a null theme, so no theme attributes are applied.
     */
    @JvmStatic
    fun getColorCompat(activity : Context, id: Int): Int {
        return activity.resources.getColor(id, null)
    }

    /**
     * Zero channels stay zero. The others drop by adjustment and are clamped to 0..255, so a
     * negative adjustment brightens, and alpha drops by adjPartial, down to 0. Example: 0xFF804000
     * with 0x20 and 0 gives 0xFF602000.
     */
    @JvmStatic
    fun adjustColorChannels(color: Int, adjustment: Int, adjPartial : Int) : Int {
        // The zero test looks at the original channel, so a channel at 0 is never raised, even by
        // a negative adjustment.
        var r = if (Color.red(color) != 0) Color.red(color) - adjustment else Color.red(color)
        var g = if (Color.green(color) != 0) Color.green(color) - adjustment else Color.green(color)
        var b = if (Color.blue(color) != 0) Color.blue(color) - adjustment else Color.blue(color)
        if (r < 0)
            r = 0
        else if (r > 255)
            r = 255
        if (g < 0)
            g = 0
        else if (g > 255)
            g = 255
        if (b < 0)
            b = 0
        else if (b > 255)
            b = 255
        // Alpha is lowered by adjPartial instead of adjustment, and only its lower bound of 0 is
        // enforced.
        return Color.argb(maxOf(0, Color.alpha(color)-adjPartial), r, g, b)
    }

    /**
     * Indexes the month names with Calendar.MONTH, which is 0 for January, so the array must list
     * the months from January in order. Two spaces separate the month from the year.
     */
    @JvmStatic
    fun formatMonthYear(context: Context, calendar: Calendar): String {
        return context.resources.getStringArray(R.array.material_calendar_months_array)[calendar.get(Calendar.MONTH)] +
                "  " + calendar.get(Calendar.YEAR)
    }

    /**
     * Reads a preference string separated by '|'. A null id, a missing key or an empty value give
     * an empty array. Otherwise splitString keeps empty pieces, so "a||b" gives three entries.
     */
    @JvmStatic
    fun getPreferenceList(id: String?): Array<String> {
        if (id == null)
            return arrayOf()
        val pref = AppState.getPrefs().getString(id, "")!!
        if (pref.isEmpty())
            return arrayOf()
        return splitString(pref, '|')
    }

    /**
     * Logs each extra at verbose level with its value and runtime class, or one debug line when
     * the intent has no extras. A null intent logs nothing.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun logIntentExtras(intent: Intent?) {
        if (intent == null) return
        val bundle = intent.extras
        if (bundle != null) {
            for (key in bundle.keySet()) {
                val value = bundle.get(key)
                if (value != null)
                    Log.v(
                        "3c.lib",
                        "Intent key " + key + " = " + value + " (" + value.javaClass.simpleName + ")"
                    )
                else
                    Log.v("3c.lib", "Intent key $key = null")
            }
        } else
            Log.d("3c.lib", "No extras in intent $intent")
    }

    /**
     * Derives the folder that holds per-app data from getExternalFilesDir: for
     * <root>/Android/data/<package>/files it returns <root>/Android/data. If the parent of the
     * files folder is not named after the package, that parent is returned instead. With no
     * external files folder, it falls back to the storage root plus /Android/data.
     */
    @JvmStatic
    fun getExternalAppDataDir(context: Context): String {
        val configDir = context.getExternalFilesDir(null)
        if (configDir != null) {
            val configParentDir = configDir.parentFile
            if (configParentDir != null) {
                if (configParentDir.name == context.packageName) {
                    val storageDir = configParentDir.parentFile
                    if (storageDir != null)
                        return storageDir.absolutePath
                }
                return configParentDir.absolutePath
            }
        }
        return "${getExternalStorageRoot(context)}/Android/data"
    }

    /**
     * Works out the storage root once and caches it. With a context, it removes
     * /Android/data/<package>/files from the first external files folder and makes the rest
     * canonical when possible, so /storage/emulated/0/Android/data/<package>/files becomes
     * /storage/emulated/0. Without that, it uses the deprecated Environment directory, preferring
     * a /legacy variant of it when that exists.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getExternalStorageRoot(context: Context?): File? {
        if (externalStorageRoot == null) {
            if (context != null) {
                val externalFiles: Array<File?> = try {
                    context.getExternalFilesDirs("")
                } catch (e: Exception) {
                    // A lookup that throws is treated as having no external folder and falls
                    // through to the Environment path.
                    arrayOfNulls(0)
                }
                if (externalFiles.isNotEmpty() && externalFiles[0] != null) {
                    val root = File(externalFiles[0]!!.path.replace("/Android/data/${context.packageName}/files", ""))
                    externalStorageRoot = root
                    // When making the path canonical fails with an IOException, the raw stripped
                    // path stays cached.
                    try {
                        externalStorageRoot = root.canonicalFile
                    } catch (e: IOException) {
                    }
                    return externalStorageRoot
                }
            }
            val extPath = Environment.getExternalStorageDirectory()
            if (extPath != null) {
                // Every "/0" in the path is replaced, so /storage/emulated/0 becomes
                // /storage/emulated/legacy, and that path is used only if it is an existing
                // directory.
                val legacyParentPath = File(extPath.path.replace("/0", "/legacy"))
                externalStorageRoot = if (legacyParentPath.exists() && legacyParentPath.isDirectory)
                    legacyParentPath
                else
                    extPath
            }
        }

        // Can still be null when there is no context, no usable external folder and no Environment
        // directory.
        return externalStorageRoot
    }

    /**
     * Undoes the backslash escapes for the listed characters, turning a doubled backslash back
     * into one only at the end. For example, the escaped form of a backslash followed by ':'
     * (\\\:) comes back as \:.
     */
    @JvmStatic
    fun unescapeShell(cmd: String): String {
        return cmd.replace("\\:", ":")
                .replace("\\$", "$")
                .replace("\\ ", " ")
                .replace("\\&", "&")
                .replace("\\)", ")")
                .replace("\\(", "(")
                .replace("\\*", "*")
                .replace("\\\t", "\t")
                .replace("\\'", "'")
                .replace("\\\\", "\\")
    }

    /**
     * Doubles existing backslashes first, so the escapes added afterwards are not doubled again,
     * then puts a backslash before each listed shell-special character; for example a b$ becomes
     * a\ b\$. copyFile uses this to build mkdir and chmod command lines.
     */
    @JvmStatic
    fun escapeShell(cmd: String): String {
        return cmd.replace("\\", "\\\\")
                .replace(":", "\\:")
                .replace("$", "\\$")
                .replace("'", "\\'")
                .replace(";", "\\;")
                .replace(" ", "\\ ")
                .replace("&", "\\&")
                .replace(")", "\\)")
                .replace("(", "\\(")
                .replace("*", "\\*")
                .replace("\t", "\\\t")
    }

    /**
     * Passes the exception to each registered handler in turn, then to the current thread's
     * uncaught-exception handler. A handler that throws does not stop the loop: its throwable goes
     * to the thread handler at once, wrapped in a RuntimeException that carries e as suppressed,
     * unless it is e itself. Before the final report, a ContextDiagnosticException built from t is
     * attached to e, and any failure while attaching it is ignored.
     */
    @JvmStatic
    fun handleCoroutineException(t: JobContext, e: Throwable) {
        for (exceptionHandler in ExceptionHandlers.handlers)
        {
            try
            {
                (exceptionHandler as ExceptionHandlerImpl).handleException(t, e)
            }
            catch (throwable: Throwable)
            {
                val newException = if (e === throwable) e else RuntimeException("Exception while trying to handle coroutine exception", throwable).also { ExceptionUtils.addSuppressed(it, e) }
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler.uncaughtException(thread, newException)
            }
        }
        try
        {
            ExceptionUtils.addSuppressed(e, ContextDiagnosticException(t))
        } catch (unused: Throwable) {
        }
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler.uncaughtException(thread, e)
    }

    // bit 0 of the mask drops the cancelling flag, bit 1 requests immediate invocation
    @JvmStatic
    fun registerCompletionWithDefaults(job: JobHandle, onCancelling: Boolean, handler: CompletionCallback, mask: Int): Registration {
        val cancelling = if ((mask and 1) != 0) false else onCancelling
        val immediate = (mask and 2) != 0
        // The cast requires job to be a JobState; any other JobHandle fails with
        // ClassCastException.
        return (job as JobState).registerCompletion(cancelling, immediate, handler)
    }

    @JvmStatic
    fun isSdkAtLeast(value: Int): Boolean {
        return Build.VERSION.SDK_INT >= value
    }

    /**
     * True on a watch below API 24, or on a device with the cn.google feature when isModern() is
     * false or isForced() is true. Both feature checks are cached after their first call.
     */
    @JvmStatic
    fun needsLegacyMode(context: Context): Boolean {
        return (isWatch(context) && ! isSdkAtLeast(24)) ||
                (hasCnGoogle(context) && (! AndroidVersion.isModern() || AndroidVersion.isForced()))
    }

    // Parses an octal number, skipping leading spaces and zeros; stops at NUL or a trailing space
    @JvmStatic
    fun parseOctal(offset: Int, length: Int, header: ByteArray): Long {
        // Reads at most length bytes from offset. For example, the bytes "  0755 " give 493: the
        // spaces and the leading zero are skipped, then 7, 5 and 5 build ((7*8)+5)*8+5, and the
        // trailing space ends the number.
        val end = offset + length
        var result = 0L
        var leading = true
        var pos = offset
        while (pos < end) {
            val b = header[pos].toInt()
            if (b == 0)
                break
            if (b == ' '.code || b == '0'.code) {
                if (leading) {
                    pos++
                    continue
                }
                // A zero after the first digit falls through and is counted; only a space ends the
                // number at this point.
                if (b == ' '.code)
                    return result
            }
            // Any other byte counts as a digit worth its distance from '0', added after shifting
            // the result left by three bits, which multiplies it by 8.
            result = (result shl 3) + (b - '0'.code)
            leading = false
            pos++
        }
        return result
    }

    /**
     * Writes the request's entries, and those of its template archive if any, into a ZIP archive.
     * When this fails, the archive is built in the app data folder and copied to its destination with root.
     */
    @JvmStatic
    fun createArchive(context: Context, request: ArchiveRequest, asyncTask: AsyncTaskBase?): Boolean {
        // With a task attached, progress first shows 0 of 100 with the target name. A task that is
        // already cancelled ends the call with false before any work is done.
        if (asyncTask != null) {
            asyncTask.setProgress(100, 0, "Creating ${request.target.name}")
            if (asyncTask.task.isCancelled)
                return false
        }

        // A template, when given, is an existing archive whose entries are copied ahead of the
        // requested items. With installTemplate set, it is first written from the app assets,
        // using the template's name as the asset name.
        val template = request.template as BrowseEntry?
        val tmpzip = template?.absolutePath()
        if (request.installTemplate) {
            val binary = request.template as BrowseEntry?
            if (binary != null && !installAssetBinary(context, binary.name, tmpzip!!)) return false
        }

        if (asyncTask != null && asyncTask.task.isCancelled)
            return false

        // If the template cannot be opened, the call returns false before any output is created.
        val zipFile: ZipFileReader? = if (tmpzip != null) {
            try {
                ZipFileReader(tmpzip)
            } catch (e: Exception) {
                Log.e("3c.ui", "Failed to create ZIP file", e)
                return false
            }
        } else null

        var zos: ZipOutputStream? = null
        try {
            var tempOutput: BrowseEntry? = null
            // Output goes, in order of preference, to the request's own stream, or to the target
            // file's stream after its parent folders are created. When that stream is null and
            // root is available, it goes to a temporary file that is moved onto the target at the
            // end.
            var output: OutputStream? = request.outputStream
            if (output == null) {
                val target = request.target
                if (target != null) {
                    val pathDir = FileFactory.get(target.parent().path)
                    if (!pathDir.exists())
                        pathDir.mkdirs()
                    output = FileFactory.get(request.target.path).outputStream
                    if (output == null && lib3c_root.rootAvailable) {
                        val targetEntry = FileFactory.get(request.target.path)
                        tempOutput = TempFiles.createTemp(context, targetEntry, targetEntry)
                        output = tempOutput.outputStream
                    }
                }
            }
            val zip = ZipOutputStream(BufferedOutputStream(output, 10240))
            zos = zip
            // One buffer of 1 MiB is reused for every entry copied below.
            val buffer = ByteArray(1048576)
            // create recursive list of all files inside each added path
            val excluded = request.excluded
            val blacklistNb = excluded.size
            val items = request.entries
            var index = 0
            // items grows while it is being walked: the children of each folder are appended at
            // the end, so deeper folders are expanded when the loop reaches them and the list ends
            // up in breadth-first order. Children equal to an excluded entry, entries that are
            // neither file nor folder, and linked subfolders when followLinks is off are left out.
            while (index < items.size) {
                val item = items[index] as ArchiveItem
                val prefix = item.archiveName
                val src = item.file
                val path_src = src.path
                val srcEntry = src as FileEntry
                if (srcEntry.isDirectory()) {
                    val followLinks = request.followLinks
                    // linked folders are only followed when requested
                    if (followLinks || src.canonicalPath() == src.absolutePath()) {
                        val children = srcEntry.listFiles()
                        if (children != null) {
                            for (child in children) {
                                var blacklisted = false
                                for (j in 0 until blacklistNb) {
                                    if (child.isSame(excluded[j] as BrowseEntry)) {
                                        blacklisted = true
                                        break
                                    }
                                }
                                if (blacklisted) continue
                                val entry = child as FileEntry
                                if (!entry.isDirectory() && !entry.isFile()) continue
                                if (!entry.isDirectory() || followLinks || entry.canonicalPath() == entry.absolutePath()) {
                                    if (prefix != null)
                                        // With a prefix, a child's archive name is the prefix plus
                                        // its path relative to the source. For example, prefix
                                        // "bak" and /sdcard/a/x.txt under /sdcard/a give
                                        // "bak/x.txt".
                                        items.add(ArchiveItem(prefix + entry.path.substring(path_src.length), entry))
                                    else
                                        items.add(ArchiveItem(null, entry))
                                }
                            }
                        }
                    }
                }
                index++
            }

            // copy the content of the template archive first
            val itemCount = items.size
            val templateCount: Int
            val total: Int
            // Template entries are written before the requested items. The progress total counts
            // both, so the item at itemIndex reports as itemIndex + templateCount.
            if (zipFile != null) {
                val list = zipFile.entries()
                templateCount = list.size
                total = templateCount + itemCount
                for (templateIndex in 0 until templateCount) {
                    // Cancellation closes both archives and returns false; the partly written
                    // output is not deleted.
                    if (asyncTask != null && asyncTask.task.isCancelled) {
                        try {
                            try {
                                zip.close()
                            } catch (ignored: IOException) {
                            }
                            zipFile.close()
                        } catch (e: Exception) {
                            Log.e("3c.ui", "Failed to create ZIP file", e)
                        }
                        return false
                    }
                    val entry = list[templateIndex] as ArchiveEntry
                    var templateInput: BufferedInputStream? = null
                    try {
                        templateInput = BufferedInputStream(zipFile.getInputStream(entry), 1048576)
                        zos.putNextEntry(ZipEntry(entry.name))
                        if (entry.isDirectory) {
                            zip.closeEntry()
                            templateInput.close()
                        } else {
                            val entrySize = entry.size
                            var l = 0L
                            while (true) {
                                val read = templateInput.read(buffer, 0, 1048576)
                                if (read == -1) {
                                    zip.closeEntry()
                                    templateInput.close()
                                    break
                                }
                                l += read
                                zip.write(buffer, 0, read)
                                if (asyncTask == null)
                                    continue
                                // Entries over 1 MiB report progress in KiB (progress type 3) so
                                // the values fit in an Int, while smaller ones report bytes (type
                                // 2). For example, a 5 MiB entry reports a total of 5120.
                                if (entrySize > 1048576) {
                                    asyncTask.progressType = 3
                                    asyncTask.setProgress((entrySize / 1024).toInt(), (l / 1024).toInt(), entry.name)
                                } else {
                                    asyncTask.progressType = 2
                                    asyncTask.setProgress(entrySize.toInt(), l.toInt(), entry.name)
                                }
                                asyncTask.setTotalProgress(total, templateIndex)
                            }
                        }
                    } catch (e: IOException) {
                        // An unreadable template entry is logged and skipped, and the archive
                        // continues with the next entry.
                        Log.e("3c.ui", "Failed to add ZIP content " + entry.name, e)
                        try {
                            templateInput?.close()
                        } catch (ignored: IOException) {
                        }
                    }
                }
            } else {
                total = itemCount
                templateCount = 0
            }

            var tmpFile: BrowseEntry? = null
            var input: BufferedInputStream? = null
            var allStored = true
            var prefixLength: Int
            // Without fullPaths, names are relative to the folder of the first item. For example,
            // a first item /sdcard/docs/a.txt gives prefixLength 13, and /sdcard/docs/b/c.txt is
            // then stored as b/c.txt. With fullPaths, only the leading '/' is dropped.
            if (!request.fullPaths && itemCount != 0) {
                prefixLength = (items[0] as ArchiveItem).file.path.lastIndexOf('/') + 1
                if (prefixLength == -1)
                    prefixLength = 0
            } else {
                prefixLength = 1
            }
            for (itemIndex in 0 until itemCount) {
                input = null
                // Cancellation between items closes the archive, deletes any leftover temporary
                // copy, closes the template and returns false.
                if (asyncTask != null && asyncTask.task.isCancelled) {
                    try {
                        zip.close()
                    } catch (ignored: IOException) {
                    }
                    tmpFile?.delete()
                    try {
                        zipFile?.close()
                    } catch (e: Exception) {
                        Log.e("3c.ui", "Failed to create ZIP file", e)
                    }
                    return false
                }
                try {
                    val item = items[itemIndex] as ArchiveItem
                    val file = item.file
                    // never add the archive to itself
                    if (file.isSame(request.target))
                        continue
                    val fileEntry = file as FileEntry
                    val archiveName = item.archiveName
                    // Folders become empty entries whose names end in '/', which is how ZIP marks
                    // a directory. A failure to add one is ignored.
                    if (fileEntry.isDirectory()) {
                        try {
                            val entry = if (archiveName != null) {
                                if (archiveName.endsWith("/")) ZipEntry(archiveName) else ZipEntry("$archiveName/")
                            } else {
                                ZipEntry(file.path.substring(prefixLength) + "/")
                            }
                            zip.putNextEntry(entry)
                            zip.closeEntry()
                        } catch (ignored: Exception) {
                        }
                        continue
                    }
                    // Symbolic links to files, and anything that is not a regular file, are not
                    // stored.
                    if (!fileEntry.isFile() || fileEntry.isSymlink())
                        continue
                    val length = file.length()
                    if (asyncTask != null) {
                        asyncTask.setProgress(100, 0, file.displayPath())
                        asyncTask.setTotalProgress(total, itemIndex + templateCount)
                    }
                    val stream: BufferedInputStream
                    val inputStream = file.inputStream
                    if (inputStream == null) {
                        // read through a temporary copy made with root
                        tmpFile = TempFiles.createTemp(context, file, FileFactory.get(request.target.path))
                        // Colons and backslashes in the temporary path are replaced by '_', so
                        // tmp/a:b becomes tmp/a_b, before root copies the file there.
                        if (tmpFile.path.contains(":") || tmpFile.path.contains("\\"))
                            tmpFile = FileFactory.get(tmpFile.path.replace(":", "_").replace("\\", "_"))
                        if (file.isValid()) {
                            val tempPath = tmpFile.absolutePath()
                            // The root copy is given to the app's own uid and made mode 777 so the
                            // app can open it. Under /data, its security context is also restored.
                            val uid = context.applicationInfo.uid
                            lib3c_root.copy(file.absolutePath(), tempPath)
                            lib3c_root.chown(true, false, uid.toString(), uid.toString(), tempPath)
                            lib3c_root.chmod("777", tempPath, true, false)
                            if (tmpFile.path.startsWith("/data"))
                                lib3c_root.restoreContext(tempPath)
                        }
                        if (tmpFile.exists()) {
                            stream = BufferedInputStream(tmpFile.inputStream, 1048576)
                        } else {
                            // When no temporary copy exists, the file is left out. For a regular
                            // file whose lowercased path does not contain cache/, this clears
                            // allStored, so the call returns false at the end even though the
                            // archive is still written.
                            if (fileEntry.isDirectory() || fileEntry.isFile()) {
                                if (fileEntry.isFile()) {
                                    if (fileEntry.isSymlink() && !file.linkTarget().exists()) {
                                        Log.w("3c.ui", "File " + tmpFile.absolutePath() + " not stored - invalid link")
                                    } else {
                                        Log.e("3c.ui", "Failed to store " + tmpFile.absolutePath() +
                                                " - link " + fileEntry.isSymlink() + " valid " + file.isValid() +
                                                " exists " + file.linkTarget().exists() + " path " + file.canonicalPath() +
                                                " temporary path " + tmpFile.path)
                                        if (!file.path.lowercase(Locale.getDefault()).contains("cache/"))
                                            allStored = false
                                    }
                                }
                            } else {
                                val entry = if (archiveName != null) {
                                    if (archiveName.endsWith("/")) ZipEntry(archiveName) else ZipEntry("$archiveName/")
                                } else {
                                    ZipEntry(file.path.substring(prefixLength) + "/")
                                }
                                try {
                                    zip.putNextEntry(entry)
                                } catch (ignored: Exception) {
                                }
                                zip.closeEntry()
                            }
                            continue
                        }
                    } else {
                        stream = BufferedInputStream(inputStream, 1048576)
                    }
                    input = stream
                    // A file is stored under its archive name when one is set, otherwise under its
                    // path minus prefixLength.
                    val entry = if (archiveName == null) ZipEntry(file.path.substring(prefixLength)) else ZipEntry(archiveName)
                    try {
                        zip.putNextEntry(entry)
                        var l = 0L
                        while (true) {
                            val read = stream.read(buffer, 0, 1048576)
                            if (read == -1) {
                                zip.closeEntry()
                                break
                            }
                            l += read
                            zip.write(buffer, 0, read)
                            if (asyncTask == null)
                                continue
                            // Uses the same split between KiB and bytes as the template entries,
                            // measured against the length read before the copy started.
                            if (length > 1048576) {
                                asyncTask.progressType = 3
                                asyncTask.setProgress((length / 1024).toInt(), (l / 1024).toInt(), file.displayPath())
                                continue
                            }
                            asyncTask.progressType = 2
                            asyncTask.setProgress(length.toInt(), l.toInt(), file.displayPath())
                        }
                    } catch (e: Exception) {
                        // A failed write is logged, and the loop still moves on to the next item.
                        Log.e("3c.ui", "Failed to add content file " + entry.name, e)
                    }
                    // Any temporary root copy is deleted after each file, so at most one exists at
                    // a time.
                    stream.close()
                    if (tmpFile != null) {
                        tmpFile.delete()
                        tmpFile = null
                    }
                } catch (e: Exception) {
                    // Any other failure on an item abandons the whole archive: the streams are
                    // closed, the temporary copy is deleted, the template is closed and false is
                    // returned.
                    Log.e("3c.ui", "Failed to add ZIP content ", e)
                    try {
                        input?.close()
                    } catch (ignored: IOException) {
                    }
                    try {
                        zip.close()
                    } catch (ignored: IOException) {
                    }
                    tmpFile?.delete()
                    try {
                        zipFile?.close()
                    } catch (e2: Exception) {
                        Log.e("3c.ui", "Failed to create ZIP file", e2)
                    }
                    return false
                } catch (e: Throwable) {
                    // Throwables that are not Exceptions get the same cleanup and are then
                    // rethrown.
                    try {
                        input?.close()
                    } catch (ignored: IOException) {
                    }
                    try {
                        zip.close()
                    } catch (ignored: IOException) {
                    }
                    tmpFile?.delete()
                    throw e
                }
            }
            try {
                zip.close()
            } catch (ignored: IOException) {
            }
            tmpFile?.delete()
            // When output went to a temporary file, copyFile moves it into place if the target can
            // be written without root; otherwise root moves it. That result becomes allStored.
            if (tempOutput != null) {
                allStored = if (!request.target.needsRoot())
                    copyFile(context, tempOutput, request.target, null, ByteArray(1048576))
                else
                    lib3c_root.move(tempOutput.path, request.target.path)
            }
            try {
                zipFile?.close()
            } catch (e: Exception) {
                Log.e("3c.ui", "Failed to create ZIP file", e)
                return false
            }
            return allStored
        } catch (e: Exception) {
            // An exception outside the per-item handling leads to one retry, with the target moved
            // into the app data folder, when root is available. The finished archive is then
            // copied to the original path and the data copy is deleted. request.target keeps
            // pointing at the data folder afterwards.
            var created = false
            try {
                val path = request.target.path
                val dataPath = context.applicationInfo.dataDir + "/" + request.target.name
                // In the retry the path already equals dataPath, so this check stops a second
                // level of recursion.
                if (path != dataPath && lib3c_root.rootAvailable) {
                    request.target = FileFactory.get(dataPath)
                    if (createArchive(context, request, asyncTask)) {
                        val dataArchive = FileFactory.get(dataPath)
                        copyFile(context, dataArchive, FileFactory.get(path), asyncTask, ByteArray(1048576))
                        dataArchive.delete()
                        created = true
                    }
                }
                if (!created)
                    Log.e("3c.ui", "Failed to create ZIP content", e)
            } catch (e2: Throwable) {
                try {
                    try {
                        zos?.close()
                    } catch (ignored: IOException) {
                    }
                    zipFile?.close()
                } catch (e3: Exception) {
                    Log.e("3c.ui", "Failed to create ZIP file", e3)
                    return false
                }
                // After closing both archives, a throwable from the retry that is not an Exception
                // is rethrown; an Exception is logged and gives false.
                if (e2 !is Exception)
                    throw e2
                Log.e("3c.ui", "Failed to create ZIP file", e2)
                return false
            }
            try {
                try {
                    zos?.close()
                } catch (ignored: IOException) {
                }
                zipFile?.close()
            } catch (e2: Exception) {
                Log.e("3c.ui", "Failed to create ZIP file", e2)
                return false
            }
            // True only when the retry's createArchive returned true.
            return created
        } catch (e: Throwable) {
            // Throwables that are not Exceptions close both archives and are rethrown.
            try {
                try {
                    zos?.close()
                } catch (ignored: IOException) {
                }
                zipFile?.close()
            } catch (e2: Exception) {
                Log.e("3c.ui", "Failed to create ZIP file", e2)
                return false
            }
            throw e
        }
    }

    /**
     * Copies one file, or creates one folder, from src to dst. It uses streams when both sides
     * provide them and falls back to root otherwise. A source that needs root and gives no stream
     * is first copied by root to /data/local/tmp. A destination without a stream is written to a
     * temporary file that is moved into place at the end. A cancelled task stops the copy, deletes
     * dst and the temporary files, and returns true.
     */
    @JvmStatic
    fun copyFile(context: Context, src: BrowseEntry, dst: BrowseEntry, asyncTask: AsyncTaskBase?, buf: ByteArray): Boolean {
        Log.w("3c.ui", "Copying file ${src.displayPath()} to ${dst.displayPath()}")
        val name = src.displayPath()
        val srcEntry = src as FileEntry
        // A folder is only created; its contents are not copied. If mkdirs fails, root mkdir and
        // chmod 777 are tried, then the same commands through a RootShell run with 15000. True is
        // returned whatever the outcome.
        if (srcEntry.isDirectory()) {
            if (!dst.exists() && !(dst as FileEntry).mkdirs()) {
                Log.w("3c.ui", "Failed to create directories for " + dst.path)
                // create the path in super-user mode if possible
                if (!(lib3c_root.mkdir(dst.path) &&
                                lib3c_root.chmod("777", dst.path, true, false)))
                    RootShell("mkdir " + escapeShell(dst.path) +
                            "\nchmod 777 " + escapeShell(dst.path) + "\n", true).run(15000)
            }
            return true
        }
        var isrc = src.inputStream
        var tmp: BrowseEntry? = null

        // The root copy keeps the name of src under /data/local/tmp and is read from there; it is
        // deleted before returning.
        if (src.needsRoot() && isrc == null) {
            tmp = FileFactory.get("/data/local/tmp/" + src.name)
            lib3c_root.copy(src.path, tmp.path)
            isrc = tmp.inputStream
        }

        var idst = dst.outputStream
        var out: BrowseEntry? = null
        // This detour is only used when the source can be read without root or is an ArchiveSourceEntry.
        if ((!src.needsRoot() || srcEntry is ArchiveSourceEntry) && idst == null) {
            // write to a temporary file, moved to the destination afterwards
            val temp = TempFiles.createTemp(context, dst, dst)
            out = temp
            idst = temp.outputStream
        }

        var rootCopy = false
        // With both streams open, the file is copied in blocks the size of buf.
        if (isrc != null && idst != null) {
            var istream: InputStream? = isrc
            var ostream: OutputStream? = idst
            try {
                val size = src.length()
                var index = 0L
                var last_update = 0L
                while (true) {
                    val read = istream!!.read(buf, 0, buf.size)
                    if (read == -1)
                        break
                    if (asyncTask != null && asyncTask.task.isCancelled) {
                        istream.close()
                        istream = null
                        ostream!!.close()
                        ostream = null
                        dst.delete()
                        out?.delete()
                        tmp?.delete()
                        return true
                    }
                    ostream!!.write(buf, 0, read)
                    index += read
                    val time = Date().time
                    // Progress is updated when more than 250 ms have passed since the last update,
                    // or once the whole size has been written. The first block always reports,
                    // because last_update starts at 0.
                    if (last_update < time - 250 || size <= index) {
                        // Sizes above 1 MiB are reported in KiB with type 3, smaller ones in bytes
                        // with type 2.
                        if (size > 1024 * 1024) {
                            if (asyncTask != null) {
                                asyncTask.progressType = 3
                                asyncTask.setProgress((size / 1024).toInt(), (index / 1024).toInt(), name)
                            }
                        } else if (asyncTask != null) {
                            asyncTask.progressType = 2
                            asyncTask.setProgress(size.toInt(), index.toInt(), name)
                        }
                        last_update = time
                    }
                }
                try {
                    istream?.close()
                } catch (ignored: Exception) {
                }

                try {
                    ostream?.close()
                } catch (ignored: Exception) {
                }
            } catch (e: Exception) {
                Log.w("3c.ui", "Failed to copy: "+src.displayPath()+" - " + src.needsRoot() + " / " + dst.needsRoot(), e)
                // A failed stream copy falls back to a root copy only when both sides need root;
                // otherwise it returns false.
                rootCopy = src.needsRoot() && dst.needsRoot()
                try {
                    istream?.close()
                }
                catch (ignored: Exception) {
                }
                try {
                    ostream?.close()
                }
                catch (ignored: Exception) {
                }
                // Without the root copy, the partial output is dropped and the copy fails.
                if (!rootCopy) {
                    out?.delete()
                    tmp?.delete()
                    return false
                }
            } catch (e: Throwable) {
                try {
                    istream?.close()
                }
                catch (ignored: Exception) {
                }
                try {
                    ostream?.close()
                }
                catch (ignored: Exception) {
                }
                throw e
            }
        } else {
            // With no stream on one side, a root copy is tried only when both sides need root.
            // Otherwise the temporary files are deleted and false is returned.
            if (!src.needsRoot() || !dst.needsRoot()) {
                out?.delete()
                tmp?.delete()
                return false
            }

            Log.w("3c.ui", "Cannot copy without root: " + src.displayPath() +
                            " with files $isrc / $idst / ${src.needsRoot()} / ${dst.needsRoot()}")
            rootCopy = true
        }

        // A task cancelled at this point skips the root copy and the move, deletes the temporary
        // files, and returns true.
        if (asyncTask != null && asyncTask.task.isCancelled) {
            out?.delete()
            tmp?.delete()
            return true
        }

        if (rootCopy) {
            // Either root flag allows the root copy between the canonical paths; with neither,
            // false is returned.
            if (!lib3c_root.rootAvailable && !lib3c_root.suAvailable) {
                Log.e("3c.ui", "No root to copy file requiring root (${src.canonicalPath()})")
                out?.delete()
                tmp?.delete()
                return false
            }
            lib3c_root.copy(src.canonicalPath(), dst.canonicalPath())
        }

        tmp?.delete()
        // The temporary output is moved into place with root. If the move fails, it is copied and
        // then removed, and true is returned in either case.
        if (out != null) {
            Log.w("3c.ui", "Moving file ${out.displayPath()} to ${dst.displayPath()}")
            if (!lib3c_root.move(out.path, dst.canonicalPath())) {
                lib3c_root.copy(out.path, dst.canonicalPath())
                lib3c_root.remove(out.path)
            }
        }
        return true
    }

    /**
     * Writes the named asset to destination, overwriting any existing file. An existing
     * destination first gets chmod 666, and that call is repeated with the third flag set when the
     * first call returns false. A FileNotFoundException is logged as a warning and any other
     * failure as an error, and both give false. Both streams are closed in finally.
     */
    @JvmStatic
    fun installAssetBinary(context: Context, asset_file: String, destination: String): Boolean {
        if (File(destination).exists() && ! lib3c_root.chmod("666", destination, false, false)) {
            lib3c_root.chmod("666", destination, true, false)
        }
        var input: InputStream? = null
        var output: OutputStream? = null
        try {
            input = context.assets.open(asset_file)
            output = FileOutputStream(destination)
            val buffer = ByteArray(1024 * 20)

            // write binary to filesystem
            while (true) {
                val len = input.read(buffer)
                if (len == -1) break
                output.write(buffer, 0, len)
            }
            return true
        } catch (e1: FileNotFoundException) {
            Log.w("3c.lib", "Not installing $asset_file binary to system folders", e1)
        } catch (e1: Exception) {
            Log.e("3c.lib", "Failed to install $asset_file binary to system folders", e1)
        } finally {
            try {
                input?.close()
            } catch (ignored: IOException) {
            }

            try {
                output?.close()
            } catch (ignored: IOException) {
            }
        }
        return false
    }

    /**
     * Searches each PATH folder, or /system/bin and then /system/xbin when PATH is unset, for a
     * file named binary. The first match outside /sbin is returned at once, and the last match
     * under /sbin is kept only as a fallback. For example, PATH "/sbin:/system/bin" with the file
     * present in both gives /system/bin/<binary>. If nothing is found, the bare name comes back.
     */
    @JvmStatic
    fun findBinaryInPath(binary: String): String {
        var path = System.getenv("PATH")
        if (path == null)
            path = "/system/bin:/system/xbin"
        var rpath: String? = null
        for (mpath in path.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            val lf = File(Strings.concat(mpath, "/", binary))
            if (lf.exists()) {
                if (! lf.absolutePath.startsWith("/sbin"))
                    return lf.absolutePath
                rpath = lf.absolutePath
            }
        }
        if (rpath != null)
            return rpath
        // on failure, return command name
        return binary
    }

    /**
     * Encodes through the Base64Tables.ENCODE lookup with '=' padding, adds a newline after every
     * 19 groups, and ends non-empty output with a newline. The output holds the groups plus one
     * newline per started 57-byte line. For example, 58 bytes give 20 groups (80 characters) plus
     * 2 newlines, 82 bytes in all, while 57 bytes give 77. Empty input gives an empty string.
     */
    @JvmStatic
    fun base64Encode(input: ByteArray): String {
        val inputLength = input.size
        val map = Base64Tables.ENCODE
        var charArray = inputLength / 3 * 4
        if (inputLength % 3 > 0)
            charArray += 4
        // one line break for every 19 blocks (57 input bytes)
        val output = ByteArray(if (inputLength > 0) charArray + ((inputLength - 1) / 57 + 1) else charArray)
        var inputCharCount = 0
        var blocksLeft = maxBlocksPerLine
        var outputBlockCount = 0
        while (inputCharCount + 3 <= inputLength)
        {
            // Packs three bytes into 24 bits, masking each with 0xff so negative bytes do not
            // spread sign bits. Each 6-bit slice then picks one output character.
            val group = ((input[inputCharCount].toInt() and 0xff) shl 16) or
                    ((input[inputCharCount + 1].toInt() and 0xff) shl 8) or
                    (input[inputCharCount + 2].toInt() and 0xff)

            output[outputBlockCount] = map[(group shr 18) and 0x3f]
            output[outputBlockCount + 1] = map[(group shr 12) and 0x3f]
            output[outputBlockCount + 2] = map[(group shr 6) and 0x3f]
            output[outputBlockCount + 3] = map[group and 0x3f]
            outputBlockCount += 4

            // Check for line break.
            if (--blocksLeft == 0) {
                output[outputBlockCount++] = newLine
                blocksLeft = maxBlocksPerLine
            }
            inputCharCount += 3
        }

        // Check if an additional conversion step has to be performed.
        if (inputCharCount == inputLength - 1)
        {
            // One byte is left: its 8 bits shifted left by 4 make 12 bits, which is two
            // characters, followed by two padding bytes and the closing newline.
            val tmp = (input[inputCharCount].toInt() and 0xff) shl 4
            output[outputBlockCount] = map[(tmp shr 6) and 0x3f]
            output[outputBlockCount + 1] = map[tmp and 0x3f]
            output[outputBlockCount + 2] = padChar
            output[outputBlockCount + 3] = padChar
            outputBlockCount += 4
            output[outputBlockCount] = newLine
        }
        else if (inputCharCount == inputLength - 2)
        {
            // Two bytes are left: 16 bits shifted left by 2 make 18 bits, which is three
            // characters, followed by one padding byte and the closing newline.
            val tmp = ((input[inputCharCount].toInt() and 0xff) shl 10) or ((input[inputCharCount + 1].toInt() and 0xff) shl 2)
            output[outputBlockCount] = map[(tmp shr 12) and 0x3f]
            output[outputBlockCount + 1] = map[(tmp shr 6) and 0x3f]
            output[outputBlockCount + 2] = map[tmp and 0x3f]
            output[outputBlockCount + 3] = padChar
            outputBlockCount += 4
            output[outputBlockCount] = newLine
        }
        else if (outputBlockCount > 0 && blocksLeft != maxBlocksPerLine)
        {
            // No bytes are left over: the closing newline is added unless the last full line
            // already ended with one.
            output[outputBlockCount] = newLine
        }

        return String(output, StandardCharsets.US_ASCII)
    }

    /**
     * Decodes whole four-character groups on a fast path and handles everything else with a state
     * machine that skips ignorable characters and allows '=' only at the end of a group. state
     * counts the characters taken in the current group (0 to 3); 4 means one '=' has been seen
     * after two characters, and 5 means the padding is complete. Trailing groups of two or three
     * characters without padding are accepted. The result is trimmed to the bytes produced.
     */
    @JvmStatic
    fun base64Decode(input: String): ByteArray {
        val array = input.toByteArray()
        val length = array.size
        // Three bytes per four characters is the upper bound for the output; for example, 8
        // characters allow 6 bytes. Skipped characters and padding reduce the real count.
        val capacity = length * 3 / 4
        var buffer = ByteArray(capacity)
        val map = Base64Tables.DECODE
        var pos = 0
        var state = 0
        var accu = 0
        var index = 0

        while (pos < length)
        {
            if (state == 0) {
                // decode whole groups of four characters while possible
                while (pos + 4 <= length) {
                    accu = (map[array[pos].toInt() and 0xff] shl 18) or
                            (map[array[pos + 1].toInt() and 0xff] shl 12) or
                            (map[array[pos + 2].toInt() and 0xff] shl 6) or
                            map[array[pos + 3].toInt() and 0xff]
                    // If any of the four characters maps to a negative value, the shifted OR is
                    // negative, so the group is left to the state machine below.
                    if (accu < 0)
                        break
                    // Bytes are taken from the 24-bit value with the high byte first; for example,
                    // accu 0x414243 gives 0x41, 0x42, 0x43.
                    buffer[index + 2] = accu.toByte()
                    buffer[index + 1] = (accu shr 8).toByte()
                    buffer[index] = (accu shr 16).toByte()
                    index += 3
                    pos += 4
                }
                if (pos >= length)
                    break
            }
            // -1 marks characters to skip, -2 the padding character
            val value = map[array[pos++].toInt() and 0xff]
            when (state) {
                0 -> {
                    if (value < 0) {
                        if (value != -1) throw IllegalArgumentException("bad base-64")
                    } else {
                        state++
                        accu = value
                    }
                }
                1 -> {
                    if (value < 0) {
                        if (value != -1) throw IllegalArgumentException("bad base-64")
                    } else {
                        accu = value or (accu shl 6)
                        state++
                    }
                }
                2 -> {
                    if (value < 0) {
                        if (value == -2) {
                            // '=' after two characters: the 12 bits hold one byte in their top 8
                            // bits, so accu shr 4 is stored and a second '=' is expected.
                            buffer[index++] = (accu shr 4).toByte()
                            state = 4
                        } else if (value != -1) {
                            throw IllegalArgumentException("bad base-64")
                        }
                    } else {
                        accu = value or (accu shl 6)
                        state++
                    }
                }
                3 -> {
                    if (value >= 0) {
                        accu = value or (accu shl 6)
                        buffer[index + 2] = accu.toByte()
                        buffer[index + 1] = (accu shr 8).toByte()
                        buffer[index] = (accu shr 16).toByte()
                        index += 3
                        state = 0
                    } else if (value == -2) {
                        // '=' after three characters: the 18 bits hold two bytes, accu shr 10 and
                        // then accu shr 2.
                        buffer[index + 1] = (accu shr 2).toByte()
                        buffer[index] = (accu shr 10).toByte()
                        index += 2
                        state = 5
                    } else if (value != -1) {
                        throw IllegalArgumentException("bad base-64")
                    }
                }
                4 -> {
                    if (value == -2) {
                        state++
                    } else if (value != -1) {
                        throw IllegalArgumentException("bad base-64")
                    }
                }
                5 -> {
                    if (value != -1) throw IllegalArgumentException("bad base-64")
                }
            }
        }

        // When the input ends inside a group, two or three characters still yield one or two bytes
        // as if the group were padded. A single character, or a pad of only one '=' after two
        // characters, throws IllegalArgumentException.
        when (state) {
            1, 4 -> throw IllegalArgumentException("bad base-64")
            2 -> {
                buffer[index++] = (accu shr 4).toByte()
            }
            3 -> {
                buffer[index] = (accu shr 10).toByte()
                buffer[index + 1] = (accu shr 2).toByte()
                index += 2
            }
        }

        // Trims the buffer to the bytes actually written; for example, "QQ==" gives a capacity of
        // 3 but produces 1 byte.
        if (index != capacity)
            buffer = Arrays.copyOf(buffer, index)
        return buffer
    }
}

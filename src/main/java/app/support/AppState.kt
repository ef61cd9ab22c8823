package app.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PermissionInfo
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import androidx.fragment.app.Fragment
import ccc71.bw.R
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.io.PrintWriter
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine
import lib3c.app.battery.widgets.ccc71_scale_view
import lib3c.lib3c_root

/**
 * Shared process-wide state for the app layer.
 *
 * Values here are intentionally lazy and accessed through preference helpers so UI
 * code can remain concise while preference reads are centralized.
 */
abstract class AppState {
    companion object {

        /** Shared preference store */
        @JvmField
        var prefStore: Preferences? = null

        /**
         *
         * Current language used for localization
         *
         */
        @JvmField
        var language: String? = null

        /** Marker for a closed segment list */
        @JvmField
        val CLOSED = BatteryDbHelper("CLOSED", 12, 0)

        @JvmField
        val CONDITION_FALSE = BatteryDbHelper("CONDITION_FALSE", 12, 0)

        /** Titles of the battery graphs */
        @JvmField
        val graphTitles = intArrayOf(
                R.string.graph_battery_level_title, R.string.graph_battery_drain_title,
                R.string.graph_battery_temperature_title, R.string.graph_battery_voltage_title,
                R.string.graph_battery_drainW_title, R.string.graph_battery_phour_title
        )

        @JvmField
        var appHandler: AppHandler? = null

        /** Default uncaught exception handler */
        @JvmField
        var defaultHandler: Thread.UncaughtExceptionHandler? = null

        /** Callback waiting for the result of an URI access grant */
        @JvmField
        var pendingCallback: ResultCallback? = null

        @JvmField
        var appTask: AppTask? = null

        @JvmField
        var defaultDrawable: Drawable? = null

        /** Uncaught exception handler installed at start-up (a CrashHandler) */
        @JvmField
        var crashHandler: Thread.UncaughtExceptionHandler? = null

        /** Running log capture process, ended by the support report */
        @JvmField
        var pendingRequest: PendingRequest? = null

        /** Favourite request waiting for the document tree picked by the user */
        @JvmField
        var documentTreeRequest: DocumentTreeRequest? = null

        /** Graph colors, set by the graph views for the current theme */
        @JvmField
        var borderColor = 0

        @JvmField
        var gridColor = 0

        @JvmField
        var dayLineColor = 0

        @JvmField
        var halfDayLineColor = 0

        /** Key stamp colors of the graph legends */
        @JvmField
        var keyStampA = 0

        @JvmField
        var keyStampB = 0

        @JvmField
        var keyStampD = 0

        /** Selection mode passed to the multi graph views */
        @JvmField
        var selectionMode = 0

        /** Resource caches, cleared when resources are reloaded */
        @JvmField
        var styleCache: Any? = null

        @JvmField
        var fontCache: Any? = null

        @JvmField
        var colorCache: Any? = null

        @JvmField
        var drawableCache: Any? = null

        @JvmField
        var iconCache: Any? = null

        @JvmField
        var layoutCache: Any? = null

        @JvmField
        var stringCache: Any? = null

        @JvmField
        var dimensionCache: Any? = null

        @JvmField
        var attributeCache: Any? = null

        @JvmField
        var themeCache: Any? = null

        @JvmStatic
        fun getSelectionMode(): Int = selectionMode

        /**
         * Color of the graph letters and lines: the usage color
         */
        @JvmStatic
        fun getGraphColor(): Int = usageColor

        /** Translucent colors (ARGB) */
        @JvmField
        var translucentBlue = 1621139711

        @JvmField
        var translucentYellow = 1627389856

        @JvmField
        var translucentWhite = 1627389951

        @JvmField
        var faintWhite = 822083583

        /**
         *
         * Logging functions
         *
         */
        /**
         * Log a character sequence in passed file path
         *
         * @param message the message to log
         */
        @JvmStatic
        fun logDebug(message: String) {
            val outputFile = logFilePath
            if (outputFile == null) {
                Log.e("3c.lib", "Cannot log information, null output file!")
                return
            }
            var out: PrintWriter? = null
            try {
                // Appends. The file is opened and closed on every call, and any write failure is
                // only logged to logcat.
                out = PrintWriter(OutputStreamWriter(FileOutputStream(outputFile, true)))
                out.println(Date().toLocaleString() + " - " + logSessionName + " - " + message)
                out.flush()
            } catch (e: Throwable) {
                Log.e("3c.lib", "Failed to log debug information", e)
            } finally {
                out?.close()
            }
        }

        /** Logging session name  */
        @JvmField
        var logSessionName: String? = null

        /** Full path to log file  */
        @JvmField
        var logFilePath: String? = null
        /**
         * Log a throwable in passed file path
         *
         * @param inNewProcess true to write the report as an internal crash report
         * @param ex the exception to log
         */
        @JvmStatic
        fun logCrash(
                inNewProcess: Boolean,
                ex: Throwable?
        ) {
            Log.e("3c.lib", "Received uncaught exception", ex)
            // The path is read once so a concurrent change cannot swap files midway.
            val outputFile = logFilePath
            if (outputFile == null) {
                Log.e("3c.lib", "Cannot log exception, null output file!")
                return
            }
            try {
                val file = File(outputFile)
                val parent = file.parentFile
                // Creates the log folder on demand; logDebug does not.
                parent?.mkdirs()
                val out = PrintWriter(OutputStreamWriter(FileOutputStream(outputFile, true)))
                // The flag changes only the report header. The stack trace is written the same way
                // in both cases.
                if (inNewProcess) {
                    out.println("Internal crash report " + Date().toLocaleString() + " - " + logSessionName)
                    out.println("---------------------")
                } else {
                    out.println("Crash report " + Date().toLocaleString() + " - " + logSessionName)
                    out.println("------------")
                }
                // ex must be non-null. Otherwise the NullPointerException lands in the catch below
                // after the header has been written.
                ex!!.printStackTrace(out)
                if (ex.cause != null) {
                    out.println("-= Caused by =-")
                    // The cause's trace is written as a separate block under its own marker.
                    ex.cause!!.printStackTrace(out)
                }
                out.println("------------")
                out.flush()
                out.close()
            } catch (e: Throwable) {
                Log.e("3c.lib", "Failed to log application error", e)
            }
        }

        /**
         * Round up an integer
         *
         * @param value the integer to round up
         * @return `value` rounded up
         */
        @JvmStatic
        fun roundUp(value: Int): Int {
            return roundValue(value, true)
        }

        /**
         * Round down an integer
         *
         * @param value the integer to round down
         * @return `value` rounded down
         */
        @JvmStatic
        fun roundDown(value: Int): Int {
            return roundValue(value, false)
        }

        /**
         * Round an integer (up or down depending on boolean)
         *
         * @param value the integer to round
         * @param bUp true to round up, false to round down
         * @return `value` rounded up or down depending on bUp
         */
        @JvmStatic
        fun roundValue(value: Int, bUp: Boolean): Int {
            // work on the absolute value
            val inverted = value < 0
            // Rounding works on the magnitude, so "up" moves away from zero for negatives:
            // roundUp(-1234) is -1300.
            var value_in = if (inverted) -value else value
            
            // determine power of 10 immediately above value
            var power = 10
            // Finds the first power of ten above the value. For 1234 it stops at 10000.
            while (value_in / power > 0) {
                power *= 10
            }

            // keep the two leading digits, with a step of at least 1
            power = power / 100
            if (power == 0) {
                power = 1
            }

            // round value
            val rounded = value_in / power
            // Exact multiples are returned as they are. Otherwise down truncates and up adds one
            // step.
            if (rounded * power != value_in) {
                value_in = (rounded + if (bUp) 1 else 0) * power
            }

            // re-invert
            return if (inverted) {
                -value_in
            } else {
                value_in
            }
        }

        /** Cached base color  */
        @JvmField
        var baseColor: Int? = null

        /**
         * Get the base ccc71_scale_view color (translucent gray, alpha depending on theme)
         *
         * @return base ccc71_scale_view color
         */
        @JvmStatic
        fun getBaseColor(): Int {
            if (baseColor == null) {
                // Chosen once from the theme and cached. A later theme change is not seen until
                // baseColor is reset to null.
                baseColor = if (isLightTheme) 276856960 else 545292416
            }
            return baseColor!!
        }

        /** Cached user color  */
        @JvmField
        var userColor: Int? = null

        /**
         * Get the current user color in logs (depending on theme)
         *
         * @return current user color in logs
         */
        @JvmStatic
        fun getUserColor(): Int {
            // The cached value wins. setUserColor stores the preference but does not touch this
            // cache.
            if (userColor != null) {
                return userColor!!
            }
            
            try {
                
                // get from preferences
                val context = lib3c_root.getAppContext()
                val key = context.getString(R.string.PREFSKEY_USER_COLOR)
                val pref = getPrefs().getString(key, null)
                if (pref != null) {
                    // An unparsable string throws, and the catch falls back to the theme default.
                    val result = Color.parseColor(pref)
                    
                    // make sure alpha is not 0
                    if (result and -0x1000000 != 0) {
                        userColor = result
                        return result
                    }
                }
            } catch (e: Exception) {
            } // ignore
            
            // fall back to default based on theme
            val result = if (isLightTheme) -16758529 else -11297281

            // store new color as cache and return
            userColor = result
            return result
        }

        /**
         * Set current user color in logs
         *
         * @param context application context
         * @param color the current user color in logs
         */
        @JvmStatic
        fun setUserColor(
                context: Context,
                color: Int
        ) {
            val editor = editor()
            // Stored as "#" plus the full 32-bit hex value, alpha included, which Color.parseColor
            // reads back.
            editor.setString(context.getString(R.string.PREFSKEY_USER_COLOR), String.format("#%X", color))
            AppState.applyEditor(editor)
        }

        /** Cached system color  */
        @JvmField
        var systemColor: Int? = null

        /**
         * Get the current system color in logs (depending on theme)
         *
         * @return current system color in logs
         */
        @JvmStatic
        fun getSystemColor(): Int {
            // The cached value wins. setSystemColor stores the preference but does not touch this
            // cache.
            if (systemColor != null) {
                return systemColor!!
            }
            
            try {
                
                // get from preferences
                val context = lib3c_root.getAppContext()
                val key = context.getString(R.string.PREFSKEY_SYSTEM_COLOR)
                val pref = getPrefs().getString(key, null)
                if (pref != null) {
                    val result = Color.parseColor(pref)
                    
                    // make sure alpha is not 0
                    if (result and -0x1000000 != 0) {
                        systemColor = result
                        return result
                    }
                }
            } catch (e: Exception) {
            } // ignore
            
            // fall back to default based on theme
            val result = if (isLightTheme) -40350 else -50859

            // store new color as cache and return
            systemColor = result
            return result
        }

        /**
         * Set current system color in logs
         *
         * @param context application context
         * @param color the current system color in logs
         */
        @JvmStatic
        fun setSystemColor(
                context: Context,
                color: Int
        ) {
            val editor = editor()
            editor.setString(context.getString(R.string.PREFSKEY_SYSTEM_COLOR), String.format("#%X", color))
            AppState.applyEditor(editor)
        }

        @JvmField
        var kernelColor: Int? = null

        /**
         * Same lookup as getUserColor: cached first, then the preference if its alpha is non-zero,
         * else the theme default.
         */
        @JvmStatic
        fun getKernelColor(): Int {
            // The cached value wins. setKernelColor stores the preference but does not touch this
            // cache.
            if (kernelColor != null) {
                return kernelColor!!
            }
            try {
                
                // get from preferences
                val context = lib3c_root.getAppContext()
                val key = context.getString(R.string.PREFSKEY_KERNEL_COLOR)
                val pref = getPrefs().getString(key, null)
                if (pref != null) {
                    val result = Color.parseColor(pref)
                    
                    // make sure alpha is not 0
                    if (result and -0x1000000 != 0) {
                        kernelColor = result
                        return result
                    }
                }
            } catch (e: Exception) {
            } // ignore
            
            // fall back to default based on theme
            val result = if (isLightTheme) -13783808 else -16711936

            // store new color as cache and return
            kernelColor = result
            return result
        }

        /**
         * Stored in the same "#" hex form read back by getKernelColor.
         */
        @JvmStatic
        fun setKernelColor(
                context: Context,
                color: Int
        ) {
            val editor = editor()
            editor.setString(
                    context.getString(R.string.PREFSKEY_KERNEL_COLOR),
                    String.format("#%X", color)
            )
            AppState.applyEditor(editor)
        }

        /**
         * Store the default user, system, kernel and log colors for a theme
         *
         * @param context application context
         * @param light true for the light theme colors
         */
        @JvmStatic
        fun setDefaultColors(
                context: Context,
                light: Boolean
        ) {
            // Each color is written and applied with its own editor. The cached user, system and
            // kernel colors are not reset here.
            if (light) {
                setUserColor(context, -16758529)
                setSystemColor(context, -40350)
                setKernelColor(context, -13783808)
                val editor = editor()
                editor.setString(context.getString(R.string.PREFSKEY_LOG_INFO_COLOR), String.format("#%X", -13618993))
                applyEditor(editor)
                val editor2 = editor()
                editor2.setString(context.getString(R.string.PREFSKEY_LOG_DEBUG_COLOR), String.format("#%X", -13578448))
                applyEditor(editor2)
                val editor3 = editor()
                editor3.setString(context.getString(R.string.PREFSKEY_LOG_WARN_COLOR), String.format("#%X", -3174352))
                applyEditor(editor3)
                val editor4 = editor()
                editor4.setString(context.getString(R.string.PREFSKEY_LOG_ERROR_COLOR), String.format("#%X", -3198928))
                applyEditor(editor4)
            } else {
                setUserColor(context, -11297281)
                setSystemColor(context, -50859)
                setKernelColor(context, -16711936)
                val editor = editor()
                editor.setString(context.getString(R.string.PREFSKEY_LOG_INFO_COLOR), String.format("#%X", -10460929))
                applyEditor(editor)
                val editor2 = editor()
                editor2.setString(context.getString(R.string.PREFSKEY_LOG_DEBUG_COLOR), String.format("#%X", -10420384))
                applyEditor(editor2)
                val editor3 = editor()
                editor3.setString(context.getString(R.string.PREFSKEY_LOG_WARN_COLOR), String.format("#%X", -16288))
                applyEditor(editor3)
                val editor4 = editor()
                editor4.setString(context.getString(R.string.PREFSKEY_LOG_ERROR_COLOR), String.format("#%X", -40864))
                applyEditor(editor4)
            }
        }

        /** Cached usage color  */
        @JvmField
        var cachedUsageColor: Int? = null

        /**
         * Grayscale means zero saturation: black, white and grays of any brightness.
         */
        @JvmStatic
        val isUsageGrayscale: Boolean
            get() {
                val hsv = FloatArray(3)
                // Convert a color to HSV
                Color.colorToHSV(usageColor, hsv)
                return hsv[1] == 0f
            }

        /**
         * Return the color used for usage indication
         *
         * @return `int` usage color ARGB
         */
        @JvmStatic
        val usageColor: Int
            get() {
                // Any unparsable stored value falls back to the theme default and is cached as
                // well, so the preference is parsed at most once.
                if (cachedUsageColor == null) {
                    try {
                        val defaultColorString: String
                        defaultColorString = if (isLightTheme) "#FF0069FF" else "#FF33B5E5"
                        val context = lib3c_root.getAppContext()
                        val key = context.getString(R.string.PREFSKEY_USAGE_COLOR)
                        cachedUsageColor =
                                Color.parseColor(getPrefs().getString(key, defaultColorString))
                    } catch (e: Exception) {
                        cachedUsageColor = if (isLightTheme) -16750081 else -13388315
                    }
                }
                
                // Fallback for when the cache is still null after the lookup above.
                return if (cachedUsageColor == null) {
                    if (isLightTheme) -16750081 else -13388315
                } else {
                    cachedUsageColor!!
                }
            }

        /** Cached "light theme status"  */
        @JvmField
        var lightTheme: Boolean? = null

        /**
         * Determine if current theme is "light" or "dark"
         *
         * @return `boolean` true for a light theme
         */
        @JvmStatic
        val isLightTheme: Boolean
            get() {
                // Cached after the first call, so a theme change is picked up only after
                // lightTheme is reset to null.
                if (lightTheme != null) {
                    return lightTheme!!
                }
                val pref = themeSetting
                // -1 means following the system, so the current night mode decides. Any other
                // non-zero value is light and 0 is dark.
                if (pref == -1) {
                    val mode = lib3c_root.getAppContext().resources.configuration.uiMode
                    lightTheme = mode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO
                } else {
                    lightTheme = pref != 0
                }
                return (lightTheme)!!
            }

        /**
         * Get the theme setting
         *
         * @return theme setting
         */
        @JvmStatic
        val themeSetting: Int
            get() {
                // -2 marks "no setting stored yet". Stored values are -1 for follow system, 0 for
                // dark and 1 for light.
                var theme = -2
                val context = lib3c_root.getAppContext()
                val key = context.getString(R.string.PREFSKEY_LIGHT_THEME)
                // Get current preference setting
                theme = getPrefs().getInt(key, theme)
                if (theme == -2) {
                    // No current setting, try to migrate from previous setting
                    if (getPrefs().values.containsKey("lightTheme")) {
                        val bool = getPrefs().getBoolean("lightTheme", true)
                        theme = if (bool) 1 else 0
                        lightTheme = bool
                    } else if (Lib3cUtils.isSdkAtLeast(29)) { // no previous setting, Android Q+
                        theme = -1
                        val mode = lib3c_root.getAppContext().resources.configuration.uiMode
                        lightTheme = mode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_NO
                    } else { // no previous setting, not Android Q+
                        theme = 1
                        lightTheme = true
                    }
                    // save determined setting
                    val editor = editor()
                    // Persisted so the migration and the guess run only once.
                    editor.putInt(key, theme)
                    editor.apply()
                }
                return theme
            }

        /** Cached font size  */
        @JvmField
        var fontSizeCache: Float? = null

        /**
         * Get the configured font size
         *
         * @return font size in sp
         */
        @JvmStatic
        val fontSize: Float
            get() {
                // Parsed once and cached. A new font preference is read only after fontSizeCache
                // is reset to null.
                if (fontSizeCache != null) {
                    return fontSizeCache!!
                }
                val context = lib3c_root.getAppContext()
                fontSizeCache = getFontSize(
                        getPrefs().getString(
                                context.getString(R.string.PREFSKEY_FONT_SIZE),
                                context.getString(R.string.prefs_font_size_default)
                        )
                )
                return (fontSizeCache)!!
            }

        /** Cached outline icon setting  */
        @JvmField
        var useOutlineIcons: Boolean? = null

        /**
         * Determine if outline icons are set
         *
         * @return `boolean` true for outline icons
         */
        @JvmStatic
        val useOutlineIcon: Boolean
            get() {
                if (useOutlineIcons != null) {
                    return useOutlineIcons!!
                }
                val context = lib3c_root.getAppContext()
                val index = getPrefs().getString(
                        context.getString(R.string.PREFSKEY_ICON_THEME),
                        context.getString(R.string.prefs_default_icon_theme)
                )
                // Icon theme "1" is outline and "4" is outline and tall together.
                useOutlineIcons = index == "1" || index == "4"
                return (useOutlineIcons)!!
            }

        /** Cached tall icon setting  */
        @JvmField
        var useTallIcons: Boolean? = null

        /**
         * Determine if tall icons are set
         *
         * @return `boolean` true for tall icons
         */
        @JvmStatic
        val useTallIcon: Boolean
            get() {
                if (useTallIcons != null) {
                    return useTallIcons!!
                }
                val context = lib3c_root.getAppContext()
                val index = getPrefs().getString(
                        context.getString(R.string.PREFSKEY_ICON_THEME),
                        context.getString(R.string.prefs_default_icon_theme)
                )
                // Icon theme "3" is tall and "4" is tall and outline together.
                useTallIcons = index == "3" || index == "4"
                return (useTallIcons)!!
            }

        @JvmStatic
        fun useDefaultIconTheme(context: Context): Boolean {
            val index = getPrefs().getString(
                    context.getString(R.string.PREFSKEY_ICON_THEME),
                    context.getString(R.string.prefs_default_icon_theme)
            )
            // Only icon theme "0" counts as the default theme.
            return index == "0"
        }

        /**
         * Get a drawable from context. Won't crash if requested Drawable does not exist
         *
         * @param context the Context to use
         * @param id the id of the drawable to get
         * @return `Drawable` the drawable as requested, or null if it cannot be loaded
         */
        @JvmStatic
        fun getDrawableSafe(
                context: Context,
                id: Int
        ): Drawable? {
            var result: Drawable? = null
            try {
                // Any failure, such as a missing resource id, gives back null.
                result = context.getDrawable(id)
            } catch (e: Exception) {
            } // ignore, most likely missing resource
            
            return result
        }

        /**
         * Tint a resource drawable according to color
         *
         * @param context the Context to use
         * @param id resource id for drawable to tint
         * @param color color for tint
         * @return the tinted Drawable for caller's usage (based on color)
         */
        @JvmStatic
        fun tintDrawable(
                context: Context,
                id: Int,
                color: Int
        ): BitmapDrawable {
            // A missing resource yields an empty BitmapDrawable, not an exception.
            val icon = getDrawableSafe(context, id)
            if (icon == null) {
                // if getDrawableSafe() failed, avoid crash and return an empty drawable
                return BitmapDrawable()
            }
            // The drawable needs a positive intrinsic size. Drawables that report -1, such as
            // plain color drawables, make createBitmap throw.
            val b = Bitmap.createBitmap(
                    icon.intrinsicWidth,
                    icon.intrinsicHeight,
                    Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(b)
            
            // Use a custom ColorMatrixColorFilter
            val colors = floatArrayOf(
                    0.0f, 0.0f, 0.0f, 0.0f, (color and 0xFF0000 shr 16).toFloat(),
                    0.0f, 0.0f, 0.0f, 0.0f, (color and 0xFF00 shr 8).toFloat(),
                    0.0f, 0.0f, 0.0f, 0.0f, (color and 0xFF).toFloat(),
                    0.0f, 0.0f, 0.0f, 1.0f, 0.0f
            )
            val filter = ColorMatrixColorFilter(colors)
            icon.setBounds(0, 0, icon.intrinsicWidth, icon.intrinsicHeight)
            icon.colorFilter = filter
            icon.draw(canvas)
            // Removes the filter so the drawable is left without it after drawing.
            icon.colorFilter = null

            // return icon as BitmapDrawable
            return BitmapDrawable(context.resources, b)
        }

        /**
         * Create the background progress bar drawable
         *
         * @return `LayerDrawable` for light of dark scale_view background
         */
        @JvmStatic
        fun createDarkBar(
                usage_color: Int
        ): LayerDrawable {
            var usage_color = usage_color
            if (isLightTheme) {
                return createBarDrawable(usage_color, 255, 0)
            }
            // On a dark theme the channels are halved, e.g. (200, 100, 50) becomes (100, 50, 25),
            // and alpha is forced to 255.
            val r = Color.red(usage_color) / 2
            val g = Color.green(usage_color) / 2
            val b = Color.blue(usage_color) / 2
            usage_color = Color.argb(255, r, g, b)
            return createBarDrawable(usage_color, 255, 0)
        }

        /**
         * Create a bar drawable
         *
         * @return `LayerDrawable` with a shaded layer under the colored bar
         */
        @JvmStatic
        fun createBarDrawable(
                color: Int,
                alpha: Int,
                padding: Int
        ): LayerDrawable {
            // The inset is null, so no inner hole is cut and only the outer corner radii of 15
            // take effect.
            val backgroundRoundRect = RoundRectShape(
                    floatArrayOf(15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f),
                    null,
                    floatArrayOf(15f, 15f, 15f, 15f, 15f, 15f, 15f, 15f)
            )
            val background = ShapeDrawable(backgroundRoundRect)
            background.paint.color = color
            background.alpha = alpha
            // The shade layer shifts the channels by +80 on a light theme and -80 on a dark one.
            val adjust = if (isLightTheme) 80 else -80
            val shadeAdjust = ShapeDrawable(backgroundRoundRect)
            shadeAdjust.paint.color = Lib3cUtils.adjustColorChannels(color, adjust, 0)
            shadeAdjust.alpha = alpha
            // The first layer is drawn underneath. The shade stays visible as a 1-pixel border
            // around the colored layer.
            val layers = arrayOf<Drawable>(shadeAdjust, background)
            val drawable = LayerDrawable(layers)
            drawable.setLayerInset(0, 0, padding, 0, padding)
            // Layer 1 sits 1 pixel inside on every side on top of the shared vertical padding.
            drawable.setLayerInset(1, 1, padding + 1, 1, padding + 1)
            return drawable
        }

        /**
         * Create the foreground progress bar drawable
         *
         * @return `LayerDrawable` for light of dark scale_view foreground
         */
        @JvmStatic
        fun createLightBar(
                usage_color: Int
        ): LayerDrawable {
            var usage_color = usage_color
            if (isLightTheme) {
                // Mirror of createDarkBar: here the light theme gets the halved channels and the
                // dark theme keeps the color.
                val r = Color.red(usage_color) / 2
                val g = Color.green(usage_color) / 2
                val b = Color.blue(usage_color) / 2
                usage_color = Color.argb(255, r, g, b)
                return createBarDrawable(usage_color, 255, 0)
            } else {
                return createBarDrawable(usage_color, 255, 0)
            }
        }

        @JvmStatic
        fun getTemperatureUnit(context: Context): Int {
            val key = context.getString(R.string.PREFSKEY_TEMPERATURE)
            // Unit index 0 is Celsius, 1 Fahrenheit and 2 Kelvin. A non-numeric stored value makes
            // parseInt throw.
            val pref = getPrefs().getString(key, "0")
            return Integer.parseInt(pref)
        }

        @JvmStatic
        fun getTemperatureSuffix(context: Context): String {
            val index = getTemperatureUnit(context)
            return when (index) {
                2 -> "°K"
                1 -> "°F"
                else -> "°C"
            }
        }

        @JvmStatic
        fun convertTemperature(
                index: Int,
                temperatureIn: Float
        ): Float {
            when (index) {
                // Works in truncated tenths: 25.37 becomes 253, and adding 2731 gives 2984, so
                // 298.4.
                2 -> return ((temperatureIn * 10).toInt() + 2731).toFloat() / 10
                // Fahrenheit also works in tenths, with 320 tenths (32 degrees) as the offset.
                1 -> return MathUtils.mulDivAdd(
                        (temperatureIn * 10).toInt(),
                        9,
                        5,
                        320
                ).toFloat() / 10
                else -> return temperatureIn
            }
        }

        @JvmStatic
        fun formatTemperature(
                index: Int,
                temp_in: Float
        ): String {
            return when (index) {
                2 -> {
                    convertTemperature(index, temp_in).toString() + "°K"
                }

                1 -> {
                    convertTemperature(index, temp_in).toString() + "°F"
                }
                else -> {
                    // Celsius is shown as given, while the other units are truncated to tenths by
                    // convertTemperature.
                    temp_in.toString() + "°C"
                }
            }
        }

        /**
         * Get the battery monitoring interval, 0 when monitoring is disabled
         *
         * @param context the Context to use
         * @return the monitoring interval
         */
        @JvmStatic
        fun getBatteryMonitoringInterval(context: Context): Int {
            // Disabled monitoring always reports 0, whatever interval is stored.
            if (!getPrefs().getBoolean(
                            context.getString(R.string.PREFSKEY_BATT_MONITORING),
                            Lib3cUtils.parseBooleanOr(context.getString(R.string.prefs_default_battery_monitoring))
                    )) {
                return 0
            }
            val interval: Int
            try {
                val index = Integer.parseInt(
                        getPrefs().getString(context.getString(R.string.PREFSKEY_MA_MONITORING), "0")
                )
                // The preference is an index into this table. A non-numeric or out-of-range index
                // yields 0.
                interval = intArrayOf(0, -60, 60, 600, 120, 300, 1800, 3600, 180, 240, 30, 10, 5, -30, -15, -10, -5)[index]
            } catch (e: Exception) {
                return 0
            }
            // positive intervals are at least 60
            if (interval > 0 && interval < 60) {
                // Entries 30, 10 and 5 are raised to 60. Negative entries are passed through
                // unchanged.
                return 60
            }
            return interval
        }

        @JvmStatic
        fun getNotificationShortcut(context: Context): Int {
            // -1 when no shortcut is stored.
            return getPrefs().getInt(context.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), -1)
        }

        /**
         * Get the language in use, loading it if not yet known
         *
         * @param context the Context to use
         * @return the language code
         */
        @JvmStatic
        fun getLanguage(context: Context): String? {
            val current = language
            if (current == null) {
                // Loaded on first use and then served from language.
                return loadLanguage(context, context.resources.configuration)
            }
            return current
        }

        /**
         * Load the language from preferences, falling back to the configuration's then the default one
         *
         * @param context the Context to use
         * @param configuration the configuration to read the locale from
         * @return the language code
         */
        @JvmStatic
        fun loadLanguage(context: Context, configuration: Configuration): String? {
            // Always re-reads the preference. An empty value means follow the configuration's
            // locale and then the JVM default.
            language = getPrefs().getString(context.getString(R.string.PREFSKEY_LANGUAGE), "")
            if (language!!.isEmpty()) {
                language = configuration.locale.language
                if (language == null) {
                    language = Locale.getDefault().language
                }
            }
            return language
        }

        /**
         * Initialize the preference store
         *
         * @param context the Context to use
         */
        @JvmStatic
        fun initPrefs(context: Context) {
            if (prefStore == null) {
                // Keeps only the application context so the long-lived store never holds an
                // Activity.
                val appContext = context.applicationContext
                prefStore = Preferences(appContext)
            }
        }

        /**
         * Get the preference store, creating it if needed
         */
        @JvmStatic
        @Synchronized
        fun getPrefs(): Preferences {
            if (prefStore == null) {
                prefStore = Preferences(lib3c_root.getAppContext())
            }
            return prefStore!!
        }

        // Preference helpers
        /**
         * Preference Editor
         */
        @JvmStatic
        fun editor(): PrefsEditor {
            return PrefsEditor(getPrefs())
        }

        @JvmStatic
        fun applyEditor(editor: PrefsEditor) {
            // Falls back to a blocking commit() when the asynchronous apply() throws.
            try {
                editor.apply()
            } catch (e: Exception) {
                editor.commit()
            }
        }

        /**
         * The default comes first here, while putIntPref takes the value first and the name
         * second.
         */
        @JvmStatic
        fun intPref(def: Int, name: String): Int = getPrefs().getInt(name, def)

        /**
         * Returns 0 when the preference is missing.
         */
        @JvmStatic
        fun longPref(name: String): Long = getPrefs().getLong(name, 0)

        @JvmStatic
        fun putBoolPref(
                name: String,
                value: Boolean
        ) {
            val editor = editor()
            editor.putBoolean(name, value)
            applyEditor(editor)
        }

        /**
         * Shortcut to put a long preference
         *
         * @param name  name of the preference
         * @param value new value of the preference
         */
        @JvmStatic
        fun putLongPref(
                name: String,
                value: Long
        ) {
            val editor = editor()
            editor.putLong(name, value)
            applyEditor(editor)
        }

        /**
         * Shortcut to put an int preference
         *
         * @param name  name of the preference
         * @param value new value of the preference
         */
        @JvmStatic
        fun putIntPref(
                value: Int,
                name: String
        ) {
            val editor = editor()
            editor.putInt(name, value)
            applyEditor(editor)
        }

        /**
         * Shortcut to get a string preference
         *
         * @param name name of the preference to get
         * @return the retrieved value of the preference
         */
        @JvmStatic
        fun stringPref(name: String, def: String?): String? = getPrefs().getString(name, def)

        @JvmStatic
        fun putStringPref(
                key: String,
                value: String?
        ) {
            val editor = editor()
            editor.setString(key, value)
            applyEditor(editor)
        }

        /**
         * Convert a font name into corresponding size in sp
         *
         * @param value font name
         * @return font size in sp
         */
        @JvmStatic
        fun getFontSize(value: String?): Float {
            var font_size = 16
            try {
                when (value!!.toInt()) {
                    0 -> font_size = 12
                    1 -> font_size = 14
                    3 -> font_size = 18
                    4 -> font_size = 20
                    5 -> font_size = 25
                    6 -> font_size = 30
                    else -> font_size = 16
                }
            } catch (e: Exception) {
            }
            return font_size.toFloat()
        }

        /**
         * Create a scale view
         *
         * @param context the Context to use
         * @param attrs optional attributes for the view
         * @return a `ccc71_scale_view`
         */
        @JvmStatic
        fun createScaleView(context: Context, attrs: AttributeSet?): ccc71_scale_view {
            // The attribute-less constructor is used when no attributes are given.
            return if (attrs != null) ccc71_scale_view(context, attrs) else ccc71_scale_view(context)
        }

        /**
         * Set the graph zoom level
         *
         * @param value new graph zoom level
         */
        @JvmStatic
        fun setGraphZoom(value: Float) {
            val editor = editor()
            editor.putFloat("graphZoom", value)
            applyEditor(editor)
        }

        @JvmStatic
        fun setGraphSinceView(since: Int) {
            val editor = editor()
            editor.putInt("graphSinceView", since)
            applyEditor(editor)
        }

        /**
         * Files management
         */
        @JvmStatic
        fun setAppData(
                context: Context,
                data: String
        ) {
            val editor = editor()
            editor.setString(context.getString(R.string.PREFSKEY_APP_DATA), data)
            applyEditor(editor)
        }

        @JvmStatic
        fun setBackupLocation(
                context: Context,
                location: String?
        ) {
            val editor = editor()
            editor.setString(context.getString(R.string.PREFSKEY_BACKUP_LOCATION), location)
            applyEditor(editor)
        }

        @JvmStatic
        fun getDataDirectory(context: Context): String? {
            // A stored directory always wins. The guess below runs only when none is stored and is
            // then persisted.
            var result: String? = getPrefs().getString("prefs.data.directory", null)
            if (result != null) {
                return result
            }

            // guess default value
            val name = context.packageName
            val base: String
            // The folder name at the storage root comes from the package name prefix, with "at"
            // for any other package.
            base = when {
                name.startsWith("vendor.bmw") -> "bmw"
                name.startsWith("vendor.pmw") -> "pmw"
                name.startsWith("vendor.tm") -> "tm"
                name.startsWith("vendor.cpu") -> "cpu"
                name.startsWith("vendor.mtw") -> "mtw"
                else -> "at"
            }
            val file = File(Lib3cUtils.getExternalStorageRoot(context)!!.path + "/" + base + "/")
            // An existing folder at the storage root is reused and recorded as app data "1".
            // Otherwise the app's Android/data folder is used and recorded as "0".
            if (file.exists()) {
                // use the existing folder at the storage root
                result = Lib3cUtils.getExternalStorageRoot(context)!!.path + "/" + base + "/"
                setAppData(context, "1")
            } else {
                // use the application's folder under Android/data
                result = Lib3cUtils.getExternalStorageRoot(context)!!.path + "/Android/data/" + context.packageName + "/"
                setAppData(context, "0")
            }
            setDataDirectory(result!!)
            return result
        }

        @JvmStatic
        fun setDataDirectory(path: String?) {
            val editor = editor()
            editor.setString("prefs.data.directory", path)
            applyEditor(editor)
        }

        /**
         * Run a command and return the first line of its output
         *
         * @param command the command to run
         * @return the first output line, or null if there is no output
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun getFirstOutputLine(command: String): String? {
            // Runs as root when root is available or already granted.
            val lines = lib3c_root.runCommand(command, lib3c_root.rootAvailable || lib3c_root.rootGranted)
            val builder = StringBuilder()
            val output: String?
            if (lines != null) {
                for (line in lines as ArrayList<String>) {
                    builder.append(line)
                    builder.append('\n')
                }
                // Drops the trailing newline added after the last line.
                if (builder.length != 0) {
                    builder.deleteCharAt(builder.length - 1)
                }
                output = builder.toString()
            } else {
                output = null
            }
            // Lines are joined and then cut at the first newline, so only the first line survives.
            // A single empty line yields null, while an empty first line followed by more lines
            // yields "".
            if (output != null && !output.isEmpty()) {
                val index = output.indexOf('\n')
                return if (index != -1) output.substring(0, index) else output
            }
            return null
        }

        /**
         * Check the permissions, requesting them (with an explanation if needed) when not all granted
         *
         * @return true if all permissions are granted
         */
        @JvmStatic
        fun checkPermissions(
                activity: Activity?,
                fragment: Fragment?,
                permissions: Array<String>,
                rationaleRes: Int,
                requestCode: Int
        ): Boolean {
            if (activity == null) {
                // Without an activity, nothing is requested and the permissions count as not
                // granted.
                return false
            }
            var granted = true
            for (permission in permissions) {
                // 0 is PackageManager.PERMISSION_GRANTED. Every permission must be granted for the
                // method to return true.
                granted = granted and (activity.checkCallingOrSelfPermission(permission) == 0)
            }
            if (!granted) {
                if (rationaleRes != 0) {
                    var message = activity.getString(R.string.required_permission)
                    var showRationale = false
                    for (permission in permissions) {
                        var label = permission
                        // The explanation lists only the permissions that are still denied and for
                        // which the system asks for a rationale.
                        if (activity.checkCallingOrSelfPermission(permission) != 0
                                && activity.shouldShowRequestPermissionRationale(permission)) {
                            val builder = Strings.newBuilder(message, "\n . ")
                            try {
                                // use the permission's localized label when available
                                val info: PermissionInfo? = activity.packageManager.getPermissionInfo(permission, 0)
                                if (info != null) {
                                    val packageName = info.packageName
                                    val labelRes = info.labelRes
                                    val resources: Resources = activity.packageManager
                                            .getResourcesForApplication(packageName)
                                    val configuration = resources.configuration
                                    configuration.locale = Locale(getLanguage(activity),
                                            activity.resources.configuration.locale.country)
                                    resources.updateConfiguration(configuration, null)
                                    if (labelRes != 0) {
                                        label = resources.getString(labelRes)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                            message = builder.append(label).toString()
                            showRationale = true
                        }
                    }
                    // With a rationale, the request is deferred to the dialog's
                    // PermissionRequester. Without one, it goes to the fragment when given, so the
                    // result reaches that fragment.
                    if (showRationale) {
                        val text = Strings.newBuilder(message, "\n\n").append(activity.getString(rationaleRes)).toString()
                        MessageDialog(activity, text, PermissionRequester(permissions, fragment, requestCode, activity), false)
                    } else if (fragment != null) {
                        fragment.requestPermissions(permissions, requestCode)
                    } else {
                        activity.requestPermissions(permissions, requestCode)
                    }
                } else if (fragment != null) {
                    fragment.requestPermissions(permissions, requestCode)
                } else {
                    activity.requestPermissions(permissions, requestCode)
                }
                // False means the request is in flight. The outcome arrives through the permission
                // result callback, not this return value.
                return false
            }
            return true
        }

        /**
         * Report whether all requested permissions were granted
         *
         * @param grantResults the grant results
         * @param callback the callback to notify
         */
        @JvmStatic
        fun onPermissionResult(
                grantResults: IntArray,
                callback: PermissionCallback?
        ) {
            var granted = true
            for (result in grantResults) {
                // Any non-zero result is a denial. An empty grantResults array is reported as
                // granted.
                if (result != 0) {
                    granted = false
                    break
                }
            }
            // The callback receives a null data argument and only the overall verdict.
            callback?.onPermissionResult(null, granted)
        }

        @JvmStatic
        fun onUriPermissionResult(
                context: Context,
                flags: Int,
                intent: Intent
        ) {
            // Without a URI, nothing is granted and pendingCallback stays set.
            val uri = intent.data ?: return
            // Any non-zero flags value counts as success.
            if (flags != 0) {
                // Only the read and write bits can be persisted, so all other intent flags are
                // masked off for takePersistableUriPermission.
                val rwFlags = intent.flags and (
                        Intent.FLAG_GRANT_READ_URI_PERMISSION or
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        )
                context.grantUriPermission(
                        context.packageName,
                        uri,
                        intent.flags
                )
                context.contentResolver.takePersistableUriPermission(uri, rwFlags)
                if (pendingCallback != null) {
                    pendingCallback!!.onResult(arrayOf((uri as Any?)),
                            true)
                    // Cleared after use so one stored callback is notified at most once.
                    pendingCallback = null
                }
            } else {
                Log.w("3c.ui", "Cannot persist grant access on uri " + uri.path +
                        " result " + flags + " build " + Build.VERSION.SDK_INT)
                if (pendingCallback != null) {
                    pendingCallback!!.onResult(null, false)
                    pendingCallback = null
                }
            }
        }

        /**
         * Add an element to a value holding nothing, a single element or a list of elements
         *
         * @return the updated value
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun addToList(current: Any?, element: Any?): Any? {
            // The value has three shapes: null (empty), a single element, or an ArrayList of
            // elements. Adding to null gives back the element itself, so adding null to null stays
            // null.
            var result = current
            if (result == null) {
                // An element that is itself an ArrayList, stored alone, is later taken as the list
                // and appended to in place.
                result = element
            } else if (result is ArrayList<*>) {
                (result as ArrayList<Any?>).add(element)
            } else {
                // A second element turns the single value into a list of both, with the first kept
                // first.
                val list = ArrayList<Any?>(4)
                list.add(result)
                list.add(element)
                result = list
            }
            return result
        }

        @JvmStatic
        fun isClosed(value: Any?): Boolean {
            // CLOSED is compared by identity, so only this exact Marker instance counts.
            return value === CLOSED
        }

        @JvmStatic
        fun getSegment(value: Any?): ListSegment? {
            if (value === CLOSED) {
                // Callers must check isClosed() first. Any value other than null or a ListSegment
                // fails in the cast below.
                throw IllegalStateException("Does not contain segment")
            }
            return value as ListSegment?
        }

        /**
         * Walk the segment list up to the segment with the given id, creating missing segments
         *
         * @return the found segment, or [CLOSED] if the list is closed
         */
        @JvmStatic
        fun findSegment(
                start: ListSegment,
                id: Long,
                createNext: (Long, ListSegment) -> Any?
        ): Any {
            var current = start
            // Walks forward while the segment is below the wanted id or is marked removed, so the
            // result can have a larger id than asked for when removed segments were skipped.
            while (current.id < id || current.isRemoved()) {
                val next = ListNode.nextUpdater.get(current)
                if (next === CLOSED) {
                    return CLOSED
                }
                var nextSegment = next as ListSegment?
                if (nextSegment == null) {
                    // The candidate segment gets the next id and is linked only if the next slot
                    // is still empty. If another thread links first, this candidate is dropped and
                    // the loop re-reads that thread's segment.
                    nextSegment = createNext(current.id + 1L, current) as ListSegment
                    var linked = false
                    do {
                        val updater = ListNode.nextUpdater
                        // Only the thread whose compare-and-set succeeds links its segment. The
                        // loop retries only while the slot still reads null.
                        if (updater.compareAndSet(current, null, nextSegment)) {
                            // The current segment may have been marked removed while it was the
                            // tail. Now that it has a successor, remove() is called again on it.
                            if (current.isRemoved()) {
                                current.remove()
                            }
                            linked = true
                            break
                        }
                    } while (updater.get(current) == null)
                    if (!linked) {
                        // Linking lost the race, so the loop restarts without advancing and then
                        // follows the segment that won.
                        continue
                    }
                }
                current = nextSegment
            }
            return current
        }

        /**
         * Create a channel for the given capacity and buffer overflow mode
         */
        @JvmStatic
        fun createChannel(capacity: Int, onBufferOverflow: Int): QueueChannel {
            val channel: QueueChannel
            // Capacity values follow the kotlinx Channel constants: -2 buffered, -1 conflated, 0
            // rendezvous, Int.MAX_VALUE unlimited. Any other value is an explicit buffer size.
            if (capacity != -2) {
                if (capacity != -1) {
                    channel = if (capacity != 0) {
                        if (capacity != Int.MAX_VALUE) {
                            // An overflow mode of 1 is the default one, as the conflated error
                            // message shows. Any other mode needs an OverflowChannel.
                            if (onBufferOverflow == 1) QueueChannel(capacity, null)
                            else OverflowChannel(capacity, onBufferOverflow, null)
                        } else {
                            QueueChannel(Int.MAX_VALUE, null)
                        }
                    } else if (onBufferOverflow == 1) {
                        QueueChannel(0, null)
                    } else {
                        // A rendezvous channel has no buffer to overflow, so a non-default mode
                        // turns it into a one-slot OverflowChannel.
                        OverflowChannel(1, onBufferOverflow, null)
                    }
                } else {
                    // Conflated already fixes its own overflow behaviour. It accepts only the
                    // default mode and maps to a one-slot OverflowChannel with mode 2.
                    if (onBufferOverflow != 1) {
                        throw IllegalArgumentException("CONFLATED capacity cannot be used with non-default onBufferOverflow")
                    }
                    channel = OverflowChannel(1, 2, null)
                }
            } else if (onBufferOverflow == 1) {
                channel = QueueChannel(ChannelDefaults.defaultCapacity, null)
            } else {
                channel = OverflowChannel(1, onBufferOverflow, null)
            }
            return channel
        }

        /**
         * Suspend until the producer's channel is closed, then run the block
         */
        @JvmStatic
        suspend fun awaitClose(scope: ProducerScope<*>, block: () -> Unit) {
            // Must be called from the producer's own coroutine. The scope is compared by identity
            // with the current Job.
            if (coroutineContext[Job] !== scope) {
                throw IllegalStateException("awaitClose() can only be invoked from the producer context")
            }
            try {
                // Suspends until the channel is closed. Cancelling the caller also ends the wait.
                suspendCancellableCoroutine<Unit> { continuation ->
                    scope.invokeOnClose { continuation.resume(Unit) }
                }
            } finally {
                // Runs in finally, so the cleanup block runs on a normal close and on cancellation
                // alike.
                block()
            }
        }
    }
}

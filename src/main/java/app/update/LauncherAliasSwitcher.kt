/*
 * Keeps exactly one launcher alias enabled, matching the current light or dark mode.
 * refreshLauncher picks the alias, and selectLauncher works out which aliases differ from the
 * wanted state and changes only those. On API 33 and above, all changes go in one batch call.
 * Earlier versions enable the target first and then disable the rest, so a launcher entry stays
 * enabled between calls.
 */
package app.update

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import com.cydetec.app.MainActivity

internal object LauncherAliasSwitcher {
    /**
     * Synchronized on the object, so overlapping refreshes run one after another.
     */
    @Synchronized
    fun refreshLauncher(context: Context) {
        // Infix and binds tighter than ==, so this reads as (uiMode and mask) == YES.
        val dark = context.resources.configuration.uiMode and
            Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        selectLauncher(context, if (dark) "BaseDark" else "BaseLight")
    }

    fun selectLauncher(context: Context, alias: String) {
        val manager = context.packageManager
        // Aliases whose current state differs from the wanted one; "BaseLight" is enabled by default.
        val changed = WidgetThemes.themeNames.filter { candidate ->
            val enabled = when (manager.getComponentEnabledSetting(componentFor(context, candidate))) {
                PackageManager.COMPONENT_ENABLED_STATE_DEFAULT -> {
                    candidate == "BaseLight"
                }
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED -> true
                else -> false
            }
            // For example, wanting BaseDark when both aliases are in the default state gives
            // changed = [BaseLight, BaseDark]. BaseLight counts as enabled but is unwanted, and
            // BaseDark counts as disabled but is wanted.
            enabled != (candidate == alias)
        }
        // Nothing is written when every alias already matches.
        if (changed.isEmpty()) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val settings = changed.map { candidate ->
                PackageManager.ComponentEnabledSetting(
                    componentFor(context, candidate),
                    if (candidate == alias) {
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    } else {
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    },
                    PackageManager.DONT_KILL_APP,
                )
            }
            manager.setComponentEnabledSettings(ArrayList(settings))
        } else {
            // The target is enabled even when it was not in changed, which is harmless because it
            // is already enabled.
            manager.setComponentEnabledSetting(
                componentFor(context, alias),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP,
            )
            changed.filter { it != alias }.forEach {
                manager.setComponentEnabledSetting(
                    componentFor(context, it),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP,
                )
            }
        }
    }

    /**
     * The package comes from context, and the class prefix comes from MainActivity's package. For
     * example, BaseDark gives <MainActivity package>.LauncherBaseDark.
     */
    fun componentFor(context: Context, alias: String) = ComponentName(
        context.packageName,
        MainActivity::class.java.name.substringBeforeLast('.') + ".Launcher$alias",
    )
}

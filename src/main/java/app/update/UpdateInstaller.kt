/*
 * Downloads an update APK, checks it against the installed app and hands it to the system
 * installer. The URL is validated first, then the file is streamed into the cache, then its
 * package name, version and signing certificates are compared with the running app. Every failed
 * require or other exception reaches the single catch and is reported on the UI thread rather than
 * thrown.
 */
package app.update

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import androidx.core.content.FileProvider
import dispatch.ReportRunnable
import app.firebase.dispatch.TaskRunnable
import java.io.File
import java.net.URL
import javax.net.ssl.HttpsURLConnection
import results.MethodResult
import tasks.Task

class UpdateInstaller(
	private val url: String?,
	private val activity: Activity,
	private val callback: MethodResult
): Task {
	override fun invoke() {
		try {
			// A null url makes requireNotNull throw, which is reported like any other failure.
			val updateUrl = URL(requireNotNull(url))

			// Only plain HTTPS downloads of an APK from the update host are accepted.
			require(
				updateUrl.protocol == "https" &&
					updateUrl.host == "acme.example" &&
					updateUrl.userInfo == null &&
					updateUrl.port == -1
			)

			require(updateUrl.path.startsWith("/clinic/download/"))

			require(updateUrl.path.endsWith(".apk"))

			// Every download overwrites this same cache file.
			val storage = File(File(activity.cacheDir, "updates"), "clinic.apk")
			storage.parentFile?.mkdirs()

			val connection = updateUrl.openConnection() as HttpsURLConnection

			connection.connectTimeout = 15000
			connection.readTimeout = 45000
			// Redirects are not followed, so a redirect status fails the 200 check below instead
			// of fetching from another host.
			connection.instanceFollowRedirects = false

			try {
				require(connection.responseCode == 200)

				connection.inputStream.use { stream ->
					storage.outputStream().use { writer ->
						val bytes = 65536
						val copy = ByteArray(bytes)
						var total = 0L
						// Maximum 160 MiB update package
						val max = 160L * 1024 * 1024

						while (true) {
							val read = stream.read(copy)
							if (read < 0)
								break

							total += read
							// The total is checked before each write, so the file never holds more
							// than 160 MiB.
							require(total <= max)

							writer.write(copy, 0, read)
						}
					}
				}
			} finally {
				connection.disconnect()
			}

			val info = requireNotNull(
				activity.packageManager.getPackageArchiveInfo(
					storage.path,
					PackageManager.GET_SIGNATURES
				)
			)

			val current = activity.packageManager.getPackageInfo(
				activity.packageName,
				PackageManager.GET_SIGNATURES
			)

			require(info.packageName == current.packageName)

			// Only a strictly higher versionCode passes, so reinstalling the same version fails.
			require(info.versionCode > current.versionCode)

			// The update must be signed with exactly the installed app's certificates.
			val trusted = requireNotNull(current.signatures).toSet()
			require(trusted.isNotEmpty())

			require(info.signatures.orEmpty().toSet() == trusted)

			val uri = FileProvider.getUriForFile(
				activity,
				"${activity.packageName}.updates",
				storage
			)
			val install = Intent(Intent.ACTION_VIEW)
				.setDataAndType(uri, "application/vnd.android.package-archive")
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			activity.runOnUiThread(TaskRunnable(activity, install, callback, 2))
		} catch (error: Exception) {
			activity.runOnUiThread(ReportRunnable(5, callback, error))
		}
	}
}

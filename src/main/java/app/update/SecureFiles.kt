/*
 * Checks archive entries and opens password-protected archive files. openEncrypted derives a key
 * with PBKDF2 from the password and a per-file salt stored after the header, then builds an
 * EncryptedArchive and, when reading, calls readIndex on it before returning it.
 */
package app.update

import java.io.File
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

object SecureFiles {
	@JvmStatic
	fun verifyDigest(name: String, content: ByteArray) {
		require(
			if (name == "manifest") {
				content.size in 1..12 * 1024 * 1024
			} else {
				// Other entries are named by the hex SHA-256 of their content.
				require(EncryptedArchive.keyPattern.matches(name))
				// Each pair of hex characters in the name becomes one expected digest byte; for
				// example, a name starting with "0f" expects 15 in byte 0.
				MessageDigest.getInstance("SHA-256").digest(content)
					.contentEquals(ByteArray(32) { index ->
						name.substring(
							index * 2,
							index * 2 + 2
						).toInt(16).toByte()
					})
			}
		)
	}

	@JvmStatic
	fun openEncrypted(
		file: File,
		write: Boolean,
		origin: String?,
		id: String,
		password: CharArray
	): EncryptedArchive {
		require(origin in setOf("wallet", "habits", "clinic") && EncryptedArchive.keyPattern.matches(id))
		require(password.size in 12..<257)
		RandomAccessFile(file, if (write) "rw" else "r").let {
			try {
				val archiveKey: ByteArray?
				val salt = ByteArray(16)
				if (write) {
					// Writing truncates the file and writes a new header and a fresh random salt,
					// so any earlier content is lost.
					it.setLength(0)
					SecureRandom().nextBytes(salt)
					it.write(EncryptedArchive.header)
					it.write(salt)
				} else {
					require(it.length() <= 276L * 1024 * 1024)
					require(
						ByteArray(EncryptedArchive.header.size).also(it::readFully)
							.contentEquals(EncryptedArchive.header)
					)
					it.readFully(salt)
				}
				val spec = PBEKeySpec(password, salt, PBKDF2_ITERATIONS, 256)
				try {
					archiveKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
						.generateSecret(spec)
						.encoded
				} finally {
					spec.clearPassword()
				}
				// Binds the archive to its origin and id.
				val payloadKey = ("ACME-FILE-1/" + origin + "/" + id)
					.toByteArray()

				return EncryptedArchive(
					it,
					archiveKey!!,
					payloadKey,
					write
				).also { archive ->
					if (!write) {
						try {
							EncryptedArchive.readIndex(archive)
						} catch (error: Throwable) {
							// If readIndex fails, the archive is closed before rethrowing, so the
							// caller never receives a half-opened archive.
							archive.close()
							throw error
						}
					}
				}
			} catch (error: Throwable) {
				it.close()
				throw error
			} finally {
				// The caller's password array is zeroed on every path, whether the call succeeds
				// or fails.
				password.fill(Char.MIN_VALUE)
			}
		}
	}

	const val PBKDF2_ITERATIONS = 600000
}

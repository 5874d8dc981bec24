/*
 * Resolves per-domain directories under the app's internal or external cache roots and can create
 * them on demand. Call init before any path lookup, because the roots are static fields that init
 * fills once from the Context; later init calls change nothing. Every path has the form
 * root/type/.dxfiles[/domain].
 */
package com.daldato.library.dxbase;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class DXFileUtils {
	
	private static File INTERNAL_CACHE_ROOT;
	private static File EXTERNAL_CACHE_ROOT;
	
	private static boolean mInited = false;

	public DXFileUtils() { }
	
	public static void init(Context context) {
		if (!mInited) {
			EXTERNAL_CACHE_ROOT = context.getExternalCacheDir();
			INTERNAL_CACHE_ROOT = context.getCacheDir();
			mInited = true;
		}
	}
	
	private static final String DX_DIRECTORY_TAG = ".dxfiles";
	
	public static File getDirImpl(String type, String domain, boolean inner) {
		return getDirImpl(type, domain, inner, true);
	}
	
	public static File getDirImpl(String type, String domain, boolean inner, boolean ensureDirectory) {
		// For example, inner=true, type "download" and domain " img " give
		// <cacheDir>/download/.dxfiles/img.
		File file = new File(inner ? INTERNAL_CACHE_ROOT : EXTERNAL_CACHE_ROOT, type);
		file = new File(file, DX_DIRECTORY_TAG);
		if (domain != null) {
			domain = domain.trim();
			// A domain that is null, empty or only whitespace adds no path level.
			if (domain.length() > 0) {
				file = new File(file, domain);
			}
		}
		if (ensureDirectory) {
			ensureDirectory(file.getPath());
		}

		return file;
	}

	public static File getExternalCacheDir(String domain) {
		// This resolves to the external ".cache" tree, the same directory that
		// getDownloadCacheDir(false, domain) returns.
		return getDownloadCacheDir(false, domain);
	}

	public static File getInternalCacheDir(String domain) {
		return getDirImpl("cache", domain, true);
	}

	public static File getDownloadDir(boolean inner, String domain) {
		return getDirImpl("download", domain, inner);
	}
	
	public static File getDownloadCacheDir(boolean inner, String domain) {
		return getDirImpl(".cache", domain, inner);
	}
	
	public static void silentlyClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {

			}
		}
	}
	
	public static void ensureDirectory(String fileName) {
		File file = new File(fileName);

		// A plain file at the path is deleted first so that mkdirs can create a directory there.
		if (file.exists() && !file.isDirectory()) {
			file.delete();
		}

		if (!file.exists()) {
			file.mkdirs();
		}
	}
}

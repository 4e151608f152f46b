/*
 * Copies and unpacks native library files into the app's files directory, checks them and loads
 * them through SmartMedicJni. prepareFiles and prepareCachedFiles compare a version property in
 * the native library directory with the updater's local version. They then copy seven paired files
 * from that directory into the files directory, deleting old copies first when forced or when the
 * bundled version is newer. When a file is found in neither place, they fall back to
 * extractResource and installFiles; installFiles unpacks a compressed module with CompressionUtil
 * and writes a library file whose name carries the version. init and initPreload run these steps
 * under one shared static ReentrantLock and check the result with CheckIntegrity. If that check or
 * the load fails, they retry with forced recopying and reinstalling, and throw when verification
 * still fails.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.dalleria.mvaccine.crypto.SecretStore;
import com.dalleria.mvaccine.crypto.SocketClient;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicScannerImpl;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;
import com.solrelia.smartmedic.core.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedic {
    /**
     * Class-path prefix placed before a resource name in extractAndLoad when it is looked up with
     * getResourceAsStream.
     */
    static String resourceDir = "";
    /**
     * Class-path prefix placed before a resource name in extractResource; the combined string is
     * resolved relative to SmartMedicScannerImpl's class.
     */
    static String resourcePrefix = "";

    public static boolean cachedFlag = false;
    /**
     * Read by init to choose between prepareCachedFiles (true) and prepareFiles (false), and
     * passed to every CheckIntegrity.verifyIntegrityWithName call so the check matches the copy
     * strategy.
     */
    public static boolean useLegacyCopy = true;
    /**
     * Directory suffix appended to the files directory path in extractResource and extractAndLoad;
     * it is joined by plain string concatenation, so any separator must be part of the value.
     */
    static String cacheSubdir = "";

    /**
     * When false, init and initPreload skip CheckIntegrity entirely and treat the files as
     * verified, because their flags start at true.
     */
    public static boolean integrityCheckEnabled = true; // 무결성 체크

    /**
     * Shared by init and initPreload so that only one thread prepares and loads at a time. Every
     * exit path releases it only after checking isHeldByCurrentThread, since ReentrantLock.unlock
     * on a lock the thread no longer holds throws IllegalMonitorStateException.
     */
    static ReentrantLock lock = new ReentrantLock();
    public static String libraryPath = "";

    public static String emptyText = "" ;

    /**
     * Copies the bundled files from the native library directory into the files directory, keeps
     * any copies already there unless removeNative is set or the bundled version is newer, and
     * loads the library copy if SmartMedicJni reports nothing loaded yet. When a file exists in
     * neither place, the bundled resource is extracted and installed instead.
     */
    public static void prepareFiles(Context context, boolean removeNative) {
        String archSuffix = "";
        // The suffix is chosen from the device ABI and goes into the sixth file name and into the
        // library file name below, so the copied files match the device architecture.
        if (Build.CPU_ABI.contains(SecretStore.decodeSecret(""))) {
            archSuffix = SocketClient.decodeText("");
        }

        // Source names in the native library directory; entry i is copied to hashedNames[i], so
        // the two arrays must keep the same length and order.
        String[] names = {
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText("") + archSuffix + SecretStore.decodeSecret(""),
                SocketClient.decodeText("")
        };

        // Destination names in the files directory, indexed in step with names; index 0 is also
        // the file whose presence starts the version comparison.
        String[] hashedNames = {
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText("") + archSuffix + SecretStore.decodeSecret(""),
                SocketClient.decodeText("")
        };

        String basePath = context.getFilesDir().getAbsolutePath() + "" ;

        // A previous copy is assumed only when the first destination file exists; on a first run
        // the version comparison is skipped and removeNative keeps the caller's value.
        File moduleFile = new File(basePath + hashedNames[0]);
        if (moduleFile.exists()) {
            VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));

            SmartMedicUpdater updater = SmartMedic.createUpdater(context);
            // The result is passed straight to replaceAll, so a null local version throws
            // NullPointerException here; prepareCachedFiles tests for null instead.
            String cachedVersion = updater.getLocalVersion().replaceAll(SecretStore.decodeSecret(""), "" );

            File nativeMarkerFile = new File(Util.getNativeLibraryDir(context) + SocketClient.decodeText(""));

            if (nativeMarkerFile.exists()) {
                // Reads a version property from a file in the native library directory; after the
                // pattern is stripped, both versions go to Integer.parseInt, and a non-numeric
                // value throws NumberFormatException out of this method.
                String nativeVersion = Util.loadProperty(context, Util.getNativeLibraryDir(context) + SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                nativeVersion = nativeVersion.replaceAll(SecretStore.decodeSecret(""), "" );

                VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + nativeVersion + SocketClient.decodeText("") + cachedVersion);

                // Example: a bundled version of 12 against a cached 11 sets removeNative, so every
                // copy below is deleted and copied again. A bundled 11 against a cached 11 or 12
                // keeps the existing copies.
                if (Integer.parseInt(nativeVersion) > Integer.parseInt(cachedVersion)) {
                    removeNative = true;
                }
            }
        }

        File cachedDir = new File(context.getFilesDir().getAbsolutePath());
        if (!cachedDir.exists()) cachedDir.mkdirs();

        // Stays true unless some file is missing from both the destination and the source, which
        // triggers the resource fallback below.
        boolean cached = true;
        for (int i = 0; i < hashedNames.length; i++) {
            File srcFile = new File(Util.getNativeLibraryDir(context) + names[i]);
            File dstFile = new File(basePath + hashedNames[i]);

            // The result of delete is ignored; if deletion fails, the old file still exists and is
            // kept by the existence check that follows.
            if (removeNative) {
                dstFile.delete();
            }

            // A copy is made only when the destination is missing and the source exists, so an
            // existing destination is never overwritten here.
            if (!dstFile.exists() && srcFile.exists()) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(srcFile);
                    // Opened in append mode; the destination was seen missing just above, so the
                    // copy begins on a new file.
                    outputStream = new FileOutputStream(dstFile, true);
                } catch (IOException e) {
                    // If either stream fails to open, copyStream receives null and throws
                    // NullPointerException, which the IOException handler below does not catch, so
                    // it leaves this method.
                    outputStream = null;
                }
                try {
                    copyStream(inputStream, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // copyStream has already closed both streams, so these calls repeat the close.
                    CompressionUtil.closeQuietly(inputStream);
                    CompressionUtil.closeQuietly(outputStream);
                }
            } else if (!dstFile.exists() && !srcFile.exists()) {
                cached = false;
            }
        }

        // The source name carries the architecture suffix, and the destination name carries the
        // local version. For example, local version 7 yields a destination different from version
        // 8's, so each version keeps its own library file.
        File srcFile = new File(Util.getNativeLibraryDir(context) + SecretStore.decodeSecret("") + archSuffix + SocketClient.decodeText(""));
        File dstFile = new File(basePath + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText(""));

        if (removeNative) {
            dstFile.delete();
        }

        if (!dstFile.exists() && srcFile.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(srcFile);
                // Append is false here, so any existing content would be truncated; in practice
                // this runs only when the destination was missing.
                outputStream = new FileOutputStream(dstFile, false);
            } catch (IOException e) {
                outputStream = null;
            }
            try {
                copyStream(inputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CompressionUtil.closeQuietly(inputStream);
                CompressionUtil.closeQuietly(outputStream);
            }
        } else if (!dstFile.exists() && !srcFile.exists()) {
            cached = false;
        }

        // Rebuilds the files from the packaged resource when the native library directory could
        // not supply them.
        if (!cached) {
            SmartMedic.extractResource(context, SecretStore.decodeSecret(""));
            installFiles(context);
        }

        // The load is skipped when a library is already loaded, and also when no destination file
        // could be produced.
        if(!SmartMedicJni.loaded) {
            if(dstFile.exists()) {
                SmartMedicJni.load(dstFile.getAbsolutePath());
            }
        }
    }

    /**
     * Copies a class-path resource into the files directory once; an existing file, whatever its
     * content, is kept and not rewritten. A missing resource is logged and the method returns, and
     * copy failures are printed rather than thrown, so callers cannot tell from this method
     * whether the file was written.
     */
    public static void extractResource(Context context, String resource) {
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + cacheSubdir;
        File cacheDir = new File(cacheDirPath);
        if (!cacheDir.exists()) cacheDir.mkdirs();
        VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + context.getFilesDir().getAbsolutePath() + cacheSubdir + SocketClient.decodeText("") + cacheDir.exists());

        String path = cacheDirPath + resource;

        File file = new File(path);

        VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + file.exists());
        VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + resourcePrefix + resource);

        if (!file.exists()) {
            // Class.getResourceAsStream resolves a name without a leading slash relative to
            // SmartMedicScannerImpl's package, and returns null when nothing matches.
            InputStream is = SmartMedicScannerImpl.class.getResourceAsStream(resourcePrefix + resource);

            if (is == null) {
                Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                return;
            }

            OutputStream os = null;
            try {
                os = new FileOutputStream(file);
                byte[] buff = new byte[4096];
                // The loop ends when read returns -1 at end of stream; with a 4096-byte buffer a
                // non-final read returns at least one byte, so the test on cnt > 0 does not stop
                // early.
                int cnt = is.read(buff, 0, buff.length);
                while (cnt > 0) {
                    os.write(buff, 0, cnt);
                    cnt = is.read(buff, 0, buff.length);
                }

                os.flush();

            } catch (Exception e) {
                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) is.close();
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                }
            }
        }

        // Logs the file's existence and size after the attempt, which is the only record of
        // whether extraction worked.
        VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + file.exists());
        VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + file.length());
    }

    /**
     * Same copy-then-load sequence as prepareFiles, with three differences: a null local version
     * forces recopying, streams are closed inline, and the library copy is loaded whenever it
     * exists, whether or not SmartMedicJni already reports a load.
     */
    public static void prepareCachedFiles(Context context, boolean removeNative) {
        String archSuffix = "";
        if (Build.CPU_ABI.contains(SocketClient.decodeText(""))) {
            archSuffix = SecretStore.decodeSecret("");
        }

        String[] names = {
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret("") + archSuffix + SocketClient.decodeText(""),
                SecretStore.decodeSecret("")
        };


        String[] hashedNames = {
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret(""),
                SocketClient.decodeText(""),
                SecretStore.decodeSecret("") + archSuffix + SocketClient.decodeText(""),
                SecretStore.decodeSecret("")
        };

        String basePath = context.getFilesDir().getAbsolutePath() + "" ;

        // 기존의 모듈인지 새로운 모듈인지 버전 체크
        String defaultModuleName = hashedNames[0];
        // Presence of the first destination file marks an earlier copy, so only then is the
        // bundled version compared with the cached one.
        File moduleFile = new File(basePath + defaultModuleName);
        if(moduleFile.exists()) {
            VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret(""));

            File nativeMarkerFile = new File(Util.getNativeLibraryDir(context) + SocketClient.decodeText(""));
            if(nativeMarkerFile.exists()) {
                SmartMedicUpdater updater = SmartMedic.createUpdater(context) ;
                String localVersion = updater.getLocalVersion() ;
                // Without a local version the copies cannot be compared, so they are treated as
                // outdated and all of them are replaced.
                if(localVersion == null) {
                    removeNative = true ;
                } else {
                    String cachedVersion = localVersion.replaceAll(SecretStore.decodeSecret(""), "");

                    String nativeVersion = Util.loadProperty(context, Util.getNativeLibraryDir(context) + SocketClient.decodeText(""), SecretStore.decodeSecret(""));
                    nativeVersion = nativeVersion.replaceAll(SocketClient.decodeText(""), "");

                    VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + nativeVersion + SecretStore.decodeSecret("") + cachedVersion);

                    // Example: a bundled version of 20 against a cached 19 forces every copy to be
                    // deleted and made again; 19 against 19 keeps them.
                    if (Integer.parseInt(nativeVersion) > Integer.parseInt(cachedVersion)) {
                        removeNative = true;
                    }
                }
            }
        }

        File cachedDir = new File(context.getFilesDir().getAbsolutePath());
        if (!cachedDir.exists()) cachedDir.mkdirs();

        boolean cached = true;
        for (int i = 0; i < hashedNames.length; i++) {
            File srcFile = new File(Util.getNativeLibraryDir(context) + names[i]);
            File dstFile = new File(basePath + hashedNames[i]);

            if (removeNative) {
                dstFile.delete();
            }

            if (!dstFile.exists() && srcFile.exists()) {
                InputStream inputStream = null;
                OutputStream outputStream = null;
                try {
                    inputStream = new FileInputStream(srcFile);
                    // Append mode, as in prepareFiles; the destination was just seen missing, so
                    // the file starts empty.
                    outputStream = new FileOutputStream(dstFile, true);
                } catch (IOException e) {
                    outputStream = null;
                }
                try {
                    copyStream(inputStream, outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (!dstFile.exists() && !srcFile.exists()) {
                cached = false;
            }
        }

        File srcFile = new File(Util.getNativeLibraryDir(context) + SocketClient.decodeText("") + archSuffix + SecretStore.decodeSecret(""));
        // The library destination carries the current local version in its name, so a version
        // change points to a new file instead of overwriting the old one.
        File dstFile = new File(basePath + SocketClient.decodeText("") + SmartMedic.createUpdater(context).getLocalVersion() + SecretStore.decodeSecret("") );

        VLog.log(SocketClient.decodeText(""), basePath + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText("") + dstFile.exists()  );

        if (removeNative) {
            dstFile.delete();
        }

        if (!dstFile.exists() && srcFile.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(srcFile);
                outputStream = new FileOutputStream(dstFile, false);
            } catch (IOException e) {
                outputStream = null;
            }
            try {
                copyStream(inputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CompressionUtil.closeQuietly(inputStream);
                CompressionUtil.closeQuietly(outputStream);
            }
        } else if (!dstFile.exists() && !srcFile.exists()) {
            cached = false;
        }

        // Falls back to extracting and installing the packaged resource when some file was found
        // neither in the files directory nor in the native library directory.
        if (!cached) {
            SmartMedic.extractResource(context, SecretStore.decodeSecret(""));
            installFiles(context);
        }

        if ( dstFile.exists() ) {
            SmartMedicJni.load(dstFile.getAbsolutePath());
        }
    }

    /**
     * Replaces targetPath with a full copy of sourcePath. The target is deleted before the source
     * is opened, so if the source cannot be read, the target is gone and nothing replaces it.
     * IOExceptions are printed, not thrown.
     */
    public static void copyFile(String sourcePath, String targetPath) {

        File f1 = new File(sourcePath);
        File f2 = new File(targetPath);
        FileInputStream is = null;
        FileOutputStream os = null;

        try {
            f2.delete();
            is = new FileInputStream(f1);
            os = new FileOutputStream(f2, false);
            copyStream(is, os);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CompressionUtil.closeQuietly(is);
            CompressionUtil.closeQuietly(os);
        }
    }

    /**
     * Copies until read returns -1, using a 40 KB (40960-byte) buffer, then flushes and closes
     * both streams itself. Callers must pass open, non-null streams and must not use them
     * afterwards.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024 * 40];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, length);
        }

        outputStream.flush();
        outputStream.close();
        inputStream.close();
    }

    /**
     * Unpacks a compressed module from the files directory into the same directory and deletes the
     * archive. It then always replaces the version-named library file with the
     * architecture-specific one. On devices whose ABI lacks a given marker and where
     * hasNativeLibrary is true, it also replaces one more target file from that source. Failures
     * are printed and the method continues.
     */
    public static void installFiles(Context context) {
        String basePath = context.getFilesDir().getAbsolutePath() + "" ;
        String archSuffix = "" ;

        if (Build.CPU_ABI.contains(SecretStore.decodeSecret(""))) {
            archSuffix = SocketClient.decodeText("");
        }

        // Runs after the CPU check, so a true hasNativeLibrary result overrides the ABI-based
        // suffix.
        if(hasNativeLibrary(context)) {
            archSuffix = SecretStore.decodeSecret("");
        }

        File compressedSrcModule = new File(basePath + SocketClient.decodeText(""));
        VLog.log( SecretStore.decodeSecret(""), SocketClient.decodeText("") + basePath + SecretStore.decodeSecret("") );
        VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + compressedSrcModule.exists());
        File dataDir  = new File(context.getFilesDir().getAbsolutePath());
        CompressionUtil compressionUtil = new CompressionUtil();
        FileInputStream fis = null ;

        // A missing archive raises FileNotFoundException, which is printed; the rest of the method
        // still runs on whatever files are already present.
        try {
            fis = new FileInputStream(compressedSrcModule);
            compressionUtil.extract(fis, dataDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e)  {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(fis);
        }

        // The archive is deleted even when extraction failed, so a later call cannot retry from
        // it.
        compressedSrcModule.delete();
        SmartMedicUpdater updater = SmartMedic.createUpdater(context);
        updater.getLocalVersion();

        File srcFile = new File(basePath + SocketClient.decodeText("") + archSuffix + SecretStore.decodeSecret(""));
        File dstFile = new File(basePath + SocketClient.decodeText("") + SmartMedic.createUpdater(context).getLocalVersion() + SecretStore.decodeSecret(""));

        // Unlike the prepare methods, the version-named library is always replaced here, so
        // freshly extracted content takes effect.
        if(dstFile.exists()) dstFile.delete();

        if (!dstFile.exists() && srcFile.exists()) {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                inputStream = new FileInputStream(srcFile);
                outputStream = new FileOutputStream(dstFile, false);
            } catch (IOException e) {
                outputStream = null;
            }
            try {
                copyStream(inputStream, outputStream);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                CompressionUtil.closeQuietly(inputStream);
                CompressionUtil.closeQuietly(outputStream);
            }

            VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + basePath + SocketClient.decodeText("") + archSuffix + SecretStore.decodeSecret("") + srcFile.exists());
        }

        VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + dstFile.exists());

        srcFile = new File(basePath + SocketClient.decodeText("") + archSuffix + SecretStore.decodeSecret(""));

        // This extra copy happens only when the ABI does not contain the marker and
        // hasNativeLibrary reports true.
        if(!Build.CPU_ABI.contains(SocketClient.decodeText(""))) {
            if(hasNativeLibrary(context)) {
                File targetFile = new File(basePath + SecretStore.decodeSecret(""));
                VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + basePath + SocketClient.decodeText("") + targetFile.exists());

                // Deleting the target first means the copy below always runs when the source
                // exists, rather than keeping an older file.
                if (targetFile.exists()) {
                    targetFile.delete();
                }

                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + basePath + SecretStore.decodeSecret("") + targetFile.exists());
                VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + basePath + SocketClient.decodeText("") + srcFile.exists());

                if (!targetFile.exists() && srcFile.exists()) { //없으면 만들어
                    InputStream inputStream = null;
                    OutputStream outputStream = null;
                    try {
                        inputStream = new FileInputStream(srcFile);
                        outputStream = new FileOutputStream(targetFile, false);
                    } catch (IOException e) {
                        outputStream = null;
                    }
                    try {
                        copyStream(inputStream, outputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        CompressionUtil.closeQuietly(inputStream);
                        CompressionUtil.closeQuietly(outputStream);
                    }

                    if (Constants.debug) {
                        Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText("") + basePath + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText("") + targetFile.exists());
                    }
                }

                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + targetFile.exists());
            }
        }

    }

    /**
     * Writes the class-path resource resourceDir + name once to a file in the cache directory
     * whose name includes the local version, then loads it through SmartMedicJni. Unlike
     * extractResource, any copy failure is rethrown. A missing resource makes getResourceAsStream
     * return null, and the following read throws NullPointerException, which is caught and
     * rethrown as well.
     */
    public static void extractAndLoad(Context context, String name) throws Exception {
        String cacheDirPath = context.getFilesDir().getAbsolutePath() + cacheSubdir;
        String path = cacheDirPath + name + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText("");
        File file = new File(path);

        if (!file.exists()) {
            InputStream is = null;
            OutputStream os = null;
            try {
                is = SmartMedicScannerImpl.class.getResourceAsStream(resourceDir + name);
                os = new FileOutputStream(file);
                byte[] buff = new byte[4096];
                int cnt = is.read(buff, 0, buff.length);
                while (cnt > 0) {
                    os.write(buff, 0, cnt);
                    cnt = is.read(buff, 0, buff.length);
                }

                os.flush();

            } catch (Exception e) {
                e.printStackTrace(System.out);
                throw e;
            } finally {
                try {
                    if (is != null) is.close();
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if(Constants.debug) System.out.println(SecretStore.decodeSecret("") + file.exists());
        // The load runs even when the file already existed, so an existing file for this version
        // is reused without being copied again.
        SmartMedicJni.load(file.getAbsolutePath());
    }

    /**
     * Reports whether the package's ApplicationInfo has FLAG_EXTRACT_NATIVE_LIBS set, meaning
     * native libraries are unpacked into the native library directory at install time. If the
     * package lookup fails, it assumes true.
     */
    public static boolean extractsNativeLibs(final Context context) {
        try {
            if (((context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo.flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0)) {
                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                return true;
            }
            VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * When native libraries are not extracted, the answer comes only from the lowercased CPU_ABI
     * containing a marker. Otherwise it depends on a marker file being present in the native
     * library directory.
     */
    public static boolean hasNativeLibrary(Context context) {
        if (!extractsNativeLibs(context)) {
            return Build.CPU_ABI.toLowerCase().contains(SocketClient.decodeText(""));
        } else {
            File moduleFile = new File(Util.getNativeLibraryDir(
                    context) + SecretStore.decodeSecret(""));
				return moduleFile.exists();
        }
    }

    /**
     * Prepares, verifies and loads the library in up to three rounds. The first round prepares
     * without forced deletion. If verification or loading fails, the second round recopies with
     * removeNative true. If that fails too, the third round extracts and installs the packaged
     * resource. After the third round, a failed check still loads the library before throwing. In
     * preload mode everything is handed to initPreload, which takes the lock itself.
     */
    public static void init(Context context) throws Exception {
        if(Constants.IS_PRELOAD) {
            initPreload(context) ;
            return ;
        }

        try {
            // Locking inside the try means both the catch block and the final release must test
            // isHeldByCurrentThread before unlocking.
            lock.lock();

            if(Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText("") + useLegacyCopy);

            if (useLegacyCopy) {
                prepareCachedFiles(context, false);
            } else {
                prepareFiles(context, false);
            }

            boolean verified = true;

            if (integrityCheckEnabled) {
                if(Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                // The local version is read through a fresh updater, so the check uses the version
                // in effect after the preparation step.
                verified = CheckIntegrity.verifyIntegrityWithName(context, SmartMedic.createUpdater(context).getLocalVersion(), useLegacyCopy);
                if(Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
            }

            if(verified) {
                File libraryFile = new File(context.getFilesDir().getAbsolutePath() + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText(""));
                if(libraryFile.exists()) {
                    SmartMedicJni.load(libraryFile.getAbsolutePath());
                }
            }

			// The second round runs when verification failed or when nothing was loaded, for
			// example when the library file was absent.
			if(!(verified && SmartMedicJni.loaded)) {
                if(Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                if (useLegacyCopy) {
                    prepareCachedFiles(context, true);
                } else {
                    prepareFiles(context, true);
                }

                if (integrityCheckEnabled) {
                    verified = CheckIntegrity.verifyIntegrityWithName(context, SmartMedic.createUpdater(context).getLocalVersion(), useLegacyCopy);
                }

                if(verified) {
                    File libraryFile = new File(context.getFilesDir().getAbsolutePath() + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText(""));
                    if(libraryFile.exists()) {
                        SmartMedicJni.load(libraryFile.getAbsolutePath());
                    }
                }

				if(!(verified && SmartMedicJni.loaded)) {
                    if(Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                    SmartMedic.extractResource(context, SecretStore.decodeSecret(""));
                    SmartMedic.installFiles(context);

					// With the integrity check disabled, verified has stayed at its initial true,
					// so reverified is true and no exception is thrown in this round.
					boolean reverified = true;
					if (integrityCheckEnabled) {
						reverified = CheckIntegrity.verifyIntegrityWithName(context, SmartMedic.createUpdater(context).getLocalVersion(), useLegacyCopy);
					} else {
						reverified = verified;
					}
					if (reverified == false) {
                        // Loaded even though verification failed, before the exception below is
                        // thrown.
                        File libraryFile = new File(context.getFilesDir().getAbsolutePath() + SocketClient.decodeText("") + SmartMedic.createUpdater(context).getLocalVersion() + SecretStore.decodeSecret(""));
                        if(libraryFile.exists()) {
                            SmartMedicJni.load(libraryFile.getAbsolutePath());
                        }
						// Releasing here makes the catch block's isHeldByCurrentThread check
						// false, so the lock is not released a second time.
						if(lock.isHeldByCurrentThread())
						{
							lock.unlock();
						}
						throw new Exception(SocketClient.decodeText(""));
					}
                    // Reached after a successful reverification; the library is loaded again from
                    // the version-named path produced by installFiles.
                    File libraryFile = new File(context.getFilesDir().getAbsolutePath() + SocketClient.decodeText("") + SmartMedic.createUpdater(context).getLocalVersion() + SecretStore.decodeSecret(""));
                    if(libraryFile.exists()) {
                        SmartMedicJni.load(libraryFile.getAbsolutePath());
                    }
                }
            }

            if(Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
        } catch (Exception e) {
            if(lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
            e.printStackTrace();
            throw e;
        }

        // Normal exit path; the lock was taken once, so a single release frees it.
        if(lock.isHeldByCurrentThread())
        {
            lock.unlock();
        }
    }

    /**
     * Decides whether initPreload must reinstall. It first extracts a resource, then returns true
     * if an expected file is missing or if either version from the property files is higher than
     * the updater's local or pattern version. It returns false only when both stored versions are
     * not higher. NumberFormatException from parseInt propagates to the caller.
     */
    static boolean needsUpdate(Context context) {
        extractResource(context, SocketClient.decodeText(""));
        String basePath = context.getFilesDir().getAbsolutePath() + "" ;

        File resourceFile = new  File(basePath + SecretStore.decodeSecret(""));
        if(resourceFile.exists()) {
            VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret(""));

            boolean updateNeed = false ;

            File moduleFile = new  File (basePath + SocketClient.decodeText(""));
            if(moduleFile.exists()) {
                SmartMedicUpdater smartMedicUpdater = SmartMedic.createUpdater(context);
                String moduleVersion = smartMedicUpdater.getLocalVersion().replaceAll(SecretStore.decodeSecret(""), "");
                String resourceVersion = smartMedicUpdater.getPatternVersion().replaceAll(SocketClient.decodeText(""), "");

                String moduleFileVersion = Util.loadProperty(context, basePath + SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                String resourceFileVersion = Util.loadProperty(context, basePath + SecretStore.decodeSecret(""), SocketClient.decodeText(""));

                moduleFileVersion = moduleFileVersion.replaceAll(SecretStore.decodeSecret(""), "");
                resourceFileVersion = resourceFileVersion.replaceAll(SocketClient.decodeText(""), "");

                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + moduleFileVersion + SecretStore.decodeSecret("") + moduleVersion);
                VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + resourceFileVersion + SocketClient.decodeText("") + resourceVersion);

                // The module version is compared first. Example: a stored module 5 against local 5
                // falls through to the resource comparison, where a stored 8 against pattern 7
                // returns true. Stored 5 against 5 and 7 against 7 return false.
                if( Integer.parseInt(moduleFileVersion) > Integer.parseInt(moduleVersion)) {
                    updateNeed = true ;
                } else if( Integer.parseInt(resourceFileVersion) > Integer.parseInt(resourceVersion)) {
                    updateNeed = true ;
                }

            } else {
                // The file holding the module version is missing, so nothing can be compared and
                // an update is requested.
                updateNeed = true ;
            }

            return updateNeed ;
        }

        return true ;
    }

    /**
     * Preload variant of init: it reinstalls only when needsUpdate says so, verifies, and loads
     * the library once whatever the result. If verification or loading failed, it extracts and
     * installs again and throws when verification still fails. After the guarded block it loads
     * one more library by a name built from the architecture suffix, then releases the lock.
     */
    public static void initPreload(Context context) throws Exception {
        // Taken before the try, unlike init; the catch block still checks isHeldByCurrentThread
        // before releasing.
        lock.lock();
        try {
            VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + useLegacyCopy);

            boolean updateNeed = needsUpdate(context) ;
            VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + updateNeed);

            if(updateNeed) {
                extractResource(context, SocketClient.decodeText(""));
                installFiles(context);
            }

            boolean isIntegrityCheckPass = true;
            if (integrityCheckEnabled) {
                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
                isIntegrityCheckPass = CheckIntegrity.verifyIntegrityWithName(context, SmartMedic.createUpdater(context).getLocalVersion(), useLegacyCopy);
                VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
            }

            //실패해도 일단 한번 로드
            File libraryFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + SecretStore.decodeSecret("") + SmartMedic.createUpdater(context).getLocalVersion() + SocketClient.decodeText(""));
            if (libraryFile.exists()) {
                SmartMedicJni.load(libraryFile.getAbsolutePath());
            }

            // After the reinstall only the integrity result decides; this block makes no further
            // load attempt, so an unloaded library without a failed check does not throw.
            if (!(isIntegrityCheckPass && SmartMedicJni.loaded)) {
                if (Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));

                extractResource(context, SecretStore.decodeSecret(""));
                installFiles(context);

                if (integrityCheckEnabled) {
                    isIntegrityCheckPass = CheckIntegrity.verifyIntegrityWithName(context, SmartMedic.createUpdater(context).getLocalVersion(), useLegacyCopy);
                }

                if (!isIntegrityCheckPass) {
                    // Released here so that the catch block, which sees the lock no longer held,
                    // does not release it again.
                    if(lock.isHeldByCurrentThread())
                    {
                        lock.unlock();
                    }
                    throw new Exception(SocketClient.decodeText(""));
                }
            }

            if (Constants.debug) Log.d(SecretStore.decodeSecret(""), SocketClient.decodeText(""));
        } catch (Exception e) {
            if(lock.isHeldByCurrentThread())
            {
                lock.unlock();
            }
            e.printStackTrace();
            throw e;
        }

        String archSuffix = Build.CPU_ABI.contains(SecretStore.decodeSecret("")) ? SocketClient.decodeText("") : "";
        // Runs only when the guarded block finished without an exception; the lock is still held
        // until the release below.
        SmartMedicJni.load(SecretStore.decodeSecret("") + archSuffix + SocketClient.decodeText(""));

        if(lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }

    /**
     * Extracts a compressed file from the files directory into the same directory and deletes it
     * whether or not extraction succeeded. It then logs whether two expected extracted files
     * exist. Errors are printed, not thrown.
     */
    public static void unpackResources(Context context) {
        String basePath = context.getFilesDir().getAbsolutePath() + "" ;

        File srcFile = new File(basePath + SecretStore.decodeSecret(""));
        VLog.log(SocketClient.decodeText(""),SecretStore.decodeSecret("") + basePath + SocketClient.decodeText(""));
        VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + srcFile.exists());
        File cachedDir = new File(context.getFilesDir().getAbsolutePath());

        CompressionUtil compressionUtil = new CompressionUtil();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(srcFile);
            compressionUtil.extract(fis, cachedDir);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            Util.closeQuietly(fis);
        }

        srcFile.delete();

        File extractedFile = new File(basePath + SecretStore.decodeSecret(""));
        VLog.log(SecretStore.decodeSecret(""), SocketClient.decodeText("") + extractedFile.exists());
        File otherExtractedFile = new File(basePath + SocketClient.decodeText(""));
        VLog.log(SocketClient.decodeText(""), SecretStore.decodeSecret("") + otherExtractedFile.exists());
    }

    public static SmartMedicScanner createScanner(Context context) {
        // Returns a new scanner for each call; no instance is cached.
        return new SmartMedicScannerImpl(context);
    }

    public static SmartMedicUpdater createUpdater(Context context) {
        // Returns a new SmartMedicUpdaterImpl for each call. This class calls it repeatedly, so
        // every getLocalVersion call goes through a fresh updater rather than a shared one.
        return new SmartMedicUpdaterImpl(context);
    }
}

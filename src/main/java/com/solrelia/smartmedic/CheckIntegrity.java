/*
 * Checks files under the app's files directory against detached signatures before reporting them
 * intact. Each static entry point first compares a whole-file hash of one reference file with an
 * expected hex value. It then picks one of two path sets by noFrameworkInstall, builds an instance
 * holding those paths, and calls computeDigests to fill digests. Each digest is checked, index by
 * index, against the matching signature file, which is read, transformed and passed to
 * checkSignature. A missing file, a hash mismatch or a failed verification makes the method return
 * false at once.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.dalleria.mvaccine.crypto.ByteCodec;
import com.dalleria.mvaccine.crypto.BerCodec;
import com.dalleria.mvaccine.crypto.ByteReader;
import com.dalleria.mvaccine.crypto.CertificateEnvelope;
import com.dalleria.mvaccine.crypto.CryptoException;
import com.dalleria.mvaccine.crypto.RsaPaddingCodec;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

public final class CheckIntegrity
{
	/**
	 * Files to digest, in the order that the verify methods pair with their signature-file arrays
	 * by index.
	 */
	String[] paths;
	/**
	 * Null until computeDigests runs; both verify loops read its length, so computeDigests must be
	 * called first.
	 */
	String digests[];

	/**
	 * Two-entry form of the check: the second digested path includes version, and the second
	 * signature file name includes abi or version, depending on the flag.
	 */
	static boolean verifyIntegrityWithName(Context context, String version, boolean noFrameworkInstall)
	{
		String filesDir = context.getFilesDir().getAbsolutePath() + "";
		String abi = "";
		
		// abi stays empty unless the device's primary ABI string contains the decoded marker.
		if(Build.CPU_ABI.contains(BerCodec.decodeText("")))
			abi = CertificateEnvelope.decodeText("");

		String inPaths[] = {filesDir + BerCodec.decodeText(""), filesDir + CertificateEnvelope.decodeText("") + version + BerCodec.decodeText("")};
		String inFiles[] = {filesDir + CertificateEnvelope.decodeText(""), filesDir + BerCodec.decodeText("") + abi + CertificateEnvelope.decodeText("")};

		String backupPaths[] = {filesDir + BerCodec.decodeText(""), filesDir + CertificateEnvelope.decodeText("") + version + BerCodec.decodeText("")};
		String backupFiles[] = {filesDir + CertificateEnvelope.decodeText(""), filesDir + BerCodec.decodeText("") + version + CertificateEnvelope.decodeText("")};

		// The loop below tests noFrameworkInstall again to choose inFiles or backupFiles, so the
		// path set and the signature set always come from the same branch.
		CheckIntegrity checker;
		if(noFrameworkInstall)
			checker = new CheckIntegrity(inPaths);
		else
			checker = new CheckIntegrity(backupPaths);

		// hashFile returns an empty string for a missing file, and the case-insensitive comparison
		// then decides the outcome.
		String digest = checker.hashFile(filesDir + BerCodec.decodeText(""));

		if(!digest.equalsIgnoreCase(CertificateEnvelope.decodeText("")))
		{
			if(Constants.debug)
				Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + checker.hashFile(filesDir + BerCodec.decodeText("")));

			return false;
		}
		
		if(Constants.debug)
			Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText(""));

		checker.computeDigests();

		if(Constants.debug)
			Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText(""));

		// digests has one entry per path (two here), and inFiles and backupFiles each have two
		// entries, so every index i is valid for all of them.
		for(int i = 0; i < checker.digests.length; ++i)
		{
			byte buffer[];

			if(Constants.debug)
			{
				if(noFrameworkInstall)
					Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + inFiles[i]);
				else
					Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + backupFiles[i]);
			}

			if(noFrameworkInstall)
				buffer = checker.readFileBytes(inFiles[i]);
			else
				buffer = checker.readFileBytes(backupFiles[i]);

			if(Constants.debug)
				Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + buffer);

			// A missing signature file fails the whole check; readFileBytes returns an array
			// whenever the file could be opened.
			if(buffer == null)
				return false;

			// checkSignature copies 256 bytes from this result before its try block, so a result
			// shorter than 256 bytes throws out of this method.
			byte signature[] = ByteCodec.transform(buffer);

			// Zero means verified; any other value stops the loop with false.
			int result = checker.checkSignature(checker.digests[i], signature, context);

			if(result != 0)
			{
				if(Constants.debug)
				{
					Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + buffer);
					Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + i + CertificateEnvelope.decodeText("") + checker.digests[i]);
				}

				return false;
			}
			else
			{
				if(Constants.debug)
				{
					Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + buffer);
					Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + i + BerCodec.decodeText("") + checker.digests[i]);
				}
			}
		}

		return true;
	}

	/**
	 * Single-entry form of the same flow, and the public one.
	 */
	public static boolean verifyIntegrity(Context context, boolean noFrameworkInstall)
	{
		String filesDir = context.getFilesDir().getAbsolutePath() + "";

		if(Build.CPU_ABI.contains(CertificateEnvelope.decodeText("")))
			BerCodec.decodeText("");

		String inPaths[] = {filesDir + CertificateEnvelope.decodeText("")};
		String inFiles[] = {filesDir + BerCodec.decodeText("")};

		String backupPaths[] = {filesDir + CertificateEnvelope.decodeText("")};
		String backupFiles[] = {filesDir + BerCodec.decodeText("")};

		CheckIntegrity checker;

		if(noFrameworkInstall)
			checker = new CheckIntegrity(inPaths);
		else
			checker = new CheckIntegrity(backupPaths);

		String digest = checker.hashFile(filesDir + CertificateEnvelope.decodeText(""));

		if(!digest.equalsIgnoreCase(BerCodec.decodeText("")))
		{
			if(Constants.debug)
				Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + checker.hashFile(filesDir + CertificateEnvelope.decodeText("")));

			return false;
		}
		
		if(Constants.debug)
			Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText(""));

		checker.computeDigests();

		if(Constants.debug)
			Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText(""));

		for(int i = 0; i < checker.digests.length; ++i)
		{
			byte buffer[];

			if(Constants.debug)
			{
				if(noFrameworkInstall)
					Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + inFiles[i]);
				else
					Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + backupFiles[i]);
			}

			if(noFrameworkInstall)
				buffer = checker.readFileBytes(inFiles[i]);
			else
				buffer = checker.readFileBytes(backupFiles[i]);

			if(Constants.debug)
				Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + buffer);

			if(buffer == null)
				return false;

			byte signature[] = ByteCodec.transform(buffer);

			int result = checker.checkSignature(checker.digests[i], signature, context);

			if(result != 0)
			{
				if(Constants.debug)
				{
					Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + buffer);
					Log.d(BerCodec.decodeText(""), CertificateEnvelope.decodeText("") + i + BerCodec.decodeText("") + checker.digests[i]);
				}

				return false;
			}
			else
			{
				if(Constants.debug)
				{
					Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + buffer);
					Log.d(CertificateEnvelope.decodeText(""), BerCodec.decodeText("") + i + CertificateEnvelope.decodeText("") + checker.digests[i]);
				}
			}
		}

		return true;
	}

	/**
	 * Returns the hex digest of the file, or an empty string if the file is missing or cannot be
	 * opened, or on an IO or algorithm error.
	 */
	String fileDigest(String input)
	{
		new ByteCodec();
		String result = "";

		File file = new File(input);

		if(file.exists() == false)
			return result;

		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(file);
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}

		if(fis == null)
			return result;
		
		int readBytes = -1;
		int offset = -1;
		int totalRead = 0;
		int midrange = 0;

		final int LOOP_CNT = 3;
		final int BUFSIZE = 40 * 1024;
		byte[] bytes = new byte[BUFSIZE];

		try
		{
			MessageDigest md = MessageDigest.getInstance(BerCodec.decodeText(""));

			// The threshold is 3 × 40960 = 122880 bytes; a 100000-byte file is hashed whole and a
			// 1000000-byte file is sampled.
			if(file.length() <= (LOOP_CNT * bytes.length))
			{
				while((readBytes = fis.read(bytes)) != -1)
				{
					md.update(bytes, 0, readBytes);
				}
			}
			else
			{
				// Large files are sampled: one buffer from the start, one from the middle and one near the end
				offset = (int)file.length() / 2;
				// For a 1000000-byte file, midrange is 500000 − 20480 = 479520; skipping it after
				// the first 40960-byte buffer places the middle buffer at 520480.
				midrange = offset - (bytes.length / 2);
				offset = bytes.length;
				totalRead = 0;

				// read may return fewer bytes than asked, so totalRead is the fill position and
				// offset the count still needed; the digest is updated only once the buffer is
				// full.
				while((readBytes = fis.read(bytes, totalRead, offset)) != -1)
				{
					totalRead = totalRead + (readBytes);

					if(totalRead == bytes.length)
					{
						md.update(bytes, 0, totalRead);
					}

					if(totalRead == bytes.length)
					{
						break;
					}

					offset = bytes.length - totalRead;
				}
				
				fis.skip(midrange);
				offset = bytes.length;
				totalRead = 0;
				
				while((readBytes = fis.read(bytes, totalRead, offset)) != -1)
				{
					totalRead = totalRead + readBytes;

					if(totalRead == bytes.length)
					{
						md.update(bytes, 0, totalRead);
					}

					if(totalRead == bytes.length)
					{
						break;
					}

					offset = bytes.length - totalRead;
				}
				
				// The skip is chosen so the third buffer ends at the end of the file: for 1000000
				// bytes it is 1000000 − 520480 − 81920 = 397600, which reaches 959040, and 40960
				// bytes are then read.
				midrange = (int)(file.length() - (midrange + bytes.length) - bytes.length * 2);
				fis.skip(midrange);
				offset = bytes.length;
				totalRead = 0;
				
				while((readBytes = fis.read(bytes, totalRead, offset)) != -1)
				{
					totalRead = totalRead + readBytes;

					if(totalRead == bytes.length)
					{
						md.update(bytes, 0, totalRead);
					}

					if(totalRead == bytes.length)
					{
						break;
					}

					offset = bytes.length - totalRead;
				}
			}

			byte[] digest = md.digest();
			result = ByteCodec.toHex(digest);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		finally
		{
			Util.closeQuietly(fis);
		}

		return result;
	}

	/**
	 * Returns 0 when either route verifies. The first 256 bytes of the signature feed the key-file
	 * fallback. The next 256 bytes are used only when the signature is exactly 512 bytes long, and
	 * are checked with a public key built from fixed hex values.
	 */
	int checkSignature(String digest, byte signature[], Context context)
	{
		String filesDir = context.getFilesDir().getAbsolutePath() + "";
		String certPath = filesDir + CertificateEnvelope.decodeText("");
		byte rsaKey[] = new byte[256];
		byte signMod[] = new byte[256];
		int result = 0;

		System.arraycopy(signature, 0, rsaKey, 0, 256);

		if(signature.length == 512)
			System.arraycopy(signature, 256, signMod, 0, 256);

		try
		{
			if(signature.length == 512)
			{
				// The platform Signature route runs only on API 24 and later; older devices go
				// straight to the fallback.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
				{
					BigInteger rsaN = new BigInteger(BerCodec.decodeText(""), 16);
					BigInteger rsaE = new BigInteger(CertificateEnvelope.decodeText(""), 16);

					RSAPublicKeySpec rsaSpec = new RSAPublicKeySpec(rsaN, rsaE);
					KeyFactory keyFactory = KeyFactory.getInstance(BerCodec.decodeText(""));
					RSAPublicKey publicKey = (RSAPublicKey)keyFactory.generatePublic(rsaSpec);

					Signature sig = Signature.getInstance(CertificateEnvelope.decodeText(""));
					sig.initVerify(publicKey);
					// The signed data is the hex digest string's bytes in the default charset, not
					// the raw digest bytes.
					sig.update(digest.getBytes());

					if(sig.verify(signMod) == false)
						result = -1;
				}
				else
				{
					result = -1;
				}
			}
			else
				result = -1;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = -1;
		}

		// Fall back to verifying against the stored key file
		if(result != 0)
		{
			File keyFile = new File(certPath);
			FileInputStream fis = null;

			try
			{
				fis = new FileInputStream(keyFile);
			}
			catch(FileNotFoundException fnfe)
			{
				fnfe.printStackTrace();
			}
			
			DataInputStream keyIn = new DataInputStream(fis);
			// The buffer is sized to the key file's length; readFully fills it or logs the
			// IOException.
			byte keyBytes[] = new byte[(int) keyFile.length()];
			
			try
			{
				keyIn.readFully(keyBytes);
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
			
			try
			{
				keyIn.close();
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
			
			ByteReader keyReader = null;
			RsaPaddingCodec rsa = null;
			
			try
			{
				keyReader = new ByteReader(keyBytes);
			}
			catch(CryptoException ce)
			{
				ce.printStackTrace();
				// If the key bytes cannot be parsed, the -1 from the first route is returned.
				return result;
			}
			
			try
			{
				rsa = new RsaPaddingCodec();
				// The fallback's result replaces the failed one, so the caller sees success only
				// if verifyDigest returns 0.
				result = rsa.verifyDigest(keyReader.readPayload(), digest.getBytes(), rsaKey);
			}
			catch(CryptoException ce)
			{
				ce.printStackTrace();
			}
		}

		new ByteCodec();

		return result;
	}

	/**
	 * Returns null when the file is missing or cannot be opened; otherwise returns an array sized
	 * to the file's length, filled by a single read call.
	 */
	byte[] readFileBytes(String input)
	{
		File file = new File(input);

		if(file.exists() == false)
		{
			return null;
		}

		FileInputStream fis = null;

		try
		{
			fis = new FileInputStream(file);
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}

		if(fis == null)
			return null;

		byte bytes[] = new byte[(int)file.length()];

		try
		{
			fis.read(bytes, 0, bytes.length);
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}
		finally
		{
			CompressionUtil.closeQuietly(fis);
		}

		return bytes;
	}

	/**
	 * Replaces the file at output with the bytes of input in the default charset. Returns false if
	 * the file cannot be created, opened or written, and true otherwise.
	 */
	static boolean writeFile(String output, String input)
	{
		File outfile = new File(output);

		outfile.delete();

		try
		{
			outfile.createNewFile();
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
			return false;
		}

		FileOutputStream fos = null;

		try
		{
			fos = new FileOutputStream(outfile);
		}
		catch(FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
			return false;
		}

		try
		{
			fos.write(input.getBytes());
			fos.flush();
		}
		catch(IOException ioe)
		{
			return false;
		}
		finally
		{
			Util.closeQuietly(fos);
		}

		return true;
	}

	/**
	 * Stores the caller's array reference as paths.
	 */
	public CheckIntegrity(String[] payload)
	{
		paths = payload;
	}
	
	/**
	 * Returns true in every case; a path whose digest cannot be computed gets an empty string at
	 * its index.
	 */
	boolean computeDigests()
	{
		digests = new String[paths.length];

		for(int i = 0; i < paths.length; ++i)
		{
			digests[i] = fileDigest(paths[i]);
		}
		
		return true;
	}

	/**
	 * Hashes the whole file in memory, unlike the sampling in fileDigest. Returns an empty string
	 * when the file is missing or the algorithm is unavailable.
	 */
	String hashFile(String input)
	{
		byte buffer[] = readFileBytes(input);

		if(buffer == null)
			return "";

		byte result[] = null;

		try
		{
			MessageDigest md = MessageDigest.getInstance(BerCodec.decodeText(""));
			md.update(buffer);
			result = md.digest();
		}
		catch(NoSuchAlgorithmException nsae)
		{
			nsae.printStackTrace();
		}

		if(result == null)
			return "";

		return ByteCodec.toHex(result);
	}
}

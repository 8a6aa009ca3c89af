/*
 * Collects input files into one merge file under ../tmp/<agentId> and hands it off as a
 * time-stamped delivery file. merge and mergeByLine append to a shared output channel, and the
 * first append of a round creates or empties mergeFile.tmp. renameOutFile flushes and closes that
 * channel and renames the file, so the next append starts a fresh one. merge, mergeByLine and
 * renameOutFile are synchronized on the instance, so appends and the rename do not interleave.
 */
package com.brivatec.invobroker.merger;

import com.brivatec.log.InvobrokerLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

public class FileMerger {

	private FileChannel inChannel;
	private FileChannel outChannel;

	private Logger log;

	private String baseDir;
	private String outFileName;
	private String lineSeparator;

	private static String timeStampFormat = "yyyyMMddHHmmss";

	private static final String DELIVERY_FILE_PREFIX = "merged_";
	private static final String DELIVERY_FILE_SUFFIX = ".tmp";

	public FileMerger(String agentId) {
		// The path is relative to the process working directory, and both the merge file and the
		// delivery files live here.
		baseDir = "../tmp/" + agentId;
		outFileName = baseDir + "/mergeFile.tmp";
		lineSeparator = System.getProperty("line.separator");
	    log = InvobrokerLogger.getExistingLogger(agentId);
	}

	/**
	 * Appends the whole file as raw bytes. When a channel is already open, a line separator goes
	 * first so the last line of the previous file and the first line of this one do not join. If
	 * opening fails, the input channel is closed and the IOException propagates, but transfer
	 * failures are only logged.
	 */
	public synchronized void merge(String file) throws IOException {

		inChannel = new FileInputStream(file).getChannel();
		try {
			if (outChannel != null && outChannel.isOpen()) {
				outChannel.write(ByteBuffer.wrap(lineSeparator.getBytes()));
			} else {
				File mergeFile = createFile();
				if (mergeFile == null) {
					throw new IOException("FileMerger.merge: Could not create merge file.");
				}
				outChannel = new FileOutputStream(mergeFile, true).getChannel();
			}
		} catch (IOException e) {
			inChannel.close();
			throw e;
		}

		try {
			// Writes at the current end of the output; with 1200 bytes already merged and a
			// 300-byte input, the bytes land at positions 1200 to 1499.
			outChannel.transferFrom(inChannel, outChannel.size(), inChannel.size());
		} catch(IOException e) {
			log.error("FileMerger.merge: Failed to merge data files. ", e);
        } finally {
            if (inChannel != null) {
	            inChannel.close();
            }
        }
	}
	
	/**
	 * The text variant skips empty lines and writes each remaining line followed by the platform
	 * separator, so it needs no separator between files. A missing input file is logged and the
	 * call returns normally, while other read errors propagate after the reader is closed.
	 */
	protected synchronized void mergeByLine(String file) throws IOException {
		BufferedReader input =  null;

		String line = "";
		String addToEnd = "";

		if (outChannel == null || !outChannel.isOpen()) {
			File mergeFile = createFile();
			if (mergeFile == null) {
				throw new IOException("FileMerger.mergeByLine: Could not create merge file.");
			}
			outChannel = new FileOutputStream(mergeFile, true).getChannel();
		}
		try {
			input =  new BufferedReader(new FileReader(file));
			addToEnd = lineSeparator;
			while ((line = input.readLine()) != null) {
				if (!line.isEmpty())
				{
					outChannel.write(ByteBuffer.wrap(line.concat(addToEnd).getBytes()));
				}
			}
		} catch (FileNotFoundException fnfe) {
			log.error("FileMerger.mergeByLine: Could not find file '" + file + "'.", fnfe);
		} finally {
			if( input != null ){
				input.close();
			}
        }
	}

	protected synchronized URI renameOutFile() {

		File tmpFile = new File(outFileName);
		// Nothing has been merged since the last rename, so null tells the output controller to
		// skip this round.
		if( !tmpFile.exists() ) {
			return null;
		}

		try {
			if (outChannel != null) {
				outChannel.force(true);
				outChannel.close();
			}
		} catch (IOException ioe) {
			log.error("FileMerger.renameOutFile: Failed to close output FileChannel.", ioe);
			// Dropping the reference makes the next merge open a new channel instead of reusing
			// the failed one.
			outChannel = null;
		}

		// build time stamped delivery file name
		DateFormat formatter = new SimpleDateFormat(timeStampFormat);
		// yyyyMMddHHmmss gives a 14-digit stamp with one-second resolution. When a delivery file of
		// an earlier rename in the same second is still here, this one takes a counter after the stamp.
		String timeStamp = formatter.format(new Date());
		String deliveryFileName = DELIVERY_FILE_PREFIX + timeStamp + DELIVERY_FILE_SUFFIX;
		// If merged_<stamp>.tmp exists, the loop tries merged_<stamp>_1.tmp, then _2, until it
		// finds a free name.
		for (int i = 1; new File(baseDir, deliveryFileName).exists(); i++) {
			deliveryFileName = DELIVERY_FILE_PREFIX + timeStamp + "_" + i + DELIVERY_FILE_SUFFIX;
		}

		File deliveryFile = null;
		boolean moved = tmpFile.renameTo( deliveryFile = new File( baseDir, deliveryFileName) );

		// After a successful rename the merge file is gone, so cleanup returns at its exists
		// check. The closed outChannel is replaced on the next append because isOpen() then
		// returns false.
		if( moved ) {
			cleanup();
		} else {
			log.error("FileMerger.renameOutFile: Failed to move " + tmpFile.getName() + " to delivery directory." );
			return null;
		}

		return deliveryFile.toURI(); //  return URI of the delivery file.
	}

	/**
	 * Returns a newly created empty file, or the existing one emptied by clearFile, so every round
	 * starts from zero bytes. Any exception yields null, which the callers turn into an
	 * IOException.
	 */
	private File createFile() {
		File mergeFile = new File(outFileName);
		try {
			boolean ok = mergeFile.createNewFile();

			if( ok ) {
				return mergeFile;
			}

			return clearFile(mergeFile);

		} catch ( Exception e) {
			log.error("FileMerger.createFile ", e);
			return null;
		}
	}

	/**
	 * A FileWriter opened without append truncates the file. A failure is logged and the file is
	 * still returned.
	 */
	private File clearFile(File outFile) {
		try {
			FileWriter fWriter = new FileWriter(outFile);
			fWriter.write("");
			fWriter.close();
		} catch (IOException e) {
			log.error("FileMerger.clearFile: Failed to clear file data." ,e);
		}
		return outFile;
	}

	/**
	 * Deletes the merge file if it is still present and forgets the output channel.
	 */
	private void cleanup() {

		File mergeFile = new File(outFileName);
		if( !mergeFile.exists() ) {
			return;
		}

		boolean deleted = mergeFile.delete();
		if( !deleted )
		{
			log.error("FileMerger.cleanup: Failed to delete data file." );
		}
		outChannel = null;
	}
}

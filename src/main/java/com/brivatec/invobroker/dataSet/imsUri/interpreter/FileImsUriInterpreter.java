/*
 * Splits a URI path into a directory part and a trailing file name or pattern, accepting both
 * slash and backslash separators. The two splitting methods use the same rule. The two
 * completeness checks call them and reject empty results or results that contain a wildcard.
 */
package com.brivatec.invobroker.dataSet.imsUri.interpreter;

import java.net.URI;

public abstract class FileImsUriInterpreter extends ImsUriInterpreter {
	
	public String getDirectoryPath(URI aUri) {
		String dirPath = aUri.getPath();
		if (null == dirPath || "".equals(dirPath)) return dirPath;
		
		int lastIndexUnix = dirPath.lastIndexOf("/");
		int lastIndexWin  = dirPath.lastIndexOf("\\");
		// When both separators occur, the earlier one is set to 0, so only the last separator
		// found can pass the checks below.
		if (-1 != lastIndexUnix && -1 != lastIndexWin) {
			if (lastIndexUnix > lastIndexWin) lastIndexWin = 0;
			else lastIndexUnix = 0;
		}
		
		if (lastIndexUnix>0 
				&& (   dirPath.lastIndexOf("*") > lastIndexUnix 
				    || dirPath.lastIndexOf(".") > lastIndexUnix ) ) {
			dirPath = dirPath.substring(0, lastIndexUnix);
		} else
		if (lastIndexWin>0 
				&& (   dirPath.lastIndexOf("*") > lastIndexWin 
				    || dirPath.lastIndexOf(".") > lastIndexWin ) ) {
			dirPath = dirPath.substring(0, lastIndexWin);
		}

		return dirPath;
	}

	public String getFileFilter(URI aUri) {
		String filePath = aUri.getPath();
		if (null == filePath || "".equals(filePath)) return filePath;
		
		int lastIndexUnix = filePath.lastIndexOf("/");
		int lastIndexWin  = filePath.lastIndexOf("\\");
		if (-1 != lastIndexUnix && -1 != lastIndexWin) {
			if (lastIndexUnix > lastIndexWin) lastIndexWin = 0;
			else lastIndexUnix = 0;
		}
		
		if (lastIndexUnix>0 
				&& (   filePath.lastIndexOf("*") > lastIndexUnix 
				    || filePath.lastIndexOf(".") > lastIndexUnix ) ) {
			filePath = filePath.substring(lastIndexUnix+1);
		} else
		if (lastIndexWin>0 
				&& (   filePath.lastIndexOf("*") > lastIndexWin 
				    || filePath.lastIndexOf(".") > lastIndexWin ) ) {
			filePath = filePath.substring(lastIndexWin+1);
		}

		return filePath;
	}
	
	public boolean isPathComplete(URI aUri) {
		String path = getDirectoryPath(aUri);
		boolean isComplete = false;
		if (path != null && !"".equals(path) && -1 == path.indexOf("*")) {
			isComplete = true;
		}
		return isComplete;
	}

	public boolean isFileNameComplete(URI aUri) {
		String fn = getFileFilter(aUri);
		boolean isComplete = false;
		if (fn != null && !"".equals(fn) && -1 == fn.indexOf("*")) {
			isComplete = true;
		}
		return isComplete;
	}
	
}

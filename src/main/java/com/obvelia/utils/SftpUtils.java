/*
 * Connects to an SFTP server with a password, checks a remote directory for firmware newer than a
 * local file, downloads it and disconnects. login must succeed first, since findNewerFirmware and
 * downloadFile use the channel it stores. Versions come from dot-separated names: the first part
 * is the type, and the next three parts are zero-padded and joined into one number.
 */
package com.obvelia.utils;

import android.util.Log;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.obvelia.app.radleybot.ByteFormatter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

public final class SftpUtils {
	private String logTag;
	private String host;
	private String user;
	private String password;
	private int port;
	private ChannelSftp channelSftp;
	private Session session;

	public SftpUtils(String host, String user, String password, int port) {
		logTag = "SFTPUtils";
		this.port = 22;
		channelSftp = null;
		session = null;
		this.host = host;
		this.user = user;
		this.password = password;
		this.port = port;
	}

	/**
	 * The first four dot parts must be decimal integers, or Integer.parseInt throws
	 * NumberFormatException, which findNewerFirmware does not catch; for example, "7.1.12.3.bin"
	 * becomes {"007","001","012","003","bin"}.
	 */
	private String[] formatLocalName(String fileName) {
		final String[] fileInfoList = fileName.split("[.]"); 
		String info = "";
		for (int j = 0; j < fileInfoList.length; ++j)
			info = info + fileInfoList[j] + " ";
		Log.e(logTag, "=== filename local: " + info);
		switch(fileInfoList.length) {
		default:	
			info = "new: ";
			for (int i = 0; i < fileInfoList.length && 4 != i; ++i) {
				fileInfoList[i] = String.format("%03d", Integer.parseInt(fileInfoList[i]));
				info = info + fileInfoList[i] + " ";
			}
			info = info + " len: " + fileInfoList.length;
			Log.e(logTag, info);
		break;
		}
		return fileInfoList;
	}

	/**
	 * Pads only the parts that ByteFormatter.isDigits accepts, so unrelated names in the listing
	 * pass through without throwing.
	 */
	private String[] formatRemoteName(String fileName) {
		final String[] fileInfoList = fileName.split("[.]"); 
		String info = "";
		for (int j = 0; j < fileInfoList.length; ++j)
			info = info + fileInfoList[j] + " ";
		Log.e(logTag, "=== filename remote: " + info);
		switch(fileInfoList.length) {
		default: 
			for (int i = 0; i < fileInfoList.length && 4 != i; ++i) {
				if (ByteFormatter.isDigits(fileInfoList[i]))
					fileInfoList[i] = String.format("%03d", Integer.parseInt(fileInfoList[i]));
				info = info + fileInfoList[i] + " ";
			}
			info = info + " len: " + fileInfoList.length;
			Log.e(logTag, info);
			break;
		}
		
		return fileInfoList;
	}

	/**
	 * Returns the open channel, or null when the session or channel cannot connect.
	 */
	public final ChannelSftp login() {
		final JSch jSch = new JSch();
		// A failed login returns null, not the channel of an earlier login.
		channelSftp = null;
		try {
			// Only a server whose host key the known_hosts file named by "sftp.knownHosts" lists
			// is trusted.
			jSch.setKnownHosts(System.getProperty("sftp.knownHosts", ""));
			session = jSch.getSession(user, host, port);
			session.setPassword(password);
			final Properties properties = new Properties();
			properties.put("StrictHostKeyChecking", "yes");
			session.setConfig(properties);
			session.connect();
			final Channel channel = session.openChannel("sftp");
			if (channel != null)
				channel.connect();
			else
				Log.e(logTag, "channel connecting failed.");
			channelSftp = (ChannelSftp) channel;
		} catch (JSchException e) {
			// A session that connected before the failure stays open until logout.
			Log.e("JSchException", e.toString());
		}
		return channelSftp;
	}

	/**
	 * Returns the name of a newer remote file of the same type, or null if none is found or the
	 * listing fails.
	 */
	public final String findNewerFirmware(String remoteFileDir, String localFileName) {
		Log.d(logTag, "enter: " + localFileName);
		final String[] localFileInf = formatLocalName(localFileName);
		// Padding makes the joined string order by field: 1.10.0 gives 001010000 and 1.2.30 gives
		// 001002030, while unpadded 1100 would fall below 1230. Parts up to 999 keep the nine
		// digits within int range.
		final String localMinVer = localFileInf[1] + localFileInf[2] + localFileInf[3];
		try {
			channelSftp.cd(remoteFileDir);
			final Vector list = channelSftp.ls(remoteFileDir);
			Log.e("Vector", String.valueOf(list.size()));
			final Iterator iterator = list.iterator();
			while (true) {
				if (!iterator.hasNext())
					return null;
				final String fileMatchName = ((ChannelSftp.LsEntry) iterator.next()).getFilename();
				// The type part is padded on both sides, so "7" and "007" compare equal below.
				final String[] matchFileInfo = formatRemoteName(fileMatchName);
				// Only the first remote file of the same type with a version of digits is compared
				if (matchFileInfo.length >= 4 && localFileInf[0].compareTo(matchFileInfo[0]) == 0) {
					final String matchMinVer = matchFileInfo[1] + matchFileInfo[2] + matchFileInfo[3];
					// A file whose version is not all digits is skipped.
					if (matchMinVer.isEmpty() || !ByteFormatter.isDigits(matchMinVer))
						continue;
					Log.d(logTag, "find same type fw: " + fileMatchName + " localMinor: " + localMinVer + " remoteMinor: " + matchMinVer);
					if (Integer.parseInt(matchMinVer) > Integer.parseInt(localMinVer)) {
						Log.d(logTag, "find new fw ok: " + fileMatchName);
						return fileMatchName;
					} else {
						Log.d(logTag, "## current fw is already the lastest.");
						return null;
					}
				}
			}
		} catch (SftpException e) {
			Log.e("SftpException", e.toString());
		}
		return null;
	}

	public final boolean downloadFile(String remoteDir, String remoteName, String localDir, String localName) {
		FileOutputStream oStream = null;
		try {
			channelSftp.cd(remoteDir);
			// The directory and the name are joined without a separator, so localDir should end
			// with one, as in "/sdcard/fw/" + "a.bin".
			File localFile = new File(localDir + localName);
			File localDirFile = new File(localFile.getParent());
			// Missing parent directories are created so the output stream can open.
			if (!localDirFile.exists()) {
				localDirFile.mkdirs();
			}
			oStream = new FileOutputStream(localFile);
			channelSftp.get(remoteName, oStream);
			// The finally block still closes the stream after this return.
			return true;
		} catch (FileNotFoundException e) {
			Log.e("FileNotFoundException", e.toString());
		} catch (SftpException e) {
			Log.e("SftpException", e.toString());
		} finally {
			if (oStream != null) {
				try {
					oStream.close();
				} catch (IOException e) {
					Log.e("IOException", e.toString());
				}
			}
		}
		return false;
	}

	/**
	 * Closes the channel before its session; the null checks let it run after a failed or skipped
	 * login.
	 */
	public final void logout() {
		if (channelSftp != null && channelSftp.isConnected()) {
			channelSftp.disconnect();
			Log.d(logTag, "sftp is closed already");
		}
		if (session != null && session.isConnected()) {
			session.disconnect();
			Log.d(logTag, "sshSession is closed already");
		}
	}
}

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

	private String[] formatLocalName(String fileName) {
		final String[] fileInfoList = fileName.split("[.]"); 
		String info = "";
		for (int j = 0; j < fileInfoList.length; ++j)
			info = new StringBuilder(String.valueOf(info)).append(fileInfoList[j]).append(" ").toString();
		Log.e(logTag, new StringBuilder("=== filename local: ").append(info).toString());
		switch(fileInfoList.length) {
		default:	
			info = "new: ";
			for (int i = 0; i < fileInfoList.length && 4 != i; ++i) {
				fileInfoList[i] = String.format("%03d", Integer.parseInt(fileInfoList[i]));
				info = new StringBuilder(String.valueOf(info)).append(fileInfoList[i]).append(" ").toString();
			}
			info = new StringBuilder(String.valueOf(info)).append(" len: ").append(fileInfoList.length).toString();
			Log.e(logTag, info);
		break;
		}
		return fileInfoList;
	}

	private String[] formatRemoteName(String fileName) {
		final String[] fileInfoList = fileName.split("[.]"); 
		String info = "";
		for (int j = 0; j < fileInfoList.length; ++j)
			info = new StringBuilder(String.valueOf(info)).append(fileInfoList[j]).append(" ").toString();
		Log.e(logTag, new StringBuilder("=== filename remote: ").append(info).toString());
		switch(fileInfoList.length) {
		default: 
			for (int i = 0; i < fileInfoList.length && 4 != i; ++i) {
				if (ByteFormatter.isDigits(fileInfoList[i]))
					fileInfoList[i] = String.format("%03d", Integer.parseInt(fileInfoList[i]));
				info = new StringBuilder(String.valueOf(info)).append(fileInfoList[i]).append(" ").toString();
			}
			info = new StringBuilder(String.valueOf(info)).append(" len: ").append(fileInfoList.length).toString();
			Log.e(logTag, info);
			break;
		}
		
		return fileInfoList;
	}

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
		} catch (JSchException jschexception) {
			Log.e("JSchException", jschexception.toString());
		}
		return channelSftp;
	}

	public final String findNewerFirmware(String remoteFileDir, String localFileName) {
		Log.d(logTag, new StringBuilder("enter: ").append(localFileName).toString());
		final String[] localFileInf = formatLocalName(localFileName);
		final String localMinVer = new StringBuilder(localFileInf[1]).append(localFileInf[2]).append(localFileInf[3]).toString();
		try {
			channelSftp.cd(remoteFileDir);
			final Vector list = channelSftp.ls(remoteFileDir);
			Log.e("Vector", new StringBuilder().append(list.size()).toString());
			final Iterator iterator = list.iterator();
			while (true) {
				if (!iterator.hasNext())
					return null;
				final String fileMatchName = ((ChannelSftp.LsEntry) iterator.next()).getFilename();
				final String[] matchFileInfo = formatRemoteName(fileMatchName);
				// Only the first remote file of the same type with a version of digits is compared
				if (matchFileInfo.length >= 4 && localFileInf[0].compareTo(matchFileInfo[0]) == 0) {
					final String matchMinVer = new StringBuilder(matchFileInfo[1]).append(matchFileInfo[2]).append(matchFileInfo[3]).toString();
					// A file whose version is not all digits is skipped.
					if (matchMinVer.isEmpty() || !ByteFormatter.isDigits(matchMinVer))
						continue;
					Log.d(logTag, (new StringBuilder("find same type fw: ")).append(fileMatchName).append(" localMinor: ").append(localMinVer).append(" remoteMinor: ").append(matchMinVer).toString());
					if (Integer.parseInt(matchMinVer) > Integer.parseInt(localMinVer)) {
						Log.d(logTag, (new StringBuilder("find new fw ok: ")).append(fileMatchName).toString());
						return fileMatchName;
					} else {
						Log.d(logTag, "## current fw is already the lastest.");
						return null;
					}
				}
			}
		} catch (SftpException sftpexception) {
			Log.e("SftpException", sftpexception.toString());
		}
		return null;
	}

	public final boolean downloadFile(String remoteDir, String remoteName, String localDir, String localName) {
		FileOutputStream oStream = null;
		try {
			channelSftp.cd(remoteDir);
			File lclFile = new File(new StringBuilder(localDir).append(localName).toString());
			String lPath = new StringBuilder(localDir).append(localName).toString();
			File ponyFile = new File(lPath);
			String lDir = ponyFile.getParent();
			File lDirFile = new File(lDir);
			if (!lDirFile.exists()) {
				lDirFile.mkdirs();
			}
			oStream = new FileOutputStream(lclFile);
			channelSftp.get(remoteName, oStream);
			return true;
		} catch (FileNotFoundException filenotfoundexception) {
			Log.e("FileNotFoundException", filenotfoundexception.toString());
		} catch (SftpException sftpexception) {
			Log.e("SftpException", sftpexception.toString());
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

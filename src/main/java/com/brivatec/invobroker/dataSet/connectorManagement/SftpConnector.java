/*
 * Moves files to and from a remote host over SFTP through the j2ssh library, supplying the
 * connection, login, transfer and listing operations that the base connector class calls.
 * openResourceConnection creates or reuses the shared SshClient, connects, logs in by password or
 * by private key depending on the authentication string, then opens an SftpClient and stores it in
 * the inherited connection field. Every transfer and listing method casts that field back, so each
 * one needs a successful openResourceConnection first. The listing helpers pick the newest
 * matching file either by a timestamp parsed from its name or by the server's modification time.
 * When nothing matches they return an empty RemoteFileInfo.
 */
package com.brivatec.invobroker.dataSet.connectorManagement;

import com.brivatec.mBeans.FaultManager;
import com.sshtools.j2ssh.SftpClient;
import com.sshtools.j2ssh.SshClient;
import com.sshtools.j2ssh.authentication.AuthenticationProtocolState;
import com.sshtools.j2ssh.authentication.PasswordAuthenticationClient;
import com.sshtools.j2ssh.authentication.PublicKeyAuthenticationClient;
import com.sshtools.j2ssh.sftp.FileAttributes;
import com.sshtools.j2ssh.sftp.SftpFile;
import com.sshtools.j2ssh.transport.IgnoreHostKeyVerification;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKey;
import com.sshtools.j2ssh.transport.publickey.SshPrivateKeyFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class SftpConnector extends FileTransferConnector {
    /**
     * SSH session shared by open, close, login and ping. The SftpClient kept in connection runs
     * over it, so it is created lazily on open and set to null on close or on a failed login.
     */
    SshClient sshClient;

    public SftpConnector(URI uri) {
        super(uri);
    }

    @Override
    protected boolean authenticateResourceConnection(Object aConnection) {
        // Authentication strings starting with "PKA:" switch to key-based login; anything else
        // uses a password from the URI's user info. The argument is not read: both paths log in on
        // the sshClient field.
        if (authentication.startsWith("PKA:"))
            return authenticateResourceConnectionPKA(aConnection);

        String userInf = uri.getUserInfo();
        // The user info must contain a colon and is split at the first one, so "bob:se:cret" gives
        // user "bob" and password "se:cret".
        String user = userInf.substring(0, userInf.indexOf(":"));
        String passwd = userInf.substring(userInf.indexOf(":") + 1);
        log.info("Authenticate: username:" + user + " password:****");
        PasswordAuthenticationClient pwd = new PasswordAuthenticationClient();
        pwd.setUsername(user);
        pwd.setPassword(passwd);
        int result;
        try {
            // Any result other than COMPLETE counts as a failed login. Exceptions are logged and
            // also turned into false rather than thrown, leaving the caller to decide how to fail.
            result = sshClient.authenticate(pwd);
            if (result != AuthenticationProtocolState.COMPLETE) {
                log.error("SFTP login failed: " + user + "@" + uri.getHost());
                return false;
            }
        } catch (Exception e) {
            log.error("FTPConnector Authenticate: " + e.toString());
            return false;
        }
        log.info("SFTPConnector Authenticate: OK");
        return true;

    }

    protected boolean authenticateResourceConnectionPKA(Object aConnection) {
        String userInf = uri.getUserInfo();
        String user = userInf.substring(0, userInf.indexOf(":"));
        // In this path the text after the first colon is the passphrase for the private key, not a
        // login password.
        String passphrase = userInf.substring(userInf.indexOf(":") + 1);
        // The key file path is everything after the four-character "PKA:" prefix, so
        // "PKA:/keys/id_rsa" gives "/keys/id_rsa".
        String pkFile = authentication.substring(4);
        log.info("Authenticate: username:" + user + " passphrase:**** private key file: " + pkFile);
        PublicKeyAuthenticationClient pkc = new PublicKeyAuthenticationClient();
        pkc.setUsername(user);

        try {
            SshPrivateKeyFile file = SshPrivateKeyFile.parse(new File(pkFile));

            // A wrong passphrase or an unreadable key file throws here, which the catch turns into
            // a false result.
            SshPrivateKey key = file.toPrivateKey(passphrase);
            pkc.setKey(key);

            int result = sshClient.authenticate(pkc);
            if (result != AuthenticationProtocolState.COMPLETE) {
                log.error("SSH PK Authentication Failed: " + user + "@" + uri.getHost());
                return false;
            }
        } catch (Exception e) {
            log.error("FTPConnector PK Authenticate: " + e.toString());
            return false;
        }
        log.info("SFTPConnector PK Authenticate: OK");
        return true;


    }

    @Override
    protected void closeResourceConnection() {
        // Closes the SFTP channel first and then the SSH session beneath it. Each step is skipped
        // when it is already closed, so a second call does nothing.
        SftpClient sftpClient = (SftpClient) connection;
        if (sftpClient != null && !sftpClient.isClosed()) {
            try {
                sftpClient.quit();
            } catch (IOException io) {
                log.error("SFTPConnector.closeResourceConnection" + io.toString());
            } finally {
                sftpClient = null;
            }
        }
        // Setting sshClient to null makes the next openResourceConnection build a fresh SshClient.
        if (sshClient != null && sshClient.isConnected()) {
            sshClient.disconnect();
            sshClient = null;
        }


    }

    @Override
    protected Object openResourceConnection() throws ConnectorException {
        SftpClient sftpClient;
        // An SshClient left from an earlier open is reused, not replaced.
        if (sshClient == null)
            sshClient = new SshClient();

        sftpClient = (connection == null) ? null : (SftpClient) connection;

        try {

            // Any SFTP channel or SSH session still open from an earlier call is shut down first,
            // so each open starts a fresh login instead of stacking sessions.
            if (sftpClient != null && !sftpClient.isClosed()) {
                log.debug("FTPConnector.openResourceConnection sftpClient already opend");
                sftpClient.quit();
                log.debug("FTPConnector.openResourceConnection sftpClient.quit ok");
            }


            if (sshClient.isConnected()) {
                log.debug("SFTPConnector.openResourceConnection sshClient already connected");
                sshClient.disconnect();
                log.debug("FTPConnector.openResourceConnection sshClient.disconnect ok");
            }

            String hostName = uri.getHost();

            // 30 * 1000 = 30000 ms socket timeout.
            sshClient.setSocketTimeout(30 * 1000);

            // Connect to the host
            sshClient.connect(hostName, uri.getPort() > 0 ? uri.getPort() : 22, new IgnoreHostKeyVerification());

            // Authenticate user
            if (!authenticateResourceConnection(sshClient)) {
                // The session is dropped and set to null so a retry starts clean. The
                // ConnectorException thrown below is caught by the catch of this same try, which
                // raises a second FTP_FAILURE alarm ("open connection error ftp authentication
                // problem" plus host) and rethrows it wrapped in a new ConnectorException.
                log.error("FTPConnector.openResourceConnection Bad authentication - disconnect");
                sshClient.disconnect();
                sshClient = null;
                FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, "authentication problem " + uri.getHost());
                throw new ConnectorException("ftp authentication problem");
            } else {
                // The key-exchange timeout is set only after a successful login.
                sshClient.setKexTimeout(3153600000L);

            }
            // The SFTP channel is opened only once login has succeeded.
            sftpClient = sshClient.openSftpClient();
        } catch (Exception e) {
            FaultManager.instance.createAlarm(getFdn(), FaultManager.FTP_FAILURE, "open connection error " + e.getMessage() + " " + uri.getHost());
            log.error("FTPConnector Problem setting up the connection:" + e.toString());
            throw new ConnectorException(e);
        }
        log.info("FTPConnector Connection setup: OK");
        // Reached only on success. It clears any FTP_FAILURE alarm raised by an earlier failed
        // open and publishes the client through connection for the other methods.
        FaultManager.instance.clearAlarm(getFdn(), FaultManager.FTP_FAILURE);
        connection = sftpClient;
        return sftpClient;
    }

    @Override
    protected void deleteRemoteFile(String fileName) throws ConnectorException {
        SftpClient ftpClient = (SftpClient) connection;
        try {
            // Remote errors are logged and rethrown wrapped in ConnectorException, unlike the
            // other operations, which let the raw exception through.
            ftpClient.rm(fileName);
        } catch (Exception e) {
            log.error("SFTPConnector.deleteRemoteFile " + e.toString());
            throw new ConnectorException(e);
        }

    }

    @Override
    protected RemoteFileInfo listFile(String fileName) throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        FileAttributes fileAtrib = ftpClient.stat(fileName);
        // Size and modification time come from a server stat. The time is passed on unscaled,
        // whereas the FsTs methods multiply it by 1000.
        return new RemoteFileInfo(fileName, fileAtrib.getSize().longValue(), fileAtrib.getModifiedTime().longValue());

    }


    @Override
    protected void changeDir(String remoteDir) throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        ftpClient.cd(remoteDir);

    }

    @Override
    protected void getFile(String remoteFileName, String localFileName) throws Exception {
        log.info("SFTPConnector.getFile enter remote: " + remoteFileName + " local: " + localFileName);
        SftpClient ftpClient = (SftpClient) connection;
        // Downloads to the given local path. A relative remote name resolves against the session's
        // current directory.
        ftpClient.get(remoteFileName, localFileName);

    }

    @Override
    protected boolean putFile(String localFileName, String remoteDirPath, String remoteFileName) throws Exception {
        log.debug("SFTPConnector.putFile enter " + localFileName + " " + remoteDirPath + " " + remoteFileName);
        SftpClient ftpClient = (SftpClient) connection;
        // Changes the session's working directory as a side effect, so later listings and relative
        // names use remoteDirPath.
        ftpClient.cd(remoteDirPath);

        FileInputStream dataInput = new FileInputStream(localFileName);
        ftpClient.put(dataInput, remoteFileName);
        // Octal 0644 gives the owner read and write and everyone else read. The method returns
        // true whenever no exception was thrown, because failures propagate as exceptions.
        ftpClient.chmod(0644, remoteFileName);
        return true;

    }

    @Override
    protected boolean putFileMkdirs(String localFileName, String remoteDirPath, String remoteFileName, String remoteDirSufix)
            throws Exception {
        // The suffix is appended with no separator added: "out/" + "sub" gives "out/sub".
        remoteDirPath += remoteDirSufix;
        log.debug("LftpPConnector.putFileMkdirs enter " + remoteDirPath);
        SftpClient ftpClient = (SftpClient) connection;
        // Umask 0022 strips group and other write bits from the directories mkdirs creates.
        // putFile then changes into that directory before uploading.
        ftpClient.umask(0022);
        ftpClient.mkdirs(remoteDirPath);
        return putFile(localFileName, remoteDirPath, remoteFileName);
    }

    @Override
    protected boolean pingFtpServer() throws Exception {
        SftpClient sftpClient = (SftpClient) connection;
        // A closed channel or a dropped session is reported as false without any network traffic.
        if (sftpClient.isClosed()) {
            log.error("FTPConnector.pingFtpServer sftpClient is closed");
            return false;
        }
        if (!sshClient.isConnected()) {
            log.error("SFTPConnector.pingFtpServer sshClient is not connected");
            return false;
        }
        // Changing into the current directory forces a real round trip to the server. If the
        // server has gone away it throws, and the exception propagates to the caller.
        sftpClient.cd(sftpClient.pwd());
        return true;

    }


    @Override
    protected FileTransferConnector.RemoteFileInfo getLatestRemoteFileInfo(String fileFilter) throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        String prefSuff[] = getPrefixSuffix(fileFilter);
        // ls lists the session's current working directory, so the result depends on any earlier
        // cd.
        SftpFile files[] = (SftpFile[]) ftpClient.ls().toArray(new SftpFile[0]);
        return findMaxInfo(files, prefSuff[0], prefSuff[1]);

    }

    @Override
    protected FileTransferConnector.RemoteFileInfo getLatestRemoteFileInfo(String remoteDir, String fileFilter)
            throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        // The listing runs in remoteDir, and the session stays there afterwards.
        changeDir(remoteDir);
        String prefSuff[] = getPrefixSuffix(fileFilter);
        SftpFile files[] = (SftpFile[]) ftpClient.ls().toArray(new SftpFile[0]);
        return findMaxInfo(files, prefSuff[0], prefSuff[1]);

    }

    /**
     * Keeps the file whose name yields the largest timestamp. Because max starts at 0, names
     * yielding 0 or less never win, and the first file wins a tie. For name timestamps 5, 0 and 9
     * it picks index 2. The result reports the server's modification time, not the timestamp taken
     * from the name.
     */
    private RemoteFileInfo findMaxInfo(SftpFile files[], String prefix, String suffix) {
        if (files == null || files.length == 0)
            return new RemoteFileInfo("", 0, 0);
        long max = 0;
        int indMax = -1;
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null)
                continue;
            long timestamp = getTimestampLongFromFileName(files[i].getFilename(), prefix, suffix);
            if (timestamp > max) {
                max = timestamp;
                indMax = i;
            }
        }
        // No file had a positive name timestamp, so the same empty result as for an empty listing
        // is returned.
        if (indMax == -1)
            return new RemoteFileInfo("", 0, 0);

        return new RemoteFileInfo(files[indMax].getFilename(),
                files[indMax].getAttributes().getSize().longValue(),
                files[indMax].getAttributes().getModifiedTime().longValue());
    }


    @Override
    protected FileTransferConnector.RemoteFileInfo getRemoteFileInfoFsTs(String fileName) throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        SftpFile files[] = (SftpFile[]) ftpClient.ls().toArray(new SftpFile[0]);
        return findInfoFsTs(files, fileName);
    }

    @Override
    protected FileTransferConnector.RemoteFileInfo getRemoteFileInfoFsTs(String remoteDir, String fileName)
            throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        changeDir(remoteDir);
        // After the directory change this falls through to the single-argument form, which lists
        // the new current directory.
        return getRemoteFileInfoFsTs(fileName);
    }

    /**
     * Finds the first entry whose name equals fileName exactly and prefixes its name with the
     * formatted modification time.
     */
    private RemoteFileInfo findInfoFsTs(SftpFile files[], String fileName) {


        if (files == null || files.length == 0)
            return new RemoteFileInfo("", 0, 0);
        int i = 0;
        while (i < files.length) {
            if (files[i] != null && files[i].getFilename().equals(fileName))
                break;
            i++;
        }
        if (i == files.length)
            return new RemoteFileInfo("", 0, 0);

        // The server time in seconds is scaled to milliseconds for SimpleDateFormat and for the
        // result: 1000 s becomes 1000000 ms.
        long timestamp = files[i].getAttributes().getModifiedTime().longValue() * 1000;
        SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
        // The returned name is the formatted time, an underscore, then the real file name, in the
        // pattern held in timestampFormat.
        return new RemoteFileInfo(formatter.format(new Long(timestamp)) + "_" + files[i].getFilename(),
                files[i].getAttributes().getSize().longValue(),
                timestamp);

    }


    @Override
    protected RemoteFileInfo getLatestRemoteFileInfoFsTs(String fileFilter) throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        String prefSuff[] = getPrefixSuffix(fileFilter);
        SftpFile files[] = (SftpFile[]) ftpClient.ls().toArray(new SftpFile[0]);
        return findMaxInfoFsTs(files, prefSuff[0], prefSuff[1]);

    }


    @Override
    protected FileTransferConnector.RemoteFileInfo getLatestRemoteFileInfoFsTs(String remoteDir, String fileFilter) throws Exception {
        changeDir(remoteDir);
        return getLatestRemoteFileInfoFsTs(fileFilter);
    }

    /**
     * Unlike findMaxInfo, this filters names with isNameMatched and ranks them by server
     * modification time, not by a timestamp in the name. The first file wins a tie.
     */
    private RemoteFileInfo findMaxInfoFsTs(SftpFile files[], String prefix, String suffix) {
        if (files == null || files.length == 0)
            return new RemoteFileInfo("", 0, 0);
        long max = 0;
        int indMax = -1;
        for (int i = 0; i < files.length; i++) {
            if (files[i] == null)
                continue;
            if (!isNameMatched(files[i].getFilename(), prefix, suffix))
                continue;

            long timestamp = files[i].getAttributes().getModifiedTime().longValue();
            if (timestamp > max) {
                max = timestamp;
                indMax = i;
            }
        }
        if (indMax == -1)
            return new RemoteFileInfo("", 0, 0);

        // The scaling to milliseconds happens only after selection. For modification times of 100
        // and 250 seconds, the second file wins and max becomes 250000.
        max *= 1000;
        SimpleDateFormat formatter = new SimpleDateFormat(timestampFormat);
        return new RemoteFileInfo(formatter.format(new Long(max)) + "_" + files[indMax].getFilename(),
                files[indMax].getAttributes().getSize().longValue(),
                max);

    }


    @Override    
    protected FileTransferConnector.RemoteFileInfo[] getRemoteFileInfo(String fileFilter) throws Exception {
        SftpClient ftpClient = (SftpClient) connection;
        String prefSuff[] = getPrefixSuffix(fileFilter);
        SftpFile files[] = (SftpFile[]) ftpClient.ls().toArray(new SftpFile[0]);
        return getInfo(files, prefSuff[0], prefSuff[1]);

    }

    /**
     * Collects every entry whose name yields a positive timestamp, in listing order and unsorted.
     * Here the time field is that name-derived timestamp rather than the server's modification
     * time.
     */
    private RemoteFileInfo[] getInfo(SftpFile[] files, String prefix, String suffix) {
        ArrayList<RemoteFileInfo> filteredFiles = new ArrayList<RemoteFileInfo>();
        for (SftpFile file : files) {
            if (file == null)
                continue;
            long timestamp = getTimestampLongFromFileName(file.getFilename(), prefix, suffix);
            if (timestamp > 0)
                filteredFiles.add(new RemoteFileInfo(file.getFilename(),
                        file.getAttributes().getSize().longValue(),
                        timestamp) );
        }
        // Gives an empty array when no name qualified.
        return filteredFiles.toArray(new RemoteFileInfo[0]);
    }

}

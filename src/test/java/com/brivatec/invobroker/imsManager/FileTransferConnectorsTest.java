/*
 * Starts FTP, SFTP and SMTP servers inside the test JVM, installs several agent variants whose
 * data set URIs point at them, then runs the system manager and watches the output files, alarms,
 * mails and SSH sessions. The servers start first in up() because their ports go into the agent
 * properties; then each agent is edited and installed, and the manager starts last. Folders that
 * an earlier run left under localFtpDir are deleted at the start, so old files are not sent again.
 * Each test drops an input file and polls with Await until the merged output, a mail or an alarm
 * appears.
 */
package com.brivatec.invobroker.imsManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.UnaryOperator;

import javax.management.Notification;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.cipher.BuiltinCiphers;
import org.apache.sshd.common.kex.BuiltinDHFactories;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.mac.BuiltinMacs;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.ServerBuilder;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.brivatec.invobroker.dataSet.dsa.LdapDataSetTest;
import com.brivatec.invobroker.testsupport.Await;
import com.brivatec.invobroker.testsupport.Repository;
import com.brivatec.invobroker.testsupport.SystemManagerProcess;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;

/**
 * The ftp, sftp and mail connectors moving the example merger agent's data set (etc/example-agent
 * with its data set URIs pointed at them, as README says), with Apache MINA FtpServer, Apache SSHD
 * (the algorithms j2ssh 0.2.9 speaks) and GreenMail as peers.
 */
public class FileTransferConnectorsTest {

    static Repository repo;
    static SystemManagerProcess manager;
    static File dir;
    static FtpServer ftp;
    static SshServer ssh;
    static GreenMail mail;

    @BeforeClass
    public static void up() throws Exception {
        for (String agent : new String[] {"RemoteMergerAgent", "MailMergerAgent", "AlarmMergerAgent", "NoSmtpMergerAgent", "SftpGenericAgent"}) {   // files an earlier run left to send
            SystemManagerProcess.delete(new File(Repository.ROOT, "localFtpDir/" + agent));
        }
        repo = Repository.start(SystemManagerTest.SETTINGS);
        dir = repo.logs.getParentFile();
        File ftpHome = new File(dir, "ftp");
        File sshHome = new File(dir, "ssh");
        new File(ftpHome, "in").mkdirs();
        new File(sshHome, "out").mkdirs();

        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // A free port is picked in advance because the FTP port must be known before the agent
        // properties are written.
        int ftpPort = Repository.freePort();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(ftpPort);
        ftpFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ev");
        user.setPassword("pw");
        user.setHomeDirectory(ftpHome.getPath());
        // Write permission lets the agent delete the files it fetches, which the ftp test checks.
        user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
        ftpFactory.getUserManager().save(user);
        ftp = ftpFactory.createServer();
        ftp.start();

        ssh = SshServer.setUpDefaultServer();
        ssh.setHost("127.0.0.1");
        // Port 0 lets the system pick a free port; ssh.getPort() reads the real port once the
        // server has started.
        ssh.setPort(0);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider(new File(dir, "hostkey.ser").toPath());
        keys.setAlgorithm("RSA");
        ssh.setKeyPairProvider(keys);
        // One key exchange, one cipher, one MAC and one signature algorithm each, so the client
        // must negotiate exactly these.
        ssh.setKeyExchangeFactories(NamedFactory.setUpTransformedFactories(false,
                Collections.singletonList(BuiltinDHFactories.dhg1), ServerBuilder.DH2KEX));
        ssh.setCipherFactories(Collections.singletonList(BuiltinCiphers.tripledescbc));
        ssh.setMacFactories(Collections.singletonList(BuiltinMacs.hmacsha1));
        ssh.setSignatureFactories(Collections.singletonList(BuiltinSignatures.rsa));
        // Accepts user ev (the merger agents) and user gen (the generic agent) with password pw.
        ssh.setPasswordAuthenticator((name, password, session) -> ("ev".equals(name) || "gen".equals(name)) && "pw".equals(password));
        ssh.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        // SFTP paths are rooted at sshHome, so "/out/" in a URI is the ssh/out folder that the
        // first test reads.
        ssh.setFileSystemFactory(new VirtualFileSystemFactory(sshHome.toPath()));
        ssh.start();

        int smtpPort = Repository.freePort();
        mail = new GreenMail(new ServerSetup(smtpPort, "127.0.0.1", "smtp"));
        mail.start();

        File remote = SystemManagerTest.writeExampleAgent(repo, dir, "RemoteMerger");
        // RemoteMerger fetches data_ files over FTP from /in/ and delivers merged output over SFTP
        // to /out/.
        install(remote, props -> props
                .replace("dataseturi;;lftp://localhost" + remote + "/in/", "dataseturi;;ftp://ev:pw@127.0.0.1:" + ftpPort + "/in/data_")
                .replace("dataseturi;;lftp://localhost" + remote + "/out/", "dataseturi;;sftp://ev:pw@127.0.0.1:" + ssh.getPort() + "/out/"));

        File mailed = SystemManagerTest.writeExampleAgent(repo, dir, "MailMerger");
        install(mailed, props -> props
                .replace("dataseturi;;lftp://localhost" + mailed + "/out/", "dataseturi;;mail://127.0.0.1:" + smtpPort + "/Merged+Export/")
                .replace("datasetschemafile;;none\ndataseturi;;mail", "datasetschemafile;;ops@example.test\ndataseturi;;mail"));

        File unsent = SystemManagerTest.writeExampleAgent(repo, dir, "NoSmtpMerger");
        // The port is free when chosen, and nothing is started on it, so every mail send to it
        // fails.
        int noSmtpPort = Repository.freePort();   // no mail server there
        install(unsent, props -> props
                .replace("dataseturi;;lftp://localhost" + unsent + "/out/", "dataseturi;;mail://127.0.0.1:" + noSmtpPort + "/Merged+Export/")
                .replace("datasetschemafile;;none\ndataseturi;;mail", "datasetschemafile;;ops@example.test\ndataseturi;;mail"));

        File alarmed = SystemManagerTest.writeExampleAgent(repo, dir, "AlarmMerger");   // raises "file not found"
        new File(ftpHome, "alarm").mkdirs();
        install(alarmed, props -> props
                .replace("dataseturi;;lftp://localhost" + alarmed + "/in/", "dataseturi;;ftp://ev:pw@127.0.0.1:" + ftpPort + "/alarm/data_")
                .replace("suppressfilenotfoundalarm;;true", "suppressfilenotfoundalarm;;false"));

        File files = LdapDataSetTest.exampleGenericAgent(repo, new File(dir, "FileGeneric"));
        new File(files, "in").mkdirs();
        new File(files, "out").mkdirs();
        // Renames the agent, switches its data set type to the XML file kind, and turns every URI
        // into a plain file path. replaceAll's ".*" takes the rest of the ldap line, up to the
        // line end.
        install(files, props -> props.replace("ExampleGeneric", "FileGeneric")
                .replace("lftp://localhost" + files + "/in/nodes_*.xml", "file://" + files + "/in/nodes.xml")
                .replace("NETWORK_LDAP", "NETWORK_FILE_XML").replaceAll("dataseturi;;ldap://.*", "dataseturi;;file://" + files + "/network.xml")
                .replace("lftp://localhost" + files + "/out/nodes_*.csv", "file://" + files + "/out/nodes.csv"));

        File refused = LdapDataSetTest.exampleGenericAgent(repo, new File(dir, "SftpGeneric"));   // delivers to a missing folder
        new File(refused, "in").mkdirs();
        install(refused, props -> props.replace("ExampleGeneric", "SftpGeneric")
                .replace("NETWORK_LDAP", "NETWORK_FILE_XML").replaceAll("dataseturi;;ldap://.*", "dataseturi;;file://" + refused + "/network.xml")
                .replace("lftp://localhost" + refused + "/out/", "sftp://gen:pw@127.0.0.1:" + ssh.getPort() + "/missing/"));

        manager = SystemManagerProcess.start(repo, null);
    }

    /** Edits the agent.properties of an agent folder, then installs it. */
    static void install(File agentDir, UnaryOperator<String> edit) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so only the edited text changes.
        File agentProps = new File(agentDir, "agent.properties");
        String props = new String(Files.readAllBytes(agentProps.toPath()), "ISO-8859-1");
        Files.write(agentProps.toPath(), edit.apply(props).getBytes("ISO-8859-1"));
        assertTrue(repo.installAgent(agentDir, false).contains("Agent Installed is"));
    }

    @AfterClass
    public static void down() throws Exception {
        manager.stop();
        repo.stop();
        ftp.stop();
        ssh.stop();
        mail.stop();
    }

    @Test
    public void filesFetchedOverFtpAreMergedAndDeliveredOverSftp() throws Exception {
        // Over ftp the '*' of the file filter data_*.txt stands for a time in the data set's timestampformat
        File in = new File(dir, "ftp/in/data_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt");
        Files.write(in.toPath(), "from ftp\n".getBytes());
        // Polls until a merged_ file exists and its text contains the input line.
        File[] merged = Await.until(60, () -> new File(dir, "ssh/out").listFiles((folder, name) -> name.startsWith("merged_")),
                files -> files.length > 0 && Await.text(files[0]).contains("from ftp"));
        assertEquals(Arrays.toString(merged), 1, merged.length);
        assertTrue(new String(Files.readAllBytes(merged[0].toPath())).contains("from ftp"));
        assertTrue("fetched file deleted on the ftp server", !in.exists());
        String log = new String(Files.readAllBytes(new File(repo.logs, "RemoteMergerAgent.log").toPath()));
        // Empty polls of the input folder happen before the file arrives and must not be logged as
        // errors.
        assertTrue("an empty input folder is no error", !log.contains("Error retrieving remote file list"));
    }

    @Test
    public void fileNotFoundAlarmIsClearedWhenAFileComes() throws Exception {
        // Nothing is in the alarm folder yet, so the alarm should appear on its own.
        Notification raised = Await.until(60, () -> alarmOf("AlarmMerger"), alarm -> alarm != null);
        assertEquals("file not found", raised == null ? null : raised.getMessage());
        Files.write(new File(dir, "ftp/alarm/data_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".txt").toPath(), "late\n".getBytes());
        // Cleared means no alarm for the agent, or one with a different sequence number, which is
        // a newer alarm.
        Await.await("the alarm cleared", () -> alarmOf("AlarmMerger") == null || alarmOf("AlarmMerger").getSequenceNumber() != raised.getSequenceNumber());
    }

    /**
     * Returns the first alarm whose source mentions the agent name, or null when there is none.
     */
    static Notification alarmOf(String agent) throws Exception {
        for (Notification alarm : manager.ims.getAlarmList()) {
            if (alarm.getSource().toString().contains(agent)) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void fileDataSetsMoveAFileFromInputToOutput() throws Exception {
        File files = new File(dir, "FileGeneric");
        Files.copy(new File(Repository.ROOT, "etc/example-generic-agent/nodes.xml").toPath(), new File(files, "in/nodes.xml").toPath());
        File out = new File(files, "out/nodes.csv");
        // Sorted as strings, "11;…" comes before "1;…" because '1' sorts before ';'.
        List<String> expected = List.of("11;cell11;CELL;rnc1", "12;cell12;CELL;rnc1", "1;rnc1;RNC;", "2;rnc2;RNC;");
        assertEquals(expected, Await.until(60, () -> {
            List<String> lines = Files.readAllLines(out.toPath());
            Collections.sort(lines);
            return lines;
        }, expected::equals));
    }

    @Test
    public void aMailThatCannotBeSentRaisesAnFtpFailureAlarm() throws Exception {
        Files.write(new File(dir, "NoSmtpMerger/in/data_" + System.currentTimeMillis() + ".txt").toPath(), "unsent\n".getBytes());
        Notification alarm = Await.until(60, () -> alarmOf("NoSmtpMerger"), raised -> raised != null);
        assertEquals("ftp failure", alarm == null ? null : alarm.getMessage());
    }

    @Test
    public void aFailedDeliveryOfAGenericAgentReleasesItsSftpSession() throws Exception {
        Files.copy(new File(Repository.ROOT, "etc/example-generic-agent/nodes.xml").toPath(), 
                new File(dir, "SftpGeneric/in/nodes_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".xml").toPath());
        Notification alarm = Await.until(60, () -> alarmOf("SftpGeneric"), raised -> raised != null);
        assertEquals("ftp failure", alarm == null ? null : alarm.getMessage());
        // All sessions of user gen must close within 30 seconds after the failed upload.
        assertEquals(0L, (long) Await.until(30, () -> ssh.getActiveSessions().stream().filter(session -> "gen".equals(session.getUsername())).count(),
                open -> open == 0));
    }

    @Test
    public void mergedFilesAreMailedAsAttachments() throws Exception {
        Files.write(new File(dir, "MailMerger/in/data_" + System.currentTimeMillis() + ".txt").toPath(), "by mail\n".getBytes());
        // Waits up to 60 seconds for exactly one mail to arrive at GreenMail.
        assertTrue(mail.waitForIncomingEmail(60000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("Merged Export", message.getSubject());
        assertEquals("ops@example.test", message.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(message);
        // The merged file arrives as an attachment whose filename starts with merged_ and which
        // carries the input text.
        assertTrue(body, body.contains("filename=merged_") && body.contains("by mail"));
    }
}
